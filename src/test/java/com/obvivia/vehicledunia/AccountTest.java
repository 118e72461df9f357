/*
 * Robolectric tests of the account flows: sign-up through the one-time code, profile display and
 * editing, mobile, email and password changes, logout, an expired session and guest browsing. Each
 * test clicks views, takes the Intent the click starts and builds the next Activity from it,
 * following the chain of screens by hand. Results are checked in widgets and preferences, and also
 * by querying the backend directly with the stored token. That way a value shown on screen is
 * confirmed as saved too.
 */
package com.obvivia.vehicledunia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.obvivia.vehicledunia.activity.ChangeEmailActivity;
import com.obvivia.vehicledunia.activity.ChangeMobileActivity;
import com.obvivia.vehicledunia.activity.ChangePasswordActivity;
import com.obvivia.vehicledunia.activity.EditProfileActivity;
import com.obvivia.vehicledunia.activity.LoginActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.activity.OTPVerificationActivity;
import com.obvivia.vehicledunia.activity.RegisterActivity;
import com.obvivia.vehicledunia.activity.ShowProfileActivity;
import com.obvivia.vehicledunia.activity.ZoomProfileActivity;
import com.obvivia.vehicledunia.fragment.HomeFragment;
import com.obvivia.vehicledunia.fragment.MoreFragment;
import com.obvivia.vehicledunia.util.ImagePickerActivity;
import com.obvivia.vehicledunia.util.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class AccountTest extends AppTestBase {

    /** Waits for the next started screen of this class, passing over others (e.g. Google's sign-in). */
    private Intent started(Class<? extends Activity> screen) {
        // A one-element array lets the lambda keep the Intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // Each poll consumes one started Intent, and those for other screens are discarded, so a
        // caller waiting for a later screen loses any earlier ones. The null component check
        // passes over implicit Intents, which carry only an action.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    private <T extends Activity> T open(Class<T> screen) {
        // The Activity is built with the very Intent the app started, so its extras reach onCreate
        // as they would in the app.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The More tab of a fresh home screen. */
    private NavigationActivity moreTab() {
        NavigationActivity home = home();
        home.findViewById(R.id.rlmore).performClick();
        // The fragment swap is waited for, not asserted at once, because it may not have happened
        // when the click returns.
        waitFor(() -> shown(home) instanceof MoreFragment);
        return home;
    }

    /** The profile screen opened from the More tab, once `user/profile` has filled it. */
    private ShowProfileActivity profile() {
        moreTab().findViewById(R.id.rlprofile).performClick();
        ShowProfileActivity profile = open(ShowProfileActivity.class);
        // An empty phone field means the profile response has not been applied yet.
        waitFor(() -> !text(profile, R.id.tvphone).isEmpty());
        return profile;
    }

    private JSONObject storedProfile() throws Exception {
        // Reads the profile from the backend with the saved token and id, apart from anything the
        // screens show.
        return post("user/profile", PrefManager.getString(app, "USER_TOKEN"), "login_id",
                PrefManager.getString(app, "USER_ID")).getJSONObject("data");
    }

    private void verifyOtp(String phoneOrEmail) {
        OTPVerificationActivity otp = open(OTPVerificationActivity.class);
        // The code is taken from the backend's record of the last code sent to this phone or
        // email, so the test needs no inbox or SMS.
        type(otp, R.id.pinview, backend.lastOtp(phoneOrEmail));
        otp.findViewById(R.id.tvverify).performClick();
    }

    @Test
    public void anUnknownNumberRegistersAndSignsIn() throws Exception {
        // A fresh login screen with no Intent. The test expects an unknown number to lead to
        // registration with that number already filled in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etmobile, "9876500101");
        login.findViewById(R.id.btlogin).performClick();
        RegisterActivity register = open(RegisterActivity.class);
        assertEquals("9876500101", text(register, R.id.etmobile));
        AutoCompleteTextView state = register.findViewById(R.id.actv_state);
        // The state list loads asynchronously, so the adapter stays null until it arrives.
        waitFor(() -> state.getAdapter() != null);
        assertTrue(((ArrayAdapter<String>) state.getAdapter()).getPosition("Gujarat") >= 0);

        // Submitting with the other fields still empty must show the first validation message and
        // start no screen.
        register.findViewById(R.id.btregister).performClick();
        assertEquals(View.VISIBLE, register.findViewById(R.id.tvvarification1).getVisibility());
        type(register, R.id.etfullname, "Meena Joshi");
        type(register, R.id.etemail, "meena@mail.test");
        state.setText("Gujarat");
        register.findViewById(R.id.btregister).performClick();
        Intent otp = started(OTPVerificationActivity.class);
        // The page extra tells the code screen that it completes a registration, not a login.
        assertEquals("register", otp.getStringExtra("page"));

        OTPVerificationActivity verify = Robolectric.buildActivity(OTPVerificationActivity.class, otp).setup().get();
        type(verify, R.id.pinview, backend.lastOtp("9876500101"));
        verify.findViewById(R.id.tvverify).performClick();
        // Verifying signs the user in and opens the home screen, whose first fragment is the home
        // tab.
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, started(NavigationActivity.class)).setup().get();
        waitFor(() -> shown(home) instanceof HomeFragment);
        assertEquals("Meena Joshi", PrefManager.getString(app, "USER_NAME"));
        // The backend copy confirms that the email and phone were sent to the server, not only
        // kept on the device.
        JSONObject stored = storedProfile();
        assertEquals("meena@mail.test", stored.getString("email"));
        assertEquals("9876500101", stored.getString("phone"));
    }

    @Test
    public void theRegisterFormRefusesEachBadField() throws Exception {
        // Registers a first user whose email the form later reuses to trigger the duplicate check.
        register("Asha Shah", "9876500110");
        // A five-digit number arrives through the mobile extra, so the mobile check fails first.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("mobile", "98765")).setup().get();
        type(register, R.id.etfullname, "Meena Joshi");
        register.findViewById(R.id.btregister).performClick();
        // Each click shows only the message of the first failing field, checked in this order:
        // mobile, then email, then state.
        assertEquals("*Please enter valid mobile number", text(register, R.id.tvvarification2));
        type(register, R.id.etmobile, "9876500111");
        // An address with no dot after the at sign is refused before any call.
        type(register, R.id.etemail, "meena@mail");
        register.findViewById(R.id.btregister).performClick();
        assertEquals("*Please enter valid email ID", text(register, R.id.tvvarification3));
        // A well-formed address, but the test expects the first registration to have already taken
        // it.
        type(register, R.id.etemail, "9876500110@mail.test");
        register.findViewById(R.id.btregister).performClick();
        assertEquals(View.VISIBLE, register.findViewById(R.id.tvvarification4).getVisibility());
        ((TextView) register.findViewById(R.id.actv_state)).setText("Gujarat");
        register.findViewById(R.id.btregister).performClick();
        // The server refuses the duplicate. The null code below shows that no code was sent for
        // the new number.
        waitForToast("This e-mail is already registered");
        assertNull(backend.lastOtp("9876500111"));
    }

    @Test
    public void theProfileShowsTheStoredUserAndPlanAndZoomsThePhoto() throws Exception {
        signIn("Ravi Patel", "9876500102");
        // Marks the user as paid on the backend directly, bypassing the app's payment screen.
        post("update-payment-status", PrefManager.getString(app, "USER_TOKEN"), "type", "auction",
                "razorpay_order_id", "p1", "razorpay_payment_id", "p1", "payment_status", "success", "pay_amount", "500");
        // The membership label must repeat this stored date.
        String expiry = storedProfile().getString("expiry_date");
        home();
        // Opening home fetches the user again and sets the paid flag. The profile screen reads
        // that flag to decide whether to show the membership label.
        waitFor(() -> PrefManager.getString(app, "USER_PAID_STATUS").equals("1"));
        ShowProfileActivity profile = profile();
        assertEquals("Ravi Patel", text(profile, R.id.tvUsername));
        assertEquals("9876500102", text(profile, R.id.tvphone));
        assertEquals("9876500102@mail.test", text(profile, R.id.tvemail));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tvmembership).getVisibility());
        assertEquals("Membership Activation Date " + expiry, text(profile, R.id.tvmembership));

        profile.findViewById(R.id.civProfile).performClick();
        Intent zoom = started(ZoomProfileActivity.class);
        // The zoom screen receives the stored image path as its extra.
        assertEquals(storedProfile().getString("image"), zoom.getStringExtra("image_path"));
        // Building the zoom screen only checks that it starts with that extra without failing.
        Robolectric.buildActivity(ZoomProfileActivity.class, zoom).setup();
    }

    @Test
    public void editingTheProfileSavesTheNameAndPhoto() throws Exception {
        signIn("Ravi Patel", "9876500103");
        NavigationActivity home = moreTab();
        home.findViewById(R.id.rlprofile).performClick();
        Intent toProfile = started(ShowProfileActivity.class);
        ShowProfileActivity profile = Robolectric.buildActivity(ShowProfileActivity.class, toProfile).setup().get();
        profile.findViewById(R.id.ivedit_profile).performClick();
        Intent toEdit = started(EditProfileActivity.class);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, toEdit).setup().get();
        assertEquals("Ravi Patel", text(edit, R.id.etname));

        edit.findViewById(R.id.tvupload_photo).performClick();
        Intent pick = started(ImagePickerActivity.class);
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // The picked file comes back as a file Uri under the path extra. Its three bytes only need
        // to exist so there is something to upload.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", Uri.fromFile(photo)));
        type(edit, R.id.etname, "Ravi Kumar Patel");
        edit.findViewById(R.id.btsave).performClick();
        // Saving finishes the edit screen once the update call returns.
        waitFor(edit::isFinishing);

        JSONObject stored = storedProfile();
        assertEquals("Ravi Kumar Patel", stored.getString("name"));
        // The backend stored both the new name and the upload under an uploads path, and the
        // preferences below mirror both.
        assertTrue(stored.getString("image").contains("/uploads/"));
        assertEquals("Ravi Kumar Patel", PrefManager.getString(app, "USER_NAME"));
        assertEquals(stored.getString("image"), PrefManager.getString(app, "USER_PROFILE"));
        // The test expects the profile screen to refresh even on a cancelled result, so it does
        // not depend on the edit screen reporting success.
        shadowOf(profile).receiveResult(toEdit, Activity.RESULT_CANCELED, null);
        assertEquals("Ravi Kumar Patel", text(profile, R.id.tvname));
        // The home screen updates its header name when the profile screen returns result code 200.
        shadowOf(home).receiveResult(toProfile, 200, new Intent());
        assertEquals("Ravi Kumar Patel", text(home, R.id.tvname));
    }

    @Test
    public void changingTheMobileAndEmailNeedsTheOtpAndShowsOnTheProfile() throws Exception {
        signIn("Ravi Patel", "9876500104");
        profile().findViewById(R.id.rlchnage_mobile).performClick();
        ChangeMobileActivity mobile = open(ChangeMobileActivity.class);
        type(mobile, R.id.etmobile, "9876500199");
        // Next sends a code to the new number and opens the code screen. The change only takes
        // effect after verification.
        mobile.findViewById(R.id.btnext).performClick();
        verifyOtp("9876500199");
        // Verification reopens the profile screen, which must fetch and show the new number.
        ShowProfileActivity profile = open(ShowProfileActivity.class);
        waitFor(() -> text(profile, R.id.tvphone).equals("9876500199"));

        profile.findViewById(R.id.rlchnage_email).performClick();
        ChangeEmailActivity email = open(ChangeEmailActivity.class);
        type(email, R.id.etemail, "ravi@new.test");
        email.findViewById(R.id.btnext).performClick();
        verifyOtp("ravi@new.test");
        ShowProfileActivity again = open(ShowProfileActivity.class);
        waitFor(() -> text(again, R.id.tvemail).equals("ravi@new.test"));
        // The later email change left the new number in place.
        assertEquals("9876500199", storedProfile().getString("phone"));
    }

    @Test
    public void aTooShortNumberOrAMalformedEmailIsRefused() throws Exception {
        signIn("Ravi Patel", "9876500105");
        ChangeMobileActivity mobile = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        // A five-digit number is refused with a toast before any call.
        type(mobile, R.id.etmobile, "98765");
        mobile.findViewById(R.id.btnext).performClick();
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        ChangeEmailActivity email = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        type(email, R.id.etemail, "ravi@mail");
        email.findViewById(R.id.btnext).performClick();
        assertEquals("Please enter valid email id", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the backend: the phone is unchanged.
        assertEquals("9876500105", storedProfile().getString("phone"));
    }

    @Test
    public void anAddressWithCapitalsDigitsAHyphenAndSubdomainsIsTakenBySignUpAndTheEmailChange() throws Exception {
        // The address mixes capitals, a dot, a digit and a hyphen in the local part with a
        // multi-level domain. Both validators must accept it.
        String address = "Ravi.K-2@mail.example.co.in";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("mobile", "9876500112")).setup().get();
        type(register, R.id.etfullname, "Ravi Kumar");
        type(register, R.id.etemail, address);
        ((TextView) register.findViewById(R.id.actv_state)).setText("Gujarat");
        register.findViewById(R.id.btregister).performClick();
        // Reaching the code screen proves that sign-up accepted the address.
        assertEquals("register", started(OTPVerificationActivity.class).getStringExtra("page"));

        signIn("Asha Shah", "9876500113");
        ChangeEmailActivity email = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        type(email, R.id.etemail, address);
        email.findViewById(R.id.btnext).performClick();
        // The email extra carries the address exactly as typed, capitals included.
        assertEquals(address, started(OTPVerificationActivity.class).getStringExtra("email"));
    }

    private ChangePasswordActivity changePassword(String current, String password, String confirm) {
        // Opens the screen directly, fills the three fields in order and submits. The caller
        // checks the outcome.
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(screen, R.id.etcurentpassword, current);
        type(screen, R.id.etpassword, password);
        type(screen, R.id.etcinfirmpassword, confirm);
        screen.findViewById(R.id.btsubmit).performClick();
        return screen;
    }

    @Test
    public void changingThePasswordStoresIt() throws Exception {
        signIn("Ravi Patel", "9876500106");
        profile().findViewById(R.id.rlchnage_password).performClick();
        ChangePasswordActivity screen = open(ChangePasswordActivity.class);
        // The current-password field is left empty, and the test expects the change to succeed
        // that way.
        type(screen, R.id.etpassword, "secret1");
        type(screen, R.id.etcinfirmpassword, "secret1");
        screen.findViewById(R.id.btsubmit).performClick();
        waitForToast("Password changed");
        assertTrue(screen.isFinishing());
        // Checks the saved password on the backend: a later change that gives secret1 as the
        // current password is accepted.
        assertEquals("true", post("user/change-password", PrefManager.getString(app, "USER_TOKEN"), "login_id", "",
                "current_password", "secret1", "password", "secret2").getString("status"));
    }

    @Test
    public void aWrongCurrentPasswordOrAMismatchedConfirmIsRefused() throws Exception {
        signIn("Ravi Patel", "9876500107");
        // Different new and confirm values fail with a toast before any call.
        changePassword("", "secret1", "secret2");
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
        // An empty current password with matching values succeeds and sets the password to
        // secret1.
        changePassword("", "secret1", "secret1");
        waitForToast("Password changed");
        // A wrong current password with matching values reaches the server, which refuses it, and
        // the screen stays open.
        ChangePasswordActivity wrong = changePassword("secret9", "secret2", "secret2");
        waitForToast("Current password is wrong");
        assertTrue(!wrong.isFinishing());
    }

    @Test
    public void loggingOutClearsTheSignInAndOpensLogin() throws Exception {
        signIn("Ravi Patel", "9876500108");
        String token = PrefManager.getString(app, "USER_TOKEN");
        profile().findViewById(R.id.rllogout).performClick();
        // The logout control asks for confirmation in a dialog. Choosing yes clears the session
        // and opens login.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvyes).performClick();
        started(LoginActivity.class);
        assertEquals("false", PrefManager.getString(app, "IS_USER_LOGGED_IN"));
        assertEquals("", PrefManager.getString(app, "USER_TOKEN"));
        assertEquals("", PrefManager.getString(app, "USER_ID"));
        // The old token no longer works on the backend, which answers with code 403.
        assertEquals("403", post("user/profile", token, "login_id", "").getString("code"));
        // A fresh launch of the app now goes to the login screen.
        assertEquals(LoginActivity.class.getName(), launchApp().getComponent().getClassName());
    }

    @Test
    public void anExpiredTokenShowsTheMessageAndReturnsToLogin() throws Exception {
        signIn("Ravi Patel", "9876500109");
        // Ends the session on the backend behind the app's back, so the token the app stored is
        // stale.
        post("user/logout", PrefManager.getString(app, "USER_TOKEN"), "login_id", "");
        home();
        // The home screen's first call gets the rejection and shows the expiry dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your session has expired, please log in again", ((TextView) dialog.findViewById(R.id.tvmessage)).getText().toString());
        // The token and the logged-in flag are cleared before the user dismisses the dialog.
        assertEquals("", PrefManager.getString(app, "USER_TOKEN"));
        assertEquals("false", PrefManager.getString(app, "IS_USER_LOGGED_IN"));
        dialog.findViewById(R.id.btok).performClick();
        started(LoginActivity.class);
    }

    @Test
    public void aGuestBrowsesAndIsOfferedLoginForMemberOnlyControls() {
        // The home button on login enters as a guest, with no credentials.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.bthome).performClick();
        NavigationActivity home = open(NavigationActivity.class);
        // The guest is recorded with login type skip and the unpaid flag.
        waitFor(() -> PrefManager.getString(app, "USER_PAID_STATUS").equals("0"));
        assertEquals("skip", PrefManager.getString(app, "LOGIN_TYPE"));
        // A member-only control offers a login dialog instead of opening its screen.
        home.findViewById(R.id.rlnotication).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.findViewById(R.id.btlogin).performClick();
        started(LoginActivity.class);
        home.findViewById(R.id.rlcall).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A second member-only control builds a new dialog instead of reusing the first, and that
        // dialog also offers login.
        assertTrue(again != offer && again.isShowing() && again.findViewById(R.id.btlogin) != null);
    }
}
