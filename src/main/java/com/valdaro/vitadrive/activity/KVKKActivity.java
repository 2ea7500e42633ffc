/*
 * Shows the KVKK title, text and button label read from stored preferences. When a key is missing
 * it falls back to a string resource, or to an empty text for the body. Approving stores the user
 * id and the login flag, then starts HomeActivity in a new task, so this screen cannot be returned
 * to.
 */
package com.valdaro.vitadrive.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.utility.Vibration;

/** The company's KVKK (personal data) text, shown after the validation code; approving it completes the login. */
public class KVKKActivity extends AbstractActivity {
    public static final String EXTRA_USER_ID = "USERID";

    private TextView lblTitle;
    private TextView lblText;
    private Button btnApprove;

    public KVKKActivity() {
        super(R.layout.activity_kvkk);
    }

    @Override
    protected void initializeViews() {
        this.lblTitle = findViewById(R.id.lbl_kvkk_title);
        this.lblText = findViewById(R.id.lbl_kvkk_text);
        this.btnApprove = findViewById(R.id.btn_approve);
    }

    @Override
    protected void setupViews() {
        String title = sPref().getString("DRIVER_KVKK_TITLE");
        String text = sPref().getString("driverKVKK");
        String approve = sPref().getString("DRIVER_KVKK_APPROVE");
        this.lblTitle.setText(title == null ? getString(R.string.kvkk_title) : title);
        // The stored text is HTML and is rendered with its markup.
        this.lblText.setText(text == null ? "" : Html.fromHtml(text));
        this.btnApprove.setText(approve == null ? getString(R.string.approve) : approve);
    }

    @Override
    protected void registerViewEvents() {
        this.btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                // The USERID extra takes priority; when it is absent, the id already stored is
                // written back unchanged.
                sPref().save("extra_user_id", getIntent().getLongExtra(EXTRA_USER_ID, sPref().getLong("extra_user_id")));
                sPref().save("islogin", true);
                // NEW_TASK together with CLEAR_TASK removes the earlier login screens from the
                // back stack.
                startActivity(new Intent(KVKKActivity.this, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });
    }
}
