package com.obvivia.vehicledunia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.activity.SplashActivity;
import com.obvivia.vehicledunia.util.PrefManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.backend.BackendServer;
import stubs.payment.PaymentGateway;

/** Starts a fresh backend stand-in at the app's api_local_url for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws IOException {
        app = RuntimeEnvironment.getApplication();
        int port = Uri.parse(app.getString(R.string.api_local_url)).getPort();
        long end = System.currentTimeMillis() + 120000;
        while (backend == null) {
            try {
                backend = BackendServer.start(port);
            } catch (BindException busy) { // another test run on this machine has the port: wait for it
                assertTrue("port " + port + " stays busy", System.currentTimeMillis() < end);
                pause(200);
            }
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
        PaymentGateway.setTestPaid(false);
        FirebaseApp.clearInstancesForTest();
    }

    /** Restarts the stand-in on its seed as this step changes it. */
    protected void restartBackend(Consumer<JsonObject> change) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/backend/seed.json"))).getAsJsonObject();
        change.accept(seed);
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, seed.toString());
        int port = backend.port();
        backend.stop();
        System.setProperty("backend.seed", file.toString());
        try {
            backend = BackendServer.start(port);
        } finally {
            System.clearProperty("backend.seed");
            Files.delete(file);
        }
    }

    /**
     * Launches the launcher activity as the host does (permissions granted, Firebase's init provider
     * started) and returns the screen it routes to.
     */
    protected Intent launchApp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next;
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(app).getNextStartedActivity();
        } while ((next == null || !next.getComponent().getPackageName().equals(app.getPackageName())
                || next.getComponent().getClassName().equals(SplashActivity.class.getName()))
                && System.currentTimeMillis() < end);
        return next;
    }

    /** Runs the main looper until the condition holds: the app's HTTP answers arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            pause(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, waiting for it. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the steps on a network that fails: every connection the app opens goes to a local port nothing listens on. */
    protected static void offline(Runnable steps) throws IOException {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            steps.run();
        } finally {
            ProxySelector.setDefault(network);
        }
    }

    /** Posts a form to the stand-in as the app does, returning its JSON answer. */
    protected JSONObject post(String path, String token, String... fields) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < fields.length; i += 2) {
            body.addFormDataPart(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(app.getString(R.string.api_local_url) + path)
                .post(body.build()).addHeader("X-Authorization", "Bearer " + token).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Registers a user on the stand-in (as RegisterActivity and the OTP screen do); returns its data. */
    protected JSONObject register(String name, String phone) throws Exception {
        post("user/testing/register", "", "name", name, "email", phone + "@mail.test", "phone", phone,
                "state", "Gujarat", "country", "India", "step", "1", "android_token", "");
        return post("user/verify-otp", "", "phone", phone, "email", "empty",
                "otp", backend.lastOtp(phone), "page", "register").getJSONObject("data");
    }

    /** Registers a user and stores the sign-in as OTPVerificationActivity does; returns the user id. */
    protected String signIn(String name, String phone) throws Exception {
        return signIn(register(name, phone));
    }

    /** Stores a registered user's sign-in as OTPVerificationActivity does; returns the user id. */
    protected String signIn(JSONObject user) throws Exception {
        PrefManager.setString(app, "IS_USER_LOGGED_IN", "true");
        PrefManager.setString(app, "LOGIN_TYPE", "mobile");
        PrefManager.setString(app, "USER_ID", user.getString("id"));
        PrefManager.setString(app, "USER_TOKEN", user.getString("token"));
        PrefManager.setString(app, "USER_NAME", user.getString("name"));
        PrefManager.setString(app, "USER_PROFILE", user.getString("image"));
        PrefManager.setString(app, "USER_PHONE", user.getString("phone"));
        return user.getString("id");
    }

    /** The signed-in user's token. */
    protected String token() {
        return PrefManager.getString(app, "USER_TOKEN");
    }

    /** NavigationActivity as the sign-in opens it (page ""). */
    protected NavigationActivity home() {
        return Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra("page", "")).setup().get();
    }

    /** The screen this intent starts, checked to be of this class. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app started, checked to be this screen. */
    protected Intent opened(Class<?> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The fragment NavigationActivity shows now. */
    protected static Fragment shown(NavigationActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.ll_home);
    }

    /** The fragment of this type NavigationActivity shows, once it has its view. */
    protected static Fragment shown(NavigationActivity home, Class<? extends Fragment> type) {
        waitFor(() -> type.isInstance(shown(home)) && shown(home).getView() != null);
        return shown(home);
    }

    /** The row view at this position of a list, scrolled to and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    /** The text of the TextView with this id on a screen. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id under a view. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types text into the field with this id on a screen. */
    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types text into the search field (etsearch) under a view and presses search. */
    protected static void search(View root, String text) {
        EditText search = root.findViewById(R.id.etsearch);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Types text into a screen's search field (etsearch) and presses search. */
    protected static void search(Activity screen, String text) {
        search(screen.getWindow().getDecorView(), text);
    }

    /** The popup showing the view with this id, once it shows (progress dialogs come and go in between). */
    protected static Dialog dialog(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the latest toast shows this text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts (or [hints] of empty fields) of the visible TextViews and buttons under a view, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            } else if (text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
