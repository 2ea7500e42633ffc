/*
 * Exercises the work-item screens: the lists of service and transfer drivers, accepting and
 * rejecting offers, search, detail pages, shift hours, and the route preview map. Firebase data
 * comes from the file named by the firebase.data property. REST data (shifts per item) comes from
 * a temporary JSON file named by VitaRestServer.DATA_PROPERTY, and that server records posts so
 * offer decisions can be checked. Tests sign a driver in through the vitadrive preferences and
 * open the list with a DriveType extra. They move between screens with Device.follow and wait on
 * adapter contents with waitFor.
 */
package com.valdaro.vitadrive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.host.Device;
import com.valdaro.vitadrive.host.VitaRestServer;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkItemsTest {
    /**
     * Started in setUp; posted bodies are read from it to check offer decisions.
     */
    private VitaRestServer server;

    @Before
    public void setUp() throws Exception {
        // Set before FirebaseDatabase.reset; forgetData clears the property and resets again after
        // each test, so later tests do not start with it.
        System.setProperty("firebase.data", "work-items.json");
        FirebaseDatabase.reset();
        Path rest = Files.createTempFile("vita-rest", ".json");
        // Two shift rows under item key "55", each with hours and a geo route; the shift test
        // expects exactly these two rows in this order.
        Files.write(rest, "{\"shifts\": {\"55\": [{\"work_hour\": \"08:00 - 16:00\", \"route\": \"geo:0,0?q=Fabrika\"}, {\"work_hour\": \"16:00 - 24:00\", \"route\": \"geo:0,0?q=Merkez\"}]}}".getBytes(StandardCharsets.UTF_8));
        System.setProperty(VitaRestServer.DATA_PROPERTY, rest.toString());
        server = VitaRestServer.start();
        server.clear();
        Device.prepare();
    }

    @After
    public void forgetData() {
        System.clearProperty("firebase.data");
        FirebaseDatabase.reset();
    }

    @Test
    public void driverListsSearchesTakesOffersAndReadsDetailsShiftsAndRoutes() throws Exception {
        // This driver's list holds five items, two of them pending offers.
        signIn("5551112233", "11111111111", 7);
        // The work-items button on HomeActivity; Device.follow returns the activity that click
        // started.
        Device.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).findViewById(R.id.btn_work_items).performClick();
        WorkItemsActivity list = (WorkItemsActivity) Device.follow();
        RecyclerView items = list.findViewById(R.id.rv_work_item_list);
        assertEquals(5, items.getAdapter().getItemCount());
        assertTrue(Device.texts(items).contains("Kampüs Ring"));
        // The expected text has two spaces after the count.
        assertEquals("2  adet bekleyen İş Kalemi teklifiniz var!", text(list, R.id.lbl_offer_count));

        // two offers: the list of offers, one accepted, the other rejected
        list.findViewById(R.id.cv_work_item_offer).performClick();
        Activity offers = Device.follow();
        RecyclerView offerList = offers.findViewById(R.id.rv_offered_work_item_list);
        assertEquals(2, offerList.getAdapter().getItemCount());
        decide(offerList, "Öğle Okul", R.id.btn_accept);
        waitFor(() -> offerList.getAdapter().getItemCount() == 1);
        // Accepting posts to drive/workitem/status with the offer id and status true.
        JsonObject accepted = server.posted("drive/workitem/status").get(0);
        assertEquals(101, accepted.get("id").getAsLong());
        assertTrue(accepted.get("status").getAsBoolean());
        assertEquals("1  adet bekleyen İş Kalemi teklifiniz var!", text(list, R.id.lbl_offer_count));
        // Rejecting the last offer posts to the statustransfer endpoint with status false. The
        // offers screen then finishes, and the offer card on the list is hidden.
        decide(offerList, "Gece Transferi", R.id.btn_reject);
        waitFor(offers::isFinishing);
        JsonObject rejected = server.posted("drive/workitem/statustransfer").get(0);
        assertEquals(102, rejected.get("id").getAsLong());
        assertFalse(rejected.get("status").getAsBoolean());
        assertEquals(View.GONE, list.findViewById(R.id.cv_work_item_offer).getVisibility());

        // the search narrows the list to the school service; its detail has the summary and the notes
        ((SearchView) list.findViewById(R.id.search_btn)).setQuery("koleji", false);
        // setQuery is called without submitting, so filtering as the text changes must alone
        // narrow the list to one item.
        waitFor(() -> items.getAdapter().getItemCount() == 1);
        Activity detail = click(items, 0);
        ViewPager pages = detail.findViewById(R.id.vp_content);
        assertTrue(Device.texts(pages).contains("Merkez - Kampüs"));
        // The second page of the detail pager holds the notes.
        pages.setCurrentItem(1);
        Device.idle();
        assertTrue(Device.texts(pages).contains("Veli imzası alınır"));

        // the route preview lists the stops of the first, then the second route
        detail.findViewById(R.id.btn_route_preview).performClick();
        // The stop titles are joined with single spaces, so the second button must swap in the
        // reversed route.
        Activity route = Device.follow();
        ListView stops = route.findViewById(R.id.lv_pin_locations);
        assertEquals("Garaj Ali Yılmaz Okul", titles(stops));
        route.findViewById(R.id.btn_second_route).performClick();
        assertEquals("Okul Ayşe Demir Garaj", titles(stops));
    }

    @Test
    public void shiftServiceShowsItsShiftHoursOtherPersonnelServicesTheSummary() throws Exception {
        // Position 3 is the shift service. Its shift list gets an adapter only once the REST data
        // arrives, then shows both rows from the temporary file, each followed by the route label.
        WorkItemsActivity list = open("5551112233", "11111111111", 7, "SERVICE");
        Activity detail = click(list.findViewById(R.id.rv_work_item_list), 3);
        RecyclerView shifts = detail.findViewById(R.id.rv_shift_list);
        waitFor(() -> shifts.getAdapter() != null);
        Device.idle();
        assertEquals("08:00 - 16:00\nGüzergah\n16:00 - 24:00\nGüzergah\n", Device.texts(shifts));

        // a personnel service under another title has the plain summary
        detail = click(list.findViewById(R.id.rv_work_item_list), 4);
        // Position 4, a personnel service under another title, has no shift list, only the plain
        // summary.
        assertNull(detail.findViewById(R.id.rv_shift_list));
        assertTrue(Device.texts(detail.findViewById(R.id.vp_content)).contains("Personel Servisi"));
    }

    @Test
    public void transferDriverSeesTheThreeTabs() throws Exception {
        // Transfer driver 8; each of the three tabs must show exactly one item that contains that
        // tab's title.
        WorkItemsActivity list = open("5554445566", "22222222222", 8, "TRANSFER");
        TabLayout tabs = list.findViewById(R.id.tableLayout);
        RecyclerView items = list.findViewById(R.id.rv_work_item_list);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabCount());
        String[] expected = {"Yarınki Transfer", "Biten Transfer", "Kaçan Transfer"};
        for (int tab = 0; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            // A final copy of the loop index, so the lambda can use it.
            final int index = tab;
            waitFor(() -> items.getAdapter().getItemCount() == 1 && Device.texts(items).contains(expected[index]));
        }
    }

    @Test
    public void transferTabsShowEachStatusAndSearchAndFollowChanges() throws Exception {
        WorkItemsActivity list = open("5557778899", "44444444444", 10, "TRANSFER");
        RecyclerView items = list.findViewById(R.id.rv_work_item_list);
        // The first tab first shows its single item, with the status text expected here.
        waitFor(() -> items.getAdapter().getItemCount() == 1 && Device.texts(items).contains("Gecikti"));
        ((TabLayout) list.findViewById(R.id.tableLayout)).getTabAt(2).select();
        waitFor(() -> items.getAdapter().getItemCount() == 1 && Device.texts(items).contains("Kale Transferi"));

        // the search filters the transfers; an empty search shows them all
        ((SearchView) list.findViewById(R.id.search_btn)).setQuery("stadyum", false);
        // The query matches one of the two transfers; the empty query that follows brings both
        // back.
        waitFor(() -> items.getAdapter().getItemCount() == 1 && Device.texts(items).contains("Stadyum Transferi"));
        ((SearchView) list.findViewById(R.id.search_btn)).setQuery("", false);
        waitFor(() -> items.getAdapter().getItemCount() == 2);

        // a changed work item shows once, as it is now
        FirebaseDatabase.getInstance().getReference("workItems/44/name").setValue("Stadyum Dönüşü");
        // Renaming item 44 must update its row in place, so the count stays at 1 instead of
        // growing.
        waitFor(() -> items.getAdapter().getItemCount() == 1 && Device.texts(items).contains("Stadyum Dönüşü"));
    }

    @Test
    public void serviceListFollowsChangesAndOpensASchoolItemWithoutItsService() throws Exception {
        WorkItemsActivity list = open("5557778899", "44444444444", 10, "SERVICE");
        RecyclerView items = list.findViewById(R.id.rv_work_item_list);
        // Renaming item 45 must keep the count at 3. The school item at position 2 then opens with
        // its route preview hidden.
        FirebaseDatabase.getInstance().getReference("workItems/45/name").setValue("Kale Dönüşü");
        waitFor(() -> Device.texts(items).contains("Kale Dönüşü"));
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals(View.GONE, click(items, 2).findViewById(R.id.btn_route_preview).getVisibility());
    }

    @Test
    public void detailStartsOnlyAnOpenOrderOfTheItemShownAndShowsOnlyItsOwnDetails() throws Exception {
        // Order 900 belongs to work item 11. driverPhoneAndSSid joins the signed-in phone and ssid
        // with "-", so it matches the driver opened below.
        Map<String, Object> order = new HashMap<>();
        order.put("id", 900);
        order.put("workItemId", 11);
        order.put("serviceNumber", "12");
        order.put("driverPhoneAndSSid", "5551112233-11111111111");
        FirebaseDatabase.getInstance().getReference("dailyWorkOrders/900").setValue(order);
        WorkItemsActivity list = open("5551112233", "11111111111", 7, "SERVICE");
        WorkItemDescriptionActivity detail = (WorkItemDescriptionActivity) click(list.findViewById(R.id.rv_work_item_list), 0);
        View start = detail.findViewById(R.id.btn_start_screen);
        start.performClick();
        // Starting passes the order's serviceNumber "12" in the WORKDEATILSERVICENUMBER extra.
        assertEquals("12", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(ServiceActivity.WORKDEATILSERVICENUMBER));
        // Marking the order finished must hide the start button.
        FirebaseDatabase.getInstance().getReference("dailyWorkOrders/900/finished").setValue(true);
        assertEquals(View.GONE, start.getVisibility());

        // another item shown in place: its own order (none), its own sections and values
        detail.updateWorkItemData(list.workItems.get(2));
        // updateWorkItemData swaps the shown item in place. Item 2 has no open order, so the start
        // button stays hidden, and its UETDS section shows.
        Device.idle();
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_uetds).getVisibility());
        // A TOUR_GUIDE item shows the route section and hides the UETDS and transfer-date
        // sections.
        detail.updateWorkItemData(new Gson().fromJson("{\"id\": 61, \"serviceType\": \"TOUR_GUIDE\", \"tourGuideService\": {\"serviceNumber\": \"5\", \"table\": {\"columns\": [\"Gün\"], \"rows\": [\"Salı\"]}}}", WorkItem.class));
        Device.idle();
        assertEquals(View.GONE, detail.findViewById(R.id.ll_uetds).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_service_route).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_transfer_date).getVisibility());
        // A transfer with an empty transferService must show an empty pickup address.
        detail.updateWorkItemData(new Gson().fromJson("{\"id\": 62, \"serviceType\": \"TRANSFER\", \"transferService\": {}}", WorkItem.class));
        Device.idle();
        assertEquals("", text(detail, R.id.lbl_pickup_address_transfer));
    }

    @Test
    public void routePreviewZoomsToTheTappedStopAndShowsARouteWithoutStopsBetween() throws Exception {
        WorkItemsActivity list = open("5551112233", "11111111111", 7, "SERVICE");
        click(list.findViewById(R.id.rv_work_item_list), 0).findViewById(R.id.btn_route_preview).performClick();
        Activity route = Device.follow();
        ListView stops = route.findViewById(R.id.lv_pin_locations);
        // Tapping row 0 moves the camera to zoom 18, centred on that stop's latitude, 41.0.
        stops.performItemClick(null, 0, 0);
        MapboxMap map = map(route);
        assertEquals(18, map.getCameraPosition().zoom, 1e-9);
        assertEquals(41.0, map.getCameraPosition().target.getLatitude(), 1e-9);

        // a transfer's route without stops between: its rows and the pin of its end
        click(list.findViewById(R.id.rv_work_item_list), 2).findViewById(R.id.btn_route_preview).performClick();
        // Item 2 is a transfer with no stops between its ends: two rows, and tapping row 1, its
        // end, centres the map on latitude 41.27.
        route = Device.follow();
        stops = route.findViewById(R.id.lv_pin_locations);
        assertEquals("Otel Havalimanı", titles(stops));
        stops.performItemClick(null, 1, 1);
        assertEquals(41.27, map(route).getCameraPosition().target.getLatitude(), 1e-9);
    }

    @Test
    public void driverWithoutWorkItemsSeesNotFound() {
        // User 9 has no work items, so only the not-found view is shown.
        WorkItemsActivity list = open("5550000000", "33333333333", 9, "SERVICE");
        assertEquals(View.VISIBLE, list.findViewById(R.id.ln_not_found).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rv_work_item_list).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.cv_work_item_offer).getVisibility());
    }

    private static void signIn(String phone, String ssid, long userId) {
        // commit() writes synchronously, so the driver is signed in before any activity opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("vitadrive", Context.MODE_PRIVATE).edit()
                .putString("DRIVER_PHONE_NUMBER", phone).putString("DRIVER_SSID", ssid).putLong("extra_user_id", userId).commit();
    }

    /** Opens the work items as HomeActivity does (its work items or transfers button). */
    private static WorkItemsActivity open(String phone, String ssid, long userId, String driveType) {
        signIn(phone, ssid, userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkItemsActivity.class);
        intent.putExtra("DriveType", driveType);
        intent.putExtra(WorkItemsActivity.EXTRA_USER_ID, userId);
        return (WorkItemsActivity) Device.start(intent);
    }

    /** Opens the offer named so from the list of offers and presses accept or reject. */
    private static void decide(RecyclerView offerList, String name, int button) {
        // Only rows currently attached to the RecyclerView are searched. An offer scrolled out of
        // view is not found and raises the error listing the texts that are shown.
        for (int i = 0; i < offerList.getChildCount(); i++) {
            View row = offerList.getChildAt(i);
            if (Device.texts(row).contains(name)) {
                row.performClick();
                Device.follow().findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError("no offer " + name + " in " + Device.texts(offerList));
    }

    private static Activity click(RecyclerView list, int position) {
        // Scrolling first lets a view holder exist for the position;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        list.scrollToPosition(position);
        Device.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Device.follow();
    }

    private static String titles(ListView stops) {
        Device.idle();
        Adapter adapter = stops.getAdapter();
        StringBuilder out = new StringBuilder();
        // getView with a null convertView builds every row, so all stops are read, not only the
        // visible ones. The titles are joined with single spaces.
        for (int i = 0; i < adapter.getCount(); i++)
            out.append(i > 0 ? " " : "").append(((TextView) adapter.getView(i, null, stops).findViewById(R.id.lbl_title)).getText());
        return out.toString();
    }

    private static MapboxMap map(Activity route) {
        // A one-element array lets the callback store the map. It is still null if getMapAsync has
        // not called back by the time Device.idle returns.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) route.findViewById(R.id.mapView)).getMapAsync(ready -> map[0] = ready);
        Device.idle();
        return map[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles the main looper (REST callbacks and filters come there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls until a 10 s deadline, idling the main looper and then sleeping 10 ms each round.
        // After the final assertion, Device.idle runs once more so the caller reads settled views.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
        Device.idle();
    }
}
