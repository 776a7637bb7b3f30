/*
 * Opens the SQLite file through ORMLite, creating the service group, provider and map bound tables
 * on first use and rebuilding them when the schema version changes. It also hands out a runtime
 * DAO for providers, created lazily and cached, whose methods throw unchecked exceptions instead
 * of SQLException.
 */
package gov.mellatro.locator.android.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import gov.mellatro.locator.android.datatype.MapBound;
import gov.mellatro.locator.android.datatype.Provider;
import gov.mellatro.locator.android.datatype.ServiceGroup;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
  
	private final String TAG = "DatabaseHelper";
	
    // name of the database file for OrmLite
    private static final String DATABASE_NAME = "appcontent.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops and recreates
     * every table and so loses all stored rows.
     */
    private static final int DATABASE_VERSION = 1;
    private RuntimeExceptionDao<Provider, Integer> providerRuntimeDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
        	TableUtils.createTable(connectionSource, ServiceGroup.class);
        	TableUtils.createTable(connectionSource, Provider.class);
        	TableUtils.createTable(connectionSource, MapBound.class);
        } catch (SQLException e) {
            // SQLException is rethrown unchecked because the overridden signature cannot declare
            // it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
        	// Tables are dropped with ignoreErrors set, so a missing table does not stop the
        	// rebuild, and are then recreated through onCreate.
        	TableUtils.dropTable(connectionSource, ServiceGroup.class, true);
        	TableUtils.dropTable(connectionSource, Provider.class, true);
        	TableUtils.dropTable(connectionSource, MapBound.class, true);
        	onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    public RuntimeExceptionDao<Provider, Integer> getProviderDao() {
        // Created on the first call and returned from the field on later ones.
        if (providerRuntimeDao == null) {
        	providerRuntimeDao = getRuntimeExceptionDao(Provider.class);
        }
        return providerRuntimeDao;
    }
}
