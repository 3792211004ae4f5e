// Stand-in for AMap navi AMapNaviCameraInfo (navi-3dmap jar): only named in this app's listener signatures; no member is used.
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
}
