/*
 * Holds one service provider in three forms: an ORMLite row in providers, a Parcelable passed
 * between Android components, and fields filled from a JSON search result. providerFromJSONObject
 * builds an instance through updateFromJSONObject, then stamps the service type, and returns null
 * when the JSON is incomplete. writeToParcel and readFromParcel must list the same fields in the
 * same order, since a Parcel holds no field names. The distance field is neither stored nor
 * parceled and stays -1 until setDistance is called.
 */
package gov.mellatro.locator.android.datatype;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "providers")
public class Provider implements Parcelable {

    /**
     * JSON key names read by updateFromJSONObject. PROVIDER_ID_KEY feeds providerId, not the
     * generated id column, and LAT_KEY and LNG_KEY are read inside the nested POINT_KEY object.
     */
    static final String PROVIDER_ID_KEY = "id";
    static final String TITLE_KEY = "title";
    static final String LINK_KEY = "link";
    static final String STREET_ADDRESS_KEY = "streetAddress";
    static final String LOCALITY_KEY = "locality";
    static final String REGION_KEY = "region";
    static final String POSTAL_CODE_KEY = "postalCode";
    static final String TELEPHONE_KEY = "telephone";
    static final String CATEGORIES_KEY = "categories";
    static final String POINT_KEY = "point";
    static final String LAT_KEY = "lat";
    static final String LNG_KEY = "long";
    static final String UPDATED_KEY = "updated";

    /**
     * Local row key generated by ORMLite on insert. JSON parsing never sets it, so a freshly
     * parsed provider keeps 0 until saved.
     */
    @DatabaseField(index = true, canBeNull = false, generatedId = true)
    private int id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String link;

    /**
     * Identifier taken from the JSON "id" key; it is indexed and required, so a row cannot be
     * stored without it.
     */
    @DatabaseField(index = true, canBeNull = false, columnName = "provider_id")
    private String providerId;

    @DatabaseField(columnName = "street_address")
    private String streetAddress;

    @DatabaseField
    private String locality;

    @DatabaseField
    private String region;

    @DatabaseField(columnName = "postal_code")
    private String postalCode;

    @DatabaseField
    private String telephone;

    @DatabaseField
    private String categories;

    @DatabaseField
    private double lat;

    @DatabaseField
    private double lng;

    @DatabaseField
    private String updated;

    /**
     * Numeric category code that the map code compares with Constants.TestingServices codes to
     * pick icons and to count providers; indexed for lookups by type.
     */
    @DatabaseField(index = true, columnName = "service_type")
    private int serviceType;

    /**
     * The ServiceGroup whose providers collection holds this row.
     */
    @DatabaseField(foreign = true, columnName = "service_group_id")
    private ServiceGroup serviceGroup;

    /**
     * Not annotated as a database field, so it is neither stored nor parceled; -1 marks that no
     * distance has been set.
     */
    private double distance = -1;

    public Provider() {
    }

    /**
     * Field initializers run before readFromParcel, so distance starts at -1 here as well.
     */
    public Provider(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public String toString() {
        return "Provider{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", link='" + link + '\'' +
                ", providerId='" + providerId + '\'' +
                ", streetAddress='" + streetAddress + '\'' +
                ", locality='" + locality + '\'' +
                ", region='" + region + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", telephone='" + telephone + '\'' +
                ", categories='" + categories + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", updated='" + updated + '\'' +
                ", serviceType=" + serviceType +
                ", internalLastUpdated=" + internalLastUpdated +
                '}';
    }

    public int getId() {

        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Joins the parts with a newline after the street, ", " after the locality and a space before
     * the postal code, each added only when the part next to it is not null. For "1 A St", "Town",
     * "ST", "00001" the result is "1 A St\nTown, ST 00001". String concatenation writes a null
     * part as the text "null".
     */
    public String getFullAddress() {
        String fullAddress = "";
        fullAddress += streetAddress;
        if( streetAddress != null ) {
            fullAddress += "\n";
        }
        fullAddress += locality;
        if( locality != null ) {
            fullAddress += ", ";
        }
        fullAddress += region;
        if( postalCode != null ) {
            fullAddress += " ";
        }
        fullAddress += postalCode;
        return fullAddress;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Builds a new LatLng on each call; the map code compares these with equals to find the
     * provider at a marker.
     */
    public LatLng getLatLng() {
        return new LatLng(getLat(), getLng());
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Date when this entity was last updated in any way
     */
    @DatabaseField(columnName = "internal_last_updated")
    private Date internalLastUpdated;

    /**
     * Neither JSON parsing nor parceling sets it, so it holds only what the setter was given or
     * what ORMLite loaded.
     */
    public Date getInternalLastUpdated() {
        return internalLastUpdated;
    }

    public void setInternalLastUpdated(Date internalLastUpdated) {
        this.internalLastUpdated = internalLastUpdated;
    }

    // Json functions
    public void updateFromJSONObject( JSONObject jsonObject ) throws JSONException  {
        // Every key is required. getString and getJSONObject throw JSONException when a key is
        // missing, and the fields set before that point stay changed. The id, serviceType,
        // serviceGroup and date fields are left as they were.
        setTitle(jsonObject.getString(TITLE_KEY));
        setLink(jsonObject.getString(LINK_KEY));
        setProviderId(jsonObject.getString(PROVIDER_ID_KEY));
        setStreetAddress(jsonObject.getString(STREET_ADDRESS_KEY));
        setLocality(jsonObject.getString(LOCALITY_KEY));
        setRegion(jsonObject.getString(REGION_KEY));
        setPostalCode(jsonObject.getString(POSTAL_CODE_KEY));
        setTelephone(jsonObject.getString(TELEPHONE_KEY));
        setCategories(jsonObject.getString(CATEGORIES_KEY));
        // The point object is looked up once for each coordinate, and getDouble throws if a value
        // is not numeric.
        setLat(jsonObject.getJSONObject(POINT_KEY).getDouble(LAT_KEY));
        setLng(jsonObject.getJSONObject(POINT_KEY).getDouble(LNG_KEY));
        setUpdated(jsonObject.getString(UPDATED_KEY));

    }

    /**
     * Returns null instead of throwing when any key is missing or malformed, so callers must check
     * the result; the error goes to the log under the SearchService tag.
     */
    public static Provider providerFromJSONObject(JSONObject jsonObject, int serviceType) {
        Provider provider = new Provider();
        try {
            provider.updateFromJSONObject(jsonObject);
            // Set only after parsing succeeds; on failure the partly filled object is dropped.
            provider.setServiceType(serviceType);
        } catch (JSONException e) {
            Log.e("SearchService", "error creating provider: " + e.toString());
            return null;
        }
        return provider;
    }

    // Parcel functions

    @Override
    public int describeContents(){
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout that readFromParcel reads back, so any field added, removed or
        // moved must change in both methods. serviceGroup, internalLastUpdated and distance are
        // not written.
        dest.writeInt(getId());
        dest.writeString(getTitle());
        dest.writeString(getLink());
        dest.writeString(getProviderId());
        dest.writeString(getStreetAddress());
        dest.writeString(getLocality());
        dest.writeString(getRegion());
        dest.writeString(getPostalCode());
        dest.writeString(getTelephone());
        dest.writeString(getCategories());
        dest.writeDouble(getLat());
        dest.writeDouble(getLng());
        dest.writeString(getUpdated());
        dest.writeInt(getServiceType());
    }

    public void readFromParcel(Parcel source)
    {
        // Reads in exactly writeToParcel's order; a mismatch would shift every later value into
        // the wrong field.
        id = source.readInt();
        title = source.readString();
        link = source.readString();
        providerId = source.readString();
        streetAddress = source.readString();
        locality = source.readString();
        region = source.readString();
        postalCode = source.readString();
        telephone = source.readString();
        categories = source.readString();
        lat = source.readDouble();
        lng = source.readDouble();
        updated  = source.readString();
        serviceType = source.readInt();
    }

    /**
     * Used by Android to rebuild providers from a Parcel, including the provider extra the map
     * puts on the detail Intent.
     */
    public static final Parcelable.Creator<Provider> CREATOR =
            new Parcelable.Creator<Provider>() {
                public Provider createFromParcel(Parcel in) {
                    return new Provider(in);
                }

                public Provider[] newArray(int size) {
                    return new Provider[size];
                }
            };
}
