package gov.mellatro.locator.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import gov.mellatro.locator.android.R;
import gov.mellatro.locator.android.app.Constants;
import gov.mellatro.locator.android.datatype.Provider;
import gov.mellatro.locator.android.fragment.ProviderDetailFragment;
import gov.mellatro.locator.android.slidingmenu.MenuBaseActivity;

/**
 * Shows one provider, passed in the intent under "provider_key", in a ProviderDetailFragment.
 */
public class ProviderDetailActivity extends MenuBaseActivity {
	private static final String TAG = "ProviderDetailActivity";

	//	F R A G M E N T S
	ProviderDetailFragment mDetailFrag;

	//	D A T A
	Provider mProvider;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provider_detail);
		
		// A recreated activity keeps the fragment the manager restored and passes it the provider
		// again; a fresh fragment is added only the first time.
		FragmentManager fragmentManager = getSupportFragmentManager();
		mDetailFrag = (ProviderDetailFragment) fragmentManager.findFragmentById(R.id.providerDetailWrapper);
		if (mDetailFrag == null) {
			mDetailFrag = new ProviderDetailFragment();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.providerDetailWrapper, mDetailFrag);
			fragmentTransaction.commit();
		}
		
		mProvider = getIntent().getParcelableExtra(Constants.providerBundleKey);
		// The provider is handed over after commit(). A new fragment has not built its views yet, as
		// commit() is asynchronous; a restored one shows it through setProvider.
		mDetailFrag.setProvider(mProvider);
	}
}
