package com.valdaro.vitadrive.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/** Hands a message to a passenger's number ("sms_number") over to the SMS app or, with "is_whatsapp", to WhatsApp. */
public class SendMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String number = getIntent().getStringExtra("sms_number");
        boolean isWhatsapp = getIntent().getBooleanExtra("is_whatsapp", false);
        Intent intent = isWhatsapp
                ? new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + number.replaceAll("[^0-9]", "")))
                : new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Mesaj gönderecek bir uygulama bulunamadı.", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
