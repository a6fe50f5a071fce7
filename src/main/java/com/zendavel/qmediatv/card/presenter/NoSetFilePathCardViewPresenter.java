/*
 * Shows a fixed card saying no file path is set, with the same empty-state image as the no-file
 * card and its own title and subtitle. The card is only stored as the view's tag. With an Activity
 * context, each attached view's inner layout is widened to the screen width.
 */
package com.zendavel.qmediatv.card.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.Presenter;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.card.NoSetFilePathCardView;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

public class NoSetFilePathCardViewPresenter extends AbstractCardPresenter<NoSetFilePathCardView> {
    private Activity mActivity = null;
    public NoSetFilePathCardViewPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));
        // An application context, such as the one the card presenter selector passes, leaves
        // mActivity null and the width unchanged.
        if(context instanceof Activity){
            mActivity = (Activity)context;
        }
    }

    public NoSetFilePathCardViewPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected NoSetFilePathCardView onCreateView() {
        final NoSetFilePathCardView noFileCardView = new NoSetFilePathCardView(getContext());
        return noFileCardView;
    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(mActivity != null){
            LinearLayout mLayout = holder.view.findViewById(R.id.browse_no_set_file_path_layout);
            ViewGroup.LayoutParams layoutParams = mLayout.getLayoutParams();
            // The layout's other parameters are kept; only the width changes, on every attach.
            layoutParams.width = QCL_ScreenUtil.getScreenWidth(mActivity);
            mLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBindViewHolder(Card card, NoSetFilePathCardView cardView) {
        cardView.setTag(card);
        cardView.setImageRes(R.drawable.ic_status_qmedia_empty);
        cardView.setTitleRes(R.string.tv_home_no_set_file_path_title);
        cardView.setSubtitleRes(R.string.tv_home_no_set_file_path_subtitle);
    }

}
