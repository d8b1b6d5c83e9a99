/*
 * A BottomSheetBehavior that can be frozen by setLocked(true). While locked it declines to
 * intercept or handle touches and to start nested scrolls or flings, and it ignores nested
 * pre-scroll and stop events, so the user cannot drag the sheet. Every other call, including state
 * changes made in code, still goes to BottomSheetBehavior unchanged.
 */
package com.valsania.numusic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private boolean m_isLocked = false;

    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {

    }

    /**
     * Takes effect at the next event; a drag already under way stops receiving events once locked.
     */
    public void setLocked(boolean value) {
        m_isLocked = value;
    }

    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (m_isLocked) {
            return false;
        }

        return super.onInterceptTouchEvent(parent, child, event);
    }

    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (m_isLocked) {
            return false;
        }

        return super.onTouchEvent(parent, child, event);
    }

    /**
     * Returning false keeps the coordinator from routing this gesture's nested scroll to the
     * sheet.
     */
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes, int type) {
        if (m_isLocked) {
            return false;
        }

        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int type) {
        // Returning early leaves consumed untouched, so the scrolling child keeps the full dy.
        if (m_isLocked) { return; }

        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int type) {
        if (m_isLocked) { return; }

        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }

    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        if (m_isLocked) {
            return false;
        }

        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }
}
