/*
 * Media controller that resets every margin of the frame layout it was given to zero whenever its
 * own size changes. The frame must sit in a LinearLayout, because its layout params are cast to
 * LinearLayout.LayoutParams.
 */
package ru.synovia.utils;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;

public class MyMediaController extends MediaController {

    private FrameLayout anchorView;

    public MyMediaController(Activity context,FrameLayout view) {
        super(context);
        anchorView = view;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) anchorView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        anchorView.setLayoutParams(params);
        anchorView.requestLayout();
    }
}
