/*
 * Adds folder navigation to the grid fragment. mProviderList works as a stack of content
 * providers, and its last entry is the current mContentProvider. mFolderPathTitleList is the
 * matching breadcrumb stack, and mContentSelectedPosMap remembers the selected card for each
 * provider. The back key pops all three together, rebinds the parent's adapter and restores its
 * selection. The breadcrumb row and the title button are then rebuilt from the title list.
 * Subclasses supply the folder cards and the tab colours.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFoldersFragment extends BaseGridFragment {
    /**
     * Both ids are set when the object is constructed, so QSYNC_ID is 1001, and later changes to
     * PRIVATE_COLLECTION_ID do not move it.
     */
    public int PRIVATE_COLLECTION_ID = 1000;
    public int QSYNC_ID = PRIVATE_COLLECTION_ID + 1;

    /**
     * The last element is taken as the new current provider after a pop. The first provider is
     * never popped, because the back handler needs more than one entry.
     */
    protected List<CardRowListContentProvider> mProviderList = new ArrayList<>();
    /**
     * Keyed by the provider instance. On back, the finished provider's entry is removed, and the
     * parent's entry, if any, is read to restore its selection.
     */
    protected Map<CardRowListContentProvider, Integer> mContentSelectedPosMap = new HashMap<>();
    /**
     * Breadcrumb titles, with the last one being the current folder. An empty list means the root
     * level, which hides the title button.
     */
    protected List<String> mFolderPathTitleList = new ArrayList<>();

    protected LinearLayout mFolderPathLayout = null;

    protected abstract Card createFolderCard(int type, String title);

    protected abstract int getTabBgDrawableRes();

    protected abstract int getTabTitleColorRes();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on mRootView already being set by the superclass call above. The layout must
        // contain folder_path_layout.
        mFolderPathLayout = mRootView.findViewById(R.id.folder_path_layout);
        mFolderPathLayout.setVisibility(View.VISIBLE);
        // Reads mContentProvider.getDataList(), so a current provider must exist by the time the
        // view is created.
        updateTitleButtonVisibility();
        initFolderPathLayout();
    }

    @Override
    public boolean onBackPressed() {
        // Intercepts back only when a parent level exists. With zero or one provider it defers to
        // the superclass.
        if (mProviderList != null && mProviderList.size() > 1) {
            // Example: with providers [root, A, B] and B current, B is removed, A becomes current
            // and A's root adapter is bound again.
            CardRowListContentProvider finishedContentprovider = mContentProvider;
            mProviderList.remove(finishedContentprovider);
            mContentProvider = mProviderList.get(mProviderList.size() - 1);
            mAdapter = mContentProvider.getRootAdapter();
            setAdapter(mAdapter);

            // The restored list may differ in emptiness from the one just left, so the no-file
            // view is re-evaluated.
            refreshNoFileViewVisibility();

            mContentSelectedPosMap.remove(finishedContentprovider);
            // The title is shown only when the restored position is in the first row. With 5
            // columns, position 3 shows it and position 7 hides it.
            if (mContentSelectedPosMap.containsKey(mContentProvider)) {
                mSelectedCardPos = mContentSelectedPosMap.get(mContentProvider);
                showTitle(!(mSelectedCardPos >= getDefaultColumnNum()));
                setSelectedPosition(mSelectedCardPos);
            }

            // Guarded separately because the title list can be empty even while several providers
            // are stacked.
            if (!mFolderPathTitleList.isEmpty()) {
                mFolderPathTitleList.remove(mFolderPathTitleList.size() - 1);
                initFolderPathLayout();
                updateTitleButtonVisibility();
            }

            // Returning true consumes the key, so the host does not run its default back action.
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Runs when a subfolder's provider reports its load finished. It binds mAdapter, selects the
     * first card and shows the title, then rebuilds the breadcrumb and title button.
     */
    protected Handler mSubfolderLoadFinishedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            setAdapter(mAdapter);
            setSelectedPosition(0);
            showTitle(true);
            initFolderPathLayout();
            updateTitleButtonVisibility();
            // Detaches itself from the provider, so a later load on the same provider does not
            // reset the selection to 0 again.
            mContentProvider.setLoadFinishedHandler(null);
            return true;
        }
    });

    protected void initFolderPathLayout() {
        if (mFolderPathLayout != null) {
            mFolderPathLayout.removeAllViews();

            // Used as left and right padding around each "/" separator.
            int spacing = (int) mActivity.getResources().getDimension(R.dimen.lb_browse_item_horizontal_spacing);
            // show at most the last four path levels
            int startIndex = 0;
            // Example: six titles [a,b,c,d,e,f] give a startIndex of 2, so only c, d, e and f are
            // drawn.
            if (mFolderPathTitleList.size() > 4) {
                startIndex = mFolderPathTitleList.size() - 4;
            }
            // Each level adds a "/" label before its tab, so the row always starts with a
            // separator.
            for (int i = startIndex; i < mFolderPathTitleList.size(); i++) {
                TextView label = new TextView(mActivity);
                label.setText("/");
                label.setPadding(spacing, 0, spacing, 0);
                label.setTextColor(mActivity.getResources().getColorStateList(getTabTitleColorRes()));

                View tabLayout = LayoutInflater.from(mActivity).inflate(R.layout.header_tab_layout, null);
                TextView tabTitle = tabLayout.findViewById(R.id.header_tab_title);
                tabTitle.setText(mFolderPathTitleList.get(i));

                // Only the last level, the current folder, gets the selected background and colour
                // and an unlimited width. The earlier levels use the subclass colour state list.
                if (i == mFolderPathTitleList.size() - 1) {
                    tabTitle.setBackgroundResource(getTabBgDrawableRes());
                    tabTitle.setTextColor(mActivity.getResources().getColor(R.color.header_tab_title_selected_color));
                    tabTitle.setMaxWidth(Integer.MAX_VALUE);
                } else {
                    tabTitle.setTextColor(mActivity.getResources().getColorStateList(getTabTitleColorRes()));
                }

                mFolderPathLayout.addView(label);
                mFolderPathLayout.addView(tabLayout);
            }
        }
    }

    protected void updateTitleButtonVisibility() {
        // Finds the view id that mTitleButtonIdMap maps to the value 2. That button is visible
        // only inside a folder whose provider has data, and it is GONE at the root or in an empty
        // folder.
        Integer id = QmediaShareResource.getKeyByValue(mTitleButtonIdMap, 2);
        if (!(mFolderPathTitleList.isEmpty() || mContentProvider.getDataList().isEmpty())) {
            View view = mButtonLayout.findViewById(id);
            view.setVisibility(View.VISIBLE);
        } else {
            View view = mButtonLayout.findViewById(id);
            view.setVisibility(View.GONE);
        }
        // Focus is recomputed after the visibility change, because a button that became GONE can
        // no longer hold focus.
        updateTitleButtonFocus(mRootView);
    }
}
