/*
 * Decides whether the app may move on to the splash screen, re-running a chain of checks each time
 * the fragment starts: network, Google Play services, both location permissions, the GPS provider
 * and then the camera permission. Failed network, Play services or GPS checks show an error box
 * whose button finishes the host activity. Missing permissions lead to an explanation dialog or a
 * runtime request, and onRequestPermissionsResult picks the chain up again. When every check
 * passes, the fragment replaces itself in fragment_container with SplashFragment and hands on the
 * isPush argument.
 */
package com.valdaro.vitadrive.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.utility.NetworkUtil;
import com.valdaro.vitadrive.utility.view.MessageBox;

public class PermissionsFragment extends AbstractFragment {
    public final static String TAG = PermissionsFragment.class.getName();

    /**
     * Passed only to the Play services error dialog. The two permission codes below are what
     * onRequestPermissionsResult uses to tell the location and camera replies apart.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9001;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 9002;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 9003;

    public PermissionsFragment() {
        super(R.layout.fragment_permissions);
    }

    /**
     * isPush must be non-null, because putBoolean unboxes it. Every route to SplashFragment reads
     * it back with a default of false.
     */
    public static PermissionsFragment newInstance(Boolean isPush) {
        PermissionsFragment fragment = new PermissionsFragment();
        Bundle args = new Bundle();
        args.putBoolean("isPush", isPush);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Runs on every start, so coming back from the settings screen or a system dialog re-runs the
     * whole chain from the network check.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Connectivity is checked first. The box's only button finishes the activity, so the app
        // cannot go on while offline.
        if (!NetworkUtil.isOnline(getBaseActivity())) {

            MessageBox.show(getBaseActivity(), R.string.error, R.string.internet_connection_required, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getBaseActivity().finish();
                }
            });
        } else {

            // A false result here means the error box below is shown; for resolvable errors the
            // helper may also have shown Play's own dialog.
            if (isGooglePlayServiceAvailable()) {
                // A missing permission does not trigger a request straight away. The custom dialog
                // is shown, and the request only happens if the user confirms it.
                if (!isLocationPermissionsGranted()) {
                    showPermissionLocationDialogFragment();
                } else {

                    LocationManager locationManager = (LocationManager)
                            getActivity().getSystemService(Context.LOCATION_SERVICE);

                    // Only the GPS provider counts; a device with just network location enabled
                    // still gets the error box.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        MessageBox.show(getBaseActivity(), R.string.error, R.string.location_connection_required, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getBaseActivity().finish();
                            }
                        });
                    } else if (isCameraPermissionGranted()) {
                        // Replacing this fragment removes it from the container, so these checks
                        // stop running once navigation succeeds.
                        boolean isPush = getArguments().getBoolean("isPush", false);
                        beginTransaction().replace(R.id.fragment_container, SplashFragment.newInstance(isPush)).commit();
                    } else {
                        requestCameraPermission();
                    }
                }
            } else {
                MessageBox.show(getBaseActivity(), R.string.error, R.string.google_play_service_error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getBaseActivity().finish();
                    }
                });
            }
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For a user-resolvable error it shows Play's
     * resolution dialog and returns false. A non-resolvable error shows nothing here and also
     * returns false, leaving the message to the caller.
     */
    private boolean isGooglePlayServiceAvailable() {

        boolean isAvailable = false;
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getBaseActivity());

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(getBaseActivity(), resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();

                // The listener is attached after show() but still fires on the later dismissal.
                // Only SERVICE_INVALID finishes the activity; other resolvable codes leave it
                // open.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        if (resultCode == ConnectionResult.SERVICE_INVALID) {
                            getBaseActivity().finish();
                        }
                    }
                });
            }
        } else {
            isAvailable = true;
        }

        return isAvailable;
    }

    /**
     * Both fine and coarse must be granted; for example, a coarse-only grant returns false and
     * sends onStart back to the explanation dialog.
     */
    private boolean isLocationPermissionsGranted() {
        return ActivityCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result depends only on whether CAMERA is granted.
     */
    private boolean isCameraPermissionGranted() {
        return ActivityCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the system says a rationale is warranted for either location permission, the request
     * waits until the user taps OK on the snackbar. Otherwise it is sent immediately; either way
     * the answer arrives in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        final String finalPermissions[] = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean shouldProvideRationale =
                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ||
                        shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (shouldProvideRationale) {
            MessageBox.SnackBar.showSnackbar(getBaseActivity(), R.string.location_permission_denied_explanation, R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions(finalPermissions,
                                    LOCATION_PERMISSION_REQUEST_CODE);
                        }
                    });
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Same pattern as the location request, for the single CAMERA permission.
     */
    private void requestCameraPermission() {
        boolean shouldProvideRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);

        if (shouldProvideRationale) {
            MessageBox.SnackBar.showSnackbar(getBaseActivity(), R.string.camera_permission_denied_explanation,
                    R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    CAMERA_PERMISSION_REQUEST_CODE);
                        }
                    });
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Continues the onStart chain after a system permission prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An empty result array, which happens when the prompt is interrupted, leaves
            // everything as is until the next onStart.
            if (grantResults.length > 0) {

                boolean isPermissionsGranted = true;

                // Reads the first two results, one for each of the two permissions sent under this
                // request code.
                for (int i = 0; i < 2; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isPermissionsGranted = false;
                        break;
                    }
                }

                // From here it goes straight to the camera step, without the GPS provider check
                // that onStart performs.
                if (isPermissionsGranted) {

                    if (isCameraPermissionGranted()) {
                        boolean isPush = getArguments().getBoolean("isPush", false);
                        beginTransaction().replace(R.id.fragment_container, SplashFragment.newInstance(isPush)).commit();
                    } else {
                        requestCameraPermission();
                    }
                } else {
                    // On denial the snackbar action opens this app's system settings page, where
                    // the user can grant the permission by hand.
                    MessageBox.SnackBar.showSnackbar(getBaseActivity(), R.string.location_permission_denied_explanation,
                            R.string.settings, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The package name is hard-coded, so it must match the
                                    // application id for the settings page to open.
                                    Uri uri = Uri.fromParts("package", "com.valdaro.vitadrive", null);
                                    intent.setData(uri);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                }
            }
        } else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {

                boolean isPermissionsGranted = true;

                // Checks every returned result; only one, CAMERA, is requested under this code.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isPermissionsGranted = false;
                        break;
                    }
                }

                // Camera is the last step, so a grant goes straight to the splash screen.
                if (isPermissionsGranted) {
                    boolean isPush = getArguments().getBoolean("isPush", false);
                    beginTransaction().replace(R.id.fragment_container, SplashFragment.newInstance(isPush)).commit();
                } else {
                    MessageBox.SnackBar.showSnackbar(getBaseActivity(), R.string.camera_permission_denied_explanation,
                            R.string.settings, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", "com.valdaro.vitadrive", null);
                                    intent.setData(uri);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                }
            }
        }
    }

    /**
     * Builds a non-cancelable custom dialog with a transparent window background, so only the
     * layout's own shape shows.
     */
    public void showPermissionLocationDialogFragment() {
        Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_location_permission);
        dialog.setCancelable(false);
        TextView confirm = (TextView) dialog.findViewById(R.id.lbl_ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.lbl_cancel);
        // Cancel does not request anything. It only offers the settings shortcut, so the
        // permission stays missing until onStart runs again.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MessageBox.SnackBar.showSnackbar(getBaseActivity(), R.string.location_permission_denied_explanation, R.string.settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", "com.valdaro.vitadrive", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kullanıcı izin verdiği takdirde konum izni isteyeceğiz.  İzin isteme işlemini aşağıdaki yardımcı metod ile işlettik.
                requestLocationPermission();
                // Dismisses after calling requestLocationPermission, which may only show a
                // rationale snackbar rather than the system prompt.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
