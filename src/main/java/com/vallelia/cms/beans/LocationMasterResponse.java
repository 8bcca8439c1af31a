package com.vallelia.cms.beans;

/**
 * The Class LocationMasterResponse: one location of the location master.
 */
public class LocationMasterResponse {

    /**
     * The location code.
     */
    private String locationCode;

    /**
     * The location name.
     */
    private String locationName;

    /**
     * The latitude, as text.
     */
    private String lattitude;

    /**
     * The longitude, as text.
     */
    private String longitude;

    /**
     * The perimeter, as text.
     */
    private String perimeter;

    /**
     * "Y" when the CE must be at the location to proceed.
     */
    private String geofencing;

    public LocationMasterResponse(String locationCode, String locationName, String lattitude,
                                  String longitude, String perimeter, String geofencing) {
        super();
        this.locationCode = locationCode;
        this.locationName = locationName;
        this.lattitude = lattitude;
        this.longitude = longitude;
        this.perimeter = perimeter;
        this.geofencing = geofencing;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLattitude() {
        return lattitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getGeofencing() {
        return geofencing;
    }

}
