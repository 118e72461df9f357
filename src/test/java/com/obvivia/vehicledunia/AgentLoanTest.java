package com.obvivia.vehicledunia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.activity.AddAgentActivity;
import com.obvivia.vehicledunia.activity.AgentDetailActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.activity.ViewAllAgentReviewActivity;
import com.obvivia.vehicledunia.fragment.NewRTOAgentFragment;
import com.obvivia.vehicledunia.util.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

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

    /** Stores a registered user's sign-in as the OTP screen does. */
    private void use(JSONObject user) throws Exception {
        PrefManager.setString(app, "IS_USER_LOGGED_IN", "true");
        PrefManager.setString(app, "LOGIN_TYPE", "mobile");
        PrefManager.setString(app, "USER_ID", user.getString("id"));
        PrefManager.setString(app, "USER_TOKEN", user.getString("token"));
        PrefManager.setString(app, "USER_NAME", user.getString("name"));
    }

    private JSONObject review(String agentId, String name, String phone, String rate, String text) throws Exception {
        JSONObject user = register(name, phone);
        assertEquals("true", post("add-agent-review", user.getString("token"), "comments", text, "rate", rate,
                "agent_id", agentId, "login_id", user.getString("id")).getString("status"));
        return user;
    }

    private AgentDetailActivity agentPage(Intent intent) {
        AgentDetailActivity page = Robolectric.buildActivity(AgentDetailActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) page.findViewById(R.id.tvreviews)).getText().length() > 0);
        return page;
    }

    private static float stars(android.app.Activity page) {
        return ((RatingBar) page.findViewById(R.id.rbview)).getRating();
    }

    @Test
    public void theAgentPageShowsRatingAndReviewsAndAllReviewsOpenFromIt() throws Exception {
        review("1", "Meena Joshi", "9876500021", "5.0", "Quick RC transfer");
        review("1", "Karan Shah", "9876500022", "3.0", "Slow but done");
        signIn("Ravi Patel", "9876500023");
        android.view.View tab = openRtoTab();
        RecyclerView list = tab.findViewById(R.id.rv_user);
        waitFor(() -> rows(list).size() == 3);
        assertTrue(rows(list).get(0).startsWith("Vikas Kulkarni Pune 9812340001 4"));
        row(list, 0).performClick();
        AgentDetailActivity page = agentPage(nextStarted());
        assertEquals(List.of("RTO Agents", "Vikas Kulkarni", "9812340001", "MH12 Pune Pune Maharashtra", "2 Reviews",
                "Write a review"), visibleTexts(page.findViewById(android.R.id.content)).subList(0, 6));
        assertEquals(4.0f, stars(page), 0.01);
        assertEquals(List.of("Karan Shah Slow but done", "Meena Joshi Quick RC transfer"), rows(page.findViewById(R.id.rv_user)));

        page.findViewById(R.id.tvallreview).performClick();
        Intent all = nextStarted();
        assertEquals("0", all.getStringExtra("login_id"));
        ViewAllAgentReviewActivity reviews = Robolectric.buildActivity(ViewAllAgentReviewActivity.class, all).setup().get();
        RecyclerView rv = reviews.findViewById(R.id.rv_user);
        waitFor(() -> rows(rv).size() == 2);
        assertEquals("Meena Joshi Quick RC transfer", rows(rv).get(1));
    }

    @Test
    public void aReviewWithStarsShowsOnTheAgentPageAndChangesTheRating() throws Exception {
        review("2", "Meena Joshi", "9876500031", "5.0", "Very helpful");
        signIn("Ravi Patel", "9876500032");
        AgentDetailActivity page = agentPage(new Intent(app, AgentDetailActivity.class).putExtra("page", "RTO Agents").putExtra("id", "2"));
        assertEquals(5.0f, stars(page), 0.01);
        page.findViewById(R.id.tvwrite_review).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ravi Patel", ((TextView) popup.findViewById(R.id.tvusername)).getText().toString());
        ((RatingBar) popup.findViewById(R.id.rbview)).setRating(2f);
        ((EditText) popup.findViewById(R.id.etcomment)).setText("Took two weeks");
        popup.findViewById(R.id.btpost).performClick();
        AgentDetailActivity again = agentPage(nextStarted());
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        assertEquals("2 Reviews", ((TextView) again.findViewById(R.id.tvreviews)).getText().toString());
        assertEquals(3.5f, stars(again), 0.01);
        assertEquals("Ravi Patel Took two weeks", rows(again.findViewById(R.id.rv_user)).get(0));
    }

    /** Clicks a review row's menu and picks the item the popup offers. */
    private static AlertDialog reviewMenu(RecyclerView rv, int menuItem) {
        rv.getChildAt(0).findViewById(R.id.ivthreedot).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(1, menu.getMenu().size());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItem));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theAgentDeletesAReviewAndAnotherUserReportsOne() throws Exception {
        JSONObject owner = register("Sunil Agent", "9876500041");
        String agentId = post("agent/add", owner.getString("token"), "id", "add", "login_id", owner.getString("id"),
                "type", "insurance", "name", "Sunil Agent", "phone", "9876500041", "email", "sunil@mail.test",
                "state", "Gujarat", "city", "Surat", "rto_area", "").getJSONObject("data").getString("agent_id");
        review(agentId, "Meena Joshi", "9876500042", "1.0", "Rude");
        Intent open = new Intent(app, AgentDetailActivity.class).putExtra("page", "Insurance Agents").putExtra("id", agentId);

        signIn("Ravi Patel", "9876500043");
        AgentDetailActivity page = agentPage(open);
        AlertDialog report = reviewMenu(page.findViewById(R.id.rv_user), R.id.menu_review);
        ((EditText) report.findViewById(R.id.etcomment)).setText("Not a customer");
        report.findViewById(R.id.btpost).performClick();
        assertEquals(AgentDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Review reported", ShadowToast.getTextOfLatestToast());

        use(owner);
        AgentDetailActivity own = agentPage(open);
        assertEquals(android.view.View.INVISIBLE, own.findViewById(R.id.tvwrite_review).getVisibility());
        AlertDialog confirm = reviewMenu(own.findViewById(R.id.rv_user), R.id.menu_delete);
        assertEquals("Are you sure you want to delete?", ((TextView) confirm.findViewById(R.id.tv)).getText().toString());
        confirm.findViewById(R.id.tvyes).performClick();
        AgentDetailActivity after = agentPage(nextStarted());
        assertEquals("Review deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("0 Reviews", ((TextView) after.findViewById(R.id.tvreviews)).getText().toString());
        assertEquals(0, post("agent-review", owner.getString("token"), "agent_id", agentId)
                .getJSONObject("data").getJSONArray("comments").length());
    }
}
