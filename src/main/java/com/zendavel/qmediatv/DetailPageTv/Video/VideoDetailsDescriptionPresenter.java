/*
 * Fills the text block of a video details row. onCreateViewHolder inflates the content layout for
 * each holder. onBindViewHolder looks up seven TextViews through a ResourceCache and copies into
 * them the fields of the DetailedCard passed as the item. Each text field except the rating shows
 * "--" when it is empty, and the date shows "--" when it is zero.
 */
package com.zendavel.qmediatv.DetailPageTv.Video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Utils.ResourceCache;
import com.zendavel.qmediatv.card.DetailedCard;

/**
 * Presents the description part of a video's details row, showing "--" for empty fields.
 */
public class VideoDetailsDescriptionPresenter extends Presenter {
    private Context mContext = null;
    /**
     * Each presenter owns one cache, and bound views look up their child TextViews through it by
     * id.
     */
    private ResourceCache mResourceCache = new ResourceCache();

    public VideoDetailsDescriptionPresenter(Context context) {
        mContext = context;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout is inflated with a null parent, so its root layout params are not resolved
        // against a parent here.
        View v = inflater.inflate(R.layout.detail_view_content_video , null);
        Presenter.ViewHolder holder = new Presenter.ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object object) {
        TextView videoDescription = (TextView) mResourceCache.getViewById(viewHolder.view ,  R.id.extra_text);
        TextView ratingText = (TextView) mResourceCache.getViewById(viewHolder.view ,  R.id.detail_intro_rating);
        TextView fileTypeText = (TextView) mResourceCache.getViewById(viewHolder.view ,  R.id.detail_intro_file_type);
        TextView fileDateText = (TextView) mResourceCache.getViewById(viewHolder.view ,  R.id.detail_intro_file_date);
        TextView directorText = (TextView) mResourceCache.getViewById(viewHolder.view ,  R.id.detail_intro_director);
        TextView castText = (TextView) mResourceCache.getViewById(viewHolder.view ,  R.id.detail_intro_cast);
        TextView refText = (TextView) mResourceCache.getViewById(viewHolder.view ,  R.id.detail_intro_reference);

        // The item must be a DetailedCard, or the cast throws ClassCastException. The string
        // getters are called with isEmpty, so a null value from any of them would throw
        // NullPointerException.
        DetailedCard detailed = (DetailedCard) object;
        if (detailed.getOutline().isEmpty()) {
            videoDescription.setText("--");
        } else {
            videoDescription.setText(detailed.getOutline());
        }

        // The rating is written as it is, with no "--" fallback for empty text.
        ratingText.setText(detailed.getRating());

        if (detailed.getType().isEmpty()) {
            fileTypeText.setText("--");
        } else {
            fileTypeText.setText(detailed.getType());
        }

        // The date is an int, and zero counts as missing. A value such as 2015 is shown as "2015".
        if (detailed.getDate() == 0) {
            fileDateText.setText("--");
        } else {
            fileDateText.setText(Integer.toString(detailed.getDate()));
        }

        if (detailed.getDirector().isEmpty()) {
            directorText.setText("--");
        } else {
            directorText.setText(detailed.getDirector());
        }

        if (detailed.getCast().isEmpty()) {
            castText.setText("--");
        } else {
            castText.setText(detailed.getCast());
        }

        if (detailed.getReference().isEmpty()) {
            refText.setText("--");
        } else {
            refText.setText(detailed.getReference());
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

}
