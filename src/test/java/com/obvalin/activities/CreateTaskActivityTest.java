/*
 * Runs the task creation screen end to end against the test backend. The screen is opened either
 * from the home screen's button or with a fleet info of a chosen layout type. The tests fill the
 * entry form, save rows into the review list, submit, and then read the created tasks back through
 * the getTasks API for the picked day. A Geocoder shadow answers every lookup with one address.
 * setUp grants fine location and seeds a GPS fix at latitude 52.5, which the screen shows as its
 * first address. The field a always names the activity the helpers act on; answer points it at a
 * child screen for a while and then restores it.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.TestBackend;
import com.obvalin.activities.addNewTask.GetAddress;
import com.obvalin.appdata.Constants.TaskType;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreateTaskActivityTest.Geo.class)
public class CreateTaskActivityTest {

    /** Android's Geocoder answering one address for any point or text. */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return address("Here " + lat, lat, lng);
        }

        @Implementation
        protected void getFromLocationName(String text, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(address(text + " 1", 1, 2));
        }

        private static List<Address> address(String line, double lat, double lng) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, line);
            address.setLatitude(lat);
            address.setLongitude(lng);
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend backend;
    /**
     * The activity that shown, text, set, click and the other helpers read from.
     */
    private Activity a;
    /** The time the last time picker opened at. */
    private String preset;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        backend.signIn(app, "5551230005");
        // Only the latitude is set, so the longitude stays 0.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        // The permission is granted and the last known GPS location is seeded on the shadow
        // LocationManager, so the screen can fill its first address without a live fix.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // Makes up to 200 rounds. Each round advances the main looper by 50 ms and sleeps 5 ms, so
        // network threads can deliver their callbacks. The final assertTrue turns a timeout into a
        // test failure.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(condition.call());
    }

    /** Starts the screen the way HomeActivity does; waits for the templates and the first address. */
    private void open(Intent intent) throws Exception {
        a = Robolectric.buildActivity(CreateTaskActivity.class, intent).setup().get();
        // A visible template row and a non-empty address together mean that both the template load
        // and the reverse-geocoded address have arrived.
        until(() -> shown(R.id.relTemplateParent) && !text(R.id.metAddress).isEmpty());
    }

    private void open(int layoutType) throws Exception {
        FleetInfo fleetInfo = Dependencies.getFleetInfo(app);
        // The layout type is stored as a string, so 2 becomes "2". The changed fleet info travels
        // to the screen as an intent extra.
        fleetInfo.setLayoutType("" + layoutType);
        open(new Intent(app, CreateTaskActivity.class).putExtra(FleetInfo.class.getName(), fleetInfo));
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == VISIBLE;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void set(int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /** Opens the entry form by the button; waits for the form and its address. */
    private void enter(int button) throws Exception {
        click(button);
        until(() -> shown(R.id.layoutEnterDetails) && !text(R.id.metAddress).isEmpty());
    }

    private void save() throws Exception {
        click(R.id.btnSaveDetails);
        // Waits for the review list. If validation rejects the form, this times out, which is why
        // the validation test clicks the button directly.
        until(() -> shown(R.id.layoutReviewDetails));
    }

    private RecyclerView.Adapter<?> rows() {
        // Returns null until the first row is saved; the validation tests rely on this.
        return ((RecyclerView) a.findViewById(R.id.rvTasks)).getAdapter();
    }

    /** Picks today at the time through the date and then the time picker of the field. */
    private void pick(int field, int hour, int minute) {
        click(field);
        shadowOf(Looper.getMainLooper()).idle();
        // Sets the date picker to today and confirms it. The time picker that opens next is read
        // for its starting time, kept in preset as hour:minute without padding (23:00 gives
        // "23:0"), and then set and confirmed.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        date.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        date.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        preset = shadowOf(time).getHourOfDay() + ":" + shadowOf(time).getMinute();
        time.updateTime(hour, minute);
        time.getButton(BUTTON_POSITIVE).performClick();
    }

    /** Taps the review row and waits for its form. */
    private void edit(int row) throws Exception {
        ((RecyclerView) a.findViewById(R.id.rvTasks)).getChildAt(row).performClick();
        until(() -> shown(R.id.layoutEnterDetails));
    }

    private Task[] tasksOn(String day) throws Exception {
        return tasksOn(day, Task[].class);
    }

    /** The day's tasks as the backend sends them, read as the type. */
    private <T> T tasksOn(String day, Class<T> type) throws Exception {
        // Queries the backend directly and synchronously with the saved access token, then
        // converts the body into the requested type.
        return RestClient.getApiInterface(app).getTasks(new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(app)).add("date", day).build().getMap())
                .execute().body().toResponseModel(type);
    }

    private String day() {
        // Keeps the first ten characters of the formatted date field, the date part used to fetch
        // the day's tasks.
        return ((CreateTaskActivity) a).getFormattedDate(text(R.id.metDate)).substring(0, 10);
    }

    /** Answers the screen's last request with what the screen started for it returns. */
    private void answer(Class<? extends Activity> screen, Callable<?> action) throws Exception {
        // Must run right after the click that started a screen for a result. The next for-result
        // request is taken, its target built with that intent, and the action run with a pointing
        // at it. The child's result code and intent are then given back to the caller, and a is
        // restored.
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        Activity caller = a;
        a = Robolectric.buildActivity(screen, request.intent).setup().get();
        action.call();
        shadowOf(caller).receiveResult(request.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        a = caller;
    }

    /** Picks "Main street 1" (at 1, 2) on the address screen. */
    private void pickMainStreet() throws Exception {
        click(R.id.metAddress);
        answer(GetAddress.class, () -> {
            set(R.id.etSearchAddress, "Main street");
            click(R.id.btnSearchAddress);
            shadowOf(Looper.getMainLooper()).idle();
            // Position 0 is the single address the Geocoder shadow returns.
            return shadowOf((ListView) a.findViewById(R.id.lvAddresses)).performItemClick(0);
        });
    }

    @Test
    public void createsTaskFromHomeWhichReloadsAndThenSuggestsTheCustomer() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnCreateTask).performClick();
        IntentForResult fromHome = shadowOf(home).getNextStartedActivityForResult();
        open(fromHome.intent);
        // The first address comes from the seeded GPS fix through the shadowed reverse lookup.
        assertEquals("Here 52.5", text(R.id.metAddress));
        enter(R.id.btnPickup);
        click(R.id.relTemplateParent);
        answer(SearchTemplateActivity.class, () -> {
            set(R.id.etSearchTemplate, "DOC");
            return shadowOf((ListView) a.findViewById(R.id.lvTemplates)).performItemClick(0);
        });
        assertEquals("Documents", text(R.id.et_template));
        pickMainStreet();
        click(R.id.buttonScan);
        IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        // Delivers the scanner's answer as a "SCAN_RESULT" extra, which the screen copies into the
        // order id.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ORDER-7"));
        assertEquals("ORDER-7", text(R.id.etOrderId));
        // 23:59 today comes back from the backend as "11:59 PM".
        pick(R.id.metDate, 23, 59);
        String day = day();
        set(R.id.metPhone, "5550001111");
        set(R.id.metUserName, "Ann");
        save();
        assertEquals(1, rows().getItemCount());

        click(R.id.btnCreateOrder);
        until(a::isFinishing);
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("reload_tasks_list", false));
        // Passing the result to home makes it reload its list, which then shows the one new task.
        shadowOf(home).receiveResult(fromHome.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        until(() -> ((RecyclerView) home.findViewById(R.id.rvTasks)).getAdapter().getItemCount() == 1);
        Task task = tasksOn(day)[0];
        assertEquals("Main street 1", task.getJobAddress());
        assertEquals("11:59 PM", task.getTimeOfTask(null));
        // The scanned order id travels in custom field 1 of the created task.
        assertEquals("ORDER-7", task.getFields().getCustom_field().get(1).getData());

        home.findViewById(R.id.btnCreateTask).performClick();
        open(shadowOf(home).getNextStartedActivityForResult().intent);
        enter(R.id.btnDelivery);
        set(R.id.metPhone, "0001");
        // "0001" is part of the earlier customer's phone, so a suggestion pops up. Completing it
        // fills the customer's name and last address.
        final AutoCompleteTextView phone = a.findViewById(R.id.metPhone);
        until(phone::isPopupShowing);
        phone.setListSelection(0);
        phone.performCompletion();
        assertEquals("Ann", text(R.id.metUserName));
        assertEquals("Main street 1", text(R.id.metAddress));
    }

    @Test
    public void checksPhoneThenEmailThenAddress() throws Exception {
        open(1);
        set(R.id.metPhone, "12");
        set(R.id.metEmail, "bad");
        set(R.id.metAddress, "");
        // Each save attempt flags only the first failing field and adds no row, in the order
        // phone, email, address. Round 0 rejects "12" and clears it, so an empty phone passes.
        // Round 1 fixes the email and round 2 the address, and then save succeeds.
        int[] fields = {R.id.metPhone, R.id.metEmail, R.id.metAddress};
        String[] fixes = {"", "ann@example.com", "Main street 1"};
        for (int i = 0; i < fields.length; i++) {
            click(R.id.btnSaveDetails);
            assertNull(rows());
            assertNotNull(((TextView) a.findViewById(fields[i])).getError());
            set(fields[i], fixes[i]);
        }
        save();
        assertEquals(1, rows().getItemCount());
    }

    @Test
    @Config(qualifiers = "fr")
    public void savesOnlyAnEndAfterTheStartAndSendsAppointmentsInFrench() throws Exception {
        open(2);
        // Start and end are both 23:00, and an end that is not after the start is refused. The end
        // picker reopens at 23:00, shown by preset "23:0", and 23:30 is then accepted.
        pick(R.id.metDate, 23, 0);
        pick(R.id.metEndTime, 23, 0);
        click(R.id.btnSaveDetails);
        assertNull(rows());
        pick(R.id.metEndTime, 23, 30);
        assertEquals("23:0", preset);
        String day = day();
        save();

        click(R.id.btnCreateOrder);
        until(a::isFinishing);
        Task task = tasksOn(day)[0];
        // Layout type 2 creates appointments of type MOBILE_WORKFORCE.
        assertEquals(TaskType.MOBILE_WORKFORCE, task.getTaskType());
        assertEquals("11:00 PM", task.getTimeOfTask(null));
    }

    @Test
    public void addButtonsFollowTheLastTaskAndPickupsAndDeliveriesAreSentApart() throws Exception {
        open(0);
        String day = day();
        enter(R.id.btnPickup);
        save();
        // After one pickup, both add buttons show. After a delivery, only the delivery button
        // remains, labelled as adding another delivery.
        assertTrue(shown(R.id.llAddPickupPoint) && shown(R.id.llAddDeliveryPoint));
        enter(R.id.llAddDeliveryPoint);
        set(R.id.metUserName, "Del");
        save();
        assertTrue(!shown(R.id.llAddPickupPoint) && shown(R.id.llAddDeliveryPoint));
        assertEquals(app.getString(R.string.add_another_delivery_point), text(R.id.tvAddDeliveryPoint));

        // Deleting row 1 returns to the review list with one row and brings the pickup button
        // back.
        edit(1);
        assertEquals("Del", text(R.id.metUserName));
        click(R.id.rlDelete);
        until(() -> shown(R.id.layoutReviewDetails) && shown(R.id.llAddPickupPoint));
        assertEquals(1, rows().getItemCount());

        edit(0);
        set(R.id.metUserName, "Edited");
        save();
        enter(R.id.llAddPickupPoint);
        save();
        enter(R.id.llAddDeliveryPoint);
        save();
        // With pickups and deliveries added, neither add button is shown.
        assertTrue(!shown(R.id.llAddPickupPoint) && !shown(R.id.llAddDeliveryPoint));

        click(R.id.btnCreateOrder);
        until(a::isFinishing);
        Task[] tasks = tasksOn(day);
        // The three tasks come back in order: the edited first row, then the added pickup, then
        // the delivery. The first and last tasks share a parent job id.
        assertEquals(3, tasks.length);
        assertEquals("Edited", tasks[0].getCustomerName());
        assertEquals(TaskType.PICK_UP, tasks[1].getTaskType());
        assertEquals(TaskType.DELIVERY, tasks[2].getTaskType());
        assertEquals(tasks[0].getParentJobID(), tasks[2].getParentJobID());
    }

    /** An edit saved without a new pick keeps the task's place; leaving an edit by back ends it. */
    @Test
    public void editKeepsItsPlaceAndBackEndsTheEdit() throws Exception {
        open(0);
        String day = day();
        enter(R.id.btnPickup);
        // The pick sets latitude 1. The later edit saves without a new pick, so the task must keep
        // that place instead of falling back to the GPS fix.
        pickMainStreet();
        save();
        edit(0);
        set(R.id.metUserName, "Edited");
        save();
        edit(0);
        // Back inside an edit ends it: the review list returns without the delete button, and the
        // next add makes a second row instead of replacing the first.
        a.onBackPressed();
        until(() -> shown(R.id.layoutReviewDetails) && !shown(R.id.rlDelete));
        enter(R.id.llAddDeliveryPoint);
        save();
        assertEquals(2, rows().getItemCount());

        click(R.id.btnCreateOrder);
        until(a::isFinishing);
        JsonArray tasks = tasksOn(day, JsonArray.class);
        // Reads the raw JSON so the stored latitude is checked exactly as the backend sends it.
        assertEquals("1.0", tasks.get(0).getAsJsonObject().get("job_latitude").getAsString());
    }

    @Test
    public void templatesStillLoadAfterRecreationWithAPickupChosen() throws Exception {
        ActivityController<CreateTaskActivity> controller = Robolectric.buildActivity(CreateTaskActivity.class,
                new Intent(app, CreateTaskActivity.class).putExtra(FleetInfo.class.getName(), Dependencies.getFleetInfo(app))).setup();
        a = controller.get();
        enter(R.id.btnPickup);
        // Recreates the activity while the pickup form is open. The template row must show again
        // in the new instance.
        a = controller.recreate().get();
        until(() -> shown(R.id.relTemplateParent));
    }
}
