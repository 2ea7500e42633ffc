/*
 * Shows the users who have signed in on this device and lets one of them log in or be removed from
 * the list. postInitViews loads this device's session history, looks up each stored user id and
 * fills the shared users list that the list adapter shows. Tapping a row's login button has two
 * outcomes. If the "islogin" preference is set, the app goes straight to HomeActivity. Otherwise
 * the driver is saved, a validation code request is recorded and ValidationCodeFragment opens.
 * Edit mode rebuilds the adapter with delete rows, and each delete writes the remaining user ids
 * back under the device id.
 */
package com.valdaro.vitadrive.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.AbstractActivity;
import com.valdaro.vitadrive.activity.HomeActivity;
import com.valdaro.vitadrive.adapter.DeviceSessionHistoryListViewAdapter;
import com.valdaro.vitadrive.base.interfaces.AccountSelectionUserDeleteClick;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.DeviceSessionHistory;
import com.valdaro.vitadrive.model.entity.User;
import com.valdaro.vitadrive.model.entity.ValidationCodeRequest;
import com.valdaro.vitadrive.model.utility.EventType;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.valdaro.vitadrive.utility.DeviceUtil;
import com.valdaro.vitadrive.utility.Vibration;
import com.valdaro.vitadrive.utility.view.MessageBox;

import java.util.ArrayList;
import java.util.List;

public class AccountSelectionFragment extends AbstractFragment implements AccountSelectionUserDeleteClick {
    public static final String TAG = AccountSelectionFragment.class.getName();

    private TextView lblLogin;
    private ListView lvDeviceSessionHistory;
    private ProgressBar pbWaiting;
    private TextView lblEdit;
    private TextView lblCancel;

    /**
     * Backs the list adapter and is shared with it. postInitViews fills it asynchronously,
     * deletions shrink it, and row positions index into it.
     */
    private final List<User> users = new ArrayList<>();
    private ChildEventListener deviceSessionHistoryListener;
    private View.OnClickListener loginButtonListener;
    /**
     * Scratch list that is rebuilt from users on each delete and then saved as the device's
     * session history.
     */
    private final List<Long> userIds = new ArrayList<>();
    /**
     * Given to each new adapter; true means the list shows the edit (delete) rows.
     */
    private boolean isEditClick = false;
    public boolean isLogin = true;

    public AccountSelectionFragment() {
        super( R.layout.fragment_account_selection );
    }

    public static AccountSelectionFragment newInstance() {
        AccountSelectionFragment fragment = new AccountSelectionFragment();
        return fragment;
    }

    @Override
    protected void initializeViews(View root) {
        lblLogin = root.findViewById(R.id.lbl_login);
        lvDeviceSessionHistory = root.findViewById(R.id.lv_device_session_history);
        pbWaiting = root.findViewById(R.id.pb_waiting);

        lblEdit = root.findViewById(R.id.lbl_edit);
        lblCancel = root.findViewById(R.id.lbl_cancel);
    }

    @Override
    protected void setupViews() {
        // The adapter receives the edit flag and the delete callback in its constructor. Changing
        // modes therefore means creating a new adapter, which is what the Edit and Cancel handlers
        // do.
        lvDeviceSessionHistory.setAdapter(new DeviceSessionHistoryListViewAdapter(this, users, isEditClick, this));
    }

    @Override
    protected void registerViewEvents() {
        lblLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                beginTransaction().replace(R.id.fragment_container, LoginFragment.newInstance(false)).addToBackStack(TAG).commit();
            }
        });
        lblEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                // Entering edit mode swaps the labels and replaces the adapter. The login listener
                // must be set again because the new adapter does not have it.
                lblEdit.setVisibility(View.GONE);
                lblCancel.setVisibility(View.VISIBLE);
                isEditClick = true;
                lvDeviceSessionHistory.setAdapter(new DeviceSessionHistoryListViewAdapter(AccountSelectionFragment.this, users, isEditClick, AccountSelectionFragment.this));
                ( ( DeviceSessionHistoryListViewAdapter )lvDeviceSessionHistory.getAdapter() ).setLoginButtonListener( loginButtonListener );
            }
        });
        lblCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                // Same steps as the Edit handler, in reverse, to leave edit mode.
                lblEdit.setVisibility(View.VISIBLE);
                lblCancel.setVisibility(View.GONE);
                isEditClick = false;
                lvDeviceSessionHistory.setAdapter(new DeviceSessionHistoryListViewAdapter(AccountSelectionFragment.this, users, isEditClick, AccountSelectionFragment.this));
                ( ( DeviceSessionHistoryListViewAdapter )lvDeviceSessionHistory.getAdapter() ).setLoginButtonListener( loginButtonListener );
            }
        });
        // The Edit and Cancel handlers read this field when clicked, so it is already set by then.
        // The adapter lookup just after the assignment relies on setupViews having set the
        // adapter, which onCreateView guarantees by calling setupViews first.
        loginButtonListener = new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Vibration.doClick();
                // The progress bar's tag holds the busy flag written by showWaiting, so taps made
                // while a request is running are ignored.
                if ( pbWaiting.getTag() != null && ( boolean )pbWaiting.getTag() )
                    return;

                showWaiting( true );

                if ( users.size() == 0 || users == null )
                    return;

                // The row view's tag is read as an int index into users.
                final User user = users.get( ( int )v.getTag() );

                // When the "islogin" preference is true, the stored session is reused:
                // HomeActivity starts, the wait ends and this activity finishes, with no
                // validation step.
                isLogin = ((AbstractActivity) getActivity()).sPref().getBool("islogin");

                if (((AbstractActivity) getActivity()).sPref().getBool("islogin") == true) {
                    Intent myIntent = new Intent(getBaseActivity(), HomeActivity.class);
                    startActivity(myIntent);
                    showWaiting(false);
                    getActivity().finish();
                }
                else {
                    // Otherwise the driver is stored first, and then a validation code request
                    // with the user's id and phone is saved. Only a successful write opens
                    // ValidationCodeFragment with that phone; a failed write shows a server error
                    // and ends the wait.
                    LoginFragment.saveDriver( ( AbstractActivity )getActivity(), user );
                    ValidationCodeRequest validationCodeRequest = new ValidationCodeRequest();

                    validationCodeRequest.setUserId(user.getId());
                    validationCodeRequest.setPhoneNumber(user.getPhoneNumber());

                    DBContext.getInstance().getValidationCodeRequestDAO().save(validationCodeRequest, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete( DatabaseError databaseError, DatabaseReference databaseReference ) {
                            if ( databaseError != null ) {
                                MessageBox.SnackBar.showSnackbar( getBaseActivity(), R.string.vita_server_error );
                                showWaiting( false );
                                return;
                            }

                            beginTransaction()
                                    .replace( R.id.fragment_container, ValidationCodeFragment.newInstance( user.getPhoneNumber() ) )
                                    .addToBackStack( TAG )
                                    .commit();
                        }
                    });
                }
            }
        };
        ( ( DeviceSessionHistoryListViewAdapter )this.lvDeviceSessionHistory.getAdapter() ).setLoginButtonListener( loginButtonListener );
    }

    @Override
    protected void postInitViews() {
        // Looks up the session history stored for this device's id. Each callback clears users
        // before it refills the list.
        DBContext.getInstance().getDeviceSessionHistoryDAO().getByDeviceId(DeviceUtil.getDeviceId(getBaseActivity()), new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                users.clear();
                DeviceSessionHistory deviceSessionHistory = dataSnapshot.getValue(DeviceSessionHistory.class);

                // Each stored id starts its own user lookup, and each user is appended when its
                // lookup returns. The list therefore grows one entry at a time, and the adapter is
                // refreshed after each one.
                if (deviceSessionHistory != null && deviceSessionHistory.getUserIds().size() != 0) {
                    for (long userId : deviceSessionHistory.getUserIds()) {
                        DBContext.getInstance().getUserDAO().getById(userId, new ValueEventAdapter() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                users.add(dataSnapshot.getValue(User.class));
                                if (users.size() != 0 && users != null)
                                    ( ( DeviceSessionHistoryListViewAdapter )lvDeviceSessionHistory.getAdapter() ).notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });

        deviceSessionHistoryListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) { }
            @Override
            public void onChildChanged( DataSnapshot dataSnapshot, String s ) { }
            @Override
            public void onChildRemoved( DataSnapshot dataSnapshot ) {
                User removedUser = dataSnapshot.getValue(User.class);
                users.remove(removedUser);
                updateDeviceSessions(users, EventType.DELETED);
            }
            @Override
            public void onChildMoved( DataSnapshot dataSnapshot, String s ) { }
            @Override
            public void onCancelled( DatabaseError databaseError ) { }
        };
    }

    /**
     * Disables the login label and the list, shows the spinner, and stores the flag in the
     * spinner's tag for the busy check in loginButtonListener.
     */
    private void showWaiting( boolean b ) {
        lblLogin.setEnabled( !b );
        lvDeviceSessionHistory.setEnabled( !b );
        pbWaiting.setVisibility( b ? View.VISIBLE : View.INVISIBLE );
        pbWaiting.setTag( b );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Only refreshes the adapter. eventType is not used, and the list argument is only checked for
     * null.
     */
    public void updateDeviceSessions(List<User> users, EventType eventType) {
        if (users != null)
            ( ( DeviceSessionHistoryListViewAdapter )lvDeviceSessionHistory.getAdapter() ).notifyDataSetChanged();
    }

    @Override
    public void onAccountSelectionUserDeleteClick(int position) {
        // Example: with users whose ids are 5, 7 and 9, position 1 gives userIdToDelete 7. users
        // then holds the users with ids 5 and 9, and userIds becomes [5, 9], which is what gets
        // saved.
        long userIdToDelete = users.get(position).getId();
        users.remove(position);
        userIds.clear();
        for (int i = 0; i < users.size(); i++) {
            userIds.add(users.get(i).getId());
        }
        DeviceSessionHistory deviceSessionHistory = new DeviceSessionHistory();
        deviceSessionHistory.setUserIds(userIds);

        // The long argument is boxed to a Long, so this removes one more entry equal to that id if
        // the remaining list still holds one. With unique ids the list does not change.
        deviceSessionHistory.getUserIds().remove(userIdToDelete);

        // The remaining ids replace the device's history under its device id. On failure only a
        // server error is shown, and the local list stays shortened.
        DBContext.getInstance().getDeviceSessionHistoryDAO().saveOrUpdate(DeviceUtil.getDeviceId(getBaseActivity()), deviceSessionHistory, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if ( databaseError != null ) {
                    MessageBox.SnackBar.showSnackbar( getBaseActivity(), R.string.vita_server_error );

                    showWaiting( false );
                    return;
                }
            }
        });
        // The list is refreshed at once, without waiting for the save to finish.
        updateDeviceSessions(users, EventType.DELETED);
    }
}
