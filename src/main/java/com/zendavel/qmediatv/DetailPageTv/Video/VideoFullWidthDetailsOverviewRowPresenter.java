/*
 * Lays out a full-width details overview row for video. When the row changes state, it repositions
 * the overview frame, the description, the actions row and the logo. It also places two optional
 * text views, the title and the footage line, with a left margin tied to the description's start.
 * setTitle and setFootage only store their values, which are applied at the next overview-frame
 * layout, so they must be called before that layout to take effect. The logo presenter is kept so
 * the layout can ask whether an image is bound. getLayoutResourceId supplies the layout that
 * should hold details_title and details_play_footage.
 */
package com.zendavel.qmediatv.DetailPageTv.Video;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;

import com.zendavel.qmediatv.R;

public class VideoFullWidthDetailsOverviewRowPresenter extends FullWidthDetailsOverviewRowPresenter
{
    private VideoDetailsOverviewLogoPresenter mDetailsOverviewLogoPresenter = null;
    private CharSequence mTitleString = null;
    private String mFootage = null;

    public VideoFullWidthDetailsOverviewRowPresenter(
            Presenter detailsPresenter, VideoDetailsOverviewLogoPresenter logoPresenter) {
        super(detailsPresenter, logoPresenter);
        mDetailsOverviewLogoPresenter = logoPresenter;
    }
    protected void onLayoutOverviewFrame(
            FullWidthDetailsOverviewRowPresenter.ViewHolder vh, int oldState, boolean canceled) {
        // aboveHalf is true when the row is now in STATE_SMALL, and toAboveHalf is true when the
        // previous state was STATE_SMALL.
        final boolean aboveHalf = vh.getState() == FullWidthDetailsOverviewRowPresenter.STATE_SMALL;
        final boolean toAboveHalf = oldState == FullWidthDetailsOverviewRowPresenter.STATE_SMALL;
        // The layout is redone only when the row crosses into or out of the small state, or when a
        // transition was cancelled.
        if (aboveHalf != toAboveHalf || canceled) {
            final Resources res = vh.view.getResources();
            int detailsDescriptionLeftWithLogo = 0;
            int detailsDescriptionRightPadding = 0;
            // When the logo shows an image, the description starts from the logo's width.
            // Otherwise it starts from zero.
            if (mDetailsOverviewLogoPresenter.isBoundToImage(vh.getLogoViewHolder(),
                    (DetailsOverviewRow) vh.getRow())) {
                detailsDescriptionLeftWithLogo = vh.getLogoViewHolder().view.getLayoutParams().width;
            }

            // In middle alignment, the small state sets the frame's padding to lb_details_v2_left
            // minus the logo width, for example 400 - 250 = 150. Other states place the
            // description start at lb_details_v2_left whatever the logo width is.
            if (getAlignmentMode() == FullWidthDetailsOverviewRowPresenter.ALIGN_MODE_MIDDLE) {
                if (aboveHalf) {
                    detailsDescriptionRightPadding = res.getDimensionPixelSize(
                            R.dimen.lb_details_v2_left)
                            - detailsDescriptionLeftWithLogo;
                } else {
                    detailsDescriptionLeftWithLogo = res.getDimensionPixelSize(
                            R.dimen.lb_details_v2_left);
                }
            } else {
                // In the other alignment, the small state pads the frame by the logo's start
                // margin. Other states add that margin to the logo width.
                if (aboveHalf) {
                    detailsDescriptionRightPadding = res.getDimensionPixelSize(
                            R.dimen.lb_details_v2_logo_margin_start);
                } else {
                    detailsDescriptionLeftWithLogo += res.getDimensionPixelSize(
                            R.dimen.lb_details_v2_logo_margin_start);
                }
            }

            ViewGroup.MarginLayoutParams overviewFrameParams = (ViewGroup.MarginLayoutParams)
                    vh.getOverviewView().getLayoutParams();

            // In the small state the frame moves to the top, and other states leave a blank band
            // above it.
            overviewFrameParams.topMargin = aboveHalf ? 0 :
                    res.getDimensionPixelSize(R.dimen.lb_details_v2_blank_height);
            overviewFrameParams.rightMargin = detailsDescriptionRightPadding;
            // The left margin takes the same value as the right padding, so the frame is inset
            // equally on both sides.
            overviewFrameParams.leftMargin = detailsDescriptionRightPadding;
            vh.getOverviewView().setLayoutParams(overviewFrameParams);

            View decriptionView = vh.getDetailsDescriptionFrame();
            ViewGroup.MarginLayoutParams descriptionParams =
                    (ViewGroup.MarginLayoutParams) decriptionView.getLayoutParams();
            descriptionParams.setMarginStart(detailsDescriptionLeftWithLogo);
            decriptionView.setLayoutParams(descriptionParams);

            View actionsRow = vh.getActionsRow();

            ViewGroup.MarginLayoutParams actionsRowParams =
                    (ViewGroup.MarginLayoutParams) actionsRow.getLayoutParams();
            actionsRowParams.setMarginStart(detailsDescriptionLeftWithLogo);
            // The actions row collapses to zero height in the small state.
            actionsRowParams.height = aboveHalf ? 0 :
                    res.getDimensionPixelSize(R.dimen.lb_details_v2_actions_height);
            actionsRow.setLayoutParams(actionsRowParams);
            // The title start is the description start plus the baseline dimension. For example,
            // 150 + 40 gives 190.
            int titleRight = detailsDescriptionLeftWithLogo + res.getDimensionPixelSize(R.dimen.lb_details_description_title_baseline);

            setTextViewResource(vh, R.id.details_title, titleRight, this.mTitleString);
            setTextViewResource(vh, R.id.details_play_footage, titleRight, this.mFootage);
        }
    }

    /**
     * The left margin is applied even when the content is null. In that case the view is set to
     * GONE rather than left showing old text.
     */
    private void setTextViewResource(FullWidthDetailsOverviewRowPresenter.ViewHolder vh , int xmlResourceId , int leftMargin , CharSequence content)
    {
        TextView targetTextView = vh.view.findViewById(xmlResourceId);
        // If the layout has no view with this id, the call does nothing.
        if (targetTextView == null) return;
        ViewGroup.MarginLayoutParams targetParams = (ViewGroup.MarginLayoutParams) targetTextView.getLayoutParams();
        targetParams.leftMargin = leftMargin;
        targetTextView.setLayoutParams(targetParams);
        if (content != null)
        {
            targetTextView.setText(content);
            targetTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            targetTextView.setVisibility(View.GONE);
        }
    }


    public void setTitle(CharSequence title) {
        mTitleString = title;
    }

    public void setFootage(String footage) {
        mFootage = footage;
    }

    @Override
    protected void onLayoutLogo(FullWidthDetailsOverviewRowPresenter.ViewHolder vh, int oldState, boolean canceled) {
        View logoView = vh.getLogoViewHolder().view;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) logoView.getLayoutParams();
        // Outside middle alignment, the logo gets a fixed start margin. In middle alignment its
        // right edge sits at lb_details_v2_left, so a 250-wide logo with a left of 400 gets a
        // margin of 150.
        if (getAlignmentMode() != FullWidthDetailsOverviewRowPresenter.ALIGN_MODE_MIDDLE) {
            layoutParams.setMarginStart(logoView.getResources()
                    .getDimensionPixelSize(R.dimen.lb_details_v2_logo_margin_start));
        } else {
            layoutParams.setMarginStart(logoView.getResources()
                    .getDimensionPixelSize(R.dimen.lb_details_v2_left) - layoutParams.width);
        }
        // The top margin depends on the state. STATE_FULL and any unlisted state use
        // video_details_logo_margin_top. STATE_SMALL uses 0. STATE_HALF stacks the blank height,
        // the actions height and the description top margin.
        switch (vh.getState()) {
            case FullWidthDetailsOverviewRowPresenter.STATE_FULL:
            default:
                layoutParams.topMargin = logoView.getResources()
                        .getDimensionPixelSize(R.dimen.video_details_logo_margin_top);
                break;
            case FullWidthDetailsOverviewRowPresenter.STATE_SMALL:
                layoutParams.topMargin = 0;
                break;
            case FullWidthDetailsOverviewRowPresenter.STATE_HALF:
                layoutParams.topMargin = logoView.getResources()
                        .getDimensionPixelSize(R.dimen.lb_details_v2_blank_height)
                        + logoView.getResources()
                        .getDimensionPixelSize(R.dimen.lb_details_v2_actions_height)
                        + logoView.getResources()
                        .getDimensionPixelSize(R.dimen.lb_details_v2_description_margin_top);
                break;
        }

        logoView.setLayoutParams(layoutParams);
    }


    @Override
    protected int getLayoutResourceId()
    {
        // This layout is where setTextViewResource looks for details_title and
        // details_play_footage.
        return R.layout.lb_fullwidth_details_overview;
    }
}
