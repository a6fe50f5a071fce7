package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class TightTextView extends AppCompatTextView {
    public TightTextView(Context context) {
        super(context);
    }

    public TightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // For wrapped text, shrinks the width to the widest line instead of the full available width.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An exact width comes from the parent, so it is kept as is.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY) {
            Layout layout = getLayout();
            int lineCount = layout.getLineCount();
            // A single line already measures to its own width.
            if (lineCount > 1) {
                float f = 0.0F;
                for (int j = 0; j < lineCount; j++)
                    f = Math.max(f, layout.getLineWidth(j));
                // Lines of 120.3 and 87.0 px give a text width of 121, remeasured as AT_MOST 121 plus padding.
                int width = (int) Math.ceil(f) + getCompoundPaddingLeft() + getCompoundPaddingRight();
                // Remeasures only when this makes the view narrower.
                if (width < getMeasuredWidth())
                    super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), heightMeasureSpec);
            }
        }
    }

}
