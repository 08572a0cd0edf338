/*
 * Describes one frame-by-frame sequence drawn from JPEG assets, plus optional sound cues tied to
 * frame numbers. Each static factory builds a fresh instance with a printf-style path pattern, a
 * frame count, an optional frame offset and, for sequences with sound, parallel arrays of key
 * frames and SoundMan clip IDs. PaintView uses getTotalFrames and getImagePath to pick each image.
 * It calls playSound every tick and stopSound when a one-shot sequence ends, and both route to the
 * shared SoundMan.
 */
package com.obdera.times.jerry.all.g2d;

import com.obdera.times.jerry.all.SoundMan;

public class Animation {
	private String mAssetPath;
	private int mTotalFrames = 0;
	/**
	 * Added to the frame number before formatting, so a sequence can start partway into another's
	 * images.
	 */
	private int mFrameOffset = 0;
	/**
	 * Key frames and sound IDs are parallel arrays: mSounds[i] plays when frame mKeyFrames[i] is
	 * reached. Key frames must rise and lie in 0..mTotalFrames-1, because only the next one is
	 * checked.
	 */
	private int[] mKeyFrames = null;
	private int[] mSounds = null;
	/**
	 * Index of the next cue to wait for. It only moves forward and nothing in this class resets
	 * it, so each instance fires its cues once, in order.
	 */
	private int mCurSound = 0;
	
	/**
	 * Instances come only from the static factories below.
	 */
	private Animation() {
		mFrameOffset = 0;
	}
	
	public int getTotalFrames() {
		return mTotalFrames;
	}
	
	/**
	 * Example: get_Action4Down has offset 64, so frame 0 formats to action4/ShuiJiao_064.jpg.
	 */
	public String getImagePath(int frameNo) {
		return String.format(mAssetPath, mFrameOffset + frameNo);
	}
	
    /**
     * Compares frameNo only with the key frame at mCurSound, and on a match plays that clip and
     * moves on. If a frame is skipped or the key frames are out of order, later cues never fire.
     * Trace for get_Action4: frame 5 plays ID_shuijiao_004 and frame 32 plays ID_shuijiao_031.
     */
    public void playSound(int frameNo) {
    	if(mKeyFrames == null)
    		return;
    	
    	int keyFrame = mKeyFrames[mCurSound];
    	if(keyFrame == frameNo) {
    		SoundMan.getMan().play(mSounds[mCurSound]);
    		
    		mCurSound++;
    		// Clamping leaves the last cue armed. In a looping sequence the last key frame plays
    		// its clip again each time that frame comes round, while earlier cues stay spent.
    		if(mCurSound >= mSounds.length) {
    			mCurSound = mSounds.length - 1;
    		}
    	}
    }
    
    /**
     * Calls SoundMan.stop once per cue; sequences without sounds do nothing.
     */
    public void stopSound() {
    	if(mSounds == null)
    		return;
    	int total = mSounds.length;
    	for(int i=0; i<total; i++) {
    		SoundMan.getMan().stop();
    	}
    }
	
	/**
	 * A single frame; the pattern formats frame 0 as prologue/kaichang000.jpg.
	 */
	public static Animation get_Blank() {
		Animation retval = new Animation();
		retval.mTotalFrames = 1;
		retval.mAssetPath = "prologue/kaichang%03d.jpg";
		return retval;
	}
	
	/**
	 * Cue at frame 4. PaintView calls playSound with the frame before it steps, so the clip starts
	 * on the tick that draws frame 5.
	 */
	public static Animation get_Prologue() {
		Animation retval = new Animation();
		retval.mTotalFrames = 22;
		retval.mAssetPath = "prologue/KaiChang_%03d.jpg";
		
		// playSound indexes both arrays with the same cursor, so their lengths must match.
		retval.mKeyFrames = new int[1];
		retval.mKeyFrames[0] = 4;
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_kaichang_004;
		
		return retval;
	}
	
	public static Animation get_Idle1() {
		Animation retval = new Animation();
		retval.mTotalFrames = 21;
		retval.mAssetPath = "idle1/KongXian01_%03d.jpg";
		return retval;
	}

	public static Animation get_Idle2() {
		Animation retval = new Animation();
		retval.mTotalFrames = 35;
		retval.mAssetPath = "idle2/KongXian02_%03d.jpg";
		return retval;
	}

	/**
	 * The path has no format specifier, so String.format ignores the frame number and every frame
	 * is Ting000.jpg.
	 */
	public static Animation get_Listen() {
		Animation retval = new Animation();
		retval.mTotalFrames = 1;
		retval.mAssetPath = "listen/Ting000.jpg";
		return retval;
	}

	/**
	 * No key frames, so playSound returns at once and stopSound does nothing for this sequence.
	 */
	public static Animation get_Speak() {
		Animation retval = new Animation();
		retval.mTotalFrames = 9;
		retval.mAssetPath = "speak/ShuoHua_%03d.jpg";

		return retval;
	}

	
	//////////////////////////////////////////////////////
    // Touch Animations
	//////////////////////////////////////////////////////
	public static Animation get_TouchFeet() {
		Animation retval = new Animation();
		retval.mTotalFrames = 17;
		retval.mAssetPath = "feet/MuoZuoJiao_%03d.jpg";
		retval.mKeyFrames = new int[1];
		retval.mKeyFrames[0] = 1;
		
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_mozuojiao_000;
		return retval;
	}

	// feet2
	public static Animation get_TouchFeet2() {
		Animation retval = new Animation();
		retval.mTotalFrames = 15;
		retval.mAssetPath = "feet2/MuoYouJiao_%03d.jpg";
		retval.mKeyFrames = new int[1];
		retval.mKeyFrames[0] = 3;
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_moyoujiao_002;
		return retval;
	}

	// touch head
	public static Animation get_TouchHead() {
		Animation retval = new Animation();
		retval.mTotalFrames = 23;
		retval.mAssetPath = "head/MuoTou_%03d.jpg";
		retval.mKeyFrames = new int[1];
		retval.mKeyFrames[0] = 2;
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_motou_001;
		return retval;
	}

	// #1
	public static Animation get_Action1() {
		Animation retval = new Animation();
		retval.mTotalFrames = 90;
		retval.mAssetPath = "action1/FangDaJing_%03d.jpg";
		
		retval.mKeyFrames = new int[4];
		retval.mKeyFrames[0] = 1;
		retval.mKeyFrames[1] = 44;
		retval.mKeyFrames[2] = 63;
		retval.mKeyFrames[3] = 85;
		
		retval.mSounds = new int[4];
		retval.mSounds[0] = SoundMan.ID_fangdajing_001;
		retval.mSounds[1] = SoundMan.ID_fangdajing_044;
		retval.mSounds[2] = SoundMan.ID_fangdajing_063;
		retval.mSounds[3] = SoundMan.ID_fangdajing_085;

		return retval;
	}

	// #2
	public static Animation get_Action2() {
		Animation retval = new Animation();
		retval.mTotalFrames = 96;
		retval.mAssetPath = "action2/HeJiu_%03d.jpg";
		
		retval.mKeyFrames = new int[7];
		retval.mKeyFrames[0] = 1;
		retval.mKeyFrames[1] = 10;
		retval.mKeyFrames[2] = 23;
		retval.mKeyFrames[3] = 46;
		retval.mKeyFrames[4] = 62;
		retval.mKeyFrames[5] = 69;
		retval.mKeyFrames[6] = 84;
		
		retval.mSounds = new int[7];
		retval.mSounds[0] = SoundMan.ID_hejiu_001;
		retval.mSounds[1] = SoundMan.ID_hejiu_010;
		retval.mSounds[2] = SoundMan.ID_hejiu_023;
		retval.mSounds[3] = SoundMan.ID_hejiu_046;
		retval.mSounds[4] = SoundMan.ID_hejiu_062;
		retval.mSounds[5] = SoundMan.ID_hejiu_069;
		retval.mSounds[6] = SoundMan.ID_hejiu_084;

		return retval;
	}

	// #3
	public static Animation get_Action3() {
		Animation retval = new Animation();
		retval.mTotalFrames = 77;
		retval.mAssetPath = "action3/ZuoXia_%03d.jpg";
		
		retval.mKeyFrames = new int[6];
		retval.mKeyFrames[0] = 1;
		retval.mKeyFrames[1] = 9;
		retval.mKeyFrames[2] = 24;
		retval.mKeyFrames[3] = 34;
		retval.mKeyFrames[4] = 52;
		retval.mKeyFrames[5] = 65;
		
		retval.mSounds = new int[6];
		retval.mSounds[0] = SoundMan.ID_zuoxia_000;
		retval.mSounds[1] = SoundMan.ID_zuoxia_009;
		retval.mSounds[2] = SoundMan.ID_zuoxia_024;
		retval.mSounds[3] = SoundMan.ID_zuoxia_034;
		retval.mSounds[4] = SoundMan.ID_zuoxia_052;
		retval.mSounds[5] = SoundMan.ID_zuoxia_065;
		
		return retval;
	}

	// #4
	public static Animation get_Action4() {
		Animation retval = new Animation();
		retval.mTotalFrames = 65;
		retval.mAssetPath = "action4/ShuiJiao_%03d.jpg";
		
		retval.mKeyFrames = new int[2];
		retval.mKeyFrames[0] = 5;
		retval.mKeyFrames[1] = 32;
		
		retval.mSounds = new int[2];
		retval.mSounds[0] = SoundMan.ID_shuijiao_004;
		retval.mSounds[1] = SoundMan.ID_shuijiao_031;
		return retval;
	}

	// #4-down
	public static Animation get_Action4Down() {
		Animation retval = new Animation();
		// One frame with offset 64 shows only ShuiJiao_064.jpg, the final image of the 65-frame
		// get_Action4 sequence (000 to 064).
		retval.mFrameOffset = 64;
		retval.mTotalFrames = 1;
		retval.mAssetPath = "action4/ShuiJiao_%03d.jpg";
		return retval;
	}

	// #4-up
	public static Animation get_Action4Up() {
		Animation retval = new Animation();
		retval.mTotalFrames = 31;
		retval.mAssetPath = "action4up/ShuiJiaoQiLai_%03d.jpg";
		
		retval.mKeyFrames = new int[2];
		retval.mKeyFrames[0] = 1;
		retval.mKeyFrames[1] = 24;
		
		retval.mSounds = new int[2];
		retval.mSounds[0] = SoundMan.ID_shuijiaoqilai_000;
		retval.mSounds[1] = SoundMan.ID_shuijiaoqilai_023;
		return retval;
	}

	// #5
	public static Animation get_Action5() {
		Animation retval = new Animation();
		// Cues start at frame 6, so frames 0 to 5 play silently.
		retval.mTotalFrames = 118;
		retval.mAssetPath = "action5/KaiChang_%03d.jpg";

		retval.mKeyFrames = new int[9];
		retval.mKeyFrames[0] = 6;
		retval.mKeyFrames[1] = 16;
		retval.mKeyFrames[2] = 34;
		retval.mKeyFrames[3] = 49;
		retval.mKeyFrames[4] = 57;
		retval.mKeyFrames[5] = 69;
		retval.mKeyFrames[6] = 80;
		retval.mKeyFrames[7] = 101;
		retval.mKeyFrames[8] = 108;
		
		retval.mSounds = new int[9];
		retval.mSounds[0] = SoundMan.ID_gounailao006;
		retval.mSounds[1] = SoundMan.ID_gounailao016;
		retval.mSounds[2] = SoundMan.ID_gounailao034;
		retval.mSounds[3] = SoundMan.ID_gounailao049;
		retval.mSounds[4] = SoundMan.ID_gounailao057;
		retval.mSounds[5] = SoundMan.ID_gounailao069;
		retval.mSounds[6] = SoundMan.ID_gounailao080;
		retval.mSounds[7] = SoundMan.ID_gounailao101;
		retval.mSounds[8] = SoundMan.ID_gounailao108;
		return retval;
	}

	
	//////////////////////////////////////////////////////
    // Volume Animations
	//////////////////////////////////////////////////////
	// touch belly
	public static Animation get_TouchBelly() {
		Animation retval = new Animation();
		retval.mTotalFrames = 21;
		retval.mAssetPath = "belly/MuoDuZi_%03d.jpg";
		retval.mKeyFrames = new int[1];
		retval.mKeyFrames[0] = 1;
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_moduzi_001;
		return retval;
	}

	// dark
	public static Animation get_Dark() {
		// Nine frames from bianhei000; get_DarkMode reuses the last three of these images.
		Animation retval = new Animation();
		retval.mTotalFrames = 9;
		retval.mAssetPath = "dark/bianhei%03d.jpg";
		return retval;
	}

	public static Animation get_DarkMode() {
		Animation retval = new Animation();
		// Offset 6 with 3 frames shows bianhei006 to bianhei008, the last three images of
		// get_Dark.
		retval.mFrameOffset = 6;
		retval.mTotalFrames = 3;
		retval.mAssetPath = "dark/bianhei%03d.jpg";
		return retval;
	}

	// light
	public static Animation get_Light() {
		Animation retval = new Animation();
		retval.mTotalFrames = 9;
		retval.mAssetPath = "light/bianliang%03d.jpg";
		return retval;
	}

	//////////////////////////////////////////////////////
    // Turn Animations
	//////////////////////////////////////////////////////
	// Turn Left
	public static Animation get_TurnLeft() {
		Animation retval = new Animation();
		retval.mTotalFrames = 13;
		retval.mAssetPath = "turnr/YouHuaPing-_%03d.jpg";
		retval.mKeyFrames = new int[1];
		retval.mKeyFrames[0] = 1;
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_youhuaping_000;
		return retval;
	}

	// turn right
	public static Animation get_TurnRight() {
		Animation retval = new Animation();
		retval.mTotalFrames = 9;
		retval.mAssetPath = "turnl/ZuoHuaPing_%03d.jpg";
		retval.mKeyFrames = new int[1];
		retval.mKeyFrames[0] = 1;
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_zuohuaping_000;
		return retval;
	}
}
