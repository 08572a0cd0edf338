/*
 * Checks Animation's getters against the packaged assets and its key-frame sounds against
 * SoundMan's pool shadow, without a view or render thread.
 */
package com.obdera.times.jerry.all.g2d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.media.SoundPool;

import com.obdera.times.jerry.all.R;
import com.obdera.times.jerry.all.SoundMan;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
	@Test
	public void imagePathsApplyTheOffsetAndEveryFrameIsAnAsset() throws Exception {
		// Exact paths fix how a frame index maps to a file name, including animations whose
		// numbering does not start at zero.
		assertEquals("action4/ShuiJiao_064.jpg", Animation.get_Action4Down().getImagePath(0));
		assertEquals("dark/bianhei008.jpg", Animation.get_DarkMode().getImagePath(2));
		assertEquals("listen/Ting000.jpg", Animation.get_Listen().getImagePath(5));

		AssetManager am = RuntimeEnvironment.getApplication().getAssets();
		// Every static get_ method is invoked by reflection, and open throws if any frame's image
		// is missing from the assets.
		for(Method m : Animation.class.getMethods()) {
			if(!m.getName().startsWith("get_"))
				continue;
			Animation a = (Animation) m.invoke(null);
			for(int i = 0; i < a.getTotalFrames(); i++)
				am.open(a.getImagePath(i)).close();
		}
	}

	@Test
	public void keyFrameSoundsPlayInOrderOnTheirFramesOnly() {
		SoundMan.getMan().initialize(RuntimeEnvironment.getApplication());
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundMan.getMan(), "mSP"));
		Animation a = Animation.get_Action4();
		// Frame 6 passes key frame 5 by: only the frame itself plays it.
		a.playSound(6);
		assertFalse(pool.wasResourcePlayed(R.raw.shuijiao_004));
		for(int i = 0; i < a.getTotalFrames(); i++) {
			pool.clearPlayed();
			a.playSound(i);
			assertEquals("frame " + i, i == 5, pool.wasResourcePlayed(R.raw.shuijiao_004));
			assertEquals("frame " + i, i == 32, pool.wasResourcePlayed(R.raw.shuijiao_031));
		}
		// After the last key frame the index stays on the last entry.
		pool.clearPlayed();
		a.playSound(5);
		a.playSound(32);
		assertFalse(pool.wasResourcePlayed(R.raw.shuijiao_004));
		assertTrue(pool.wasResourcePlayed(R.raw.shuijiao_031));

		pool.clearPlayed();
		// Silent plays of fangdajing_001 mark a stop, as SoundManTest shows, so these counts
		// measure stops per animation.
		Animation.get_Idle1().stopSound();
		assertFalse(pool.wasResourcePlayed(R.raw.fangdajing_001));
		a.stopSound();
		assertEquals(2, pool.getResourcePlaybacks(R.raw.fangdajing_001).size());
	}
}
