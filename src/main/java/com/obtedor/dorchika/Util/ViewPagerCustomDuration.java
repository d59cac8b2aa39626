/*
 * Gives a ViewPager a page-change animation of settable length. At construction, init uses
 * reflection to replace ViewPager's private mScroller with a DurationScroller. That scroller
 * ignores any duration passed to startScroll and uses its own, 1000 ms unless setScrollDuration
 * changes it.
 */
package com.obtedor.dorchika.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerCustomDuration extends ViewPager {
    private DurationScroller scroller = null;

    public ViewPagerCustomDuration( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    private void init() {
        try {
            // Reflection reaches the private field so that ViewPager's own smooth scrolls run
            // through the replacement scroller.
            Field scroller = ViewPager.class.getDeclaredField( "mScroller" );
            scroller.setAccessible( true );
            this.scroller = new DurationScroller( getContext(), new DecelerateInterpolator() );
            scroller.set( this,this.scroller );
        } catch( Exception e ) {}
    }

    public void setScrollDuration( int duration ) {
        this.scroller.setDuration( duration );
    }

    private class DurationScroller extends Scroller {
        /**
         * In milliseconds, as Scroller expects.
         */
        private int duration = 1000;

        public DurationScroller( Context context,Interpolator interpolator ) {
            super( context, interpolator );
        }

        public void setDuration( int duration ) {
            this.duration = duration;
        }

        @Override
        public void startScroll( int startX,int startY,int dx,int dy ) {
            super.startScroll( startX, startY, dx, dy, this.duration );
        }

        @Override
        public void startScroll( int startX,int startY,int dx,int dy,int duration ) {
            // The duration passed in is discarded, so callers that pick their own time still get
            // the configured duration.
            super.startScroll( startX, startY, dx, dy, this.duration );
        }
    }
}
