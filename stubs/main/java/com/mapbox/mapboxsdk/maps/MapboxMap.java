// Stand-in for the Mapbox Maps SDK's MapboxMap (com.mapbox.mapboxsdk:mapbox-android-sdk): keeps markers, polylines, camera and style; renders nothing.
package com.mapbox.mapboxsdk.maps;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    private static final int TILE_SIZE = 512;
    private static final double MAX_ZOOM = 25.5;

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final LocationComponent locationComponent;
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).tilt(0).bearing(0).build();
    private Style style;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private View infoWindow;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.locationComponent = new LocationComponent(this);
    }

    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        // The callback runs at once, before setStyle returns; in the Mapbox SDK the style loads
        // later and the callback comes after that.
        this.style = new Style(uri);
        if (callback != null) {
            callback.onStyleLoaded(style);
        }
    }

    public Style getStyle() {
        return style;
    }

    @NonNull
    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public Marker addMarker(@NonNull MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        markers.add(marker);
        return marker;
    }

    @NonNull
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Polyline addPolyline(@NonNull PolylineOptions polylineOptions) {
        Polyline polyline = polylineOptions.getPolyline();
        polylines.add(polyline);
        return polyline;
    }

    @NonNull
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // removes all markers and polylines (and an open info window)
    public void clear() {
        deselectMarkers();
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(@NonNull CameraUpdate update) {
        CameraPosition position = update.getCameraPosition(this);
        if (position != null) {
            this.cameraPosition = new CameraPosition.Builder(cameraPosition).target(position.target != null ? position.target : cameraPosition.target)
                    .zoom(position.zoom >= 0 ? position.zoom : cameraPosition.zoom)
                    .tilt(position.tilt >= 0 ? position.tilt : cameraPosition.tilt)
                    .bearing(position.bearing >= 0 ? position.bearing : cameraPosition.bearing)
                    .build();
        }
    }

    // no animation: the camera is where it ends at once
    public void animateCamera(@NonNull CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(@NonNull CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    @NonNull
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    // the camera that shows the bounds inside the map view less the padding (left, top, right, bottom), in Web Mercator
    public CameraPosition getCameraForLatLngBounds(@NonNull LatLngBounds bounds, @NonNull int[] padding) {
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : TILE_SIZE;
        int height = mapView.getHeight() > 0 ? mapView.getHeight() : TILE_SIZE;
        double usableWidth = Math.max(1, width - padding[0] - padding[2]);
        double usableHeight = Math.max(1, height - padding[1] - padding[3]);
        double spanX = (bounds.getLonEast() - bounds.getLonWest()) / 360.0;
        double spanY = Math.abs(mercatorY(bounds.getLatNorth()) - mercatorY(bounds.getLatSouth()));
        double zoomX = spanX > 0 ? log2(usableWidth / (spanX * TILE_SIZE)) : MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(usableHeight / (spanY * TILE_SIZE)) : MAX_ZOOM;
        double zoom = Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        return new CameraPosition.Builder().target(bounds.getCenter()).zoom(zoom).tilt(0).bearing(0).build();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
        this.infoWindowAdapter = infoWindowAdapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    // A tap on a marker: the click listener first; unless it took the tap, the marker is selected (its info window opens).
    public boolean onMarkerTapped(@NonNull Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        selectMarker(marker);
        return true;
    }

    // opens the marker's info window (the adapter's view, else its title and snippet) inside the map view
    public void selectMarker(@NonNull Marker marker) {
        deselectMarkers();
        View view = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (view == null) {
            TextView text = new TextView(mapView.getContext());
            text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
            view = text;
        }
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        infoWindow = view;
        // The info window is added with default layout params and is not placed above the marker,
        // as it is in the Mapbox SDK.
        mapView.addView(view);
    }

    public void deselectMarkers() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindow = null;
        }
    }

    void onStart() {
        locationComponent.onStart();
    }

    void onStop() {
        locationComponent.onStop();
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public interface InfoWindowAdapter {

        View getInfoWindow(@NonNull Marker marker);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(@NonNull Marker marker);
    }
}
