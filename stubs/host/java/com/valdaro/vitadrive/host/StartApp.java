// The start command's host (README): launches the manifest's launcher activity under Robolectric with the
// stand-ins (the REST replacement started first), follows the screens the app opens, and writes what the
// screen shows under target/start/.
package com.valdaro.vitadrive.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        if (System.getProperty(VitaRestServer.DATA_PROPERTY) == null)
            System.setProperty(VitaRestServer.DATA_PROPERTY, "stubs/host/rest-sample.json");
        System.out.println("REST replacement: " + VitaRestServer.start().baseUrl());
        FirebaseSample.load();
        Device.prepare();
        Activity activity = Device.launch();
        for (Activity next; (next = Device.follow()) != null; ) activity = next;
        View root = activity.getWindow().getDecorView();
        String texts = activity.getClass().getSimpleName() + "\n" + Device.texts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            texts += "-- dialog --\n" + Device.texts(dialog.getWindow().getDecorView());
        File dir = new File("target/start");
        dir.mkdirs();
        File text = new File(dir, "screen.txt");
        try (OutputStream out = new FileOutputStream(text)) {
            out.write(texts.getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("Screen texts: " + text.getAbsolutePath() + "\n" + texts);
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, "screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
    }
}
