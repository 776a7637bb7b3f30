/*
 * Wraps ORMLite's runtime DAO for service groups, covering list, save, delete, refresh and lookup
 * by service type. Saving a new group also gives it an empty providers foreign collection.
 */
package gov.mellatro.locator.android.dal;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import gov.mellatro.locator.android.datatype.ServiceGroup;

import java.sql.SQLException;
import java.util.List;

public class ServiceGroupRepo {  
	DatabaseHelper dbHelper = null;
	RuntimeExceptionDao<ServiceGroup, Integer> dao;
	
	public ServiceGroupRepo(DatabaseHelper dbHelper) {
        dao = dbHelper.getRuntimeExceptionDao(ServiceGroup.class);
        this.dbHelper = dbHelper;
	}

    public List<ServiceGroup> queryForAll() {
        return dao.queryForAll();
    } 

    public void save(ServiceGroup serviceGroup) {
		// Assign an empty providers collection only when the group was newly created, not when it was updated
		if (dao.createOrUpdate(serviceGroup).isCreated()) {		
			dao.assignEmptyForeignCollection(serviceGroup, "providers");  
			// Runs only for a newly created row. A group that already existed is saved by
			// createOrUpdate alone, and its providers collection is not reassigned.
			dao.update(serviceGroup); 
		}
    }

    public int delete(ServiceGroup serviceGroup) {
        return dao.delete(serviceGroup);
    }

    public void refresh(ServiceGroup serviceGroup) {
        dao.refresh(serviceGroup);
    }

     public ServiceGroup getByServiceType(int serviceType) {
    	ServiceGroup serviceGroup = null;
    	try {
            QueryBuilder<ServiceGroup, Integer> serviceGroupQueryBuilder = dao.queryBuilder();
            // Filters on the service_type column. With several matching rows only the first one
            // returned is used, and null comes back when none match or on SQLException.
            serviceGroupQueryBuilder.where().eq("service_type", serviceType);
            PreparedQuery<ServiceGroup> serviceGroupPreparedQuery = serviceGroupQueryBuilder.prepare();
            serviceGroup = dao.queryForFirst(serviceGroupPreparedQuery);  
        }
    	catch (SQLException e) {
 			e.printStackTrace();
 		}
    	return serviceGroup;    	
    }
}
