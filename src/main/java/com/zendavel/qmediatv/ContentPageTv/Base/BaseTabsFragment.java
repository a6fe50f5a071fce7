/*
 * Turns the grid fragment into a tabbed page. The tabs come from the subclass's createTabsMap, and
 * each tab carries a TabInfo tag. Selecting a tab either reuses the content provider cached under
 * its title or creates one and starts a refresh load. Unselecting a tab clears the adapter, and
 * cancels and forgets a provider that is still loading so the tab reloads next time. A ViewPager
 * of empty placeholder pages drives the tab indicator through a page change listener, and the
 * pager's focus sets the indicator colour.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseTabsFragment extends BaseGridFragment {
    /**
     * Keyed by tab title text, so two tabs with the same title would share one provider.
     */
    protected Map<String, CardRowListContentProvider> mContentProviderMap = new HashMap<>();
    /**
     * Title of the most recently selected tab, and empty until the first selection.
     */
    protected String mSelTabTitle = "";

    private Map<String, TabInfo> mTabsMap = null;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabLayout.TabLayoutOnPageChangeListener mPageChangeListener;

    protected abstract Map createTabsMap();

    protected abstract int getTabBgDrawableRes();

    protected abstract int getTabTitleColorRes();

    @Override
    protected void createRows() {
        // no rows here; content is loaded per tab
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs mRootView to be set by the superclass call above.
        initBrowseTitleTabs(mRootView);
        View v = mRootView.findViewById(R.id.browse_loading_layout);
        // The loading layout's background is cleared and the loading text hidden, each only if the
        // view exists in this layout.
        if (v != null) {
            v.setBackgroundResource(0);
        }
        View textView = mRootView.findViewById(R.id.loading_text_view);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    public void refreshBrowseTitleTabs() {
        // Rebuilds all tabs from a fresh createTabsMap() result. Tabs whose titles are already
        // cached keep their providers.
        initBrowseTitleTabs(mRootView);
    }

    /**
     * Supplies one empty placeholder View per tab, so the page count matches the tab count.
     * instantiateItem does not add its view to the container, and isViewFromObject compares
     * identity.
     */
    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mTabsMap.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles depend only on position, so position 0 gives "Item 1".
            return "Item " + (position + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return new View(mActivity);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    private void initBrowseTitleTabs(View rootView) {
        // Tabs are added in the iteration order of the returned map.
        mTabsMap = createTabsMap();

        mTabLayout = rootView.findViewById(R.id.tabs_layout);
        mTabLayout.setVisibility(View.VISIBLE);
        // The listener is set before tabs are added. Adding a tab to an empty TabLayout selects
        // it, which fires onTabSelected and starts loading the first tab.
        mTabLayout.setOnTabSelectedListener(mTabSelectedListener);
        mTabLayout.removeAllTabs();

        for (Map.Entry<String, TabInfo> entry : mTabsMap.entrySet()) {
            mTabLayout.addTab(createTab(mTabLayout, entry.getKey(), entry.getValue()));
        }
        // notify the loading dialog handler when there are no tabs
        if (mTabsMap.isEmpty()) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = 0;
            mLoadingDialogHandler.sendMessage(msg);
        }

        mViewPager = rootView.findViewById(R.id.viewpager);
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setAdapter(new SamplePagerAdapter());
        // The previous listener is removed first, so repeated refreshes do not stack listeners on
        // the pager.
        if (mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(mTabLayout);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPager.setOnFocusChangeListener(mViewPagerFocusChangeListener);
    }

    private View.OnFocusChangeListener mViewPagerFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The indicator is grey only while the pager has focus and transparent otherwise.
            if (hasFocus) {
                mTabLayout.setSelectedTabIndicatorColor(mActivity.getResources().getColor(R.color.lb_grey));
            } else {
                mTabLayout.setSelectedTabIndicatorColor(mActivity.getResources().getColor(R.color.transparency));
            }
        }
    };

    private TabLayout.OnTabSelectedListener mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // Being offline only shows a toast, and the selection still goes ahead.
            if (!QCL_NetworkCheck.checkNetwork()) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_SHORT).show();
            }
            // Reads the title from the custom view set in createTab. If that view has no title,
            // the selection does nothing.
            TextView title = tab.getCustomView().findViewById(R.id.header_tab_title);
            if (title != null) {
                mSelTabTitle = title.getText().toString();
                mTabinfo = (TabInfo) tab.getTag();
                // A tab without a TabInfo gets an api index of -1 and an empty sub type.
                mApiIndex = (mTabinfo != null) ? mTabinfo.getTypeId() : -1;
                mSubType = (mTabinfo != null) ? mTabinfo.getSubType() : "";

                // Subclass hook that runs before the provider is reused or created.
                beforeLoadContent(mSelTabTitle);

                // A cached provider is shown again and receives the load-finished handler. A new
                // provider gets only the loading dialog handler and does a full CONTENT_REFRESH
                // load.
                if (mContentProviderMap.containsKey(title.getText())) {
                    mContentProvider = mContentProviderMap.get(title.getText());
                    mContentProvider.setLoadFinishedHandler(mLoadFinishedHandler);
                    mContentProvider.show();
                } else {
                    mTabinfo = (TabInfo) tab.getTag();
                    mApiIndex = (mTabinfo != null) ? mTabinfo.getTypeId() : -1;
                    mSubType = (mTabinfo != null) ? mTabinfo.getSubType() : "";
                    mContentProvider = initContentProvider();
                    mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
                    mContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);

                    // Cached right after its load starts. If the tab is left while the provider is
                    // still refreshing, this entry is removed again.
                    mContentProviderMap.put((String) title.getText(), mContentProvider);
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // The shared adapter is cleared on every unselect, whatever the state of the provider.
            mAdapter.clear();
            // At this point mContentProvider belongs to the tab being left. It is cancelled and
            // uncached only while it is still refreshing, and a provider that finished loading
            // stays cached.
            if (mContentProvider != null && mContentProvider.isRefreshing()) {
                TextView title = tab.getCustomView().findViewById(R.id.header_tab_title);
                mContentProvider.cancel();
                mContentProviderMap.remove(title.getText());
                mContentProvider = null;
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

    };

    protected void beforeLoadContent(String tabTitle) {
    }

    private Handler mLoadFinishedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Fires after a reused provider finishes, so the no-file view matches the shown list.
            refreshNoFileViewVisibility();
            return true;
        }
    });



    /**
     * Builds a tab with an inflated header view holding the title, background and colours. The
     * TabInfo is stored as the tag, which onTabSelected reads back.
     */
    private TabLayout.Tab createTab(TabLayout tabLayout, String title, final TabInfo info) {
        TabLayout.Tab tab = tabLayout.newTab();

        View tabLayout2 = LayoutInflater.from(mActivity).inflate(R.layout.header_tab_layout, null);
        final TextView mTitle = tabLayout2.findViewById(R.id.header_tab_title);

        mTitle.setText(title);
        mTitle.setBackgroundResource(getTabBgDrawableRes());
        mTitle.setTextColor(mActivity.getResources().getColorStateList(getTabTitleColorRes()));

        tab.setCustomView(tabLayout2);
        tab.setTag(info);

        return tab;
    }
}
