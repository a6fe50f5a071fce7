/*
 * Shows a web page in a WebView, using the URL passed in the LOADING_URL intent extra, with a
 * waiting dialog while pages load. The client shows the dialog when a page starts and hides it
 * when the page finishes or reports an error, by sending messages to a handler from the dialog
 * manager. Subclasses can swap the layout through getContentLayoutId. Back pressed while the
 * dialog is up is passed to onBackPressed, and the dialog is then dismissed.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendavel.qmediatv.R;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;

public class WebBrowserActivity extends Activity {

    protected WebView myBrowser = null;
    protected CustomWebClient customWebClient = null;
    protected Handler mProgressHandler = null;
    /**
     * Intent extra key holding the URL that onCreate loads.
     */
    public static final String LOADING_URL = "license_url";
    protected String loadingUrlStr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts returned by overrides must still contain a WebView with the id mybrowser, which
        // onCreate looks up.
        setContentView(getContentLayoutId());
        // Any exception during setup is only printed, leaving the fields set so far and the rest
        // null.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                loadingUrlStr = intent.getStringExtra(LOADING_URL);
            }

            myBrowser = (WebView) findViewById(R.id.mybrowser);
            // Back key presses on the waiting dialog are routed to LoadingHandlerKeyBackListener.
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(this, "", false, new LoadingHandlerKeyBackListener());
            myBrowser.setVerticalScrollBarEnabled(true);
            myBrowser.setHorizontalScrollBarEnabled(true);
            customWebClient = new CustomWebClient();
            myBrowser.setWebViewClient(customWebClient);
            myBrowser.loadUrl(loadingUrlStr);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    protected int getContentLayoutId() {
        return R.layout.activity_web_browser;
    }


    /**
     * Sends message 1 when showing and 2 when hiding; if no handler was created, calls are
     * ignored.
     */
    protected void showLoadingCursor(boolean isShow) {
        if (mProgressHandler == null) {
            return;
        }
        if (isShow) {
            mProgressHandler.sendEmptyMessage(1);
        } else {
            mProgressHandler.sendEmptyMessage(2);
        }
    }

    protected class CustomWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoadingCursor(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showLoadingCursor(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors also hide the dialog, so a failed request does not leave it showing.
            super.onReceivedError(view, request, error);
            showLoadingCursor(false);
        }


    }

    public class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the back key is handled; the method returns false either way, so the key is not
            // marked as consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                dialog.dismiss();
            }
            return false;
        }
    }
}
