/*
 * Hosts the guided-step list of NAS entries. It reads the servers from the "server_list"
 * parcelable extra, substitutes an empty list when that is missing, and adds EditNasListFragment
 * as the root step. The fragment then pulls the list through getServerList, which is non-null
 * after onCreate.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class EditNasListActivity extends Activity {
    private ArrayList<QCL_Server> mServerList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For immediate background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));
        if (getIntent().getExtras() != null) {
            mServerList = getIntent().getExtras().getParcelableArrayList("server_list");
        }
        if (mServerList == null) {
            mServerList = new ArrayList<>();
        }
        GuidedStepFragment.addAsRoot(this, new EditNasListFragment(), android.R.id.content);
    }

    public ArrayList<QCL_Server> getServerList(){
        return mServerList;
    }
}
