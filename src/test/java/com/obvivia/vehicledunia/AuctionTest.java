/*
 * Drives the app's auction screens end to end under Robolectric against a local backend, and
 * checks what they show against that backend's own JSON answers. Each test signs in, opens
 * activities from intents (or from the intents the app itself started), and waits on lists,
 * dialogs and toasts. The helpers at the top pay plans, upload KYC pictures over a multipart call,
 * find the auction tab's pager pages by fragment tag, and drive paging by scrolling lists. Within
 * a test, the app's stored preferences and the backend's state carry from step to step, so order
 * matters: plan flags must be stored before a bid, and KYC uploaded before the bid gate passes.
 */
package com.obvivia.vehicledunia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obvivia.vehicledunia.activity.AddKYCActivity;
import com.obvivia.vehicledunia.activity.AuctionDashboardActivity;
import com.obvivia.vehicledunia.activity.AuctionFavouriteActivity;
import com.obvivia.vehicledunia.activity.AuctionItemActivity;
import com.obvivia.vehicledunia.activity.AuctionItemDescriptionActivity;
import com.obvivia.vehicledunia.activity.CmsActivity;
import com.obvivia.vehicledunia.activity.EMDTransactionActivity;
import com.obvivia.vehicledunia.activity.ImageViewPager;
import com.obvivia.vehicledunia.activity.LoginActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.activity.PdfViewerActivity;
import com.obvivia.vehicledunia.activity.ViewImageActivity;
import com.obvivia.vehicledunia.activity.WinsActivity;
import com.obvivia.vehicledunia.adapter.AuctionAdapter;
import com.obvivia.vehicledunia.beans.AuctionBean;
import com.obvivia.vehicledunia.fragment.AuctionFragment;
import com.obvivia.vehicledunia.util.ImagePickerActivity;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.countDown.Counter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubs.payment.PaymentGateway;

/**
 * The app, the backend, signIn, post, token, waitFor, offline and the view lookups (row, text,
 * dialog, opened, nextStarted, search, visibleTexts) are inherited from AppTestBase.
 */
public class AuctionTest extends AppTestBase {

    // ---- helpers --------------------------------------------------------------------------------

    private <T extends Activity> T open(Class<T> screen, String... extras) {
        // Extras are read as key, value pairs: open(X, "auction_id", "1") puts one extra, and an
        // odd count throws on the missing value.
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start and resume, so its first requests are
        // already under way when it returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent started) throws Exception {
        // Builds the screen named by an intent's component, so a test runs exactly what the app
        // asked to start; an intent with no component makes getComponent() null and this throws.
        return Robolectric.buildActivity((Class<T>) Class.forName(started.getComponent().getClassName()), started)
                .setup().get();
    }

    /** The main screen, once it has stored the plan flags from `payments`. */
    private NavigationActivity homeWithPlanFlags() {
        // The stored value starts empty, so a non-empty value shows the plan flags have arrived;
        // tests clear it to wait for a fresh one.
        NavigationActivity home = home();
        waitFor(() -> !PrefManager.getString(app, "USER_PAID_STATUS").isEmpty());
        return home;
    }

    /** A plan or EMD deposit paid for by the test itself, as the gateway's paid answer would be reported. */
    private void payPlan(String type, String amount) throws Exception {
        // Reports a successful payment straight to the backend, so the plan counts as paid without
        // the payment screen; the answer's status must be the string "true".
        assertEquals("true", post("update-payment-status", token(), "type", type, "razorpay_order_id", "pay_t",
                "razorpay_payment_id", "pay_t", "payment_status", "success", "pay_amount", amount).getString("status"));
    }

    /**
     * Throws a JSONException when the answer has no data object, which fails the test at the call.
     */
    private JSONObject data(String path, String... fields) throws Exception {
        return post(path, token(), fields).getJSONObject("data");
    }

    /** A small real JPEG file. */
    private File jpeg(File dir, String name) throws Exception {
        // The directory may not exist yet in a fresh test sandbox, so it is created first.
        dir.mkdirs();
        File f = new File(dir, name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank 40x30 bitmap compressed at quality 90 gives real JPEG bytes that image decoding
        // and the server's upload both accept.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // Overwrites any earlier file of the same name, so the helper can be called again for the
        // same part.
        Files.write(f.toPath(), bytes.toByteArray());
        return f;
    }

    /** KYC documents uploaded by the user outside the app's form (the form has its own test). */
    private void uploadKyc() throws Exception {
        // login_id comes from the stored USER_ID, the same value the app sends for the signed-in
        // user.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", PrefManager.getString(app, "USER_ID"))
                .addFormDataPart("pan_number", "ABCDE1234F").addFormDataPart("address", "12 MG Road, Pune");
        // One picture per document side; each part name doubles as its file name, e.g.
        // pan_front_id.jpg.
        for (String part : new String[]{"pan_front_id", "pan_back_id", "adhar_front_id", "adhar_back_id"}) {
            body.addFormDataPart(part, part + ".jpg", RequestBody.create(jpeg(app.getCacheDir(), part + ".jpg"),
                    MediaType.parse("image/jpeg")));
        }
        // The same base URL the app reads from its resources, with the same bearer header as the
        // app's own calls.
        Request request = new Request.Builder().url(app.getString(R.string.api_local_url) + "upload-document")
                .post(body.build()).addHeader("X-Authorization", "Bearer " + token()).build();
        // The try block closes the response; the body is read once and must report status "true".
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals("true", new JSONObject(response.body().string()).getString("status"));
        }
    }

    /**
     * Returns -1 before an adapter is set, so a wait for 0 rows is not met by a list that has not
     * loaded at all.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The list of the auction tab's page (0 live, 1 upcoming) once it holds that many rows. */
    private static RecyclerView page(NavigationActivity home, int position, int rows) {
        // A one-slot array lets the polling lambda hand the found list back out.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id,
            // which by default is the position.
            Fragment f = home.getSupportFragmentManager().findFragmentByTag("f" + position);
            // The fragment can exist before its view is created, so both are checked before
            // looking up the list.
            list[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.rv_live_auction);
            // The count must match exactly, so asking for one more row than the first page holds
            // waits for the next page to be added.
            return list[0] != null && count(list[0]) == rows;
        });
        return list[0];
    }

    /** Taps the Upcoming tab, which must move the pager to page 1, then puts that page in place at once:
     *  Robolectric's simulated frames can stop the pager's smooth scroll a pixel short of the page. */
    private static void upcomingTab(NavigationActivity home) {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ViewPager2 pager = home.findViewById(R.id.viewpager);
        // Fails when the tab selection did not move the pager, which the snap below would
        // otherwise hide.
        assertEquals(1, pager.getCurrentItem());
        // Without animation the page lands exactly, so its fragment is laid out for the row
        // lookups that follow.
        pager.setCurrentItem(1, false);
    }

    /** Opens the auction tab and its Upcoming tab: their lists (live, upcoming) with their first pages. */
    private static RecyclerView[] auctionTabs(NavigationActivity home) {
        home.findViewById(R.id.rlauction).performClick();
        // The seeded data gives two live auctions and a first upcoming page of ten.
        RecyclerView live = page(home, 0, 2);
        upcomingTab(home);
        return new RecyclerView[]{live, page(home, 1, 10)};
    }

    /** The bottom progress bar under a tab's list: it shows while that tab asks for a next page. */
    private static boolean loading(RecyclerView list) {
        // The progress bar is looked up in the list's parent, so it must sit beside the list in
        // the same layout.
        return ((View) list.getParent()).findViewById(R.id.progressBar).getVisibility() == View.VISIBLE;
    }

    /** Drags a tab's list back a little and then to its end; true when that asked for a next page. */
    private static boolean scrollToEnd(RecyclerView list) {
        // Moving back first makes the following forward scroll a real scroll even when the list
        // already rests at its end; without it no scroll event would fire.
        list.scrollBy(0, -50);
        // The large distance is cut to the end of the list; the loading state is read right after,
        // before any answer arrives.
        list.scrollBy(0, 100000);
        return loading(list);
    }

    /** The rows of a list's adapter after the main thread has been busy (as while drawing) for up to 2 s. */
    private static int rowsWhileTheMainThreadIsBusy(RecyclerView list, int rows) throws InterruptedException {
        // The test runs on the main thread, so this real-time sleep keeps the main looper from
        // running; any change in the count during these 2 s was made from another thread.
        long end = System.currentTimeMillis() + 2000;
        // Stops early as soon as the count differs from rows, and returns the changed count.
        while (count(list) == rows && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return count(list);
    }

    /** The item page as a lot row opens it, once item/detail has filled it. */
    private AuctionItemDescriptionActivity itemPage(String itemId, String isWish) throws Exception {
        // The lot's auction_id comes from item/detail, then auction/detail gives that auction's
        // end_date, the value a lot row passes on.
        String end = data("auction/detail", "login_id", "", "auction_id", data("item/detail", "item_id", itemId)
                .getJSONObject("item_info").getString("auction_id"), "search", "").getJSONObject("auction_info").getString("end_date");
        // An empty page extra and the given is_wish match what a lot row sends.
        AuctionItemDescriptionActivity page = open(AuctionItemDescriptionActivity.class, "item_id", itemId,
                "end_date", end, "page", "", "is_wish", isWish);
        // The basic price is filled by the item/detail answer, so a non-empty price means the page
        // has loaded.
        waitFor(() -> text(page, R.id.tvbasic_price).length() > 0);
        return page;
    }

    /** The first page of live auctions for a search, as beans, as the auction screen's load fills its list. */
    private List<AuctionBean> firstLivePage(String search) throws Exception {
        // Reads the same first page the auction screen loads, so the beans match what its list
        // would hold.
        JSONArray page = data("live_auctions", "search", search, "page_number", "1").getJSONArray("live_auctions");
        List<AuctionBean> beans = new ArrayList<>();
        for (int i = 0; i < page.length(); i++) {
            AuctionBean bean = new AuctionBean();
            for (Iterator<String> keys = page.getJSONObject(i).keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each JSON key names a String setter, e.g. start_date becomes setStart_date; a
                // key with no such setter throws NoSuchMethodException, and getString turns
                // numbers into text.
                AuctionBean.class.getMethod("set" + Character.toUpperCase(key.charAt(0)) + key.substring(1), String.class)
                        .invoke(bean, page.getJSONObject(i).getString(key));
            }
            beans.add(bean);
        }
        return beans;
    }

    /** Scrolls the live page of AuctionFragment's pager to its end and gives the title of row rows - 1 once it has that many
     *  (a scroll can ask for more than one page). */
    private static String lastLiveTitleAfterPaging(FragmentActivity host, ViewPager pager, int rows) {
        // Runs pending fragment transactions so the pager's pages exist and are laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager's FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager's
        // id and the position; position 0 is the live page.
        View tab = host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0").getView();
        NestedScrollView scroll = tab.findViewById(R.id.idNestedSV);
        // Content height minus viewport height is the furthest scroll, which brings the last row
        // into view.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        RecyclerView list = tab.findViewById(R.id.rv_live_auction);
        // At least rows rather than exactly, since one scroll can fetch more than one page.
        waitFor(() -> count(list) >= rows);
        return text(row(list, rows - 1), R.id.tvtitle);
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void theAuctionTabListsLiveAndUpcomingAuctionsWithSearch() throws Exception {
        signIn("Ravi Patel", "9876500001");
        NavigationActivity home = homeWithPlanFlags();
        home.findViewById(R.id.rlauction).performClick();
        RecyclerView live = page(home, 0, 2);
        List<String> card = visibleTexts(row(live, 1));
        // Row 1 of the card list matches entry 1 of the backend's first page, so its start date
        // can be compared.
        JSONObject pune = data("live_auctions", "search", "", "page_number", "1").getJSONArray("live_auctions").getJSONObject(1);
        // The server's 24-hour date is re-formatted the way a card shows it, e.g. 2025-01-10
        // 12:30:00 becomes 10-01-2025 12:30 PM.
        String start = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault())
                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(pune.getString("start_date")));
        // The message lists the card's texts, so a failure shows what the card held.
        assertTrue(card.toString(), card.contains("Pune Commercial Vehicles") && card.contains("3") && card.contains(start));
        // The bid button of a live card opens that auction's lot list, here auction 1.
        row(live, 1).findViewById(R.id.btsubmitbit).performClick();
        Intent items = opened(AuctionItemActivity.class);
        assertEquals("1", items.getStringExtra("auction_id"));

        // A search narrows the live page to one auction.
        search(home, "mumbai");
        live = page(home, 0, 1);
        assertTrue(visibleTexts(row(live, 0)).contains("Mumbai Cars"));
        upcomingTab(home);
        RecyclerView upcoming = page(home, 1, 10);
        assertTrue(visibleTexts(row(upcoming, 0)).contains("Nagpur Tractors"));
        // Cards on the upcoming page hide their bid button.
        assertEquals(View.GONE, row(upcoming, 0).findViewById(R.id.btsubmitbit).getVisibility());
    }

    /** On a phone-sized screen (Robolectric's default one is smaller than a card), as paging needs a whole last card. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theUpcomingTabAddsTheNextPageWhenScrolledToItsEnd() throws Exception {
        signIn("Ravi Patel", "9876500001");
        NavigationActivity home = homeWithPlanFlags();
        home.findViewById(R.id.rlauction).performClick();
        page(home, 0, 2);
        upcomingTab(home);
        RecyclerView upcoming = page(home, 1, 10);
        // Row 9 is the last of the first page; once it has been reached the list is expected to
        // grow by the next page's single row.
        row(upcoming, 9);
        upcoming = page(home, 1, 11);
        assertTrue(visibleTexts(row(upcoming, 0)).contains("Nagpur Tractors"));
        assertTrue(visibleTexts(row(upcoming, 10)).contains("Mumbai Commercial Sale 1013"));
    }

    /** A page's rows reach a tab's list on the main thread with its notify, not from the HTTP thread while it draws. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theAuctionTabsTakeAnArrivingPageOnlyOnTheMainThread() throws Exception {
        signIn("Ravi Patel", "9876500001");
        NavigationActivity home = homeWithPlanFlags();
        home.findViewById(R.id.rlauction).performClick();
        Fragment[] live = new Fragment[1];
        // A real-time limit of 15 s, since the loop below drives the looper by hand.
        long end = System.currentTimeMillis() + 15000;
        // Runs one main-looper task at a time until the live page has a view, so the answer to its
        // first request has not been delivered yet.
        while ((live[0] = home.getSupportFragmentManager().findFragmentByTag("f0")) == null || live[0].getView() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the live page's first request, no further
        }
        // With the main thread blocked, the live list must still be empty: the answer may not add
        // rows from its HTTP thread.
        assertEquals(0, rowsWhileTheMainThreadIsBusy(live[0].getView().findViewById(R.id.rv_live_auction), 0));
        // Once the looper runs again the two live rows arrive through the main thread.
        page(home, 0, 2);
        upcomingTab(home);
        RecyclerView upcoming = page(home, 1, 10);
        // The scroll starts a next-page request, shown by the bottom progress bar.
        assertTrue(scrollToEnd(upcoming));
        // The upcoming list must stay at ten rows while the main thread is blocked, even though
        // the page's answer may already be in.
        assertEquals(10, rowsWhileTheMainThreadIsBusy(upcoming, 10));
        // Eleven rows once the main thread runs the added page's notify.
        page(home, 1, 11);
    }

    /** A next page lost to the network is asked for again by the next scroll to the end; an ended list asks no more. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aPageLostToTheNetworkIsAskedForAgainAndAnEndedListAsksNoMore() throws Exception {
        signIn("Ravi Patel", "9876500001");
        NavigationActivity home = homeWithPlanFlags();
        // Both lists are loaded with their first pages before the network is cut.
        RecyclerView[] tabs = auctionTabs(home);
        RecyclerView live = tabs[0];
        RecyclerView upcoming = tabs[1];
        offline(() -> {
            // Each list is scrolled to its end twice while offline; the second scroll must start a
            // request again, so a failed page does not block later ones.
            for (RecyclerView list : tabs) {
                for (int attempt = 0; attempt < 2; attempt++) {
                    assertTrue(scrollToEnd(list));
                    // The progress bar must hide after each failure, or the next scroll could not
                    // be told apart from the first.
                    waitFor(() -> !loading(list));
                }
            }
        });
        assertTrue(scrollToEnd(upcoming));
        // Back online, the upcoming list gets the eleventh row it failed to fetch before.
        assertTrue(visibleTexts(row(page(home, 1, 11), 10)).contains("Mumbai Commercial Sale 1013"));
        // The live list's next-page request finds no more auctions beyond its two rows.
        assertTrue(scrollToEnd(live));
        waitFor(() -> !loading(live));
        // After that empty answer the list counts as ended, and a further scroll starts no
        // request.
        assertFalse(scrollToEnd(live));
    }

    /** A next page refused because the session has expired ends the tab's loading as the expiry popup shows. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aPageRefusedForAnExpiredSessionEndsTheTabsLoading() throws Exception {
        signIn("Ravi Patel", "9876500001");
        RecyclerView[] tabs = auctionTabs(homeWithPlanFlags());
        // Logging out on the server makes the stored token invalid while the app still holds it.
        post("user/logout", token(), "login_id", "");
        // Both tabs start a request with the expired token.
        assertTrue(scrollToEnd(tabs[0]));
        assertTrue(scrollToEnd(tabs[1]));
        // The expiry popup is found by its message view and must carry this text.
        assertEquals("Your session has expired, please log in again", text(dialog(R.id.tvmessage).getWindow().getDecorView(), R.id.tvmessage));
        // Both progress bars must hide, not only the one whose answer brought up the popup.
        waitFor(() -> !loading(tabs[0]) && !loading(tabs[1]));
    }

    /** AuctionFragment's pager (a screen no code shows; its layout's pager is NewAuctionFragment's ViewPager2) reuses its
     *  live page on a new load: that page then asks for the new search's next pages from page 2. One auction a page here. */
    @Test
    public void aLivePageReusedByANewSearchPagesThatSearchFromPageTwo() throws Exception {
        restartBackend(seed -> {
            // One auction per page, so each scroll to the end adds exactly one live row.
            seed.getAsJsonObject("settings").addProperty("page_size", 1);
            // Moving two more auctions' starts into the past makes them live, giving the live list
            // pages beyond the first.
            seed.getAsJsonArray("auctions").get(2).getAsJsonObject().addProperty("start_in_hours", -3);
            seed.getAsJsonArray("auctions").get(3).getAsJsonObject().addProperty("start_in_hours", -4);
        });
        signIn("Ravi Patel", "9876500001");
        // A bare host activity holds a ViewPager with its own id, since the fragment tags above
        // include the pager's id.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        // A 100 px tall pager keeps the scroll view shorter than its content, so it can scroll to
        // the end.
        host.setContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // A mutable copy, so the list the adapter holds can be cleared and refilled for the next
        // search.
        List<AuctionBean> live = new ArrayList<>(firstLivePage(""));
        pager.setAdapter(new AuctionFragment.SectionsPagerAdapter(host.getSupportFragmentManager(), live, new ArrayList<>(), new TextView(host), ""));
        // Page 1 gives one row; the scroll adds page 2, whose auction is the one expected as row
        // 1.
        assertEquals("Pune Commercial Vehicles", lastLiveTitleAfterPaging(host, pager, 2));

        live.clear();
        live.addAll(firstLivePage("cv"));
        // Clearing the pager's views before the new adapter keeps the old fragment, tagged the
        // same in the fragment manager, for reuse.
        pager.removeAllViews();
        pager.setAdapter(new AuctionFragment.SectionsPagerAdapter(host.getSupportFragmentManager(), live, new ArrayList<>(), new TextView(host), "cv"));
        // The reused live page must fetch page 2 of the cv search, not page 3 of the earlier one.
        assertEquals("Gujarat Mixed Fleet", lastLiveTitleAfterPaging(host, pager, 2));
    }

    @Test
    public void aGuestGetsLoginToBidWhichOpensLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // Leaving the login screen without signing in opens the main screen as a guest.
        login.findViewById(R.id.bthome).performClick();
        NavigationActivity home = open(nextStarted());
        // A guest's plan flags are stored as "0".
        waitFor(() -> PrefManager.getString(app, "USER_PAID_STATUS").equals("0"));
        home.findViewById(R.id.rlauction).performClick();
        View card = row(page(home, 0, 2), 0);
        // Without a session the card's button asks to log in instead of offering a bid.
        assertEquals("Login to Bid", text(card, R.id.btsubmitbit));
        card.findViewById(R.id.btsubmitbit).performClick();
        opened(LoginActivity.class);
    }

    @Test
    public void anAuctionListsItsLotsWithCountdownSearchAndRefresh() throws Exception {
        signIn("Ravi Patel", "9876500001");
        AuctionItemActivity items = open(AuctionItemActivity.class, "auction_id", "1");
        RecyclerView list = items.findViewById(R.id.rv_auction_item);
        // Auction 1 holds three lots in the seeded data.
        waitFor(() -> count(list) == 3);
        String end = data("auction/detail", "login_id", "", "auction_id", "1", "search", "")
                .getJSONObject("auction_info").getString("end_date");
        Counter counter = items.findViewById(R.id.counte1);
        // The counter keeps the end date with its space replaced by T, e.g. 2025-01-10 12:30:00
        // becomes 2025-01-10T12:30:00.
        assertEquals(end.replace(' ', 'T'), counter.getDate());
        // Days 01 and hours 21 mean between 45 and 46 hours are left before the seeded end.
        assertEquals("01", text(counter, R.id.tv_day));
        assertEquals("21", text(counter, R.id.tv_hour));

        search(items, "dost");
        waitFor(() -> count(list) == 1);
        assertTrue(visibleTexts(row(list, 0)).contains("Dost"));
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(items.findViewById(R.id.swipeRefresh),
                "mListener")).onRefresh();
        // The refresh brings back all three lots, not only the search result.
        waitFor(() -> count(list) == 3);
        row(list, 0).performClick();
        Intent page = opened(AuctionItemDescriptionActivity.class);
        assertEquals("1", page.getStringExtra("item_id"));
        // The row passes the auction's end date on unchanged to the item page.
        assertEquals(end, page.getStringExtra("end_date"));
    }

    @Test
    public void theItemPageShowsTheLotAndOpensItsImagesAndValuation() throws Exception {
        signIn("Ravi Patel", "9876500001");
        // The auction plan is paid first, as the item page is checked as a paid user sees it.
        payPlan("auction", "999");
        AuctionItemDescriptionActivity page = itemPage("1", "0");
        View screen = page.getWindow().getDecorView();
        assertEquals("450000", text(screen, R.id.tvbasic_price));
        assertEquals("Chakan Yard", text(screen, R.id.tv_yard_name));
        assertEquals("Tata", text(screen, R.id.tv_chassis_description));
        assertEquals("10", text(screen, R.id.tv_available_bids));
        // The countdown shows because the item page got a non-empty end date.
        assertEquals(View.VISIBLE, page.findViewById(R.id.counte1).getVisibility());

        page.findViewById(R.id.tvclick).performClick();
        ViewImageActivity images = open(nextStarted());
        RecyclerView grid = images.findViewById(R.id.rv_user);
        // Lot 1 has two images; tapping the second opens the pager at 2 of 2.
        assertEquals(2, count(grid));
        row(grid, 1).findViewById(R.id.grid_image).performClick();
        ImageViewPager pager = open(nextStarted());
        assertEquals("2/2", text(pager, R.id.tv_show_img_count));

        AuctionItemDescriptionActivity noImages = itemPage("3", "0");
        // Lot 3 has no images, so the same link opens the PDF viewer instead.
        noImages.findViewById(R.id.tvclick).performClick();
        Intent pdf = opened(PdfViewerActivity.class);
        PdfViewerActivity viewer = open(pdf);
        assertEquals("1/1", text(viewer, R.id.urlCount));
        // The PDF address is handed to an embedded web viewer through the data of a started view
        // intent.
        noImages.url_base("http://127.0.0.1/valuation/r.pdf");
        assertEquals("http://docs.google.com/gview?embedded=true&url=http://127.0.0.1/valuation/r.pdf",
                nextStarted().getDataString());
    }

    @Test
    public void theWatchlistAddsAndRemovesItemsAndListsThem() throws Exception {
        signIn("Ravi Patel", "9876500001");
        AuctionItemActivity items = open(AuctionItemActivity.class, "auction_id", "1");
        RecyclerView list = items.findViewById(R.id.rv_auction_item);
        waitFor(() -> count(list) == 3);
        // Each watchlist tap restarts the lot list, so every following step opens the next started
        // screen.
        row(list, 0).findViewById(R.id.ivfavourite).performClick();
        items = open(nextStarted());
        RecyclerView again = items.findViewById(R.id.rv_auction_item);
        waitFor(() -> count(again) == 3);
        row(again, 2).findViewById(R.id.ivfavourite).performClick();
        items = open(nextStarted());
        RecyclerView third = items.findViewById(R.id.rv_auction_item);
        waitFor(() -> count(third) == 3);
        // Tapping row 2 a second time takes it off again, leaving only row 0 watched, hence one
        // wishlist item.
        row(third, 2).findViewById(R.id.ivfavourite).performClick();
        nextStarted();
        assertEquals(1, data("wishlist", "login_id", "", "search", "").getJSONArray("items").length());

        AuctionItemDescriptionActivity page = itemPage("2", "0");
        // Lot 2 is not watched yet, so its button offers to add it.
        assertEquals("Add to watchlist", text(page, R.id.btadd_wishlist));
        page.findViewById(R.id.btadd_wishlist).performClick();
        waitForToast("Item added to your watchlist");

        AuctionFavouriteActivity favourites = open(AuctionFavouriteActivity.class);
        RecyclerView watched = favourites.findViewById(R.id.rv_user);
        // Lots 1 and 2 are now watched.
        waitFor(() -> count(watched) == 2);
        search(favourites, "bolero");
        waitFor(() -> count(watched) == 1);
        row(watched, 0).findViewById(R.id.ivdelete).performClick();
        // The delete asks for confirmation first; yes restarts the watchlist screen.
        dialog(R.id.tvyes).findViewById(R.id.tvyes).performClick();
        opened(AuctionFavouriteActivity.class);
        JSONObject left = data("wishlist", "login_id", "", "search", "").getJSONArray("items").getJSONObject(0);
        // The searched lot was removed, leaving lot 1.
        assertEquals("1", left.getString("id"));
    }

    @Test
    public void aBidGoesThroughTheTermsAndChangesTheItem() throws Exception {
        signIn("Ravi Patel", "9876500001");
        payPlan("auction", "999");
        uploadKyc();
        // Waits for the paid plan flags, since the bid gate reads them from preferences.
        homeWithPlanFlags();
        AuctionItemDescriptionActivity page = itemPage("1", "0");
        page.findViewById(R.id.btsubmitbit).performClick();
        Dialog popup = dialog(R.id.ll_check_box);
        // The popup's text shows the user's last bid, zero before any bid.
        assertEquals("You are Premium User. You can Bid Now. Your Last Bid amount is ₹ 0", text(popup.getWindow().getDecorView(), R.id.tv2));
        // The terms link opens a content screen whose list has three rows.
        popup.findViewById(R.id.tv_text_box).performClick();
        CmsActivity terms = open(nextStarted());
        waitFor(() -> count(terms.findViewById(R.id.rv_user)) == 3);
        assertTrue(visibleTexts(terms.getWindow().getDecorView()).contains("Terms & Conditions"));

        ((EditText) popup.findViewById(R.id.etamt)).setText("460000");
        popup.findViewById(R.id.btfind).performClick();
        // A bid without the terms checkbox is refused with a toast and sends nothing.
        assertEquals("Please Agree on Terms & Conditions", ShadowToast.getTextOfLatestToast());
        ((CheckBox) popup.findViewById(R.id.cb_terms_and_conditions)).setChecked(true);
        popup.findViewById(R.id.btfind).performClick();
        // Available bids drop from 10 to 9 once the bid is accepted.
        waitFor(() -> text(page, R.id.tv_available_bids).equals("9"));
        assertEquals("Winning", text(page, R.id.tv_wining_state));
        JSONObject item = data("item/detail", "item_id", "1").getJSONObject("item_info");
        // The server records the new amount as both bid_amount and last_bid_amount.
        assertEquals("460000", item.getString("bid_amount"));
        assertEquals("460000", item.getString("last_bid_amount"));
        page.findViewById(R.id.btsubmitbit).performClick();
        // A new popup must open, not the same one again.
        waitFor(() -> ShadowDialog.getLatestDialog() != popup);
        // It now shows the bid just placed as the last bid.
        assertTrue(text(dialog(R.id.ll_check_box).getWindow().getDecorView(), R.id.tv2).endsWith("₹ 460000"));
    }

    @Test
    public void theKycFormTakesFourPicturesAPanAndAnAddressAndComesBackFilled() throws Exception {
        signIn("Ravi Patel", "9876500001");
        // With camera permission granted, choosing the camera needs no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AddKYCActivity kyc = open(AddKYCActivity.class);
        kyc.findViewById(R.id.btsubmit).performClick();
        // Checks run in order: pictures first, then PAN number, then address; each submit shows
        // the first one missing.
        assertEquals("Please upload PAN card front page", ShadowToast.getTextOfLatestToast());
        int[] views = {R.id.image_pan_card_front, R.id.image_pan_card_last, R.id.gvadhar1, R.id.gvadhar2};
        for (int i = 0; i < views.length; i++) {
            // Even slots use the camera and odd ones the gallery, so both picker paths are
            // covered.
            pickPicture(kyc, views[i], i % 2 == 0);
        }
        kyc.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please enter PAN NUMBER", ShadowToast.getTextOfLatestToast());
        ((EditText) kyc.findViewById(R.id.etpannumber)).setText("abcde1234f");
        kyc.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please enter Address", ShadowToast.getTextOfLatestToast());
        ((EditText) kyc.findViewById(R.id.etAddress)).setText("12 MG Road, Pune");
        kyc.findViewById(R.id.btsubmit).performClick();
        waitFor(kyc::isFinishing);
        // The form finishes with a result whose message is "update".
        assertEquals("update", shadowOf(kyc).getResultIntent().getStringExtra("message"));

        JSONObject docs = data("document-list", "login_id", "");
        assertEquals("1", docs.getString("document_status"));
        // Typed in lower case, the stored PAN number is upper case.
        assertEquals("ABCDE1234F", docs.getJSONObject("documents").getString("pan_number"));
        // Each uploaded picture is stored under an uploads path.
        assertTrue(docs.getJSONObject("documents").getString("adhar_back_id").contains("/uploads/"));
        AddKYCActivity again = open(AddKYCActivity.class);
        // Reopened, the form fills itself from the document list.
        waitFor(() -> ((EditText) again.findViewById(R.id.etpannumber)).getText().toString().equals("ABCDE1234F"));
        assertEquals("12 MG Road, Pune", ((EditText) again.findViewById(R.id.etAddress)).getText().toString());
    }

    @Test
    public void theKycFormHidesItsSpinnersWhenTheDocumentListAnswersWithAnErrorPage() throws Exception {
        signIn("Ravi Patel", "9876500001");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Swaps the backend's HTTP root handler so every path answers with a 502 HTML page.
        HttpServer http = ReflectionHelpers.getField(backend, "http");
        Semaphore answer = new Semaphore(0);
        http.removeContext("/");
        http.createContext("/", exchange -> {
            // Each answer waits for the semaphore, so the form is laid out before any reply
            // reaches it.
            answer.acquireUninterruptibly();
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // A non-JSON body with an error status, which the form must handle.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        AddKYCActivity kyc = open(AddKYCActivity.class);
        // One second of looper time lays the form out and starts its requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the form is laid out before the answer
        answer.release();
        // Spinners 4 and 1 must both hide after the error page.
        waitFor(() -> kyc.findViewById(R.id.pb_loading4).getVisibility() == View.GONE);
        assertEquals(View.GONE, kyc.findViewById(R.id.pb_loading1).getVisibility());
    }

    /** Taps a KYC picture, picks camera or gallery in the sheet and returns a picture through ImagePickerActivity. */
    private void pickPicture(AddKYCActivity kyc, int view, boolean camera) throws Exception {
        kyc.findViewById(view).performClick();
        // The choice sheet is found by its camera view; the tap picks camera or gallery.
        dialog(R.id.camera).findViewById(camera ? R.id.camera : R.id.gallery).performClick();
        Intent pick = shadowOf(kyc).getNextStartedActivityForResult().intent;
        // The picker's option extra is 0 for camera and 1 for gallery.
        assertEquals(camera ? 0 : 1, pick.getIntExtra("image_picker_option", -1));
        // Runs the picker with the form's own intent; it starts the camera or gallery for its
        // result.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        Intent source = shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        if (camera) {
            // The camera writes its picture to the picker's output URI, so the answer intent
            // carries no data.
            Uri out = source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
                o.write(Files.readAllBytes(jpeg(app.getCacheDir(), "shot.jpg").toPath()));
            }
        } else {
            // The gallery answers with the URI of the picked file.
            answer.setData(Uri.fromFile(jpeg(app.getExternalCacheDir(), "gallery.jpg")));
        }
        shadowOf(picker).receiveResult(source, Activity.RESULT_OK, answer);
        // The picker must finish with RESULT_OK before its result is passed back.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result reaches the form as the answer to its own request.
        shadowOf(kyc).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void theDashboardCountsWinsAndEmdAndOpensWinsAndEmdHistory() throws Exception {
        signIn("Ravi Patel", "9876500001");
        // An EMD deposit of 5000 is recorded before the bids.
        payPlan("emd", "5000");
        // Bids on lots 4 and 3, each at its base price.
        for (String[] bid : new String[][]{{"4", "390000"}, {"3", "170000"}}) {
            assertEquals("true", post("item/bid", token(), "login_id", "", "item_id", bid[0], "amount", bid[1],
                    "base_price", bid[1]).getString("status"));
        }
        // Moves the backend's clock 47 hours on, past the 45 to 46 hours left on auction 1, so the
        // bids count as wins.
        backend.passTime(Duration.ofHours(47));
        AuctionDashboardActivity dashboard = open(AuctionDashboardActivity.class);
        View screen = dashboard.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.tvwins).equals("2"));
        assertEquals("5000", text(screen, R.id.tvmyend));
        // No auction is running any more.
        assertEquals("0", text(screen, R.id.tvactive_event));

        dashboard.findViewById(R.id.rlmywins).performClick();
        WinsActivity wins = open(nextStarted());
        RecyclerView list = wins.findViewById(R.id.rv_auction_item);
        waitFor(() -> count(list) == 2);
        search(wins, "nexon");
        // A search with no match shows the no-data view.
        waitFor(() -> wins.findViewById(R.id.tvnodata).getVisibility() == View.VISIBLE);
        search(wins, "dost");
        waitFor(() -> count(list) == 1);
        row(list, 0).findViewById(R.id.tvveiw_images).performClick();
        opened(PdfViewerActivity.class);
        // Viewing a win's images opens the PDF viewer and starts nothing else.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        row(list, 0).performClick();
        Intent item = opened(AuctionItemDescriptionActivity.class);
        // The remaining win is lot 3.
        assertEquals("3", item.getStringExtra("item_id"));
        row(list, 0).findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) dialog(android.R.id.button1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(list) == 0);
        // The server then counts one win.
        assertEquals("1", data("dashboard", "login_id", "").getString("mywin"));

        dashboard.findViewById(R.id.rlmyemd).performClick();
        EMDTransactionActivity emd = open(nextStarted());
        RecyclerView history = emd.findViewById(R.id.rv_user);
        waitFor(() -> count(history) == 1);
        // The EMD screen shows the 5000 deposit and one history row.
        assertEquals("Current EMD amount : ₹5000", text(emd, R.id.tvemd));
        assertTrue(visibleTexts(row(history, 0)).contains("₹ 5000"));
    }

    // ---- rules ----------------------------------------------------------------------------------

    @Test
    public void theBidGatesComeInTheirOrderPlanThenKycThenBidsLeft() throws Exception {
        signIn("Ravi Patel", "9876500001");
        homeWithPlanFlags();
        AuctionItemDescriptionActivity page = itemPage("1", "0");
        // Without a paid plan the bid button opens the plan dialog first.
        page.findViewById(R.id.btsubmitbit).performClick();
        Dialog plan = dialog(R.id.rg_auction);
        assertEquals(View.VISIBLE, plan.findViewById(R.id.rg_auction).getVisibility());
        // Confirming the plan starts the payment screen for the auction plan.
        plan.findViewById(R.id.btfind).performClick();
        Intent pay = nextStarted();
        assertEquals("auction", pay.getStringExtra("payment_type"));
        Activity paykun = open(pay);
        paykun.findViewById(R.id.btn_pay).performClick();
        // The test gateway reports unpaid until told otherwise, so the server's plan status stays
        // 0.
        assertEquals("Payment failed", text(paykun, R.id.tv_status));
        assertEquals("0", data("payments", "login_id", "").getJSONObject("payments").getString("action_payment_status"));
        // From here the gateway reports paid, and paying returns to the main screen with the flag
        // stored as 1.
        PaymentGateway.setTestPaid(true);
        paykun.findViewById(R.id.btn_pay).performClick();
        opened(NavigationActivity.class);
        assertEquals("1", PrefManager.getString(app, "USER_PAID_STATUS"));

        // Second gate: paid but without KYC, the bid button asks for documents.
        page.findViewById(R.id.btsubmitbit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != plan);
        Dialog noKyc = dialog(R.id.tv2);
        assertEquals("Please upload kyc first before Bidding", text(noKyc.getWindow().getDecorView(), R.id.tv2));
        noKyc.findViewById(R.id.btfind).performClick();
        // The dialog's button starts the KYC form for a result.
        assertEquals(AddKYCActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

        uploadKyc();
        // Ten bids through the API use up lot 1's ten bids, starting at 450000 and rising by 1000.
        for (int bid = 0; bid < 10; bid++) {
            post("item/bid", token(), "login_id", "", "item_id", "1", "amount", String.valueOf(450000 + bid * 1000), "base_price", "450000");
        }
        AuctionItemDescriptionActivity spent = itemPage("1", "0");
        assertEquals("0", text(spent, R.id.tv_available_bids));
        spent.findViewById(R.id.btsubmitbit).performClick();
        // With no bids left the bid button only shows a toast.
        waitForToast("You don't have enough bid");
    }

    @Test
    public void theCountdownShowsTimeLeftFromItsDateAndZerosOtherwise() throws Exception {
        Counter counter = new Counter(app);
        SimpleDateFormat t = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        // (26 * 60 + 3) * 60 + 30 seconds ahead is 1 day, 2 hours, 3 minutes and 30 seconds,
        // giving 01, 02 and 03.
        counter.setDate(t.format(new Date(System.currentTimeMillis() + ((26 * 60 + 3) * 60 + 30) * 1000L)));
        assertEquals(List.of("01", "02", "03"), List.of(text(counter, R.id.tv_day), text(counter, R.id.tv_hour),
                text(counter, R.id.tv_minute)));
        // A past time, a date without a time, and an empty string each show zeros.
        for (String date : new String[]{t.format(new Date(System.currentTimeMillis() - 60000)), "2025-09-14", ""}) {
            counter.setDate(date);
            // The counter keeps whatever text it was given, even when it cannot count from it.
            assertEquals(date, counter.getDate());
            assertEquals("00", text(counter, R.id.tv_day));
            assertEquals("00", text(counter, R.id.tv_second));
        }

        // A notification opens the item page with an empty end_date: it shows the lot without a countdown.
        signIn("Ravi Patel", "9876500001");
        // A stored notification of type auction with id 2 makes the main screen open that lot.
        PrefManager.setString(app, "NOTIFICATION_TYPE", "auction");
        PrefManager.setString(app, "NOTIFICATION_ID", "2");
        open(NavigationActivity.class, "page", "notification");
        Intent opened = opened(AuctionItemDescriptionActivity.class);
        // A notification passes an empty end date.
        assertEquals("", opened.getStringExtra("end_date"));
        Activity page = open(opened);
        waitFor(() -> text(page, R.id.tvbasic_price).equals("210000"));
        // With no end date the countdown is hidden while the lot's price still loads.
        assertEquals(View.GONE, page.findViewById(R.id.counte1).getVisibility());
    }

    @Test
    public void auctionCardsShowTheServersTwentyFourHourTimes() {
        AuctionBean bean = new AuctionBean();
        bean.setTitle("Noon sale");
        bean.setMode("online");
        // Venue and city hold the text null, as the fields hold it for an online sale.
        bean.setVenue("null");
        bean.setState("Gujarat");
        bean.setCity("null");
        // 12:30 must show as 12:30 PM and 00:15 as 12:15 AM, so the server's hours are read as
        // 24-hour times.
        bean.setStart_date("2025-01-10 12:30:00");
        bean.setEnd_date("2025-01-10 00:15:00");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(host);
        parent.setLayoutManager(new LinearLayoutManager(host));
        List<AuctionBean> beans = new ArrayList<>(List.of(bean));
        AuctionAdapter adapter = new AuctionAdapter(beans, host, null, "live");
        // View type 0 is the card the adapter builds for this list.
        AuctionAdapter.MyViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("10-01-2025 12:30 PM", text(holder.itemView, R.id.tv_start_date));
        assertEquals("10-01-2025 12:15 AM", text(holder.itemView, R.id.tv_end_date));
    }

    @Test
    public void aBidFromTheLotListThatCannotReachTheServerSaysSo() throws Exception {
        signIn("Ravi Patel", "9876500001");
        homeWithPlanFlags();
        AuctionItemActivity items = open(AuctionItemActivity.class, "auction_id", "1");
        RecyclerView list = items.findViewById(R.id.rv_auction_item);
        // The lots are listed while the plan is still unpaid.
        waitFor(() -> count(list) == 3);
        // The lots were listed while unpaid; the user pays, comes back to the list and bids from a lot.
        payPlan("auction", "999");
        // Clearing the stored flag makes the next wait hold until the paid status is stored again.
        PrefManager.setString(app, "USER_PAID_STATUS", "");
        homeWithPlanFlags();
        // The lot row's images link opens the bid popup for this user.
        row(list, 0).findViewById(R.id.tvveiw_images).performClick();
        Dialog popup = dialog(R.id.btfind);
        ((EditText) popup.findViewById(R.id.etamt)).setText("460000");
        offline(() -> {
            // Toasts are reset so that only one raised by this offline bid ends the wait.
            ShadowToast.reset();
            popup.findViewById(R.id.btfind).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        });
    }
}
