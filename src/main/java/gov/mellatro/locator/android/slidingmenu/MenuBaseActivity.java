package gov.mellatro.locator.android.slidingmenu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import gov.mellatro.locator.android.app.Common;
import gov.mellatro.locator.android.dal.Repo;

/**
 * Base of the app's activities: holds the activity as mContext and a Repo, whose database helper
 * is released when the activity is destroyed.
 */
public class MenuBaseActivity extends FragmentActivity {
    protected Context mContext;
    protected Repo mRepo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mRepo = Common.createRepo(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
    }
}
