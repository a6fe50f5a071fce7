/*
 * Keeps one RadioButton checked across a nested layout. onFinishInflate walks every descendant
 * once, attaches one shared listener to each RadioButton and records any that start checked. When
 * one becomes checked, the listener walks the tree again to uncheck the rest and stores the new id
 * for getCheckedRadioButtonId.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

/**
 * A radio group whose buttons may sit anywhere in its layout, not only in one line: checking one
 * RadioButton inside it unchecks the others.
 */
public class ConstraintRadioGroup extends RelativeLayout {
    private int mCheckedId = View.NO_ID;
    /**
     * True while uncheckOthers runs; the listener ignores any event fired while it is set.
     */
    private boolean mUpdating = false;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (!isChecked || mUpdating) {
                return;
            }
            mUpdating = true;
            uncheckOthers(ConstraintRadioGroup.this, button);
            mUpdating = false;
            mCheckedId = button.getId();
        }
    };

    public ConstraintRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registration happens only here, so a RadioButton added to the layout after inflation
        // neither drives the group nor is unchecked by it.
        register(this);
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    private void register(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                button.setOnCheckedChangeListener(mChildListener);
                if (button.isChecked()) {
                    // When several buttons start checked, the last one in depth-first order
                    // becomes the id, and the others stay checked until the user checks a button.
                    mCheckedId = button.getId();
                }
            } else if (child instanceof ViewGroup) {
                register((ViewGroup) child);
            }
        }
    }

    private void uncheckOthers(ViewGroup group, CompoundButton checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Every RadioButton except the one just checked is unchecked; only ViewGroups are
            // searched deeper.
            if (child instanceof RadioButton && child != checked) {
                ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checked);
            }
        }
    }
}
