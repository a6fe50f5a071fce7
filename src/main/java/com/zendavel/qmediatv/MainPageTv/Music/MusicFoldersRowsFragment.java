/*
 * Music variant of the folder page. It supplies the one-line music card type, the music folder
 * icon and the shared-folder title, and loads shared music folders through
 * MusicListContentProvider using the inherited rows adapter. onCreate attaches a click listener
 * that shows a toast chosen by row id. The title bar keeps the search orb and gains a refresh orb,
 * both tinted with the music color and both using mTitleButtonClickListener.
 */
package com.zendavel.qmediatv.MainPageTv.Music;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.MusicListContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.CustomOrbView;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.common.library.util.QCL_HelperUtil;

public class MusicFoldersRowsFragment extends BaseFolderRowsFragment {
    /**
     * Shared by the search orb and the refresh orb, so both buttons show the same short toast.
     */
    private View.OnClickListener mTitleButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            QCL_HelperUtil.toastMessage(mActivity,"To be implement", Toast.LENGTH_SHORT);

        }
    };

    private OnItemViewClickedListener mOnFolderItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Clicks on anything other than a MUSIC_ONE_LINE Card are ignored, including the
            // LOADING placeholder in the shared row.
            if (item instanceof Card) {
                Card card = (Card) item;
                if (card.getType() == Card.Type.MUSIC_ONE_LINE) {
                    // handle the Clicked event of different folder rows
                    switch ((int)row.getId()) {
                        case SHARED_FOLDERS_INDEX:
                            QCL_HelperUtil.toastMessage(mActivity,card.getTitle()+" is selected", Toast.LENGTH_SHORT);
                            break;
                        case PRIVATE_COLLECTION_INDEX:
                            QCL_HelperUtil.toastMessage(mActivity,"Private Collection is selected", Toast.LENGTH_SHORT);
                            break;
                        case QSYNC_INDEX:
                            QCL_HelperUtil.toastMessage(mActivity,"Qsync is selected", Toast.LENGTH_SHORT);
                            break;
                    }
                }

            }

        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already built the rows and started loading, so the listener is
        // attached only after that work.
        setOnItemViewClickedListener(mOnFolderItemViewClickedListener);
    }

    @Override
    protected void loadDataAndUpdateUI() {
        // Called from the base onCreate, before the rest of this class's onCreate runs. The
        // provider gets mRowsAdapter, the same adapter initUI filled with the three rows.
        MusicListContentProvider mMusicListContentProvider = new MusicListContentProvider(mActivity, new TabInfo(5, ""),
                getMainFragmentAdapter(), mRowsAdapter, 0);
        // Uses the same title resource as getSharedFolderTitleRes, so it matches the header given
        // to the placeholder shared row.
        mMusicListContentProvider.setRowTitleRes(R.string.tv_shared_folder_music);
        mMusicListContentProvider.LoadData(CardRowListContentProvider.CONTENT_REFRESH);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.drawable.bg_content_page_music);
    }


    @Override
    public void initBrowseTitleButton(Context context, LinearLayout browseTitleButtonLayout, SearchOrbView searchOrbView) {
        // One color from resources tints both the search orb and the refresh orb.
        int colorNormal = context.getResources().getColor(R.color.title_button_color_music);
        searchOrbView.setOnClickListener(mTitleButtonClickListener);
        searchOrbView.setOrbColor(colorNormal);
        CustomOrbView refreshOrbView = new CustomOrbView(context, R.drawable.qbu_ic_action_refresh,
                colorNormal, mTitleButtonClickListener);
        // The refresh orb is appended after anything the passed-in layout already holds.
        browseTitleButtonLayout.addView(refreshOrbView);
    }

    @Override
    protected Card.Type getCardType() {
        return Card.Type.MUSIC_ONE_LINE;
    }

    @Override
    protected int getFolderIconRes() {
        return R.drawable.ic_music_folder;
    }

    @Override
    protected int getSharedFolderTitleRes() {
        return R.string.tv_shared_folder_music;
    }
}
