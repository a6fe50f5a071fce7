/*
 * ViewFlipper whose next and previous navigation can be handed to an external CallBack: while one
 * is set, showNext and showPrevious call it instead of flipping children, and passing null to
 * setCallback restores the standard flipping.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class PhotoViewFlipper extends ViewFlipper {

    private CallBack mCallback = null;

    public PhotoViewFlipper(Context context) {
        super(context);
    }

    public PhotoViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showNext()
    {
        if (mCallback != null)
        {
            mCallback.showNextPhoto();
        }
        else
            super.showNext();
    }

    @Override
    public void showPrevious()
    {
        if (mCallback != null)
        {
            mCallback.showPreviousPhoto();
        }
        else
            super.showPrevious();
    }

    public void setCallback(CallBack callback)
    {
        mCallback = callback;
    }



    public interface CallBack
    {
        public void showNextPhoto();
        public void showPreviousPhoto();
    }
}
