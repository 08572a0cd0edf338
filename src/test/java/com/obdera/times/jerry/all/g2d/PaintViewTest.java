/*
 * Exercises PaintView without a render thread by calling advanceFrame, playAnimation, isExpired
 * and doDraw directly. It covers the end callback, the state timer and how a frame is scaled onto
 * the surface.
 */
package com.obdera.times.jerry.all.g2d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;

import com.obdera.times.jerry.all.R;
import com.obdera.times.jerry.all.SoundMan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PaintViewTest {
	private int mEnds = 0;
	private PaintView mView;

	private PaintView view(PaintView.Listener listener) {
		return new PaintView(RuntimeEnvironment.getApplication(), listener);
	}

	@Test
	public void oneShotEndsOnceAfterItsLastFrameWithItsSoundsStopped() {
		SoundMan.getMan().initialize(RuntimeEnvironment.getApplication());
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundMan.getMan(), "mSP"));
		// Like MainActivity, the listener starts the looping Idle1 at once, so the test shows
		// whether the stop lands on TouchFeet2's sound or on the next animation's.
		mView = view(() -> {
			mEnds++;
			mView.playAnimation(Animation.get_Idle1(), 2, true, false);
		});
		mView.playAnimation(Animation.get_TouchFeet2(), 1);
		// Fourteen advances leave TouchFeet2 running with nothing stopped, and the fifteenth ends
		// it.
		for(int i = 0; i < 14; i++)
			mView.advanceFrame();
		assertEquals(0, mEnds);
		assertFalse(pool.wasResourcePlayed(R.raw.fangdajing_001));
		mView.advanceFrame();
		assertEquals(1, mEnds);
		// TouchFeet2's one sound is stopped, not the sounds of what the listener played next.
		assertEquals(1, pool.getResourcePlaybacks(R.raw.fangdajing_001).size());
		for(int i = 0; i < 50; i++)
			mView.advanceFrame();
		assertEquals("a looping animation never ends", 1, mEnds);
	}

	@Test
	public void theTimerRestartsOnANewStateOrAReset() throws Exception {
		PaintView v = view(() -> { });
		Animation a = Animation.get_Idle1();
		v.playAnimation(a, 1);
		assertFalse(v.isExpired(200));
		Thread.sleep(250);
		assertTrue(v.isExpired(200));
		// Replaying in the same state without a reset, with or without looping, leaves the expired
		// timer alone.
		v.playAnimation(a, 1);
		v.playAnimation(a, 1, true, false);
		assertTrue("the same state keeps the timer", v.isExpired(200));
		v.playAnimation(a, 2);
		assertFalse("a new state restarts it", v.isExpired(200));
		Thread.sleep(250);
		v.playAnimation(a, 2, false, true);
		assertFalse("resetTimer restarts it", v.isExpired(200));
		Thread.sleep(250);
		v.playAnimation(a, 3, false, false);
		assertFalse("a new state restarts it", v.isExpired(200));
	}

	/**
	 * Native graphics mode is needed for real pixels to land in the bitmap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void doDrawStretchesTheFrameOverTheSurface() {
		PaintView v = view(() -> { });
		v.surfaceChanged(v.getHolder(), 0, 40, 60);
		v.playAnimation(Animation.get_Idle1(), 1);
		Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		v.doDraw(new Canvas(bitmap));
		// The surface is 40 by 60 inside an 80 by 80 bitmap: the corners of that area are painted,
		// while points just outside stay transparent.
		assertNotEquals(0, bitmap.getPixel(0, 0));
		assertNotEquals(0, bitmap.getPixel(39, 59));
		assertEquals(0, bitmap.getPixel(41, 30));
		assertEquals(0, bitmap.getPixel(20, 61));
	}
}
