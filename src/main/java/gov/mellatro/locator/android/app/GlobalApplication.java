/*
 * Holds process-wide state in static fields: the application context, a provider count per
 * service, an on/off toggle per service, and the last known user location. onCreate must run
 * before any reset method or count/toggle accessor, because the resets read the services string
 * array through the stored context, and the accessors index the arrays that the resets create.
 */
package gov.mellatro.locator.android.app;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import gov.mellatro.locator.android.R;

import java.util.Arrays;

public class GlobalApplication extends Application {
	private static Context context;
	/**
	 * Both arrays are sized to the length of the services string array, so an index outside it
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static int[] mProviderCounts;
	private static boolean[] mServiceToggleStates;
	/**
	 * Stays null until setMyLocation is called.
	 */
	private static LatLng mMyLocation = null;
	
    public void onCreate() {
        super.onCreate();
        GlobalApplication.context = getApplicationContext();
        // The context is assigned first because both resets read resources through it.
        GlobalApplication.resetServiceToggleStates();
        GlobalApplication.resetProviderCounts();
    }
    
    public static Context getGlobalContext(){
        return GlobalApplication.context;
    }
    
    public static int getProviderCount(int serviceType) {
    	return mProviderCounts[serviceType];
    }
	public static void setProviderCount(int serviceType, int providerCount) {
		mProviderCounts[serviceType] = providerCount;
	}
	public static void addProviderToCount(int serviceType) {
		mProviderCounts[serviceType]++;
	}
	public static void resetProviderCounts() {
		String[] services = GlobalApplication.context.getResources().getStringArray(R.array.services);
        mProviderCounts = new int[services.length];
        Arrays.fill(mProviderCounts, 0);
	}
	
	public static boolean getServiceToggleState(int serviceType) {
		return mServiceToggleStates[serviceType];
	}

	public static void setServiceToggleState(int serviceType, boolean serviceToggleState) {
		GlobalApplication.mServiceToggleStates[serviceType] = serviceToggleState;
	}

	public static void resetServiceToggleStates() {
		String[] services = GlobalApplication.context.getResources().getStringArray(R.array.services);
        mServiceToggleStates = new boolean[services.length];
        // Every service starts toggled on.
        Arrays.fill(mServiceToggleStates, true);
	}
    
	public static void setMyLocation(LatLng myLocation) {
		mMyLocation = myLocation;
	}
	
	public static LatLng getMyLocation() {
		return mMyLocation;
	}
}
