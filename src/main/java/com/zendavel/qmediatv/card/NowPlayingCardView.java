/*
 * Focusable now-playing card inflated from now_playing_card. Callers push the song, album and
 * artist text, the play or pause state, the progress and the album art through its methods. The
 * card swaps its background between a selected drawable and a transparent colour as focus changes.
 * Each method looks up its view by id on every call.
 */
package com.zendavel.qmediatv.card;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

public class NowPlayingCardView extends BaseCardView {
    public NowPlayingCardView(Context context) {
        super(context, null, R.style.TextCardStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.now_playing_card, this);
        setFocusable(true);
    }

    public void updateUi(Card card){

        if(card instanceof MediaCard){
            QCL_AudioEntry audioEntry = (QCL_AudioEntry) ((MediaCard)card).getMedia();
        }
    }

    public void setSongName(String name){
        // Unlike setPlayStatus, the three text setters don't check for null, so the layout must
        // contain the view or a NullPointerException follows.
        TextView textview = (TextView) findViewById(R.id.textview_nowplaying_name);
        textview.setText(name);
    }

    public void setAlbumName(String albumName){
        TextView textview = (TextView) findViewById(R.id.textview_nowplaying_album);
        textview.setText(albumName);
    }

    public void setArtistName(String artistName){
        TextView textview = (TextView) findViewById(R.id.textview_nowplaying_artist);
        textview.setText(artistName);
    }

    /**
     * Exactly one of the two indicators is shown: the playing view while playing, the pause icon
     * otherwise. GONE is used so the hidden one takes no space.
     */
    public void setPlayStatus(boolean playing){

        LinearLayout playingView = (LinearLayout) findViewById(R.id.view_nowplaying_playing);
        ImageView pauseIconView = (ImageView) findViewById(R.id.imageview_nowplaying_pause_icon);

        if(playingView != null)
            playingView.setVisibility(playing?VISIBLE:GONE);

        if(pauseIconView != null)
            pauseIconView.setVisibility(playing?GONE:VISIBLE);
    }

    /**
     * Exposes the album art view so callers can load an image into it.
     */
    public ImageView getMainImageView(){
        return (ImageView) findViewById(R.id.imageview_nowplaying_album);
    }

    public void updateProgress(int currentPosition, int progressLenght){
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_nowplaying);

        // Only when both values are -1 are the max and progress zeroed, which shows an empty bar.
        // Any other pair is passed straight through, so (30, 200) shows 15% filled; a single -1 is
        // not treated specially.
        if(progressLenght == -1 && currentPosition == -1) {
            progressBar.setMax(0);
            progressBar.setProgress(0);
        }else{
            progressBar.setMax(progressLenght);
            progressBar.setProgress(currentPosition);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // A focused card gets the selected background drawable. Losing focus sets the transparency
        // colour resource, which setBackgroundResource accepts as a colour drawable.
        int focusBg = gainFocus?R.drawable.now_playing_card_background_selected:R.color.transparency;

        this.setBackgroundResource(focusBg);
    }



}
