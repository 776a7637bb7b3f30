package gov.mellatro.locator.android.slidingmenu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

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

    /**
     * Newer platforms hand a layout's <fragment> tag to their own fragments before the support
     * library sees it, so it is passed to the support library's handler here.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
