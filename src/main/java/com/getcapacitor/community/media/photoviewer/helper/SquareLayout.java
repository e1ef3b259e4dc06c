/*
 * A RelativeLayout whose onMeasure passes the width spec for both dimensions, so the height is
 * measured under the same constraint as the width.
 */
package com.getcapacitor.community.media.photoviewer.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public final class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
