package com.obvivia.vehicledunia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.activity.AddAgentActivity;
import com.obvivia.vehicledunia.activity.AgentDetailActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.fragment.NewRTOAgentFragment;
import com.obvivia.vehicledunia.util.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

public class AgentLoanTest extends AppTestBase {

    /** Signs in, opens the home screen and taps the RTO tab; returns the agents fragment's view. */
    private android.view.View openRtoTab() {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra("page", "")).setup().get();
        nav.findViewById(R.id.rlnotication).performClick();
        Fragment[] f = new Fragment[1];
        waitFor(() -> (f[0] = nav.getSupportFragmentManager().findFragmentById(R.id.ll_home)) instanceof NewRTOAgentFragment
                && f[0].getView() != null);
        return f[0].getView();
    }

    /** The texts of every row of a list, each bound as the app binds it. */
    private static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = rv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            rows.add(String.join(" ", visibleTexts(row(rv, i))));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static android.view.View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(position));
        rv.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Registers another user and makes them an agent on the stand-in; returns the agent id. */
    private String agent(String name, String phone, String type) throws Exception {
        JSONObject user = register(name, phone);
        return post("agent/add", user.getString("token"), "id", "add", "login_id", user.getString("id"), "type", type,
                "name", name, "phone", phone, "email", phone + "@mail.test", "state", "Gujarat", "city", "Surat",
                "rto_area", "GJ05").getJSONObject("data").getString("agent_id");
    }

    private static void search(android.view.View tab, String text) {
        EditText search = tab.findViewById(R.id.etsearch);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void theRtoTabListsRtoAndInsuranceAgentsAndOpensAnAgentOrTheDialer() throws Exception {
        signIn("Ravi Patel", "9876500011");
        android.view.View tab = openRtoTab();
        RecyclerView rv = tab.findViewById(R.id.rv_user);
        waitFor(() -> rows(rv).size() == 3);
        assertTrue(rows(rv).get(0).startsWith("Vikas Kulkarni Pune 9812340001 0"));
        assertEquals("RTO Agent sign up", ((TextView) tab.findViewById(R.id.tvadd)).getText().toString());

        tab.findViewById(R.id.btinsurance_agent).performClick();
        waitFor(() -> rows(rv).size() == 2 && rows(rv).get(0).startsWith("Harish Rao"));
        assertTrue(rows(rv).get(1).startsWith("Nisha Desai Surat"));
        assertEquals("Insurance Agent sign up", ((TextView) tab.findViewById(R.id.tvadd)).getText().toString());

        row(rv, 0).findViewById(R.id.tvmobile).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9812340003", dial.getDataString());
        row(rv, 0).performClick();
        Intent detail = nextStarted();
        assertEquals(AgentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));
        assertEquals("Insurance Agents", detail.getStringExtra("page"));
    }

    /** A phone-sized screen: Robolectric's default leaves the list less than one row high. */
    @Test
    @Config(qualifiers = "h800dp")
    public void searchFiltersAndScrollingToTheEndAppendsTheNextPage() throws Exception {
        for (int i = 0; i < 9; i++) {
            agent("Agent Number" + i, "98100000" + (10 + i), "rto");
        }
        signIn("Ravi Patel", "9876500012");
        android.view.View tab = openRtoTab();
        RecyclerView rv = tab.findViewById(R.id.rv_user);
        waitFor(() -> rows(rv).size() == 10);
        rv.scrollToPosition(9);
        waitFor(() -> rows(rv).size() == 12);
        assertTrue(rows(rv).get(11).startsWith("Agent Number8"));

        search(tab, "Kulkarni");
        waitFor(() -> rows(rv).size() == 1 && rows(rv).get(0).startsWith("Vikas Kulkarni"));
        search(tab, "nobody");
        waitFor(() -> "You have no RTO Agent yet!".equals(((TextView) tab.findViewById(R.id.tvnodata)).getText().toString()));
        assertEquals(0, rows(rv).size());
    }

    @Test
    public void anAgentKeepsTheUpdateControlWhenASearchFindsNobody() throws Exception {
        String me = signIn("Ravi Patel", "9876500013");
        String mine = post("agent/add", PrefManager.getString(app, "USER_TOKEN"), "id", "add", "login_id", me, "type", "rto", "name", "Ravi Patel",
                "phone", "9876500013", "email", "ravi@mail.test", "state", "Gujarat", "city", "Surat", "rto_area", "GJ05")
                .getJSONObject("data").getString("agent_id");
        android.view.View tab = openRtoTab();
        TextView control = tab.findViewById(R.id.tvadd);
        waitFor(() -> control.getText().toString().equals("RTO Agent update"));
        search(tab, "nobody");
        waitFor(() -> ((TextView) tab.findViewById(R.id.tvnodata)).getText().length() > 0);
        assertEquals("RTO Agent update", control.getText().toString());
        tab.findViewById(R.id.rladd).performClick();
        Intent edit = nextStarted();
        assertEquals(AddAgentActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(mine, edit.getStringExtra("id"));
        assertEquals("edit", edit.getStringExtra("page"));
    }
}
