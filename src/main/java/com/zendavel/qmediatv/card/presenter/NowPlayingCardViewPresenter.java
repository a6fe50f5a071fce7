/*
 * Binds now-playing cards to one tracked NowPlayingCardView and refreshes it from NowPlayingCard
 * data. onBindViewHolder remembers the bound view in mNowPlayingCardView, then pushes both play
 * status and track info into it. The two public update methods can be called again later to
 * refresh that same view. They do nothing once releaseNowPlayingCardView, or an unbind of that
 * view, has cleared it. Album art comes from a remote URL through Picasso, falling back to the
 * shared image loader on error, or else from a local drawable given by id or by name.
 */
package com.zendavel.qmediatv.card.presenter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.DefaultImageOptions;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.card.NowPlayingCardView;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.NowPlayingCard;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class NowPlayingCardViewPresenter extends AbstractCardPresenter<NowPlayingCardView> {

    private QCL_AudioEntry mCrtAudioEntry = null;
    private NowPlayingCardView mNowPlayingCardView = null;

    /**
     * Cards get the given theme by wrapping the context; the one-argument constructor uses
     * R.style.DefaultCardTheme.
     */
    public NowPlayingCardViewPresenter(Context context, int themeResId) {
        super(new ContextThemeWrapper(context, themeResId));
    }

    public NowPlayingCardViewPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected NowPlayingCardView onCreateView() {
        return new NowPlayingCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, NowPlayingCardView cardView) {
        // Every card, whatever its type, is stored as the view tag, but only NowPlayingCard
        // instances are tracked and filled in.
        cardView.setTag(card);
        NowPlayingCard nowPlayingCard = null;
        if(card instanceof NowPlayingCard)
        {
            // Only one view is remembered, so binding a second now-playing card replaces the first
            // and later updates reach the most recently bound view.
            mNowPlayingCardView = cardView;
            nowPlayingCard = (NowPlayingCard) card;
            updateNowPlayingStatus(nowPlayingCard);
            updateNowPlayingCardInfo(nowPlayingCard);
        }
    }

    @Override
    public void onUnbindViewHolder(NowPlayingCardView cardView) {
        super.onUnbindViewHolder(cardView);
        // Clears the tracked view only when it is the one being unbound, so unbinding some other
        // card keeps updates flowing to the live view.
        if(mNowPlayingCardView == cardView){ releaseNowPlayingCardView(); }
    }

    public void updateNowPlayingStatus(NowPlayingCard nowPlayingCard)
    {
        if(mNowPlayingCardView == null){ return; }

        //Handle update NowPlayingCard Progress and Time UI Status
        mNowPlayingCardView.updateProgress(nowPlayingCard.getCurrentPosition(), nowPlayingCard.getDuration());

        //Handle play UI status
        switch(nowPlayingCard.getPlayStatus()) {
            // Status 1 passes true to setPlayStatus, 0 and 2 pass false, and any other value
            // leaves the shown play state untouched.
            case 1:
                mNowPlayingCardView.setPlayStatus(true);
                break;
            case 0:
            case 2:
                mNowPlayingCardView.setPlayStatus(false);
                break;
            default:
                break;
        }
    }

    public void updateNowPlayingCardInfo(NowPlayingCard nowPlayingCard)
    {
        if(mNowPlayingCardView == null){ return; }

        Context context = getContext();

        // A null media entry blanks song, album and artist with empty strings rather than leaving
        // the previous track's text.
        QCL_AudioEntry audioEntry = nowPlayingCard.getMedia();

        //Handle song name UI
        mNowPlayingCardView.setSongName(audioEntry != null ? audioEntry.getName(): "");

        //Handle album name UI
        mNowPlayingCardView.setAlbumName(audioEntry != null ? audioEntry.getAlbum(): "");

        //Handle artist UI
        mNowPlayingCardView.setArtistName(audioEntry != null ? audioEntry.getArtist(): "");

        //Handle album cover UI
        if(nowPlayingCard.getImageUrl() != null) {
            // A remote URL takes priority over local images; the default music drawable shows
            // while Picasso loads getImageURI, and the callback keeps the getImageUrl string for
            // its fallback.
            ImageView albumCoverImageView = mNowPlayingCardView.getMainImageView();
            Picasso.with(context).load(nowPlayingCard.getImageURI())
                    .placeholder(R.drawable.ic_music_default_songs).into(albumCoverImageView,
                    new PicassoLoadCallback(nowPlayingCard.getImageUrl(), albumCoverImageView, R.drawable.ic_music_default_songs));
        }else if(nowPlayingCard.getLocalImageResourceId() != 0){
            Picasso.with(context).load(nowPlayingCard.getLocalImageResourceId()).into(mNowPlayingCardView.getMainImageView());
        }else if(nowPlayingCard.getLocalImageResourceName() != null){
            // getIdentifier returns 0 when no drawable of that name exists in the app package;
            // then no image is loaded and the view keeps whatever it showed.
            int imageID = context.getResources().getIdentifier(nowPlayingCard.getLocalImageResourceName(), "drawable", context.getPackageName());
            if(imageID != 0) {
                Picasso.with(context).load(imageID).into(mNowPlayingCardView.getMainImageView());
            }
        }
    }

    public void releaseNowPlayingCardView()
    {
        mNowPlayingCardView = null;
    }

    /**
     * Picasso callback for the URL load that holds the URL for a second attempt, the target view,
     * and the drawable to fall back to.
     */
    private class PicassoLoadCallback implements Callback
    {
        private String url = "";
        private ImageView imageView = null;
        private int defaultImgRes = -1;

        public PicassoLoadCallback(String url, ImageView imageView, int defaultImgRes) {
            this.url = url;
            this.imageView = imageView;
            this.defaultImgRes = defaultImgRes;
        }

        @Override
        public void onSuccess() {
            // A Boolean false tag on the image view makes a successful load be replaced by the
            // default drawable; a null or true tag keeps the loaded image.
            if(imageView.getTag() != null) {
                if(!(boolean)imageView.getTag()){
                    imageView.setImageResource(defaultImgRes);
                }
            }
        }

        @Override
        public void onError() {
            // When Picasso fails, the same URL is handed to the shared image loader with its
            // default options as a second attempt.
            QmediaShareResource.getImageLoader(getContext()).displayImage(url, imageView, DefaultImageOptions.optionsDefault);
        }
    }
}
