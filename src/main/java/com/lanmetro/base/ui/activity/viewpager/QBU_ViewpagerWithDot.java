/*
 * Drives a paged tutorial inside a caller-supplied container: a ViewPager whose pages each show
 * one image, a row of dot buttons marking the current page, and shared title, subtitle, message
 * and setup views refreshed whenever the page changes. The setters must be called before init, and
 * init must be called before anything else; it reads the page list, builds the dots, attaches the
 * adapter and page listener, then selects the start page. Dot clicks and pager selections both
 * lead into onStepBtnClicked, the one place where texts, the setup view and dot images are
 * updated. With auto slideshow on, a main-thread runnable advances the pager every tick until a
 * user swipe cancels it or the activity finishes.
 */
package com.lanmetro.base.ui.activity.viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmetro.base.ui.R;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class QBU_ViewpagerWithDot {
    private Activity mActivity = null;
    private View mContainerView = null;

    private List<StepsPageInfo> mTutorialPageInfoList = null;
    private WrapContentHeightViewPager mTutorialViewPager = null;
    private MainPagerAdapter mMainPagerAdapter = null;
    private static final int ID_PAGER_STEP_BUTTON_BASE = 100;
    private static final String PAGER_TAG_FORMAT = "Pager-%d";
    private List<ImageButton> mStepImageButtonList = null;
    private TextView mStartTextView = null;
    private View mButtonSetupTextView = null;
    private TextView mTextViewTitle;
    private TextView mTextViewSubTitle;
    private TextView mTextViewMessage;
    /**
     * Bound to the main looper so the slideshow runnable runs on the UI thread, where the
     * ViewPager is touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isEnableCustomNextButton = false;
    private boolean isSingleStep = false;
    /**
     * Fixed at construction; when false, init schedules no slideshow tick and the page listener
     * skips its scroll-state tracking.
     */
    private boolean mIsAutoSlideShow;

    public QBU_ViewpagerWithDot(Activity activity, View containerView, boolean isAutoSlideShow){
        this.mActivity = activity;
        this.mContainerView = containerView;
        this.mIsAutoSlideShow = isAutoSlideShow;
    }

    /**
     * Returns false when the container is null; tutorialPageList must be non-null because the dot
     * and pager setup call size() on it. Flags from setEnableCustomNextButton and setSingleStep
     * must already be set to affect the start page, because initTutorialViewPager ends by
     * selecting it.
     */
    public boolean init(List<StepsPageInfo> tutorialPageList){
        this.mTutorialPageInfoList = tutorialPageList;
        if (mContainerView == null) return false;
        mTextViewTitle = mContainerView.findViewById(R.id.textView_title);
        mTextViewSubTitle = mContainerView.findViewById(R.id.textView_subtitle);
        mTextViewMessage = mContainerView.findViewById(R.id.textView_message);
        if(initStepButtons(mContainerView) == false) return false;
        if(initTutorialViewPager(mContainerView) == false) return false;
        if (mIsAutoSlideShow){
            // The first tick fires after VIEWPAGER_AUTO_PLAY_DURATION; each later tick is posted
            // by the runnable itself.
            mHandler.postDelayed(mSlideshowRunnable, VIEWPAGER_AUTO_PLAY_DURATION);
        }
        return true;
    }
    /**
     * Read on every page change: the setup container is shown on the last page only while this is
     * true.
     */
    public void setEnableCustomNextButton(boolean isEnableCustomNextButton){
        this.isEnableCustomNextButton  = isEnableCustomNextButton;
    }

    /**
     * While true, every page change restyles the subtitle with the bold list-item appearance.
     */
    public void setSingleStep(boolean isSingleStep){
        this.isSingleStep  = isSingleStep;
    }
    private boolean initStepButtons(View containerView){
        if(containerView == null) return false;
        LinearLayout linearLayout = containerView.findViewById(R.id.qbu_llBtnStepList);
        mStepImageButtonList = new ArrayList<>();
        mButtonSetupTextView = containerView.findViewById(R.id.button_setup_container);

        // Dots are created only for two or more pages; with a single page the button list stays
        // empty and the dot loop in onStepBtnClicked does nothing.
        if (mTutorialPageInfoList.size() > 1){
            linearLayout.setWeightSum(mTutorialPageInfoList.size());
            for (int i = 0; i < mTutorialPageInfoList.size(); i++){
                ImageButton imageButton = new ImageButton(mActivity);
                imageButton.setImageResource(R.drawable.svg_ic_dot_n);
                imageButton.setBackgroundColor(0);
                imageButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                // Ids run from the base upward so the click handler can recover the page index;
                // with three pages the dots get 100, 101 and 102.
                imageButton.setId(ID_PAGER_STEP_BUTTON_BASE + i);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Example: id 102 maps back to index 2, and passing true switches the
                        // pager to that page.
                        if(id >= ID_PAGER_STEP_BUTTON_BASE && id < ID_PAGER_STEP_BUTTON_BASE + mTutorialPageInfoList.size()) {
                            onStepBtnClicked(id - ID_PAGER_STEP_BUTTON_BASE, true);
                        }
                    }
                });
                linearLayout.addView(imageButton);
                mStepImageButtonList.add(imageButton);
            }
        }
        return true;
    }
    private boolean initTutorialViewPager(View containerView){
        if(containerView == null) return false;
        mMainPagerAdapter = new MainPagerAdapter(mActivity);
        mTutorialViewPager = containerView.findViewById(R.id.qbu_pagerTutorial);
        mTutorialViewPager.setAdapter(mMainPagerAdapter);
        mTutorialViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                onStepBtnClicked(i);
                // A user drag records dragging then settling before the page is selected, which
                // gives USER_SCROLL entries, while the slideshow's own setCurrentItem records only
                // settling, so only a swipe cancels the pending tick. The runnable reposts only
                // from its own run, so one cancel stops auto play for good.
                if (mIsAutoSlideShow && validator.size() == USER_SCROLL) {
                    mHandler.removeCallbacks(mSlideshowRunnable);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                if (mIsAutoSlideShow) {
                    // Each state is appended and the list is emptied on idle, so it holds only the
                    // states of the scroll in progress.
                    validator.add(i);
                    if (i == ViewPager.SCROLL_STATE_IDLE) {
                        validator.clear();
                    }
                }
            }
        });
        // Selecting the start page here refreshes the texts and dots before any pager callback has
        // fired.
        onStepBtnClicked(getStartPageIndex(), true);
        return true;
    }
    private void onStepBtnClicked(int index){
        onStepBtnClicked(index, false);
    }
    /**
     * Out-of-range indexes, including an overridden start index past the list, are ignored. When
     * isSwitchPage is true, setCurrentItem to a different page fires onPageSelected, which
     * re-enters through the one-argument overload; the refresh below then sets the same values a
     * second time.
     */
    private void onStepBtnClicked(int index, boolean isSwitchPage){
        if(index < 0 || index >= mTutorialPageInfoList.size()) return;
        if (isSwitchPage){
            mTutorialViewPager.setCurrentItem(index, true);
        }
        if (mStartTextView != null && mStartTextView.getVisibility() == View.VISIBLE) {
            if (index == mTutorialPageInfoList.size() - 1) {
                mStartTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qbu_btn_start, 0);
                mStartTextView.setVisibility(View.VISIBLE);
                mStartTextView.setText(R.string.qbu_start);
            } else {
                mStartTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mStartTextView.setText(R.string.qbu_skip);
            }
        }

        if (mButtonSetupTextView != null){
            // INVISIBLE rather than GONE keeps the setup container's space in the layout on the
            // earlier pages.
            mButtonSetupTextView.setVisibility(index == mTutorialPageInfoList.size()-1 && isEnableCustomNextButton ? View.VISIBLE:View.INVISIBLE);
        }

        StepsPageInfo stepsPageInfo = mTutorialPageInfoList.get(index);
        if(stepsPageInfo != null){

            // Page strings must be non-null because isEmpty() is called on them; an empty string
            // hides its view with GONE instead of showing blank text.
            if (mTextViewTitle != null && !stepsPageInfo.mPageTitleStrId.isEmpty()) {
                mTextViewTitle.setText(stepsPageInfo.mPageTitleStrId);
                mTextViewTitle.setVisibility(View.VISIBLE);
            }else if (mTextViewTitle != null) {
                mTextViewTitle.setVisibility(View.GONE);
            }

            if (mTextViewSubTitle != null && !stepsPageInfo.mPageSubTitleStrId.isEmpty()) {
                mTextViewSubTitle.setText(stepsPageInfo.mPageSubTitleStrId);
                mTextViewSubTitle.setVisibility(View.VISIBLE);
            }else if (mTextViewSubTitle != null) {
                mTextViewSubTitle.setVisibility(View.GONE);
            }
            // Applied again on every page change while the flag is set; setTypeface then makes the
            // subtitle bold on top of that style.
            if (isSingleStep && mTextViewSubTitle != null){
                mTextViewSubTitle.setTextAppearance(mActivity, R.style.ListItemTextPrimary_Bold);
                mTextViewSubTitle.setTypeface(null, Typeface.BOLD);

            }

            if (mTextViewMessage != null && !stepsPageInfo.mMessageStr.isEmpty()) {
                mTextViewMessage.setText(stepsPageInfo.mMessageStr);
                mTextViewMessage.setVisibility(View.VISIBLE);
            }else if (mTextViewMessage != null) {
                mTextViewMessage.setVisibility(View.GONE);
            }
        }

        // Every dot gets the action bar tint and only the image differs; with three pages and
        // index 1 the dots read normal, active, normal.
        final ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.qbu_ActionBarColor));
        for(int i = 0; i < mStepImageButtonList.size(); i++) {
            ImageButton imageButton = mStepImageButtonList.get(i);
            if(imageButton != null) {
                imageButton.setImageResource(index == i ? R.drawable.svg_ic_dot_a : R.drawable.svg_ic_dot_n);
                imageButton.setImageTintList(colorStateList);
            }
        }
    }

    /**
     * Called for each newly created page; it ignores out-of-range indexes and a null container,
     * and an image resource id of zero or less hides the page's image view.
     */
    private void resetTutorialPageContainerView(int pageIndex, ViewGroup pagerContainerView) {
        if(pageIndex < 0 || pageIndex >= mTutorialPageInfoList.size() || pagerContainerView == null) return;
        StepsPageInfo stepsPageInfo = mTutorialPageInfoList.get(pageIndex);
        boolean isLandscapeMode = QCL_ScreenUtil.isLandscapeMode(mActivity);
        ImageView ivTutorial = pagerContainerView.findViewById(R.id.qbu_ivTutorial);
        if(stepsPageInfo.mPageImageResId <= 0) {
            ivTutorial.setVisibility(View.GONE);
        } else {
            if (isLandscapeMode) {
                ivTutorial.setImageResource(stepsPageInfo.mPageImageResId);
            } else {
                ivTutorial.setImageResource(stepsPageInfo.mPageImageResId);
            }
        }
    }

    /**
     * Each page view is its own key object: instantiateItem returns the inflated view,
     * isViewFromObject compares by equality, and destroyItem removes that same view. getCount
     * reads the shared page list on each call.
     */
    private class MainPagerAdapter extends PagerAdapter {

        private Context mContext = null;

        public MainPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mTutorialPageInfoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            // Positions past the list return null without inflating anything.
            if(position >= mTutorialPageInfoList.size()) return null;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false and then added by hand, so the view itself can be
            // returned as the page key.
            ViewGroup pagerContainerView = (ViewGroup) inflater.inflate(R.layout.qbu_steps_with_dot, container, false);
            ViewPager vp = (ViewPager) container;
            vp.addView(pagerContainerView);

            // Tags each page with its position; position 2 gets the tag Pager-2.
            pagerContainerView.setTag(String.format(PAGER_TAG_FORMAT, position));

            resetTutorialPageContainerView(position, pagerContainerView);

            return pagerContainerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager vp = (ViewPager) container;
            View view = (View) object;
            vp.removeView(view);
        }
    }
    /**
     * Title, subtitle and message are shown as given, and an empty one hides its view; the image
     * id is a drawable resource shown on the page, and zero or less means no image.
     */
    public static class StepsPageInfo{
        public  String mPageTextStrId;
        public String mPageTitleStrId;
        public String mPageSubTitleStrId;
        public String mMessageStr;
        public int mPageImageResId;
        public StepsPageInfo(int pageResId, String titleStrId, String subTitleStrId, String msgStr){
            mPageImageResId = pageResId;
            mPageTitleStrId = titleStrId;
            mPageSubTitleStrId = subTitleStrId;
            mMessageStr = msgStr;
        }
    }

    /**
     * Subclasses can override this to open on another page; the slideshow counter still starts at
     * 0, so with a start index of 2 the first tick moves to page 1.
     */
    protected int getStartPageIndex(){
        return 0;
    }

    // Number of scroll states recorded before a page is selected by a user swipe
    private static final int USER_SCROLL = 2;
    /**
     * Delay in milliseconds between slideshow ticks, also used for the first tick that init
     * schedules.
     */
    private int VIEWPAGER_AUTO_PLAY_DURATION = 2000;
    // Scroll states since the last idle state; used to detect a user swipe and stop auto play
    private List<Integer> validator = new ArrayList<>();

    /**
     * The counter starts at 0, so the first tick shows page 1. With three pages it runs 1, 2, 3,
     * 0. ViewPager clamps 3 to index 2, so the last page stays for two ticks before wrapping to
     * the first. The runnable reposts itself on every tick while the activity is alive.
     */
    private Runnable mSlideshowRunnable = new Runnable() {
        int page = 0;

        @Override
        public void run() {
            // Returning without reposting ends the loop once the activity is finishing or
            // destroyed.
            if (mActivity.isFinishing() || mActivity.isDestroyed()) return;
            if (mMainPagerAdapter.getCount() == page) {
                page = 0;
            } else {
                page++;
            }
            mTutorialViewPager.setCurrentItem(page, true);
            mHandler.postDelayed(this, VIEWPAGER_AUTO_PLAY_DURATION);
        }
    };
}
