/*
 * Preference whose bound layout holds minus and plus image buttons; callers invoke
 * clickMinusButton or clickPlusButton to flash a circular background on the matching button for a
 * short animation. Each button keeps its own animator, so the two flashes run independently.
 */
package com.zendavel.qmediatv.Widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.zendavel.qmediatv.R;

public class TimeShiftPreference extends Preference {

    ViewPropertyAnimator mMinusBtnAnimator = null;
    ViewPropertyAnimator mPlusBtnAnimator = null;

    ImageView mMinusBtn = null;
    ImageView mPlusButton = null;

    public TimeShiftPreference(Context context) {
        super(context);
    }

    public TimeShiftPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeShiftPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeShiftPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Button references are refreshed on every bind, so clicks act on the most recently bound
        // views and need a bind to have happened first.
        mMinusBtn = (ImageView)holder.findViewById(R.id.time_shift_minus);
        mPlusButton = (ImageView)holder.findViewById(R.id.time_shift_plus);
    }

    public void clickMinusButton()
    {
        // Cancelling fires onAnimationCancel of the previous listener, clearing its background
        // before the new run starts.
        if (mMinusBtnAnimator != null)
            mMinusBtnAnimator.cancel();

        // No property changes are requested, so the 100 ms animation only times the flash: the
        // listener sets the circle background at start and clears it at end.
        mMinusBtnAnimator = mMinusBtn.animate()
                .setDuration(100).setListener(new TimeShiftAnimatorListener(mMinusBtn));
        mMinusBtnAnimator.start();
    }

    public void clickPlusButton()
    {
        if (mPlusBtnAnimator != null)
            mPlusBtnAnimator.cancel();

        mPlusBtnAnimator = mPlusButton.animate().setDuration(100).setListener(new TimeShiftAnimatorListener(mPlusButton));
        mPlusBtnAnimator.start();
    }



    /**
     * Each listener holds the view it decorates, so minus and plus runs clear only their own
     * button.
     */
    private class TimeShiftAnimatorListener implements Animator.AnimatorListener
    {
        View animatedView = null;

        public TimeShiftAnimatorListener(View view)
        {
            this.animatedView = view;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            animatedView.setBackgroundResource(R.drawable.circle_background);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Resource id 0 removes the background.
            animatedView.setBackgroundResource(0);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            animatedView.setBackgroundResource(0);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
}
