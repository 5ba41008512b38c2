/*
 * Checks that LockableViewPager refuses horizontal scrolling and touch handling while it is
 * locked. A real pager with three blank pages is hosted in an activity and laid out at 400 by 400
 * px, so its scroll checks have a width to work with. Touch events go straight to onTouchEvent and
 * onInterceptTouchEvent, and the test asserts that they are consumed before the lock and refused
 * after it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockableViewPagerTest {

    private LockableViewPager pagerWithThreePages() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LockableViewPager pager = new LockableViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is a blank View added to the container; isViewFromObject compares by
                // identity, so the returned view is its own key.
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        activity.setContentView(pager);
        // The explicit measure and layout give the pager its 400 px width, which its horizontal
        // scroll check relies on.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 400);
        return pager;
    }

    private static boolean touch(LockableViewPager pager, int action) {
        long now = SystemClock.uptimeMillis();
        // A single event at (300, 200), inside the pager; the return value says whether the pager
        // consumed it.
        return pager.onTouchEvent(MotionEvent.obtain(now, now, action, 300, 200, 0));
    }

    @Test
    public void swipesOnlyWhileUnlocked() {
        LockableViewPager pager = pagerWithThreePages();
        // Unlocked at page 0 of 3, it can scroll right and consumes ACTION_DOWN.
        assertTrue(pager.canScrollHorizontally(1));
        assertTrue(touch(pager, MotionEvent.ACTION_DOWN));

        // Once locked, the scroll check, the touch and the intercept all return false, and the
        // pager stays on page 0.
        pager.setSwipeLocked(true);
        assertTrue(pager.getSwipeLocked());
        assertFalse(pager.canScrollHorizontally(1));
        assertFalse(touch(pager, MotionEvent.ACTION_DOWN));
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0)));
        assertEquals(0, pager.getCurrentItem());
    }
}
