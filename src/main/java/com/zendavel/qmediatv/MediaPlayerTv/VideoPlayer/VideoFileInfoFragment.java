/*
 * Fills a file-information panel with the metadata of one video entry. The entry must be handed in
 * through setData; refreshUI runs from onCreateView and returns silently until both the inflated
 * view and the entry exist, so the entry has to be set before the view is created or refreshUI
 * called again afterwards. Each field is written to a fixed view id, with numeric timestamps
 * turned into dates and known classification names replaced by localized strings. Key events are
 * not consumed.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.MediaPlayerTv.Base.PlayerKeyEvent;
import com.zendavel.qmediatv.R;

import java.util.ArrayList;

public class VideoFileInfoFragment extends Fragment implements PlayerKeyEvent {

    protected View mRootView = null;
    protected VSMediaEntry mFileItem = null;
    private ScrollView mScrollView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_video_file_info, container, false);
        mScrollView = mRootView.findViewById(R.id.file_info_scrollview);

        LinearLayout linearLayout = (LinearLayout) mRootView.findViewById(R.id.file_info_items_layout);
        // Gives the first row focus so D-pad navigation starts at the top of the list.
        if(linearLayout != null && linearLayout.getChildAt(0) != null) {
            linearLayout.getChildAt(0).requestFocus();
        }

        // Filling happens right after inflation, which is why setData must come earlier for the
        // panel to show data.
        refreshUI();
        return mRootView;
    }

    /**
     * Only stores the entry; it does not redraw an existing view.
     */
    public void setData(VSMediaEntry item) {
        mFileItem = item;
    }

    public void refreshUI (){

        // Without a view or an entry nothing is written.
        if(mRootView == null || mFileItem == null)
            return;

        TextView colorLabel = mRootView.findViewById(R.id.file_info_image_label);
        ImageView rating = mRootView.findViewById(R.id.file_info_rating);
        TextView classification = mRootView.findViewById(R.id.file_info_classification);
        TextView tag = mRootView.findViewById(R.id.file_info_tag);
        TextView description = mRootView.findViewById(R.id.file_info_description);
        TextView duration = mRootView.findViewById(R.id.file_info_duration);
        TextView fileSize = mRootView.findViewById(R.id.file_info_file_size);
        TextView dimension = mRootView.findViewById(R.id.file_info_dimension);
        TextView type = mRootView.findViewById(R.id.file_info_type);
        TextView videoCodec = mRootView.findViewById(R.id.file_info_video_codec);
        TextView audioCodec = mRootView.findViewById(R.id.file_info_audio_codec);
        TextView path = mRootView.findViewById(R.id.file_info_path);
        TextView modifiedDate = mRootView.findViewById(R.id.file_info_modified_date);
        TextView dateImported = mRootView.findViewById(R.id.file_info_date_imported);
        TextView dateTaken = mRootView.findViewById(R.id.file_info_date_taken);

        // A colour level of 0 shows the "no label" drawable; any other level is passed as a
        // decimal string to be mapped to a colour.
        if(mFileItem.getColorLevel() == 0){
            colorLabel.setBackgroundResource(R.drawable.ic_color_label_no_l);
        }else{
            colorLabel.setBackgroundColor(QmediaShareResource.convertLabelToColor(mRootView.getContext(), Long.toString(mFileItem.getColorLevel())));
        }

        rating.setImageResource(QmediaShareResource.getRatingImageResource(mFileItem.getRating()));

        tag.setText(mFileItem.getKeywords());
        description.setText(mFileItem.getComment());
        duration.setText(VideoCommonResource.convertDuration(mFileItem.getDuration()));
        fileSize.setText(VideoCommonResource.readableFileSize(getContext(), Long.valueOf(mFileItem.getFileSize())));
        // Produces text such as "1920 X 1080".
        dimension.setText(mFileItem.getWidth() + " X " + mFileItem.getHeight());
        type.setText(mFileItem.getMime());
        videoCodec.setText(mFileItem.getVideoCodec());
        audioCodec.setText(mFileItem.getAudioCodec());
        // Prefix and filename are joined directly with no separator added.
        path.setText(mFileItem.getPrefix()+mFileItem.getFilename());

        //Modified date
        String modifiedDateText = mFileItem.getDateModified();
        // A value containing '-' is shown as it is, as an already formatted date; any other
        // non-empty value is parsed as a long and converted, so it must be numeric or Long.valueOf
        // throws.
        if(modifiedDateText != null && !modifiedDateText.isEmpty() && !modifiedDateText.contains("-")) {
            modifiedDateText = VideoCommonResource.convertTimeToDate(Long.valueOf(mFileItem.getDateModified()));
        }
        modifiedDate.setText(modifiedDateText);

        //DataImported
        String addToDbTime = mFileItem.getAddToDbTime();
        // Same rule as the modified date: dashed text is kept, other text is parsed as a number
        // and converted.
        if(addToDbTime != null && !addToDbTime.isEmpty() && !addToDbTime.contains("-")) {
            addToDbTime = VideoCommonResource.convertTimeToDate(Long.valueOf(mFileItem.getAddToDbTime()));
        }
        dateImported.setText(addToDbTime);

        //DataTaken
        String dateTime = mFileItem.getDateTime();
        // Same conversion rule again, for the date taken.
        if(dateTime != null && !dateTime.isEmpty() && !dateTime.contains("-")) {
            dateTime = VideoCommonResource.convertTimeToDate(Long.valueOf(mFileItem.getDateTime()));
        }
        dateTaken.setText(dateTime);

        // The classification is found by comparing the entry's mask, as a decimal string, with
        // each classification id; a mask of 3 matches id "3".
        ArrayList<VSClassificationEntry> mClassList = VideoCommonResource.getClassificationList(getContext(), false, null);
        if(mClassList != null) {
            for(int i = 0; i < mClassList.size(); i++) {
                if(Integer.toString(mFileItem.getMask()).equals(mClassList.get(i).getId())) {
                    // Known English names are replaced by localized strings and other names are
                    // shown as given; if no id matches, the text is left unchanged, and a later
                    // matching id overwrites an earlier one.
                    if(mClassList.get(i).getName().equals("Uncategorized")) {
                        classification.setText(mRootView.getContext().getResources().getString(R.string.classification_uncategorized));
                    }else if(mClassList.get(i).getName().equals("Movies")) {
                        classification.setText(mRootView.getContext().getResources().getString(R.string.classification_movies));
                    }else if(mClassList.get(i).getName().equals("TV Shows")) {
                        classification.setText(mRootView.getContext().getResources().getString(R.string.classification_tv_shows));
                    }else if(mClassList.get(i).getName().equals("Music Videos")) {
                        classification.setText(mRootView.getContext().getResources().getString(R.string.classification_music_videos));
                    }else if(mClassList.get(i).getName().equals("Home Videos")) {
                        classification.setText(mRootView.getContext().getResources().getString(R.string.classification_home_videos));
                    }else if(mClassList.get(i).getName().equals("Karaoke")) {
                        classification.setText(mRootView.getContext().getResources().getString(R.string.classification_karaoke));
                    }else {
                        classification.setText(mClassList.get(i).getName());
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Returning false lets every key pass on to the host.
        return false;
    }
}
