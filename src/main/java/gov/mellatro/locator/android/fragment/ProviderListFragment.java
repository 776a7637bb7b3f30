/*
 * Shows a list of providers in a dialog fragment. Each row shows the title, street address and,
 * when known, the distance in miles. setProviders computes distances from the current location and
 * sorts nearest first; with no location it sorts by title. It then posts two main-thread messages
 * that point the list at the new data. Tapping a row opens the details as a ProviderDetailFragment
 * dialog on tablets, or as a ProviderDetailActivity otherwise. setServiceType picks the dialog
 * title from a string array.
 */
package gov.mellatro.locator.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import gov.mellatro.locator.android.R;
import gov.mellatro.locator.android.activity.ProviderDetailActivity;
import gov.mellatro.locator.android.app.Common;
import gov.mellatro.locator.android.app.Constants;
import gov.mellatro.locator.android.app.GlobalApplication;
import gov.mellatro.locator.android.datatype.Provider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProviderListFragment extends DialogFragment {
	private ListView mProviderList;
	/**
	 * The list the adapter shows. Clicks index it by position, so it must stay the same list, in
	 * the same order, as the adapter's data.
	 */
	private ArrayList<Provider> mProviders = new ArrayList<Provider>();
	private SearchAdapter mAdapter;
	/**
	 * -1 means no service type has been chosen yet; updateTitle then leaves the title alone.
	 */
	private int mServiceType = -1;
	
	public ProviderListFragment() {
		super();
		setRetainInstance(true);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup group,final Bundle saved) {
		View v = inflater.inflate(R.layout.search_list_fragment, group, false);
		updateTitle();
		return setupView(v);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	
	private View setupView(View v) {
		mProviderList = (ListView)v.findViewById(R.id.providerList);
		// The adapter wraps the current mProviders list; setProviders later replaces both the list
		// and the adapter.
		mAdapter = new SearchAdapter(getActivity(), R.layout.search_result_list_item, mProviders);
		getListView().setAdapter(mAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override 
            public void onItemClick(AdapterView<?> parent,View view,int position,long id) { 
            	// The activity path passes the Provider as an intent extra, which compiles only
            	// because Provider is Parcelable or Serializable.
            	if (Common.isTablet(getActivity())) {
            		FragmentManager fm = getActivity().getSupportFragmentManager();
            		ProviderDetailFragment detailDialog = new ProviderDetailFragment();
            		detailDialog.setProvider(mProviders.get(position));
            		detailDialog.show(fm, "provider_detail");
            	} else {
            		Intent detailIntent = new Intent(getActivity(), ProviderDetailActivity.class);
                	detailIntent.putExtra(Constants.providerBundleKey, mProviders.get(position));
                	getActivity().startActivity(detailIntent);
            	}                
            } 
        });
		return v;
	}
	
	public ListView getListView() {
		return mProviderList;
	}
	
	public void setProviders(ArrayList<Provider> providers) {
		// With a location, providers sort ascending by distance. Without one, they sort by title
		// with String.compareTo, which is case-sensitive, so "Zeta" comes before "alpha".
		if (GlobalApplication.getMyLocation() != null) {
    		LatLng myLoc = GlobalApplication.getMyLocation();
    		for (Provider p : providers) {
    			// The distance is stored on each Provider; the rows print it with a miles suffix.
    			p.setDistance(Common.getDistanceBetweenPoints(myLoc, p.getLatLng()));
    		}
    		Collections.sort(providers, new Comparator<Provider>(){
    		     public int compare(Provider p1, Provider p2){
    		         // Compares numerically, so 0.8 sorts before 2.5.
    		         return new Double( p1.getDistance() ).compareTo( new Double( p2.getDistance() ) );
    		     }
    		});
    	} else {
    		Collections.sort(providers, new Comparator<Provider>(){
   		         public int compare(Provider p1, Provider p2) {
   		             return (p1.getTitle().compareTo(p2.getTitle()));
    			}
    		});	
    	}
		// The caller's list is sorted in place and then kept as-is, so the caller sees the new
		// order too.
		mProviders = providers;
		// Both handlers use the no-argument Handler constructor, which binds to the calling
		// thread's Looper. So setProviders must run on a thread with a Looper, normally the main
		// thread. The first message updates the adapter installed at handling time; the second
		// replaces it with a fresh adapter over mProviders.
		new UpdateListDataHandler(ProviderListFragment.this, mProviders, mAdapter).sendEmptyMessage(0);
		new Handler() {
			@Override
			public void handleMessage(Message message) {
				// getActivity is null once the fragment is detached, and an adapter cannot be
				// built without a Context.
				if(getActivity() != null) {
					mAdapter = new SearchAdapter(getActivity(), R.layout.search_result_list_item, mProviders);
					getListView().setAdapter(mAdapter);
					getListView().invalidate();
					mAdapter.notifyDataSetChanged();
				}
			}
		}.sendEmptyMessage(0);
	}
	public void setServiceType(int serviceType) {
		mServiceType = serviceType;
		// updateTitle needs the activity's resources, so before attach it only stores the value;
		// onCreateView applies it later.
		if(getActivity() != null) updateTitle();
	}
	private void updateTitle() {
		// mServiceType is used as an index into service_strings, so it must be below that array's
		// length.
		if (mServiceType >= 0) {
			String[] serviceStrings = getActivity().getResources().getStringArray(R.array.service_strings);
			getDialog().setTitle(serviceStrings[mServiceType]);
		}
	}
	/**
	 * Static, and holding the fragment only weakly, so a queued message does not keep the fragment
	 * alive. It ignores the stored adapter and sets the data on whatever adapter the list view has
	 * when the message is handled.
	 */
	static class UpdateListDataHandler extends Handler {
	    private final WeakReference<ProviderListFragment> mFragment; 
	    private final List<Provider> mData; 
	    private final SearchAdapter mAdapter;
	    UpdateListDataHandler(ProviderListFragment target, List<Provider> li, SearchAdapter adapter) {
	    	mFragment = new WeakReference<ProviderListFragment>(target); 
	    	mData = li;
	    	mAdapter = adapter;
	    }
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	try {
	    		// If the fragment was collected or its list view is gone, the resulting exception
	    		// is only logged.
	    		ProviderListFragment target = mFragment.get();
		        ((SearchAdapter)target.getListView().getAdapter()).setData(mData);
	    	} catch(Exception e) {
	    		Log.i("AIDS", "error " + e.getClass());
	    	}	    	
	    }
	}
	
	/**
	 * Counts and items come from providerList rather than ArrayAdapter's own storage, so setData
	 * can swap the data without rebuilding the adapter.
	 */
	private class SearchAdapter extends ArrayAdapter<Provider> {
		private Context context;
        private List<Provider> providerList;
        public SearchAdapter(Context c, int resource, List<Provider> li) {
                super(c, resource, li);
                context = c;
                providerList = li;
        }
        @Override  
		public int getCount() {
        	return providerList.size();
		}
        @Override  
		public Provider getItem(int position) {
			return providerList.get(position);
		}
        @Override  
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}
        @Override  
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	if(convertView == null) {
    			// Reuses a recycled row when one is given; a fresh row is inflated without a
    			// parent.
    			convertView  = inflater.inflate(R.layout.search_result_list_item, null);
    		}
            TextView title = (TextView)convertView.findViewById(R.id.title);
            title.setText(providerList.get(position).getTitle());
            TextView address = (TextView)convertView.findViewById(R.id.address);
            address.setText(providerList.get(position).getStreetAddress());
            TextView distance = (TextView)convertView.findViewById(R.id.distance);
            // A distance of -1 hides the field; any other value is shown rounded with Common.round
            // to 2 places.
            if (providerList.get(position).getDistance() == -1) {
            	distance.setVisibility(View.GONE);
            } else {
            	distance.setVisibility(View.VISIBLE);
            	distance.setText(Common.round(providerList.get(position).getDistance(), 2) + " miles");
            }
    		return convertView;	
        }
        /**
         * notifyDataSetChanged makes the ListView query getCount and getView again against the new
         * list.
         */
        public void setData(List<Provider> li) {
            this.providerList = li;
            notifyDataSetChanged();
        }   
	}

}
