package com.valdaro.vitadrive.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/** Hands a message to a passenger's number ("sms_number", kept without its leading 0) over to the SMS app ("0" + number)
 * or, with "is_whatsapp", to WhatsApp ("90" + number), as the service screens do. */
public class SendMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String number = getIntent().getStringExtra("sms_number");
        boolean isWhatsapp = getIntent().getBooleanExtra("is_whatsapp", false);
        Intent intent = isWhatsapp
                ? new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/90" + number.replaceAll("[^0-9]", "")))
                : new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:0" + number));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Mesaj gönderecek bir uygulama bulunamadı.", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
