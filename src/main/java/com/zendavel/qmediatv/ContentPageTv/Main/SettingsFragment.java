/*
 * Shows a single headerless row of four settings cards (login, video, photo, music) and opens
 * OptionsActivity with a different option_index for each card. Each card's id is its position in
 * settingsStringIdArray, and the click listener uses that position to find the card's string
 * resource and choose the extra. The login card is started for a result, and RESULT_OK closes the
 * hosting activity with RESULT_OK.
 */
package com.zendavel.qmediatv.ContentPageTv.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseRowsFragment;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.CardRow;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseRowsFragment {
    /**
     * Request code for the login card; onActivityResult acts only on this code.
     */
    private final int REQUEST_CODE_LOGIN_SETTINGS = 0;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * The order sets the card ids: position 0 is login, 1 video, 2 photo, 3 music, and the click
     * handler indexes this array by card id.
     */
    private int[] settingsStringIdArray = {R.string.settings_card_login,R.string.settings_card_video, R.string.settings_card_photo, R.string.settings_card_music};

    public SettingsFragment() {
        super();
        ListRowPresenter rowPresenter = new ListRowPresenter();

        // The adapter is created and attached in the constructor, before onCreate fills it.
        mRowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(mRowsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOnItemViewClickedListener(mOnItemViewClickedListener);

        // The row is added only when the adapter is empty, so a second onCreate on the same
        // instance does not add a duplicate row.
        if(mRowsAdapter.size() == 0){
            mRowsAdapter.add(createCardRow());
        }
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        QmediaShareResource.setBackgroundImage(mActivity, view, R.drawable.bg_main_page);

        // When this fragment has a main-fragment adapter, its host is told the content is ready;
        // this happens before super.onViewCreated runs.
        if(getMainFragmentAdapter()!= null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initBrowseTitleButton(Context context, LinearLayout titleButtonContainer, SearchOrbView orbView){
        // Hides the search orb and adds no buttons to the title container.
        orbView.setVisibility(View.GONE);
    }

    @Override
    public String getTitle(Context context){
        return context.getString(R.string.settings);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN_SETTINGS) {
            // Any other result from the login options screen leaves this screen open.
            if (resultCode == Activity.RESULT_OK) {
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        }
    }

    private ListRow createCardRow(){
        CardPresenterSelector cardPresenterSelector =  QmediaShareResource.getCardPresenterSelector(mActivity);
        ArrayObjectAdapter cardRowAdapter   = new ArrayObjectAdapter(cardPresenterSelector);
        List<Card> cardList               = new ArrayList<>();
        CardRow cardRow                   = new CardRow();

        // Builds four cards with ids 0 to 3, each added both to the adapter that displays it and
        // to the CardRow's list.
        for(int i = 0; i <settingsStringIdArray.length ; i++){
            Card card = new Card(Card.Type.SETTING_ONE_LINE);
            card.setId(i);
            card.setTitle(mActivity.getString(settingsStringIdArray[i]));
            card.setBackgroundColor("#DCF4FE");
            // The image is chosen from the card's string resource.
            card.setLocalImageResourceId(getImageIdByTitle(settingsStringIdArray[i]));
            cardRowAdapter.add(card);
            cardList.add(card);
        }
        cardRow.setCards(cardList);
        // An empty header title, because the row only needs a header object.
        HeaderItem headerItem = new HeaderItem("");
        return new CardListRow(headerItem, cardRowAdapter, cardRow);
    }
    private int getImageIdByTitle(int stringId){
        // Any string id not listed, including the login string, gets the login image.
        switch (stringId){
            case R.string.settings_card_music:
                return R.drawable.main_page_settings_music;
            case R.string.settings_card_photo:
                return R.drawable.main_page_settings_photo;
            case R.string.settings_card_video:
                return R.drawable.main_page_settings_video;
            case R.string.settings_card_login:
            default:
                return R.drawable.main_page_settings_login;
        }
    }

    private OnItemViewClickedListener mOnItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder holder, Row row) {

            if (item instanceof Card) {

                int cardId = ((Card) item).getId();
                Intent intent = new Intent();
                intent.setClass(mActivity, OptionsActivity.class);
                final Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                // Example: the photo card has id 2, settingsStringIdArray[2] is
                // settings_card_photo, so option_index 5 is sent. A card id outside 0 to 3 would
                // throw here.
                switch (settingsStringIdArray[cardId]) {
                    case R.string.settings_card_login: {
                        intent.putExtra("option_index", 3);
                        // Only the login card is started for a result, so onActivityResult can
                        // close this screen after a successful login.
                        startActivityForResult(intent, REQUEST_CODE_LOGIN_SETTINGS, bundle);
                        break;
                    }

                    case R.string.settings_card_video: {
                        intent.putExtra("option_index", 4);
                        startActivity(intent, bundle);
                        break;
                    }
                    case R.string.settings_card_photo : {
                        intent.putExtra("option_index", 5);
                        startActivity(intent, bundle);
                        break;
                    }
                    case R.string.settings_card_music : {
                        intent.putExtra("option_index", 6);
                        startActivity(intent, bundle);
                        break;
                    }
                }
            }
        }
    };
}
