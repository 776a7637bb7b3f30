package gov.mellatro.locator.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import gov.mellatro.locator.android.R;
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
		
		// The fragment is created on every onCreate, so a recreated activity adds a fresh fragment
		// and passes it the provider again.
		mDetailFrag = new ProviderDetailFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.providerDetailWrapper, mDetailFrag);
		fragmentTransaction.commit();
		
		mProvider = getIntent().getParcelableExtra("provider_key");
		// The provider is handed over after commit(). This relies on commit() being asynchronous,
		// so the fragment has not built its views yet.
		mDetailFrag.setProvider(mProvider);
	}
}
