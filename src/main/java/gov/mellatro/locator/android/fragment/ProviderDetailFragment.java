/*
 * Shows one provider's title, address and phone in a dialog fragment and offers three actions,
 * each handing off to another app through an intent: directions in a maps URL, a phone call after
 * a confirmation prompt, and the provider's website. The provider comes in through setProvider,
 * which may run before or after the view exists. The widgets are filled both from setProvider and
 * from setupView, so whichever happens last fills the fields. Each action logs an analytics event
 * before it starts its intent, and each reads mProvider, so the buttons expect a provider to have
 * been set.
 */
package gov.mellatro.locator.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.model.LatLng;

import gov.mellatro.locator.android.R;
import gov.mellatro.locator.android.app.GlobalApplication;
import gov.mellatro.locator.android.datatype.Provider;

import java.util.Locale;

public class ProviderDetailFragment extends DialogFragment {
	private TextView mTitleText;
	private TextView mStreetAddressText;
	private TextView mPhoneText;
	
	private LinearLayout mGetDirectionsButton;
	private LinearLayout mCallAppointmentButton;
	private LinearLayout mWebsiteButton;

	/**
	 * Set only through setProvider; every click handler dereferences it without a null check.
	 */
	private Provider mProvider;
	
	public ProviderDetailFragment() {
		super();
		// Keeping the instance across activity recreation, such as rotation, keeps mProvider
		// without saving it to a Bundle.
		setRetainInstance(true);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Theme 0 keeps the default dialog theme and only removes the title bar.
	    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup group,final Bundle saved) {
		View v = inflater.inflate(R.layout.provider_detail_fragment, group, false);
		return setupView(v);
	}
	
	/**
	 * Caches the widgets, wires each button to its public action method, then fills the fields
	 * from the current provider.
	 */
	private View setupView(View v) {
		mTitleText = (TextView)v.findViewById(R.id.providerTitle);
		mStreetAddressText = (TextView)v.findViewById(R.id.streetAddress);
		mPhoneText = (TextView)v.findViewById(R.id.phone);
		mGetDirectionsButton = (LinearLayout)v.findViewById(R.id.directionsButton);
		mCallAppointmentButton = (LinearLayout)v.findViewById(R.id.appointmentButton);
		mWebsiteButton = (LinearLayout)v.findViewById(R.id.websiteButton);
		mCallAppointmentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callAppointment(v);
			}
		});
		mGetDirectionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDirections(v);
			}
		});
		mWebsiteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				visitWebsite(v);
			}
		});
		// Covers the case where setProvider ran before onCreateView, when the widgets were still
		// null and nothing could be shown.
		updateFields();
		return v;
	}
	
    public void getDirections(View view) {
    	// The street address is URL encoded. A start point is added only when a location is known,
    	// otherwise the maps app picks the start.
    	String mapsURL = "http://maps.google.com/maps?daddr=" + Uri.encode(mProvider.getStreetAddress());
    	if (GlobalApplication.getMyLocation() != null) {
    		LatLng myLoc = GlobalApplication.getMyLocation();
    		// Locale.US keeps the decimal separator a point in every locale.
    		mapsURL += String.format(Locale.US, "&saddr=%f,%f", myLoc.latitude, myLoc.longitude);
    	}
    	// The event label is the whole built URL, including the start point when one was added.
    	Tracker gaTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
    	gaTracker.sendEvent("uiAction", "mapDirectionsPressed", mapsURL, null);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
        		Uri.parse(mapsURL));
        startActivity(intent);
    }
    
    /**
     * Opens the link with ACTION_VIEW. updateFields hides this button when the link is null, so
     * the click is normally only reachable with a link set.
     */
    public void visitWebsite(View view) {
    	Tracker gaTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
    	gaTracker.sendEvent("uiAction", "urlPressed", mProvider.getLink(), null);
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(mProvider.getLink()));
    	startActivity(i);
	}
    
    /**
     * Reads the number for the prompt text, then shows a confirm dialog. One listener serves both
     * buttons and tells them apart by which. Only the positive button logs and dials; Cancel does
     * nothing beyond closing the dialog.
     */
    public void callAppointment(View v) {
    	final String phoneNumber = mProvider.getTelephone();
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	    	// The number is read again at click time, so a provider swapped while the prompt
    	    	// is open is the one dialed.
    	    	final String phoneNumber = mProvider.getTelephone();
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	            Tracker gaTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
    	        	gaTracker.sendEvent("uiAction", "callMade", mProvider.getTitle(), null);
    	            Intent callIntent = new Intent(Intent.ACTION_CALL);
    			    // ACTION_CALL dials directly rather than opening the dialer, which is why the
    			    // user confirms first.
    			    callIntent.setData(Uri.parse("tel:" + phoneNumber));
    			    startActivity(callIntent);
    	            break;

    	        case DialogInterface.BUTTON_NEGATIVE:
    	            break;
    	        }
    	    }
    	};

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setMessage("Call " + phoneNumber + "?")
    	    .setPositiveButton("Call", dialogClickListener)
    	    .setNegativeButton("Cancel", dialogClickListener).show();
    }
    
    /**
     * The catch-all turns a call made before the view exists, when the widgets are null, into a
     * no-op. The fields are then filled later from setupView.
     */
    private void updateFields() {
    	try {
	    	mTitleText.setText(mProvider.getTitle());
	    	mStreetAddressText.setText(mProvider.getFullAddress());
	    	mPhoneText.setText(mProvider.getTelephone());
	    	// GONE rather than INVISIBLE, so the button takes no space in the layout when there is
	    	// no link.
	    	mWebsiteButton.setVisibility(mProvider.getLink() == null ? View.GONE : View.VISIBLE);
    	} catch(Exception e) { }
    }
    
    public void setProvider(Provider provider) {
    	mProvider = provider;
    	// A null provider leaves the fields showing whatever was there before.
    	if(mProvider != null) updateFields();
    }
}
