package com.zendavel.qmediatv.ContentPageTv.Search;

import android.os.Bundle;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;

/**
 * Hosts SearchMediaFragment, which searches videos, photos and music at once.
 */
public class SearchMediaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseActivity finishes at once when nobody is logged in.
        if (isFinishing()) {
            return;
        }

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SearchMediaFragment())
                    .commit();
        }
    }
}
