/*
 * Thin wrapper over ORMLite's runtime DAO for map bounds, taking the DAO from the given helper
 * once at construction.
 */
package gov.mellatro.locator.android.dal;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import gov.mellatro.locator.android.datatype.MapBound;

import java.util.List;

public class MapBoundRepo {  
	DatabaseHelper dbHelper = null;
	RuntimeExceptionDao<MapBound, Integer> dao;
	
	public MapBoundRepo(DatabaseHelper dbHelper) {
        dao = dbHelper.getRuntimeExceptionDao(MapBound.class);
        this.dbHelper = dbHelper;
	}

    public List<MapBound> queryForAll() {
        return dao.queryForAll();
    } 

    public void save(MapBound mapBound) {
		// Inserts when the id has no row yet, otherwise updates that row.
		dao.createOrUpdate(mapBound);
    }

    public int delete(MapBound mapBound) {
        // Returns the number of rows removed.
        return dao.delete(mapBound);
    }

    public void refresh(MapBound mapBound) {
        dao.refresh(mapBound);
    }
}
