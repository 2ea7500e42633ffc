/*
 * Robolectric tests that drive the sign-in screens end to end, against a Firebase database seeded
 * from JSON and a local REST stub. Each test launches the app through Device, fills the login
 * fields and clicks. It then checks which fragment sits in fragment_container, what was written to
 * the database and what was posted to the stub. The type, click and logIn helpers run Device.idle
 * after every action, so the next assertion sees the handled result. The read helper fetches a
 * database path through a single-value listener, and await polls a condition for up to five
 * seconds.
 */
package com.valdaro.vitadrive.fragment;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.AbstractActivity;
import com.valdaro.vitadrive.activity.HomeActivity;
import com.valdaro.vitadrive.activity.KVKKActivity;
import com.valdaro.vitadrive.host.Device;
import com.valdaro.vitadrive.host.ShadowGoogleApiAvailability;
import com.valdaro.vitadrive.host.VitaRestServer;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.valdaro.vitadrive.utility.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1-J5: splash, login by SSID + phone, validation code, KVKK consent, remembered accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class SignInTest {
    /**
     * SSID and PHONE belong to user 7 in DATA; user 8 has a different SSID but the same phone
     * number, which the remembered-account test relies on.
     */
    private static final String SSID = "12345678901", PHONE = "5321234567";
    /**
     * Seed data with two users keyed by id and one validation code per user id; the tests type
     * 482915 for user 7 and 731046 for user 8, and expect any other code to be refused.
     */
    private static final String DATA = "{\"users\": {\"7\": {\"id\": 7, \"ssid\": \"" + SSID + "\", \"phoneNumber\": \"" + PHONE
            + "\", \"firstName\": \"Ali\", \"lastName\": \"Kaya\"}, \"8\": {\"id\": 8, \"ssid\": \"10987654321\", \"phoneNumber\": \"" + PHONE
            + "\", \"firstName\": \"Ayşe\", \"lastName\": \"Kaya\"}}, \"validationCodes\": {\"7\": {\"code\": \"482915\"}, \"8\": {\"code\": \"731046\"}}}";
    /**
     * Used for string resources and for DeviceUtil.getDeviceId, whose value names this device's
     * deviceSessionHistories node.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private VitaRestServer rest;

    @Before
    public void setUp() throws Exception {
        // Each test writes the seed JSON to a fresh temp file, and its path goes into
        // firebase.data before FirebaseDatabase.reset is called, so the reset happens with this
        // test's data path already in place.
        Path data = Files.createTempFile("firebase", ".json");
        Files.write(data, DATA.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.data", data.toString());
        FirebaseDatabase.reset();
        // The stub's data file is set before start, and clear is called right after it, so the
        // posted(...) checks read from an emptied stub.
        System.setProperty(VitaRestServer.DATA_PROPERTY, "stubs/host/rest-sample.json");
        rest = VitaRestServer.start();
        rest.clear();
        Device.prepare();
    }

    /**
     * User 7 logs in and a validation code is requested for PHONE; the push token is posted with
     * id 7; the right code opens KVKKActivity for USERID 7 and records 7 in the session history;
     * approval leads to HomeActivity and sets islogin, and a later launch goes straight to
     * HomeActivity.
     */
    @Test
    public void newDriverLogsInWithTheCodeApprovesKvkkAndNextStartIsHome() throws Exception {
        Activity activity = Device.launch();
        logIn(activity, SSID, PHONE, true);
        assertTrue(shown(activity) instanceof ValidationCodeFragment);
        assertTrue(String.valueOf(read("validationCodeRequests")).contains(PHONE));
        // The pushtoken posts are read only after the driverKVKK preference appears, and the first
        // post must carry user 7 and the device's current instance token.
        await(() -> ((AbstractActivity) activity).sPref().getString("driverKVKK") != null);
        List<JsonObject> tokens = rest.posted("drive/auth/pushtoken");
        assertEquals(7, tokens.get(0).get("id").getAsLong());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), tokens.get(0).get("token").getAsString());

        type(activity, R.id.txt_validation_code, "482915");
        click(activity, R.id.btn_login);
        Activity kvkk = Device.follow();
        assertTrue(kvkk instanceof KVKKActivity);
        assertEquals(7L, kvkk.getIntent().getLongExtra("USERID", 0));
        assertEquals("KVKK Aydınlatma Metni", text(kvkk, R.id.lbl_kvkk_title));
        // This is a substring match on the string form of the whole history node, so any 7 in it
        // passes.
        assertTrue(String.valueOf(read("deviceSessionHistories/" + DeviceUtil.getDeviceId(app))).contains("7"));
        // Polled with await because the session post may reach the stub after the activity switch.
        await(() -> !rest.posted("drive/auth/session").isEmpty());

        click(kvkk, R.id.btn_approve);
        assertTrue(Device.follow() instanceof HomeActivity);
        // Besides the islogin flag, a fresh launch must skip the login flow and go straight to
        // HomeActivity.
        assertTrue(((AbstractActivity) kvkk).sPref().getBool("islogin"));
        Device.launch();
        assertTrue(Device.follow() instanceof HomeActivity);
    }

    /**
     * A four-digit SSID and an empty SSID both keep btn_login disabled. Three login attempts are
     * then refused: an unticked contract box shows a toast, an unknown SSID sets the SSID field's
     * error, and a known SSID with another phone sets the phone error. After all of them
     * LoginFragment is still shown and validationCodeRequests is still absent, so read returns
     * null.
     */
    @Test
    public void loginRefusesShortInputUntickedKvkkWrongSsidAndPhone() throws Exception {
        Activity activity = Device.launch();
        type(activity, R.id.txt_ssid, "1234");
        type(activity, R.id.txt_phone_number, PHONE);
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        type(activity, R.id.txt_ssid, "");
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());

        logIn(activity, SSID, PHONE, false);
        assertEquals("Kullanıcı sözleşmesini onaylayınız.", ShadowToast.getTextOfLatestToast());
        logIn(activity, "99999999999", PHONE, true);
        assertEquals(app.getString(R.string.wrong_ssid), error(activity, R.id.til_ssid));
        logIn(activity, SSID, "5550000000", true);
        assertEquals(app.getString(R.string.wrong_phone_number), error(activity, R.id.til_phone_number));
        assertTrue(shown(activity) instanceof LoginFragment);
        assertNull(read("validationCodeRequests"));
    }

    /**
     * 111111 matches neither seeded code, so the field must show wrong_validation_code and
     * Device.follow must yield null.
     */
    @Test
    public void wrongValidationCodeIsRefused() throws Exception {
        Activity activity = Device.launch();
        logIn(activity, SSID, PHONE, true);
        type(activity, R.id.txt_validation_code, "111111");
        click(activity, R.id.btn_login);
        assertEquals(app.getString(R.string.wrong_validation_code), error(activity, R.id.til_validation_code));
        assertNull(Device.follow());
    }

    /**
     * User 8 is put into this device's session history before launch, so the app opens on
     * AccountSelectionFragment instead of the login form. After entering and cancelling edit mode,
     * tapping the first row requests a code for the shared phone and signs in as user 8 with
     * 731046. A second launch then deletes that entry in edit mode, and lbl_login leads to
     * LoginFragment.
     */
    @Test
    public void rememberedAccountSharingAPhoneIsPickedAfterEditCancelSignsInAndCanBeRemoved() throws Exception {
        String history = "deviceSessionHistories/" + DeviceUtil.getDeviceId(app);
        // The history is a userIds list, whose index "0" holds user id 8 as a long.
        FirebaseDatabase.getInstance().getReference(history).child("userIds").child("0").setValue(8L);
        Activity activity = Device.launch();
        assertTrue(shown(activity) instanceof AccountSelectionFragment);
        click(activity, R.id.lbl_edit);
        click(activity, R.id.lbl_cancel);
        ListView list = activity.findViewById(R.id.lv_device_session_history);
        assertTrue(Device.texts(list).contains("Ayşe Kaya"));
        assertTrue(list.getChildAt(0).performClick());
        Device.idle();
        assertTrue(shown(activity) instanceof ValidationCodeFragment);
        assertTrue(String.valueOf(read("validationCodeRequests")).contains(PHONE));
        await(() -> ((AbstractActivity) activity).sPref().getString("driverKVKK") != null);
        assertEquals(8, rest.posted("drive/auth/pushtoken").get(0).get("id").getAsLong());
        type(activity, R.id.txt_validation_code, "731046");
        click(activity, R.id.btn_login);
        Activity kvkk = Device.follow();
        assertEquals(8L, kvkk.getIntent().getLongExtra("USERID", 0));
        assertEquals("KVKK Aydınlatma Metni", text(kvkk, R.id.lbl_kvkk_title));

        Activity again = Device.launch();
        click(again, R.id.lbl_edit);
        click(again, R.id.delete_icon);
        // The whole node's string form must hold no 8 at all once the entry is deleted.
        assertFalse(String.valueOf(read(history)).contains("8"));
        assertFalse(Device.texts(again.findViewById(R.id.lv_device_session_history)).contains("Ayşe Kaya"));
        click(again, R.id.lbl_login);
        assertTrue(shown(again) instanceof LoginFragment);
    }

    /**
     * Sets cb_contract to the kvkk flag after filling both fields, then clicks btn_login; because
     * click asserts performClick returned true, the button must have a click listener.
     */
    private static void logIn(Activity activity, String ssid, String phone, boolean kvkk) {
        type(activity, R.id.txt_ssid, ssid);
        type(activity, R.id.txt_phone_number, phone);
        ((android.widget.CheckBox) activity.findViewById(R.id.cb_contract)).setChecked(kvkk);
        click(activity, R.id.btn_login);
    }

    /**
     * Device.idle runs after setText, so reactions to the text, such as btn_login's enabled state,
     * are handled before the caller checks them.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        Device.idle();
    }

    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        Device.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing error into the string "null", so a comparison with an
     * expected message fails instead of throwing.
     */
    private static String error(Activity activity, int id) {
        return String.valueOf(((TextInputLayout) activity.findViewById(id)).getError());
    }

    /**
     * The fragment now in fragment_container, or null if there is none.
     */
    private static Object shown(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The one-element array lets the anonymous listener hand its value out. The value is returned
     * right after the listener is registered, so it holds data only if onDataChange ran before
     * addListenerForSingleValueEvent returned; otherwise the result is null.
     */
    private static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }
        });
        return value[0];
    }

    /**
     * The condition is checked first, and each miss asserts the deadline, runs Device.idle and
     * sleeps 20 ms, so it is polled about every 20 ms for 5000 ms before "timed out" fails.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Device.idle();
        }
    }
}
