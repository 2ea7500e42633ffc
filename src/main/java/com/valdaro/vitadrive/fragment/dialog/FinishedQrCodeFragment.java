/*
 * Camera dialog that scans a QR code and reports the outcome to its target fragment through
 * onActivityResult, using the target request code and the host activity's intent. A scan whose
 * text equals the work order's service id plus "_1" reports 1. The finished button reports 2, and
 * the exit button reports 0. The DailyWorkOrder is read in onViewCreated before initCamera starts
 * decoding. The back key is consumed, so it never closes the dialog.
 */
package com.valdaro.vitadrive.fragment.dialog;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;

public class FinishedQrCodeFragment extends AbstractDialogFragment implements QRCodeReaderView.OnQRCodeReadListener {
    public static String TAG = FinishedQrCodeFragment.class.getName();
    private QRCodeReaderView qrCodeReaderView;
    DailyWorkOrder dailyWorkOrder;
    /**
     * Cleared when the first code is read. It is set back to true only when the error alert's OK
     * is pressed, so reads that arrive in the meantime, repeats included, are ignored. After a
     * match it stays false because the dialog closes.
     */
    boolean qrActive=true;
    Button btnFinished;
    ImageButton ibExit;

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finished_qr, container);
        qrCodeReaderView = (QRCodeReaderView) view.findViewById(R.id.qrdecoderview);


        ibExit = view.findViewById(R.id.ib_exit);
        btnFinished = view.findViewById(R.id.btn_finished);

        btnFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller must have set a target fragment with setTargetFragment. Result code 2
                // marks the button path, as opposed to a scan.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 2, getActivity().getIntent());
                getDialog().dismiss();
            }
        });

        ibExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, getActivity().getIntent());
                getDialog().dismiss();
            }
        });

        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The caller must store the work order under this literal key.
        dailyWorkOrder = getArguments().getParcelable("EXTRA_DAILY_WORK_ORDER");

        initCamera();
    }


    @Override
    public void onStart() {
        super.onStart();

        if (null != qrCodeReaderView) {
            // The torch is requested again on start and on resume, as well as once in initCamera.
            qrCodeReaderView.setTorchEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (null != qrCodeReaderView) {
            qrCodeReaderView.setTorchEnabled(true);
        }
        try {
            // Set in onResume, when the dialog exists. If getDialog() returns null, the exception
            // is caught and printed instead of ending resume.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Consume the back button so the dialog stays open.
                        return true;
                    }
                    // Otherwise, do nothing else
                    else return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Called once from onViewCreated, after initializeView has found qrCodeReaderView.
     */
    private void initCamera() {

        qrCodeReaderView.setOnQRCodeReadListener(this);

        // Use this function to enable/disable decoding
        qrCodeReaderView.setQRDecodingEnabled(true);

        // Use this function to change the autofocus interval
        qrCodeReaderView.setAutofocusInterval(2000L);

        // Use this function to enable/disable Torch
        qrCodeReaderView.setTorchEnabled(true);

        // Use this function to set back camera preview
        qrCodeReaderView.setBackCamera();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        if (qrActive){

            try {

                qrActive=false;
                // Example: for service id 42, only the text "42_1" matches. Both "42" and "42_2"
                // show the error alert.
                if ((String.valueOf(dailyWorkOrder.getServiceId())+"_1").equals(text)) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 1, getActivity().getIntent());
                    getDialog().dismiss();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.qr_error);
                    // The alert cannot be cancelled, so its OK button is the only way to turn
                    // scanning back on.
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            qrActive=true;
                        }
                    });
                    builder.show();
                }

            }catch (Exception e){
                Log.e(TAG,e.getMessage());
                e.printStackTrace();
            }

        }
    }


}
