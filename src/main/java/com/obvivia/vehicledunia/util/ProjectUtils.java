/*
 * Builds the app's popups from layouts, always through popup() and show(), and holds static
 * helpers for login navigation and permissions. Authorization and login_first both end in
 * openLogin, which starts LoginActivity as a new task with the old stack cleared. show drops a
 * popup when its Activity is already finishing, so a popup raised while a screen is closing is
 * never seen.
 */
package com.obvivia.vehicledunia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.LoginActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Popups shared by every screen. Each is called on the UI thread with the screen's Activity.
 */
public class ProjectUtils {

    /**
     * The server refused the token (code 422 or 403). The session is cleared at once, the
     * message is shown and OK leads to a fresh LoginActivity with nothing behind it.
     */
    public void Authorization(final Activity activity, String message) {
        // The session is cleared before any popup appears, so the user is logged out even if the
        // popup is never shown.
        PrefManager.setString(activity, "IS_USER_LOGGED_IN", "false");
        PrefManager.setString(activity, "LOGIN_TYPE", "");
        PrefManager.setString(activity, "USER_ID", "");
        PrefManager.setString(activity, "USER_TOKEN", "");
        PrefManager.setString(activity, "USER_NAME", "");
        PrefManager.setString(activity, "USER_PHONE", "");
        PrefManager.setString(activity, "USER_USER_EMAIL", "");
        PrefManager.setString(activity, "USER_PROFILE", "");
        // Inflated without a parent, because the AlertDialog gives the view its container.
        View view = LayoutInflater.from(activity).inflate(R.layout.auth_popup, null);
        ((TextView) view.findViewById(R.id.tvmessage)).setText(message);
        // Not cancelable, so OK, which leads to login, is the only way out.
        final AlertDialog dialog = popup(activity, view, false);
        view.findViewById(R.id.btok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openLogin(activity);
            }
        });
        show(activity, dialog);
    }

    public void no_internet(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.no_internet_popup, null);
        // Cancelable, so back or a tap outside also closes it.
        final AlertDialog dialog = popup(activity, view, true);
        view.findViewById(R.id.btok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        show(activity, dialog);
    }

    /**
     * Guests (LOGIN_TYPE "skip") are offered the login screen instead of the action.
     */
    public void login_first(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.login_popup, null);
        final AlertDialog dialog = popup(activity, view, true);
        view.findViewById(R.id.btlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openLogin(activity);
            }
        });
        view.findViewById(R.id.tvcancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        show(activity, dialog);
    }

    /**
     * After a successful submit. page names the form: "loan", "feedback" or "add-vehicle". OK
     * leaves the form; a vehicle added without payment goes home as UrgentSellActivity.onRestart
     * does.
     */
    public void thanku(final Activity activity, final String page) {
        View view = LayoutInflater.from(activity).inflate(R.layout.thank_u_popup, null);
        String message;
        // Any page other than "loan" or "feedback", including "add-vehicle", gets the
        // vehicle-added text.
        if (page.equalsIgnoreCase("loan")) {
            message = "Your loan request has been sent. We will contact you soon.";
        } else if (page.equalsIgnoreCase("feedback")) {
            message = "Thank you for your feedback.";
        } else {
            message = "Your vehicle has been added.";
        }
        ((TextView) view.findViewById(R.id.tvmessage)).setText(message);
        final AlertDialog dialog = popup(activity, view, false);
        view.findViewById(R.id.btok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finishAffinity closes every screen behind this one, so NavigationActivity starts
                // alone and reads "page" to know the vehicle was added without payment.
                if (page.equalsIgnoreCase("add-vehicle")) {
                    Intent intent = new Intent(activity, NavigationActivity.class);
                    intent.putExtra("page", "vehicle_add_without_pay");
                    activity.startActivity(intent);
                    activity.finishAffinity();
                } else {
                    // "loan", "feedback" and any other page just close the current form.
                    activity.finish();
                }
            }
        });
        show(activity, dialog);
    }

    /**
     * Requests those of the permissions that the manifest declares and that are not granted yet.
     * Returns true when the manifest declares all of them.
     */
    public static boolean hasPermissionInManifest(Activity activity, int requestCode, String[] permissions) {
        List<String> declared = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permissions.
            if (info.requestedPermissions != null) {
                declared.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Undeclared permissions are never requested. For example, with CAMERA declared but
            // not granted and a second permission undeclared, only CAMERA is requested and the
            // method returns false.
            if (declared.contains(permission) && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
        // The result is about declaration only, not about grants; an empty permissions array gives
        // true.
        return declared.containsAll(Arrays.asList(permissions));
    }

    private static void openLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK works only together with NEW_TASK; the pair leaves LoginActivity as the only
        // screen, so back cannot return to a logged-out page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    private static AlertDialog popup(Activity activity, View view, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(cancelable);
        return builder.create();
    }

    private static void show(Activity activity, AlertDialog dialog) {
        // Showing a dialog on a finishing Activity can fail as its window goes away, so the popup
        // is dropped instead.
        if (activity.isFinishing()) {
            return;
        }
        dialog.show();
    }
}
