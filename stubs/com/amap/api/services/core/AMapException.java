// Stand-in for AMap search AMapException (search jar, needs amap.com): only the members this app calls.
// 1000 is AMap's success code; CODE_STAND_IN_NO_DATA is this stand-in's own code for "nothing matches".
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** Stand-in's own code: the query matched nothing in the stand-in data (or lacked a required point). */
    public static final int CODE_STAND_IN_NO_DATA = 1900;

    private final int errorCode;

    public AMapException(String errorMessage, int errorCode) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
