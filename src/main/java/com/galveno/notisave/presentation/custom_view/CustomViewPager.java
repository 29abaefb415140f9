/*
 * A ViewPager whose swiping can be switched off at runtime with setPagingEnabled; it starts
 * enabled. The touch and intercept handlers both check the flag before handing events to the
 * ViewPager.
 */
package com.galveno.notisave.presentation.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

  private boolean pagingEnabled = true;

  public CustomViewPager(Context context) {
    super(context);
  }

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    try {
      // When paging is off, the && short-circuits, so the pager never intercepts and child views
      // keep their touches.
      return this.pagingEnabled && super.onInterceptTouchEvent(ev);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // If the base ViewPager throws, the stack trace is printed and the event is left to the
    // children.
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    try {
      // When paging is off, this returns false without calling super, so no drag or page change
      // starts.
      return this.pagingEnabled && super.onTouchEvent(ev);
    } catch (Exception e) {
      // the event counts as consumed when the pager fails on it
    }
    return true;
  }

  public void setPagingEnabled(boolean pagingEnabled) {
    this.pagingEnabled = pagingEnabled;
  }


}
