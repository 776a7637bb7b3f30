/*
 * Reads and writes providers through one ORMLite runtime DAO taken from the helper at
 * construction. Besides list, save, delete and refresh, it queries by exact coordinates plus
 * service type, and by an inclusive latitude/longitude box with an optional service type filter.
 * The query methods catch SQLException, print it and return null.
 */
package gov.mellatro.locator.android.dal;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import gov.mellatro.locator.android.datatype.Provider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProviderRepo {  
	DatabaseHelper dbHelper = null;
	RuntimeExceptionDao<Provider, Integer> dao;
	
	public ProviderRepo(DatabaseHelper dbHelper) {
        dao = dbHelper.getRuntimeExceptionDao(Provider.class);
        this.dbHelper = dbHelper;
	}

    public List<Provider> queryForAll() {
        return dao.queryForAll();
    } 

    public void save(Provider provider) {
    	// Record when this provider was last saved locally
    	provider.setInternalLastUpdated(new Date());
		// createOrUpdate picks insert or update by id, so a provider read back through getByLatLng
		// updates its existing row.
		dao.createOrUpdate(provider);
    }

    public int delete(Provider provider) {
        return dao.delete(provider);
    }

    public void refresh(Provider provider) {
        dao.refresh(provider);
    }
    
    public Provider getByLatLng(LatLng latLng, int serviceType) {
    	Provider provider = null;
    	try {
            QueryBuilder<Provider, Integer> providerQueryBuilder = dao.queryBuilder();
            // Coordinates are compared by exact double equality on the lat and lng columns, so a
            // point that differs even in the last digit matches nothing.
            providerQueryBuilder.where().eq("lat", latLng.latitude).and().eq("lng", latLng.longitude).and().eq("service_type", serviceType);
            PreparedQuery<Provider> providerPreparedQuery = providerQueryBuilder.prepare();
            // Returns the first match, or null when none exists.
            provider = dao.queryForFirst(providerPreparedQuery);  
        }
    	catch (SQLException e) {
 			e.printStackTrace();
 		}
    	
		return provider;  
    }
    
    
    public ArrayList<Provider> getProvidersInBounds(LatLng northEast, LatLng southWest) {
    	ArrayList<Provider> result = null;
    	try {
            QueryBuilder<Provider, Integer> providerQueryBuilder = dao.queryBuilder();
            // Both bounds are inclusive and each coordinate is tested separately, so rows match
            // only when southWest's values are not above northEast's. Example: NE (40, -70) and SW
            // (38, -75) match a provider at (39, -72).
            providerQueryBuilder.where().le("lat", northEast.latitude).and().ge("lat", southWest.latitude).
            	and().le("lng", northEast.longitude).and().ge("lng", southWest.longitude);
            PreparedQuery<Provider> providerPreparedQuery = providerQueryBuilder.prepare();
            result = (ArrayList<Provider>)dao.query(providerPreparedQuery);
        }
    	catch (SQLException e) {
 			e.printStackTrace();
 		}
    	
		return result;  
    }
        
    public ArrayList<Provider> getProvidersInBoundsWithServiceType(LatLng northEast, LatLng southWest, int serviceType) {
    	ArrayList<Provider> result = null;
    	try {
            QueryBuilder<Provider, Integer> providerQueryBuilder = dao.queryBuilder();
            // Same box as getProvidersInBounds, with the service type added as a final filter.
            providerQueryBuilder.where().le("lat", northEast.latitude).and().ge("lat", southWest.latitude).
            	and().le("lng", northEast.longitude).and().ge("lng", southWest.longitude).
            	and().eq("service_type", serviceType);
            PreparedQuery<Provider> providerPreparedQuery = providerQueryBuilder.prepare();
            result = (ArrayList<Provider>)dao.query(providerPreparedQuery);
        }
    	catch (SQLException e) {
 			e.printStackTrace();
 		}
    	
		return result;  
    }
}
