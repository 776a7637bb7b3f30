/*
 * Persists a rectangular map area in the ORMLite table map_bounds, with its northeast and
 * southwest corners held in long columns and an updated date. getNE and getSW turn the stored
 * corners into LatLng values. getProviders passes those two corners to the provider repository to
 * fetch the providers inside the area.
 */
package gov.mellatro.locator.android.datatype;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gov.mellatro.locator.android.app.Common;
import gov.mellatro.locator.android.dal.Repo;

import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "map_bounds")
public class MapBound {
    /**
     * Generated local key, filled in by ORMLite on insert.
     */
    @DatabaseField(index = true, canBeNull = false, generatedId = true)
    private int id;

    @DatabaseField(columnName = "lat_ne")
    private long latNE;

    @DatabaseField(columnName = "lng_ne")
    private long lngNE;

    @DatabaseField(columnName = "lat_sw")
    private long latSW;

    @DatabaseField(columnName = "lng_sw")
    private long lngSW;

    @DatabaseField
    private Date updated;

    public MapBound() {
        // for ORMLite
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getLatNE() {
        return latNE;
    }

    public void setLatNE(long latNE) {
        this.latNE = latNE;
    }

    public long getLngNE() {
        return lngNE;
    }

    public void setLngNE(long lngNE) {
        this.lngNE = lngNE;
    }

    public long getLatSW() {
        return latSW;
    }

    public void setLatSW(long latSW) {
        this.latSW = latSW;
    }

    public long getLngSW() {
        return lngSW;
    }

    public void setLngSW(long lngSW) {
        this.lngSW = lngSW;
    }

    /**
     * Builds a new repository from the given context on every call, so it needs a live Context.
     */
    public ArrayList<Provider> getProviders(Context ctx) {
        Repo repo = Common.createRepo(ctx);
        return repo.Providers.getProvidersInBounds(getNE(), getSW());
    }

    /**
     * The long corner values widen to double when passed to the LatLng constructor.
     */
    public LatLng getNE() {
        return new LatLng(latNE, lngNE);
    }

    public LatLng getSW() {
        return new LatLng(latSW, lngSW);
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }
}
