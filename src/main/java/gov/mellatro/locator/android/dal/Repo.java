/*
 * Bundles the service group, provider and map bound repositories over one DatabaseHelper, so
 * callers reach them through public fields.
 */
package gov.mellatro.locator.android.dal;

public class Repo {

	public ServiceGroupRepo ServiceGroups;
	public ProviderRepo Providers;
	public MapBoundRepo MapBounds;
	DatabaseHelper db;
	
	public Repo(DatabaseHelper dbHelper) {
		// Each repository obtains its own DAO from the shared helper through the getters below.
		ServiceGroups = getServiceGroupRepo(dbHelper);
		Providers = getProviderRepo(dbHelper);
		MapBounds = getMapBoundRepo(dbHelper);
	}

	public ServiceGroupRepo getServiceGroupRepo(DatabaseHelper dbHelper) {
		return new ServiceGroupRepo(dbHelper);
	}

	public ProviderRepo getProviderRepo(DatabaseHelper dbHelper) {
		return new ProviderRepo(dbHelper);
	}
	
	public MapBoundRepo getMapBoundRepo(DatabaseHelper dbHelper) {
		return new MapBoundRepo(dbHelper);
	}
}
