/*
 * Supplies loading card views; binding does nothing, so each item shows the loading view whatever
 * its card holds.
 */
package com.zendavel.qmediatv.card.presenter;

import android.content.Context;

import com.zendavel.qmediatv.card.LoadingCardView;
import com.zendavel.qmediatv.model.Card;

public class LoadingCardPresenter extends AbstractCardPresenter<LoadingCardView> {

    public LoadingCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected LoadingCardView onCreateView() {
        return new LoadingCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, LoadingCardView cardView) {
        // NO OP
    }
}
