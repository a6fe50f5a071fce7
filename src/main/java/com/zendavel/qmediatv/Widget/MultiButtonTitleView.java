/*
 * Custom Leanback title bar that shows a badge image or title text, a search orb, a row of buttons
 * and a ViewPager, and exposes them to Leanback through the TitleViewAdapter it returns. The
 * adapter forwards its calls to the view's own public methods, which update the child views. The
 * flags field and mHasSearchListener together decide the orb's visibility, so
 * updateComponentsVisibility and setOnSearchClickedListener both end by recomputing it.
 * focusSearch overrides D-pad navigation so focus moves between the orb chain, the buttons, a
 * button with id browse_button_install_enable found in the window's root view, and the pager.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.TitleViewAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendavel.qmediatv.R;

/**
 * TitleView class supports optional elements that can be configured by
 * updateComponentsVisibility() method of TitleViewAdapter.Provider class.
 *
 * Elements include search-affordance view and title text. When branding view is
 * available, it replaces title text view.
 *
 */
public class MultiButtonTitleView extends RelativeLayout implements TitleViewAdapter.Provider
{
    /**
     * Starts with branding and search visible; updateComponentsVisibility replaces it wholesale,
     * and updateSearchOrbViewVisiblity reads it.
     */
    private int flags = TitleViewAdapter.BRANDING_VIEW_VISIBLE | TitleViewAdapter.SEARCH_VIEW_VISIBLE;
    private TextView mTextView;
    private ImageView mBadgeView;
    private SearchOrbView mSearchOrbView;
    private LinearLayout mButtonLayout;
    private ViewPager mViewPager;
    /**
     * Set only by setOnSearchClickedListener; the orb can be shown only while a non-null listener
     * is registered.
     */
    private boolean mHasSearchListener = false;
    private View mRootView = null;

    /**
     * Adapter handed to Leanback; each override delegates to the same-named method of the outer
     * view, except setAnimationEnabled, which maps to enableAnimation.
     */
    private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {
        @Override
        public View getSearchAffordanceView() {
            return MultiButtonTitleView.this.getSearchAffordanceView();
        }

        @Override
        public void setOnSearchClickedListener(OnClickListener listener) {
            MultiButtonTitleView.this.setOnSearchClickedListener(listener);
        }

        @Override
        public void setAnimationEnabled(boolean enable) {
            MultiButtonTitleView.this.enableAnimation(enable);
        }

        @Override
        public void updateComponentsVisibility(int flags) {
            MultiButtonTitleView.this.updateComponentsVisibility(flags);
        }

        @Override
        public Drawable getBadgeDrawable() {
            return MultiButtonTitleView.this.getBadgeDrawable();
        }

        @Override
        public SearchOrbView.Colors getSearchAffordanceColors() {
            return MultiButtonTitleView.this.getSearchAffordanceColors();
        }

        @Override
        public CharSequence getTitle() {
            return MultiButtonTitleView.this.getTitle();
        }

        @Override
        public void setBadgeDrawable(Drawable drawable) {
            MultiButtonTitleView.this.setBadgeDrawable(drawable);
        }

        @Override
        public void setSearchAffordanceColors(SearchOrbView.Colors colors) {
            MultiButtonTitleView.this.setSearchAffordanceColors(colors);
        }

        @Override
        public void setTitle(CharSequence titleText) {
            MultiButtonTitleView.this.setTitle(titleText);
        }
    };

    public MultiButtonTitleView(Context context) {
        this(context, null);
    }

    public MultiButtonTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiButtonTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as root attaches the layout and returns this view itself, so lookups
        // through mRootView search this view's subtree.
        mRootView = LayoutInflater.from(context).inflate(
                R.layout.title_view_with_button, this);
        mBadgeView = (ImageView) mRootView.findViewById(R.id.title_badge);
        mTextView = (TextView) mRootView.findViewById(R.id.title_text);
        mSearchOrbView = (SearchOrbView) mRootView.findViewById(R.id.title_orb);
        mButtonLayout = (LinearLayout) mRootView.findViewById(R.id.title_button_layout);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);


        // Lets children draw into the padding and beyond their parent's bounds instead of being
        // clipped.
        setClipToPadding(false);
        setClipChildren(false);
    }

    @Override
    public View focusSearch(View focused, int direction) {

        // view stays null when no rule below applies or the target is not found; that null then
        // decides between keeping focus in place and the default search.
        View view = null;
        if (direction == View.FOCUS_LEFT) {
            view = findViewById(focused.getNextFocusLeftId());
        } else if (direction == View.FOCUS_RIGHT) {
            view = findViewById(focused.getNextFocusRightId());
        } else if (direction == View.FOCUS_UP && (focused instanceof ViewPager || focused instanceof Button)) {
            // Up from the pager or any Button goes to the last visible view reached by following
            // next-focus-right links from the orb.
            view = findLastVisibleOrbView(mSearchOrbView);
        } else if (direction == View.FOCUS_DOWN && focused instanceof SearchOrbView) {
            // Looks the button up in the whole window, not just this view; it wins only if
            // focusable, otherwise the pager takes focus if it has an adapter.
            Button bt = focused.getRootView().findViewById(R.id.browse_button_install_enable);
            view = bt != null && bt.isFocusable() ? bt : null;
            if (view == null && mViewPager.getAdapter() != null)
                view = mViewPager;
        }

        // Returning null keeps focus where it is, so unmatched up and right moves never use the
        // default search, while left and down fall back to it.
        if (view == null && (direction == View.FOCUS_UP || direction == View.FOCUS_RIGHT)) {
            return null;
        }

        return view == null ? super.focusSearch(focused, direction) : view;
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return mTitleViewAdapter;
    }

    public void setTitle(CharSequence titleText) {
        // The text is set even while a badge hides it; updateBadgeVisibility decides which of the
        // two is shown.
        mTextView.setText(titleText);
        updateBadgeVisibility();
    }

    /**
     * A non-null badge shows the badge and hides the title text; a null badge shows the title
     * text again.
     */
    public void setBadgeDrawable(Drawable drawable) {
        mBadgeView.setImageDrawable(drawable);
        updateBadgeVisibility();
    }

    public View getSearchAffordanceView() {
        return mSearchOrbView;
    }

    public void enableAnimation(boolean enable) {
        // Orb color animation runs only if enabled and the orb has focus at the moment of this
        // call.
        mSearchOrbView.enableOrbColorAnimation(enable && mSearchOrbView.hasFocus());
    }

    public Drawable getBadgeDrawable() {
        return mBadgeView.getDrawable();
    }

    public SearchOrbView.Colors getSearchAffordanceColors() {
        return mSearchOrbView.getOrbColors();
    }

    public CharSequence getTitle() {
        return mTextView.getText();
    }

    public void setSearchAffordanceColors(SearchOrbView.Colors colors) {
        mSearchOrbView.setOrbColors(colors);

    }

    public void setOnSearchClickedListener(OnClickListener listener) {
        // Recording the listener state before recomputing visibility makes a null listener leave
        // the orb INVISIBLE even when the search flag is set.
        mHasSearchListener = listener != null;
        mSearchOrbView.setOnOrbClickedListener(listener);
        updateSearchOrbViewVisiblity();
    }

    public void updateComponentsVisibility(int flags) {
        this.flags = flags;

        // Branding on shows the badge or the title as the badge drawable dictates and hides the
        // orb and button row; branding off hides both badge and title and leaves the button row as
        // it was.
        if ((flags & TitleViewAdapter.BRANDING_VIEW_VISIBLE) ==
                TitleViewAdapter.BRANDING_VIEW_VISIBLE) {
            updateBadgeVisibility();
            mSearchOrbView.setVisibility(GONE);
            mButtonLayout.setVisibility(GONE);
        } else {
            mBadgeView.setVisibility(GONE);
            mTextView.setVisibility(GONE);
        }

        // Exact equality: the orb and button row are forced visible here only when the flags equal
        // FULL_VIEW_VISIBLE, not for partial combinations.
        if(flags == TitleViewAdapter.FULL_VIEW_VISIBLE)
        {
            mSearchOrbView.setVisibility(VISIBLE);
            mButtonLayout.setVisibility(VISIBLE);
        }

        // Runs last, so the orb ends VISIBLE or INVISIBLE whatever the branches above set; for
        // example branding plus search with a listener registered leaves it VISIBLE despite the
        // GONE above.
        updateSearchOrbViewVisiblity();
    }

    private void updateSearchOrbViewVisiblity() {
        // INVISIBLE rather than GONE keeps the orb's space in the layout.
        int visibility = (mHasSearchListener && (flags & TitleViewAdapter.SEARCH_VIEW_VISIBLE)
                == TitleViewAdapter.SEARCH_VIEW_VISIBLE) ? VISIBLE : INVISIBLE;
        mSearchOrbView.setVisibility(visibility);
    }


    private void updateBadgeVisibility() {
        // Badge and title are mutually exclusive: a drawable shows the badge only, no drawable
        // shows the title only.
        if (mBadgeView.getDrawable() != null) {
            mBadgeView.setVisibility(VISIBLE);
            mTextView.setVisibility(GONE);
        } else {
            mBadgeView.setVisibility(GONE);
            mTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Follows next-focus-right ids depth first and returns the farthest VISIBLE view in the chain,
     * falling back toward the start; for orb -> A (visible) -> B (gone), B yields null and A is
     * returned. An id not found in mRootView ends the chain there, and null means nothing in the
     * chain is visible.
     */
    private View findLastVisibleOrbView(View view)
    {
        if (view.getNextFocusRightId() != View.NO_ID)
        {
            View item = mRootView.findViewById(view.getNextFocusRightId());

            if (item != null)
            {
                View ret = findLastVisibleOrbView(item);
                if (ret != null)
                    return ret;
            }
        }

        if (view.getVisibility() == View.VISIBLE)
            return view;

        return null;
    }
}
