/*
 * Shows a slide-in file information page over a player screen and closes it again from the remote.
 * A subclass builds the page in createFileInfoFragment; openFileInfoPage puts it into the
 * layout_file_info_container view and fades in a backdrop. The mFileInfoFragment field is the
 * shared state: while it is non-null the page counts as open, updateFileInfoPage can refresh it,
 * and dispatchKeyEvent intercepts Back, Escape and left keys before normal handling.
 */
package com.zendavel.qmediatv.MediaPlayerTv.Base;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicFileInfoFragment;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.debugtools.DebugLog;

/**
 * 播放頁面的基底類別，子類別實作createFileInfoFragment以提供檔案資訊頁面
 */
public abstract class BasePlayerActivity extends BaseActivity {
    protected Fragment mFileInfoFragment = null;

    /**
     * 打開檔案資訊
     *
     * @param item
     *            要顯示的檔案
     */
    public void openFileInfoPage(Object item) {
        // Without this container nothing is created and mFileInfoFragment keeps its old value;
        // only a log line is written.
        View mfileInfoContainer = findViewById(R.id.layout_file_info_container);
        if (mfileInfoContainer != null) {
            View background = findViewById(R.id.view_file_info_bg);
            if (background != null)
                background.animate().alpha(1f);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The new page is saved before the commit so that key handling treats the page as open
            // right away; replace also drops any page already in the container.
            mFileInfoFragment = createFileInfoFragment(item);
            fragmentTransaction.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_right);
            fragmentTransaction.replace(R.id.layout_file_info_container, mFileInfoFragment);
            fragmentTransaction.commit();
        } else {
            DebugLog.log("BasePlayerActivity - It should add a Framelayout that id is layout_file_info_container");
        }
    }

    /**
     * 創建檔案資訊的Fragment
     *
     * @param item
     *            要顯示的檔案
     * @return 檔案資訊的Fragment
     */
    protected abstract Fragment createFileInfoFragment(Object item);

    /**
     * 更新檔案資訊資料
     *
     * @param item
     *            要顯示的檔案
     */
    public void updateFileInfoPage(Object item) {
        // Only a MusicFileInfoFragment is refreshed, and item is cast to QCL_AudioEntry, so
        // callers must pass that type or a ClassCastException is thrown.
        if (mFileInfoFragment != null && mFileInfoFragment instanceof MusicFileInfoFragment) {
            // 依據類別帶入到各fragment中
            ((MusicFileInfoFragment) mFileInfoFragment).setData((QCL_AudioEntry) item);
            ((MusicFileInfoFragment) mFileInfoFragment).refreshUI();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent) {
        if (mFileInfoFragment != null) {
            if (keyevent.getAction() == KeyEvent.ACTION_UP) {
                int mediaKeyCode = keyevent.getKeyCode();
                // The page closes on key release, not press, using the same animators as opening
                // so it slides back out to the right.
                if (mediaKeyCode == KeyEvent.KEYCODE_BACK || mediaKeyCode == KeyEvent.KEYCODE_ESCAPE) {
                    View background = findViewById(R.id.view_file_info_bg);
                    if (background != null)
                        background.animate().alpha(0f);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_right);
                    fragmentTransaction.remove(mFileInfoFragment);
                    fragmentTransaction.commit();
                    // Clearing the field marks the page closed, so later keys go to the normal
                    // activity handling.
                    mFileInfoFragment = null;
                    return true;
                }
            }

            // While the page is open, DPAD_LEFT is consumed on both press and release, so it never
            // reaches the player behind the page.
            if (keyevent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
                return true;
        }
        return super.dispatchKeyEvent(keyevent);
    }
}
