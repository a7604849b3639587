/*
 * Stretches a view across its ancestors by changing padding up the view tree. FollowParentWidth
 * keeps the starting view. makeFullscreenWindow optionally widens the window to the display width
 * and returns the instance for chaining. following then clears every ancestor's padding, adding
 * the removed amounts into the caller's Rect. After a post, it walks up again and gives each
 * parent horizontal padding equal to the gap between its own visible edges and its child's.
 */
package com.altato.searchimage.util;

import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ViewUtil {

    public static class FollowParentWidth {
        public FollowParentWidth(View background){
            this.originView = background;
        }

        /**
         * Copying the current attributes first means only the width changes; the width is the
         * display width in pixels.
         */
        public FollowParentWidth makeFullscreenWindow(Window window){
            WindowManager.LayoutParams fullscreenParams = new WindowManager.LayoutParams();
            fullscreenParams.copyFrom(window.getAttributes());
            fullscreenParams.width = window.getContext().getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(fullscreenParams);
            return this;
        }

        /**
         * 讓目前vClass所處的位置和其最頂部的父容器視圖保持寬度一致
         */
        public void following(final Rect difference) {
            // Amounts are added to the Rect's existing values, which are not reset: a view with
            // left padding 8 inside a parent with 16 adds 24 to difference.left.
            allPaddingZero(originView, difference);
            //当original挂载到屏幕之后调用这个函数,解决初始化的时候布局还没有生成的bug。
            originView.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after posting, when positions have been laid out, because the visible
                    // rectangles are only meaningful then.
                    followParentWidth(originView);
                }
            });
        }

        /**
         * allPaddingZero and get difference
         */
        private void allPaddingZero(View v, Rect difference) {
            if (v != null) {
                difference.left += v.getPaddingLeft();
                difference.top += v.getPaddingTop();
                difference.right += v.getPaddingRight();
                difference.bottom += v.getPaddingBottom();

                v.setPadding(0, 0, 0, 0);

                // The climb stops at the first parent that is not a View, such as the window's
                // view root.
                if (v.getParent() instanceof View) {
                    View p = (View) v.getParent();
                    allPaddingZero(p, difference);
                }
            }
        }


        /**
         * follow parent width
         */
        final void followParentWidth(View child) {
            View parent = null;
            // This Rect is local and separate from the one passed to following; that one is not
            // used here.
            Rect difference = new Rect();

            if (child != null && child.getParent() instanceof View) {
                parent = (View) child.getParent();
            }

            if (parent != null) {
                Rect pR = new Rect();
                parent.getGlobalVisibleRect(pR);

                Rect vR = new Rect();
                child.getGlobalVisibleRect(vR);

                // With parent edges 0 and 1080 and child edges 24 and 1056, left becomes 0 - 24 =
                // -24 and right becomes 1056 - 1080 = -24.
                difference.left = pR.left - vR.left;
                difference.right = vR.right - pR.right;
                // Top and bottom padding are always set to 0; only the horizontal sides follow the
                // measured gap.
                parent.setPadding(difference.left, 0, difference.right, 0);

                // Repeats the measurement one level higher, up to the first parent that is not a
                // View.
                followParentWidth(parent);
            }
        }

        // 最初的有padding的view
        View originView;
    }

}
