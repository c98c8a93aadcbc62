/*
 * Keeps a latitude and a longitude as doubles, in that argument order; the getters return them
 * unchanged, with no range check.
 */
package ai.begin.android.feature.instructions.location;

/**
 * A point given by the app, in degrees.
 */
public class LocationModel {
    double latitude;
    double longitude;

    public LocationModel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
