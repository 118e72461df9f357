package com.obvivia.vehicledunia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.provider.FirebaseInitProvider;
import com.karumi.dexter.DexterActivity;
import com.obvivia.vehicledunia.activity.LoginActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.activity.OTPVerificationActivity;
import com.obvivia.vehicledunia.activity.SplashActivity;
import com.obvivia.vehicledunia.fragment.HomeFragment;
import com.obvivia.vehicledunia.util.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

public class StartTest extends AppTestBase {

    @Test
    public void withNoStoredUserTheAppOpensLogin() {
        // The Intent's component is compared by class name. With no user stored, the launcher must
        // route to LoginActivity.
        assertEquals(LoginActivity.class.getName(), launchApp().getComponent().getClassName());
    }

    @Test
    public void aSignedInUserLandsOnTheHomeTab() throws Exception {
        // The user is stored before the launch, so routing picks NavigationActivity instead of
        // LoginActivity.
        signIn("Ravi Patel", "9876500001");
        Intent next = launchApp();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, which is enough for it to
        // attach its first fragment.
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        waitFor(() -> shown(home) instanceof HomeFragment);
    }

    /** How often a splash's dynamic-link lookup has failed (no Play services here); each failure schedules the start. */
    private static long linkLookups() {
        // ShadowLog keeps every log line of the test, so the count only grows: it reaches 1 after
        // the first splash and 2 after the second.
        return ShadowLog.getLogsForTag("TAG").stream().filter(log -> log.msg.equals("getDynamicLink:onFailure")).count();
    }

    @Test
    public void theSplashGoesOnWhenTheCameraIsDeniedAndOpensNothingOnceLeftWithBack() {
        // The splash's dynamic-link lookup goes through Firebase, which FirebaseInitProvider
        // initialises.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // Only network state is granted, so the camera permission is still missing and the splash
        // asks for it through Dexter.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        DexterActivity ask = Robolectric.buildActivity(DexterActivity.class, nextStarted()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // Every permission Dexter requested is answered as denied, in the same order and with the
        // same request code.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // The failure log marks when the splash has scheduled its start. Idling the main looper
        // for two seconds then runs any task delayed within that span.
        waitFor(() -> linkLookups() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Earlier starts are cleared so that the final assertNull only sees what the second splash
        // starts.
        shadowOf(app).clearNextStartedActivities();
        // With the camera already granted, the second splash asks nothing and goes straight to the
        // lookup.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> linkLookups() == 2);
        // Leaving with back and destroying the splash before the two seconds pass must cancel the
        // scheduled start.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Types the number, taps the login button, checks that the OTP screen was started, then builds
     * it with that same Intent.
     */
    private OTPVerificationActivity askForOtp(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etmobile)).setText(phone);
        login.findViewById(R.id.btlogin).performClick();
        Intent otp = nextStarted();
        assertEquals(OTPVerificationActivity.class.getName(), otp.getComponent().getClassName());
        return Robolectric.buildActivity(OTPVerificationActivity.class, otp).setup().get();
    }

    @Test
    public void signingInWithTheOtpStoresTheUserAndOpensHome() throws Exception {
        // The id returned at registration is the one the sign-in is later expected to store as
        // USER_ID.
        String id = register("Asha Shah", "9876500002").getString("id");
        OTPVerificationActivity otp = askForOtp("9876500002");
        ((EditText) otp.findViewById(R.id.pinview)).setText(backend.lastOtp("9876500002"));
        otp.findViewById(R.id.tvverify).performClick();
        assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("true", PrefManager.getString(app, "IS_USER_LOGGED_IN"));
        assertEquals(id, PrefManager.getString(app, "USER_ID"));
        assertEquals("Asha Shah", PrefManager.getString(app, "USER_NAME"));
        assertTrue(!PrefManager.getString(app, "USER_TOKEN").isEmpty());
    }

    @Test
    public void aWrongOtpIsRefused() throws Exception {
        register("Asha Shah", "9876500003");
        OTPVerificationActivity otp = askForOtp("9876500003");
        // A code that surely differs from the issued one: "1111" if the issued code is "0000",
        // otherwise "0000".
        String wrong = backend.lastOtp("9876500003").equals("0000") ? "1111" : "0000";
        ((EditText) otp.findViewById(R.id.pinview)).setText(wrong);
        otp.findViewById(R.id.tvverify).performClick();
        waitForToast("Invalid OTP");
        // Once the refusal has been shown, USER_ID is expected to read back as "".
        assertEquals("", PrefManager.getString(app, "USER_ID"));
    }
}
