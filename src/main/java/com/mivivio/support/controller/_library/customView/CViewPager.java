/*
 * A ViewPager whose page-change animation speed can be scaled. Through reflection, each
 * constructor swaps the pager's private scroller for a CScroller that uses the pager's own static
 * interpolator. setScrollDurationFactor then passes the factor to that scroller.
 */
package com.mivivio.support.controller._library.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class CViewPager extends ViewPager
{
	private CScroller mScroller = null;

	public CViewPager(Context context)
	{
		super(context);
		postInitViewPager();
	}

	public CViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		postInitViewPager();
	}

	private void postInitViewPager()
	{
		try
		{
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			// Reusing ViewPager's interpolator keeps the animation curve the same, so only the
			// duration changes.
			mScroller = new CScroller(getContext(), (Interpolator) interpolator.get(null));
			scroller.set(this, mScroller);
		} catch (Exception e)
		{
            // On any reflection error the exception is logged and the pager keeps its original
            // scroller.
            Log.e("CViewPager", e.getMessage());
		}
	}

	/**
	 * Set the factor by which the duration will change
	 */
	public void setScrollDurationFactor(double scrollFactor)
	{
		mScroller.setScrollDurationFactor(scrollFactor);
	}

}
