/*
 * Provides a landscape-only base activity that hosts a main frame fragment and holds back subclass
 * setup until every registered fragment reports that its activity has been created.
 * initBaseControl finds the main frame fragment and puts it on a waiting list. Each
 * onFragmentActivityCreated callback removes its fragment, and the removal that empties the list
 * runs allFragmentsInitialized, which inserts the subclass's content layout and calls
 * initMainFrameControl. Back presses go first to the main frame fragment, then to the subclass's
 * processBackPressed, then to default handling, while a repeat of the same key arriving too soon
 * is swallowed.
 */
package com.zendavel.qmediatv.Splash;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_MainFrameFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_ParentFragment;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class QBTV_Base extends QBU_Base
        implements QBU_BaseFragment.OnFragmentListener
{
    /**
     * Request code whose results are passed on to the fragment visible in the main container;
     * results with other codes only reach super.
     */
    public final static int ACTIVITY_RESULT_CHOOSER = 1000;





    /**
     * Set in initBaseControl and stays null if the fragment lookup fails, which onBackPressed
     * checks before use.
     */
    public QBU_MainFrameFragment mMainFrameFragment = null;

    private boolean mIsSystemBarDimmedMode = false;
    /**
     * Fragments registered for the activity-created callback that has not yet arrived; duplicates
     * are never added.
     */
    private List<QBU_BaseFragment> mFragmentWatingInitialList = new ArrayList<QBU_BaseFragment>();

    /**
     * Key code and uptime of the last key that onKeyDown let through; -1 means no key has passed
     * yet.
     */
    private int mPrevKeyCode = -1;
    private long mPrevKeyCodeTime = 0;
    /**
     * Window in milliseconds during which a repeat of the same key code is dropped.
     */
    private static final long DELAY_KEY_REPEAT = 150;

    @Override
    protected boolean preLoadLayout()
    {
        // Orientation is fixed before the layout loads, so the layout is only ever built in
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return super.preLoadLayout();
    }

    @Override
    protected int getIdContentLayout()
    {
        return R.layout.fragment_main_frame_without_toolbar;
    }

    /**
     * Subclasses can override this to return false and keep the status bar opaque.
     */
    public boolean wantStartBarTranslucent()
    {
        return true;
    }

    @Override
    protected boolean initBaseControl()
    {
        if( super.initBaseControl() == false )
        {
            return false;
        }

        // A non-null action bar makes setup fail, with a toast naming the theme to use.
        if( mActionBar != null)
        {
            showToast("set theme for this activity: \"@style/qbu_DefaultTheme_With_Toolbar\"");
            return false;
        }

        mMainFrameFragment = (QBU_MainFrameFragment)getSupportFragmentManager().findFragmentById(R.id.qbtv_fragment_main_container);
        if( mMainFrameFragment != null)
        {

            // Registering also sets this activity as the fragment's listener, so
            // initMainFrameControl waits for its activity-created callback.
            addFragmentToWaitingInitialList(mMainFrameFragment);
            return true;
        }
        else
        {
            showToast("Fail to get main frame fragment ( fragment id: qbtv_fragment_main_container )");
            return false;
        }
    }

    @Override
    protected boolean initBase()
    {
        if( wantStartBarTranslucent() )
        {
            // The translucent status bar is only applied on KitKat or later, even when wanted.
            if (QCL_AndroidVersion.isKitKatOrLater())
            {

                QCL_ScreenUtil.enableStatusBarTranslucent(this, true);
            }
        }

        return super.initBase();
    }

    /**
     * Default -1; subclasses return the layout id that allFragmentsInitialized inserts into the
     * main frame fragment.
     */
    protected int getIdMainContentLayout()
    {
        return -1;
    }

    /**
     * Default -1; subclasses return the container view id handed to the main frame fragment.
     */
    protected int getIdMainContainerView()
    {
        return -1;
    }

    /**
     * Called once the waiting list empties; returning false shows a toast and finishes the
     * activity.
     */
    abstract protected boolean initMainFrameControl(Bundle savedInstanceState);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case ACTIVITY_RESULT_CHOOSER:
                // The visible child is looked up when the result arrives; if it is null or not a
                // QBU_BaseFragment, the result goes nowhere else.
                Fragment visibleFragment = getVisibleFragmentFromMainContainer();
                if( visibleFragment instanceof  QBU_BaseFragment )
                {
                    ( (QBU_BaseFragment)visibleFragment ).onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    abstract protected boolean processBackPressed();
    @Override
    public void onBackPressed()
    {
        // The fragment gets the first chance; a true return from it or from the subclass consumes
        // the press before default handling.
        if( mMainFrameFragment != null)
        {
            if( mMainFrameFragment.processBackPressed() )
            {
                return;
            }
        }

        if( processBackPressed() )
        {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home button in the action bar acts the same as the back key.
        if( item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment, View fragmentRootView, Bundle savedInstanceState)
    {

    }

    @Override
    public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState)
    {
        removeFragmentFromWaitingInitialList(fragment, savedInstanceState);
    }

    protected void addFragmentToWaitingInitialList(QBU_BaseFragment baseFragment)
    {
        if( baseFragment == null)
        {
            return;
        }

        // A fragment already on the list is skipped, so it is counted once and its listener set
        // once.
        if( !mFragmentWatingInitialList.contains(baseFragment))
        {
            baseFragment.setOnFragmentListener(this);
            mFragmentWatingInitialList.add(baseFragment);
        }
    }

    protected void removeFragmentFromWaitingInitialList(Fragment fragment, Bundle savedInstanceState)
    {
        // Fragments that were never registered, or were already removed, return here, so
        // allFragmentsInitialized only runs on the removal that empties the list; with only the
        // main frame registered, its callback triggers it.
        if( mFragmentWatingInitialList.remove(fragment) == false)
        {
            return;
        }

        if( mFragmentWatingInitialList.size() <= 0)
        {
            allFragmentsInitialized(savedInstanceState);
        }
    }

    protected void allFragmentsInitialized(Bundle savedInstanceState)
    {
        mMainFrameFragment.addViewToFragmentContainer(getIdMainContentLayout());
        mMainFrameFragment.setContainerViewId(getIdMainContainerView());
        if( initMainFrameControl(savedInstanceState) == false)
        {
            showToast("Fail to init main frame control !!");
            finish();
        }

    }

    protected Fragment getVisibleFragmentFromParentFragment(QBU_ParentFragment parentFragment)
    {
        Fragment visibleFragment = null;
        // A null parent yields null rather than a lookup.
        if( parentFragment != null)
        {
            visibleFragment = parentFragment.getVisibleChildFragment();
        }
        return visibleFragment;
    }

    public Fragment getVisibleFragmentFromMainContainer()
    {
        return getVisibleFragmentFromParentFragment(mMainFrameFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Swallow the same key repeated within DELAY_KEY_REPEAT ms
        final long currTime = SystemClock.uptimeMillis();
        // Swallowed presses do not refresh the stored time; e.g. DPAD_DOWN at 1000 ms passes, at
        // 1100 ms it is dropped (100 < 150), and at 1160 ms it passes (160 ≥ 150).
        if( mPrevKeyCode == keyCode && (currTime - mPrevKeyCodeTime) < DELAY_KEY_REPEAT)
        {


            return true;
        }
        mPrevKeyCode = keyCode;
        mPrevKeyCodeTime = currTime;

        return super.onKeyDown(keyCode, event);
    }
}
