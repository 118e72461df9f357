/*
 * Robolectric tests of the RTO and insurance agent lists, agent pages with reviews, agent sign-up,
 * the loan enquiry, loan application and DSA forms. Lists are checked by binding each adapter
 * position into a fresh holder, so rows off screen count too; each row reads as its visible texts
 * joined by spaces. Screens are chained by taking the Intent each click starts and building the
 * next Activity from it. Backend state is prepared by registering other users and posting to the
 * backend directly, and read back the same way afterwards. The tests expect three agents on the
 * RTO tab and two on the insurance tab before any are added.
 */
package com.obvivia.vehicledunia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.activity.AddAgentActivity;
import com.obvivia.vehicledunia.activity.AgentDetailActivity;
import com.obvivia.vehicledunia.activity.ApplyLoanActivity;
import com.obvivia.vehicledunia.activity.LoanActivity;
import com.obvivia.vehicledunia.activity.LoansActivity;
import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.activity.ViewAllAgentReviewActivity;
import com.obvivia.vehicledunia.adapter.RTOAgentReviewAdapter;
import com.obvivia.vehicledunia.beans.HomeLoanBanner;
import com.obvivia.vehicledunia.beans.RTOCommentBean;
import com.obvivia.vehicledunia.fragment.HomeFragment;
import com.obvivia.vehicledunia.fragment.NewRTOAgentFragment;
import com.obvivia.vehicledunia.util.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AgentLoanTest extends AppTestBase {

    /** Signs in, opens the home screen and taps the RTO tab; returns the agents fragment's view. */
    private View openRtoTab() {
        // The control with id rlnotication is the one that brings up the agents fragment.
        NavigationActivity nav = home();
        nav.findViewById(R.id.rlnotication).performClick();
        return shown(nav, NewRTOAgentFragment.class).getView();
    }

    /** The texts of every row of a list, each bound as the app binds it. */
    private static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = rv.getAdapter();
        // A null adapter, as before the first load, gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Binding a fresh holder, instead of reading attached children, also counts rows that
            // are not laid out on screen.
            rows.add(String.join(" ", visibleTexts(bound(rv, i))));
        }
        return rows;
    }

    /** A fresh row of the list bound to this position, as the adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View bound(RecyclerView rv, int position) {
        // The holder is never attached to the list, yet click listeners set during binding still
        // run on performClick.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(position));
        rv.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Registers another user and makes them an agent on the stand-in; returns the agent id. */
    private String agent(String name, String phone, String type) throws Exception {
        // Each agent needs its own user, because agent/add is posted with that user's token and
        // id.
        JSONObject user = register(name, phone);
        // The id value add creates a new record. The response carries the new agent's id, which is
        // returned.
        return post("agent/add", user.getString("token"), "id", "add", "login_id", user.getString("id"), "type", type,
                "name", name, "phone", phone, "email", phone + "@mail.test", "state", "Gujarat", "city", "Surat",
                "rto_area", "GJ05").getJSONObject("data").getString("agent_id");
    }

    @Test
    public void theRtoTabListsRtoAndInsuranceAgentsAndOpensAnAgentOrTheDialer() throws Exception {
        signIn("Ravi Patel", "9876500011");
        View tab = openRtoTab();
        RecyclerView rv = tab.findViewById(R.id.rv_user);
        // Waits for the first load, whose three rows are the agents present before the test.
        waitFor(() -> rows(rv).size() == 3);
        // A row reads name, city, phone and rating. The trailing 0 is the rating of an agent
        // without reviews.
        assertTrue(rows(rv).get(0).startsWith("Vikas Kulkarni Pune 9812340001 0"));
        assertEquals("RTO Agent sign up", ((TextView) tab.findViewById(R.id.tvadd)).getText().toString());

        // Switching the kind reloads the list and relabels the sign-up control for that kind.
        tab.findViewById(R.id.btinsurance_agent).performClick();
        waitFor(() -> rows(rv).size() == 2 && rows(rv).get(0).startsWith("Harish Rao"));
        assertTrue(rows(rv).get(1).startsWith("Nisha Desai Surat"));
        assertEquals("Insurance Agent sign up", ((TextView) tab.findViewById(R.id.tvadd)).getText().toString());

        // The phone field of a row opens the dialer with that number; it does not place a call.
        bound(rv, 0).findViewById(R.id.tvmobile).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9812340003", dial.getDataString());
        // Tapping elsewhere on the row opens the agent page with the agent id and the list's page
        // title.
        bound(rv, 0).performClick();
        Intent detail = nextStarted();
        assertEquals(AgentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));
        assertEquals("Insurance Agents", detail.getStringExtra("page"));
    }

    /** A phone-sized screen: Robolectric's default leaves the list less than one row high. */
    @Test
    @Config(qualifiers = "h800dp")
    public void searchFiltersAndScrollingToTheEndAppendsTheNextPage() throws Exception {
        // Nine added agents plus the three present make twelve RTO agents, two more than a first
        // page of ten.
        for (int i = 0; i < 9; i++) {
            agent("Agent Number" + i, "98100000" + (10 + i), "rto");
        }
        signIn("Ravi Patel", "9876500012");
        View tab = openRtoTab();
        RecyclerView rv = tab.findViewById(R.id.rv_user);
        waitFor(() -> rows(rv).size() == 10);
        // Showing the last loaded row triggers the next page, which appends the remaining two.
        rv.scrollToPosition(9);
        waitFor(() -> rows(rv).size() == 12);
        // The last agent added comes last, after all earlier ones.
        assertTrue(rows(rv).get(11).startsWith("Agent Number8"));

        // A search replaces the list with the matches only.
        search(tab, "Kulkarni");
        waitFor(() -> rows(rv).size() == 1 && rows(rv).get(0).startsWith("Vikas Kulkarni"));
        search(tab, "nobody");
        // A search with no match shows the empty message and leaves no rows.
        waitFor(() -> "You have no RTO Agent yet!".equals(((TextView) tab.findViewById(R.id.tvnodata)).getText().toString()));
        assertEquals(0, rows(rv).size());
    }

    @Test
    public void anAgentKeepsTheUpdateControlWhenASearchFindsNobody() throws Exception {
        String me = signIn("Ravi Patel", "9876500013");
        // Registers the signed-in user as an RTO agent, so the tab treats them as an agent.
        String mine = post("agent/add", PrefManager.getString(app, "USER_TOKEN"), "id", "add", "login_id", me, "type", "rto", "name", "Ravi Patel",
                "phone", "9876500013", "email", "ravi@mail.test", "state", "Gujarat", "city", "Surat", "rto_area", "GJ05")
                .getJSONObject("data").getString("agent_id");
        View tab = openRtoTab();
        TextView control = tab.findViewById(R.id.tvadd);
        // For an agent, the control reads update instead of sign up.
        waitFor(() -> control.getText().toString().equals("RTO Agent update"));
        search(tab, "nobody");
        waitFor(() -> ((TextView) tab.findViewById(R.id.tvnodata)).getText().length() > 0);
        // An empty search result must not reset the control to its sign-up text.
        assertEquals("RTO Agent update", control.getText().toString());
        tab.findViewById(R.id.rladd).performClick();
        Intent edit = nextStarted();
        assertEquals(AddAgentActivity.class.getName(), edit.getComponent().getClassName());
        // Tapping the control opens the form in edit mode for the user's own agent record.
        assertEquals(mine, edit.getStringExtra("id"));
        assertEquals("edit", edit.getStringExtra("page"));
    }

    /** Whether a loading dialog (a spinner alone) is up. */
    private static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The loading dialog is told apart from other dialogs by a ProgressBar as the first
            // child of its content.
            if (d.isShowing() && ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar) {
                return true;
            }
        }
        return false;
    }

    /** Twelve RTO agents on a phone-sized screen: the first page of ten does not fit, as above. */
    @Test
    @Config(qualifiers = "h800dp")
    public void aTabSwitchShowsOnlyTheFirstPageAndItsRowsArriveOnTheMainThread() throws Exception {
        for (int i = 0; i < 9; i++) {
            agent("Agent Number" + i, "98100000" + (10 + i), "rto");
        }
        signIn("Ravi Patel", "9876500014");
        View tab = openRtoTab();
        RecyclerView rv = tab.findViewById(R.id.rv_user);
        waitFor(() -> rows(rv).size() == 10);
        // After the switch, the test polls from its own thread for up to two seconds.
        tab.findViewById(R.id.btinsurance_agent).performClick();
        // The main thread does not run meanwhile, so the list must stay as the click left it.
        long end = System.currentTimeMillis() + 2000;
        while (rv.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The click emptied the list at once. No rows of the new kind may appear until the main
        // thread handles the response.
        assertEquals(0, rv.getAdapter().getItemCount());
        // Once the main thread handles it, the two insurance agents show and the loading dialog
        // closes.
        waitFor(() -> rows(rv).size() == 2 && !loading());

        tab.findViewById(R.id.btrto_agent).performClick();
        // Switching back loads only the first page of ten, not all twelve agents.
        waitFor(() -> rows(rv).size() >= 10 && !loading());
        assertEquals(10, rows(rv).size());
        assertTrue(rows(rv).get(0).startsWith("Vikas Kulkarni"));
    }

    @Test
    public void anExpiredSessionOnTheAgentsTabLeavesNoLoadingDialogBehindTheLoginPrompt() throws Exception {
        signIn("Ravi Patel", "9876500015");
        View tab = openRtoTab();
        RecyclerView rv = tab.findViewById(R.id.rv_user);
        waitFor(() -> rows(rv).size() == 3 && !loading());
        // Invalidates the session behind the app's back, so the next list call is rejected.
        post("user/logout", token(), "login_id", "");
        search(tab, "Kulkarni");
        // Dismisses the session dialog. The loading dialog opened for the search must also be
        // closed, not left behind it.
        dialog(R.id.btok);
        assertFalse(loading());
    }

    private void review(String agentId, String name, String phone, String rate, String text) throws Exception {
        JSONObject user = register(name, phone);
        // Each review comes from its own newly registered user. The helper fails at once if the
        // backend refuses the review.
        assertEquals("true", post("add-agent-review", user.getString("token"), "comments", text, "rate", rate,
                "agent_id", agentId, "login_id", user.getString("id")).getString("status"));
    }

    private AgentDetailActivity agentPage(Intent intent) {
        AgentDetailActivity page = Robolectric.buildActivity(AgentDetailActivity.class, intent).setup().get();
        // The review count label stays empty until the agent detail response has been applied.
        waitFor(() -> ((TextView) page.findViewById(R.id.tvreviews)).getText().length() > 0);
        return page;
    }

    private static float stars(Activity page) {
        return ((RatingBar) page.findViewById(R.id.rbview)).getRating();
    }

    @Test
    public void theAgentPageShowsRatingAndReviewsAndAllReviewsOpenFromIt() throws Exception {
        // Two reviews for the agent with id 1, rated 5 and 3, average (5 + 3) / 2 = 4.
        review("1", "Meena Joshi", "9876500021", "5.0", "Quick RC transfer");
        review("1", "Karan Shah", "9876500022", "3.0", "Slow but done");
        signIn("Ravi Patel", "9876500023");
        View tab = openRtoTab();
        RecyclerView list = tab.findViewById(R.id.rv_user);
        waitFor(() -> rows(list).size() == 3);
        // The list row shows that average as 4.
        assertTrue(rows(list).get(0).startsWith("Vikas Kulkarni Pune 9812340001 4"));
        bound(list, 0).performClick();
        AgentDetailActivity page = agentPage(nextStarted());
        // The first six visible texts are the page title, name, phone, area line, review count and
        // the write control.
        assertEquals(List.of("RTO Agents", "Vikas Kulkarni", "9812340001", "MH12 Pune Pune Maharashtra", "2 Reviews",
                "Write a review"), visibleTexts(page.findViewById(android.R.id.content)).subList(0, 6));
        assertEquals(4.0f, stars(page), 0.01);
        // Reviews are listed newest first.
        assertEquals(List.of("Karan Shah Slow but done", "Meena Joshi Quick RC transfer"), rows(page.findViewById(R.id.rv_user)));

        page.findViewById(R.id.tvallreview).performClick();
        Intent all = nextStarted();
        // The test expects the all-reviews screen to receive login_id 0.
        assertEquals("0", all.getStringExtra("login_id"));
        ViewAllAgentReviewActivity reviews = Robolectric.buildActivity(ViewAllAgentReviewActivity.class, all).setup().get();
        RecyclerView rv = reviews.findViewById(R.id.rv_user);
        waitFor(() -> rows(rv).size() == 2);
        // The all-reviews screen lists the same two reviews, with the older one second.
        assertEquals("Meena Joshi Quick RC transfer", rows(rv).get(1));
    }

    @Test
    public void aReviewRowReusedForAReviewWithoutACommentHidesTheOldComment() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(host);
        parent.setLayoutManager(new LinearLayoutManager(host));
        // Two reviews for one holder: the first has a comment, the second has the text null that a
        // missing comment turns into.
        RTOAgentReviewAdapter adapter = new RTOAgentReviewAdapter(new ArrayList<>(List.of(reviewBean("Quick RC transfer"),
                reviewBean("null"))), host, null, "1", "RTO Agents", "0");
        RTOAgentReviewAdapter.MyViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        // Binding the same holder again mimics recycling, and the comment left from the first
        // binding must be hidden.
        adapter.onBindViewHolder(holder, 1);
        // Only the name stays visible, since the rating bar shows no text.
        assertEquals(List.of("Karan Shah"), visibleTexts(holder.itemView));
    }

    /** A review as the agent page reads it; a comment the server sends as null arrives as "null". */
    private static RTOCommentBean reviewBean(String comment) {
        RTOCommentBean bean = new RTOCommentBean();
        bean.setName("Karan Shah");
        bean.setComment(comment);
        bean.setRate("3.0");
        bean.setImage("");
        return bean;
    }

    @Test
    public void aReviewWithStarsShowsOnTheAgentPageAndChangesTheRating() throws Exception {
        // One 5-star review from another user gives the agent with id 2 an average of 5.
        review("2", "Meena Joshi", "9876500031", "5.0", "Very helpful");
        signIn("Ravi Patel", "9876500032");
        AgentDetailActivity page = agentPage(new Intent(app, AgentDetailActivity.class).putExtra("page", "RTO Agents").putExtra("id", "2"));
        assertEquals(5.0f, stars(page), 0.01);
        page.findViewById(R.id.tvwrite_review).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The popup shows the name of the signed-in user.
        assertEquals("Ravi Patel", ((TextView) popup.findViewById(R.id.tvusername)).getText().toString());
        ((RatingBar) popup.findViewById(R.id.rbview)).setRating(2f);
        ((EditText) popup.findViewById(R.id.etcomment)).setText("Took two weeks");
        // Posting restarts the agent page instead of refreshing it in place.
        popup.findViewById(R.id.btpost).performClick();
        AgentDetailActivity again = agentPage(nextStarted());
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        assertEquals("2 Reviews", ((TextView) again.findViewById(R.id.tvreviews)).getText().toString());
        // The new 2-star review with the earlier 5 gives (5 + 2) / 2 = 3.5, and the new review is
        // listed first.
        assertEquals(3.5f, stars(again), 0.01);
        assertEquals("Ravi Patel Took two weeks", rows(again.findViewById(R.id.rv_user)).get(0));
    }

    /** Clicks a review row's menu and picks the item the popup offers. */
    private static AlertDialog reviewMenu(RecyclerView rv, int menuItem) {
        // Needs the list laid out, because getChildAt reads the first attached row.
        rv.getChildAt(0).findViewById(R.id.ivthreedot).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu offers exactly one item, chosen by whether the viewer owns the agent record.
        assertEquals(1, menu.getMenu().size());
        // Calls the popup's listener directly, since the items of a shown PopupMenu cannot be
        // clicked through views here.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItem));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theAgentDeletesAReviewAndAnotherUserReportsOne() throws Exception {
        JSONObject owner = register("Sunil Agent", "9876500041");
        // An insurance agent with an empty RTO area, owned by a registered user whose session the
        // test takes over later.
        String agentId = post("agent/add", owner.getString("token"), "id", "add", "login_id", owner.getString("id"),
                "type", "insurance", "name", "Sunil Agent", "phone", "9876500041", "email", "sunil@mail.test",
                "state", "Gujarat", "city", "Surat", "rto_area", "").getJSONObject("data").getString("agent_id");
        review(agentId, "Meena Joshi", "9876500042", "1.0", "Rude");
        // The same Intent opens the page for both viewers.
        Intent open = new Intent(app, AgentDetailActivity.class).putExtra("page", "Insurance Agents").putExtra("id", agentId);

        signIn("Ravi Patel", "9876500043");
        AgentDetailActivity page = agentPage(open);
        // A user other than the owner gets only the report item, which opens a dialog asking for
        // the reason.
        AlertDialog report = reviewMenu(page.findViewById(R.id.rv_user), R.id.menu_review);
        ((EditText) report.findViewById(R.id.etcomment)).setText("Not a customer");
        report.findViewById(R.id.btpost).performClick();
        // Reporting restarts the agent page and shows the toast.
        assertEquals(AgentDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Review reported", ShadowToast.getTextOfLatestToast());

        // Switches the session to the agent's own user.
        signIn(owner);
        AgentDetailActivity own = agentPage(open);
        // The owner cannot review their own record: the write control is invisible, but it still
        // takes up its space.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.tvwrite_review).getVisibility());
        // The owner's one item is delete, which asks for confirmation first.
        AlertDialog confirm = reviewMenu(own.findViewById(R.id.rv_user), R.id.menu_delete);
        assertEquals("Are you sure you want to delete?", ((TextView) confirm.findViewById(R.id.tv)).getText().toString());
        confirm.findViewById(R.id.tvyes).performClick();
        AgentDetailActivity after = agentPage(nextStarted());
        assertEquals("Review deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("0 Reviews", ((TextView) after.findViewById(R.id.tvreviews)).getText().toString());
        // The backend holds no reviews for the agent any more.
        assertEquals(0, post("agent-review", owner.getString("token"), "agent_id", agentId)
                .getJSONObject("data").getJSONArray("comments").length());
    }

    /** Waits for the agents fragment a NavigationActivity intent opens. */
    private View agentsTab(Intent intent) {
        // The page extra of the Intent picks which fragment the home screen shows first.
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        return shown(nav, NewRTOAgentFragment.class).getView();
    }

    @Test
    public void aUserSignsUpAsAnAgentShowsInTheListAndThenUpdatesTheProfile() throws Exception {
        signIn("Ravi Patel", "9876500051");
        View tab = openRtoTab();
        TextView control = tab.findViewById(R.id.tvadd);
        waitFor(() -> rows(tab.findViewById(R.id.rv_user)).size() == 3);
        // The new user is not an agent yet, so the control offers sign up.
        assertEquals("RTO Agent sign up", control.getText().toString());
        tab.findViewById(R.id.rladd).performClick();
        AddAgentActivity form = Robolectric.buildActivity(AddAgentActivity.class, nextStarted()).setup().get();
        // Opened from the RTO tab, the form starts with the RTO type chosen.
        assertEquals("RTO agent Sign Up", text(form, R.id.tvheading));
        assertEquals("RTO Agent", text(form, R.id.type));
        type(form, R.id.etname, "Ravi Patel");
        type(form, R.id.etphone, "98765");
        form.findViewById(R.id.btsave).performClick();
        // A phone that is too short is refused with a toast before the other fields are checked.
        assertEquals("Please enter 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etphone, "9876500051");
        type(form, R.id.etemail, "ravi@mail.test");
        type(form, R.id.actv_state, "Gujarat");
        type(form, R.id.actv_city, "Surat");
        // The district field takes the area code followed by the city.
        type(form, R.id.actv_district_name, "GJ05 Surat");
        form.findViewById(R.id.btsave).performClick();
        // Saving returns to the home screen with page set to agent, which opens the agents tab.
        Intent back = nextStarted();
        assertEquals("agent", back.getStringExtra("page"));
        assertEquals("Agent profile saved", ShadowToast.getTextOfLatestToast());

        View agents = agentsTab(back);
        RecyclerView rv = agents.findViewById(R.id.rv_user);
        waitFor(() -> rows(rv).size() == 4);
        // The new agent is added after the three already present.
        assertTrue(rows(rv).get(3).startsWith("Ravi Patel Surat 9876500051"));
        assertEquals("RTO Agent update", ((TextView) agents.findViewById(R.id.tvadd)).getText().toString());

        agents.findViewById(R.id.rladd).performClick();
        Intent update = nextStarted();
        // In update mode the form is opened with the update heading as selected_type, together
        // with the agent id.
        assertEquals("RTO agent Update", update.getStringExtra("selected_type"));
        AddAgentActivity edit = Robolectric.buildActivity(AddAgentActivity.class, update).setup().get();
        // The edit form fetches the saved record before filling its fields.
        waitFor(() -> text(edit, R.id.etname).equals("Ravi Patel"));
        assertEquals("GJ05 Surat", text(edit, R.id.actv_district_name));
        type(edit, R.id.etname, "Ravi K Patel");
        edit.findViewById(R.id.type).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The type is changed through the popup's listener, as with the review menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_both));
        edit.findViewById(R.id.btsave).performClick();
        assertEquals("agent", nextStarted().getStringExtra("page"));
        // Reads the saved record back from the backend to confirm both changes.
        JSONObject saved = post("agent/detail", PrefManager.getString(app, "USER_TOKEN"), "agent_id", update.getStringExtra("id"))
                .getJSONObject("data").getJSONObject("agentdetails");
        assertEquals("Ravi K Patel", saved.getString("name"));
        assertEquals("both", saved.getString("type"));
    }

    /** Signs in and opens the home tab; returns its view. */
    private View homeTab() throws Exception {
        // Every test that uses this helper signs in with the same number.
        signIn("Ravi Patel", "9876500061");
        return shown(home(), HomeFragment.class).getView();
    }

    private static String submitFor(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Returns the latest toast, which is stale if the click shows none. Checks in a row
        // therefore each expect a different message.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aLoanEnquiryNeedsEveryFieldAndEndsWithTheThankYou() throws Exception {
        homeTab().findViewById(R.id.btclickhere).performClick();
        LoanActivity loan = Robolectric.buildActivity(LoanActivity.class, nextStarted()).setup().get();
        AutoCompleteTextView state = loan.findViewById(R.id.actv_state), city = loan.findViewById(R.id.actv_city);
        // Both lists load asynchronously, so the test waits for both adapters.
        waitFor(() -> state.getAdapter() != null && city.getAdapter() != null);
        // The loaded state list has the expected state at position 1, and the city list has seven
        // entries.
        assertEquals("Gujarat", state.getAdapter().getItem(1));
        assertEquals(7, city.getAdapter().getCount());

        // Fields are checked in this order: name, mobile, state, city and type. Each submit names
        // only the first one missing.
        assertEquals("Please enter fullname", submitFor(loan, R.id.btsubmit));
        type(loan, R.id.etfullname, "Ravi Patel");
        type(loan, R.id.etphone, "98765");
        assertEquals("Please enter valid mobile number", submitFor(loan, R.id.btsubmit));
        type(loan, R.id.etphone, "9876500061");
        assertEquals("Please enter state", submitFor(loan, R.id.btsubmit));
        state.setText("Gujarat");
        assertEquals("Please enter city", submitFor(loan, R.id.btsubmit));
        city.setText("Surat");
        assertEquals("Please select type", submitFor(loan, R.id.btsubmit));
        ((CheckBox) loan.findViewById(R.id.chcar)).setChecked(true);
        ((CheckBox) loan.findViewById(R.id.chtractor)).setChecked(true);
        // Ticking the tractor box unticks the car box, so the type boxes allow only one choice.
        assertFalse(((CheckBox) loan.findViewById(R.id.chcar)).isChecked());
        loan.findViewById(R.id.btsubmit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your loan request has been sent. We will contact you soon.",
                ((TextView) thanks.findViewById(R.id.tvmessage)).getText().toString());
        thanks.findViewById(R.id.btok).performClick();
        // Dismissing the thank-you dialog closes the form.
        assertTrue(loan.isFinishing());
    }

    @Test
    public void aLoanEnquiryAsksForATypeUntickedAgainAndReportsADroppedConnection() throws Exception {
        homeTab().findViewById(R.id.btclickhere).performClick();
        LoanActivity loan = Robolectric.buildActivity(LoanActivity.class, nextStarted()).setup().get();
        AutoCompleteTextView state = loan.findViewById(R.id.actv_state), city = loan.findViewById(R.id.actv_city);
        waitFor(() -> state.getAdapter() != null && city.getAdapter() != null);
        type(loan, R.id.etfullname, "Ravi Patel");
        type(loan, R.id.etphone, "9876500061");
        state.setText("Gujarat");
        city.setText("Surat");
        CheckBox car = loan.findViewById(R.id.chcar);
        // Ticking and then unticking leaves no type, which must be refused as if none had ever
        // been ticked.
        car.performClick();
        car.performClick();
        assertEquals("Please select type", submitFor(loan, R.id.btsubmit));

        car.performClick();
        // With the connection down, submitting must show an error toast and no thank-you dialog.
        offline(() -> {
            loan.findViewById(R.id.btsubmit).performClick();
            waitFor(() -> !"Please select type".equals(ShadowToast.getTextOfLatestToast())); // the connection's error
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The Apply button of the home loan slider's page for this loan type, once the pager shows it. */
    private static View loanSliderButton(View home, String loanType) {
        ViewGroup pager = home.findViewById(R.id.vp_apply_loan);
        View[] btn = new View[1];
        waitFor(() -> {
            // The pager may hold several pages. The one whose texts include the loan type supplies
            // the button.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (visibleTexts(pager.getChildAt(i)).contains(loanType)) btn[0] = pager.getChildAt(i).findViewById(R.id.btn);
            }
            // Polling continues until the pager is also visible, because it can hold pages before
            // it is shown.
            return btn[0] != null && pager.getVisibility() == View.VISIBLE;
        });
        return btn[0];
    }

    /** Taps a loan row until the screen has its fresh list: the banner handed on carries the user's application. */
    private Intent applyFormWithUserInfo(RecyclerView rv, int position) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each attempt starts one Intent, which the next line consumes, so retries leave no
            // Intent behind.
            bound(rv, position).performClick();
            next[0] = shadowOf(app).getNextStartedActivity();
            // Until the reloaded list arrives, taps hand on the old banner, which lacks the user's
            // application.
            return ((HomeLoanBanner) next[0].getParcelableExtra("applyLoan")).getUserInfo() != null;
        });
        return next[0];
    }

    @Test
    public void aLoanApplicationIsStoredAndThenShowsAsSubmitted() throws Exception {
        // The slider's apply button opens the list of loan types.
        loanSliderButton(homeTab(), "Car Loan").performClick();
        Intent loansIntent = nextStarted();
        ActivityController<LoansActivity> loans = Robolectric.buildActivity(LoansActivity.class, loansIntent).setup();
        RecyclerView rv = loans.get().findViewById(R.id.rv_loan);
        assertEquals(List.of("Car Loan", "Commercial Vehicle Loan", "Tractor Loan"), rows(rv));
        bound(rv, 0).performClick();
        Intent applyIntent = nextStarted();
        ApplyLoanActivity form = Robolectric.buildActivity(ApplyLoanActivity.class, applyIntent).setup().get();
        assertEquals("Car Loan", text(form, R.id.tvheading));
        // The title comes from the tapped row. The button reads Apply while nothing has been
        // submitted.
        assertEquals("Apply", text(form, R.id.btn));
        AutoCompleteTextView state = form.findViewById(R.id.actv_state), city = form.findViewById(R.id.actv_city);
        waitFor(() -> state.getAdapter() != null);

        type(form, R.id.et_name, "Ram");
        // A name that is too short fails first.
        assertEquals("Please Enter Valid Full Name", submitFor(form, R.id.btn));
        type(form, R.id.et_name, "Ravi_Patel");
        // The name may contain only letters and spaces, so an underscore is refused.
        assertEquals("Full Name does not contain any special character", submitFor(form, R.id.btn));
        type(form, R.id.et_name, "Ravi Patel");
        // Nine digits is one short of a valid mobile number.
        type(form, R.id.et_phone, "987650006");
        assertEquals("Please enter valid mobile number", submitFor(form, R.id.btn));
        type(form, R.id.et_phone, "9876500061");
        type(form, R.id.et_email, "ravi@mail");
        assertEquals("Please Enter Valid Email Address", submitFor(form, R.id.btn));
        type(form, R.id.et_email, "ravi@mail.test");
        state.setText("Gujarat");
        // Picking a state through its listener loads that state's cities; position 1 gives two.
        state.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitFor(() -> city.getAdapter() != null);
        assertEquals(2, city.getAdapter().getCount());
        city.setText("Surat");
        assertEquals("Please enter loan amount", submitFor(form, R.id.btn));
        type(form, R.id.et_loan_amount, "500000");
        form.findViewById(R.id.btn).performClick();
        waitFor(form::isFinishing);
        assertEquals("Your loan application is submitted", ShadowToast.getTextOfLatestToast());
        // Handing the form's result back makes the loans list finish as well.
        shadowOf(loans.get()).receiveResult(applyIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(loans.get().isFinishing());
        // The stored application appears as the user_info of the first loan banner in the home
        // data.
        JSONObject stored = post("getHomeAsset", "", "user_id", PrefManager.getString(app, "USER_ID"))
                .getJSONObject("data").getJSONArray("loan_banners").getJSONObject(0).getJSONObject("user_info");
        assertEquals("Ravi Patel Surat 500000", stored.getString("name") + " " + stored.getString("city") + " " + stored.getString("loan_amount"));

        // Reopening the list with the same Intent must lead to the submitted form.
        LoansActivity again = Robolectric.buildActivity(LoansActivity.class, loansIntent).setup().get();
        ApplyLoanActivity shown = Robolectric.buildActivity(ApplyLoanActivity.class,
                applyFormWithUserInfo(again.findViewById(R.id.rv_loan), 0)).setup().get();
        assertEquals("Car Loan Form Submitted", text(shown, R.id.tvheading));
        // A submitted form hides its editing area, shows the thank-you panel and shows the stored
        // values read-only.
        assertEquals(View.GONE, shown.findViewById(R.id.sv).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.cl_thank_you).getVisibility());
        assertEquals("500000", text(shown, R.id.et_loan_amount));
        assertFalse(shown.findViewById(R.id.et_name).isEnabled());
    }

    private static void pick(Spinner spinner, int position) {
        // The selection is applied asynchronously, so the test waits until the spinner reports it
        // before checking the chips.
        spinner.setSelection(position);
        waitFor(() -> spinner.getSelectedItemPosition() == position);
    }

    @Test
    public void joiningDsaStoresTheChosenProductsAndThenShowsTheFormAsSubmitted() throws Exception {
        homeTab().findViewById(R.id.btn_join_dsa).performClick();
        Intent dsaIntent = nextStarted();
        ApplyLoanActivity form = Robolectric.buildActivity(ApplyLoanActivity.class, dsaIntent).setup().get();
        // The same form screen in DSA mode, with its own heading and a Submit button.
        assertEquals("Join DSA & Earn", text(form, R.id.tvheading));
        assertEquals("Submit", text(form, R.id.btn));
        type(form, R.id.et_name, "Ravi Patel");
        type(form, R.id.et_phone, "9876500061");
        type(form, R.id.et_email, "ravi@mail.test");
        type(form, R.id.actv_state, "Gujarat");
        type(form, R.id.actv_city, "Surat");
        // With the contact fields filled, an empty product list is refused.
        assertEquals("Please select DSA product", submitFor(form, R.id.btn));
        Spinner products = form.findViewById(R.id.dsa_product_spinner);
        RecyclerView chips = form.findViewById(R.id.rv_dsa);
        // Positions 2 and 3 each add a chip, in the order picked.
        pick(products, 2);
        pick(products, 3);
        assertEquals(List.of("Vehicle Loan", "Home Loan"), rows(chips));
        // Position 1 replaces every chip with the single all-products chip.
        pick(products, 1);
        assertEquals(List.of("All Product"), rows(chips));
        // Picking specific products after that removes the all-products chip and adds the new ones
        // in the order picked.
        pick(products, 4);
        pick(products, 6);
        pick(products, 5);
        assertEquals(List.of("Personal Loan", "Credit Card", "Business Loan"), rows(chips));
        // The remove icon on the second chip deletes only that product.
        bound(chips, 1).findViewById(R.id.iv_remove_tag).performClick();
        assertEquals(List.of("Personal Loan", "Business Loan"), rows(chips));
        form.findViewById(R.id.btn).performClick();
        waitFor(form::isFinishing);
        assertEquals("Your DSA request is submitted", ShadowToast.getTextOfLatestToast());
        // The backend keeps the products joined by commas, without spaces, in chip order.
        assertEquals("Personal Loan,Business Loan", post("getHomeAsset", "", "user_id", PrefManager.getString(app, "USER_ID"))
                .getJSONObject("data").getJSONObject("dsa_users").getString("dsa_product"));

        // Reopening with the same Intent loads the stored request and shows it as submitted.
        ApplyLoanActivity shown = Robolectric.buildActivity(ApplyLoanActivity.class, dsaIntent).setup().get();
        waitFor(() -> text(shown, R.id.tvheading).equals("DSA Form Submitted"));
        // The submitted form lists the stored products in the reverse order and disables the
        // button.
        assertEquals(List.of("Business Loan", "Personal Loan"), rows(shown.findViewById(R.id.rv_dsa)));
        assertEquals("Ravi Patel", text(shown, R.id.et_name));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.cl_thank_you).getVisibility());
        assertFalse(shown.findViewById(R.id.btn).isEnabled());
    }
}
