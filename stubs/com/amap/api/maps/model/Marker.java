// Stand-in for AMap Marker (navi-3dmap jar): only the members this app calls. A marker kept on the stand-in map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private static int nextId;

    private final String id;
    private final AMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean draggable;
    private String title;
    private String snippet;
    private boolean visible = true;
    private boolean clickable = true;
    private boolean removed;
    private boolean infoWindowShown;
    private float zIndex;
    private float rotateAngle;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions options) {
        // The options' anchor is not copied into the marker, so it has no effect in this stub,
        // unlike AMap, which places the icon on the position by that anchor.
        this.map = map;
        this.id = "Marker" + (++nextId);
        this.rotateAngle = options.getRotateAngle();
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.draggable = options.isDraggable();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    /** Unique among the markers made in this process. */
    public String getId() {
        return id;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /** Marks the info window as shown (nothing is drawn). */
    public void showInfoWindow() {
        if (!removed) {
            infoWindowShown = true;
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Draws this marker above the map's other markers (its z-index becomes the highest). */
    public void setToTop() {
        float top = zIndex;
        for (Marker m : map.getMapScreenMarkers()) {
            if (m != this) {
                top = Math.max(top, m.zIndex + 1);
            }
        }
        zIndex = top;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        removed = true;
        infoWindowShown = false;
        map.removeOverlay(this);
    }

    public boolean isRemoved() {
        return removed;
    }
}
