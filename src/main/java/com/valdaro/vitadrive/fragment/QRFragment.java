/*
 * Runs a QR scanner whose views are looked up in the host activity's layout. Each decoded code is
 * sent to the backend together with the stored driver id and, when available, QRActivity's last
 * location, and the reply opens a success or error dialog. The qrActive flag lets one scan be
 * handled at a time. It is cleared when a code is read and set again on failure, on a null
 * payload, on a non-200 reply or when a result dialog is closed. isSuccessDialog and isErrorDialog
 * stop a second dialog of the same kind from opening, and a 401 reply ends the session and returns
 * to StartupActivity.
 */
package com.valdaro.vitadrive.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.AbstractActivity;
import com.valdaro.vitadrive.activity.QRActivity;
import com.valdaro.vitadrive.activity.StartupActivity;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.QRRequestItem;
import com.valdaro.vitadrive.rest.model.QrDataResponseModel;
import com.valdaro.vitadrive.rest.model.RESTResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QRFragment extends Fragment implements QRCodeReaderView.OnQRCodeReadListener {


    /**
     * Set in initCamera and started or stopped with the fragment's resume and pause.
     */
    private QRCodeReaderView qrCodeReaderView;

    /**
     * Looked up in the activity, not in this fragment's view. It is shown while a request runs and
     * hidden on every outcome.
     */
    ProgressBar progressBar;

    /**
     * 10 000 ms; the fastest interval below is half of that, 5 000 ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Written by onLocationChanged. The request built in onQRCodeRead reads
     * QRActivity.lastLocation instead.
     */
    Location currentLocation;


    /**
     * Gate for scan handling: true means the next decoded code is sent; false means reads are
     * dropped while a request or result dialog is pending.
     */
    boolean qrActive = true;
    long userId;

    Button flashButton;

    /**
     * Mirrors the torch state for the flash button's toggle and icon. It is reset to false in
     * onPause.
     */
    boolean flashActive = false;
    /**
     * Static, so it is shared by all instances. flashLightOn sets it and flashLightOff releases it
     * and sets it back to null.
     */
    public static Camera cam;

    /**
     * Set while a dialog of that kind is open, so a repeated reply cannot stack a second copy on
     * top.
     */
    boolean isErrorDialog = false;
    boolean isSuccessDialog = false;

    QrDataResponseModel qrDataResponse;

    private LocationRequest locationRequest;

    // Konyum bilgileri başarılı bir şekilde alınırsa bunun başarılı bir şekilde alnındığını bildirmek amacıyla LocationCallback interface'ini kullanıyoruz. Eğer konum bilgileri alınırsa onLocationResult fonksiyonu çalışmaya başlayacak.
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            onLocationChanged(locationResult.getLastLocation());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qrreader, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initCamera runs before the button lookups. All of these views come from the activity, so
        // they must be in its layout by the time this runs.
        initCamera();

        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);

        flashButton = (Button) getActivity().findViewById(R.id.flashButton);

        // Each tap flips flashActive, swaps the button icon to match and applies the new state to
        // the reader's torch.
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashActive = !flashActive;

                if (flashActive) {
                    flashButton.setBackgroundResource(R.drawable.active_flash);
                } else {
                    flashButton.setBackgroundResource(R.drawable.disable_flash);
                }

                qrCodeReaderView.setTorchEnabled(flashActive);

            }
        });
    }

    /**
     * Sets up decoding with this fragment as the listener, autofocus every 2000 ms, the back
     * camera and the torch on from the start.
     */
    private void initCamera() {
        qrCodeReaderView = (QRCodeReaderView) getActivity().findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setQRDecodingEnabled(true);
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setTorchEnabled(true);
        qrCodeReaderView.setBackCamera();
    }

    /**
     * Opens the back camera through the legacy Camera API and sets torch mode, but only on devices
     * that report a flash. Any exception becomes a short toast.
     */
    @TargetApi(9)
    public void flashLightOn() {
        try {

            if (getActivity().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {

                cam = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                Camera.Parameters parameters = cam.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cam.setParameters(parameters);
                cam.startPreview();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Exception flashLightOn()",
                    Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Expects a camera opened by flashLightOn; when cam is null the call throws and the catch
     * shows a toast instead.
     */
    @TargetApi(9)
    public void flashLightOff() {
        try {

            if (getActivity().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                cam.stopPreview();
                cam.release();
                cam = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity().getBaseContext(),
                    "Exception flashLightOff", Toast.LENGTH_SHORT).show();
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        if (qrCodeReaderView != null) {
            // The null check covers a resume before onViewCreated has set the reader.
            qrCodeReaderView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
            // Stopping the camera also resets the toggle flag, so the next tap on the flash button
            // turns the torch on.
            flashActive = false;
        }

    }

    /**
     * The reader calls this for every decoded frame, so the qrActive gate is what turns a steady
     * stream of reads into a single request.
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points) {

        Log.e("QRRRRR", "QR OK");

        if (qrActive) {
            // Cleared before any work, so frames decoded while the request is being built are
            // ignored.
            qrActive = false;

            try {
                QRRequestItem qrRequestItem = new QRRequestItem();

                qrRequestItem.setQr_code(text);

                // The host must be a QRActivity. A failed cast, or any other exception here, is
                // caught below, which reopens the gate and shows the connection toast whatever the
                // cause.
                if (((QRActivity) getActivity()).lastLocation != null) {
                    qrRequestItem.setLat(String.valueOf(((QRActivity) getActivity()).lastLocation.getLatitude()));
                    qrRequestItem.setLng(String.valueOf(((QRActivity) getActivity()).lastLocation.getLongitude()));
                }

                // The driver id is read again from preferences on each scan.
                userId = ((AbstractActivity) getActivity()).sPref().getLong("extra_user_id");
                qrRequestItem.setDriverid(userId);
                putQrCodeService(qrRequestItem);
            } catch (Exception ne) {
                qrActive = true;
                Toast.makeText(getActivity(), "Lütfen internet bağlantınızı kontrol edin ve tekrar deneyin.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the request asynchronously. The callback decides when scanning resumes, and every
     * branch hides the progress bar again.
     */
    private void putQrCodeService(QRRequestItem qrRequestItem) {

        progressBar.setVisibility(View.VISIBLE);

        VitaREST.getInstance().qrService(qrRequestItem, new Callback<RESTResponse<QrDataResponseModel>>() {
            @Override
            public void onResponse(Call<RESTResponse<QrDataResponseModel>> call, Response<RESTResponse<QrDataResponseModel>> response) {

                if (response.code() == 200 && response.body() != null) {
                    try {
                        qrDataResponse = response.body().getData();

                        // A null payload shows no dialog, and the line below then reopens scanning
                        // straight away.
                        if (qrDataResponse != null) {

                            if (qrDataResponse.isStatus()) {
                                if (!isSuccessDialog) {
                                    showSuccessDialog(qrDataResponse);
                                }
                            } else {
                                if (!isErrorDialog) {
                                    showErrorDialog(qrDataResponse);
                                }
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        // Scanning reopens only when there was no payload. Otherwise it stays
                        // closed until the dialog's buttons set qrActive back. If a dialog of the
                        // same kind was already open, no new one appears and the gate stays closed
                        // until that dialog is closed.
                        qrActive = qrDataResponse == null;

                    } catch (Exception ex) {
                        progressBar.setVisibility(View.GONE);
                        qrActive = true;
                    }

                } else if (response.code() == 401) {
                    progressBar.setVisibility(View.GONE);
                    tokenDrop();
                } else {
                    progressBar.setVisibility(View.GONE);

                    String errr = "";
                    try {
                        // Shows the raw error body as a toast. Failures while reading it are
                        // swallowed, leaving errr empty.
                        errr = response.errorBody().string();
                        Toast.makeText(getContext(), "" + errr, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    }

                    if (response.code() == 400) {
                        try {
                            Log.e("ErrorQr", errr);
                        } catch (Exception ee) {

                        }
                    }

                    if (!isErrorDialog) {
                        // An empty model makes the error dialog fall back to all of its default
                        // texts.
                        showErrorDialog(new QrDataResponseModel());
                    }
                    // Unlike the 200 case, scanning reopens while the error dialog is still shown;
                    // isErrorDialog keeps a second one from opening.
                    qrActive = true;
                }
            }

            @Override
            public void onFailure(Call<RESTResponse<QrDataResponseModel>> call, Throwable t) {
                // On a transport failure, no dialog is shown; the gate is reopened so the next
                // read tries again.
                qrActive = true;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Lütfen internet bağlantınızı kontrol edin ve tekrar deneyin.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Non-cancelable, so the only way out is the button that leads to the login screen.
     */
    private void tokenDrop() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Oturumunuz Düştü!");
        alert.setCancelable(false);
        alert.setMessage("Devam edebilmek için tekrar giriş yapmalısınız..");
        alert.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                showLoginView();
            }
        });
        alert.show();
    }

    /**
     * Stores islogin as false before starting StartupActivity with new-task and clear-top flags.
     */
    public void showLoginView() {
        ((AbstractActivity) getActivity()).sPref().save("islogin", false);
        Intent intent = new Intent(getContext(), StartupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Sets the flag first, so a reply that arrives while this dialog is open does not build
     * another one.
     */
    public void showSuccessDialog(QrDataResponseModel qrDataResponse) {

        isSuccessDialog = true;

        Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_qr_success_dialog);
        dialog.setCancelable(false);

        ImageButton closeImageButton = (ImageButton) dialog.findViewById(R.id.ib_exit);
        Button confirmButton = (Button) dialog.findViewById(R.id.btn_ok);
        TextView title = (TextView) dialog.findViewById(R.id.lbl_seat_number);

        TextView routeName = (TextView) dialog.findViewById(R.id.lbl_route);

        // The lbl_route label is filled from getCapacity(). Every text here falls back to a
        // default when the field is null.
        routeName.setText(qrDataResponse.getCapacity() != null ? qrDataResponse.getCapacity() : "");

        TextView plate = (TextView) dialog.findViewById(R.id.lbl_plate);

        TextView statusText = (TextView) dialog.findViewById(R.id.lbl_bottom_message);

        TextView successText = (TextView) dialog.findViewById(R.id.lbl_message);

        plate.setText(qrDataResponse.getPlate() != null ? qrDataResponse.getPlate() : "");

        successText.setText(qrDataResponse.getMessage() != null ? qrDataResponse.getMessage() : "QR Kod başarı ile \n okutuldu.");

        title.setText(qrDataResponse.getTitle() != null ? qrDataResponse.getTitle() : "-");

        statusText.setText(qrDataResponse.getBottom_message() != null ? qrDataResponse.getBottom_message() : "-");

        confirmButton.setText(qrDataResponse.getStatus_message() != null ? qrDataResponse.getStatus_message() : "Tamam");

        // The bottom message becomes clickable only when it equals this exact, case-sensitive
        // text. A null message leaves the layout's enabled state as it is.
        if (qrDataResponse.getBottom_message() != null) {
            if (qrDataResponse.getBottom_message().equals("Hatalı Güzergah Bildir")) {
                statusText.setEnabled(true);
            } else {
                statusText.setEnabled(false);
            }
        }

        // Both the confirm and close buttons clear the dialog flag and reopen scanning before
        // dismissing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSuccessDialog = false;
                qrActive = true;
                dialog.dismiss();
            }
        });

        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSuccessDialog = false;
                qrActive = true;
                dialog.dismiss();
            }
        });

        // A disabled TextView does not deliver clicks, so this opens the web page only when the
        // check above enabled it.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://helpdesk.example"));
                startActivity(internetIntent);
            }
        });

        dialog.show();
    }

    /**
     * A null model shows nothing and leaves isErrorDialog unchanged. Otherwise it mirrors the
     * success dialog, with its own fallback texts.
     */
    public void showErrorDialog(QrDataResponseModel qrDataResponse) {

        if (qrDataResponse != null) {

            isErrorDialog = true;

            Dialog dialog = new Dialog(getContext());
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.fragment_qr_error_dialog);
            dialog.setCancelable(false);

            ImageButton closeImageButton = (ImageButton) dialog.findViewById(R.id.ib_exit);
            Button confirmButton = (Button) dialog.findViewById(R.id.btn_ok);

            TextView routeName = (TextView) dialog.findViewById(R.id.lbl_route);

            routeName.setText(qrDataResponse.getCapacity() != null ? qrDataResponse.getCapacity() : "");

            TextView plate = (TextView) dialog.findViewById(R.id.lbl_plate);

            TextView statusText = (TextView) dialog.findViewById(R.id.lbl_bottom_message);

            plate.setText(qrDataResponse.getPlate() != null ? qrDataResponse.getPlate() : "");

            statusText.setText(qrDataResponse.getBottom_message() != null ? qrDataResponse.getBottom_message() : "");

            confirmButton.setText(qrDataResponse.getStatus_message() != null ? qrDataResponse.getStatus_message() : "Yeniden Dene");

            TextView message = (TextView) dialog.findViewById(R.id.lbl_message);

            message.setText(qrDataResponse.getMessage() != null ? qrDataResponse.getMessage() : "QR Kod okutulurken bir hata oluştu.");

            if (qrDataResponse.getBottom_message() != null) {
                // Compared against a different literal than the success dialog: different
                // capitalisation and a trailing period.
                if (qrDataResponse.getBottom_message().equals("Hatalı güzergah bildir.")) {
                    statusText.setEnabled(true);
                } else {
                    statusText.setEnabled(false);
                }
            }

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isErrorDialog = false;
                    qrActive = true;
                    dialog.dismiss();
                }
            });

            closeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isErrorDialog = false;
                    qrActive = true;
                    dialog.dismiss();
                }
            });

            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://helpdesk.example"));
                    startActivity(internetIntent);
                }
            });

            dialog.show();
        }
    }

    /**
     * Keeps the newest fix that locationCallback delivers.
     */
    private void onLocationChanged(Location location) {

        currentLocation = location;
        Log.e("loca", "");
    }
}
