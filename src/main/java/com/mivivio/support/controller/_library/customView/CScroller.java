/*
 * A Scroller that multiplies every startScroll duration by an adjustable factor, so animated
 * scrolls run slower or faster. Flings are not scaled, because only startScroll is overridden.
 */
package com.mivivio.support.controller._library.customView;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class CScroller extends Scroller
{
    /**
     * A factor of 1 leaves durations unchanged; above 1 slows scrolls, below 1 speeds them up.
     */
    private double mScrollFactor = 1;

	public CScroller(Context context)
	{
		super(context);
	}

	public CScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}

	public CScroller(Context context, Interpolator interpolator, boolean flywheel)
	{
		super(context, interpolator, flywheel);
	}

    /** 
     * Set the factor by which the duration will change 
     */  
    public void setScrollDurationFactor(double scrollFactor) { 
        mScrollFactor = scrollFactor; 
    } 
  
    @Override 
    public void startScroll(int startX, int startY, int dx, int dy, int duration) { 
        // The product is truncated to int: with a factor of 3, 250 ms becomes 750; with 0.5, 25 ms
        // becomes 12.
        super.startScroll(startX, startY, dx, dy, (int)(duration * mScrollFactor)); 
    } 
}
