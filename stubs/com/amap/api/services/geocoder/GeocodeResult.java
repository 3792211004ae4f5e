// Stand-in for AMap search GeocodeResult (search jar): only named by this app's listener signatures;
// the stand-in does no forward geocoding, so none is ever made.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
