/*
 * Drives the options menu and the side screens under Robolectric: feedback, incident reports,
 * pending incidents, cancel requests, both password changes, logout and the Back key. Tests log
 * in, sometimes after stage() has planted a transaction with a generated HCN in the server's
 * state. They then tap menu items or buttons, answer dialogs by their text, and check both the
 * screen reached and what server.state() holds afterwards. The app posts many of its UI changes,
 * so steps rely on idle() or the waits to run the main looper. stage() edits the server state and
 * is called before the login.
 */
package com.vallelia.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallelia.cms.activity.FeedbackActivity;
import com.vallelia.cms.activity.LoginActivity;
import com.vallelia.cms.activity.MainActivity;
import com.vallelia.cms.activity.PendingIncidentsActivity;
import com.vallelia.cms.activity.ReportIncidentActivity;
import com.vallelia.cms.activity.TransactionListActivity;
import com.vallelia.cms.dialogs.CancelRequestDialogFragment;
import com.vallelia.cms.dialogs.ChangePasswordDialogFragment;
import com.vallelia.cms.dialogs.ChangeTransactionPasswordDialogFragment;
import com.vallelia.cms.dialogs.CustomProgressDialog;
import com.vallelia.cms.fragment.CECheckStatusFragment;
import com.vallelia.cms.fragment.CECollectionListFragment;
import com.vallelia.cms.fragment.CEHomeFragment;
import com.vallelia.cms.fragment.ROHomeFragment;
import com.vallelia.cms.fragment.RoCollectionListFragment;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The menu and side jobs (feedback, incidents, cancel request, passwords, logout, Back). */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest extends AppTestBase {
    /**
     * The transaction number stage() gives the planted transaction and its rows. Tests look for it
     * in rows, dialogs and saved records.
     */
    private static final String TRX = "100000003";

    @Test
    public void pendingFeedbackOpensTheListAndTheFeedbackIsSaved() throws Exception {
        // Staging with status R sends the RO from login straight to the pending feedback list,
        // with a toast asking for feedback first.
        stage("R");
        Activity main = loginAs("RO001", "Ro@12345");
        Activity list = nextActivity(main);
        assertTrue(list instanceof TransactionListActivity);
        assertEquals("Please give your feedback on the finished transactions first.",
                ShadowToast.getTextOfLatestToast());
        ListView rows = list.findViewById(R.id.lv_detail_id);
        // The wait ends when the list holds two rows, and the first row must carry the staged
        // transaction.
        waitUntil("the pending feedback list", () -> rows.getChildCount() == 2);
        String row = texts(rows.getChildAt(0));
        assertTrue(row, row.contains(TRX) && row.contains("Ravi Kumar"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);

        Activity feedback = nextActivity(list);
        assertTrue(feedback instanceof FeedbackActivity);
        LinearLayout questions = feedback.findViewById(R.id.layout_container);
        RatingBar stars = feedback.findViewById(R.id.ratingBar);
        // The form starts with the star question alone. Three stars add three follow-up questions
        // (four children) and five stars remove them again.
        assertEquals("the star question alone", 1, questions.getChildCount());
        stars.setRating(3);
        idle();
        assertEquals("3 stars add the follow-up questions", 4, questions.getChildCount());
        feedback.findViewById(R.id.btn_submit).performClick();
        // Submitting while the follow-ups are unanswered shows the validation toast and does not
        // send.
        assertEquals(feedback.getString(R.string.feedback_validation_message), ShadowToast.getTextOfLatestToast());
        stars.setRating(5);
        idle();
        assertEquals("5 stars remove them", 1, questions.getChildCount());

        // Two stars bring the follow-up questions back for the answer that is saved.
        stars.setRating(2);
        idle();
        Spinner behaviour = questions.getChildAt(1).findViewById(R.id.spinner_recommendations);
        // The two-argument form, as the spinner's own layout pass reports it: Robolectric's
        // setSelection(int) calls the listener at once with no selected view.
        behaviour.setSelection(1, false);
        idle();
        // The comment box is in the fourth question; it gets focus before its text is set, as it
        // would when a user types.
        TextView comments = questions.getChildAt(3).findViewById(R.id.et_comments);
        comments.requestFocus();
        comments.setText("Came twice");
        feedback.findViewById(R.id.btn_submit).performClick();
        click(dialogWith("Thank you. Your feedback for transaction " + TRX), "OK");
        assertTrue(feedback.isFinishing());
        // The new feedback is read as the third entry in the server's feedback list.
        Store.Feedback saved = server.state().feedback.get(2);
        assertEquals(TRX + " RO001", saved.transactionNo + " " + saved.loginId);
        // Compares the AnswerID of each saved answer in order, while the comment question's typed
        // text is checked on the next line.
        assertEquals("A12 A21 0 A41", answers(saved, "AnswerID"));
        assertEquals("Came twice", saved.answers.get(3).get("TextBoxInput"));

        Activity home = nextActivity(feedback);
        assertTrue(home instanceof MainActivity);
        waitForFragment(home, RoCollectionListFragment.class);
        // With this transaction's feedback saved, the feedback list has nothing left: the no-data
        // text shows and the list is hidden.
        menu(home, R.id.action_feedback);
        Activity none = nextActivity(home);
        waitUntil("the no-data text", () -> none.findViewById(R.id.tv_error).isShown());
        assertFalse(none.findViewById(R.id.lv_detail_id).isShown());
    }

    @Test
    public void incidentIsReportedFromCeHome() throws Exception {
        Activity main = ceHome();
        main.findViewById(R.id.btn_reportIncident).performClick();
        Activity form = nextActivity(main);
        assertTrue(form instanceof ReportIncidentActivity);
        assertEquals("LOC01 : Andheri East Outlet", text(form, R.id.tv_ro_id));

        // The pickers, the dialog titles and items to choose, and the messages shown while each
        // picker is still empty line up by index.
        int[] pickers = {R.id.tv_category, R.id.tv_incident_type, R.id.tv_priority, R.id.tv_assign_to};
        String[][] choices = {{"Category", "Pickup Delay"}, {"Incident Type", "Service Request"},
                {"Priority", "Low"}, {"Assign To", "IT Helpdesk"}};
        int[] missing = {R.string.report_incdnt_text_3, R.string.report_incdnt_text_4,
                R.string.report_incdnt_text_5, R.string.report_incdnt_text_6};
        // Each pass submits first and expects the message for the picker about to be set, then
        // picks it. So the form checks category, incident type, priority and assign-to in that
        // order, then title, description and transaction id.
        for (int i = 0; i < pickers.length; i++) {
            submitMissing(form, missing[i]);
            form.findViewById(pickers[i]).performClick();
            pick("Select " + choices[i][0], choices[i][1]);
        }
        submitMissing(form, R.string.report_incdnt_text_7);
        setText(form, R.id.et_title, "Late pickup");
        submitMissing(form, R.string.report_incdnt_text_8);
        setText(form, R.id.et_description, "The van came after closing time.");
        submitMissing(form, R.string.report_incdnt_text_9);
        // Searching for the COD date with no transaction id only shows a toast.
        form.findViewById(R.id.search_cod_date).performClick();
        assertEquals(form.getString(R.string.report_incdnt_text_1), ShadowToast.getTextOfLatestToast());

        setText(form, R.id.et_trans_id, "100000001");
        // An outlet that does not hold the transaction makes the search fail in a dialog and
        // leaves the COD date empty, and submit then reports the empty date.
        form.findViewById(R.id.tv_ro_id).performClick();
        pick("Select RO ID", "LOC02 : Powai Outlet");
        form.findViewById(R.id.search_cod_date).performClick();
        click(dialogWith("No transaction 100000001 was found for RO LOC02."), "OK");
        submitMissing(form, R.string.report_incdnt_text_10);
        form.findViewById(R.id.tv_ro_id).performClick();
        pick("Select RO ID", "LOC01 : Andheri East Outlet");
        form.findViewById(R.id.search_cod_date).performClick();
        // With the matching outlet back, the search fills the COD date field.
        waitUntil("the COD date", () -> text(form, R.id.et_cod_date).equals("08-01-2024"));

        form.findViewById(R.id.btn_submit).performClick();
        click(dialogWith("Incident 7001 has been registered."), "OK");
        assertTrue(form.isFinishing());
        Store.Incident saved = server.state().incidents.get(0);
        // The saved incident holds the ids of the picked items rather than their labels, together
        // with the searched transaction, the outlet and the COD date.
        assertEquals("CE001 2 2 3 3 100000001 LOC01 08-01-2024", saved.loginId + " " + saved.categoryId + " "
                + saved.typeId + " " + saved.priorityId + " " + saved.assignedToId + " " + saved.transactionNo
                + " " + saved.roId + " " + saved.codDate);
    }

    @Test
    public void roHomeOpensTheIncidentFormForItsOutlet() throws Exception {
        // Staging with N leaves the rows open, so the RO can enter the transaction and reach RO
        // home.
        stage("N");
        Activity main = roInTransaction();
        main.findViewById(R.id.btn_report_incident).performClick();
        Activity form = nextActivity(main);
        assertTrue(form instanceof ReportIncidentActivity);
        assertEquals("LOC01 : Andheri East Outlet", text(form, R.id.tv_ro_id));
    }

    @Test
    public void pendingIncidentsListTheUsersIncidents() throws Exception {
        Activity main = ceHome();
        menu(main, R.id.action_pending_incident);
        Activity empty = nextActivity(main);
        assertTrue(empty instanceof PendingIncidentsActivity);
        // With no incidents for this user, the screen shows only its no-data text.
        waitUntil("the no-data text", () -> empty.findViewById(R.id.tv_error).isShown());

        // Adding the incident straight to the server's list lets the next opening of the screen
        // load it without going through the form.
        Store.Incident incident = new Store.Incident();
        incident.incidentId = "7001";
        incident.loginId = "CE001";
        incident.typeId = "1";
        incident.assignedToId = "2";
        incident.title = "Seal broken";
        incident.incDate = "2024-01-10T10:00:00";
        incident.status = "Open";
        incident.codDate = "08-01-2024";
        incident.transactionNo = "100000001";
        incident.roId = "LOC01";
        server.state().incidents.add(incident);
        menu(main, R.id.action_pending_incident);
        Activity list = nextActivity(main);
        ListView rows = list.findViewById(R.id.lv_pending_incidents);
        waitUntil("the incident", () -> rows.getChildCount() == 1);
        // The row shows the type and assign-to ids as their names and the other fields as stored,
        // one per line.
        assertEquals("Incident ID: 7001\nTitle: Seal broken\nIncident Type: Complaint\nStatus: Open\n"
                + "Assigned To: Cash Logistics Vendor\nCOD Date: 08-01-2024\nTransaction ID: 100000001\n"
                + "RO ID: LOC01\n", texts(rows.getChildAt(0)));
    }

    @Test
    public void cancelRequestCancelsATransactionStillN() throws Exception {
        // Rows still in N can be cancelled, and the CE's menu offers Cancel Request.
        stage("N");
        Activity main = ceHome();
        assertTrue(menuItem(main, R.id.action_cancel_request).isVisible());
        menu(main, R.id.action_cancel_request);
        Dialog form = dialogOf(main, CancelRequestDialogFragment.class);
        form.findViewById(R.id.btn_proceed).performClick();
        click(dialogWith(main.getString(R.string.blank_transaction_number_alert)), "OK");
        setText(form, R.id.et_transactionPwd, "100000001");
        form.findViewById(R.id.btn_proceed).performClick();
        // A transaction that is already authorised is refused with a reason.
        click(dialogWith("Transaction 100000001 cannot be cancelled: it is already authorised."), "OK");

        setText(form, R.id.et_transactionPwd, TRX);
        setText(form, R.id.et_remarks, "Wrong HCN");
        form.findViewById(R.id.btn_proceed).performClick();
        // The staged transaction is cancelled, the reply names its HCN, and the home screen
        // finishes and starts a new one.
        click(dialogWith("Transaction " + TRX + " (HCN HCN1501) has been cancelled."), "OK");
        assertTrue(main.isFinishing());

        Activity again = nextActivity(main);
        assertTrue(again instanceof MainActivity);
        // The new home must load its locations before Proceed can open the CE collection list.
        waitUntil("the locations", () -> !text(again, R.id.et_locationCode).isEmpty());
        again.findViewById(R.id.btn_proceed).performClick();
        waitForFragment(again, CECollectionListFragment.class);
        ExpandableListView list = again.findViewById(R.id.lvExp);
        waitUntil("the rows", () -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        // Group 2 of the expandable list is the staged date, and both of its rows now show status
        // C.
        assertEquals("15-01-2024", days.getGroup(2));
        for (int row = 0; row < 2; row++) {
            // The third argument of getChildView is isLastChild, which is true only for row 1 of
            // the two rows.
            View shown = days.getChildView(2, row, row == 1, null, list);
            assertEquals("C", ((TextView) shown.findViewById(R.id.tv_status)).getText().toString());
        }
    }

    @Test
    public void passwordChangeLogsOutAndTheNewPasswordWorks() throws Exception {
        Activity main = ceHome();
        menu(main, R.id.action_chng_pwd);
        Dialog form = dialogOf(main, ChangePasswordDialogFragment.class);
        setText(form, R.id.edt_login_id, "CE001");
        setText(form, R.id.edt_old_password, "Ce@12345");
        setText(form, R.id.edt_new_password, "Ce#54321");
        setText(form, R.id.edt_confirm_password, "Ce#54321");
        form.findViewById(R.id.btn_change_password).performClick();

        // A menu password change logs out to a login screen with an empty id field, whereas logout
        // keeps the user.
        Activity login = nextActivity(main);
        assertTrue(login instanceof LoginActivity);
        assertEquals("", text(login, R.id.et_login));
        Activity back = login(login, "CE001", "Ce#54321");
        assertTrue(back instanceof MainActivity);
        waitForFragment(back, CEHomeFragment.class);
    }

    @Test
    public void transactionPasswordIsSetWhenBothFieldsAgree() throws Exception {
        Activity main = ceHome();
        menu(main, R.id.action_transaction_password);
        Dialog form = dialogOf(main, ChangeTransactionPasswordDialogFragment.class);
        // Each row holds new password, confirm password and the expected alert: an empty field, a
        // seven-digit password, and two values that differ.
        String[][] wrong = {{"", "33334444", main.getString(R.string.all_field_mandatory_alert)},
                {"3333444", "3333444", main.getString(R.string.length_of_pwd_info)},
                {"33334444", "33334445", main.getString(R.string.pwd_not_match_alert)}};
        for (String[] w : wrong) {
            setText(form, R.id.edt_new_password, w[0]);
            setText(form, R.id.edt_confirm_password, w[1]);
            form.findViewById(R.id.btn_change_password).performClick();
            click(dialogWith(w[2]), "OK");
        }
        setText(form, R.id.edt_new_password, "33334444");
        setText(form, R.id.edt_confirm_password, "33334444");
        form.findViewById(R.id.btn_change_password).performClick();
        // On success the form closes, and no progress dialog is left showing while the
        // confirmation is up.
        Dialog done = dialogWith("Your transaction password has been set.");
        assertFalse(form.isShowing());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("the progress is closed", d instanceof CustomProgressDialog && d.isShowing());
        }
        click(done, "OK");
        // The server's record for CE001 now holds the new transaction password.
        assertEquals("33334444", server.state().user("CE001").transactionPassword);
    }

    @Test
    public void logoutEndsTheSessionAndKeepsTheUser() throws Exception {
        Activity main = loginAs("RO001", "Ro@12345");
        waitForFragment(main, RoCollectionListFragment.class);
        // The RO's menu hides Cancel Request.
        assertFalse("no cancel request for an RO", menuItem(main, R.id.action_cancel_request).isVisible());
        menu(main, R.id.action_logout);
        Dialog ask = dialogWith("Dear  Anita Desai  do you want to logout?");
        // Cancel closes the question and leaves the session on the server.
        click(ask, main.getString(R.string.cancel));
        assertFalse(ask.isShowing());
        assertEquals(1, server.state().sessions.size());

        menu(main, R.id.action_logout);
        // Confirming ends the session and opens a login screen that still holds the RO's id and
        // password.
        click(dialogWith("Dear  Anita Desai  do you want to logout?"), main.getString(R.string.menu_logout));
        Activity login = nextActivity(main);
        assertTrue(login instanceof LoginActivity);
        assertTrue(server.state().sessions.isEmpty());
        assertEquals("RO001", text(login, R.id.et_login));
        assertEquals("Ro@12345", text(login, R.id.et_password));
    }

    @Test
    public void backLeavesTheTransactionForTheListAndCheckStatusForHome() throws Exception {
        stage("N");
        Activity main = roInTransaction();
        // Back inside a transaction asks the leave_trans question and OK returns to the RO list.
        // Back on the list asks again and then closes the app.
        main.onBackPressed();
        click(dialogWith(main.getString(R.string.leave_trans)), "OK");
        waitForFragment(main, RoCollectionListFragment.class);
        main.onBackPressed();
        click(dialogWith(main.getString(R.string.leave_trans)), "OK");
        assertTrue("Back on the list closes the app", main.isFinishing());

        Activity ce = ceHome();
        ce.findViewById(R.id.btn_check_trx).performClick();
        waitForFragment(ce, CECheckStatusFragment.class);
        // From check status, Back returns to CE home without asking; only Back on CE home asks and
        // then closes the app.
        ce.onBackPressed();
        waitForFragment(ce, CEHomeFragment.class);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("no question", d.isShowing() && texts(d.getWindow().getDecorView())
                    .contains(ce.getString(R.string.leave_trans)));
        }
        ce.onBackPressed();
        click(dialogWith(ce.getString(R.string.leave_trans)), "OK");
        assertTrue("Back on CE home closes the app", ce.isFinishing());
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** The CE has generated the HCN for 15-01-2024 at LOC01; its rows are in the given status. */
    private void stage(String status) {
        Store state = server.state();
        Store.Transaction t = new Store.Transaction();
        t.transactionNo = TRX;
        t.locationCode = "LOC01";
        t.date = "15-01-2024";
        t.hcn = "HCN1501";
        t.ceLoginId = "CE001";
        state.transactions.add(t);
        // Only LOC01's rows on the staged date change, and each one is tied to the transaction. CS
        // rows get detail id 5005 and all other rows 5006, and the deposited amount is set equal
        // to the amount.
        for (Store.Row r : state.rowsAt("LOC01")) {
            if (r.date.equals("15-01-2024")) {
                r.status = status;
                r.transactionNo = TRX;
                r.detailId = "CS".equals(r.type) ? "5005" : "5006";
                r.depositedAmount = r.amount;
            }
        }
    }

    private static Activity ceHome() throws Exception {
        Activity main = loginAs("CE001", "Ce@12345");
        // The location code field is filled only after the CE home has loaded its locations.
        waitUntil("the CE locations", () -> !text(main, R.id.et_locationCode).isEmpty());
        return main;
    }

    /** The RO taps the oldest row (in N) of its list and reaches RO home. */
    private static Activity roInTransaction() throws Exception {
        Activity main = loginAs("RO001", "Ro@12345");
        waitForFragment(main, RoCollectionListFragment.class);
        ExpandableListView list = main.findViewById(R.id.lvExp);
        waitUntil("the rows", () -> list.getChildCount() > 1);
        // getFlatListPosition turns group 0, child 0 into its index among all rows, group headers
        // included. getChildAt counts only visible rows, so the first visible position is
        // subtracted. For example, with group 0 expanded and the list scrolled to the top, the
        // child is flat position 1 and child view 1.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        waitForFragment(main, ROHomeFragment.class);
        return main;
    }

    /**
     * Logs in from a login screen that is already open, waiting for the device check first, and
     * returns the next activity started.
     */
    private static Activity login(Activity login, String user, String password) throws Exception {
        View button = login.findViewById(R.id.btn_login);
        waitUntil("the device check to enable Login", button::hasOnClickListeners);
        setText(login, R.id.et_login, user);
        setText(login, R.id.et_password, password);
        button.performClick();
        return nextActivity(login);
    }

    /**
     * The toolbar's menu may be inflated after the activity starts, so this waits until the item
     * exists before returning it.
     */
    private static MenuItem menuItem(Activity main, int id) {
        Toolbar bar = main.findViewById(R.id.toolbar);
        waitUntil("the options menu", () -> bar.getMenu().findItem(id) != null);
        return bar.getMenu().findItem(id);
    }

    /**
     * Calls the activity's item handler directly instead of clicking the toolbar, then idles the
     * main looper so the work the handler posts runs.
     */
    private static void menu(Activity main, int id) {
        main.onOptionsItemSelected(menuItem(main, id));
        idle();
    }

    /**
     * The one-element array lets the lambda keep the fragment it finds. The wait ends once the
     * fragment is added and its dialog is showing, and the Dialog itself is returned so fields can
     * be found in its window.
     */
    private static Dialog dialogOf(Activity main, Class<? extends DialogFragment> type) {
        DialogFragment[] found = new DialogFragment[1];
        waitUntil(type.getSimpleName(), () -> (found[0] = (DialogFragment) ((AppCompatActivity) main)
                .getSupportFragmentManager().findFragmentByTag(type.getSimpleName())) != null
                && found[0].getDialog() != null && found[0].getDialog().isShowing());
        return found[0].getDialog();
    }

    /**
     * These are framework fragments, not support ones, found by their simple class name as tag.
     * The wait ends once one is added and visible.
     */
    private static void waitForFragment(Activity main, Class<?> type) {
        waitUntil(type.getSimpleName(), () -> {
            android.app.Fragment f = main.getFragmentManager().findFragmentByTag(type.getSimpleName());
            return f != null && f.isVisible();
        });
    }

    /** Picks an item of the showing list dialog with the given title. */
    private static void pick(String title, String item) {
        // Expects the titled dialog to be an AlertDialog. Items are matched by toString and
        // clicked without a view, then the looper is idled so the choice takes effect; a missing
        // item fails the test.
        ListView items = ((AlertDialog) dialogWith(title)).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /**
     * Submits the form and answers the alert with the given message, so the form must have refused
     * for exactly that reason.
     */
    private static void submitMissing(Activity form, int message) {
        form.findViewById(R.id.btn_submit).performClick();
        click(dialogWith(form.getString(message)), "OK");
    }

    /**
     * Joins the value under key from each answer map with single spaces: answers with ids X, Y and
     * Z give "X Y Z". A missing key appends the word null.
     */
    private static String answers(Store.Feedback feedback, String key) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> a : feedback.answers) {
            out.append(out.length() == 0 ? "" : " ").append(a.get(key));
        }
        return out.toString();
    }

    private static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void setText(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the tasks due on the main looper now, so posted UI changes, such as added questions,
     * take effect before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
