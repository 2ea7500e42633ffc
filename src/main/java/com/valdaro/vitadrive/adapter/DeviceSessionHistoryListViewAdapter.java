/*
 * Lists users who signed in on the device before, each row showing name, ssid and avatar, with a
 * delete icon shown in edit mode. The ArrayAdapter base gets no list, so getCount and getView both
 * read the users field instead. Row taps go to one shared listener that tells rows apart by the
 * position stored as the row's tag. Delete taps report the position to the
 * AccountSelectionUserDeleteClick listener.
 */
package com.valdaro.vitadrive.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.AccountSelectionUserDeleteClick;
import com.valdaro.vitadrive.fragment.AccountSelectionFragment;
import com.valdaro.vitadrive.model.entity.User;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DeviceSessionHistoryListViewAdapter extends ArrayAdapter<User> {
    private final AccountSelectionFragment fragment;
    private final List<User> users;
    /**
     * Reassigned on each getView call, so it refers only to the icon of the last row built.
     */
    ImageView deleteIcon;
    private boolean isEditClick;
    private View.OnClickListener loginButtonListener;
    AccountSelectionUserDeleteClick listener;

    public DeviceSessionHistoryListViewAdapter(AccountSelectionFragment fragment, List<User> users, boolean isEditClick, AccountSelectionUserDeleteClick listener) {
        super(fragment.getContext(), R.layout.row_device_session_history);
        this.fragment = fragment;
        this.users = users;
        this.isEditClick = isEditClick;
        Log.e("CurrentPage " , "DEviceSessionHistoryListViewAdapter");
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.users.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User p = this.users.get(position);
        // Reuses a recycled row when the ListView supplies one; child views are looked up again on
        // each call since no holder is kept.
        if (convertView == null)
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.row_device_session_history, parent, false);

        TextView lblFullName = convertView.findViewById(R.id.lbl_full_name);
        ImageView btnLogin = convertView.findViewById(R.id.btn_login);
        TextView lblSsid = convertView.findViewById(R.id.lbl_ssid);
        CircleImageView ivUserImage = convertView.findViewById(R.id.iv_user_image);
        deleteIcon = convertView.findViewById(R.id.delete_icon);
        if (isEditClick)
        {
            deleteIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            deleteIcon.setVisibility(View.GONE);
        }
        // Any exception while filling the row is caught and ignored, and the row is returned with
        // whatever was set before it.
        try {
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        listener.onAccountSelectionUserDeleteClick(position);
                        // After any delete tap, later getView calls show the delete icon on every
                        // row.
                        isEditClick = true;
                    }
                });
                lblFullName.setText(p.getFirstName() + " " + p.getLastName());
                lblSsid.setText(p.getSsid() + "");
                Picasso.get().load(p.getAvatarURL())
                        .error(R.drawable.error_avatar)
                        .placeholder(R.drawable.error_avatar)
                        .into(ivUserImage);
                // The position tag is how the shared login listener learns which user was tapped;
                // a listener set after a row was built reaches it only when the row is drawn
                // again.
                convertView.setTag(position);
                convertView.setOnClickListener(this.loginButtonListener);


        } catch (Exception ex) {

        }

        return convertView;
    }

    public void setLoginButtonListener(View.OnClickListener loginButtonListener) {
        this.loginButtonListener = loginButtonListener;
    }

}
