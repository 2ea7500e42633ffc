/*
 * Checks the dialogs ServiceActivity shows over a school order: the paged tutorial on a first run,
 * the route-changes dialog from the navigation menu, and the popup for a live notification. setUp
 * writes the order from the ORDER template and stores the user and order ids in the vitadrive
 * preferences, so every open() lands on order 701. A dialog's pages are read from its child
 * fragment manager and moved by clicking views on the current page. Device.idle runs after each
 * click, so the next page is in place before it is checked.
 */
package com.valdaro.vitadrive.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.dialog.NewNotificationDialogFragment;
import com.valdaro.vitadrive.fragment.dialog.tutorial.RouteChangesDialogFragment;
import com.valdaro.vitadrive.fragment.dialog.tutorial.ServiceNotificationDialogFragment;
import com.valdaro.vitadrive.fragment.dialog.tutorial.SpeedLimitDialogFragment;
import com.valdaro.vitadrive.fragment.dialog.tutorial.StationSelectionDialogFragment;
import com.valdaro.vitadrive.fragment.dialog.tutorial.TutorialDialogFragment;
import com.valdaro.vitadrive.host.Device;
import com.valdaro.vitadrive.host.Speaker;
import com.valdaro.vitadrive.host.VitaRestServer;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J19 tutorial, route changes and notices of the day; J20 live notification popup: on the service screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDialogsTest {
    /**
     * Both ids must match the ids inside ORDER and the values setUp writes to the preferences.
     */
    private static final long ORDER_ID = 701, USER_ID = 7;
    /**
     * Lenient JSON with unquoted keys and single quotes, which Gson accepts; %d takes the start
     * time. showTutorial, the one stop change and the one notification supply the tutorial pages
     * checked below.
     */
    private static final String ORDER = "{id:701,userId:7,name:'Sabah Servisi',serviceNumber:'34 ABC 12',serviceType:'SCHOOL',"
            + "getInAction:'MULTIPLE',startTime:%d,startTimeToleranceInMinute:10,speedLimit:50,capacity:16,showTutorial:true,"
            + "startAreas:[{latitude:41.0151,longitude:28.9795}],"
            + "stops:[{title:'07:40',description:'Elif Demir',location:{latitude:41.025,longitude:28.99}}],"
            + "stopChanges:[{name:'Ali Kaya',added:true}],notifications:[{text:'Okul bugün 15:00 de dağılacak.'}]}";

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valdaro.vitadrive.com.squareup.picasso");
        FirebaseDatabase.reset();
        VitaRestServer.start().clear();
        // commit() writes synchronously, so the ids are stored before any test opens the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("vitadrive", Context.MODE_PRIVATE).edit()
                .putLong("extra_user_id", USER_ID).putLong("_extra_daily_work_order_id", ORDER_ID).commit();
        // The start time is one hour ahead of setUp.
        put("dailyWorkOrders/" + ORDER_ID, String.format(ORDER, System.currentTimeMillis() + 3_600_000L));
    }

    @Test
    public void aFirstServiceShowsTheTutorialForwardAndBackOnlyOnce() {
        ServiceActivity activity = open();
        DialogFragment tutorial = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TutorialDialogFragment.TAG);
        // The order checked is speed limit, then station selection, back to speed limit, and
        // forward twice to the stop-changes page.
        assertTrue(page(tutorial) instanceof SpeedLimitDialogFragment);
        click(tutorial, R.id.lbl_next);
        assertTrue(page(tutorial) instanceof StationSelectionDialogFragment);
        click(tutorial, R.id.lbl_prev);
        assertTrue(page(tutorial) instanceof SpeedLimitDialogFragment);
        click(tutorial, R.id.lbl_next);
        click(tutorial, R.id.lbl_next);
        // The expected text has two spaces after the name; contains needs them exactly.
        assertTrue(Device.texts(page(tutorial).getView()).contains("Ali Kaya  adlı öğrenci geçici olarak servise eklendi."));
        click(tutorial, R.id.lbl_next);
        // The next page holds the notices of the day, and the following next on the last page
        // closes the tutorial.
        assertTrue(page(tutorial) instanceof ServiceNotificationDialogFragment);
        assertTrue(Device.texts(page(tutorial).getView()).contains("Okul bugün 15:00 de dağılacak."));
        click(tutorial, R.id.lbl_next);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TutorialDialogFragment.TAG));
        AtomicReference<Object> shown = new AtomicReference<>();
        // A single-value read of tutorialShowed. shown is read right after this call, so the test
        // expects the value to be delivered by then.
        FirebaseDatabase.getInstance().getReference("dailyWorkOrderResults/" + ORDER_ID + "/tutorialShowed").addListenerForSingleValueEvent(new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                shown.set(snapshot.getValue());
            }
        });
        assertEquals(true, shown.get());
        activity.finish();

        // The second open finds tutorialShowed already stored, so no tutorial may appear.
        activity = open();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TutorialDialogFragment.TAG));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_daily_change, 0);
        // The route-changes dialog opened from the nav_daily_change menu item is looked up under
        // ServiceActivity.TAG, not its own tag.
        Device.idle();
        DialogFragment changes = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ServiceActivity.TAG);
        assertTrue(page(changes) instanceof RouteChangesDialogFragment);
        click(changes, R.id.lbl_close);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ServiceActivity.TAG));
    }

    @Test
    public void aNotificationForThisDriverPopsUpWithItsPriority() {
        ServiceActivity activity = open();
        // A notification for userId 8, another driver, must not pop up for user 7.
        put("notifications/2", "{id:2,userId:8,title:'Başka sürücü',description:'-',priority:'LOW',popup:false}");
        Device.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(NewNotificationDialogFragment.TAG));

        // userId 7 with HIGH priority shows its title and description and plays only the high
        // sound.
        put("notifications/1", "{id:1,userId:7,title:'Yol çalışması',description:'E-5 kapalı, sahil yolunu kullanın.',priority:'HIGH',popup:false}");
        Device.idle();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(NewNotificationDialogFragment.TAG);
        String texts = Device.texts(popup.getView());
        assertTrue(texts, texts.contains("Yol çalışması") && texts.contains("E-5 kapalı, sahil yolunu kullanın."));
        assertTrue(Speaker.played(R.raw.high));
        assertFalse(Speaker.played(R.raw.low));
    }

    private static ServiceActivity open() {
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class)).setup().get();
        Device.idle();
        return activity;
    }

    private static Fragment page(DialogFragment dialog) {
        // The page is whatever fragment the dialog hosts in fragment_container.
        return dialog.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void click(DialogFragment dialog, int id) {
        View button = page(dialog).getView().findViewById(id);
        // performClick also works on hidden views, so visibility is asserted first; a next or
        // previous view that should not be shown then fails the test.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Device.idle();
    }

    private static void put(String path, String json) {
        // Parses lenient JSON into a Map and writes it at path on the default database instance.
        FirebaseDatabase.getInstance().getReference(path).setValue(new Gson().fromJson(json, Map.class));
    }
}
