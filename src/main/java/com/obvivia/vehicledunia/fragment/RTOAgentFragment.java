/*
 * Shows a list of agents of two kinds, RTO and insurance, in a RecyclerView, with buttons to
 * switch between the kinds. Each load POSTs the search text and the stored user id to the
 * agent/list endpoint. The OkHttp callback then parses the JSON on a background thread into a
 * local list. It posts the result to the UI thread, which refills the shared beanList and swaps or
 * refreshes the adapter. The same response also sets up the sign-up/update button: it opens
 * AddAgentActivity in add mode or edit mode, depending on whether the user already has an agent id
 * of the selected kind. A search from the keyboard repeats the load with the typed text. The back
 * key and the back icon leave the screen.
 */
package com.obvivia.vehicledunia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.activity.AddAgentActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.adapter.InsuranceAgentAdapter;
import com.obvivia.vehicledunia.adapter.RTOAgentAdapter;
import com.obvivia.vehicledunia.beans.RTOBean;
import com.obvivia.vehicledunia.util.InternetConnection;
import com.obvivia.vehicledunia.util.PrefManager;
import com.obvivia.vehicledunia.util.ProgressBuilder;
import com.obvivia.vehicledunia.util.ProjectUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RTOAgentFragment extends Fragment {
    Button btinsurance_agent, btrto_agent;
    ImageView ivback,ivadd;
    EditText etsearch;
    /**
     * Built once per view in onCreateView over beanList. An RTO load replaces it on the
     * RecyclerView with a new RTOAgentAdapter, and an insurance load sets it back.
     */
    InsuranceAgentAdapter adapterRTOagent;
    RecyclerView rv_user;
    TextView tvnodata,tvadd;
    RelativeLayout rladd;
    /**
     * Backing list for every adapter this fragment uses. Each clear/addAll happens on the UI
     * thread, inside a runOnUiThread block or the search listener. Parsed rows are first collected
     * in a separate local list off the UI thread.
     */
    List<RTOBean> beanList = new ArrayList<>();
    /**
     * Selected kind, either "rto" or "insurance". It is passed to agent_list as click_type, which
     * decides which id and which array are read from the response.
     */
    String type = "rto";

    /**
     * setRetainInstance(true) keeps this instance, including beanList and type, across
     * configuration changes. onCreateView still runs again and rebinds every view field.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_rto_agent, container, false);
        tvnodata = rootView.findViewById(R.id.tvnodata);
        tvadd = rootView.findViewById(R.id.tvadd);
        ivadd = rootView.findViewById(R.id.ivadd);
        etsearch = rootView.findViewById(R.id.etsearch);
        btinsurance_agent = rootView.findViewById(R.id.btinsurance_agent);
        btrto_agent = rootView.findViewById(R.id.btrto_agent);
        rladd = rootView.findViewById(R.id.rladd);
        ivback = rootView.findViewById(R.id.ivback);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever is in ll_home with a new NewAuctionFragment. No addToBackStack
                // call is made, so this transaction is not added to the back stack.
                Fragment someFragment = new NewAuctionFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_home, someFragment);
                transaction.commit();
            }
        });


        rv_user = rootView.findViewById(R.id.rv_user);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rv_user.setLayoutManager(mLayoutManager);
        rv_user.setItemAnimator(new DefaultItemAnimator());
        // All adapters this fragment creates share beanList. The response handler refills it on
        // the UI thread and then either replaces the adapter or sets and notifies this one.
        adapterRTOagent = new InsuranceAgentAdapter(beanList, getActivity());
        rv_user.setAdapter(adapterRTOagent);

        // Default sign-up look until the first response sets add or update mode for the selected
        // kind.
        ivadd.setImageResource(R.drawable.add);
        tvadd.setText("RTO Agent sign up");




        // Every view creation starts with an RTO load, which also resets type and the button
        // backgrounds. Without a connection the list stays empty and ProjectUtils shows its
        // no-internet handling.
        if (InternetConnection.checkConnection(getActivity())) {
            defualt_calling();
        } else {
            new ProjectUtils().no_internet(getActivity());
        }

        // Re-selects RTO mode through defualt_calling, which both refetches and restyles the two
        // buttons.
        btrto_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getActivity())) {
                    defualt_calling();
                } else {
                    new ProjectUtils().no_internet(getActivity());
                }
            }
        });

        btinsurance_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type must be set before agent_list runs, because the response handler branches
                // on the click_type argument, not on the field. A later search reuses that
                // argument too.
                type = "insurance";
                btrto_agent.setBackgroundResource(R.drawable.bg_rto_agent2);

                btinsurance_agent.setBackgroundResource(R.drawable.bt_insurance_agent2);
                if (InternetConnection.checkConnection(getActivity())) {
                    agent_list("", type);
                } else {
                    new ProjectUtils().no_internet(getActivity());
                }
            }
        });


        return rootView;
    }


    /**
     * Forces RTO mode: it sets type to "rto", starts a load with an empty search, and applies the
     * "1" background pair. The insurance button's listener applies the "2" pair.
     */
    public void defualt_calling(){
        type = "rto";
        agent_list("", type);
        btrto_agent.setBackgroundResource(R.drawable.bg_rto_agent1);

        btinsurance_agent.setBackgroundResource(R.drawable.bt_insurance_agent1);
    }
    /**
     * Sends search and the stored USER_ID as multipart form fields, with the stored USER_TOKEN as
     * a Bearer X-Authorization header. The request carries no kind. The response holds both kinds'
     * data, and click_type picks which of them to read. An empty search string is sent as "".
     */
    private void agent_list(String search, String click_type) {

        // Shown before the request. It is dismissed in onFailure, at the top of onResponse, and
        // again in the catch block, so an exception during parsing does not leave it showing.
        final ProgressBuilder progressDialog = new ProgressBuilder(getActivity());
        progressDialog.show();

        // A new client is built on every call, with 60-second connect, read and write timeouts.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("search", search)
                .addFormDataPart("login_id", PrefManager.getString(getActivity(), "USER_ID"))
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.api_local_url) + "agent/list")
                .method("POST", body)
                .addHeader("Accept", "application/json")
                .addHeader("X-Authorization", "Bearer " + PrefManager.getString(getActivity(), "USER_TOKEN"))
                .build();
        // enqueue runs the call asynchronously, and OkHttp invokes both callbacks off the main
        // thread. Each view change is therefore wrapped in runOnUiThread after checking
        // getActivity().
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Error
                if (null == getActivity()) {
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            System.out.println("buildingList_result=" + e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    progressDialog.dismiss();
                    // Reads the whole body as a string and trims it before parsing. A body that is
                    // not a JSON object makes the JSONObject constructor throw, and the catch
                    // block handles it.
                    String response_data = response.body().string().trim();
                    System.out.println("buildingList_result=" + response_data);
                    JSONObject object = null;
                    object = new JSONObject(response_data);
                    String status = object.optString("status");
                    String message = object.optString("message");
                    String code = object.optString("code");
                    // optString returns "" for a missing key. So a response without status fails
                    // this check and goes to the else branch, the same as status "false".
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject jsonObject;
                        if(click_type.equalsIgnoreCase("rto")) {
                            final List<RTOBean> rows = new ArrayList<>();
                            // "data" is read as a string and parsed again. If it is missing,
                            // optString gives "" and new JSONObject("") throws, so nothing is
                            // shown.
                            String data = object.optString("data");
                            jsonObject = new JSONObject(data);
                            String rto_agent_id = jsonObject.optString("rto_agent_id");
                            String rto_membership = jsonObject.optString("rto_membership");
                            // An empty id or "0" means no RTO agent record exists for this user.
                            // For example, "0" wires the button to open AddAgentActivity with id
                            // "add" and page "add", while "17" opens it with id "17" and page
                            // "edit". Both pass rto_membership along.
                            if (rto_agent_id.isEmpty() || rto_agent_id.equalsIgnoreCase("0")){
                                if (null == getActivity()) {
                                    return;
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            ivadd.setImageResource(R.drawable.add);
                                            tvadd.setText("RTO Agent sign up");

                                            rladd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(getActivity(), AddAgentActivity.class);
                                                    intent.putExtra("id", "add");
                                                    intent.putExtra("selected_type", "RTO agent Sign Up");
                                                    intent.putExtra("page", "add");
                                                    intent.putExtra("membership", rto_membership);
                                                    getActivity().startActivity(intent);

                                                }
                                            });

                                        }
                                    });
                                }

                            }else {
                                if (null == getActivity()) {
                                    return;
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            ivadd.setImageResource(R.drawable.edit);
                                            tvadd.setText("RTO Agent update");
                                            rladd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent= new Intent(getActivity(),AddAgentActivity.class);
                                                    intent.putExtra("id",rto_agent_id);
                                                    intent.putExtra("selected_type","RTO agent Update");
                                                    intent.putExtra("page","edit");
                                                    intent.putExtra("membership",rto_membership);
                                                    getActivity().startActivity(intent);
                                                }
                                            });
                                        }
                                    });
                                }
                            }

                            String rto = jsonObject.optString("rto");
                            // The "rto" value is parsed from its string form. A missing key again
                            // ends up in the catch block, after the button state has already been
                            // posted.
                            JSONArray data_array = new JSONArray(rto);
                            // The button keeps the add/update state set above.
                            if (data_array.length() == 0) {
                                if (null == getActivity()) {
                                    return;
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            beanList.clear();
                                            rv_user.getAdapter().notifyDataSetChanged();
                                            tvnodata.setVisibility(View.VISIBLE);
                                            rv_user.setVisibility(View.GONE);
                                            rv_user.removeAllViews();
                                        }
                                    });
                                }
                                // Stops after showing the empty state. No adapter swap happens and
                                // no search listener is installed by this load.
                                return;
                            }
                            for (int i = 0; i < data_array.length(); i++) {
                                // jsonObject is reused for each array element. The top-level id
                                // and membership values were read into locals before this loop, so
                                // overwriting it is harmless.
                                jsonObject = data_array.getJSONObject(i);
                                final String id = jsonObject.optString("id");
                                String login_id = jsonObject.optString("login_id");
                                String name = jsonObject.optString("name");
                                String phone = jsonObject.optString("phone");
                                String email = jsonObject.optString("email");
                                String state = jsonObject.optString("state");
                                String city = jsonObject.optString("city");
                                String rto_area = jsonObject.optString("rto_area");
                                String kyc_front_id = jsonObject.optString("kyc_front_id");
                                String kyc_back_id = jsonObject.optString("kyc_back_id");
                                String image = jsonObject.optString("image");
                                // This local type is the agent row's own field and shadows the
                                // fragment's type field inside the loop.
                                String type = jsonObject.optString("type");
                                String is_active = jsonObject.optString("is_active");
                                String created_at = jsonObject.optString("created_at");
                                String updated_at = jsonObject.optString("updated_at");
                                // getDouble throws when rating is missing or not a number. That
                                // JSONException ends the whole parse in the catch block: beanList
                                // keeps the rows it had and no UI update is posted. Every other
                                // field uses optString and becomes "" when missing.
                                Double rating = jsonObject.getDouble("rating");
                                // "##.#" keeps at most one decimal digit and drops a trailing
                                // zero. For example, 3.76 becomes "3.8" and 4.0 becomes "4".
                                DecimalFormat df2 = new DecimalFormat("##.#");

                                RTOBean sb = new RTOBean();
                                sb.setRating(df2.format(rating));
                                sb.setUpdated_at(updated_at);
                                sb.setCreated_at(created_at);
                                sb.setIs_active(is_active);
                                sb.setImage(image);
                                sb.setType(type);
                                sb.setKyc_back_id(kyc_back_id);
                                sb.setKyc_front_id(kyc_front_id);
                                sb.setRto_area(rto_area);
                                sb.setCity(city);
                                sb.setState(state);
                                sb.setEmail(email);
                                sb.setPhone(phone);
                                sb.setId(id);
                                sb.setLogin_id(login_id);
                                sb.setName(name);
                                rows.add(sb);
                            }
                            // Rows are handed to the UI thread as a finished list. beanList is
                            // replaced there in one step, so the adapter never sees a list that is
                            // half filled.
                            if (null == getActivity()) {
                                return;
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        beanList.clear();
                                        beanList.addAll(rows);
                                        tvnodata.setVisibility(View.GONE);
                                        rv_user.setVisibility(View.VISIBLE);
                                        // A new listener is installed on each successful load. It
                                        // captures this load's click_type, so a search repeats the
                                        // kind that was last loaded successfully.
                                        etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                            @Override
                                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                                    // Clears the list and notifies the current adapter
                                                    // before the request, so the old rows disappear
                                                    // while the search runs. The typed text is trimmed
                                                    // before it is sent.
                                                    beanList.clear();
                                                    rv_user.getAdapter().notifyDataSetChanged();
                                                    agent_list(etsearch.getText().toString().trim(), click_type);
                                                    // Returning true consumes only the search action.
                                                    // Any other editor action returns false and keeps
                                                    // its default handling.
                                                    return true;
                                                }
                                                return false;
                                            }
                                        });
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        // A new RTOAgentAdapter is created on each successful RTO
                                        // load. It is given the activity's support
                                        // FragmentManager, which the insurance adapter does not
                                        // receive.
                                        RTOAgentAdapter rtoAgentAdapter = new RTOAgentAdapter(beanList, getActivity(),fragmentManager);
                                        rv_user.setAdapter(rtoAgentAdapter);

                                    }
                                });
                            }
                        }else {
                            final List<RTOBean> rows = new ArrayList<>();
                            String data = object.optString("data");
                            jsonObject = new JSONObject(data);
                            String insurance_agent_id = jsonObject.optString("insurance_agent_id");
                            String insurance_membership = jsonObject.optString("insurance_membership");
                            // Same rule as the RTO branch, applied to insurance_agent_id. An empty
                            // id or "0" opens AddAgentActivity in add mode, and any other id opens
                            // it in edit mode with that id, passing insurance_membership.
                            if (insurance_agent_id.isEmpty() || insurance_agent_id.equalsIgnoreCase("0")){
                                if (null == getActivity()) {
                                    return;
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            ivadd.setImageResource(R.drawable.add);
                                            tvadd.setText("Insurance Agent sign up");

                                            rladd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(getActivity(), AddAgentActivity.class);
                                                    intent.putExtra("id", "add");
                                                    intent.putExtra("selected_type", "Insurance Agent");
                                                    intent.putExtra("page", "add");
                                                    intent.putExtra("membership", insurance_membership);
                                                    getActivity().startActivity(intent);

                                                }
                                            });

                                        }
                                    });
                                }

                            }else {
                                if (null == getActivity()) {
                                    return;
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            ivadd.setImageResource(R.drawable.edit);
                                            tvadd.setText("Insurance Agent update");
                                            rladd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent= new Intent(getActivity(),AddAgentActivity.class);
                                                    intent.putExtra("id",insurance_agent_id);
                                                    intent.putExtra("selected_type","Insurance Agent Update");
                                                    intent.putExtra("page","edit");
                                                    intent.putExtra("membership",insurance_membership);
                                                    getActivity().startActivity(intent);
                                                }
                                            });
                                        }
                                    });
                                }
                            }

                            String insurance = jsonObject.optString("insurance");
                            // The "insurance" value is parsed like "rto" above. A missing key
                            // throws into the catch block after the button state has been posted.
                            JSONArray data_array = new JSONArray(insurance);
                            // The button keeps the add/update state set above.
                            if (data_array.length() == 0) {
                                if (null == getActivity()) {
                                    return;
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            beanList.clear();
                                            rv_user.getAdapter().notifyDataSetChanged();
                                            tvnodata.setVisibility(View.VISIBLE);
                                            rv_user.setVisibility(View.GONE);
                                            rv_user.removeAllViews();
                                        }
                                    });
                                }
                                // As in the RTO branch, returning here leaves the previous adapter
                                // and the previous search listener in place.
                                return;
                            }

                            for (int i = 0; i < data_array.length(); i++) {
                                jsonObject = data_array.getJSONObject(i);
                                final String id = jsonObject.optString("id");
                                String login_id = jsonObject.optString("login_id");
                                String name = jsonObject.optString("name");
                                String phone = jsonObject.optString("phone");
                                String email = jsonObject.optString("email");
                                String state = jsonObject.optString("state");
                                String city = jsonObject.optString("city");
                                String rto_area = jsonObject.optString("rto_area");
                                String kyc_front_id = jsonObject.optString("kyc_front_id");
                                String kyc_back_id = jsonObject.optString("kyc_back_id");
                                String image = jsonObject.optString("image");
                                String type = jsonObject.optString("type");
                                String is_active = jsonObject.optString("is_active");
                                String created_at = jsonObject.optString("created_at");
                                String updated_at = jsonObject.optString("updated_at");
                                // As in the RTO branch, getDouble throws on a missing or
                                // non-numeric rating, and the catch block then drops the whole
                                // insurance response.
                                Double rating = jsonObject.getDouble("rating");
                                DecimalFormat df2 = new DecimalFormat("##.#");

                                RTOBean sb = new RTOBean();
                                sb.setRating(df2.format(rating));
                                sb.setUpdated_at(updated_at);
                                sb.setCreated_at(created_at);
                                sb.setIs_active(is_active);
                                sb.setImage(image);
                                sb.setType(type);
                                sb.setKyc_back_id(kyc_back_id);
                                sb.setKyc_front_id(kyc_front_id);
                                sb.setRto_area(rto_area);
                                sb.setCity(city);
                                sb.setState(state);
                                sb.setEmail(email);
                                sb.setPhone(phone);
                                sb.setId(id);
                                sb.setLogin_id(login_id);
                                sb.setName(name);
                                rows.add(sb);
                            }
                            if (null == getActivity()) {
                                return;
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        beanList.clear();
                                        beanList.addAll(rows);
                                        // This listener captures click_type "insurance", so
                                        // searches keep loading insurance agents until another
                                        // load installs a new listener.
                                        etsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                            @Override
                                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                                    beanList.clear();
                                                    rv_user.getAdapter().notifyDataSetChanged();
                                                    agent_list(etsearch.getText().toString().trim(), click_type);
                                                    return true;
                                                }
                                                return false;
                                            }
                                        });

                                        tvnodata.setVisibility(View.GONE);
                                        rv_user.setVisibility(View.VISIBLE);
                                        // Sets and notifies adapterRTOagent, the
                                        // InsuranceAgentAdapter built over beanList in
                                        // onCreateView, in place of an RTO load's adapter.
                                        rv_user.setAdapter(adapterRTOagent);
                                        adapterRTOagent.notifyDataSetChanged();

                                    }
                                });
                            }
                        }
                    } else {
                        // Codes 422 and 403 are handed, with the server's message, to
                        // ProjectUtils.Authorization on the UI thread. Any other failed status
                        // only shows the no-data text and hides the list, without clearing
                        // beanList.
                        if (code.equalsIgnoreCase("422") || code.equalsIgnoreCase("403")) {
                            if (null == getActivity()) {
                                return;
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        new ProjectUtils().Authorization(getActivity(), message);
                                    }
                                });
                            }
                        } else {
                            if (null == getActivity()) {
                                return;
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        tvnodata.setVisibility(View.VISIBLE);
                                        rv_user.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or its key listener would
        // not receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up event of BACK is handled. It opens NavigationActivity with an
                // empty "page" extra and finishes the host activity. Returning true consumes the
                // event, while other keys and every key-down event return false and are handled by
                // default.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Intent intent = new Intent(getActivity(), NavigationActivity.class);
                        intent.putExtra("page", "");
                        startActivity(intent);
                        getActivity().finish();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

}
