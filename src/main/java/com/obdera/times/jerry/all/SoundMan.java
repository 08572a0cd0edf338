/*
 * Keeps one SoundPool for the app, reached through the lazily created instance from getMan.
 * initialize must run before play or stop, since both use the pool it creates. It loads every raw
 * clip in Res and stores the pool's sound IDs at the same positions. Callers pass the ID_
 * constants, which index both Res and mSoundIDs.
 */
package com.obdera.times.jerry.all;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundMan {
	
    /**
     * Each ID_ value is a position in Res, and the constants run 0 to 36 in the same order as Res,
     * so adding or reordering a clip means changing both lists together.
     */
    public static final int	ID_fangdajing_001		= 0;
    public static final int ID_fangdajing_044 		= 1;
    public static final int ID_fangdajing_063 		= 2;
    public static final int ID_fangdajing_085 		= 3;
    
    public static final int ID_hejiu_001			= 4;
    public static final int ID_hejiu_010			= 5;
    public static final int ID_hejiu_023			= 6;
    public static final int ID_hejiu_046			= 7;
    public static final int ID_hejiu_062			= 8;
    public static final int ID_hejiu_069			= 9;
    public static final int ID_hejiu_084			= 10;

    public static final int ID_kaichang_004			= 11;
    
    public static final int ID_moduzi_001			= 12;
    public static final int ID_motou_001			= 13;
    public static final int ID_moyoujiao_002		= 14;
    public static final int ID_mozuojiao_000		= 15;

    public static final int ID_shuijiao_004			= 16;
    public static final int ID_shuijiao_031			= 17;
    public static final int ID_shuijiaoqilai_000	= 18;
    public static final int ID_shuijiaoqilai_023	= 19;
    
    public static final int ID_youhuaping_000		= 20;
    public static final int ID_zuohuaping_000		= 21;
    
    public static final int ID_zuoxia_000			= 22;
    public static final int ID_zuoxia_009			= 23;
    public static final int ID_zuoxia_024			= 24;
    public static final int ID_zuoxia_034			= 25;
    public static final int ID_zuoxia_052			= 26;
    public static final int ID_zuoxia_065			= 27;
    
    public static final int ID_gounailao006			= 28;
    public static final int ID_gounailao016			= 29;
    public static final int ID_gounailao034			= 30;
    public static final int ID_gounailao049			= 31;
    public static final int ID_gounailao057			= 32;
    public static final int ID_gounailao069			= 33;
    public static final int ID_gounailao080			= 34;
    public static final int ID_gounailao101			= 35;
    public static final int ID_gounailao108			= 36;

    
	private static final int[] Res = {
		R.raw.fangdajing_001,
		R.raw.fangdajing_044,
		R.raw.fangdajing_063,
		R.raw.fangdajing_085,
		
		R.raw.hejiu_001,
		R.raw.hejiu_010,
		R.raw.hejiu_023,
		R.raw.hejiu_046,
		R.raw.hejiu_062,
		R.raw.hejiu_069,
		R.raw.hejiu_084,
		
		R.raw.kaichang_004,
		
		R.raw.moduzi_001,
		R.raw.motou_001,
		R.raw.moyoujiao_002,
		R.raw.mozuojiao_000,
		
		R.raw.shuijiao_004,
		R.raw.shuijiao_031,
		R.raw.shuijiaoqilai_000,
		R.raw.shuijiaoqilai_023,
		
		R.raw.youhuaping_000,
		R.raw.zuohuaping_000,

		R.raw.zuoxia_000,
		R.raw.zuoxia_009,
		R.raw.zuoxia_024,
		R.raw.zuoxia_034,
		R.raw.zuoxia_052,
		R.raw.zuoxia_065,
		
		R.raw.gounailao006,
		R.raw.gounailao016,
		R.raw.gounailao034,
		R.raw.gounailao049,
		R.raw.gounailao057,
		R.raw.gounailao069,
		R.raw.gounailao080,
		R.raw.gounailao101,
		R.raw.gounailao108,
	};
	
	private static SoundMan mThis = null;
	/**
	 * Holds the sound IDs returned by SoundPool.load, parallel to Res: mSoundIDs[ID_hejiu_001] is
	 * the ID for R.raw.hejiu_001.
	 */
	private int mSoundIDs[] = new int[SoundMan.Res.length];
	private SoundPool mSP = null;

	
	private SoundMan() {
	}
	
	public static SoundMan getMan() {
		if(mThis == null)
			mThis = new SoundMan();
		
		return mThis;
	}
	
	public void initialize(Context ctx) {
		// A pool of at most one stream, so only one clip sounds at a time.
		mSP = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		
		for(int i = 0; i < Res.length; i++) {
	        mSoundIDs[i] = mSP.load(ctx, Res[i], 0);
		}
		
		mSP.setVolume(0, 1.0f, 1.0f);
	}
	
	/**
	 * idx is an ID_ constant; a value outside 0..36 throws ArrayIndexOutOfBoundsException. The
	 * clip plays once at full volume, normal rate, priority 1.
	 */
	public void play(int idx) {
		mSP.stop(0);
		mSP.play(mSoundIDs[idx], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	
	public void stop() {
		// Starts the first clip at zero volume; in a pool limited to one stream this new stream
		// takes the only slot, so whatever was sounding stops.
		mSP.play(mSoundIDs[0], 0.0f, 0.0f, 1, 0, 1.0f);
		mSP.stop(0);
	}
}
