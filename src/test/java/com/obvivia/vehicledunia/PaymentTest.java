/*
 * Robolectric tests for membership plans and EMD deposits. PaymentActivity is reached from the
 * More tab, and payment goes through PaykunActivity, whose PaymentGateway refuses payment until
 * setTestPaid(true). paid posts a successful payment straight to the backend to set up state, and
 * planStatus reads the backend's payment flags so results are checked on both sides. plansLast
 * restarts the backend with shorter plan durations so that home's renewal reminder fires.
 * Robolectric records started activities without launching them, so each next screen is built by
 * hand from the recorded intent.
 */
package com.obvivia.vehicledunia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivia.vehicledunia.activity.NavigationActivity;
import com.obvivia.vehicledunia.activity.PaymentActivity;
import com.obvivia.vehicledunia.util.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stubs.payment.PaymentGateway;

public class PaymentTest extends AppTestBase {

    /** Opens the plans from the More tab and waits for their rows. */
    private ActivityController<PaymentActivity> openPlans() {
        NavigationActivity home = home();
        home.findViewById(R.id.rlmore).performClick();
        waitFor(() -> home.findViewById(R.id.rlpayment) != null);
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.rlpayment).performClick();
        Intent next = nextStarted();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        // The plans screen is built from the recorded intent; a non-empty EMD amount marks its
        // data as loaded.
        ActivityController<PaymentActivity> plans = Robolectric.buildActivity(PaymentActivity.class, next).setup();
        TextView emd = plans.get().findViewById(R.id.tvemdamount);
        waitFor(() -> emd.length() > 0);
        return plans;
    }

    /** Reports a paid gateway answer to the stand-in as PaykunActivity does; returns its data. */
    private JSONObject paid(String type, String amount) throws Exception {
        // Posts payment_status "success" for the given type and amount without going through the
        // gateway. The returned data includes expiry_date, which later assertions reuse.
        return post("update-payment-status", PrefManager.getString(app, "USER_TOKEN"), "type", type,
                "razorpay_order_id", "pay_1", "razorpay_payment_id", "pay_1", "payment_status", "success",
                "pay_amount", amount).getJSONObject("data");
    }

    private JSONObject planStatus() throws Exception {
        // The payments object holds per-plan flags such as action_payment_status and emd, each "0"
        // or "1".
        return post("payments", PrefManager.getString(app, "USER_TOKEN"), "login_id", PrefManager.getString(app, "USER_ID"))
                .getJSONObject("data").getJSONObject("payments");
    }

    /** Restarts the stand-in with every plan lasting the given days, so that a plan paid today ends soon. */
    private void plansLast(int days) throws Exception {
        // The seed hook sets settings.plan_days for all four plans before the backend restarts.
        restartBackend(seed -> {
            for (String plan : new String[]{"auction", "lifetime", "rto", "insurance"}) {
                seed.getAsJsonObject("settings").getAsJsonObject("plan_days").addProperty(plan, days);
            }
        });
    }

    @Test
    public void thePlansShowEachPlanAndTheLastEmd() throws Exception {
        signIn("Ravi Patel", "9876500101");
        String till = paid("rto", "299").getString("expiry_date");
        paid("emd", "500");
        List<String> texts = visibleTexts(openPlans().get().findViewById(android.R.id.content));
        // Expected order: four plans, then EMD. Only the paid RTO plan gets a "Membership till"
        // line, and the last EMD comes from paid("emd", "500").
        assertEquals(List.of("Payments", "Lifetime auction membership", "Unpaid User", "Auction membership", "Unpaid User",
                "RTO agent membership", "Paid User", "Membership till " + till, "Insurance agent membership", "Unpaid User",
                "EMD", "Last EMD amount ₹500"), texts);
    }

    @Test
    public void aPlanIsPaidOnlyWhenTheGatewaySaysPaid() throws Exception {
        signIn("Ravi Patel", "9876500102");
        ActivityController<PaymentActivity> plans = openPlans();
        plans.get().findViewById(R.id.rlauction).performClick();
        Intent pay = nextStarted();
        assertEquals("auction", pay.getStringExtra("payment_type"));
        // Pausing the plans screen and resuming it later is what makes it refresh after payment.
        plans.pause();
        PaykunActivity paykun = open(PaykunActivity.class, pay);
        assertTrue(visibleTexts(paykun.findViewById(android.R.id.content)).containsAll(List.of("Auction membership", "₹ 499")));

        // With the gateway unpaid, the status view and the toast both say "Payment failed", and
        // the backend flag stays "0".
        paykun.findViewById(R.id.btn_pay).performClick();
        assertEquals("Payment failed", text(paykun, R.id.tv_status));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertEquals("0", planStatus().getString("action_payment_status"));

        // The flag is static and stays set for later clicks.
        PaymentGateway.setTestPaid(true);
        paykun.findViewById(R.id.btn_pay).performClick();
        assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The expected expiry is today plus 365 days in dd-MM-yyyy form. That is the duration for
        // the auction plan under the default seed.
        String till = LocalDate.now().plusDays(365).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        assertEquals("1", PrefManager.getString(app, "USER_PAID_STATUS"));
        assertEquals(till, PrefManager.getString(app, "USER_PAYMENT_DATE"));
        plans.resume();
        waitFor(() -> text(plans.get(), R.id.tvauctionstatus).equals("Paid User"));
        assertEquals("Membership till " + till, text(plans.get(), R.id.tvauctiondate));
    }

    private AlertDialog emdPopup(PaymentActivity plans) {
        plans.findViewById(R.id.rlemd).performClick();
        // The popup is taken as the latest alert dialog, so no other alert may open in between.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void anEmdDepositIsRefusedByTheUnpaidGateway() throws Exception {
        signIn("Ravi Patel", "9876500103");
        AlertDialog popup = emdPopup(openPlans().get());
        popup.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ((EditText) popup.findViewById(R.id.etamt)).setText("500");
        popup.findViewById(R.id.btsubmit).performClick();
        Intent pay = nextStarted();
        // The EMD payment intent carries "page" = "emd" instead of a payment_type.
        assertEquals("emd", pay.getStringExtra("page"));
        PaykunActivity paykun = open(PaykunActivity.class, pay);
        assertTrue(visibleTexts(paykun.findViewById(android.R.id.content)).containsAll(List.of("EMD deposit", "₹ 500")));
        paykun.findViewById(R.id.btn_pay).performClick();
        assertEquals("Payment failed", text(paykun, R.id.tv_status));
        assertEquals("0", planStatus().getString("emd"));
    }

    @Test
    public void emdAmountsOutsideTenToTenThousandAreRefused() throws Exception {
        signIn("Ravi Patel", "9876500104");
        AlertDialog popup = emdPopup(openPlans().get());
        ((EditText) popup.findViewById(R.id.etamt)).setText("9");
        popup.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please enter amount more than ₹10", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.etamt)).setText("10001");
        popup.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please enter amount less than ₹10,000", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPaidEmdDepositIsCreditedAndShownAsTheLastEmd() throws Exception {
        signIn("Ravi Patel", "9876500105");
        ActivityController<PaymentActivity> plans = openPlans();
        AlertDialog popup = emdPopup(plans.get());
        ((EditText) popup.findViewById(R.id.etamt)).setText("750");
        popup.findViewById(R.id.btsubmit).performClick();
        Intent pay = nextStarted();
        plans.pause();
        PaymentGateway.setTestPaid(true);
        open(PaykunActivity.class, pay).findViewById(R.id.btn_pay).performClick();
        assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A paid EMD changes neither the auction plan flag nor the saved payment date, which stays
        // "".
        assertEquals("0", planStatus().getString("action_payment_status"));
        assertEquals("", PrefManager.getString(app, "USER_PAYMENT_DATE"));
        plans.resume();
        waitFor(() -> text(plans.get(), R.id.tvemdamount).equals("Last EMD amount ₹750"));
    }

    /** The home screen's reminder popup, once its plan check has answered. */
    private AlertDialog reminder() {
        home();
        // The reminder appears only after home's plan check answers, hence the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aPlanEndingWithinAWeekShowsARenewalReminderForThatPlan() throws Exception {
        // A five-day plan paid today ends within a week, which should trigger the reminder.
        plansLast(5);
        signIn("Ravi Patel", "9876500106");
        String till = paid("rto", "299").getString("expiry_date");
        AlertDialog popup = reminder();
        assertEquals("Your RTO is expired on " + till + " please pay your renewal amount.", ((TextView) popup.findViewById(R.id.tv2)).getText().toString());
        shadowOf(app).clearNextStartedActivities();
        // Confirming the reminder starts payment for the same plan it names.
        popup.findViewById(R.id.btfind).performClick();
        Intent pay = nextStarted();
        assertEquals("rto", pay.getStringExtra("payment_type"));
        assertEquals("RTO agent membership", text(open(PaykunActivity.class, pay), R.id.tvplantype));
    }

    @Test
    public void leavingHomeBeforeThePlanCheckAnswersShowsNoReminder() throws Exception {
        plansLast(5);
        signIn("Ravi Patel", "9876500109");
        paid("rto", "299");
        NavigationActivity home;
        // Both back presses fall within the exit window, so home finishes before the check can
        // answer.
        synchronized (ReflectionHelpers.getField(backend, "store")) { // the stand-in answers once the user has left
            home = home();
            home.onBackPressed();
            home.onBackPressed();
        }
        // The lifetime status pref turning "0" shows the check has now answered. Even so, no popup
        // may appear on the finished activity.
        waitFor(() -> "0".equals(PrefManager.getString(app, "USER_PAID_LIFETIME_STATUS")));
        assertTrue(home.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theInsuranceReminderRenewsInsuranceAndAYearLongPlanHasNoReminder() throws Exception {
        plansLast(5);
        signIn("Ravi Patel", "9876500107");
        paid("insurance", "299");
        AlertDialog popup = reminder();
        shadowOf(app).clearNextStartedActivities();
        popup.findViewById(R.id.btfind).performClick();
        assertEquals("insurance", nextStarted().getStringExtra("payment_type"));

        plansLast(365);
        signIn("Asha Shah", "9876500108");
        paid("auction", "499");
        // Reset clears the first user's reminder, so the null check below sees only dialogs from
        // the second home.
        ShadowAlertDialog.reset();
        home();
        // USER_PAID_STATUS "1" marks the check as answered; a 365-day plan must show no reminder.
        waitFor(() -> "1".equals(PrefManager.getString(app, "USER_PAID_STATUS")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
