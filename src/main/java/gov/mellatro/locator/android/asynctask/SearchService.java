/*
 * Fetches providers for a map area in the background and stores them in the local database. The
 * constructor opens a Repo through OpenHelperManager. doInBackground checks connectivity, builds
 * the search URL from the first bounds argument, downloads one JSON object, and saves or updates
 * each provider group by group, reporting progress to the listener. onPostExecute releases the
 * helper. Listener calls made from doInBackground run on the worker thread, not the UI thread.
 */
package gov.mellatro.locator.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import gov.mellatro.locator.android.R;
import gov.mellatro.locator.android.app.Common;
import gov.mellatro.locator.android.app.Constants;
import gov.mellatro.locator.android.app.UrlHelper;
import gov.mellatro.locator.android.dal.Repo;
import gov.mellatro.locator.android.datatype.Provider;
import gov.mellatro.locator.android.datatype.ServiceGroup;
import gov.mellatro.locator.android.json.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchService extends AsyncTask<LatLngBounds, Void, ArrayList<ServiceGroup>>{
	private static String TAG = "SearchService";
	private Listener mListener = null;
	protected Context mContext;
	private Repo mRepo;
	private String mService;
	private String[] mServices;
	private JSONParser mJSONParser;
		
	public interface Listener {
		public void startedServices(String[] service);

		public void finishedService(String service);

		// Called when service fails for any of the many reasons such as no connectivity, request timeout, malformed JSON, etc
		public void servicesFailed(String[] service, Exception e);
	}

	public SearchService(Listener listener, Context ctx, String[] services)
	{
		this.mListener = listener;
		this.mContext = ctx;
		// Each task opens its own Repo through OpenHelperManager and releases it in onPostExecute.
		mRepo = Common.createRepo(mContext);
		this.mServices = services;
		mJSONParser = new JSONParser();
	}

	@Override
	protected ArrayList<ServiceGroup> doInBackground(LatLngBounds... params)
	{
		ArrayList<ServiceGroup> serviceGroups = new ArrayList<ServiceGroup>();
		// With no bounds argument the task returns null and makes no listener call.
		if (params == null || params.length == 0) {
			serviceGroups = null;
		} else {		
			LatLngBounds latLngBounds = params[0];
			
			// When offline with a listener set, servicesFailed receives a no-connectivity
			// exception and nothing is fetched. With a null listener this check is skipped and the
			// request is still attempted.
			if (!Common.isOnline(mContext) && mListener != null) {
				mListener.servicesFailed(mServices, new Exception(mContext.getString(R.string.no_connectivity)));
				serviceGroups = null;
			} else {
				try {
					if (mListener != null) {
						// Call startedServices() before all other calls so that all services can have this called before first one returns
						mListener.startedServices(mServices);
					}
					JSONObject jsonObject = mJSONParser.getJSONObjectFromUrl(UrlHelper.searchUrl(latLngBounds, mServices), "GET");
					if(jsonObject.length() > 0) {
						JSONArray serviceGroupJSONArray = jsonObject.getJSONArray("services");
	
						for(int i = 0 ; i < serviceGroupJSONArray.length() ; i++) {
					        JSONObject serviceGroupJSONObject  = serviceGroupJSONArray.getJSONObject(i);
	
					        String service = serviceGroupJSONObject.getString("serviceType");
							JSONArray providerJSONArray = serviceGroupJSONObject.getJSONArray("providers");
							
							// An unknown serviceType name makes valueOf throw, which jumps to the
							// catch below, so later groups are not processed while providers
							// already saved stay in the database.
							int serviceType = Constants.TestingServices.valueOf(service).getCode();

							for(int x = 0 ; x < providerJSONArray.length() ; x++) {
								JSONObject providerJSONObject  = providerJSONArray.getJSONObject(x);
								// Instantiate new providers or update existing ones stored for the same location and service type
								Provider provider = Provider.providerFromJSONObject(providerJSONObject, serviceType);
								// Reuses the stored row with the same coordinates and service
								// type, so save updates that row instead of adding a second one. A
								// null from providerFromJSONObject is skipped.
								if (provider != null && mRepo.Providers.getByLatLng(provider.getLatLng(), serviceType) != null) {
									provider = mRepo.Providers.getByLatLng(provider.getLatLng(), serviceType);
									provider.updateFromJSONObject(providerJSONObject);
								}
								if (provider != null) {
									mRepo.Providers.save(provider);
								}
							}
							if (mListener != null) {
								// Call finishedService() after each service iteration
								mListener.finishedService(service);
							}
						}
					}
				} catch (Exception e) {
					// Any failure in the request or parsing is logged with its full stack trace
					// and reported once through servicesFailed.
					Log.e(TAG, "exception: " + e.toString());
					for(int i = 0 ; i < e.getStackTrace().length ; i++) {
						Log.e(TAG, e.getStackTrace()[i].toString());
					}
					if (mListener != null) {
						mListener.servicesFailed(mServices, e);
					}
				}
			}
		}

		return serviceGroups; 
	}

	@Override
	protected void onPostExecute(ArrayList<ServiceGroup> result)
	{
		// Releases the helper acquired by Common.createRepo in the constructor, pairing the two
		// OpenHelperManager calls.
		OpenHelperManager.releaseHelper();
	}

    public void abort() {
        // The check and abort run on a newly started thread, so abort() returns without waiting
        // for them.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                if (mJSONParser.isRunning()) {
                    mJSONParser.abort();
                }
            }
        });
        thread.start();
    }
}
