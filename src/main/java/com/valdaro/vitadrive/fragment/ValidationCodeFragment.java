/*
 * Runs the screen where the user types the code sent to a phone number: it shows a description
 * with the number highlighted, counts down three minutes and then backs out, and enables the login
 * button only when the typed code has the required length. On login it chains three asynchronous
 * Firebase lookups: the user by phone number, then the stored validation code for the saved user
 * id, then this device's session history. On a matching code it posts a session event, writes
 * three preference values back, records the user id in the device history and opens KVKKActivity.
 * Every failure branch shows an error and calls showWaiting(false). The view fields are assigned
 * in initializeViews, and every other hook reads them.
 */
package com.valdaro.vitadrive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.AbstractActivity;
import com.valdaro.vitadrive.activity.KVKKActivity;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.DeviceSessionHistory;
import com.valdaro.vitadrive.model.entity.NotificationModel;
import com.valdaro.vitadrive.model.entity.SessionEvent;
import com.valdaro.vitadrive.model.entity.User;
import com.valdaro.vitadrive.model.entity.ValidationCode;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.RESTResponse;
import com.valdaro.vitadrive.utility.DeviceUtil;
import com.valdaro.vitadrive.utility.StringUtil;
import com.valdaro.vitadrive.utility.Vibration;
import com.valdaro.vitadrive.utility.view.MessageBox;
import com.valdaro.vitadrive.utility.view.TextWatcherAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ValidationCodeFragment extends AbstractFragment {

    /**
     * Also used as the prefix of the argument key, so the key belongs to this class.
     */
    public static final String TAG = ValidationCodeFragment.class.getSimpleName();

    /**
     * Bundle key for the phone number. Only newInstance stores it, and both setupViews and the
     * login handler read it back through getArguments().
     */
    private static final String ARG_PHONE_NUMBER = TAG + "_arg_phone_number";

    private TextView lblDescription, lblTimer;
    private TextInputLayout tilValidationCode;
    private TextInputEditText txtValidationCode;
    private Button btnLogin;
    private ProgressBar pbWaiting;
    /**
     * Created and started in postInitViews and cancelled in onStop.
     */
    private CountDownTimer countDownTimer;

    private DatabaseReference databaseReference;

    ImageView backIcon;

    private boolean isLogin = true;

    public ValidationCodeFragment() {
        super(R.layout.fragment_validation_code);
    }

    /**
     * Puts the phone number into the arguments bundle, which the fragment system keeps and
     * restores with the fragment.
     */
    public static ValidationCodeFragment newInstance(String phoneNumber) {

        Bundle args = new Bundle();
        args.putString(ARG_PHONE_NUMBER, phoneNumber);

        ValidationCodeFragment fragment = new ValidationCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initializeViews(View v) {

        // Only looks up views. The other hooks use these fields without null checks, so each id
        // must exist in fragment_validation_code.
        lblDescription = (TextView) v.findViewById(R.id.lbl_description);
        lblTimer = (TextView) v.findViewById(R.id.lbl_timer);
        tilValidationCode = (TextInputLayout) v.findViewById(R.id.til_validation_code);
        txtValidationCode = (TextInputEditText) v.findViewById(R.id.txt_validation_code);
        btnLogin = (Button) v.findViewById(R.id.btn_login);
        pbWaiting = (ProgressBar) v.findViewById(R.id.pb_waiting);

        backIcon = (ImageView) v.findViewById(R.id.back_icon);
    }

    @Override
    protected void setupViews() {

        // Fills the phone number into the description string resource, then colors characters from
        // index 0 up to phone_number_length (exclusive). The highlight matches the number only
        // when the formatted text starts with it, and setSpan throws if that length is longer than
        // the text.
        SpannableString str = new SpannableString(getString(R.string.validation_code_description,
                getArguments().getString(ARG_PHONE_NUMBER)));
        str.setSpan(
                new ForegroundColorSpan(
                        ResourcesCompat.getColor(getResources(), R.color.colorControlActivated, null)),
                0,
                getResources().getInteger(R.integer.phone_number_length),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        lblDescription.setText(str);
    }

    @Override
    protected void registerViewEvents() {

        // Recomputes on every edit. The button turns on only when the text is non-empty and
        // StringUtil.isRequiredLength accepts it for the validation_code_length resource.
        txtValidationCode.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                boolean enabled = !StringUtil.isEmpty(txtValidationCode.getText().toString())
                        && StringUtil.isRequiredLength(txtValidationCode.getText().toString(),
                        getResources().getInteger(R.integer.validation_code_length));
                setLoginButtonEnabled(enabled);
            }
        });

        // Routes the custom back icon through this fragment's onBackPressed, which defers to
        // AbstractFragment.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // showWaiting(true) disables the field and the button before the asynchronous
                // lookups start, so a second tap cannot start a parallel chain. Any earlier error
                // text is cleared.
                Vibration.doClick();
                showWaiting(true);
                tilValidationCode.setErrorEnabled(false);

                // First lookup: find the user record matching the phone number passed in at
                // creation.
                DBContext.getInstance().getUserDAO().getByPhoneNumber(getArguments().getString(ARG_PHONE_NUMBER), new ValueEventAdapter() {

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        // A null value means the query matched nothing, so the else branch shows
                        // login_error.
                        if (snapshot.getValue() != null) {

                            // The query result is a parent whose children are the matches. Only
                            // the first child is read, and its User supplies the id for the
                            // session event.
                            DataSnapshot rawData = snapshot.getChildren().iterator().next();
                            User user = rawData.getValue(User.class);

                            // The validation code is looked up by the user id kept in shared
                            // preferences under "extra_user_id", not by the id of the user found
                            // above.
                            final long userId = ((AbstractActivity) getActivity()).sPref().getLong("extra_user_id");

                            // Read now, while the activity is at hand, so that both values can be
                            // saved again under the same keys after a successful match.
                            final String driverSSid = ((AbstractActivity) getActivity()).sPref().getString("DRIVER_SSID");
                            final String driverPhoneNumber = ((AbstractActivity) getActivity()).sPref().getString("DRIVER_PHONE_NUMBER");

                            // Second lookup: the validation code stored for that user id.
                            DBContext.getInstance().getValidationCodeDAO().getByUserId(userId, new ValueEventAdapter() {

                                @Override
                                public void onDataChange(DataSnapshot snapshot) {

                                    // No stored code for this user id; the error is shown and the
                                    // form is unlocked.
                                    if (snapshot.getValue() == null) {

                                        tilValidationCode.setError(getString(R.string.validation_code_not_exist));
                                        showWaiting(false);
                                    } else {

                                        // Exact string comparison with no trimming or case
                                        // folding: a stored "1234" does not match a typed "1234 "
                                        // (with a trailing space).
                                        if (snapshot.getValue(ValidationCode.class).getCode().equals(txtValidationCode.getText().toString())) {

                                            // Building and sending the session event is wrapped in
                                            // a try block, so an exception is only logged. The
                                            // REST callback changes nothing, so the result of this
                                            // request does not hold up the rest of the login.
                                            try {
                                                SessionEvent sessionEvent = new SessionEvent();
                                                sessionEvent.setUserId(user.getId());
                                                sessionEvent.setDeviceId(DeviceUtil.getDeviceId(getBaseActivity()));
                                                sessionEvent.setLogin(true);
                                                sessionEvent.setTimestamp(System.currentTimeMillis());

                                                VitaREST.getInstance().setSessionEvent(sessionEvent, new Callback<RESTResponse<Boolean>>() {
                                                    @Override
                                                    public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {

                                                        if (response.isSuccessful()) {


                                                        }

                                                    }

                                                    @Override
                                                    public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {

                                                    }
                                                });
                                            } catch (Exception ex) {

                                                Log.e("ErrorData", ex.getMessage());
                                            }

                                            String token = FirebaseInstanceId.getInstance().getToken();
                                            final NotificationModel notificationModel = new NotificationModel();

                                            notificationModel.setToken(token + "");
                                            notificationModel.setUserId(userId + "");

                                            // The next screen gets the user id as the long extra
                                            // "USERID". The three preference values read earlier
                                            // are then saved back under the same keys.
                                            final Intent intent = new Intent(getBaseActivity(), KVKKActivity.class);
                                            intent.putExtra("USERID", userId);
                                            ((AbstractActivity) getActivity()).sPref().save("extra_user_id", userId);
                                            ((AbstractActivity) getActivity()).sPref().save("DRIVER_SSID", driverSSid);
                                            ((AbstractActivity) getActivity()).sPref().save("DRIVER_PHONE_NUMBER", driverPhoneNumber);

                                            // Third lookup: the session history record stored
                                            // under this device's id, used to track which user ids
                                            // have logged in on the device.
                                            DBContext.getInstance()
                                                    .getDeviceSessionHistoryDAO()
                                                    .getByDeviceId(DeviceUtil.getDeviceId(getBaseActivity()), new ValueEventAdapter() {

                                                        @Override
                                                        public void onDataChange(DataSnapshot snapshot) {

                                                            // An existing record is updated only when the user
                                                            // id is new. Otherwise the code navigates at once,
                                                            // with no write.
                                                            if (snapshot.getValue() != null) {

                                                                DeviceSessionHistory deviceSessionHistory = snapshot.getValue(DeviceSessionHistory.class);

                                                                // The contains check keeps each user id at most once
                                                                // in the list, so repeated logins by the same user
                                                                // do not grow the record.
                                                                if (!deviceSessionHistory.getUserIds().contains(userId)) {

                                                                    deviceSessionHistory.getUserIds().add(userId);

                                                                    DBContext.getInstance().getDeviceSessionHistoryDAO().saveOrUpdate(DeviceUtil.getDeviceId(getBaseActivity()),

                                                                            deviceSessionHistory,
                                                                            new DatabaseReference.CompletionListener() {
                                                                                @Override
                                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                                                                    // On a write error the snackbar is shown and the
                                                                                    // form unlocked, and navigation does not happen, so
                                                                                    // the user can tap login again.
                                                                                    if (databaseError != null) {

                                                                                        MessageBox.SnackBar.showSnackbar(getBaseActivity(), R.string.vita_server_error);
                                                                                        showWaiting(false);
                                                                                    } else {

                                                                                        // The write succeeded: waiting is hidden before
                                                                                        // KVKKActivity starts.
                                                                                        isLogin = true;
                                                                                        showWaiting(false);
                                                                                        startActivity(intent);
                                                                                    }
                                                                                }
                                                                            }
                                                                    );
                                                                } else {

                                                                    isLogin = true;
                                                                    showWaiting(false);
                                                                    startActivity(intent);
                                                                }

                                                            } else {

                                                                // No record exists for this device yet, so a new one
                                                                // is created whose list holds only the current user
                                                                // id. It is then saved under the device id with the
                                                                // same error and success handling as above.
                                                                DeviceSessionHistory deviceSessionHistory = new DeviceSessionHistory();
                                                                deviceSessionHistory.setUserIds(new ArrayList<Long>());
                                                                deviceSessionHistory.getUserIds().add(userId);

                                                                DBContext.getInstance().getDeviceSessionHistoryDAO().saveOrUpdate(DeviceUtil.getDeviceId(getBaseActivity()),

                                                                        deviceSessionHistory,
                                                                        new DatabaseReference.CompletionListener() {
                                                                            @Override
                                                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                                                                if (databaseError != null) {

                                                                                    MessageBox.SnackBar.showSnackbar(getBaseActivity(), R.string.vita_server_error);
                                                                                    showWaiting(false);
                                                                                } else {

                                                                                    isLogin = true;
                                                                                    showWaiting(false);
                                                                                    startActivity(intent);
                                                                                }
                                                                            }
                                                                        }
                                                                );
                                                            }
                                                        }
                                                    }

                                            );

                                        } else {

                                            // A code exists but differs from the typed text.
                                            tilValidationCode.setError(getString(R.string.wrong_validation_code));
                                            showWaiting(false);
                                        }
                                    }
                                }
                            });

                        } else {

                            // No user matched the phone number.
                            tilValidationCode.setError(getString(R.string.login_error));
                            showWaiting(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void postInitViews() {

        // Counts down 180000 ms (three minutes) with a tick every 1000 ms. onTick receives the
        // remaining milliseconds, so l = 125000 gives 125 seconds, shown as two minutes five
        // seconds.
        countDownTimer = new CountDownTimer(180000, 1000) {

            @Override
            public void onTick(long l) {

                lblTimer.setText(DateUtils.formatElapsedTime(l / 1000));
            }

            @Override
            public void onFinish() {

                // When time runs out, the activity's back handling leaves the screen, so the user
                // must ask for a new code.
                getBaseActivity().onBackPressed();
            }

        }.start();
    }

    @Override
    public void onStop() {

        // Cancelling here stops further ticks and keeps onFinish from firing back navigation while
        // the fragment is stopped. The null check covers a stop before postInitViews has run.
        if (countDownTimer != null)
            countDownTimer.cancel();

        super.onStop();
    }

    /**
     * Keeps the background, clickability and text color in step: the active background with white
     * text when enabled, the passive background with colorAccent text when disabled.
     */
    private void setLoginButtonEnabled(boolean enabled) {

        btnLogin.setBackgroundResource(enabled ? R.drawable.button_login_bg_active : R.drawable.button_login_bg_passive);
        btnLogin.setEnabled(enabled);
        btnLogin.setTextColor(ContextCompat.getColor(enabled ? getBaseActivity() : getBaseActivity(),
                enabled ? android.R.color.white : R.color.colorAccent));
    }

    /**
     * true locks the field and button and shows the spinner; false reverses all three. INVISIBLE
     * keeps the spinner's layout space, so the form does not shift while it toggles.
     */
    private void showWaiting(boolean condition) {

        txtValidationCode.setEnabled(!condition);
        setLoginButtonEnabled(!condition);
        pbWaiting.setVisibility(condition ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Adds no behavior of its own; the base class decides what back does here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
