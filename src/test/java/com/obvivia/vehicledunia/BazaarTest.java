/*
 * Drives the vehicle bazaar screens end to end under Robolectric and checks what a user sees.
 * Listings, comments, offers and saves are created through the HTTP API, with OkHttp directly in
 * sell or with the base class's post helper. The activities and the fragment are then driven by
 * clicks, and the test checks visible texts, drawable resources, toasts and the intents they
 * start. The helpers build on each other: sell and detail write and read server records,
 * openBazaar and page open screens and wait for data, and rows lays a RecyclerView out so its
 * children exist before any row is read or clicked. Each test registers its own seller and buyer
 * with their own numbers and signs one in before opening the screens.
 */
package com.obvivia.vehicledunia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obvivia.vehicledunia.activity.AddListingActivity;
import com.obvivia.vehicledunia.activity.CommentReplyActivity;
import com.obvivia.vehicledunia.activity.FullViewActivity;
import com.obvivia.vehicledunia.activity.LoginActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.activity.VehicleBazaarDescriptionActivity;
import com.obvivia.vehicledunia.activity.VehicleBazaarFavouriteActivity;
import com.obvivia.vehicledunia.activity.VehicleFilterActivity;
import com.obvivia.vehicledunia.activity.ViewAllCommentActivity;
import com.obvivia.vehicledunia.fragment.VehicleBazaarFragment;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.TouchImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uses app, register, signIn, post, home, shown, text, visibleTexts, search, nextStarted, waitFor
 * and waitForToast from AppTestBase.
 */
public class BazaarTest extends AppTestBase {

    /** Lists a vehicle of the user as the sell flow posts it, with the given photos; returns its id. */
    private String sell(JSONObject user, int photos, String... fields) throws Exception {
        // Default form fields as a flat key and value list: even indexes hold keys and odd indexes
        // hold values, so the parts are posted in this order.
        List<String> all = new ArrayList<>(List.of("vehical_type", "Car", "brand", "Maruti", "model", "Swift",
                "year", "2018", "type", "Manual", "fuel", "Petrol", "km", "42000", "no_of_owner", "1", "location", "Surat",
                "state", "Gujarat", "name_of_transfer", "Bank Kit With RC", "description", "Well kept", "urgent_sell", "0",
                "finance", "Available", "price", "350000", "insurance", "0", "insurance_date", "2025-01-01"));
        // Overrides must come in key and value pairs, or fields[i + 1] runs past the array. Each
        // key must already be in the defaults, because indexOf finds it and the value one slot
        // later is replaced. For example, "price", "480000" finds price at index 28 and sets index
        // 29.
        for (int i = 0; i < fields.length; i += 2) {
            all.set(all.indexOf(fields[i]) + 1, fields[i + 1]);
        }
        // login_id is the first part and comes from the registered user's id.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login_id", user.getString("id"));
        // Walks the merged list two at a time, so each key is posted with the value that follows
        // it.
        for (int i = 0; i < all.size(); i += 2) {
            body.addFormDataPart(all.get(i), all.get(i + 1));
        }
        // Adds one single-byte file part per photo under images[], named 1.jpg, 2.jpg and so on,
        // with a null media type. When photos is 0, the loop adds no image parts.
        for (int i = 1; i <= photos; i++) {
            body.addFormDataPart("images[]", i + ".jpg", RequestBody.create(new byte[]{(byte) i}, null));
        }
        // The base URL comes from the api_local_url string resource, and the user's token goes in
        // the X-Authorization header as a Bearer value.
        Request request = new Request.Builder().url(app.getString(R.string.api_local_url) + "add/vehical/bazar")
                .post(body.build()).addHeader("X-Authorization", "Bearer " + user.getString("token")).build();
        // try-with-resources closes the response. A reply without data.vehicle_id makes the JSON
        // lookup throw, and that exception fails the calling test.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data").getString("vehicle_id");
        }
    }

    /** The stand-in's view of a listing for a user. */
    private JSONObject detail(JSONObject user, String id) throws Exception {
        // Posts with an empty type and returns data.vehicalbazar. The tests read its per-user
        // fields last_offer and is_wish to confirm what the UI sent.
        return post("vehical/bazar/detail", user.getString("token"), "login_id", user.getString("id"),
                "vehical_id", id, "type", "").getJSONObject("data").getJSONObject("vehicalbazar");
    }

    /** Opens the vehicle bazaar tab as a user does and waits for its rows. */
    private VehicleBazaarFragment openBazaar(NavigationActivity home) {
        // Clicks the browse tab the way a user would, instead of creating the fragment directly.
        home.findViewById(R.id.rlbrowes).performClick();
        // Waits until three things hold: the shown fragment is the bazaar one, its view exists,
        // and its list has at least one row. A tab with no listings would never meet this
        // condition.
        waitFor(() -> shown(home) instanceof VehicleBazaarFragment && shown(home).getView() != null
                && list(home).getAdapter().getItemCount() > 0);
        return (VehicleBazaarFragment) shown(home);
    }

    /**
     * Looks the list up on the activity at each call, because the reload tests replace the
     * fragment and its list with new ones.
     */
    private static RecyclerView list(NavigationActivity home) {
        return home.findViewById(R.id.rv_vehiclebazaarlist);
    }

    /** The visible texts of each row of a list, after laying it out. */
    private static List<List<String>> rows(RecyclerView list) {
        // Gives an exact width of 1000 and an unspecified height so the RecyclerView measures
        // every row. The tall layout then creates a child view per row. Without this step,
        // getChildCount can be 0 and the getChildAt calls in the tests would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1000, 10000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(visibleTexts(list.getChildAt(i)));
        }
        return rows;
    }

    /** Opens a listing page as the bazaar list does and waits for it to load. */
    private VehicleBazaarDescriptionActivity page(String id, JSONObject owner) throws Exception {
        // Builds the same extras the list row sends: login_id set to the owner's id, the listing
        // id, and an empty type. setup runs the activity through create, start and resume.
        VehicleBazaarDescriptionActivity page = Robolectric.buildActivity(VehicleBazaarDescriptionActivity.class,
                new Intent(app, VehicleBazaarDescriptionActivity.class).putExtra("login_id", owner.getString("id"))
                        .putExtra("id", id).putExtra("type", "")).setup().get();
        // A non-empty title means the listing detail has arrived and been bound.
        waitFor(() -> text(page, R.id.tvcar_name).length() > 0);
        return page;
    }

    /**
     * Returns the resource id that Robolectric recorded for the ImageView's drawable, so tests can
     * compare it with R.drawable constants.
     */
    private static int drawable(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Types an amount into the listing page's offer popup and sends it. */
    private static void offer(VehicleBazaarDescriptionActivity page, String amount) {
        // The offer button opens a popup, and the latest AlertDialog is taken to be that popup.
        page.findViewById(R.id.btmy_offer).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.etamt)).setText(amount);
        // btfind sends the amount. Validation toasts or the request follow from this click.
        popup.findViewById(R.id.btfind).performClick();
    }

    @Test
    public void browsingListsSearchesFiltersAndOpensListings() throws Exception {
        // Creates three listings: a car with one photo, a tractor with several overridden fields,
        // and a second car with a different brand, model and price.
        JSONObject seller = register("Seller", "9876500101");
        String car = sell(seller, 1);
        sell(seller, 0, "vehical_type", "Tractor", "brand", "Mahindra", "model", "575", "price", "480000", "km", "900",
                "location", "Rajkot");
        String car2 = sell(seller, 0, "brand", "Honda", "model", "City", "price", "600000");
        signIn("Buyer", "9876500102");
        // Another user makes an offer on the newest car, so its row shows that offer while the
        // other rows show ₹ 0.
        post("vehical/bazar/offer", register("Other", "9876500103").getString("token"), "vehical_id", car2, "amount", "550000");
        NavigationActivity home = home();
        openBazaar(home);
        List<List<String>> rows = rows(list(home));
        // The newest listing is expected first, so row 0 is the last car sold and row 1 is the
        // tractor.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).containsAll(List.of("Honda/City", "Car", "600000", "₹ 550000")));
        assertTrue(rows.get(1).containsAll(List.of("Mahindra/575", "Tractor", "480000", "2018", "900", "Rajkot", "₹ 0")));

        // A lowercase brand search matches the one car of that brand. The empty search that
        // follows restores all three rows.
        search(home, "maruti");
        waitFor(() -> list(home).getAdapter().getItemCount() == 1);
        assertTrue(rows(list(home)).get(0).containsAll(List.of("Maruti/Swift", "350000", "2018", "42000", "Surat")));
        search(home, "");
        waitFor(() -> list(home).getAdapter().getItemCount() == 3);

        // The filter icon starts VehicleFilterActivity, which is then built by hand from the
        // intent that was started.
        home.findViewById(R.id.ivfilter).performClick();
        Intent filter = nextStarted();
        assertEquals(VehicleFilterActivity.class.getName(), filter.getComponent().getClassName());
        VehicleFilterActivity picker = Robolectric.buildActivity(VehicleFilterActivity.class, filter).setup().get();
        ((GridView) picker.findViewById(R.id.grid)).performItemClick(null, 3, 3);
        // Delivers the picker's result code and intent to home the way onActivityResult would
        // receive them. The count is checked right away, so the filter acts on rows already
        // loaded.
        shadowOf(home).receiveResult(filter, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, list(home).getAdapter().getItemCount());
        assertTrue(rows(list(home)).get(0).contains("Mahindra/575"));
        home.findViewById(R.id.ivfilter).performClick();
        filter = nextStarted();
        picker = Robolectric.buildActivity(VehicleFilterActivity.class, filter).setup().get();
        // Leaving the picker with back returns a result that restores all three rows.
        picker.findViewById(R.id.ivback).performClick();
        shadowOf(home).receiveResult(filter, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, list(home).getAdapter().getItemCount());

        // Lays the rows out so child 2, the oldest listing and the first car, exists to be
        // clicked.
        rows(list(home));
        list(home).getChildAt(2).performClick();
        Intent open = nextStarted();
        assertEquals(VehicleBazaarDescriptionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(car, open.getStringExtra("id"));

        home.findViewById(R.id.rlsellvehicle).performClick();
        // The sell button opens a type chooser, and item 3 passes Tractor as the vehicle_type
        // extra.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        Intent sell = nextStarted();
        assertEquals(AddListingActivity.class.getName(), sell.getComponent().getClassName());
        assertEquals("Tractor", sell.getStringExtra("vehicle_type"));
    }

    @Test
    public void theListingPageShowsTheListingItsPhotosAndMarks() throws Exception {
        JSONObject seller = register("Seller", "9876500111");
        // Two photos, insurance turned on with a date, a custom finance text and the urgent flag
        // cover the page's optional fields.
        String id = sell(seller, 2, "insurance", "1", "insurance_date", "2025-03-15", "finance", "Only Cash Deals",
                "urgent_sell", "1");
        // One comment by the seller makes the count read Comment 1.
        post("add/vehical/bazar/comment", seller.getString("token"), "vehical_id", id, "comments", "Serviced last month");
        signIn("Buyer", "9876500112");
        VehicleBazaarDescriptionActivity page = page(id, seller);
        assertEquals("Car/Maruti/Swift/2018", text(page, R.id.tvcar_name));
        assertEquals("₹ 350000", text(page, R.id.tvprice));
        assertEquals("42000KM", text(page, R.id.tvkm));
        assertEquals("Petrol", text(page, R.id.tv_source_type));
        assertEquals("Surat", text(page, R.id.tv_address));
        assertEquals("Gujarat", text(page, R.id.tv_state));
        // The server's year-month-day date is shown as day-month-year.
        assertEquals("15-03-2025", text(page, R.id.tvinsurance_value));
        assertEquals("Only Cash Deals", text(page, R.id.tvfinance_value));
        assertEquals("Comment 1", text(page, R.id.tvcomment));
        assertEquals(R.drawable.urgent_sell_icon, drawable(page, R.id.ivstatus));
        // The counter reads the current photo out of the total, starting at the first of two.
        assertEquals("1/2", text(page, R.id.tvcount));

        ViewPager banner = page.findViewById(R.id.vp_container);
        assertEquals(2, banner.getAdapter().getCount());
        // Tapping the first banner photo opens a full view with the same two pages, and its image
        // views are TouchImageView.
        banner.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent full = nextStarted();
        FullViewActivity view = Robolectric.buildActivity(FullViewActivity.class, full).setup().get();
        ViewPager pages = view.findViewById(R.id.vp_container);
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(pages.getChildAt(0).findViewById(R.id.imageView) instanceof TouchImageView);

        // After the seller marks the listing sold, a fresh page shows the sold mark and hides both
        // the offer button and the heart.
        post("vehical/bazar/soldout", seller.getString("token"), "id", id);
        page = page(id, seller);
        assertEquals(R.drawable.sold, drawable(page, R.id.ivstatus));
        assertEquals(View.GONE, page.findViewById(R.id.btmy_offer).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ivfav).getVisibility());
    }

    @Test
    public void commentsAndRepliesShowWithTheirAuthors() throws Exception {
        JSONObject seller = register("Seller", "9876500121");
        String id = sell(seller, 0);
        signIn("Buyer", "9876500122");
        VehicleBazaarDescriptionActivity page = page(id, seller);
        // Sending an empty comment only shows a toast.
        page.findViewById(R.id.ivsend).performClick();
        assertEquals("Please add comment", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.etcomment)).setText("Is it still available?");
        page.findViewById(R.id.ivsend).performClick();
        RecyclerView comments = page.findViewById(R.id.rv_comment);
        // Waits for both the count and the comment adapter, since the list is rebuilt after
        // posting.
        waitFor(() -> "Comment 1".equals(text(page, R.id.tvcomment)) && comments.getAdapter() != null);
        assertTrue(rows(comments).get(0).containsAll(List.of("Buyer", "Is it still available?")));

        page.findViewById(R.id.tv_view_all_comment).performClick();
        ViewAllCommentActivity all = Robolectric.buildActivity(ViewAllCommentActivity.class, nextStarted()).setup().get();
        RecyclerView allList = all.findViewById(R.id.rv_user);
        waitFor(() -> allList.getAdapter() != null);
        // The all-comments list shows a Reply link on each comment.
        assertTrue(rows(allList).get(0).containsAll(List.of("Buyer", "Is it still available?", "Reply")));

        // Signs in as the seller before tapping Reply, so the reply is posted as the seller.
        signIn(seller);
        allList.getChildAt(0).findViewById(R.id.tvreply).performClick();
        Intent replyIntent = nextStarted();
        assertEquals(CommentReplyActivity.class.getName(), replyIntent.getComponent().getClassName());
        CommentReplyActivity reply = Robolectric.buildActivity(CommentReplyActivity.class, replyIntent).setup().get();
        RecyclerView thread = reply.findViewById(R.id.rv_reply);
        waitFor(() -> thread.getAdapter() != null);
        reply.findViewById(R.id.ivsend).performClick();
        assertEquals("Please add reply", ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.etcommentreply)).setText("Yes, come and see it");
        reply.findViewById(R.id.ivsend).performClick();
        // The cleared input together with the reply text in row 0 shows that the post succeeded
        // and the thread reloaded.
        waitFor(() -> text(reply, R.id.etcommentreply).isEmpty() && thread.getAdapter() != null
                && rows(thread).get(0).contains("Yes, come and see it"));
        List<String> shownThread = rows(thread).get(0);
        // The thread row starts with the comment's author and text, and the seller's name and
        // reply follow later in the same row.
        assertEquals(List.of("Buyer", "Is it still available?"), shownThread.subList(0, 2));
        assertEquals(List.of("Seller", "Yes, come and see it"), shownThread.subList(shownThread.indexOf("Seller"), shownThread.indexOf("Seller") + 2));
        // The thread itself shows no Reply link.
        assertTrue(!shownThread.contains("Reply"));

        // A freshly opened page shows the reply nested in the same comment row.
        VehicleBazaarDescriptionActivity again = page(id, seller);
        RecyclerView shown = again.findViewById(R.id.rv_comment);
        assertTrue(rows(shown).get(0).containsAll(List.of("Buyer", "Is it still available?", "Seller", "Yes, come and see it")));
    }

    @Test
    public void anOfferMustBeatTheUsersLastAndTheOwnerSeesIt() throws Exception {
        JSONObject seller = register("Seller", "9876500131");
        String id = sell(seller, 0);
        JSONObject buyer = register("Buyer", "9876500132");
        signIn(buyer);
        VehicleBazaarDescriptionActivity page = page(id, seller);
        // The first offer is accepted, and the button then shows it on a second line.
        offer(page, "300000");
        waitFor(() -> text(page, R.id.btmy_offer).equals("My Offer \n₹ 300000"));
        assertEquals("300000", detail(buyer, id).getString("last_offer"));
        assertEquals("Your offer is sent", ShadowToast.getTextOfLatestToast());

        // Repeating the same amount is rejected, so a new offer must be strictly greater than the
        // last one. An empty amount is rejected with its own toast.
        offer(page, "300000");
        assertEquals("Please enter amount more then last amount :300000", ShadowToast.getTextOfLatestToast());
        offer(page, "");
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt changed the stored offer.
        assertEquals("300000", detail(buyer, id).getString("last_offer"));

        signIn(seller);
        // The owner sees the buyer's offer in tv_offer_price.
        assertEquals("₹ 300000", text(page(id, seller), R.id.tv_offer_price));
    }

    @Test
    public void theHeartSavesAVehicleAndTheSavedListSearchesAndRemoves() throws Exception {
        JSONObject seller = register("Seller", "9876500141");
        String id = sell(seller, 0);
        sell(seller, 0, "brand", "Honda", "model", "City");
        JSONObject buyer = register("Buyer", "9876500142");
        signIn(buyer);
        VehicleBazaarDescriptionActivity page = page(id, seller);
        assertEquals(R.drawable.favourite, drawable(page, R.id.ivfav));
        // Saving from the page needs no confirmation: one click turns the outline heart into the
        // filled one.
        page.findViewById(R.id.ivfav).performClick();
        waitFor(() -> drawable(page, R.id.ivfav) == R.drawable.favourited);
        assertEquals("1", detail(buyer, id).getString("is_wish"));

        NavigationActivity home = home();
        openBazaar(home);
        // The heart icon on the bazaar tab opens the saved list, which holds only the one saved
        // listing of the two.
        home.findViewById(R.id.ivfav).performClick();
        Intent saved = nextStarted();
        assertEquals(VehicleBazaarFavouriteActivity.class.getName(), saved.getComponent().getClassName());
        VehicleBazaarFavouriteActivity list = Robolectric.buildActivity(VehicleBazaarFavouriteActivity.class, saved).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_user);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(rows(rows).get(0).containsAll(List.of("Maruti/Swift", "₹ 350000", "Surat")));
        // Searching for the unsaved brand shows the no-data view, and searching for the saved
        // model brings the row back.
        search(list, "honda");
        waitFor(() -> list.findViewById(R.id.tvnodata).getVisibility() == View.VISIBLE);
        search(list, "swift");
        waitFor(() -> rows.getAdapter() != null && rows.getVisibility() == View.VISIBLE);

        // Lays the rows out so the delete button of row 0 exists.
        rows(rows);
        rows.getChildAt(0).findViewById(R.id.ivdelete).performClick();
        // After the removal is confirmed, the saved list restarts itself, which is why the next
        // started intent names the same activity.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvyes).performClick();
        Intent reopened = nextStarted();
        assertEquals(VehicleBazaarFavouriteActivity.class.getName(), reopened.getComponent().getClassName());
        VehicleBazaarFavouriteActivity after = Robolectric.buildActivity(VehicleBazaarFavouriteActivity.class, reopened).setup().get();
        waitFor(() -> after.findViewById(R.id.tvnodata).getVisibility() == View.VISIBLE);
        assertEquals("0", detail(buyer, id).getString("is_wish"));
    }

    @Test
    public void aGuestSeesNoCommentBarAndIsAskedToLogInToOfferOrSave() throws Exception {
        JSONObject seller = register("Seller", "9876500151");
        String id = sell(seller, 0);
        // Pressing the home button on the login screen enters as a guest, which stores LOGIN_TYPE
        // as skip.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bthome).performClick();
        Intent next = nextStarted();
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        openBazaar(home);
        rows(list(home));
        list(home).getChildAt(0).performClick();
        Intent open = nextStarted();
        assertEquals(id, open.getStringExtra("id"));
        VehicleBazaarDescriptionActivity page = Robolectric.buildActivity(VehicleBazaarDescriptionActivity.class, open).setup().get();
        waitFor(() -> text(page, R.id.tvcar_name).length() > 0);
        assertEquals("skip", PrefManager.getString(app, "LOGIN_TYPE"));
        // Guests get no comment bar.
        assertEquals(View.GONE, page.findViewById(R.id.rlchat).getVisibility());
        page.findViewById(R.id.btmy_offer).performClick();
        assertTrue(visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Please login to continue."));
        // Cancels the login prompt, then reset makes sure the next prompt found is the one the
        // heart opens.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvcancel).performClick();
        ShadowAlertDialog.reset();
        page.findViewById(R.id.ivfav).performClick();
        assertTrue(visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Please login to continue."));
        // The prompt's login button sends the guest to LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btlogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theListRowsOfferAndSaveThenReloadTheList() throws Exception {
        JSONObject seller = register("Seller", "9876500171");
        String id = sell(seller, 0);
        JSONObject buyer = register("Buyer", "9876500172");
        signIn(buyer);
        NavigationActivity home = home();
        VehicleBazaarFragment tab = openBazaar(home);
        rows(list(home));
        list(home).getChildAt(0).findViewById(R.id.btoffer).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.etamt)).setText("0");
        popup.findViewById(R.id.btfind).performClick();
        assertEquals("Please enter amount more then last amount :0", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.etamt)).setText("250000");
        popup.findViewById(R.id.btfind).performClick();
        // An accepted offer replaces the bazaar fragment, so the wait checks for a new fragment as
        // well as a reloaded row.
        waitFor(() -> shown(home) != tab
                && list(home).getAdapter().getItemCount() == 1);
        // The row shows the offer both as the latest amount and in its My Offer label, which is
        // padded with spaces.
        assertTrue(rows(list(home)).get(0).containsAll(List.of("₹ 250000", "   My Offer : ₹ 250000   ")));
        assertEquals("250000", detail(buyer, id).getString("last_offer"));

        // Keeps the replaced fragment so the next wait can detect the reload that follows a save.
        VehicleBazaarFragment reloaded = (VehicleBazaarFragment) shown(home);
        // The row heart also saves without a prompt and reloads the tab again.
        list(home).getChildAt(0).findViewById(R.id.ivfavourite).performClick();
        waitFor(() -> shown(home) != reloaded
                && list(home).getAdapter().getItemCount() == 1);
        rows(list(home));
        assertEquals(R.drawable.favourited, shadowOf(((ImageView) list(home).getChildAt(0).findViewById(R.id.ivfavourite))
                .getDrawable()).getCreatedFromResId());
        assertEquals("1", detail(buyer, id).getString("is_wish"));
    }

    @Test
    public void removingTheHeartOnTheListingPageKeepsTheCommentsAndLetsItBeSavedAgain() throws Exception {
        JSONObject seller = register("Seller", "9876500161");
        String id = sell(seller, 0);
        JSONObject buyer = register("Buyer", "9876500162");
        // The comment and the save are made through the API, so the page opens already filled and
        // hearted.
        post("add/vehical/bazar/comment", seller.getString("token"), "vehical_id", id, "comments", "Price is firm");
        post("vehical-bazar/add-wishlist", buyer.getString("token"), "vehical_id", id);
        signIn(buyer);
        VehicleBazaarDescriptionActivity page = page(id, seller);
        assertEquals(R.drawable.favourited, drawable(page, R.id.ivfav));
        page.findViewById(R.id.ivfav).performClick();
        // Removal asks for confirmation, and tvyes accepts it.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvyes).performClick();
        // Comments still loaded after removal show that unsaving does not clear the comment list.
        waitFor(() -> drawable(page, R.id.ivfav) == R.drawable.favourite
                && ((RecyclerView) page.findViewById(R.id.rv_comment)).getAdapter() != null);
        assertEquals("0", detail(buyer, id).getString("is_wish"));
        assertTrue(rows(page.findViewById(R.id.rv_comment)).get(0).contains("Price is firm"));

        // A second click saves again without a prompt.
        page.findViewById(R.id.ivfav).performClick();
        waitFor(() -> drawable(page, R.id.ivfav) == R.drawable.favourited);
        assertEquals("1", detail(buyer, id).getString("is_wish"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCommentRowReusedForACommentWithoutRepliesShowsNoReplies() throws Exception {
        JSONObject seller = register("Seller", "9876500191");
        String id = sell(seller, 0);
        JSONObject buyer = register("Buyer", "9876500192");
        post("add/vehical/bazar/comment", buyer.getString("token"), "vehical_id", id, "comments", "Is it still available?");
        // Takes the id of the first comment so the seller can reply to it before the buyer adds a
        // second, unanswered comment.
        String asked = post("vehical/bazar/comment/list", buyer.getString("token"), "vehical_id", id).getJSONObject("data")
                .getJSONArray("comments").getJSONObject(0).getString("comment_id");
        post("vehical/bazar/comment/reply", seller.getString("token"), "comment_id", asked, "vehical_id", id,
                "comments", "Yes, come and see it");
        post("add/vehical/bazar/comment", buyer.getString("token"), "vehical_id", id, "comments", "Any service record?");
        signIn(buyer);
        RecyclerView comments = page(id, seller).findViewById(R.id.rv_comment);
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);
        // The order of the two comments is not fixed, so the answered one is found by its reply
        // text.
        int answered = rows(comments).get(0).contains("Yes, come and see it") ? 0 : 1;
        RecyclerView.ViewHolder holder = comments.findViewHolderForAdapterPosition(answered);
        // Rebinds the answered row to the other position. For example, if answered is 0, holder 0
        // is bound to position 1, and its old reply must then disappear.
        comments.getAdapter().bindViewHolder(holder, 1 - answered); // as the list does when it reuses the row
        List<String> shown = visibleTexts(holder.itemView);
        assertTrue(shown.contains("Any service record?"));
        assertFalse(shown.contains("Yes, come and see it"));
    }

    @Test
    public void aRemovalTheServerRefusesKeepsTheRowsOfTheSavedListAndTheBazaar() throws Exception {
        JSONObject seller = register("Seller", "9876500181");
        // Both listings are saved through the API before the screens load, so both lists start
        // with two hearted rows.
        String[] ids = {sell(seller, 0), sell(seller, 0, "brand", "Honda", "model", "City")};
        JSONObject buyer = register("Buyer", "9876500182");
        for (String id : ids) {
            post("vehical-bazar/add-wishlist", buyer.getString("token"), "vehical_id", id);
        }
        signIn(buyer);
        NavigationActivity home = home();
        openBazaar(home);
        rows(list(home));
        home.findViewById(R.id.ivfav).performClick();
        VehicleBazaarFavouriteActivity saved = Robolectric.buildActivity(VehicleBazaarFavouriteActivity.class, nextStarted()).setup().get();
        RecyclerView savedList = saved.findViewById(R.id.rv_user);
        waitFor(() -> savedList.getAdapter() != null);
        rows(savedList);
        // Both leave the saved list on another screen before the user removes one here.
        for (String id : ids) {
            // The server now holds neither save, while both screens still show two rows.
            post("vehical-bazar/remove-wishlist", buyer.getString("token"), "vehical_id", id);
        }
        savedList.getChildAt(0).findViewById(R.id.ivdelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvyes).performClick();
        // The refused removal only shows the server's message, and the saved list keeps both rows.
        waitForToast("This vehicle is not in your wishlist");
        assertEquals(2, rows(savedList).size());

        // Clears the earlier toast so the next wait sees a new one from the bazaar row.
        ShadowToast.reset();
        // The row heart still shows as saved, so clicking it asks to confirm a removal that the
        // server then refuses. The bazaar keeps both rows.
        list(home).getChildAt(0).findViewById(R.id.ivfavourite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvyes).performClick();
        waitForToast("This vehicle is not in your wishlist");
        assertEquals(2, rows(list(home)).size());
    }
}
