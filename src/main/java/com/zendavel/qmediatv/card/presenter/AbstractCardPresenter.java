package com.zendavel.qmediatv.card.presenter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.zendavel.qmediatv.model.Card;

/**
 * Base for Leanback presenters whose items are Card objects shown in one card view type T. The
 * final overrides do the casting, and subclasses only create and bind T.
 */
public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {

    @SuppressWarnings("unused")
    private static final String TAG = "AbstractCardPresenter";
    private final Context mContext;

    public AbstractCardPresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        final T cardView = onCreateView();
        return new ViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Unchecked cast. It relies on every holder passed here having been made by
        // onCreateViewHolder, so its view is a T.
        final T cardView = (T) viewHolder.view;
        // A non-Card item fails here with ClassCastException.
        onBindViewHolder((Card) item, cardView);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        final T cardView = (T) viewHolder.view;
        onUnbindViewHolder(cardView);
    }

    /**
     * Returns the Card view.
     */
    protected abstract T onCreateView();

    /**
     * Binds the given card to its {@link BaseCardView}. Subclasses implement the actual binding here.
     *
     * @param card the card to show
     * @param cardView the Card view for which the binding will take place
     */
    public abstract void onBindViewHolder(Card card, T cardView);

    /**
     * Called when the card's {@link BaseCardView} is unbound. Subclasses that wish to hook into the
     * unbinding routine should override this method.
     *
     * @param cardView the {@link BaseCardView} being unbound
     */
    public void onUnbindViewHolder(T cardView) {
        // NO OP.
    }
}
