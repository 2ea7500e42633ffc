/*
 * Shows a work item's route on a Mapbox map, with a bottom-sheet list of its stops. Personnel,
 * tour-guide and school items that carry a second route also get two buttons for switching between
 * the routes. The work item arrives as a parcelable argument from newInstance, and setupViews
 * binds its first route to the list adapter; once the map style loads, drawRoutePreview draws
 * whichever route the adapter holds. The route buttons swap the adapter's route and redraw, and
 * tapping a list row enlarges the matching pin and zooms to it. drawRoutePreview fills the shared
 * markers list in row order, and getWorkItemRoute sets serviceType, which decides whether a start
 * pin exists and how rows map to pins.
 */
package com.valdaro.vitadrive.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.adapter.WorkItemRouteListViewAdapter;
import com.valdaro.vitadrive.model.entity.ServiceType;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;
import com.valdaro.vitadrive.model.entity.workItem.WorkItemRoute;
import com.valdaro.vitadrive.utility.Vibration;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WorkItemRoutePreviewFragment extends AbstractFragment {
    public static final String TAG = WorkItemRoutePreviewFragment.class.getName();

    /**
     * Bundle key under which newInstance stores the work item; setupViews and registerViewEvents
     * read it back, so the fragment must be built through newInstance or getArguments() returns
     * null and both methods fail.
     */
    private static final String EXTRA_WORK_ITEM = WorkItemRoutePreviewFragment.class.getSimpleName() + "_extra_work_item";

    private ImageButton ibClose;
    /**
     * Holds the two route buttons; shown by setupViews only when isMultipleSelection is true, and
     * hidden by getWorkItemRoute for transfer items.
     */
    private LinearLayout llSelectionContainer;
    private Button btnFirstRoute;
    private Button btnSecondRoute;
    /**
     * Indicator views under the two route buttons; each button handler shows its own indicator and
     * hides the other.
     */
    private View viewFirstRoute;
    private View viewSecondRoute;


    private MapView mapView;
    private LinearLayout bottomSheet;
    /**
     * Drives the bottom sheet that holds the stop list; the map's height is changed alongside its
     * state so the map stays visible above the expanded sheet.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private ListView lvPinLocations;
    ImageButton arrowBottom;
    private RelativeLayout toolbarBottomSheet;
    /**
     * Null until onMapReady runs; drawRoutePreview checks it so that route switches made before
     * the map is ready do not touch the map.
     */
    private MapboxMap mapboxMap;
    /**
     * Set as a side effect of every getWorkItemRoute call and read by drawRoutePreview and the row
     * click handler to skip or offset the start pin for transfer items.
     */
    ServiceType serviceType;

    /**
     * Pins of the route on screen, in the same order as the polyline: start (absent for
     * transfers), then waypoints, then finish. The row click handler indexes into it by list
     * position, so the order must match the adapter's rows.
     */
    private final List<Marker> markers = new ArrayList<>();

    /**
     * Packs the work item into the arguments bundle so it survives fragment recreation; the item
     * must be parcelable.
     */
    public static WorkItemRoutePreviewFragment newInstance(WorkItem workItem) {

        Log.e(TAG,"WorkItemRoutePreviewFragment");
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_WORK_ITEM, workItem);

        WorkItemRoutePreviewFragment workItemRoutePreviewFragment = new WorkItemRoutePreviewFragment();
        workItemRoutePreviewFragment.setArguments(args);

        return workItemRoutePreviewFragment;
    }

    public WorkItemRoutePreviewFragment() {
        // Passes the layout to the base class, which presumably inflates it before initializeViews
        // is called with the resulting root.
        super(R.layout.fragment_work_item_route_preview);
    }

    @Override
    protected void initializeViews(View returnView) {
        ibClose = returnView.findViewById(R.id.ib_close);
        llSelectionContainer = returnView.findViewById(R.id.ll_selection_container);
        btnFirstRoute = returnView.findViewById(R.id.btn_first_route);
        btnSecondRoute = returnView.findViewById(R.id.btn_second_route);
        viewFirstRoute = returnView.findViewById(R.id.view_first_route);
        viewSecondRoute = returnView.findViewById(R.id.view_second_route);

        mapView = returnView.findViewById(R.id.mapView);

        bottomSheet = returnView.findViewById(R.id.bottom_sheet);
        // Looks up the behavior attached to the sheet view in the layout; the sheet must be a
        // child of a CoordinatorLayout with a bottom-sheet behavior or this call throws.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        lvPinLocations = bottomSheet.findViewById(R.id.lv_pin_locations);
        arrowBottom = bottomSheet.findViewById(R.id.ic_arrow_bottom);
        toolbarBottomSheet = bottomSheet.findViewById(R.id.toolbar_bottomsheet);
    }

    @Override
    protected void registerViewEvents() {

        // Any drag snaps the sheet straight to expanded, so the user never leaves it part-way
        // open.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_DRAGGING){
                    // Expanding goes with the down arrow icon and a fixed 700-pixel map height,
                    // the same combination the arrow and toolbar clicks apply when they expand the
                    // sheet.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    Picasso.get().load(R.drawable.ic_arrow_bottom).into(arrowBottom);
                    ViewGroup.LayoutParams params= mapView.getLayoutParams();
                    params.height=700;
                    mapView.setLayoutParams(params);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });



        // Toggles the sheet: when it is not expanded it expands and shrinks the map to 700 pixels;
        // when expanded it restores the map to full height, shows the up arrow and collapses the
        // sheet.
        arrowBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    Picasso.get().load(R.drawable.ic_arrow_bottom).into(arrowBottom);
                    ViewGroup.LayoutParams params= mapView.getLayoutParams();
                    params.height=700;
                    mapView.setLayoutParams(params);
                } else if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    ViewGroup.LayoutParams params= mapView.getLayoutParams();
                    // Map height is restored before collapsing so the map fills the space the
                    // sheet frees.
                    params.height=ViewGroup.LayoutParams.MATCH_PARENT;
                    mapView.setLayoutParams(params);
                    Picasso.get().load(R.drawable.ic_arrow_top).into(arrowBottom);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }

            }
        });

        // Tapping the sheet's toolbar gives the same toggle as the arrow button, so both targets
        // keep the sheet, icon and map height in step.
        toolbarBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    Picasso.get().load(R.drawable.ic_arrow_bottom).into(arrowBottom);
                    ViewGroup.LayoutParams params= mapView.getLayoutParams();
                    params.height=700;
                    mapView.setLayoutParams(params);
                } else if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    ViewGroup.LayoutParams params= mapView.getLayoutParams();
                    params.height=ViewGroup.LayoutParams.MATCH_PARENT;
                    mapView.setLayoutParams(params);
                    Picasso.get().load(R.drawable.ic_arrow_top).into(arrowBottom);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });


        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives haptic feedback, then closes the whole hosting activity rather than just
                // popping this fragment.
                Vibration.doClick();
                getBaseActivity().finish();
            }
        });

        final WorkItem workItem = getArguments().getParcelable(EXTRA_WORK_ITEM);

        // The route buttons only get listeners when the item has a second route; otherwise their
        // container stays hidden and they are never tapped.
        if (isMultipleSelection(workItem)) {
            btnFirstRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Vibration.doClick();

                    // Fetches the first route again on each tap rather than caching it; this also
                    // resets serviceType from the same item.
                    WorkItemRoute workItemRoute1 = getWorkItemRoute(workItem, false);

                    // The tapped button takes the selected colour and the other the deselected
                    // one, so exactly one button reads as active.
                    btnFirstRoute.setBackgroundColor(ContextCompat.getColor(getBaseActivity(), R.color.route_selected_color));
                    btnSecondRoute.setBackgroundColor(ContextCompat.getColor(getBaseActivity(), R.color.route_deselected_color));

                    // Scrolls to the top before swapping the data so the new route's list starts
                    // at its first stop.
                    lvPinLocations.smoothScrollToPosition(0);

                    // Relies on the adapter that setupViews installs; the adapter keeps the
                    // current route, which onStyleLoaded reads if the map was not ready yet.
                    WorkItemRouteListViewAdapter adapter = (WorkItemRouteListViewAdapter) lvPinLocations.getAdapter();
                    adapter.setWorkItemRoute(workItemRoute1);

                    // Redraws the map for the new route; if the map is still loading this returns
                    // and the style callback draws the adapter's route later.
                    drawRoutePreview(workItemRoute1);

                    viewFirstRoute.setVisibility(View.VISIBLE);
                    viewSecondRoute.setVisibility(View.GONE);
                }
            });
            btnSecondRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Vibration.doClick();

                    // Mirror of the first button's handler, loading the second route and swapping
                    // the colours and indicator views.
                    WorkItemRoute workItemRoute2 = getWorkItemRoute(workItem, true);

                    btnFirstRoute.setBackgroundColor(ContextCompat.getColor(getBaseActivity(), R.color.route_deselected_color));
                    btnSecondRoute.setBackgroundColor(ContextCompat.getColor(getBaseActivity(), R.color.route_selected_color));

                    lvPinLocations.smoothScrollToPosition(0);

                    WorkItemRouteListViewAdapter adapter = (WorkItemRouteListViewAdapter) lvPinLocations.getAdapter();
                    adapter.setWorkItemRoute(workItemRoute2);

                    drawRoutePreview(workItemRoute2);

                    viewFirstRoute.setVisibility(View.GONE);
                    viewSecondRoute.setVisibility(View.VISIBLE);
                }
            });
        }

        // Maps the tapped row to a pin, enlarges that pin, shrinks all others and zooms the camera
        // onto the tapped one.
        lvPinLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                WorkItemRouteListViewAdapter adapter = (WorkItemRouteListViewAdapter) lvPinLocations.getAdapter();
                // The row is marked selected even when no pin matches it, as with a transfer's
                // first row.
                adapter.setSelectedItem(position);
                // Example: a transfer with two waypoints has markers [waypoint0, waypoint1,
                // finish]; row 0 returns here, and row 3 becomes index 2, the finish pin. For
                // other types markers start with the start pin, so the row index is used as is.
                if (serviceType == ServiceType.TRANSFER && --position < 0)
                    return; // a transfer has no start pin: its rows are one ahead of its pins



                CameraPosition cameraPosition = null;
                // Each marker is classed by the title drawInitialRoutePreview gave it, not by its
                // list index, to pick its normal or big icon.
                for (Marker marker : markers) {

                    // Title set on the start pin in drawRoutePreview.
                    if (marker.getTitle().equals("Başlangıç Noktası")){
                        if (marker.equals(markers.get(position))) {
                            marker.setIcon(IconFactory.getInstance(getBaseActivity()).fromResource(R.drawable.start_pin_big));
                            // Start and finish pins zoom to level 18 facing bearing 180 with a
                            // 30-degree tilt over 2000 ms.
                            cameraPosition = new CameraPosition.Builder()
                                    .target(new LatLng(markers.get(position).getPosition().getLatitude(), markers.get(position).getPosition().getLongitude())) // Sets the new camera position
                                    .zoom(18) // Sets the zoom
                                    .bearing(180) // Rotate the camera
                                    .tilt(30) // Set the camera tilt
                                    .build();

                            mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000);

                        }else {
                            marker.setIcon(IconFactory.getInstance(getBaseActivity()).fromResource(R.drawable.start_pin));
                            // Every pin other than the tapped one also requests a bounds animation
                            // with 90-pixel padding.
                            moveCameraToMarkers(90);


                        }

                    }else if (marker.getTitle().equals("Bitiş Noktası")){

                        if (marker.equals(markers.get(position))) {
                            marker.setIcon(IconFactory.getInstance(getBaseActivity()).fromResource(R.drawable.finish_pin_big));
                            cameraPosition = new CameraPosition.Builder()
                                    .target(new LatLng(markers.get(position).getPosition().getLatitude(), markers.get(position).getPosition().getLongitude())) // Sets the new camera position
                                    .zoom(18) // Sets the zoom
                                    .bearing(180) // Rotate the camera
                                    .tilt(30) // Set the camera tilt
                                    .build();

                            mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000);
                        }else {
                            marker.setIcon(IconFactory.getInstance(getBaseActivity()).fromResource(R.drawable.finish_pin));
                            moveCameraToMarkers(90);
                        }


                    }else{

                        if (marker.equals(markers.get(position))){
                            marker.setIcon(IconFactory.getInstance(getBaseActivity()).fromResource(R.drawable.waypoint_pin_big));
                            marker.setTitle("Yolcu");
                            // Waypoints zoom one level less than start and finish pins, to level
                            // 17.
                            cameraPosition = new CameraPosition.Builder()
                                    .target(new LatLng(markers.get(position).getPosition().getLatitude(), markers.get(position).getPosition().getLongitude())) // Sets the new camera position
                                    .zoom(17) // Sets the zoom
                                    .bearing(180) // Rotate the camera
                                    .tilt(30) // Set the camera tilt
                                    .build();

                            mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000);

                        }else {

                            marker.setIcon(IconFactory.getInstance(getBaseActivity()).fromResource(R.drawable.waypoint_pin));
                            moveCameraToMarkers(90);
                        }

                    }

                }

                // the other pins' bounds animations would cancel the zoom to the tapped pin
                if (cameraPosition != null)
                    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000);
            }
        });
    }


    @Override
    protected void setupViews() {
        // Reads the same work item as registerViewEvents; getWorkItemRoute also sets serviceType
        // here before anything is drawn.
        final WorkItem workItem = getArguments().getParcelable(EXTRA_WORK_ITEM);

        final WorkItemRoute finalFirstWorkItemRoute = getWorkItemRoute(workItem, false);
        // When the first route is missing nothing is set up: the list gets no adapter and the map
        // is never requested.
        if (finalFirstWorkItemRoute != null) {
            if (isMultipleSelection(workItem)) {
                btnFirstRoute.setText(finalFirstWorkItemRoute.getTitle());
                // Safe to dereference because isMultipleSelection just returned true, which means
                // the second route is non-null.
                btnSecondRoute.setText(getWorkItemRoute(workItem, true).getTitle());
                llSelectionContainer.setVisibility(View.VISIBLE);
            }

            // The adapter starts with the first route and afterwards is the single record of which
            // route is shown.
            lvPinLocations.setAdapter(new WorkItemRouteListViewAdapter(this, finalFirstWorkItemRoute));


            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull MapboxMap mapboxMap) {
                    WorkItemRoutePreviewFragment.this.mapboxMap = mapboxMap;
                    // Drawing waits for the style to load, since markers and polylines are added
                    // to the styled map.
                    mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                        @Override
                        public void onStyleLoaded(@NonNull Style style) {
                            // Draws the adapter's current route rather than the first one, so a
                            // route picked before the map was ready is the one drawn.
                            drawRoutePreview(((WorkItemRouteListViewAdapter) lvPinLocations.getAdapter()).getWorkItemRoute());

                        }
                    });
                }
            });

        }
    }

    private void drawRoutePreview(WorkItemRoute workItemRoute) {
        // Nothing is drawn until the map exists; onStyleLoaded calls back into this method once it
        // does.
        if (mapboxMap == null)
            return; // the map draws the chosen route when it is ready
       // Both the map's annotations and the markers list are emptied together so list indexes keep
       // matching only the pins now on the map.
       mapboxMap.clear();
        markers.clear();

        LatLng startLatLng = new LatLng(workItemRoute.getStartLocation().getLocation().getLatitude(), workItemRoute.getStartLocation().getLocation().getLongitude());

        // A null waypoint list counts as zero waypoints, giving a route of just start and finish,
        // or only finish for a transfer.
        int wayPointCount = workItemRoute.getWayPoints() == null ? 0 : workItemRoute.getWayPoints().size();
        LatLng[] wayPointLatLngs = new LatLng[wayPointCount];
        for (int i = 0; i < wayPointCount; i++) {
            wayPointLatLngs[i] = new LatLng(workItemRoute.getWayPoints().get(i).getLocation().getLatitude(), workItemRoute.getWayPoints().get(i).getLocation().getLongitude());
        }

        LatLng finishLatLng = new LatLng(workItemRoute.getFinishLocation().getLocation().getLatitude(), workItemRoute.getFinishLocation().getLocation().getLongitude());

        // One black 6-pixel line joins the stops in the same order they are added as markers.
        PolylineOptions polylineOptions = new PolylineOptions()
                .color(Color.BLACK)
                .width(6);



        // Transfers get no start pin and their line begins at the first waypoint; example: a
        // transfer with one waypoint gives markers [waypoint, finish] and a single line segment
        // between them.
        if (serviceType!=ServiceType.TRANSFER){
            Marker startMarker = mapboxMap.addMarker(new MarkerOptions()
                    .position(startLatLng)
                    .icon(IconFactory.getInstance(getBaseActivity()).fromResource(R.drawable.start_pin)));
            startMarker.setTitle("Başlangıç Noktası");
            markers.add(startMarker);
            polylineOptions.add(startLatLng);
        }

        for (LatLng wayPointLatLng : wayPointLatLngs) {
            Marker wayPointMarker = mapboxMap.addMarker(new MarkerOptions()
                    .position(wayPointLatLng)
                    .icon(IconFactory.getInstance(getBaseActivity()).fromResource(R.drawable.waypoint_pin)));
            wayPointMarker.setTitle("yolcu");
            markers.add(wayPointMarker);
            polylineOptions.add(wayPointLatLng);
        }

        // The finish pin is always added last, so it is the last entry in markers.
        Marker finishMarker = mapboxMap.addMarker(new MarkerOptions()
                .position(finishLatLng)
                .icon(IconFactory.getInstance(getBaseActivity()).fromResource(R.drawable.finish_pin)));
        finishMarker.setTitle("Bitiş Noktası");

        markers.add(finishMarker);
        polylineOptions.add(finishLatLng);

        mapboxMap.addPolyline(polylineOptions);

        // Fits the camera to all pins with 50 pixels of padding once the route is drawn.
        moveCameraToMarkers(50);
    }

    /**
     * Frames every pin in the markers list with the given padding in pixels, animating from the
     * current camera.
     */
    private void moveCameraToMarkers(int padding) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            boundsBuilder.include(marker.getPosition());
        }

        try {


            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
            mapboxMap.animateCamera(cameraUpdate);

        }
        catch (Exception e){
            // bounds cannot be built from fewer than two markers; camera stays as it is
        }
    }


    /**
     * True only for personnel, tour-guide and school items whose second route exists; all other
     * service types show a single route. Calling it also sets serviceType through
     * getWorkItemRoute.
     */
    private boolean isMultipleSelection(WorkItem workItem) {
        boolean multipleSelection;
        switch (workItem.getServiceType()) {
            case PERSONNEL: {
                multipleSelection = getWorkItemRoute(workItem, true) != null;
                break;
            }
            case TOUR_GUIDE: {
                multipleSelection = getWorkItemRoute(workItem, true) != null;
                break;
            }
            case SCHOOL: {
                multipleSelection = getWorkItemRoute(workItem, true) != null;
                break;
            }
            default: {
                multipleSelection = false;
            }
        }

        return multipleSelection;
    }

    /**
     * Returns the first or second route of the item's matching service object, or null when that
     * route is missing or the type is not handled. Personnel, tour-guide and school items expect
     * their service object to be non-null. Ring, private and transfer items only have a first
     * route, and the flag is ignored for them.
     */
    private WorkItemRoute getWorkItemRoute(WorkItem workItem, boolean secondWorkItemRoute) {

        // Stored on every call so drawRoutePreview and the row click handler know whether the
        // start pin is skipped.
        serviceType = workItem.getServiceType();
        WorkItemRoute workItemRoute;

        switch (workItem.getServiceType()) {
            case PERSONNEL: {

                if (secondWorkItemRoute) {
                    if (workItem.getPersonnelService().getSecondItemRoute() != null) {

                        workItemRoute = workItem.getPersonnelService().getSecondItemRoute();
                    } else {
                        return null;
                    }
                } else {
                    if (workItem.getPersonnelService().getFirstItemRoute() != null) {

                        workItemRoute = workItem.getPersonnelService().getFirstItemRoute();
                    } else {
                        return null;
                    }
                }
                break;
            }
            case TOUR_GUIDE: {

                if (secondWorkItemRoute) {
                    if (workItem.getTourGuideService().getSecondItemRoute() != null) {

                        workItemRoute = workItem.getTourGuideService().getSecondItemRoute();
                    } else {
                        return null;
                    }
                } else {
                    if (workItem.getTourGuideService().getFirstItemRoute() != null) {

                        workItemRoute = workItem.getTourGuideService().getFirstItemRoute();
                    } else {
                        return null;
                    }
                }
                break;
            }
            case SCHOOL: {

                if (secondWorkItemRoute) {
                    if (workItem.getSchoolService().getSecondItemRoute() != null) {

                        workItemRoute = workItem.getSchoolService().getSecondItemRoute();
                    } else {
                        return null;
                    }
                } else {
                    if (workItem.getSchoolService().getFirstItemRoute() != null) {

                        workItemRoute = workItem.getSchoolService().getFirstItemRoute();
                    } else {
                        return null;
                    }
                }
                break;
            }
            // Ring, private and transfer routes are returned even if null, unlike the three types
            // above which return null explicitly.
            case RING: {
                workItemRoute = workItem.getRingService().getFirstItemRoute();
                break;
            }

            case PRIVATE:{

                workItemRoute = workItem.getPrivateService().getFirstItemRoute();
                break;
            }
            case TRANSFER:{

                workItemRoute = workItem.getTransferService().getFirstItemRoute();
                // Hides the route buttons for transfers, a view change made inside what otherwise
                // only looks up data; llSelectionContainer must already be found.
                llSelectionContainer.setVisibility(View.GONE);
                break;
            }
            default: {
                return null;
            }
        }

        return workItemRoute;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map view must receive the fragment's lifecycle calls; each lifecycle override below
        // forwards the matching event to it.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        mapView.onStart();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the map view's resources when the fragment's view goes away.
        mapView.onDestroy();
    }
}
