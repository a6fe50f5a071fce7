/*
 * Stand-in for the maker's base activity (com.lanmetro.base.ui): loads the content layout the
 * subclass names and runs its set-up steps in order, as QBTV_Base expects.
 */
package com.lanmetro.base.ui.activity.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public abstract class QBU_Base extends AppCompatActivity {
    protected ActionBar mActionBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!preLoadLayout()) {
            return;
        }
        setContentView(getIdContentLayout());
        mActionBar = getSupportActionBar();
        if (!initBase() || !initBaseControl()) {
            finish();
        }
    }

    protected boolean preLoadLayout() {
        return true;
    }

    protected abstract int getIdContentLayout();

    protected boolean initBase() {
        return true;
    }

    protected boolean initBaseControl() {
        return true;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
