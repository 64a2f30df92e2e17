/*
 * Replacement for the EasyFlipView library view, which has no support-library build to be had: its
 * first child is the front side and its second the back; one side shows at a time, and
 * flipTheView swaps them, without the card animation.
 */
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {
    private boolean backSide = false;

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void flipTheView() {
        backSide = !backSide;
        getChildAt(0).setVisibility(backSide ? GONE : VISIBLE);
        getChildAt(1).setVisibility(backSide ? VISIBLE : GONE);
    }

    public boolean isBackSide() {
        return backSide;
    }
}
