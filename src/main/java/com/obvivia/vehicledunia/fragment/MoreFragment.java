/*
 * Builds the account menu screen: it inflates a layout, reads login and membership flags from
 * PrefManager to show or hide rows, fills the header with the stored name and picture, and wires
 * each row to open another screen, a web page or a share chooser. onCreateView does all setup. The
 * profile and KYC screens are started with request code 200, so onActivityResult can reload the
 * name and picture from preferences when they return. While the view exists, blink toggles a label
 * on a timed cycle that onDestroyView ends, and onResume makes the root view catch the back key to
 * restart the navigation activity.
 */
package com.obvivia.vehicledunia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AboutUsActivity;
import com.obvivia.vehicledunia.activity.AddKYCActivity;
import com.obvivia.vehicledunia.activity.AuctionDashboardActivity;
import com.obvivia.vehicledunia.activity.BankDetailActivity;
import com.obvivia.vehicledunia.activity.BuyerListingActivity;
import com.obvivia.vehicledunia.activity.ContactUsActivity;
import com.obvivia.vehicledunia.activity.EMDTransactionActivity;
import com.obvivia.vehicledunia.activity.FeedbackActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.activity.NotificationActivity;
import com.obvivia.vehicledunia.activity.PaymentActivity;
import com.obvivia.vehicledunia.activity.PrivacyPolicyActivity;
import com.obvivia.vehicledunia.activity.RefundPolicyActivity;
import com.obvivia.vehicledunia.activity.ShowProfileActivity;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProjectUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The instance is retained across activity recreation, so these fields outlive a view.
 * onCreateView reassigns every view field each time it runs, so handlers always point at the
 * current layout.
 */
public class MoreFragment extends Fragment {

    CircleImageView civProfile;
    TextView tvseeprofile, tvname, tvmembership, tvregisterednow;
    RelativeLayout rlshare, rlfeedback, rltc, rlpp, rlreturnpolicy, rlaboutus, rlcontactus, rlkyc, rlbankdetail,
            rlprofile, rlvehicle_bazzer_listing, rlvehicle_bazzer_comment, rlnotification, rltransaction, rldashboard,
            rlpayment, rl_join_property_auction;
    ImageView ivback;
    /**
     * Divider lines between menu rows. All seven are hidden for guest logins and shown again for
     * signed-in users, so each divider follows the rows around it.
     */
    View vline15, vline1, vline6, vline5, vline4, vline3, vline2;

    /**
     * Copied from the "page" fragment argument. Only the case-insensitive value "edit_vehicle"
     * changes behaviour.
     */
    String page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, onCreate runs once while onCreateView runs again for every new
        // view, such as after rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // The caller must supply a "page" string, because the check below calls a method on it and
        // a missing value throws.
        page = getArguments().getString("page");

        tvregisterednow = view.findViewById(R.id.tvregisterednow);
        rlkyc = view.findViewById(R.id.rlkyc);
        rlpayment = view.findViewById(R.id.rlpayment);

        vline15 = view.findViewById(R.id.vline15);
        vline6 = view.findViewById(R.id.vline6);
        vline5 = view.findViewById(R.id.vline5);
        vline4 = view.findViewById(R.id.vline4);
        vline3 = view.findViewById(R.id.vline3);
        vline2 = view.findViewById(R.id.vline2);
        vline1 = view.findViewById(R.id.vline1);

        tvseeprofile = view.findViewById(R.id.tvseeprofile);
        civProfile = view.findViewById(R.id.civProfile);

        tvmembership = view.findViewById(R.id.tvmembership);
        tvname = view.findViewById(R.id.tvname);
        rlbankdetail = view.findViewById(R.id.rlbankdetail);
        rlpp = view.findViewById(R.id.rlpp);
        rltc = view.findViewById(R.id.rltc);
        rlfeedback = view.findViewById(R.id.rlfeedback);
        rlshare = view.findViewById(R.id.rlshare);
        rlprofile = view.findViewById(R.id.rlprofile);
        rlcontactus = view.findViewById(R.id.rlcontactus);
        rlaboutus = view.findViewById(R.id.rlaboutus);
        rlreturnpolicy = view.findViewById(R.id.rlreturnpolicy);
        rlnotification = view.findViewById(R.id.rlnotification);
        rlvehicle_bazzer_comment = view.findViewById(R.id.rlvehicle_bazzer_comment);
        rltransaction = view.findViewById(R.id.rltransaction);
        rlvehicle_bazzer_listing = view.findViewById(R.id.rlvehicle_bazzer_listing);
        rldashboard = view.findViewById(R.id.rldashboard);
        ivback = view.findViewById(R.id.ivback);
        rl_join_property_auction = view.findViewById(R.id.rl_join_property_auction);

        // This swaps MyListingFragment into the host container right away. The rest of setup still
        // runs on this fragment's view.
        if (page.equalsIgnoreCase("edit_vehicle")) {
            mylisting();
        }

        // A "skip" login type marks a guest. Account-only rows use GONE so they free their space,
        // while the name and membership text use INVISIBLE so the header keeps its height.
        if (PrefManager.getString(getActivity(), "LOGIN_TYPE").equalsIgnoreCase("skip")) {
            tvseeprofile.setText("Please Login");
            tvname.setVisibility(View.INVISIBLE);
            rldashboard.setVisibility(View.GONE);
            vline1.setVisibility(View.GONE);
            rlvehicle_bazzer_listing.setVisibility(View.GONE);
            vline2.setVisibility(View.GONE);
            rlvehicle_bazzer_comment.setVisibility(View.GONE);
            rltransaction.setVisibility(View.GONE);
            vline3.setVisibility(View.GONE);
            rlnotification.setVisibility(View.GONE);
            vline4.setVisibility(View.GONE);
            vline5.setVisibility(View.GONE);

            vline15.setVisibility(View.GONE);
            vline6.setVisibility(View.GONE);
            rlfeedback.setVisibility(View.GONE);
            rlpayment.setVisibility(View.GONE);
            rlkyc.setVisibility(View.GONE);
            tvmembership.setVisibility(View.INVISIBLE);


        } else {
            // The membership line shows when either the paid flag or the lifetime flag equals "1",
            // ignoring case. Any other value in both hides it.
            if (PrefManager.getString(getActivity(), "USER_PAID_STATUS").equalsIgnoreCase("1") || PrefManager.getString(getActivity(), "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("1")) {
                tvmembership.setVisibility(View.VISIBLE);
            } else {
                tvmembership.setVisibility(View.GONE);
            }

            // Debug output under the tag "MYT" for the three membership preferences read in this
            // screen.
            Log.d("MYT", "USER_PAID_STATUS " + PrefManager.getString(getActivity(), "USER_PAID_STATUS"));

            Log.d("MYT", "USER_PAID_LIFETIME_STATUS " + PrefManager.getString(getActivity(), "USER_PAID_LIFETIME_STATUS"));

            Log.d("MYT", "USER_PAYMENT_LIFETIME_DATE " + PrefManager.getString(getActivity(), "USER_PAYMENT_LIFETIME_DATE"));
            tvseeprofile.setText("See Profile");
            tvname.setVisibility(View.VISIBLE);
            rldashboard.setVisibility(View.VISIBLE);
            vline1.setVisibility(View.VISIBLE);
            rlvehicle_bazzer_listing.setVisibility(View.VISIBLE);
            vline2.setVisibility(View.VISIBLE);
            rlvehicle_bazzer_comment.setVisibility(View.VISIBLE);

            vline3.setVisibility(View.VISIBLE);
            rlnotification.setVisibility(View.VISIBLE);
            vline4.setVisibility(View.VISIBLE);
            vline5.setVisibility(View.VISIBLE);

            vline15.setVisibility(View.VISIBLE);
            vline6.setVisibility(View.VISIBLE);
            rlfeedback.setVisibility(View.VISIBLE);
            rlpayment.setVisibility(View.VISIBLE);
            rlkyc.setVisibility(View.VISIBLE);

            // Only signed-in users start the blink cycle, so for guests the "registered now" label
            // never toggles.
            blink();
        }
        rl_join_property_auction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the address to whatever app the system picks, usually a
                // browser. No login check happens here.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://property.auction-portal.example/"));
                startActivity(browserIntent);
            }
        });
        rlpayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is already hidden for guests, but the handler checks again and sends
                // guests to login_first instead of the payment screen.
                if (PrefManager.getString(getActivity(), "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                    new ProjectUtils().login_first(getActivity());
                } else {
                    Intent i = new Intent(getActivity(), PaymentActivity.class);
                    startActivity(i);
                }
            }
        });
        rlkyc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (PrefManager.getString(getActivity(), "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                    new ProjectUtils().login_first(getActivity());
                } else {

                    Intent i = new Intent(getActivity(), AddKYCActivity.class);
                    // Uses the same request code 200 as the profile screens, so returning from KYC
                    // also refreshes the header in onActivityResult.
                    startActivityForResult(i, 200);
                }
            }
        });
        tvseeprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (PrefManager.getString(getActivity(), "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                    new ProjectUtils().login_first(getActivity());
                } else {

                    Intent i = new Intent(getActivity(), ShowProfileActivity.class);
                    startActivityForResult(i, 200);

                }
            }
        });

        // Example: with a paid flag of "1" and a lifetime flag of "0", the text reads "Membership
        // Activation Date " plus USER_PAYMENT_DATE. With a lifetime flag of "1", the next lines
        // replace it with "Membership Lifetime Activated".
        tvname.setText(PrefManager.getString(getActivity(), "USER_NAME"));
        tvmembership.setText("Membership Activation Date " + PrefManager.getString(getActivity(), "USER_PAYMENT_DATE"));
        if (PrefManager.getString(getActivity(), "USER_PAID_LIFETIME_STATUS").equalsIgnoreCase("1")) {
            tvmembership.setText("Membership Lifetime Activated");
        }

        // skipMemoryCache keeps a changed picture at the same location from being served from
        // memory, while DiskCacheStrategy.ALL still caches on disk. default_profile shows while
        // the image loads and whenever it can't be loaded.
        Glide.with(getActivity()).load(PrefManager.getString(getActivity(), "USER_PROFILE")).placeholder(R.drawable.default_profile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(civProfile);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow starts NavigationActivity with an empty "page" extra and finishes
                // the host activity. The back-key handler in onResume does the same.
                Intent intent = new Intent(getActivity(), NavigationActivity.class);
                intent.putExtra("page", "");
                startActivity(intent);
                getActivity().finish();
            }
        });
        // Dashboard, listing, comments, transactions and notifications have no guest check in
        // their handlers. They depend only on those rows being hidden for "skip" logins.
        rldashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(), AuctionDashboardActivity.class);
                startActivity(in);
            }
        });
        rlprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefManager.getString(getActivity(), "LOGIN_TYPE").equalsIgnoreCase("skip")) {
                    new ProjectUtils().login_first(getActivity());
                } else {

                    Intent i = new Intent(getActivity(), ShowProfileActivity.class);
                    startActivityForResult(i, 200);

                }
            }
        });
        rlvehicle_bazzer_listing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the same path as opening this fragment with page "edit_vehicle".
                mylisting();
            }
        });
        rlvehicle_bazzer_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), BuyerListingActivity.class);
                startActivity(i);
            }
        });
        rltransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), EMDTransactionActivity.class);
                startActivity(i);
            }
        });
        rlnotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), NotificationActivity.class);
                startActivity(i);
            }
        });
        rlcontactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ContactUsActivity.class);
                startActivity(i);
            }
        });
        rlaboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(i);
            }
        });
        rlreturnpolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), RefundPolicyActivity.class);
                startActivity(i);
            }
        });
        rlshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain-text ACTION_SEND through a chooser, so the user picks the app to share
                // with.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Download the Vehicle Duniya and buy or sell your favorite vehicle\n\n https://play.google.com/store/apps/details?id=com.obvivia.vehicledunia");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share via"));

            }
        });
        rlfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(i);
            }
        });
        rltc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The terms row and the privacy row open the same activity. Only the "page" extra
                // differs, "tc" here and "pp" below.
                Intent i = new Intent(getActivity(), PrivacyPolicyActivity.class);
                i.putExtra("page", "tc");
                startActivity(i);
            }
        });
        rlpp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getActivity(), PrivacyPolicyActivity.class);
                i.putExtra("page", "pp");
                startActivity(i);
            }
        });
        rlbankdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getActivity(), BankDetailActivity.class);
                startActivity(i);
            }
        });
        return view;
    }


    /**
     * Replaces whatever sits in the host activity's R.id.ll_home with a new MyListingFragment. The
     * host must have that container. The transaction isn't added to the back stack, and commit
     * applies it later on the main thread, not at once.
     */
    private void mylisting() {
        MyListingFragment fragment2 = new MyListingFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.ll_home, fragment2);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 is handled, and resultCode is ignored. Any return from the profile
        // or KYC screens reloads the name and picture from preferences, even if nothing changed.
        if (requestCode == 200) {
            tvname.setText(PrefManager.getString(getActivity(), "USER_NAME"));
            Glide.with(getActivity()).load(PrefManager.getString(getActivity(), "USER_PROFILE")).placeholder(R.drawable.default_profile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(civProfile);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or it never receives key
        // events and the back key would reach the activity instead. It runs on every resume
        // because focus can move while the fragment is paused.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // It acts only on key release, so one back press triggers one restart instead of
                // one for the press and one for the release. It returns true to consume back and
                // false so other keys pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    Intent intent = new Intent(getActivity(), NavigationActivity.class);
                    intent.putExtra("page", "");
                    startActivity(intent);
                    getActivity().finish();
                    return true;
                } else {
                    return false;
                }
            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the blink cycle of the view that goes; a new view starts its own.
        tvregisterednow = null;
    }

    // Toggles the "registered now" label every 500 ms, rescheduling itself each time.
    private void blink() {
        // A Handler built without a Looper binds to the calling thread's looper. blink is called
        // from onCreateView and from the posted runnable, both on the main thread, so every toggle
        // touches the view on the main thread.
        final Handler handler = new Handler();
        // This snapshot identifies the view the cycle belongs to. The field changes when
        // onDestroyView nulls it, or when a retained instance inflates a new view and assigns a
        // new TextView, and either change makes the old cycle stop at its next tick.
        final TextView label = tvregisterednow;
        // Each round starts a new thread that sleeps 500 ms, then posts one toggle, which calls
        // blink() again. The cycle stops once its label is no longer this fragment's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt is swallowed and the toggle is posted anyway, so a round never
                    // waits longer than about 500 ms.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (label != tvregisterednow) {
                            return;
                        }
                        // Example: if the label is visible at 0 ms, it turns invisible at about
                        // 500 ms and visible again at about 1000 ms, so a full blink takes about
                        // one second. INVISIBLE, not GONE, keeps the nearby layout from shifting.
                        if (tvregisterednow.getVisibility() == View.VISIBLE) {
                            tvregisterednow.setVisibility(View.INVISIBLE);
                        } else {
                            tvregisterednow.setVisibility(View.VISIBLE);
                        }
                        blink();
                    }
                });
            }
        }).start();
    }
}
