// Stand-in for AMap search BusRouteResult (search jar): only named by this app's listener signatures;
// the stand-in plans no bus routes, so none is ever made.
package com.amap.api.services.route;

public class BusRouteResult {
    private BusRouteResult() {
    }
}
