/*
 * Shows the end-user license and privacy policy links, both as text and as QR codes, and records
 * the user's choice. Accept stores selection 1 and moves on to region setup when no region has
 * been stored yet, otherwise to the NAS list, then closes this page. Not now stores selection 0
 * and sends the user to the home screen, and so does the back key. The QR images are cropped to
 * the code's edges before being shown.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zendavel.qmediatv.R;
import com.lanmetro.base.ui.activity.startupwizard.privacy.INewPrivacyCallback;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

public class PrivacyPolicyActivity extends Activity implements INewPrivacyCallback
{
    private ScrollView mScrollView = null;

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_privacy_policy );

        mScrollView = (ScrollView)findViewById(R.id.sv_privacy_policy_detail);
        if( mScrollView!=null )
        {
            mScrollView.setOnTouchListener(mOnScrollViewTouchListener);
        }

        TextView nasModel = (TextView)findViewById(R.id.tv_privacy_policy_url);
        String eulaLink=QCL_NewPrivacyUtil.getEULAlink();
        String ppLink=QCL_NewPrivacyUtil.getPrivacylink();
        // The format string takes the license link first and then the privacy link.
        nasModel.setText(String.format(getString(R.string.privacy_policy_url), eulaLink, ppLink));

        generateQRcode(eulaLink,R.id.iv_end_user_license_agreement);
        generateQRcode(ppLink,R.id.iv_privacy_policy_qrcode);

        final Button btnAccept = (Button)findViewById(R.id.button_accept);
        final Button btnNotNow = (Button)findViewById(R.id.button_not_now);
        // Focus starts on Accept, so a remote's center button accepts by default.
        btnAccept.requestFocus();
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QCL_NewPrivacyUtil.setUserSelect(getApplicationContext(),1);
                gotoNextPage();
            }
        });
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QCL_NewPrivacyUtil.setUserSelect(getApplicationContext(),0);
                bringAPPtoHome();
            }
        });
    }

    /**
     * Encodes the link at 512 by 512, finds the code's edges by walking the two corner diagonals,
     * and copies only that region into a bitmap for the given ImageView.
     */
    private void generateQRcode(String link,int resID)
    {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            int QR_WIDTH=512;
            int QR_HEIGHT=512;
            // The matrix includes a blank margin around the code, which the two loops below
            // measure and cut away.
            BitMatrix bitMatrix = writer.encode(link, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);

            int matrix_width=bitMatrix.getWidth();
            int matrix_height=bitMatrix.getHeight();

            int start_width=0;
            int start_height=0;
            int end_width=matrix_width;
            int end_height=matrix_width;

            //start_width and end_height, searched along the lower-left diagonal
            for(int half=0;half<matrix_width/2;half++) {
                int cmp_height=matrix_height-half-1;
                // The first dark pixel met walking in from the lower-left corner gives both the
                // left edge and the bottom edge.
                if(bitMatrix.get(half,cmp_height)) {
                    start_width=half;
                    end_height=cmp_height+1;
                    break;
                }
            }

            //start_height and end_width, searched along the upper-right diagonal
            for(int half=0;half<matrix_width/2;half++) {
                int cmp_width=matrix_width-half-1;
                // Walking in from the upper-right corner likewise gives the right edge and the top
                // edge.
                if(bitMatrix.get(cmp_width,half)) {
                    start_height=half;
                    end_width=cmp_width+1;
                    break;
                }
            }

            // Example: start 16 and end 496 give 480 pixels.
            int resize_width=end_width-start_width;
            int resize_height=end_height-start_height;

            // With ALPHA_8 only alpha is kept, so black pixels become opaque and all the others
            // stay clear.
            Bitmap bmp = Bitmap.createBitmap(resize_width, resize_height, Bitmap.Config.ALPHA_8);
            for (int x = 0; x < resize_width; x++) {
                for (int y = 0; y < resize_height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(start_width+x,start_height+y) ? Color.BLACK : Color.TRANSPARENT);
                }
            }

            ImageView imageView = (ImageView) findViewById(resID);
            imageView.setImageBitmap(bmp);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private View.OnTouchListener mOnScrollViewTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch( View v, MotionEvent event ){
            // Returning false leaves each touch unconsumed, so the ScrollView still scrolls as
            // normal.
            return false;
        }
    };

    @Override
    public void gotoNextPage(){
        Intent intent = new Intent();
        SharedPreferences preferences = getSharedPreferences( "QBU_REGION_PROPERTY", MODE_PRIVATE );
        // With no stored region, region 0 is written as the default and region setup opens;
        // otherwise the NAS list opens.
        if( !preferences.contains( "region_select" ) ){
            QCL_RegionUtil.setCurrentSelectRegionToDB(getApplicationContext(),0);
            intent.setClass( getApplicationContext(), RegionInitActivity.class );
        }else{
            intent.setClass( getApplicationContext(), NasListActivity.class );
        }
        startActivity( intent );
        // Finishing removes this page, so back from the next screen does not return to it.
        finish();
    }

    @Override
    public void bringAPPtoHome(){
        try{
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // The home screen is launched as a new task; the call is wrapped so that a launch
            // failure is only printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch( Exception err ){
            err.printStackTrace();
        }
    }

    /**
     * Back goes to the home screen rather than finishing, so the page cannot be skipped this way.
     */
    public void onBackPressed(){
        bringAPPtoHome();
    }
}
