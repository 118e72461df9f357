/*
 * End-to-end Robolectric tests of selling vehicles: creating a listing through the form, the photo
 * step and the urgent-sell question; paying for an urgent sell; viewing, searching, editing,
 * marking sold and deleting in My listings; and the buyer's list of vehicles offered on or
 * commented on. The helpers drive real views through clicks, spinner selections, popups, popup
 * menus and the image picker. listVehicle, call and mine talk over HTTP to the server at
 * api_local_url, both to seed data and to check what it stored. Every test signs in with a
 * distinct phone number, so its listings do not mix with another test's.
 */
package com.obvivia.vehicledunia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.activity.AddListingActivity;
import com.obvivia.vehicledunia.activity.BuyerListingActivity;
import com.obvivia.vehicledunia.activity.EditListingActivity;
import com.obvivia.vehicledunia.activity.EditVehicleImageActivity;
import com.obvivia.vehicledunia.activity.ImageTempActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.activity.UrgentSellActivity;
import com.obvivia.vehicledunia.activity.VehicleBazaarDescriptionActivity;
import com.obvivia.vehicledunia.activity.ViewAllOfferActivity;
import com.obvivia.vehicledunia.fragment.MoreFragment;
import com.obvivia.vehicledunia.fragment.MyListingFragment;
import com.obvivia.vehicledunia.fragment.VehicleBazaarFragment;
import com.obvivia.vehicledunia.util.ImagePickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubs.payment.PaymentGateway;

/**
 * Registers FdImageDecoder for every test in this class, so photo files the picker decodes go
 * through the stream-based constructor.
 */
@Config(shadows = SellTest.FdImageDecoder.class)
public class SellTest extends AppTestBase {

    /**
     * Host part: Robolectric's legacy graphics lacks SDK 35's file-descriptor form of ImageDecoder's
     * native constructor, which ImageDecoder.createSource(ContentResolver, Uri) reaches; read the file
     * as a stream instead.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) {
            // Hands off to ShadowImageDecoder's stream form of nCreate with a 16384-byte scratch
            // buffer; the length argument is not passed on, and the descriptor is read through a
            // FileInputStream.
            return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, src);
        }
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Clears the started activities, runs the action and returns the one it starts. */
    private Intent starts(Runnable action) {
        // Without clearing first, nextStarted could return an intent that an earlier step recorded
        // instead of the one this action launched.
        shadowOf(app).clearNextStartedActivities();
        action.run();
        return nextStarted();
    }

    /** Host part: FileProvider keeps its roots in a static cache, but each test has its own data directory. */
    @Before
    public void forgetFileProviderRoots() {
        // The field name sCache is reached by reflection, so this depends on FileProvider keeping
        // that static field; a fresh map forces roots to be rebuilt from the current test's
        // directories.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** The My listings screen as a user reaches it: More tab, "My Vehicle Listings". */
    private static View myListings(NavigationActivity home) {
        // Each shown call comes after the click that brings its fragment up, so the order of these
        // three steps matters.
        home.findViewById(R.id.rlmore).performClick();
        shown(home, MoreFragment.class).getView().findViewById(R.id.rlvehicle_bazzer_listing).performClick();
        return shown(home, MyListingFragment.class).getView();
    }

    /** The rows of a list once its adapter has count rows, laid out. */
    private static List<View> rows(View root, int count) {
        // One helper serves both the My listings and buyer lists (rv_user, checked first) and the
        // bazaar list (rv_vehiclebazaarlist).
        RecyclerView rv = root.findViewById(R.id.rv_user) != null ? root.findViewById(R.id.rv_user)
                : root.findViewById(R.id.rv_vehiclebazaarlist);
        // The adapter fills from a server reply that arrives later, so the test waits until the
        // row count equals count exactly rather than reading at once.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        // Measuring and laying out at 1080 by 5000 pixels makes the layout manager bind rows now;
        // findViewByPosition returns null for any position not laid out, so the tall height is
        // what lets several rows come back.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(rv.getLayoutManager().findViewByPosition(i));
        }
        return rows;
    }

    /**
     * visibleTexts gives a list, so contains needs a whole text equal to text, for example
     * "Tata/Nexon", not a substring; the first matching row wins.
     */
    private static View row(List<View> rows, String text) {
        for (View row : rows) {
            if (visibleTexts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens a My listings row's menu and picks the item with this title. */
    private static void menu(View row, String title) {
        row.findViewById(R.id.ivthreedot).performClick();
        // Idling lets the popup menu attach before the window list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup menu lives in its own window, outside the activity's views, so the list of all
        // root views is read from WindowManagerGlobal and the last one, the newest window, is
        // searched for its ListView.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Titles are compared exactly, so "Mark as sold" must match the menu text character
            // for character.
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the view itself if it has the type, otherwise the first
     * match among its descendants in child order, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view id in the popup that shows it. */
    private static void tapInPopup(int id) {
        // dialog(id) supplies the popup that holds id; the view is looked up in that dialog
        // because popup content is not in the activity's hierarchy.
        dialog(id).findViewById(id).performClick();
    }

    /**
     * A solid-colour bitmap encoded as JPEG at quality 90; the colours tell gallery (red), camera
     * (blue) and seeded listing photos (green) apart.
     */
    private static byte[] jpeg(int color, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Runs the ImagePickerActivity the caller started: the gallery (or camera) answers with a 60x40 photo. */
    private void pick(Activity caller, boolean camera) throws Exception {
        // The caller must have just started the picker, since its intent is taken from nextStarted
        // and later used as the request the caller's result answers.
        Intent started = nextStarted();
        ImagePickerActivity picker = open(ImagePickerActivity.class, started);
        Intent asked = shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        File photo = new File(app.getFilesDir(), "photo.jpg");
        // For the camera, the picker chooses the output URI and the test writes the photo where
        // that URI points, under the cache's camera directory by its last path segment; for the
        // gallery, the answer's data is a file URI to photo.jpg.
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            photo = new File(new File(app.getCacheDir(), "camera"), out.getLastPathSegment());
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
            answer.setData(Uri.fromFile(photo));
        }
        // The JPEG is written before any result is delivered, so the picker finds a 60 by 40 image
        // when it reads the file.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(camera ? Color.BLUE : Color.RED, 60, 40));
        }
        // The picker gets its own answer first and must finish with RESULT_OK; its result intent
        // is then delivered to the caller as the reply to the original start.
        shadowOf(picker).receiveResult(asked, Activity.RESULT_OK, answer);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(caller).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Activities started while the picker handled its result are dropped, so later nextStarted
        // calls see only what follows.
        shadowOf(app).clearNextStartedActivities();
    }

    private JSONObject call(String path, String token, String... fields) throws Exception {
        JSONObject answer = post(path, token, fields);
        // Any status other than the string "true" fails the test, with the whole answer as the
        // message.
        assertEquals(answer.toString(), "true", answer.getString("status"));
        return answer;
    }

    /** The caller's listings as the stand-in stores them, newest first. */
    private JSONArray mine(String token) throws Exception {
        // An empty search, limit and sort ask for all of the caller's listings; the tests treat
        // element 0 as the listing added last.
        return call("vehical/bazar/list", token, "type", "my", "search", "", "limit", "", "sort", "")
                .getJSONObject("data").getJSONArray("vehicalbazar");
    }

    /** Lists a vehicle on the stand-in as UrgentSellActivity posts it, with photos; returns its id. */
    private String listVehicle(String token, String brand, String model, int photos) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Names and values alternate, so the loop steps by two. These values are relied on later:
        // price 650000 appears in the edit form, year 2018 in the offer row ("Tata Nexon 2018"),
        // and "Bank Kit Without RC" is transfer spinner position 2.
        String[] fields = {"vehical_type", "Car", "brand", brand, "model", model, "year", "2018", "type", "Manual",
                "fuel", "Petrol", "km", "30000", "no_of_owner", "1", "location", "Pune", "state", "Maharashtra",
                "name_of_transfer", "Bank Kit Without RC", "description", "Well kept", "urgent_sell", "0",
                "finance", "Available", "price", "650000", "insurance", "0", "insurance_date", ""};
        for (int i = 0; i < fields.length; i += 2) {
            body.addFormDataPart(fields[i], fields[i + 1]);
        }
        for (int i = 0; i < photos; i++) {
            // Each photo is a 50 by 50 green JPEG named p0.jpg, p1.jpg and so on, all in the
            // repeated images[] part.
            body.addFormDataPart("images[]", "p" + i + ".jpg",
                    RequestBody.create(jpeg(Color.GREEN, 50, 50), MediaType.parse("image/jpeg")));
        }
        Request request = new Request.Builder().url(app.getString(R.string.api_local_url) + "add/vehical/bazar")
                .post(body.build()).addHeader("X-Authorization", "Bearer " + token).build();
        // try-with-resources closes the response; the new listing's id is read from
        // data.vehicle_id.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data").getString("vehicle_id");
        }
    }

    private static void choose(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // Idling lets the selection listener run from the main looper before the next field is
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the bazaar tab's sell control (a car) to the listing form with its suggestions loaded. */
    private AddListingActivity sellForm() throws Exception {
        NavigationActivity home = home();
        home.findViewById(R.id.rlbrowes).performClick();
        View bazaar = shown(home, VehicleBazaarFragment.class).getView();
        Intent add = starts(() -> {
            bazaar.findViewById(R.id.rlsellvehicle).performClick();
            // Item index 2 is the third vehicle type in the dialog, which the next assertion
            // checks is "Car".
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        });
        assertEquals("Car", add.getStringExtra("vehicle_type"));
        AddListingActivity form = open(AddListingActivity.class, add);
        // The four suggestion lists load separately; each is awaited and its first entry checked,
        // for example "Tata" for make and "Mumbai" for city.
        String[] first = {"Tata", "Ace", "Maharashtra", "Mumbai"};
        int[] fields = {R.id.actv_brand, R.id.actv_model, R.id.actv_state, R.id.actv_city};
        for (int i = 0; i < fields.length; i++) {
            AutoCompleteTextView field = form.findViewById(fields[i]);
            waitFor(() -> field.getAdapter() != null);
            assertEquals(first[i], field.getAdapter().getItem(0));
        }
        return form;
    }

    /**
     * Spinner positions are indexes into each spinner's items; the first test finds them stored as
     * fuel 2 = Diesel, owner 1 = "1", transfer 2 = "Bank Kit Without RC" and finance 1 =
     * Available, with btautomatic giving "Auto".
     */
    private static void fill(AddListingActivity form) {
        type(form, R.id.actv_brand, "Tata");
        type(form, R.id.actv_model, "Nexon");
        type(form, R.id.etyear, "2019");
        choose(form, R.id.sfuel, 2);
        form.findViewById(R.id.btautomatic).performClick();
        type(form, R.id.etkm, "42000");
        choose(form, R.id.sowner, 1);
        type(form, R.id.etprice, "650000");
        type(form, R.id.actv_state, "Gujarat");
        type(form, R.id.actv_city, "Surat");
        choose(form, R.id.sname_of_transfer, 2);
        choose(form, R.id.sfinance, 1);
        type(form, R.id.etdescription, "Single owner, serviced");
    }

    /** Sells a car through the form and the photo step (one gallery photo), up to the urgent-sell question. */
    private UrgentSellActivity toUrgentSell() throws Exception {
        AddListingActivity form = sellForm();
        fill(form);
        ImageTempActivity photos = open(ImageTempActivity.class, starts(() -> form.findViewById(R.id.btsubmit).performClick()));
        RecyclerView grid = photos.findViewById(R.id.rv_image_temp);
        // The photo grid is laid out so that findViewHolderForAdapterPosition(0) has a holder to
        // return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        // Clearing here leaves the picker, started by the popup's gallery choice, as the next
        // started activity that pick reads.
        shadowOf(app).clearNextStartedActivities();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        tapInPopup(R.id.gallery);
        pick(photos, false);
        // One gallery photo added leaves the grid with two items.
        assertEquals(2, grid.getAdapter().getItemCount());
        return open(UrgentSellActivity.class, starts(() -> photos.findViewById(R.id.btnSubmit).performClick()));
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void aNewListingWithAPhotoShowsInTheBazaarAndMyListings() throws Exception {
        signIn("Ravi Patel", "9876500011");
        UrgentSellActivity urgent = toUrgentSell();
        urgent.findViewById(R.id.btsubmit).performClick();
        // dialog(R.id.tvmessage) finds the confirmation popup by the message view it contains.
        Dialog thanks = dialog(R.id.tvmessage);
        assertEquals("Your vehicle has been added.", ((TextView) thanks.findViewById(R.id.tvmessage)).getText().toString());

        JSONObject listing = mine(token()).getJSONObject(0);
        // All fields read back from the server are joined into one string, so a mismatch shows
        // every value in one failure message.
        assertEquals("Car Tata Nexon 2019 Auto Diesel 42000 1 650000 Surat Gujarat Bank Kit Without RC Available",
                String.join(" ", listing.getString("vehical_type"), listing.getString("brand"), listing.getString("model"),
                        listing.getString("year"), listing.getString("type"), listing.getString("fuel"), listing.getString("km"),
                        listing.getString("no_of_owner"), listing.getString("price"), listing.getString("location"),
                        listing.getString("state"), listing.getString("name_of_transfer"), listing.getString("finance")));
        // the photo went through the picker: cropped to the locked 1:1 ratio
        BufferedImage uploaded = ImageIO.read(new URL(listing.getJSONArray("images").getJSONObject(0).getString("url")));
        // The 60 by 40 photo arrives as 40 by 40: the square takes the shorter side.
        assertEquals(40, uploaded.getWidth());
        assertEquals(40, uploaded.getHeight());

        Intent next = starts(() -> thanks.findViewById(R.id.btok).performClick());
        // Class name and page extra are compared as one string; OK leads to NavigationActivity
        // with page "vehicle_add_without_pay".
        assertEquals(NavigationActivity.class.getName() + " vehicle_add_without_pay",
                next.getComponent().getClassName() + " " + next.getStringExtra("page"));
        NavigationActivity home = open(NavigationActivity.class, next);
        // The new listing is the only row in both the bazaar list and My listings.
        assertTrue(visibleTexts(rows(shown(home, VehicleBazaarFragment.class).getView(), 1).get(0)).contains("Tata/Nexon"));
        assertTrue(visibleTexts(rows(myListings(home), 1).get(0)).contains("Tata/Nexon"));
    }

    @Test
    public void anUrgentSellGoesToPaymentWhichTheGatewayRefuses() throws Exception {
        signIn("Ravi Patel", "9876500012");
        UrgentSellActivity urgent = toUrgentSell();
        // Answering yes hides the plain submit and brings up a popup whose btfind leads to
        // payment.
        urgent.findViewById(R.id.chyes).performClick();
        assertEquals(View.GONE, urgent.findViewById(R.id.btsubmit).getVisibility());
        Dialog popup = dialog(R.id.btfind);
        Intent pay = starts(() -> popup.findViewById(R.id.btfind).performClick());
        // The listing already exists on the server before payment, and its id travels in the extra
        // named agent_name.
        String id = mine(token()).getJSONObject(0).getString("id");
        assertEquals(id, pay.getStringExtra("agent_name"));
        PaykunActivity paykun = open(PaykunActivity.class, pay);
        assertTrue(visibleTexts(paykun.getWindow().getDecorView()).containsAll(List.of("Urgent sell", "₹ 99")));
        // This test never calls PaymentGateway.setTestPaid(true) and expects the payment to be
        // refused, with the status text and a toast both saying so, and urgent_sell still "0".
        paykun.findViewById(R.id.btn_pay).performClick();
        assertEquals("Payment failed", ((TextView) paykun.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertEquals("0", mine(token()).getJSONObject(0).getString("urgent_sell"));
    }

    @Test
    public void myListingsShowSoldMarksSearchAndTheOffersReceived() throws Exception {
        String buyer = register("Asha Shah", "9876500022").getString("token");
        signIn("Ravi Patel", "9876500021");
        String nexon = listVehicle(token(), "Tata", "Nexon", 1);
        String scorpio = listVehicle(token(), "Mahindra", "Scorpio", 1);
        // Two offers on the Nexon, 500000 then 550000; the Scorpio is then marked sold, so exactly
        // one of the two rows shows the badge.
        call("vehical/bazar/offer", buyer, "vehical_id", nexon, "login_id", "", "amount", "500000");
        call("vehical/bazar/offer", buyer, "vehical_id", nexon, "login_id", "", "amount", "550000");
        call("vehical/bazar/soldout", token(), "id", scorpio);

        View list = myListings(home());
        List<View> rows = rows(list, 2);
        assertEquals(View.VISIBLE, row(rows, "Mahindra/Scorpio").findViewById(R.id.ivsold).getVisibility());
        assertEquals(View.GONE, row(rows, "Tata/Nexon").findViewById(R.id.ivsold).getVisibility());
        search(list, "Nexon");
        View nexonRow = rows(list, 1).get(0);
        assertTrue(visibleTexts(nexonRow).contains("Tata/Nexon"));

        ViewAllOfferActivity offers = open(ViewAllOfferActivity.class,
                starts(() -> nexonRow.findViewById(R.id.iv_view_offers).performClick()));
        List<View> offerRows = rows(offers.getWindow().getDecorView(), 2);
        // The 550000 offer, made second, is the first row, showing the listing's make, model and
        // year, the buyer's name and phone, and the amount.
        assertEquals(List.of("Tata Nexon 2018", "Asha Shah", "9876500022", "550000"), visibleTexts(offerRows.get(0)));
        assertTrue(visibleTexts(offerRows.get(1)).contains("500000"));
    }

    @Test
    public void editingAListingChangesItsFieldsAndReplacesAddsAndRemovesPhotos() throws Exception {
        signIn("Ravi Patel", "9876500031");
        String id = listVehicle(token(), "Tata", "Nexon", 2);
        JSONArray before = mine(token()).getJSONObject(0).getJSONArray("images");

        View listRow = rows(myListings(home()), 1).get(0);
        Intent edit = starts(() -> menu(listRow, "Edit"));
        assertEquals(id, edit.getStringExtra("vehicle_id"));
        EditListingActivity form = open(EditListingActivity.class, edit);
        // The form fills from the server later, so the test waits until the price shows the seeded
        // 650000.
        waitFor(() -> "650000".equals(((EditText) form.findViewById(R.id.etprice)).getText().toString()));
        assertEquals(2, ((Spinner) form.findViewById(R.id.sname_of_transfer)).getSelectedItemPosition());
        type(form, R.id.etprice, "600000");
        form.findViewById(R.id.btautomatic).performClick();
        EditVehicleImageActivity photos = open(EditVehicleImageActivity.class,
                starts(() -> form.findViewById(R.id.btsubmit).performClick()));

        GridView grid = photos.findViewById(R.id.gridView);
        // Two seeded photos give the edit grid three items.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // getView with a null convertView builds a cell straight from the adapter, so the grid
        // needs no layout; the cross on cell 1 removes the second photo after the yes
        // confirmation.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivcross).performClick();
        tapInPopup(R.id.tvyes);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Cell 0 is replaced by a camera photo; cell 1, which after the removal is no longer a
        // photo, takes a gallery photo and brings the count back to 3.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivphoto).performClick();
        tapInPopup(R.id.camera);
        pick(photos, true);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivphoto).performClick();
        tapInPopup(R.id.gallery);
        pick(photos, false);
        assertEquals(3, grid.getAdapter().getCount());
        Intent next = starts(() -> photos.findViewById(R.id.btsubmit).performClick());
        assertEquals("edit_vehicle", next.getStringExtra("page"));
        // No shown dialog that holds a ProgressBar may still be showing once the edit is
        // submitted.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("progress left up", d.isShowing() && find(d.getWindow().getDecorView(), ProgressBar.class) != null);
        }
        NavigationActivity home = open(NavigationActivity.class, next);
        // Opening with page "edit_vehicle" shows My listings straight away, with the new price.
        assertTrue(visibleTexts(rows(shown(home, MyListingFragment.class).getView(), 1).get(0)).contains("600000"));

        JSONObject listing = mine(token()).getJSONObject(0);
        assertEquals("600000 Auto Bank Kit Without RC", listing.getString("price") + " " + listing.getString("type")
                + " " + listing.getString("name_of_transfer"));
        JSONArray images = listing.getJSONArray("images");
        assertEquals(2, images.length());
        // The first image keeps its id but has a new URL, so it was replaced in place; the second
        // seeded image's id is gone, and the other image is the added one.
        assertEquals(before.getJSONObject(0).getString("id"), images.getJSONObject(0).getString("id"));
        assertFalse(before.getJSONObject(0).getString("url").equals(images.getJSONObject(0).getString("url")));
        assertFalse(images.toString().contains("\"id\":\"" + before.getJSONObject(1).getString("id") + "\""));
    }

    @Test
    public void markingSoldAndRemovingChangeMyListings() throws Exception {
        signIn("Ravi Patel", "9876500041");
        listVehicle(token(), "Tata", "Nexon", 1);
        listVehicle(token(), "Mahindra", "Scorpio", 1);
        NavigationActivity home = home();
        View scorpio = row(rows(myListings(home), 2), "Mahindra/Scorpio");
        menu(scorpio, "Mark as sold");
        // btfind confirms the mark-sold popup.
        tapInPopup(R.id.btfind);
        waitForToast("Marked as sold");
        List<View> rows = rows(shown(home, MyListingFragment.class).getView(), 2);
        ImageView badge = row(rows, "Mahindra/Scorpio").findViewById(R.id.ivsold);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge's drawable must be created from R.drawable.sold, not just be visible.
        assertEquals(R.drawable.sold, shadowOf(badge.getDrawable()).getCreatedFromResId());

        menu(row(rows, "Tata/Nexon"), "Delete");
        tapInPopup(R.id.tvyes);
        waitForToast("Your vehicle is removed");
        // After the delete only the Scorpio row is left, and the server still keeps it marked sold
        // ("1").
        assertTrue(visibleTexts(rows(shown(home, MyListingFragment.class).getView(), 1).get(0)).contains("Mahindra/Scorpio"));
        JSONArray left = mine(token());
        assertEquals(1, left.length());
        assertEquals("1", left.getJSONObject(0).getString("sold_mark"));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsMyListings() throws Exception {
        signIn("Ravi Patel", "9876500042");
        String nexon = listVehicle(token(), "Tata", "Nexon", 1);
        listVehicle(token(), "Mahindra", "Scorpio", 1);
        NavigationActivity home = home();
        View nexonRow = row(rows(myListings(home), 2), "Tata/Nexon");
        // The listing is deleted on the server after its row was loaded, so the screen's delete
        // targets a listing that no longer exists.
        call("remove/vehical/bazar", token(), "id", nexon); // removed on another device meanwhile
        menu(nexonRow, "Delete");
        tapInPopup(R.id.tvyes);
        waitForToast("Vehicle not found");
        RecyclerView list = shown(home, MyListingFragment.class).getView().findViewById(R.id.rv_user);
        // The refused delete leaves both rows in the adapter.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void buyerListingShowsTheVehiclesTheUserOfferedOnOrCommentedOn() throws Exception {
        String seller = register("Asha Shah", "9876500052").getString("token");
        String nexon = listVehicle(seller, "Tata", "Nexon", 1);
        String scorpio = listVehicle(seller, "Mahindra", "Scorpio", 1);
        // The Swift gets neither an offer nor a comment, so the buyer list must hold only two
        // rows.
        listVehicle(seller, "Maruti Suzuki", "Swift", 1);
        signIn("Ravi Patel", "9876500051");
        call("vehical/bazar/offer", token(), "vehical_id", nexon, "login_id", "", "amount", "500000");
        call("add/vehical/bazar/comment", token(), "vehical_id", scorpio, "login_id", "", "comments", "Still available?");
        // The seller marks the commented Scorpio sold after the comment, which puts the sold badge
        // on that row.
        call("vehical/bazar/soldout", seller, "id", scorpio);

        NavigationActivity home = home();
        home.findViewById(R.id.rlmore).performClick();
        View more = shown(home, MoreFragment.class).getView();
        BuyerListingActivity buyer = open(BuyerListingActivity.class,
                starts(() -> more.findViewById(R.id.rlvehicle_bazzer_comment).performClick()));
        View screen = buyer.getWindow().getDecorView();
        List<View> rows = rows(screen, 2);
        View sold = row(rows, "Mahindra/Scorpio");
        assertEquals(View.VISIBLE, sold.findViewById(R.id.ivsold).getVisibility());
        // The sold row's price text gets a mask filter on its paint; the open row's has none.
        assertNotNull(((TextView) sold.findViewById(R.id.tvamt)).getPaint().getMaskFilter());
        // Tapping a sold row only toasts; tapping an open row opens its description page with the
        // listing id.
        sold.performClick();
        assertEquals("Vehicle Sold", ShadowToast.getTextOfLatestToast());
        View open = row(rows, "Tata/Nexon");
        assertNull(((TextView) open.findViewById(R.id.tvamt)).getPaint().getMaskFilter());
        Intent page = starts(open::performClick);
        assertEquals(VehicleBazaarDescriptionActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(nexon, page.getStringExtra("id"));

        search(screen, "Scorpio");
        assertTrue(visibleTexts(rows(screen, 1).get(0)).contains("Mahindra/Scorpio"));
    }

    // ---- rules and error paths ------------------------------------------------------------------

    @Test
    public void aPaidUrgentSellFromMyListingsMarksTheListingUrgentAndNoPlan() throws Exception {
        signIn("Ravi Patel", "9876500061");
        String id = listVehicle(token(), "Tata", "Nexon", 1);
        View listRow = rows(myListings(home()), 1).get(0);
        menu(listRow, "Urgent sell");
        // In the urgent-sell popup from the menu, btfind starts payment directly, passing the
        // listing id as agent_name.
        Intent pay = starts(() -> tapInPopup(R.id.btfind));
        assertEquals(id, pay.getStringExtra("agent_name"));
        PaykunActivity paykun = open(PaykunActivity.class, pay);
        // The gateway is set to pay before the button is tapped, so the flow goes on to
        // NavigationActivity with page "urgent_sell".
        PaymentGateway.setTestPaid(true);
        Intent next = starts(() -> paykun.findViewById(R.id.btn_pay).performClick());
        assertEquals(NavigationActivity.class.getName() + " urgent_sell",
                next.getComponent().getClassName() + " " + next.getStringExtra("page"));
        ImageView badge = rows(myListings(home()), 1).get(0).findViewById(R.id.ivsold);
        assertEquals(R.drawable.urgent_sell_icon, shadowOf(badge.getDrawable()).getCreatedFromResId());
        assertEquals("1", mine(token()).getJSONObject(0).getString("urgent_sell"));
        // The payments record's action_payment_status stays "0", so the paid urgent sell does not
        // count as a plan.
        assertEquals("0", call("payments", token(), "login_id", "").getJSONObject("data")
                .getJSONObject("payments").getString("action_payment_status"));
    }

    @Test
    public void theSellStepsRefuseMissingFieldsAndPhotos() throws Exception {
        signIn("Ravi Patel", "9876500071");
        // The form is opened directly with vehicle_type "Car", skipping the bazaar, so no
        // suggestions are awaited.
        AddListingActivity form = open(AddListingActivity.class,
                new Intent(app, AddListingActivity.class).putExtra("vehicle_type", "Car"));
        String[] refusals = {"Please enter make", "Please enter model", "Please enter year", "Please select fuel",
                "Please enter kilometer", "Please select number of owner", "Please enter price", "Please enter state",
                "Please enter city", "Please enter name transfer document", "Please select finance",
                "Please select insurance date", "Please enter description"};
        // Each action at index i supplies the field that refusal i names. The arrays must follow
        // the order in which the form checks: a blank form refuses "Please enter make", and once
        // Tata is typed the next submit refuses "Please enter model".
        Runnable[] fixes = {
                () -> type(form, R.id.actv_brand, "Tata"), () -> type(form, R.id.actv_model, "Nexon"),
                () -> type(form, R.id.etyear, "2019"), () -> choose(form, R.id.sfuel, 1),
                () -> type(form, R.id.etkm, "1000"), () -> choose(form, R.id.sowner, 1),
                () -> type(form, R.id.etprice, "100000"), () -> type(form, R.id.actv_state, "Gujarat"),
                () -> type(form, R.id.actv_city, "Surat"), () -> choose(form, R.id.sname_of_transfer, 1),
                () -> {
                    // Finance position 2 together with insurance yes makes the insurance date
                    // required, which is why its refusal comes next.
                    choose(form, R.id.sfinance, 2);
                    form.findViewById(R.id.chyes).performClick();
                },
                () -> type(form, R.id.etinsurance_date, "2026-01-31"), () -> type(form, R.id.etdescription, "Fine")};
        // Every submit must produce the expected toast before the matching action runs; after all
        // thirteen, the next submit passes.
        for (int i = 0; i < refusals.length; i++) {
            form.findViewById(R.id.btsubmit).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            fixes[i].run();
        }
        ImageTempActivity photos = open(ImageTempActivity.class, starts(() -> form.findViewById(R.id.btsubmit).performClick()));
        // The insurance answer reaches the photo step as "1" together with the typed date.
        assertEquals("1 2026-01-31", photos.getIntent().getStringExtra("insurance") + " "
                + photos.getIntent().getStringExtra("insurance_date"));
        // Submitting with no photo toasts a refusal and starts no activity.
        photos.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
