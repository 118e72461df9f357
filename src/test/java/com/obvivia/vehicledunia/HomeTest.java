/*
 * Robolectric tests that drive NavigationActivity, and the screens it opens, against the
 * in-process BackendServer. They cover tab switching and highlighting, routing by the "page" extra
 * and by the saved notification type, home sections filled from backend data, the blocking update
 * popup, the More rows, the slider timers and blinking label, the notification list, the feedback
 * form and the information pages. open signs in at most once per test instance and then builds the
 * activity. loadedHome waits until homeLoaded sees the sections filled. stored reaches into the
 * backend's private store by reflection, so a test can read or change its data directly.
 */
package com.obvivia.vehicledunia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.obvivia.vehicledunia.activity.AboutUsActivity;
import com.obvivia.vehicledunia.activity.AddKYCActivity;
import com.obvivia.vehicledunia.activity.ApplyLoanActivity;
import com.obvivia.vehicledunia.activity.AuctionDashboardActivity;
import com.obvivia.vehicledunia.activity.AuctionItemActivity;
import com.obvivia.vehicledunia.activity.AuctionItemDescriptionActivity;
import com.obvivia.vehicledunia.activity.BankDetailActivity;
import com.obvivia.vehicledunia.activity.BuyerListingActivity;
import com.obvivia.vehicledunia.activity.CallActivity;
import com.obvivia.vehicledunia.activity.ContactUsActivity;
import com.obvivia.vehicledunia.activity.EMDTransactionActivity;
import com.obvivia.vehicledunia.activity.FeedbackActivity;
import com.obvivia.vehicledunia.activity.InsurancePageActivity;
import com.obvivia.vehicledunia.activity.LoanActivity;
import com.obvivia.vehicledunia.activity.LoansActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.activity.NotificationActivity;
import com.obvivia.vehicledunia.activity.PaymentActivity;
import com.obvivia.vehicledunia.activity.PrivacyPolicyActivity;
import com.obvivia.vehicledunia.activity.RefundPolicyActivity;
import com.obvivia.vehicledunia.activity.ShowProfileActivity;
import com.obvivia.vehicledunia.activity.VehicleBazaarDescriptionActivity;
import com.obvivia.vehicledunia.adapter.NotificationAdapter;
import com.obvivia.vehicledunia.beans.NotificationBean;
import com.obvivia.vehicledunia.fragment.HomeFragment;
import com.obvivia.vehicledunia.fragment.MoreFragment;
import com.obvivia.vehicledunia.fragment.MyListingFragment;
import com.obvivia.vehicledunia.fragment.NewAuctionFragment;
import com.obvivia.vehicledunia.fragment.NewRTOAgentFragment;
import com.obvivia.vehicledunia.fragment.VehicleBazaarFragment;
import com.obvivia.vehicledunia.util.PrefManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.backend.BackendServer;

public class HomeTest extends AppTestBase {
    /**
     * Label colour of the highlighted tab; assertTab expects every other label to be exactly
     * Color.BLACK.
     */
    private static final int BLUE = Color.parseColor("#0754a0");
    /**
     * TABS, ICONS, LABELS, ACTIVE and PLAIN are parallel arrays indexed by tab position (0 home to
     * 4 more), and assertTab pairs them by index, so all five must keep the same order.
     */
    private static final int[] TABS = {R.id.rlhome, R.id.rlauction, R.id.rlbrowes, R.id.rlnotication, R.id.rlmore};
    private static final int[] ICONS = {R.id.ivhome, R.id.ivauction, R.id.ivbrowes, R.id.ivnotication, R.id.ivmore};
    private static final int[] LABELS = {R.id.tvhome, R.id.tvauction, R.id.tvbrowes, R.id.tvnotication, R.id.tvmore};
    private static final int[] ACTIVE = {R.drawable.home_active, R.drawable.auction_active,
            R.drawable.vehicle_bazzer_active, R.drawable.rto_active, R.drawable.more_active};
    private static final int[] PLAIN = {R.drawable.home, R.drawable.auction, R.drawable.vehicle_bazzer, R.drawable.rto,
            R.drawable.more};

    /**
     * Session token cached by open; JUnit 4 makes a fresh instance per test, so each test signs in
     * at most once through open.
     */
    private String token;

    /** Signs a user in and opens NavigationActivity with this page extra, as the sign-in does with "". */
    private ActivityController<NavigationActivity> open(String page) throws Exception {
        // Only the first call signs in; later calls reuse the session that sign-in left in
        // PrefManager.
        if (token == null) {
            signIn("Ravi Patel", "9876500001");
            token = PrefManager.getString(app, "USER_TOKEN");
        }
        // setup() takes the activity through create, start and resume, so the page extra is
        // handled before this returns.
        return Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra("page", page)).setup();
    }

    /** The home tab once its four sections have answered (a user can't tap past their loading dialogs). */
    private NavigationActivity loadedHome() throws Exception {
        NavigationActivity nav = open("").get();
        // Waiting on the fragment type alone is not enough, because the home sections fill in
        // asynchronously after it is shown.
        waitFor(() -> shown(nav) instanceof HomeFragment && homeLoaded(nav));
        return nav;
    }

    private static boolean homeLoaded(NavigationActivity nav) {
        // The vehicle bazaar list is not part of this check, so tests that need it wait for its
        // adapter separately.
        return ((RecyclerView) nav.findViewById(R.id.rv_auction)).getAdapter() != null
                && ((ViewPager) nav.findViewById(R.id.vpHomeSlider)).getAdapter().getCount() > 0
                && ((ViewPager) nav.findViewById(R.id.vp_apply_loan)).getAdapter().getCount() > 0;
    }

    /** Exactly this tab highlighted: its active icon and blue label, the others plain and black. */
    private static void assertTab(NavigationActivity nav, int tab) {
        for (int i = 0; i < TABS.length; i++) {
            ImageView icon = nav.findViewById(ICONS[i]);
            // getCreatedFromResId compares the resource the icon was loaded from, which tells the
            // active and plain drawables apart without comparing pixels.
            assertEquals(i == tab ? ACTIVE[i] : PLAIN[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(i == tab ? BLUE : Color.BLACK, ((TextView) nav.findViewById(LABELS[i])).getCurrentTextColor());
        }
    }

    /** The shown dialog holding this view id, or null. */
    private static Dialog dialogWith(int id) {
        // Robolectric keeps dialogs in this list after they are dismissed, hence the isShowing
        // filter.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** A field of the stand-in's store (its tables, its settings), read or changed as its database or staff would. */
    private Object stored(String name) throws Exception {
        // Two reflective hops: first the private "store" field of BackendServer, then the named
        // field on that store object; renaming either throws NoSuchFieldException.
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object st = store.get(backend);
        Field field = st.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(st);
    }

    private String listCar(String sellerToken) throws Exception {
        // Every listing made here is a Car at 650000 in Pune, which the home test later expects to
        // see as "₹ 650000". The new vehicle_id is read from the response's data object.
        return post("add/vehical/bazar", sellerToken, "vehical_type", "Car", "brand", "Tata", "model", "Nexon",
                "price", "650000", "location", "Pune").getJSONObject("data").getString("vehicle_id");
    }

    @Test
    public void eachTabShowsItsScreenAndHighlightsItself() throws Exception {
        NavigationActivity nav = loadedHome();
        assertTab(nav, 0);
        Class<?>[] screens = {HomeFragment.class, NewAuctionFragment.class, VehicleBazaarFragment.class,
                NewRTOAgentFragment.class, MoreFragment.class};
        // The order 1, 2, 3, 4, 0 visits every tab and ends back on home, so the last pass checks
        // that home highlights itself again after being left.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            nav.findViewById(TABS[tab]).performClick();
            waitFor(() -> screens[tab].isInstance(shown(nav)));
            assertTab(nav, tab);
        }
        // Home is shown again but its sections reload, so the test waits for them before tapping
        // the call button.
        waitFor(() -> homeLoaded(nav));
        nav.findViewById(R.id.rlcall).performClick();
        opened(CallActivity.class);

        // The first back press only warns with a toast.
        nav.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // The test expects the 2100 ms pause to outlast the exit window. The second press
        // therefore warns again instead of finishing, and only the third press, made straight
        // after it, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        nav.onBackPressed();
        assertFalse(nav.isFinishing());
        nav.onBackPressed();
        assertTrue(nav.isFinishing());
    }

    @Test
    public void thePageExtrasOpenTheirScreens() throws Exception {
        // Each row gives a page extra, the fragment it must show and the tab index it must
        // highlight. Note urgent_sell highlights home and edit_vehicle highlights More.
        Object[][] pages = {{"urgent_sell", MyListingFragment.class, 0}, {"agent", NewRTOAgentFragment.class, 3},
                {"add_agent", NewRTOAgentFragment.class, 3}, {"edit_vehicle", MyListingFragment.class, 4},
                {"vehicle_add_without_pay", VehicleBazaarFragment.class, 2}};
        for (Object[] page : pages) {
            NavigationActivity nav = open((String) page[0]).get();
            waitFor(() -> ((Class<?>) page[1]).isInstance(shown(nav)));
            assertTab(nav, (Integer) page[2]);
        }

        // This page opens a plan-choice dialog instead of a fragment. Picking the lifetime radio
        // and confirming starts payment with the mixed-case type "lifeTime".
        open("membership_expire");
        Dialog plans = dialogWith(R.id.rb_lifetime);
        ((RadioButton) plans.findViewById(R.id.rb_lifetime)).setChecked(true);
        plans.findViewById(R.id.btfind).performClick();
        assertEquals("lifeTime", opened(PaykunActivity.class).getStringExtra("payment_type"));

        // Each row gives a saved NOTIFICATION_TYPE, the activity it must start, and the extra that
        // must carry NOTIFICATION_ID, or null where no id is checked.
        String[][] pushes = {{"vehicleOffer", VehicleBazaarDescriptionActivity.class.getName(), "id"},
                {"emdamount", AuctionDashboardActivity.class.getName(), null},
                {"auctionnotification", PaymentActivity.class.getName(), null},
                {"new_auction", AuctionItemActivity.class.getName(), "auction_id"},
                {"auction", AuctionItemDescriptionActivity.class.getName(), "item_id"}};
        for (String[] push : pushes) {
            // The "notification" route reads the type and id from PrefManager, not from the
            // intent, so both are stored before each open.
            PrefManager.setString(app, "NOTIFICATION_TYPE", push[0]);
            PrefManager.setString(app, "NOTIFICATION_ID", "2");
            open("notification");
            Intent next = opened(Class.forName(push[1]));
            if (push[2] != null) {
                assertEquals("2", next.getStringExtra(push[2]));
            }
        }
        // NOTIFICATION_ID is still "2" from the loop. The "admin" type must stay on home and start
        // no activity.
        PrefManager.setString(app, "NOTIFICATION_TYPE", "admin");
        NavigationActivity admin = open("notification").get();
        waitFor(() -> shown(admin) instanceof HomeFragment);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void homeShowsTheStandInsBannersAuctionsVehiclesAndLoans() throws Exception {
        // The car is listed before home loads so that it appears in the vehicle section, where the
        // test expects it as row 0.
        String car = listCar(register("Meera Joshi", "9876500009").getString("token"));
        NavigationActivity nav = loadedHome();
        // The test expects the backend's seeded data to provide exactly two banners.
        assertEquals(2, ((ViewPager) nav.findViewById(R.id.vpHomeSlider)).getAdapter().getCount());

        // The expected auctions come from the same auctions request made directly with limit 6 and
        // sort "home". The home list's count and first title are compared with it.
        JSONArray live = post("auctions", token, "limit", "6", "sort", "home", "search", "")
                .getJSONObject("data").getJSONArray("live_auctions");
        RecyclerView auctions = nav.findViewById(R.id.rv_auction);
        assertEquals(live.length(), auctions.getAdapter().getItemCount());
        View card = row(auctions, 0);
        assertTrue(visibleTexts(card).contains(live.getJSONObject(0).getString("title")));
        card.findViewById(R.id.btsubmitbit).performClick();
        // The bid button on a card opens that auction, passing its id as "auction_id".
        assertEquals(live.getJSONObject(0).getString("id"), opened(AuctionItemActivity.class).getStringExtra("auction_id"));

        RecyclerView vehicles = nav.findViewById(R.id.rv_vehicle_bazzar);
        waitFor(() -> vehicles.getAdapter() != null);
        View vehicle = row(vehicles, 0);
        assertTrue(visibleTexts(vehicle).containsAll(List.of("Car", "\u20B9 650000", "Pune")));
        vehicle.performClick();
        assertEquals(car, opened(VehicleBazaarDescriptionActivity.class).getStringExtra("id"));

        ViewPager loans = nav.findViewById(R.id.vp_apply_loan);
        // Three loan pages. The first page's button passes the full list of three loans as the
        // parcelable extra "loanList".
        assertEquals(3, loans.getAdapter().getCount());
        loans.getChildAt(0).findViewById(R.id.btn).performClick();
        assertEquals(3, opened(LoansActivity.class).getParcelableArrayListExtra("loanList").size());
        nav.findViewById(R.id.btn_join_dsa).performClick();
        assertTrue(opened(ApplyLoanActivity.class).hasExtra("joinDSA"));
        nav.findViewById(R.id.btclickhere_insurance).performClick();
        opened(InsurancePageActivity.class);
        nav.findViewById(R.id.btclickhere).performClick();
        opened(LoanActivity.class);

        // View-all switches to the bazaar tab inside the same activity instead of starting a new
        // one.
        nav.findViewById(R.id.tvvehicle_bazzer_listing_view_all).performClick();
        waitFor(() -> shown(nav) instanceof VehicleBazaarFragment);
        assertTab(nav, 2);
        nav.findViewById(R.id.rlhome).performClick();
        // Returning home reloads every section. The vehicle adapter is waited on as well because
        // homeLoaded does not cover it.
        waitFor(() -> shown(nav) instanceof HomeFragment && homeLoaded(nav)
                && ((RecyclerView) nav.findViewById(R.id.rv_vehicle_bazzar)).getAdapter() != null);
        nav.findViewById(R.id.tv_latest_auction).performClick();
        waitFor(() -> shown(nav) instanceof NewAuctionFragment);
        assertTab(nav, 1);
    }

    @Test
    public void aNewerVersionOnTheStandInShowsTheBlockingUpdatePopup() throws Exception {
        ActivityController<NavigationActivity> controller = open("");
        // The "appVersion" log under tag MYT marks the first version check as done, so the absence
        // of the popup afterwards is meaningful.
        waitFor(() -> ShadowLog.getLogsForTag("MYT").stream().anyMatch(log -> log.msg.startsWith("appVersion")));
        assertNull(dialogWith(R.id.btok));

        ((JsonObject) stored("settings")).addProperty("app_version_code", 2);
        controller.pause().resume();
        waitFor(() -> dialogWith(R.id.btok) != null);
        Dialog popup = dialogWith(R.id.btok);
        // The popup is not cancelable, so back cannot dismiss it; btok is the only way out.
        assertFalse(shadowOf(popup).isCancelable());
        popup.findViewById(R.id.btok).performClick();
        // btok opens the store page for this app's package with ACTION_VIEW and closes the popup.
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()), store.getData());
        assertFalse(popup.isShowing());
    }

    @Test
    public void moreShowsTheUserAndEveryRowOpensItsScreen() throws Exception {
        NavigationActivity nav = loadedHome();
        nav.findViewById(R.id.rlmore).performClick();
        waitFor(() -> shown(nav) instanceof MoreFragment);
        assertEquals("Ravi Patel", ((TextView) nav.findViewById(R.id.tvname)).getText().toString());
        ImageView photo = nav.findViewById(R.id.civProfile);
        // The profile photo loads asynchronously. The wait holds until the view shows a bitmap
        // that did not come from the default_profile resource.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.default_profile);

        // Each row id is paired with the activity its click must start.
        Object[][] rows = {{R.id.rlprofile, ShowProfileActivity.class}, {R.id.rlkyc, AddKYCActivity.class},
                {R.id.rlpayment, PaymentActivity.class}, {R.id.rldashboard, AuctionDashboardActivity.class},
                {R.id.rlvehicle_bazzer_comment, BuyerListingActivity.class}, {R.id.rltransaction, EMDTransactionActivity.class},
                {R.id.rlnotification, NotificationActivity.class}, {R.id.rlaboutus, AboutUsActivity.class},
                {R.id.rlcontactus, ContactUsActivity.class}, {R.id.rlreturnpolicy, RefundPolicyActivity.class},
                {R.id.rlfeedback, FeedbackActivity.class}, {R.id.rlbankdetail, BankDetailActivity.class}};
        for (Object[] r : rows) {
            nav.findViewById((Integer) r[0]).performClick();
            opened((Class<?>) r[1]);
        }
        // Terms and privacy share PrivacyPolicyActivity and are told apart by the "page" extra,
        // "tc" or "pp".
        nav.findViewById(R.id.rltc).performClick();
        assertEquals("tc", opened(PrivacyPolicyActivity.class).getStringExtra("page"));
        nav.findViewById(R.id.rlpp).performClick();
        assertEquals("pp", opened(PrivacyPolicyActivity.class).getStringExtra("page"));
        nav.findViewById(R.id.rlshare).performClick();
        // Share goes through a chooser; its EXTRA_INTENT holds the ACTION_SEND intent whose text
        // carries the store link.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.obvivia.vehicledunia"));

        // My listings switches fragments inside the activity, like the tabs do.
        nav.findViewById(R.id.rlvehicle_bazzer_listing).performClick();
        waitFor(() -> shown(nav) instanceof MyListingFragment);
    }

    /** The live java.util.Timer threads (the home sliders' timers) that were not running before. */
    private static long timersSince(Set<Thread> before) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Timer-") && !before.contains(t)).count();
    }

    @Test
    public void theSlidersAndTheBlinkingLabelRunOnlyWhileTheirScreenIsShown() throws Exception {
        // The snapshot is taken before anything opens, so every timer counted afterwards belongs
        // to this activity.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<NavigationActivity> controller = open("");
        waitFor(() -> shown(controller.get()) instanceof HomeFragment && homeLoaded(controller.get()));
        // Recreating checks that the sliders restart after a configuration change and that the old
        // timers end: exactly two new live timers are expected, one per slider.
        controller.recreate();
        NavigationActivity nav = controller.get();
        waitFor(() -> shown(nav) instanceof HomeFragment && homeLoaded(nav));
        waitFor(() -> timersSince(before) == 2);
        ViewPager banners = nav.findViewById(R.id.vpHomeSlider);
        // The banner slider's timer must advance it to page 1 on its own.
        waitFor(() -> banners.getCurrentItem() == 1);

        nav.findViewById(R.id.rlmore).performClick();
        // Leaving home must cancel both slider timers, bringing the count back to zero.
        waitFor(() -> shown(nav) instanceof MoreFragment && timersSince(before) == 0);
        // The blinking label lives on the More screen; its visibility must change while More is
        // shown.
        View label = nav.findViewById(R.id.tvregisterednow);
        int first = label.getVisibility();
        waitFor(() -> label.getVisibility() != first);
        nav.findViewById(R.id.rlhome).performClick();
        waitFor(() -> shown(nav) instanceof HomeFragment);
        // After home is shown again, the old label must stop toggling. It is sampled thirty times
        // while the main looper is idled.
        int left = label.getVisibility();
        for (int i = 0; i < 30; i++) { // 1.5 s, three turns of the label's 500 ms blink
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, label.getVisibility());
        }
    }

    @Test
    public void notificationsListTheUsersNewsAndOpenTheirScreens() throws Exception {
        // The token is set here directly, so this test does not depend on open.
        signIn("Ravi Patel", "9876500001");
        token = PrefManager.getString(app, "USER_TOKEN");
        String car = listCar(token);
        String buyer = register("Meera Joshi", "9876500009").getString("token");
        // The buyer's offer on the seller's car and the seller's own bid at base price should each
        // produce one notification for the seller.
        post("vehical/bazar/offer", buyer, "vehical_id", car, "amount", "600000");
        JSONObject auction = post("auctions", token, "limit", "6", "sort", "home", "search", "")
                .getJSONObject("data").getJSONArray("live_auctions").getJSONObject(0);
        JSONObject item = post("auction/detail", token, "auction_id", auction.getString("id"), "search", "")
                .getJSONObject("data").getJSONArray("items").getJSONObject(0);
        post("item/bid", token, "item_id", item.getString("id"), "amount", item.getString("base_price"));

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_notification);
        waitFor(() -> list.getAdapter() != null);
        // Exactly two rows: the bid row first, the offer row second.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(visibleTexts(row(list, 0)).get(0).startsWith("Your bid of \u20B9" + item.getString("base_price")));
        assertEquals("Meera Joshi offered \u20B9600000 for your Tata Nexon", visibleTexts(row(list, 1)).get(0));
        // Tapping the bid row opens the auction by its id; tapping the offer row opens the vehicle
        // by the listing's id.
        row(list, 0).findViewById(R.id.llclick).performClick();
        assertEquals(auction.getString("id"), opened(AuctionItemActivity.class).getStringExtra("auction_id"));
        row(list, 1).findViewById(R.id.llclick).performClick();
        assertEquals(car, opened(VehicleBazaarDescriptionActivity.class).getStringExtra("id"));
    }

    @Test
    public void aNotificationRowReusedForAnEntryWithoutADateShowsNoDate() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(host);
        parent.setLayoutManager(new LinearLayoutManager(host));
        NotificationAdapter adapter = new NotificationAdapter(new ArrayList<>(List.of(earlier("2025-03-15", "first"),
                earlier("", "empty"))), host);
        // One holder bound twice shows how a recycled row behaves. The first entry's date key is
        // shown as day and full month name. The second, with an empty key, must clear that text to
        // "" rather than keep it, and must hide vline.
        NotificationAdapter.MyViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("15 March", text(holder.itemView, R.id.tvcount));
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", text(holder.itemView, R.id.tvcount));
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.vline).getVisibility());
    }

    /** An older (not "latest") notification with the given date key and group position. */
    private static NotificationBean earlier(String keyvalue, String position) {
        // Fixed comment, time and type; msg_type "earlier" marks the entry as not one of the
        // latest.
        NotificationBean bean = new NotificationBean();
        bean.setComment("Your bid was placed");
        bean.setTime("10:00 AM");
        bean.setType("auction");
        bean.setMsg_type("earlier");
        bean.setKeyvalue(keyvalue);
        bean.setPosition(position);
        return bean;
    }

    @Test
    public void feedbackRefusesAnEmptyFieldThenPostsAndThanksTheUser() throws Exception {
        signIn("Ravi Patel", "9876500001");
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Checks run in order: name, then mobile number, then message, and only the first missing
        // one is reported.
        form.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etname)).setText("Ravi Patel");
        ((EditText) form.findViewById(R.id.etemail)).setText("9876500001");
        form.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etmsg)).setText("Please add more tractors");
        form.findViewById(R.id.btsubmit).performClick();

        // A successful submit shows a thank-you dialog; its text and the first stored feedback
        // entry are checked.
        waitFor(() -> dialogWith(R.id.tvmessage) != null);
        Dialog thanks = dialogWith(R.id.tvmessage);
        assertEquals("Thank you for your feedback.", ((TextView) thanks.findViewById(R.id.tvmessage)).getText().toString());
        JsonObject stored = ((List<JsonObject>) stored("feedback")).get(0);
        assertEquals("9876500001", stored.get("email").getAsString());
        assertEquals("Please add more tractors", stored.get("message").getAsString());
        // Confirming the thank-you dialog finishes the form.
        thanks.findViewById(R.id.btok).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void feedbackRefusesAMissingOrShortMobileNumber() throws Exception {
        // No sign-in is needed for these checks. An empty number is refused as missing, and nine
        // digits as invalid, while the ten-digit number in the test above passes.
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.etname)).setText("Ravi Patel");
        form.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please enter mobile no.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etemail)).setText("987650000");
        form.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please enter valid mobile no.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInformationPagesShowTheirContent() throws Exception {
        // Each page's text is looked up by resource name at runtime through string.
        assertTrue(texts(AboutUsActivity.class, null).contains(string("about_us_text")));
        assertTrue(texts(BankDetailActivity.class, null).contains(string("bank_detail_text")));
        assertTrue(texts(RefundPolicyActivity.class, null).contains(string("refund_policy_text")));
        assertTrue(texts(PrivacyPolicyActivity.class, "tc").containsAll(List.of("Term & Conditions", string("policy_text"))));
        assertTrue(texts(PrivacyPolicyActivity.class, "pp").containsAll(List.of("Privacy Policy", string("policy_text"))));

        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        contact.findViewById(R.id.tvphone).performClick();
        // The phone and email rows start intents with tel: and mailto: data.
        assertEquals(Uri.parse("tel:9000000001"), nextStarted().getData());
        contact.findViewById(R.id.tvemail).performClick();
        assertEquals(Uri.parse("mailto:support@example.com"), nextStarted().getData());

        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        call.findViewById(R.id.rlcall1).performClick();
        // The first call row's URI keeps a space after "tel:", exactly as asserted.
        assertEquals(Uri.parse("tel: 9000000001"), nextStarted().getData());
        call.findViewById(R.id.rlcall3).performClick();
        // With no app registered for the chat link, tapping the third call row starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        // Registering the chat app's activity with an https VIEW filter lets the same tap start an
        // intent bound to that package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, links);
        call.findViewById(R.id.rlcall3).performClick();
        Intent chat = nextStarted();
        assertEquals("com.whatsapp", chat.getPackage());
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone=+91 9000000003"));

        InsurancePageActivity insurance = Robolectric.buildActivity(InsurancePageActivity.class).setup().get();
        insurance.findViewById(R.id.rlvehicle_insurance).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    /** A string of res/values that the committed R.java has no field for. */
    private String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private List<String> texts(Class<? extends android.app.Activity> page, String extra) {
        // The page extra is added only when given; the result is every visible text under the
        // built activity's decor view.
        Intent intent = new Intent(app, page);
        if (extra != null) {
            intent.putExtra("page", extra);
        }
        return visibleTexts(Robolectric.buildActivity(page, intent).setup().get().getWindow().getDecorView());
    }
}
