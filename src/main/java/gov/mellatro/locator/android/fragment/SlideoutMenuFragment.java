/*
 * Builds a slide-out menu: a list with a search header, one row per entry in the service string
 * array, and a footer that opens the website. Tapping a service row flips that row's toggle state
 * in GlobalApplication, redraws its icon and passes the matching TestingServices value to the
 * listener. Pressing enter in the search box geocodes the typed text on a background task, then
 * hands the first match to the listener's search or shows an error dialog. Receivers registered in
 * onResume and removed in onPause redraw the rows on data update broadcasts and hide the keyboard
 * on "SlideMenuToggling" broadcasts.
 */
package gov.mellatro.locator.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.model.LatLng;

import gov.mellatro.locator.android.R;
import gov.mellatro.locator.android.app.Constants;
import gov.mellatro.locator.android.app.Constants.TestingServices;
import gov.mellatro.locator.android.app.GlobalApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlideoutMenuFragment extends Fragment {
	
	private static final String TAG = SlideoutMenuFragment.class.getSimpleName();

	private ListView mMenuList;
	private Context mContext;
	private SlideoutMenuItemOnClickListener mListener;
	private EditText mSearchEditText;

	private String mSearchString;
	
	
	/**
	 * Each broadcast posts a message to a new UpdateListDataHandler, which redraws every row from
	 * the counts and toggle states currently held in GlobalApplication.
	 */
	private BroadcastReceiver mUpdatedDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			(new UpdateListDataHandler(mMenuList)).sendEmptyMessage(0);			
		}
	};

	/**
	 * This broadcast only hides the soft keyboard, so a search box left open does not stay on
	 * screen.
	 */
	private BroadcastReceiver mTogglingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			resignFirstResponder();
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();

		// These registrations are undone in onPause, so the list and keyboard react to broadcasts
		// only while the fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mUpdatedDataReceiver,
				new IntentFilter(Constants.dataUpdatedBroadcastKey));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mTogglingReceiver,
				new IntentFilter("SlideMenuToggling"));
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mUpdatedDataReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mTogglingReceiver);
		super.onPause();
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.slideout_menu_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This context supplies the string array, the adapter and the Geocoder.
		mContext = getActivity().getBaseContext();
		mMenuList = (ListView) getView().findViewById(R.id.slideoutMenuList);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		final LinearLayout menuHeader = (LinearLayout) inflater.inflate(
				R.layout.slideout_menu_header, null);

		mSearchEditText = (EditText) menuHeader
				.findViewById(R.id.searchEditText);
		mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only an enter key-down returns true, which consumes it. A key-up of enter and
				// every other key return false, so the EditText still handles normal typing.
				boolean result = false;
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
					searchSubmit();
					resignFirstResponder();
					result = true;
				}
				return result;
			}
		});
		
		// The header is not selectable, so it takes no clicks, but it still shifts every list
		// position by one. It is added before setAdapter, so the ListView wraps the adapter in a
		// HeaderViewListAdapter, and UpdateListDataHandler casts on exactly that.
		mMenuList.addHeaderView(menuHeader, null, false);

		LinearLayout menuFooter = (LinearLayout) inflater.inflate(
				R.layout.slideout_menu_footer, null);
		// The footer stays selectable; after the click handler's decrement its position equals
		// serviceStrings.length.
		mMenuList.addFooterView(menuFooter);
		ArrayList<String> menuItems = new ArrayList<String>();
        final String [] serviceStrings = 
                 mContext.getResources().getStringArray(R.array.service_strings);
		menuItems.addAll(Arrays.asList(serviceStrings));

		mMenuList.setAdapter(new SlideoutMenuAdapter(mContext, R.id.text,
				menuItems));
		// A cache color hint of 0 is transparent, which keeps the rows' own background while the
		// list scrolls.
		mMenuList.setCacheColorHint(0);
		mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With 7 service strings the list positions are header 0, services 1–7 and footer
				// 8. After this decrement the services are 0–6 and the footer is 7, which matches
				// the adapter's own indexes.
				position--; //because of the header
                
                // The footer row sends an analytics event and opens the website in a browser
                // through an ACTION_VIEW intent.
                if (position == serviceStrings.length) {
					// Google Analytics tracking
					GoogleAnalytics.getInstance(getActivity()).getDefaultTracker()
							.sendEvent("uiAction", "buttonPress", "mellatro.gov", null);
        
					String url = "http://www.mellatro.gov";
	                Intent i = new Intent(Intent.ACTION_VIEW);
	                i.setData(Uri.parse(url));
	                getActivity().startActivity(i);
				}

				else if (position > serviceStrings.length) {
					// Any position past the footer returns without doing anything.
					return;
				}

				else {
					// Rows 0–6 map to service types in the same order as the icons chosen in
					// getView. A null listener skips the call, but the toggle below still flips.
					// Rows past 6 only flip their toggle.
					switch (position) {
					case 0:
						if (mListener != null) {
							mListener
									.toggleServiceType(TestingServices.testing);
						}
						break;
					case 1:
						if (mListener != null) {
							mListener
									.toggleServiceType(TestingServices.housing);
						}
						break;
					case 2:
						if (mListener != null) {
							mListener
									.toggleServiceType(TestingServices.clinics);
						}
						break;
					case 3:
						if (mListener != null) {
							mListener
									.toggleServiceType(TestingServices.ryanwhite);
						}
						break;
					case 4:
						if (mListener != null) {
							mListener
									.toggleServiceType(TestingServices.mentalhealth);
						}
						break;
					case 5:
						if (mListener != null) {
							mListener
									.toggleServiceType(TestingServices.substanceabuse);
						}
						break;
					case 6:
						if (mListener != null) {
							mListener
									.toggleServiceType(TestingServices.familyplanning);
						}
						break;
					default:
						break;
					}

					// The clicked row's own view is updated, so its icon changes without waiting
					// for a full list redraw.
					ImageView toggleImage = (ImageView) view
							.findViewById(R.id.toggleImage);
					// This negates the stored state, e.g. false becomes true. The shared index is
					// the same one getView reads, so later redraws keep the new state.
					GlobalApplication.setServiceToggleState(position, GlobalApplication.getServiceToggleState(position) ? false : true);
					toggleImage.setImageResource(GlobalApplication.getServiceToggleState(position) ? R.drawable.ic_service_on
							: R.drawable.ic_service_off);

					if (GlobalApplication.getServiceToggleState(position)) {
						Log.i("SearchService", "toggle state on");
					} else {
						Log.i("SearchService", "toggle state off");
					}
				}
			}
		});

	}

	/**
	 * Resigns the keyboard as first responder
	 */
	public void resignFirstResponder() {
		// Focus moves to the fragment's root view before the keyboard is hidden, taking it off the
		// search box.
		getView().requestFocus();
		InputMethodManager in = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
		in.hideSoftInputFromWindow(
				mSearchEditText.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Performs a search on the string input.
	 */
	private void searchSubmit() {
		String addressInput = mSearchEditText.getText().toString();
		// An AsyncTask instance can execute only once, so each submit creates a new task. Empty
		// text is submitted too.
		GeoCoder g = new GeoCoder();
		g.execute(addressInput);
	}

	// /////////////
	// Interface //
	// /////////////

	public void setListener(SlideoutMenuItemOnClickListener listener) {
		mListener = listener;
	}

	/**
	 * Receives menu events: toggleServiceType on a service row tap, and search with the
	 * coordinates of a geocoded address.
	 */
	public static abstract class SlideoutMenuItemOnClickListener {
		public abstract void toggleServiceType(TestingServices serviceRequested);

		public abstract void search(LatLng latLng);
	}

	/**
	 * Being static, the handler holds only the ListView, not the fragment. It must be created on a
	 * thread with a Looper.
	 */
	static class UpdateListDataHandler extends Handler {
		private final ListView mListView; 

		UpdateListDataHandler(ListView listView) {
			mListView = listView;
		}
		
		@Override
		public void handleMessage(Message msg) {
			((SlideoutMenuAdapter)((HeaderViewListAdapter)mListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
	}

	private ListView getListView() {
		return mMenuList;
	}

	private class SlideoutMenuAdapter extends ArrayAdapter<String> {

		private ArrayList<String> items;

		public SlideoutMenuAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row still shows its previous content, so the count, the toggle icon, the
			// group icon and the text are all set again on each call.
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.slideout_menu_list_item, null);
			}

			// A provider count of -1 is shown as "N/A"; any other value is shown as its number.
			TextView countText = (TextView) v.findViewById(R.id.count);
			countText
					.setText(GlobalApplication.getProviderCount(position) == -1 ? "N/A"
							: ("" + GlobalApplication.getProviderCount(position)));

			ImageView toggleImage = (ImageView) v
					.findViewById(R.id.toggleImage);
			toggleImage
					.setImageResource(GlobalApplication.getServiceToggleState(position) ? R.drawable.ic_service_on
							: R.drawable.ic_service_off);

			// The header-wrapping adapter has already removed the header offset, so position 0 is
			// the first service, the same index the click handler uses.
			String text = items.get(position);
			if (text != null) {

				ImageView iv = (ImageView) v.findViewById(R.id.groupImage);
				if (iv != null) {
					// This icon order must match the service order in the click handler's switch.
					// Rows past 6 keep whatever group icon their recycled view had.
					switch (position) {
					case 0:
						iv.setImageResource(R.drawable.ic_btn_hiv_testing);
						break;
					case 1:
						iv.setImageResource(R.drawable.ic_btn_housing_assistance);
						break;
					case 2:
						iv.setImageResource(R.drawable.ic_btn_health_centers);
						break;
					case 3:
						iv.setImageResource(R.drawable.ic_btn_ryan_white_hiv_care);
						break;
					case 4:
						iv.setImageResource(R.drawable.ic_btn_mental_health);
						break;
					case 5:
						iv.setImageResource(R.drawable.ic_btn_substance_abuse);
						break;
					case 6:
						iv.setImageResource(R.drawable.ic_btn_family_planning);
						break;
					default:
						break;
					}
				}

				TextView tv = (TextView) v.findViewById(R.id.text);
				if (tv != null) {

					tv.setText(text);
				}
			}

			return v;
		}
	}

	private class GeoCoder extends AsyncTask<String, Void, LatLng> {

		String mAddress = null;
		Exception mError = null;
		
		@Override
		protected LatLng doInBackground(String... params) {

			// doInBackground runs on a worker thread, so the blocking Geocoder lookup does not
			// stall the UI.
			Geocoder gc = new Geocoder(mContext);

			mAddress = params[0];
			try {
				// Up to 5 matches are requested, but the loop returns on its first pass, so only
				// the first address is used. An empty result skips the loop and returns null with
				// mError still null.
				List<Address> foundAddresses = gc.getFromLocationName(mAddress,
						5); 
				if (foundAddresses.size() > 0) {
					for (int i = 0; i < foundAddresses.size(); i++) {
						Address address = foundAddresses.get(i);
						double lat = address.getLatitude();
						double lng = address.getLongitude();

						LatLng latLng = new LatLng(lat, lng);

						// Google Analytics tracking
						Tracker tracker = GoogleAnalytics.getInstance(getActivity())
								.getDefaultTracker();
						tracker.sendEvent("uiAction", "search success", mAddress, null);
					    
						return latLng;
					}
				}

			} catch (Exception e) {
				// Any exception is logged and stored, and null is returned. onPostExecute uses
				// mError to tell a failed search apart from an address with no matches.
				Log.v("Exception: ", e.toString());
				mError = e;
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(LatLng latLng) {
			super.onPostExecute(latLng);
			// The screen may be gone by the time the search ends; then nothing is shown.
			if (getActivity() == null) {
				return;
			}
			// A null result logs a failed search and shows a dialog. With mError null the dialog
			// says the address doesn't exist; otherwise it says the search failed.
			if (latLng == null) {

				// Google Analytics tracking
				Tracker tracker = GoogleAnalytics.getInstance(getActivity())
						.getDefaultTracker();
				tracker.sendEvent("uiAction", "search failed", mAddress, null);
				
				// Passing 0 to setIcon leaves the dialog without an icon. The OK button has no
				// handler, so it only dismisses the dialog.
				Dialog locationError = new AlertDialog.Builder(
						getActivity())
						.setIcon(0)
						.setTitle(
								"GeoLocation Error")
						.setPositiveButton("OK", null)
						.setMessage(mError == null ?
								"Sorry, but that address doesn't exist." : "Sorry, the address search failed.")
						.create();
				locationError.show();
			} else {

				// Without a listener a successful lookup is silently dropped.
				if (mListener != null) {
					mListener.search(latLng);
				}
			}
		}
	}
}
