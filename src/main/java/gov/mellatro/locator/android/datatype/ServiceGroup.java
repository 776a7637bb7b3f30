package gov.mellatro.locator.android.datatype;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One kind of service (a Constants.TestingServices code) and the providers saved under it.
 */
@DatabaseTable(tableName = "service_groups")
public class ServiceGroup {
    @DatabaseField(index = true, canBeNull = false, generatedId = true)
    private int id;

    @DatabaseField(index = true, columnName = "service_type")
    private int serviceType;

    @ForeignCollectionField
    private ForeignCollection<Provider> providers;

    public ServiceGroup() {
        // for ORMLite
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
}
