// Stand-in for AMap search RideRouteResult (search jar): only named by this app's listener signatures;
// the stand-in plans no ride routes, so none is ever made.
package com.amap.api.services.route;

public class RideRouteResult {
    private RideRouteResult() {
    }
}
