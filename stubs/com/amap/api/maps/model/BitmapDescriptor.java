// Stand-in for AMap BitmapDescriptor (navi-3dmap jar): a marker image, kept as a Bitmap and/or a resource id.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The image, or null for a resource descriptor (not decoded here) or the default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in read-back: the drawable id given to fromResource, else 0. */
    public int getResourceId() {
        return resourceId;
    }
}
