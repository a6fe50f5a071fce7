/*
 * Chooses and caches the presenter for each card by its type, so the row adapter gets one shared
 * presenter per Card.Type rather than one per item. getPresenter builds a presenter on the first
 * card of a type. It picks the presenter class and, for image cards, the card theme that sets
 * image size and text lines; later cards of that type reuse that presenter.
 * getNowPlayingCardViewPresenter reads and fills the same map, so either call order yields one
 * now-playing presenter instance.
 */
package com.zendavel.qmediatv.card.presenter;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

import java.util.HashMap;

public class CardPresenterSelector extends PresenterSelector {

    /**
     * Keyed by type, not by theme: MUSIC and MUSIC_LINK share a theme, but each type gets its own
     * ImageCardViewPresenter instance.
     */
    private final HashMap<Card.Type, Presenter> mPresenters = new HashMap<Card.Type, Presenter>();
    private final Context mContext;

    public CardPresenterSelector(Context context) {
        // The application context is stored, so presenters made here hold no Activity, and
        // presenters that check for an Activity find none.
        mContext = context.getApplicationContext();
    }

    @Override
    public Presenter getPresenter(Object item) {
        // A null item also fails this check and throws.
        if (!(item instanceof Card)) {
            throw new RuntimeException(String.format("The PresenterSelector only supports data items of type '%s'", Card.class.getName()));
        }

        final Card card = (Card) item;
        Presenter presenter = mPresenters.get(card.getType());
        if (null == presenter) {
            switch (card.getType()) {
                case TEXT:
                    presenter = new TextCardPresenter(mContext);
                    break;
                case ICON:
                    presenter = new IconCardPresenter(mContext);
                    break;
                case NAS_ICON:
                    presenter = new NasIconPresenter(mContext);
                    break;
                case NOW_PLAYING:
                    presenter = new NowPlayingCardViewPresenter(mContext);
                    break;
                case NO_FILE:
                    presenter = new NoFileCardViewPresenter(mContext);
                    break;
                case NO_SOURCE_PATH:
                    presenter = new NoSetFilePathCardViewPresenter(mContext);
                    break;
                case MUSIC_ONE_LINE:
                case SETTING_ONE_LINE:
                    presenter = new ImageCardViewPresenter(mContext, R.style.MusicCardTheme_OneLine);
                    break;

                case MUSIC:
                case MUSIC_LINK:
                    presenter = new ImageCardViewPresenter(mContext, R.style.MusicCardTheme);
                    break;
                case PHOTO:
                case PHOTO_LINK:
                    presenter = new ImageCardViewPresenter(mContext, R.style.ImageOnlyCardTheme);
                    break;
                case PHOTO_ONE_LINE:
                    presenter = new ImageCardViewPresenter(mContext, R.style.PhotoCardThemeOneLine);
                    break;
                case PHOTO_TWO_LINE:
                    presenter = new ImageCardViewPresenter(mContext, R.style.PhotoCardTheme);
                    break;
                case VIDEO_POSTER:
                    presenter = new ImageCardViewPresenter(mContext, R.style.VideoPosterCardTheme);
                    break;
                case VIDEO_COLLECTION:
                    presenter = new ImageCardViewPresenter(mContext, R.style.VideoCollectionCardTheme);
                    break;
                // Any type not listed above uses the video card theme.
                default:
                    presenter = new ImageCardViewPresenter(mContext, R.style.VideoCardTheme);
                    break;
            }
        }
        // Runs on every call and re-puts a cached presenter under the same key, which leaves the
        // map unchanged.
        mPresenters.put(card.getType(), presenter);

        return presenter;
    }

    /**
     * Lets callers reach the presenter that renders NOW_PLAYING cards, creating and caching it if
     * no such card has been shown yet.
     */
    public NowPlayingCardViewPresenter getNowPlayingCardViewPresenter() {
        NowPlayingCardViewPresenter presenter = (NowPlayingCardViewPresenter) mPresenters.get(Card.Type.NOW_PLAYING);
        if (null == presenter) {
            presenter = new NowPlayingCardViewPresenter(mContext);
            mPresenters.put(Card.Type.NOW_PLAYING, presenter);
        }
        return presenter;
    }
}
