package gov.mellatro.locator.android.app;

public class Constants {
	public enum TestingServices {
		/**
		 * These names must match the "serviceType" strings sent by the server, because
		 * SearchService looks them up with valueOf. The codes are used as array indexes in
		 * GlobalApplication.
		 */
		testing(0), housing(1), clinics(2), ryanwhite(3), mentalhealth(4), substanceabuse(5), familyplanning(6);
		
	    private int code;

	    private TestingServices(int c) {
	      code = c;
	    }

	    public int getCode() {
	      return code;
	    }
	}
	
	// Broadcast identifier indicating new provider data has been saved to DB
	public static final String dataUpdatedBroadcastKey = "provider-data-updated";
	
	// String identifier for sending provider in an intent bundle
	public static final String providerBundleKey = "provider_key";
}
