/*
 * Drives the real activity under Robolectric, stepping frames by hand and checking each input's
 * state sequence and the raw sounds it played aloud. start builds and resumes the activity, emits
 * a surface change and reaches SoundMan's pool by reflection. idleNow then runs to Idle and clears
 * the recorded playbacks, so later assertions see only new sounds. The talk-back test instead
 * replaces the microphone with a blocking fake and polls in real time while the microphone thread
 * works.
 */
package com.obdera.times.jerry.all;

import static com.obdera.times.jerry.all.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obdera.times.jerry.all.g2d.PaintView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The app's jobs through MainActivity, with frames driven as ViewThread drives them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;
	private PaintView mView;
	private ShadowSoundPool mPool;

	private void start() {
		// setup runs create, start and resume, so the microphone thread starts here only if
		// permission was granted beforehand.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		mView = (PaintView) ((FrameLayout) mActivity.findViewById(R.id.frame)).getChildAt(0);
		shadowOf(mView).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, mView.getWidth(), mView.getHeight());
		// The pool sits in SoundMan's private mSP field.
		mPool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundMan.getMan(), "mSP"));
	}

	@After
	public void tearDown() {
		// Pausing joins the microphone thread so it does not outlive the test.
		mController.pause().stop().destroy();
	}

	private void frames(int n) {
		for(int i = 0; i < n; i++)
			mView.advanceFrame();
	}

	private void until(int state) {
		// The loop is capped at 200 frames so a stuck state fails the assertion instead of
		// hanging.
		for(int i = 0; i < 200 && mView.getState() != state; i++)
			mView.advanceFrame();
		assertEquals(state, mView.getState());
	}

	private void idleNow() {
		start();
		until(STATE_IDLE);
		mPool.clearPlayed();
	}

	/** Each raw sound whose name starts with prefix was played aloud; SoundMan.stop plays silently. */
	private void assertPlayed(String prefix) throws Exception {
		int n = 0;
		for(Field f : R.raw.class.getFields()) {
			if(!f.getName().startsWith(prefix))
				continue;
			n++;
			// A single playback with non-zero left volume is enough.
			boolean loud = false;
			for(ShadowSoundPool.Playback p : mPool.getResourcePlaybacks(f.getInt(null)))
				loud |= p.leftVolume > 0;
			assertTrue(f.getName(), loud);
		}
		// This fails when no resource matches, so a misspelt prefix cannot pass unchecked.
		assertTrue(prefix, n > 0);
	}

	private void touch(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private void tap(float fx, float fy) {
		// Arguments are fractions of the surface size: tap(0.3f, 0.1f) lands in the top third,
		// which is the head.
		float x = PaintView.mWidth * fx, y = PaintView.mHeight * fy;
		touch(x, y, x, y);
	}

	private void key(int code) {
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
	}

	@Test
	public void startShowsBlankThenPrologueThenIdle() throws Exception {
		start();
		assertEquals(STATE_BLANK, mView.getState());
		frames(1);
		assertEquals(STATE_PROLOGUE, mView.getState());
		assertFalse(mPool.wasResourcePlayed(R.raw.kaichang_004));
		frames(5);
		assertPlayed("kaichang_004");
		until(STATE_IDLE);
	}

	@Test
	public void idleReplaysIdle1UntilTheSpanThenIdle2() throws Exception {
		idleNow();
		Thread.sleep(IDLE_SPAN * 6 / 10);
		frames(21);
		assertEquals(STATE_IDLE, mView.getState());
		// 1.2 spans since the first Idle1, 0.6 since its replay: the replay kept the timer.
		Thread.sleep(IDLE_SPAN * 6 / 10);
		frames(21);
		// The next end, 1.2 spans in, picks Idle2, which then ends back into Idle1.
		assertEquals(STATE_IDLE2, mView.getState());
		frames(35);
		assertEquals(STATE_IDLE, mView.getState());
	}

	/** The input just given plays in state, with the sounds named prefix, then idle follows. */
	private void thenIdle(int state, String prefix) throws Exception {
		assertEquals(state, mView.getState());
		until(STATE_IDLE);
		assertPlayed(prefix);
		mPool.clearPlayed();
	}

	@Test
	public void tapsPlayTheirRegionsTouch() throws Exception {
		idleNow();
		tap(0.3f, 0.1f);
		thenIdle(STATE_TOUCH, "motou");
		tap(0.3f, 0.5f);
		thenIdle(STATE_TOUCH, "moduzi");
		tap(0.2f, 0.9f);
		thenIdle(STATE_TOUCH, "mozuojiao");
		tap(0.8f, 0.9f);
		thenIdle(STATE_TOUCH, "moyoujiao");
	}

	@Test
	public void swipesTurn() throws Exception {
		idleNow();
		float w = PaintView.mWidth, y = PaintView.mHeight / 2;
		// Here dx is -0.6 of the width, past the quarter, so this is TurnLeft.
		touch(w * 0.8f, y, w * 0.2f, y);
		thenIdle(STATE_TURN, "youhuaping");
		touch(w * 0.2f, y, w * 0.8f, y);
		thenIdle(STATE_TURN, "zuohuaping");
	}

	@Test
	public void buttonsPlayActionsWithAllTheirSounds() throws Exception {
		idleNow();
		click(R.id.action1);
		thenIdle(STATE_ACTION, "fangdajing");
		click(R.id.action2);
		thenIdle(STATE_ACTION, "hejiu");
		click(R.id.action3);
		thenIdle(STATE_ACTION, "zuoxia");
		click(R.id.action5);
		thenIdle(STATE_ACTION, "gounailao");
	}

	@Test
	public void sleepHoldsUntilATapWakes() throws Exception {
		idleNow();
		click(R.id.action4);
		until(STATE_SLEEP);
		assertPlayed("shuijiao_");
		// Sleep loops, so extra frames do not leave it.
		frames(10);
		assertEquals(STATE_SLEEP, mView.getState());
		tap(0.5f, 0.5f);
		assertEquals(STATE_WAKE, mView.getState());
		until(STATE_IDLE);
		assertPlayed("shuijiaoqilai");
	}

	@Test
	public void darkHoldsUntilVolumeUp() throws Exception {
		idleNow();
		// Volume up acts only from STATE_DARK.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(STATE_IDLE, mView.getState());
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		until(STATE_DARK);
		frames(10);
		assertEquals(STATE_DARK, mView.getState());
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(STATE_LIGHT, mView.getState());
		until(STATE_IDLE);
	}

	@Test
	public void inputWhileAnAnimationPlaysIsIgnored() {
		idleNow();
		click(R.id.action1);
		frames(3);
		tap(0.3f, 0.1f);
		touch(PaintView.mWidth * 0.8f, 100, PaintView.mWidth * 0.2f, 100);
		click(R.id.action4);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(STATE_ACTION, mView.getState());
		// This pins Action1's end to an exact frame, showing that none of the ignored inputs
		// restarted it.
		frames(86);
		assertEquals(STATE_ACTION, mView.getState());
		frames(1);
		assertEquals(STATE_IDLE, mView.getState());
	}

	/** A microphone that blocks as a real one does; it is loud while mLoud reads are left. */
	private static class Voice implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * It is volatile because the test thread sets it while the microphone thread reads it.
		 */
		volatile int mLoud = 0;

		@Override
		public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
			try {
				// Mono 16-bit audio at RATE is 16000 bytes a second, so size / 16 ms is the time a
				// real device takes to fill the buffer.
				Thread.sleep(size / 16);
			} catch (InterruptedException e) {
			}
			for(int i = 0; i < size; i += 2) {
				buf[off + i] = 0;
				// Loud reads hold a square wave with high bytes of plus or minus 0x30, two samples
				// up and two down. It peaks at 12288, far above THRESHOLD, while quiet reads are
				// all zeros.
				buf[off + i + 1] = (byte) (mLoud > 0 ? (i % 8 < 4 ? 0x30 : -0x30) : 0);
			}
			if(mLoud > 0)
				mLoud--;
			return size;
		}
	}

	private void await(int state) throws InterruptedException {
		// Polls for up to five seconds of real time.
		for(int i = 0; i < 100 && mView.getState() != state; i++)
			Thread.sleep(50);
		assertEquals(state, mView.getState());
	}

	@Test
	public void talkBackSpeaksTheVoiceHigher() throws Exception {
		// Permission is granted before idleNow so that the resume starts the microphone thread.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		Voice voice = new Voice();
		ShadowAudioRecord.setSourceProvider(record -> voice);
		ByteArrayOutputStream spoken = new ByteArrayOutputStream();
		int[] rate = { 0 };
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			spoken.write(data, 0, data.length);
			rate[0] = format.getSampleRate();
		});
		idleNow();
		// Quiet reads alone must not start listening.
		Thread.sleep(300);
		assertEquals("quiet starts nothing", STATE_IDLE, mView.getState());

		voice.mLoud = 3;
		await(STATE_LISTEN);
		await(STATE_SPEAK);
		await(STATE_IDLE);
		assertEquals(RATE * 3 / 2, rate[0]);
		byte[] b = spoken.toByteArray();
		assertTrue(b.length > 3 * 2 * 16);
		// Byte 1 is the high byte of the first sample, 0x30, so the kept recording starts at the
		// first loud chunk.
		assertEquals(0x30, b[1]);
		// The last byte is 0 because the trailing quiet was kept too.
		assertEquals(0, b[b.length - 1]);
	}
}
