/*
 * Dialog with a single close label. A tap reports true to the registered
 * BluetoothConnectionListener, dismisses the dialog and then finishes the host activity, in that
 * order. setBluetoothConnectionListener has to be called before the label can be tapped, because
 * the click calls the listener without a null check.
 */
package com.valdaro.vitadrive.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.valdaro.vitadrive.R;

public class BluetoothConnectionDialog extends DialogFragment {

    public BluetoothConnectionListener bluetoothConnectionListener;
    TextView lblClose;
    /**
     * Attaches an empty argument bundle. Nothing in this class reads it.
     */
    public static BluetoothConnectionDialog newInstance() {

        BluetoothConnectionDialog fragment = new BluetoothConnectionDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_connection_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lblClose=view.findViewById(R.id.lbl_close);
        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss and finish, so the host activity is still
                // running when it is notified.
                bluetoothConnectionListener.onBluetoothConnectionListener(true);
                BluetoothConnectionDialog.this.dismiss();
                getActivity().finish();
            }
        });
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener bluetoothConnectionListener) {
        this.bluetoothConnectionListener = bluetoothConnectionListener;
    }



    /**
     * Callback with one status flag. This dialog only ever passes true.
     */
    public interface BluetoothConnectionListener{

        public void onBluetoothConnectionListener(boolean status);

    }
}
