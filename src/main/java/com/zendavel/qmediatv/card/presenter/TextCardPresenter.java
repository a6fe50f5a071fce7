/*
 * Builds a fixed-width, focusable card that holds one centred TextView, then fills that TextView
 * for each card. onCreateView makes the view once per holder. onBindViewHolder tags the view with
 * its Card and finds the text by child index 0, so the TextView must stay the card's first child.
 */
package com.zendavel.qmediatv.card.presenter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

/**
 * A card that is only a text: the card's title, or its extra text when the title is empty.
 */
public class TextCardPresenter extends AbstractCardPresenter<BaseCardView> {

    public TextCardPresenter(Context context) {
        super(new ContextThemeWrapper(context, R.style.DefaultCardTheme));
    }

    @Override
    protected BaseCardView onCreateView() {
        BaseCardView cardView = new BaseCardView(getContext(), null, R.style.TextCardStyle);
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getContext().getResources().getColor(R.color.text_login_page_content));
        BaseCardView.LayoutParams layoutParams = new BaseCardView.LayoutParams(
                (int) getContext().getResources().getDimension(R.dimen.icon_card_square_width_height),
                BaseCardView.LayoutParams.WRAP_CONTENT);
        // VIEW_TYPE_MAIN puts the text in the card's main area, with the square-card width and a
        // height that wraps the text.
        layoutParams.viewType = BaseCardView.LayoutParams.VIEW_TYPE_MAIN;
        cardView.addView(textView, layoutParams);
        cardView.setFocusable(true);
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, BaseCardView cardView) {
        cardView.setTag(card);
        TextView textView = (TextView) cardView.getChildAt(0);
        // A null or empty title falls back to the extra text: a title of "" with an extra text of
        // "Add" shows Add.
        textView.setText(card.getTitle() != null && !card.getTitle().isEmpty() ? card.getTitle() : card.getExtraText());
    }
}
