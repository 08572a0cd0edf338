/*
 * Runs the app's single screen as a state machine over a PaintView. Each input starts an animation
 * tagged with a STATE_ constant, and when a one-shot animation ends, onAnimationEnd picks the next
 * animation from that tag. Taps, swipes, buttons and volume down act only from Idle1 or Idle2,
 * while a tap or volume up can also leave sleep or dark. While the activity is resumed and
 * microphone permission is granted, a background thread records and listens on loud input. After
 * SILENCE_SPAN of quiet it replays the recording under the Speak animation, then goes back to
 * idle. onPause stops and joins that thread, and onResume starts a fresh one.
 */
package com.obdera.times.jerry.all;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obdera.times.jerry.all.g2d.Animation;
import com.obdera.times.jerry.all.g2d.PaintView;

import java.io.ByteArrayOutputStream;

/**
 * The launcher: shows the PaintView and turns taps, swipes, buttons, the volume keys and the voice
 * into animations. onAnimationEnd runs on the render thread, the voice on the microphone thread.
 */
public class MainActivity extends Activity implements PaintView.Listener, View.OnClickListener {
	/**
	 * These tags are passed to playAnimation and read back by getState, and the switch and checks
	 * below compare them, so each value must stay distinct.
	 */
	public static final int STATE_BLANK		= 0;
	public static final int STATE_PROLOGUE	= 1;
	public static final int STATE_IDLE		= 2;
	public static final int STATE_IDLE2		= 3;
	public static final int STATE_TOUCH		= 4;
	public static final int STATE_TURN		= 5;
	public static final int STATE_ACTION	= 6;
	public static final int STATE_ACTION4	= 7;
	public static final int STATE_SLEEP		= 8;
	public static final int STATE_WAKE		= 9;
	public static final int STATE_DARKEN	= 10;
	public static final int STATE_DARK		= 11;
	public static final int STATE_LIGHT		= 12;
	public static final int STATE_LISTEN	= 13;
	public static final int STATE_SPEAK		= 14;

	/** Idle1 replays until this many milliseconds have passed, then Idle2 plays once. */
	public static final long IDLE_SPAN = 5000L;
	/** Quiet after the last loud chunk that ends listening. */
	public static final long SILENCE_SPAN = 1000L;
	/** Loudest 16-bit sample of a chunk above which it counts as voice. */
	public static final int THRESHOLD = 2000;
	public static final int RATE = 8000;

	private static final int[] BUTTONS = { R.id.action1, R.id.action2, R.id.action3, R.id.action4, R.id.action5 };

	private PaintView mView;
	private float mDownX = 0.0f;
	private float mDownY = 0.0f;

	private Thread mMic = null;
	/**
	 * It is volatile because the main thread clears it in onPause while hear polls it on the
	 * microphone thread.
	 */
	private volatile boolean bHearing = false;
	private ByteArrayOutputStream mVoice = new ByteArrayOutputStream();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoundMan.getMan().initialize(this);

		setContentView(R.layout.main);
		mView = new PaintView(this, this);
		((FrameLayout) findViewById(R.id.frame)).addView(mView, 0);
		for(int id : BUTTONS)
			findViewById(id).setOnClickListener(this);

		// Blank is a one-shot, so its end leads through onAnimationEnd to the prologue and then to
		// idle.
		mView.playAnimation(Animation.get_Blank(), STATE_BLANK);

		if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			return;
		bHearing = true;
		// A new Thread is made on each resume, since a Java thread cannot be started twice.
		mMic = new Thread() {
			public void run() {
				hear();
			}
		};
		mMic.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mMic == null)
			return;
		// hear sees the flag only between reads. The interrupt cuts short a sleep in speak, and
		// join waits until the recorder is released.
		bHearing = false;
		mMic.interrupt();
		try {
			mMic.join();
		} catch (InterruptedException e) {
		}
		mMic = null;
	}

	@Override
	public void onAnimationEnd() {
		switch(mView.getState()) {
		case STATE_BLANK:
			mView.playAnimation(Animation.get_Prologue(), STATE_PROLOGUE);
			break;
		case STATE_IDLE:
			// Same state, so the idle timer keeps running from the first Idle1.
			if(mView.isExpired(IDLE_SPAN))
				mView.playAnimation(Animation.get_Idle2(), STATE_IDLE2);
			else
				mView.playAnimation(Animation.get_Idle1(), STATE_IDLE);
			break;
		case STATE_ACTION4:
			// Action4 ends by falling asleep in a loop, which holds until a tap plays Action4Up.
			mView.playAnimation(Animation.get_Action4Down(), STATE_SLEEP, true, true);
			break;
		case STATE_DARKEN:
			mView.playAnimation(Animation.get_DarkMode(), STATE_DARK, true, true);
			break;
		default:
			// The remaining endings (prologue, Idle2, touches, turns, actions, Wake and Light)
			// return to Idle1 under a new state, which restarts the idle timer.
			idle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - mDownX;
			// A swipe is horizontal travel beyond a quarter of the width: on a surface 1080 wide,
			// a dx of -400 turns left, while 200 counts as a tap.
			boolean swipe = Math.abs(dx) > PaintView.mWidth / 4;
			// This is tested before isIdle because STATE_SLEEP is not idle, so a swipe while
			// asleep is ignored. Tap regions use the down position: on a height of 1800, y under
			// 600 is the head, under 1200 the belly, and anything lower the feet, split at half
			// the width.
			if(!swipe && mView.getState() == STATE_SLEEP)
				mView.playAnimation(Animation.get_Action4Up(), STATE_WAKE);
			else if(!isIdle())
				return true;
			else if(swipe)
				mView.playAnimation(dx < 0 ? Animation.get_TurnLeft() : Animation.get_TurnRight(), STATE_TURN);
			else if(mDownY < PaintView.mHeight / 3)
				mView.playAnimation(Animation.get_TouchHead(), STATE_TOUCH);
			else if(mDownY < PaintView.mHeight * 2 / 3)
				mView.playAnimation(Animation.get_TouchBelly(), STATE_TOUCH);
			else if(mDownX < PaintView.mWidth / 2)
				mView.playAnimation(Animation.get_TouchFeet(), STATE_TOUCH);
			else
				mView.playAnimation(Animation.get_TouchFeet2(), STATE_TOUCH);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if(!isIdle())
			return;
		switch(v.getId()) {
		case R.id.action1:
			mView.playAnimation(Animation.get_Action1(), STATE_ACTION);
			break;
		case R.id.action2:
			mView.playAnimation(Animation.get_Action2(), STATE_ACTION);
			break;
		case R.id.action3:
			mView.playAnimation(Animation.get_Action3(), STATE_ACTION);
			break;
		case R.id.action4:
			// Giving Action4 its own state lets onAnimationEnd chain Action4Down instead of
			// idling.
			mView.playAnimation(Animation.get_Action4(), STATE_ACTION4);
			break;
		case R.id.action5:
			mView.playAnimation(Animation.get_Action5(), STATE_ACTION);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && isIdle())
			mView.playAnimation(Animation.get_Dark(), STATE_DARKEN);
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && mView.getState() == STATE_DARK)
			mView.playAnimation(Animation.get_Light(), STATE_LIGHT);
		// Passed on, so the volume changes too.
		return super.onKeyDown(keyCode, event);
	}

	private boolean isIdle() {
		int state = mView.getState();
		return state == STATE_IDLE || state == STATE_IDLE2;
	}

	private void idle() {
		// Replaying under STATE_IDLE keeps the timer, while arriving from another state restarts
		// it, so IDLE_SPAN counts from the first Idle1.
		mView.playAnimation(Animation.get_Idle1(), STATE_IDLE);
	}

	/**
	 * Runs on the microphone thread while the activity is resumed. Loud input while idle starts
	 * listening; each loud chunk resets the timer, so it expires after SILENCE_SPAN of quiet.
	 */
	private void hear() {
		int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		byte[] buf = new byte[size];
		record.startRecording();
		while(bHearing) {
			int n = record.read(buf, 0, size);
			if(n <= 0)
				continue;
			int state = mView.getState();
			if(peak(buf, n) > THRESHOLD && (isIdle() || state == STATE_LISTEN)) {
				// Entering from idle drops the previous recording, so playback starts with this
				// chunk.
				if(state != STATE_LISTEN)
					mVoice.reset();
				mView.playAnimation(Animation.get_Listen(), STATE_LISTEN, true, true);
			}
			if(mView.getState() != STATE_LISTEN)
				continue;
			// Quiet chunks are kept too, so the recording ends with about SILENCE_SPAN of silence.
			mVoice.write(buf, 0, n);
			// speak blocks this thread for the whole playback, so no audio is read in the
			// meantime.
			if(mView.isExpired(SILENCE_SPAN))
				speak();
		}
		record.stop();
		record.release();
	}

	private static int peak(byte[] buf, int n) {
		int max = 0;
		for(int i = 0; i + 1 < n; i += 2)
			max = Math.max(max, Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8))));
		return max;
	}

	/**
	 * Plays the kept voice at one and a half times the recording rate while Speak loops, then
	 * goes back to idle.
	 */
	private void speak() {
		mView.playAnimation(Animation.get_Speak(), STATE_SPEAK, true, true);
		byte[] voice = mVoice.toByteArray();
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE * 3 / 2, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, voice.length, AudioTrack.MODE_STATIC);
		track.write(voice, 0, voice.length);
		track.play();
		try {
			// Two bytes a sample at RATE * 3 / 2 samples a second.
			Thread.sleep(voice.length * 1000L / (RATE * 3));
		} catch (InterruptedException e) {
		}
		track.release();
		idle();
	}
}
