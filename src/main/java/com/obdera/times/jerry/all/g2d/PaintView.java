/*
 * Shows the current Animation on a SurfaceView, driven by a ViewThread that calls advanceFrame and
 * then doDraw about every 80 ms. playAnimation swaps the sequence and resets it to frame 0.
 * advanceFrame fires sound cues, wraps or ends the sequence, and notifies the Listener. All three
 * run under the view's monitor, so a swap never lands halfway through a tick. A per-state
 * timestamp lets callers check through isExpired how long the current state has lasted.
 */
package com.obdera.times.jerry.all.g2d;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedInputStream;

public class PaintView extends SurfaceView implements SurfaceHolder.Callback {
	public interface Listener {
	    void onAnimationEnd();
	};
    private Listener mListener = null;
    
    private Animation mAnimation = null;
    private int       mCurrentFrame = 0;
    private Paint mPaint = new Paint();
    private ViewThread mThread;
    private AssetManager mAm;
    
    private boolean bRunning = false;
    private boolean bLoop = false;
    
    private int mState = -1;
    private long mLastPlay = 0L;
    
    /**
     * Surface size from the last surfaceChanged; every frame is scaled to fill it.
     */
    public static float mHeight = 0.0f;
    public static float mWidth = 0.0f;
    
    public PaintView(Context context, Listener listener) {
        super(context);
        mListener = listener;
        
        getHolder().addCallback(this);
        mThread = new ViewThread(this);

        mPaint.setColor(Color.WHITE);
        
        mAm = context.getAssets();
    }

    /**
     * Decodes the current frame from assets on every tick; if decoding fails, nothing is drawn
     * onto this canvas.
     */
    public void doDraw(Canvas canvas) {
    	synchronized (this) {
    		Bitmap image = loadImage(mCurrentFrame);

    	    if (image != null) {
    	        canvas.drawBitmap(image, null, new RectF(0, 0, mWidth, mHeight), null);
    	    }
		}
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // A finished Thread cannot be restarted, so a new ViewThread replaces the old one.
        if(!mThread.isAlive()) {
            mThread = new ViewThread(this);
            mThread.setRunning(true);
        	mThread.start();
        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears the run flag and waits for the thread to end, so the next surface starts a fresh one.
		if(mThread.isAlive()) {
			mThread.setRunning(false);
			try { mThread.join(); } catch (InterruptedException e) { }
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	synchronized (this) {
		}
        
        return super.onTouchEvent(event);
    }
    
    /**
     * Called by ViewThread before each draw, so the frame shown is the one after the step. The
     * listener runs on the render thread with this monitor held, and a call from it to
     * playAnimation re-enters the same lock. Example: get_Speak has 9 frames, so frame 8 steps to
     * 9 and wraps to 0.
     */
    public void advanceFrame() {
    	synchronized (this) {
    		if(mAnimation != null && bRunning) {
    			mAnimation.playSound(mCurrentFrame);
    			mCurrentFrame++;
    			int total = mAnimation.getTotalFrames();
    			if(mCurrentFrame >= total) {
    				mCurrentFrame = 0;
    				// Looping sequences wrap silently. One-shot sequences stop running and their
    				// sounds, and report the end, with mCurrentFrame already back at 0.
    				if(bLoop == false) {
    					bRunning = false;
    					mAnimation.stopSound();
    					mListener.onAnimationEnd();
    				}
    			}
    		}
		}
    }


    public void playAnimation(Animation a, int state) {
    	synchronized (this) {
        	mAnimation = a;
        	mCurrentFrame = 0;
        	bRunning = true;
        	bLoop = false;
        	// mState starts at -1, so the first call with any other state starts the timer, while
        	// repeat calls for the same state keep the earlier time.
        	if(mState != state)
        		mLastPlay = System.currentTimeMillis();
        	mState = state;
		}
    }
    
    public void playAnimation(Animation a, int state, boolean bLoop, boolean bResetTimer) {
    	synchronized (this) {
        	mAnimation = a;
        	mCurrentFrame = 0;
        	bRunning = true;
        	this.bLoop = bLoop;
        	if(mState != state || bResetTimer)
        		mLastPlay = System.currentTimeMillis();
        	mState = state;
		}
    }
    
    /**
     * True once more than span milliseconds have passed since the last timer reset; for example,
     * span 5000 with a reset 6000 ms ago gives true.
     */
    public boolean isExpired(long span) {
    	return System.currentTimeMillis() - mLastPlay > span;
    }
    
    public int getState() {
    	return mState;
    }
    
    private Bitmap loadImage(int frameNo) {
    	Bitmap retval = null;
    	
    	BufferedInputStream bin = null;
        try {
        	// Throws NullPointerException before any animation is set. The catch turns that, a
        	// missing asset or a decode failure into a null result.
        	String fname = mAnimation.getImagePath(frameNo);
        	bin = new BufferedInputStream(mAm.open(fname));
    		retval = BitmapFactory.decodeStream(bin);
    	} catch (Exception e) {
    		e.printStackTrace();
    		retval = null;
    	} finally {
    		try { if(bin != null)
    			bin.close();
    		} catch(Exception e2) { }
        }
        
        return retval;
    }
}
