/*
 * Image view whose height always follows its width at a fixed 1.76-to-1 ratio, whatever height its
 * parent offers.
 */
package ru.synovia.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class XWImage extends AppCompatImageView {
	
	public XWImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XWImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public XWImage(Context context) {
		super(context);
	}
	
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){              
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);     
        // Taken from the spec, not the measured result, so the view fills the offered width even
        // under wrap-content.
        int Width = View.MeasureSpec.getSize(widthMeasureSpec);     
        // The cast truncates: a 1080-pixel width gives 1080 / 1.76 = 613.6, so 613 pixels tall.
        setMeasuredDimension(Width, (int) (Width/1.76f));
    }  
	
}
