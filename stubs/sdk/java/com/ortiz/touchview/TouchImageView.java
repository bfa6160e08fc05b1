/*
 * Stand-in for TouchImageView (com.ortiz.touchview, served by no registry the build reaches): the
 * app only shows images in it, so it is a plain ImageView.
 */
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
