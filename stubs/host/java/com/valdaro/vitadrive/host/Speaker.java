// Stand-in for the device's speaker under Robolectric (a host; Device.prepare() installs it): every sound the app loads
// plays 100 ms (Robolectric's MediaPlayer knows no media otherwise and MediaPlayer.create answers null); notes which played.
package com.valdaro.vitadrive.host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public final class Speaker {
    private static final List<DataSource> loaded = new ArrayList<>();

    private Speaker() {
    }

    public static void install() {
        loaded.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            loaded.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    /** Whether the app loaded the raw sound (R.raw id) to play it since install(). */
    public static boolean played(int rawId) {
        // MediaPlayer.create(context, resId) plays the resource's URI
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        return loaded.contains(DataSource.toDataSource("android.resource://" + packageName + "/" + rawId));
    }
}
