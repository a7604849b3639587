/*
 * Checks that FollowParentWidth widens the window to the display and moves the paddings of a view
 * and its parent into a Rect. After layout, it then resets the parent's paddings from the view's
 * position.
 */
package com.altato.searchimage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

    @Test
    public void followingMovesPaddingsToTheParents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setPadding(8, 1, 4, 2);
        View view = new View(activity);
        view.setPadding(16, 3, 6, 5);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 50);
        params.setMargins(30, 0, 40, 0);
        root.addView(view, params);
        activity.setContentView(root);

        ViewUtil.FollowParentWidth follow = new ViewUtil.FollowParentWidth(view);
        // makeFullscreenWindow returns its own instance for chaining and sets the window width to
        // the display width.
        assertSame(follow, follow.makeFullscreenWindow(activity.getWindow()));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getWindow().getAttributes().width);

        Rect difference = new Rect();
        follow.following(difference);
        // Each side is the view's padding plus the parent's: 16+8=24, 3+1=4, 6+4=10, 5+2=7.
        assertEquals(new Rect(24, 4, 10, 7), difference);
        assertEquals(0, view.getPaddingLeft() + view.getPaddingTop() + view.getPaddingRight() + view.getPaddingBottom());
        assertEquals(0, root.getPaddingLeft() + root.getPaddingTop() + root.getPaddingRight() + root.getPaddingBottom());

        // After layout, the posted pass sets each parent's paddings from the global rects.
        shadowOf(Looper.getMainLooper()).idle();
        // The left padding is minus the 30-pixel left margin. The right padding is that margin
        // plus the view's width of 100, less the parent's width, so a 400-pixel parent would get
        // -270.
        assertEquals(-30, root.getPaddingLeft());
        assertEquals(0, root.getPaddingTop());
        assertEquals(30 + 100 - root.getWidth(), root.getPaddingRight());
        assertEquals(0, root.getPaddingBottom());
    }
}
