/*
 * A render loop that ticks the PaintView about every 80 ms until setRunning(false).
 */
package com.obdera.times.jerry.all.g2d;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class ViewThread extends Thread {

    private SurfaceHolder mHolder;
    private PaintView mPanel;
    /**
     * volatile, so a flag set from the UI thread is seen by the loop.
     */
    private volatile boolean mRun = false;

    public ViewThread(PaintView panel) {
        mPanel = panel;
        mHolder = mPanel.getHolder();
    }

    public void setRunning(boolean run) {
        mRun = run;
    }
    
    public void run() {
        Canvas canvas;

        while (mRun) {
        	long begin = System.currentTimeMillis();
            canvas = mHolder.lockCanvas();
            // Without a canvas there is no step: frames only advance while the surface can be
            // drawn.
            if (canvas != null) {
            	mPanel.advanceFrame();
            	mPanel.doDraw(canvas);
                mHolder.unlockCanvasAndPost(canvas);
            }
            
            // waiting
            long now = System.currentTimeMillis();
            // Sleeps for the rest of the 80 ms; a tick taking 30 ms sleeps 50, and one taking 80
            // or more does not sleep.
            long loop = 80 - (now - begin);
            if(loop > 0) {
	            try {
	                Thread.sleep(loop);
	            } catch (InterruptedException e) {
	            }
            }
        }
    }
}
