/*
 * Signs a driver in with an SSID and a phone number, then starts the validation code step. The
 * login button is enabled only while both fields pass the length checks, and a tap also needs the
 * contract box to be ticked. The SSID lookup returns the users with that SSID, and the first one
 * whose phone matches the typed number gets a validation code request saved. After that request is
 * written, saveDriver stores the driver in preferences and registers the push token, and
 * ValidationCodeFragment opens. AccountSelectionFragment also calls the package-visible
 * saveDriver.
 */
package com.valdaro.vitadrive.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.AbstractActivity;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.User;
import com.valdaro.vitadrive.model.entity.ValidationCodeRequest;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.AuthDataModel;
import com.valdaro.vitadrive.rest.model.PushTokenResponseModel;
import com.valdaro.vitadrive.rest.model.RESTResponse;
import com.valdaro.vitadrive.utility.StringUtil;
import com.valdaro.vitadrive.utility.Vibration;
import com.valdaro.vitadrive.utility.view.MessageBox;
import com.valdaro.vitadrive.utility.view.TextWatcherAdapter;

import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends AbstractFragment {
	public static final String TAG = LoginFragment.class.getSimpleName();

	AuthDataModel authDataModel;

	private TextInputLayout tilSSID;
	private TextInputEditText txtSSID;
	private TextInputLayout tilPhoneNumber;
	private TextInputEditText txtPhoneNumber;
	private Button btnLogin;
	private ProgressBar pbWaiting;
	private LinearLayout lnHowToUse;
	private CheckBox cbContract;
	private TextView lblContract;

	public LoginFragment() {
		super( R.layout.fragment_login );
	}

	public static LoginFragment newInstance( boolean isPush ) {
		LoginFragment fragment = new LoginFragment();

		Bundle args = new Bundle();
		args.putBoolean( "isPush", isPush );
		fragment.setArguments( args );

		return fragment;
	}

	@Override
	protected void initializeViews( View root ) {
		this.tilSSID = root.findViewById( R.id.til_ssid );
		this.txtSSID = root.findViewById( R.id.txt_ssid );
		this.tilPhoneNumber = root.findViewById( R.id.til_phone_number );
		this.txtPhoneNumber = root.findViewById( R.id.txt_phone_number );
		this.btnLogin = root.findViewById( R.id.btn_login );
		this.pbWaiting = root.findViewById( R.id.pb_waiting );
		this.lnHowToUse = root.findViewById(R.id.ln_how_to_use);
		this.cbContract = root.findViewById(R.id.cb_contract);
		this.lblContract = root.findViewById(R.id.lbl_contract);

		// The contract label is built from two spans: the contract name in a blue accent and the
		// rest of the sentence in white. It is set as spannable text so that both colors show.
		SpannableStringBuilder builder = new SpannableStringBuilder();

		SpannableString str1= new SpannableString("KVKK Sözleşmesi");
		str1.setSpan(new ForegroundColorSpan(Color.parseColor("#41bbe8")), 0, str1.length(), 0);
		builder.append(str1);

		SpannableString str2= new SpannableString("'ni okudum ve onaylıyorum");
		str2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str2.length(), 0);
		builder.append(str2);

		lblContract.setText(builder, TextView.BufferType.SPANNABLE);
	}

	@Override
	protected void registerViewEvents() {
		// The contract label and the how-to-use row each open an external page in a browser
		// through an ACTION_VIEW intent.
		this.lblContract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://www.vendor.example/gizlilik");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		this.lnHowToUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://invis.io/5HSRG3IKFGQ");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// One watcher serves both fields, so any edit in either field re-runs isCredentialsValid
		// and updates the button.
		TextWatcherAdapter textWatcher = new TextWatcherAdapter() {
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
				setLoginButtonEnabled( isCredentialsValid() );
			}
		};
		this.txtSSID.addTextChangedListener( textWatcher );
		this.txtPhoneNumber.addTextChangedListener( textWatcher );

		this.btnLogin.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				Vibration.doClick();
				// If the contract box is not ticked, only a toast is shown and no lookup starts.
				if (!cbContract.isChecked()) {
					Toast.makeText(getContext(), "Kullanıcı sözleşmesini onaylayınız.", Toast.LENGTH_SHORT).show();
				}
				else {
					showWaiting(true);

					// Errors from an earlier attempt are cleared before the new lookup.
					tilSSID.setErrorEnabled( false );
					tilPhoneNumber.setErrorEnabled( false );

					DBContext.getInstance().getUserDAO().getBySSID(txtSSID.getText().toString(), new ValueEventAdapter() {
						@Override
						public void onDataChange(final DataSnapshot dataSnapshot) {
							// If no user has that SSID, the SSID field shows an error and the form
							// is enabled again.
							if (dataSnapshot.getValue() == null) {

								tilSSID.setError( getString( R.string.wrong_ssid ) );
								showWaiting( false );

							} else {
								Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
								if ( iterator != null ) {
									// Scans the users that share the SSID for one with the typed
									// phone number.
									while ( iterator.hasNext() ) {

										final User user = iterator.next().getValue( User.class );
										// The first match saves a validation code request and then
										// breaks out of the loop, so any later matches are
										// ignored.
										if ( user.getPhoneNumber().equals( txtPhoneNumber.getText().toString() ) ) {

											ValidationCodeRequest validationCodeRequest = new ValidationCodeRequest();

											validationCodeRequest.setUserId( user.getId() );

											validationCodeRequest.setPhoneNumber( user.getPhoneNumber() );

											DBContext.getInstance().getValidationCodeRequestDAO().save( validationCodeRequest, new DatabaseReference.CompletionListener() {
												@Override
												public void onComplete( DatabaseError databaseError, DatabaseReference databaseReference ) {
													if ( databaseError != null ) {
														MessageBox.SnackBar.showSnackbar( getBaseActivity(), R.string.vita_server_error );
														showWaiting( false );
														return;
													}

													// The driver is saved only after the request is
													// written, and the typed phone number is passed on
													// to ValidationCodeFragment.
													saveDriver( (AbstractActivity)getActivity(), user );

													beginTransaction()
															.replace(R.id.fragment_container, ValidationCodeFragment.newInstance(txtPhoneNumber.getText().toString()))
															.addToBackStack(TAG)
															.commit();
												}
											} );
											break;
										} else if ( ! iterator.hasNext() ) {
											tilPhoneNumber.setError( getString( R.string.wrong_phone_number ) );
											showWaiting( false );
										}
									}
								} else {
									tilPhoneNumber.setError( getString( R.string.wrong_phone_number ) );
									showWaiting( false );
								}
							}
						}
					});
				}
			}
		} );
	}

	/** Saves the chosen driver for the validation code and posts the device's push token (its answer carries the KVKK texts). */
	static void saveDriver( final AbstractActivity activity, User user ) {
		// The id, SSID and phone are written to preferences before the REST call, so they are
		// stored whatever the call returns.
		activity.sPref().save( "extra_user_id", user.getId());

		activity.sPref().save("DRIVER_SSID", user.getSsid());
		activity.sPref().save("DRIVER_PHONE_NUMBER", user.getPhoneNumber());

		final String deviceToken = FirebaseInstanceId.getInstance().getToken();

		AuthDataModel authDataModel = new AuthDataModel();
		authDataModel.setId(user.getId());
		authDataModel.setToken(deviceToken);

		// Sends the user id together with this device's push token. The KVKK texts in the reply
		// are saved only for an HTTP success whose body has status code 200 and non-null data; in
		// every other case the earlier values stay.
		VitaREST.getInstance().setRegistirationService(authDataModel, new Callback<RESTResponse<PushTokenResponseModel>>() {
			@Override
			public void onResponse(Call<RESTResponse<PushTokenResponseModel>> call, Response<RESTResponse<PushTokenResponseModel>> response) {
				if (response.isSuccessful()) {
					if (response.body().getStatusCode() == 200) {
						if (response.body().getData() != null) {
							activity.sPref().save("driverKVKK", response.body().getData().getCompany_kvkk());
							activity.sPref().save("DRIVER_KVKK_TITLE", response.body().getData().getCompany_kvkk_title());
							activity.sPref().save("DRIVER_KVKK_APPROVE", response.body().getData().getCompany_kvkk_approve());
						}
					}
				}
			}

			@Override
			public void onFailure(Call<RESTResponse<PushTokenResponseModel>> call, Throwable t) {
				// Failures are only logged. Callers continue without waiting, because this
				// callback runs after saveDriver has returned.
				Log.e("Error", t.getMessage());
			}
		});
	}

	/**
	 * True only when both fields are non-empty and each passes StringUtil.isRequiredLength against
	 * its integer resource (ssid_length for the SSID, phone_number_length for the phone).
	 */
	private boolean isCredentialsValid() {
		return ! StringUtil.isEmpty( txtSSID.getText().toString() ) &&
			   StringUtil.isRequiredLength( txtSSID.getText().toString(), getResources().getInteger( R.integer.ssid_length ) ) &&
			   ! StringUtil.isEmpty( txtPhoneNumber.getText().toString() ) &&
			   StringUtil.isRequiredLength( txtPhoneNumber.getText().toString(), getResources().getInteger( R.integer.phone_number_length ) );
	}

	private void setLoginButtonEnabled(  boolean b ) {
		// The background (active or passive), the enabled state and the text color (white when
		// enabled, accent otherwise) always change together.
		this.btnLogin.setBackgroundResource( b ? R.drawable.button_login_bg_active : R.drawable.button_login_bg_passive );
		this.btnLogin.setEnabled( b );
		this.btnLogin.setTextColor( ContextCompat.getColor( getBaseActivity(), b ? android.R.color.white : R.color.colorAccent ) );
	}

	private void showWaiting( boolean b ) {
		this.txtSSID.setEnabled( ! b );
		this.txtPhoneNumber.setEnabled( ! b );

		// Ending the wait enables the login button without checking the fields again; the next
		// text change applies isCredentialsValid again.
		setLoginButtonEnabled( ! b );

		this.pbWaiting.setVisibility( b ? View.VISIBLE : View.INVISIBLE );
	}
}
