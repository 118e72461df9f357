/*
 * Shows a launch screen with the app version, asks for camera and network-state permissions, and
 * then decides where to go. Once Dexter reports the answers, startApp() looks for a Firebase
 * dynamic link. A link leads to updateDownloadCount(), which posts the link's code and this
 * device's ANDROID_ID. The no-link, lookup-failure and server-reply paths each post the shared
 * runnable with a 2 s delay. That runnable opens the main screen when the stored login flag is
 * "true", and otherwise signs out of Google if connected and opens login. onDestroy removes a
 * runnable still pending.
 */
package com.obvivia.vehicledunia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener{

    public static final int PERMISSION_CODE = 100;
    private GoogleApiClient googleApiClient;
    TextView tvversionnumber;
    String[] permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE};
    /**
     * Created during construction on the main thread, so posted runnables run there. It is kept as
     * a field so onDestroy can remove the pending start.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // In this class the client is used only for the sign-out in the runnable. enableAutoManage
        // ties its connect and disconnect to this activity's lifecycle and routes failures to
        // onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        tvversionnumber = findViewById(R.id.tvversionnumber);

        ProjectUtils.hasPermissionInManifest(SplashActivity.this, PERMISSION_CODE, permission);
        // Dexter asks for any listed permission not yet granted and calls onPermissionsChecked
        // once with all the answers.
        Dexter.withContext(this).withPermissions(permission).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // Navigation is scheduled whatever the answer: a denied camera only keeps the
                // picture picker from using the camera later.
                startApp();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                Log.d("MYT", "onPermissionRationaleShouldBeShown");
                // Continuing the token lets the system prompt appear right away instead of leaving
                // the request paused for a rationale screen.
                token.continuePermissionRequest();
            }
        }).check();

        try {
            // versionName of the installed package fills the label. On failure the error is
            // printed and the label keeps its layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version_number = pInfo.versionName;
            tvversionnumber.setText("Version:" + version_number);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /** Logs the SHA-1 of the app signing certificate **/
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.obvivia.vehicledunia",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                final byte[] sha1Bytes = md.digest();
                StringBuilder hexString = new StringBuilder();
                // Each byte is masked with 0xFF so a negative byte becomes 0..255, padded to two
                // hex digits, and joined with colons. For example, bytes 0x0A and 0xF3 give
                // "0a:f3".
                for (int i = 0; i < sha1Bytes.length; i++) {
                    if (i != 0) {
                        hexString.append(":");
                    }
                    String s = Integer.toHexString((sha1Bytes[i] & 0xFF));
                    if (s.length() == 1) {
                        hexString.append("0");
                    }
                    hexString.append(s);

                }
                Log.e("SplashActivity", "SHA1 " + hexString);
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

    /**
     * Reads a pending dynamic link from the launch intent. With a link, the text after its last
     * '=' is sent as the code; for example, a link ending "?ref=AB12" sends "AB12". A link with no
     * '=' sends the whole string, because lastIndexOf gives -1 and substring(0) keeps everything.
     * No data, no link, or a failed lookup posts the runnable directly.
     */
    private void startApp() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    // Get deep link from result (may be null if no link is found)
                    Uri deepLink = null;
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.getLink();
                        if (deepLink != null) {
                            try {
                                String completeString = deepLink.toString();
                                String subString = completeString.substring(completeString.lastIndexOf("=") + 1);
                                Log.d("MYT", "subString" + subString);
                                updateDownloadCount(subString);
                            } catch (Exception e) {
                                Log.d("MYT", "error" + e.getLocalizedMessage());
                            }
                        } else {
                            handler.postDelayed(runnable, 2000);
                        }
                    } else {
                        handler.postDelayed(runnable, 2000);
                    }
                })
                .addOnFailureListener(this, e -> {
                    Log.d("TAG", "getDynamicLink:onFailure", e);
                    handler.postDelayed(runnable, 2000);
                });
    }

    /**
     * Posts device_id and the link code to increaseAppDownloadCount without auth headers. The
     * reply is only parsed and printed. A network failure, a reply, or a parse error each post the
     * runnable after 2 s, so navigation waits on this call.
     */
    private void updateDownloadCount(String subString) {
        String device_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("device_id", device_id)
                .addFormDataPart("code", subString)
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(getString(R.string.api_local_url) + "increaseAppDownloadCount")
                .method("POST", body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("buildingList_result=" + e.getMessage());
                        SplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(runnable, 2000);
                            }
                        });

                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    final String result = response.body().string().trim();
                    System.out.println("buildingList_result= temp " + result);
                    JSONObject jObject = new JSONObject(result);
                    System.out.println("buildingList_result= temp " + jObject);
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.postDelayed(runnable, 2000);
                        }
                    });
                } catch (Exception e) {
                    System.out.println("buildingList_result= temp " + e);
                    e.printStackTrace();
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.postDelayed(runnable, 2000);
                        }
                    });
                }
            }
        });
    }

    /**
     * The same instance is shared by every delayed post. It reads IS_USER_LOGGED_IN when it runs,
     * not when it is posted. "true" in any case opens NavigationActivity with an empty page extra,
     * and anything else, including the "false" written at logout, goes to login.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (PrefManager.getString(getApplicationContext(), "IS_USER_LOGGED_IN").equalsIgnoreCase("true")) {
                startActivity(new Intent(getApplicationContext(), NavigationActivity.class).putExtra("page",""));
                // The splash is finished in both branches, so Back from the next screen does not
                // return to it.
                finish();
            } else {
                // Without Play services the client never connects (onConnectionFailed), and signOut
                // would throw: routing to login must still go on.
                if (googleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {

                                }
                            });
                }
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        }
    };


    @Override
    protected void onDestroy() {
        // A start still waiting when the splash is left (Back) is dropped, so no screen opens
        // after the user closed the app.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Required by the listener passed to enableAutoManage. Failures are ignored here, and the
     * runnable's isConnected() check covers a client that never connected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
