/*
 * Shows one Notification. Its priority supplies the background colour string and the sound
 * resource, and its title and description fill two text views. The close label vibrates and
 * dismisses. On the first onStart that has a dialog, the priority's sound plays once through a
 * MediaPlayer that releases itself when playback ends.
 */
package com.valdaro.vitadrive.fragment.dialog;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.model.entity.Notification;
import com.valdaro.vitadrive.utility.Vibration;

public class NewNotificationDialogFragment extends AbstractDialogFragment {

    public static final String TAG = NewNotificationDialogFragment.class.getName();
    private static final String EXTRA_NOTIFICATION = NewNotificationDialogFragment.class.getSimpleName() + "_extra_notification";

    public static NewNotificationDialogFragment newInstance(Notification notification) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_NOTIFICATION, notification);
        NewNotificationDialogFragment fragment = new NewNotificationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_notification_dialog, container);
        Notification notification = getArguments().getParcelable(EXTRA_NOTIFICATION);

        // Color.parseColor throws IllegalArgumentException on an unrecognised string, so the
        // priority colour needs a form such as "#RRGGBB" or a supported colour name.
        view.findViewById(R.id.ll_container).setBackgroundColor(Color.parseColor(notification.getPriority().getColor()));

        ((TextView) view.findViewById(R.id.tv_title)).setText(notification.getTitle());
        ((TextView) view.findViewById(R.id.tv_description)).setText(notification.getDescription());

        view.findViewById(R.id.lbl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                dismiss();
            }
        });
        return view;
    }

    /**
     * A plain instance field that is not saved to any bundle. A recreated fragment starts at false
     * again and plays the sound once more.
     */
    private boolean soundPlayed;

    @Override
    public void onStart() {
        super.onStart();
        // the sound plays once, not again when the app comes back to the open dialog
        if (getDialog() == null || soundPlayed)
            return;
        soundPlayed = true;

        Notification notification = getArguments().getParcelable(EXTRA_NOTIFICATION);

        // The final local is what the completion listener captures, so that the listener can
        // release this same player after playback.
        final MediaPlayer mediaPlayer = MediaPlayer.create(getBaseActivity(), notification.getPriority().getSound());
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.release();
            }
        });
        mediaPlayer.start();
    }
}
