/*
 * Keeps a right-gravity child pinned to the right edge of a horizontal scroll view. While the
 * content is wider than the view, onLayout switches the child to left gravity and records this in
 * rightAligned. Once the content fits again, it restores right gravity. If the child grows during
 * a layout while right-aligned, the view scrolls by the same amount. scrollLocked then blocks
 * scrollTo and computeScroll until the next onLayout clears it.
 */
package com.obtedor.dorchika.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class RightAlignedHorizontalScrollView extends HorizontalScrollView{
    private boolean rightAligned = false;
    private boolean scrollLocked = false;

    public RightAlignedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: a 500 px child in a 320 px view with 10 px padding on each side gives 500 - 300 =
     * 200; the result is clamped at zero when the child fits.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            int childWidth = getChildAt(0).getWidth();
            int scrollViewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            scrollRange = Math.max(0, childWidth - scrollViewWidth);
        }
        return scrollRange;
    }

    @Override
    public void computeScroll() {
        if (scrollLocked) {
            return;
        }
        super.computeScroll();
    }

    public View getChildView(){
        return getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        scrollLocked = false;
        // The child's width before the layout pass is kept so that the growth caused by this pass
        // can be measured. A child must exist here.
        int childMeasuredWidth = getChildView().getWidth();
        super.onLayout(changed, l, t, r, b);
        int layoutWidthChange = getChildView().getWidth() - childMeasuredWidth;
        // Determine current gravity
        View child = getChildView();
        // HorizontalScrollView is a FrameLayout, so its child carries FrameLayout params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
        int gravity = layoutParams.gravity;
        int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontalGravity == Gravity.RIGHT) {
            if (getScrollRange() > 0) {
                // Set left gravity and re-layout
                rightAligned = true;
                layoutParams.gravity = Gravity.LEFT | verticalGravity;
                child.setLayoutParams(layoutParams);
                super.onLayout(changed, l, t, r, b);
            }
        } else if (rightAligned && getScrollRange() == 0) {
            // Set right alignment and re-layout
            rightAligned = false;
            layoutParams.gravity = Gravity.RIGHT | verticalGravity;
            child.setLayoutParams(layoutParams);
            super.onLayout(changed, l, t, r, b);
        }
        // If our alignment is right, scroll to the right
        if (rightAligned && layoutWidthChange > 0) {
            scrollBy(layoutWidthChange, 0);
            scrollLocked = true;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollLocked) {
            return;
        }
        super.scrollTo(x, y);
    }
}
