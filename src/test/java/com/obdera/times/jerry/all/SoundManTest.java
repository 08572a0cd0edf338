/*
 * Ties SoundMan's public ID_ constants one to one to the raw resources. The counts must match,
 * each ID must play its own resource exactly once, and stop must play fangdajing_001 once at zero
 * volume on both channels.
 */
package com.obdera.times.jerry.all;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundManTest {
	@Test
	public void eachIdPlaysItsOwnLoadedSoundAndStopSilences() throws Exception {
		SoundMan man = SoundMan.getMan();
		man.initialize(RuntimeEnvironment.getApplication());
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(man, "mSP"));

		Field[] ids = SoundMan.class.getFields();
		assertEquals(R.raw.class.getFields().length, ids.length);
		for(Field id : ids) {
			// ID_motou_001 must play R.raw.motou_001.
			int res = R.raw.class.getField(id.getName().substring(3)).getInt(null);
			pool.clearPlayed();
			man.play(id.getInt(null));
			assertEquals(id.getName(), 1, pool.getResourcePlaybacks(res).size());
		}

		pool.clearPlayed();
		man.stop();
		List<ShadowSoundPool.Playback> silent = pool.getResourcePlaybacks(R.raw.fangdajing_001);
		assertEquals(1, silent.size());
		assertEquals(0.0f, silent.get(0).leftVolume, 0.0f);
		assertEquals(0.0f, silent.get(0).rightVolume, 0.0f);
	}
}
