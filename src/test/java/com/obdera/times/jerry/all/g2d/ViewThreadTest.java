/*
 * Runs a real ViewThread, or the view's own surface callbacks, against a fake holder whose
 * lockCanvas returns a fixed canvas or null, then counts posts and end callbacks. The view plays
 * Blank, so any advance at all shows up as exactly one end.
 */
package com.obdera.times.jerry.all.g2d;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ViewThreadTest {
	/** A surface that gives the canvas it holds, or none. */
	private static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		private final Canvas mCanvas;
		/**
		 * Counts one post per pass that drew.
		 */
		private int mPosts = 0;

		Holder(Canvas canvas) {
			mCanvas = canvas;
		}

		@Override
		public Canvas lockCanvas() {
			return mCanvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			mPosts++;
		}
	}

	private int mEnds = 0;

	/** A view on the holder, playing the one-frame one-shot Blank. */
	private PaintView view(Holder holder) {
		// Overriding getHolder routes all drawing to the fake holder.
		PaintView view = new PaintView(RuntimeEnvironment.getApplication(), () -> mEnds++) {
			@Override
			public SurfaceHolder getHolder() {
				return holder;
			}
		};
		view.playAnimation(Animation.get_Blank(), 0);
		return view;
	}

	/** Runs a ViewThread over Blank for 400 ms; returns the passes drawn. */
	private int run(Canvas canvas) throws Exception {
		Holder holder = new Holder(canvas);
		PaintView view = view(holder);
		ViewThread thread = new ViewThread(view);
		thread.setRunning(true);
		thread.start();
		Thread.sleep(400);
		thread.setRunning(false);
		thread.join(1000);
		assertFalse("setRunning(false) ends it", thread.isAlive());
		return holder.mPosts;
	}

	@Test
	public void advancesAndDrawsOneFrameAPassOnlyWithACanvas() throws Exception {
		int posts = run(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertTrue(posts >= 2);
		assertEquals("a one-shot ends once", 1, mEnds);

		mEnds = 0;
		// With a null canvas nothing is posted and Blank never ends, so frames advance only on
		// passes that get a canvas.
		assertEquals(0, run(null));
		assertEquals(0, mEnds);
	}

	@Test
	public void aSurfaceMadeAgainAtOnceIsDrawnAgain() throws Exception {
		Holder holder = new Holder(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		PaintView view = view(holder);
		view.surfaceCreated(holder);
		Thread.sleep(200);
		view.surfaceDestroyed(holder);
		// The surface is destroyed and made again at once. Posts must keep growing afterwards,
		// showing the new surface gets a running thread.
		view.surfaceCreated(holder);
		int posts = holder.mPosts;
		Thread.sleep(300);
		view.surfaceDestroyed(holder);
		assertTrue(holder.mPosts > posts);
	}
}
