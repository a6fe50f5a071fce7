/*
 * Shows one photo's details in a panel with two collapsible sections: image facts such as size,
 * type, dimensions, dates and tags, and camera settings such as model, aperture and ISO. The entry
 * is handed in through setData, normally before the view exists. onCreateView then inflates the
 * layout, wires the section headers in initUI and fills every field in refreshUI. Each value
 * passes through checkEmpty, so blank fields show a shared placeholder text. While the view
 * exists, the hosting PhotoPlayerActivity is told to take focus away from its own buttons, and it
 * gets that focus back when the view is destroyed.
 */
package com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;

public class PhotoFileInfoFragment extends Fragment {
    /**
     * Null until onCreateView runs; refreshUI and checkEmpty both depend on it being set.
     */
    protected View mRootView = null;
    
    protected RelativeLayout mImageInfoBtn = null;
    protected RelativeLayout mCameraInfoBtn = null;
    
    protected LinearLayout mImageInfosLayout = null;
    protected LinearLayout mCameraInfosLayout = null;
    
    protected ImageView mImageInfoCollapseIV = null;
    protected ImageView mCameraInfoCollapseIV = null;
    
    /**
     * Set only by setData and read only by refreshUI; changing it after the view is built has no
     * visible effect until refreshUI is called again.
     */
    protected QCL_MediaEntry mFileItem = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	mRootView = inflater.inflate(R.layout.fragment_photo_file_info, container, false);  
	// initUI only wires the headers and sets the starting focus, while refreshUI looks up its own
	// views, so the panel is filled in the same pass as the inflation.
	initUI();
	refreshUI();
	// The instanceof check limits the focus hand-off to the photo player host and skips it when
	// there is no activity.
	if (getActivity() instanceof PhotoPlayerActivity)
	    ((PhotoPlayerActivity)getActivity()).onFileInfoShowHide(true);
	return mRootView;
    }
    
    @Override
    public void onDestroyView(){
	super.onDestroyView();
	// Runs after super so the host's buttons become focusable again once this panel's views are
	// torn down.
	if (getActivity() instanceof PhotoPlayerActivity)
	    ((PhotoPlayerActivity)getActivity()).onFileInfoShowHide(false);
    }
    
    /**
     * Stores the reference only and redraws nothing, so callers that set it after creation must
     * call refreshUI themselves.
     */
    public void setData(QCL_MediaEntry qclMediaEntry){
	mFileItem = qclMediaEntry;
    }
    
    /**
     * Does nothing until both the root view and the entry exist, so calling it early is harmless.
     */
    public void refreshUI(){
	if(mRootView == null || mFileItem == null)
	    return;
	TextView colorLabel = mRootView.findViewById(R.id.file_info_image_label);
	ImageView ratingIV = mRootView.findViewById(R.id.file_info_rating);
	TextView dateTaken = mRootView.findViewById(R.id.file_info_image_date_taken);
	TextView type = mRootView.findViewById(R.id.file_info_image_type);
	TextView dimension = mRootView.findViewById(R.id.file_info_image_dimension);
	TextView fileSize = mRootView.findViewById(R.id.file_info_image_file_size);
	TextView dateModified = mRootView.findViewById(R.id.file_info_image_date_modified);
	TextView imgPath = mRootView.findViewById(R.id.file_info_image_path);
	TextView tag = mRootView.findViewById(R.id.file_info_image_tag);

	String colorLabelString = mFileItem.getColorLevel();
	// A level of "0" or an empty string shows the "no label" drawable; any other level is turned
	// into a background colour.
	if(colorLabelString.equals("0") || mFileItem.getColorLevel().isEmpty()){
	    colorLabel.setBackgroundResource(R.drawable.ic_color_label_no_l);
	}else{
	    colorLabel.setBackgroundColor(QmediaShareResource.convertLabelToColor(mRootView.getContext(), mFileItem.getColorLevel()));
	}
	// An empty rating counts as "0"; for example "3" is parsed to 3 and passed on to pick the
	// matching star image.
	String rating = "0";
	if(!mFileItem.getRating().isEmpty()){
	    rating = mFileItem.getRating();
	}
	ratingIV.setImageResource(QmediaShareResource.getRatingImageResource(Integer.parseInt(rating)));

	// A numeric size such as "2048" is formatted as a readable size. A non-numeric or empty value
	// makes Long.valueOf throw NumberFormatException, and the raw text is shown instead, or the
	// placeholder if that text is empty.
	try{
	    fileSize.setText(checkEmpty(QCL_FileSizeConvert.convertToStringRepresentation(getContext(), Long.valueOf(mFileItem.getFileSize()))));
	}catch (NumberFormatException exception){
	    fileSize.setText(checkEmpty(mFileItem.getFileSize()));
	}
	type.setText(checkEmpty(mFileItem.getMime()));
	// Width and height are joined with " X " (e.g. "4000 X 3000"); if either is missing the
	// placeholder is shown.
	dimension.setText(checkEmpty(TextUtils.isEmpty(mFileItem.getWidth()) || TextUtils.isEmpty(mFileItem.getHeight()) ? null : mFileItem.getWidth() + " X " + mFileItem.getHeight()));
	dateTaken.setText(checkEmpty(mFileItem.getDateTime()));
	dateModified.setText(checkEmpty(mFileItem.getDateModified()));
	imgPath.setText(checkEmpty(mFileItem.getPrefix()));
	tag.setText(checkEmpty(mFileItem.getKeywords()));
	
	
	// The camera section uses the same rule: each field shows its raw string, or the placeholder
	// when the string is null or empty.
	TextView cameraModel = mRootView.findViewById(R.id.file_info_camera_model);
	TextView cameraAperture = mRootView.findViewById(R.id.file_info_camera_aperture);
	TextView cameraFocalLen = mRootView.findViewById(R.id.file_info_camera_focal_length);
	TextView cameraExposureTime = mRootView.findViewById(R.id.file_info_camera_exposure_time);
	TextView cameraISO = mRootView.findViewById(R.id.file_info_camera_iso);
	TextView cameraFlash = mRootView.findViewById(R.id.file_info_camera_flash);
	TextView cameraWhiteBalance = mRootView.findViewById(R.id.file_info_camera_white_balance);
	TextView cameraMeterMode = mRootView.findViewById(R.id.file_info_camera_metering_mode);
	TextView cameraBrand = mRootView.findViewById(R.id.file_info_camera_brand);
	TextView cameraLens = mRootView.findViewById(R.id.file_info_camera_lens);

	cameraModel.setText(checkEmpty(mFileItem.getModel()));
	cameraAperture.setText(checkEmpty(mFileItem.getAperture()));
	cameraFocalLen.setText(checkEmpty(mFileItem.getFocalLength()));
	cameraExposureTime.setText(checkEmpty(mFileItem.getExposure()));
	cameraISO.setText(checkEmpty(mFileItem.getISO()));
	cameraFlash.setText(checkEmpty(mFileItem.getFlashFiring()));
	cameraWhiteBalance.setText(checkEmpty(mFileItem.getWhiteBalance()));
	cameraMeterMode.setText(checkEmpty(mFileItem.getMeteringMode()));
	cameraBrand.setText(checkEmpty(mFileItem.getMaker()));
	cameraLens.setText(checkEmpty(mFileItem.getLensInfo()));
    }
    
    /**
     * Focuses the first child of the items layout so D-pad navigation starts inside the panel,
     * then binds both section headers to the shared toggle listener.
     */
    private void initUI(){
	LinearLayout itemLayout = mRootView.findViewById(R.id.file_info_items_layout);
	if(itemLayout != null && itemLayout.getChildAt(0) != null){
	    itemLayout.getChildAt(0).requestFocus();
	}
	mImageInfoBtn = mRootView.findViewById(R.id.file_info_image_info_btn);
	mCameraInfoBtn = mRootView.findViewById(R.id.file_info_camera_info_btn);
	mImageInfosLayout = mRootView.findViewById(R.id.file_info_image_items_layout);
	mCameraInfosLayout = mRootView.findViewById(R.id.file_info_camera_items_layout);
	mImageInfoCollapseIV = mRootView.findViewById(R.id.file_info_image_info_collapse);
	mCameraInfoCollapseIV = mRootView.findViewById(R.id.file_info_camera_info_collapse);
	mImageInfoBtn.setOnClickListener(onClickListener);
	mCameraInfoBtn.setOnClickListener(onClickListener);
    }
    
    /**
     * Turns null or "" into the no-content string taken from the root view's context, so it may
     * only run after the view is inflated.
     */
    private String checkEmpty(String data){
	if(data == null || data.isEmpty()){
	    data = mRootView.getContext().getString(R.string.tv_photo_info_no_content);
	}
	return data;
    }
    
    /**
     * Toggles one section per header click, choosing the section by the clicked view's id; the
     * other header's visibility is flipped in the opposite direction.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    switch(v.getId()) {
		case R.id.file_info_image_info_btn:{
		    // When expanded, the section collapses, the camera header reappears and the arrow
		    // turns to icon "a". When collapsed, the section opens, the camera header is hidden
		    // and the arrow turns to icon "b".
		    if(mImageInfosLayout.getVisibility() == View.VISIBLE){
			mImageInfosLayout.setVisibility(View.GONE);
			mCameraInfoBtn.setVisibility(View.VISIBLE);
			mImageInfoCollapseIV.setImageResource(R.drawable.ic_setting_dropdown_a);
		    }else{
			mImageInfosLayout.setVisibility(View.VISIBLE);
			mCameraInfoBtn.setVisibility(View.GONE);
			mImageInfoCollapseIV.setImageResource(R.drawable.ic_setting_dropdown_b);
		    }
		}
		break;
		case R.id.file_info_camera_info_btn:{
		    // Mirrors the image branch with the roles swapped: opening the camera section hides
		    // the image header.
		    if(mCameraInfosLayout.getVisibility() == View.VISIBLE){
			mCameraInfosLayout.setVisibility(View.GONE);
			mImageInfoBtn.setVisibility(View.VISIBLE);
			mCameraInfoCollapseIV.setImageResource(R.drawable.ic_setting_dropdown_a);
		    }else{
			mCameraInfosLayout.setVisibility(View.VISIBLE);
			mImageInfoBtn.setVisibility(View.GONE);
			mCameraInfoCollapseIV.setImageResource(R.drawable.ic_setting_dropdown_b);
		    }
		}
		break;
		default:
		    break;
	    }
	}
    };
    
}
