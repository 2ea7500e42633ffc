/*
 * Lets the user type a description of an app error and stores it as a Help record through the
 * Firebase-backed help DAO. setupViews reads the user, work order and coordinates from the intent.
 * The send button combines them with the typed text and the current time into a Help, shows a
 * blurred loading dialog and writes the record. When a write succeeds, the loader closes and a
 * support-team info dialog opens, at most once per screen because isSupportDialog guards it. The
 * dialog's close link leaves the screen.
 */
package com.valdaro.vitadrive.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.dialog.EmergencyStatusReportDialogFragment;
import com.valdaro.vitadrive.fragment.dialog.LoadingDialogFragment;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.Help;
import com.valdaro.vitadrive.model.entity.Location;
import com.valdaro.vitadrive.utility.Vibration;
import com.valdaro.vitadrive.utility.view.MessageBox;

public class CrashesAppActivity extends AbstractActivity {

    ImageButton ibBack;
    EditText etCrashes;
    Button btnSendCrashes;
    String crashes;
    long userID;
    long workOrderId;
    double latitude;
    double longitude;
    /**
     * Becomes true once the support dialog has been shown. After that, further successful sends
     * still write a record but open no second dialog.
     */
    boolean isSupportDialog = false;
    /**
     * Blur radius and down-scale factor passed to LoadingDialogFragment each time the loader
     * opens.
     */
    static final int DEFAULT_BLUR_RADIUS = 8;
    static final float DEFAULT_BLUR_DOWN_SCALE_FACTOR = 4f;

    public CrashesAppActivity() {
        super(R.layout.activity_crashes_app);
    }

    @Override
    protected void initializeViews() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        etCrashes = (EditText) findViewById(R.id.et_crashes);
        btnSendCrashes = (Button) findViewById(R.id.btn_send_crashes);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        // Each missing extra falls back to 0, so a record sent without them carries user 0 and
        // coordinates 0,0.
        userID = getIntent().getLongExtra(EmergencyStatusReportDialogFragment.EXTRA_USER_ID, 0);
        workOrderId = getIntent().getLongExtra(EmergencyStatusReportDialogFragment.EXTRA_WORK_ORDER_ID, 0);
        latitude = getIntent().getDoubleExtra(EmergencyStatusReportDialogFragment.EXTRA_LATITUDE, 0);
        longitude = getIntent().getDoubleExtra(EmergencyStatusReportDialogFragment.EXTRA_LONGITUDE, 0);

    }

    @Override
    protected void registerViewEvents() {
        super.registerViewEvents();

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashesAppActivity.this.onBackPressed();
            }
        });

        btnSendCrashes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the empty string is rejected, so text made only of spaces still counts as
                // input and is sent.
                crashes = etCrashes.getText().toString();
                if (!crashes.isEmpty()) {
                    final Help help = new Help();
                    // Fixed Turkish title shared by every report. The user's own words go into
                    // crashesText below.
                    help.setText("Uygulamada Hata Aldım");
                    help.setTimestamp(System.currentTimeMillis());
                    help.setUserId(userID);

                    Location location = new Location();
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                    help.setLocation(location);
                    help.setDailyWorkOrderId(workOrderId);
                    help.setCrashesText(crashes);

                    // The loader opens before the write starts, so the completion callback can
                    // find it by its tag and dismiss it.
                    openLoadingDialog();

                    // The record is written under userID. The listener runs once, when the write
                    // has finished or failed.
                    DBContext.getInstance().getHelpDAO().setValue(userID, help, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            // Closed first so that neither the error snackbar nor the support
                            // dialog appears on top of the loader.
                            closeLoadingDialog();
                            // On failure the screen stays open with the typed text kept, so the
                            // user can press send again.
                            if (databaseError != null) {
                                MessageBox.SnackBar.showSnackbar(CrashesAppActivity.this, R.string.vita_server_error);
                                return;
                            }
                            if (!isSupportDialog)
                                showSupportTeamInfoDialog();
                        }
                    });
                }else{
                    // Empty text never reaches the database. The user instead sees a red status
                    // snackbar asking them to fill in the field.
                    MessageBox.SnackBar.showStatusSnackbar(CrashesAppActivity.this,
                            R.drawable.nav_red_info, "Lütfen karşılaştığınız hatayı ilgili alana giriniz.", "");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both the back arrow and the support dialog's close link come through here. finish() then
        // closes the screen.
        super.onBackPressed();
        finish();
    }

    // Show Support Team Info Dialog
    public void showSupportTeamInfoDialog() {
        // Set before the dialog is built, so the check in the write callback skips any later call.
        isSupportDialog = true;
        final Dialog dialog = new Dialog(CrashesAppActivity.this);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_support_team_info_dialog);
        // Back presses and outside taps cannot dismiss the dialog; only the close label ends it.
        dialog.setCancelable(false);

        final TextView lblCancel = (TextView) dialog.findViewById(R.id.lbl_close);
        lblCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                dialog.dismiss();
                // After dismissing the dialog, the close label leaves the screen through
                // onBackPressed.
                CrashesAppActivity.this.onBackPressed();
            }
        });
        dialog.show();
    }

    // Open & Close Loading Dialog
    public void openLoadingDialog() {
        final LoadingDialogFragment fragment =
                LoadingDialogFragment.newInstance(DEFAULT_BLUR_RADIUS, DEFAULT_BLUR_DOWN_SCALE_FACTOR, true, false);

        // The tag "blur_loading_dialog" links opening and closing; closeLoadingDialog looks the
        // fragment up by this tag.
        fragment.show(this.getFragmentManager(), "blur_loading_dialog");
    }

    public void closeLoadingDialog() {
        final LoadingDialogFragment fragment = (LoadingDialogFragment) getFragmentManager().findFragmentByTag("blur_loading_dialog");
        // A null lookup, meaning no loader is showing, is ignored.
        if (fragment != null)
            fragment.dismiss();
    }
}
