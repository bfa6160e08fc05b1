/*
 * Watches an activity's decor view with a global layout listener. On each layout pass it compares
 * the visible window height with the last height it kept. A drop above the threshold is reported
 * as the keyboard opening, with the drop as its height; a rise above it is reported as closing.
 */
package com.pelvavo.ishow.baselibrary;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the change of the activity's visible window
 * height.
 */
public class SoftKeyBoardHelper {

    /**
     * A height change smaller than this (px) is not taken as the keyboard.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide();
    }

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        if (activity == null) {
            return;
        }
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 0 means nothing has been measured yet, so the first layout pass only records the
            // starting height.
            private int visibleHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                    return;
                }
                // Example: the height goes from 1920 to 1100, a drop of 820, so keyBoardShow(820)
                // is called and 1100 is kept. Changes of 200 px or less are not kept, so later
                // heights are still compared with the old value.
                if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
                    listener.keyBoardShow(visibleHeight - height);
                    visibleHeight = height;
                } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                    listener.keyBoardHide();
                    visibleHeight = height;
                }
            }
        });
    }
}
