/*
 * Drives the app's login screen under Robolectric, from a fresh launch through the device check,
 * the update check, login, the password dialogs and the language choice, against a backend whose
 * state each test reads or edits through server.state(). Each test launches or reuses a login
 * screen, types into its fields, taps views and answers dialogs by their text. It then checks the
 * screen reached, the fields shown or what the server stored. Tests that tap Login first wait,
 * through ready(), until the device check has given the Login button its listeners, because before
 * that a tap does nothing.
 */
package com.vallelia.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.vallelia.cms.activity.FeedbackActivity;
import com.vallelia.cms.activity.LanguageSelectionActivity;
import com.vallelia.cms.activity.LoginActivity;
import com.vallelia.cms.activity.MainActivity;
import com.vallelia.cms.activity.TransactionListActivity;
import com.vallelia.cms.dialogs.ChangePasswordDialogFragment;
import com.vallelia.cms.dialogs.CustomProgressDialog;
import com.vallelia.cms.dialogs.ForgetPasswordDialogFragment;
import com.vallelia.cms.fragment.CEHomeFragment;
import com.vallelia.cms.fragment.RoCollectionListFragment;
import com.vallelia.cms.utils.DataVaultHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import backend.Store;

/** The login screen's jobs, from the launcher, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTestBase {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        // isShown needs the view and all of its ancestors to be visible, so these checks also show
        // the form is not hidden inside another layout.
        assertTrue(activity.findViewById(R.id.et_login).isShown());
        assertTrue(activity.findViewById(R.id.et_password).isShown());
        assertTrue(activity.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void roLoginOpensTheCollectionList() throws Exception {
        Activity main = loginAs("RO001", "Ro@12345");
        assertTrue(main instanceof MainActivity);
        // The RO's home is recognised by the RoCollectionListFragment added under its simple class
        // name as tag. The wait allows for the fragment being added after the activity has
        // started.
        waitUntil("the RO collection list", () -> main.getFragmentManager()
                .findFragmentByTag(RoCollectionListFragment.class.getSimpleName()) != null);
    }

    @Test
    public void unknownDeviceIsRefusedAndOkClosesTheApp() throws Exception {
        // The ANDROID_ID is changed before launch, so the device check sees an id the backend does
        // not know and refuses the device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "ffff000011112222");
        Activity login = launch();
        Dialog refusal = dialogWith("You are not authorized to access this application !!!");
        // With the device refused, Login never gets a click listener, so the form stays inert
        // behind the refusal.
        assertFalse(login.findViewById(R.id.btn_login).hasOnClickListeners());
        click(refusal, "OK");
        assertTrue(login.isFinishing());
    }

    @Test
    public void deviceCheckThatCannotReachTheServerSaysWhy() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so the second half of the test can restore it.
        NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network makes the app see no connectivity, so the device check ends in the
        // no-connectivity alert.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity offline = launch();
        click(dialogWith(offline.getString(R.string.no_connectivity_alert)), "OK");
        assertFalse(offline.findViewById(R.id.btn_login).hasOnClickListeners());

        shadowOf(network).setActiveNetworkInfo(connected);
        // With the network back, the server answers null, and the check is expected to show the
        // generic alert rather than the no-connectivity one.
        serverAnswers(null);
        Activity unreachable = launch();
        click(dialogWith(unreachable.getString(R.string.something_went_wrong_alert)), "OK");
        assertFalse(unreachable.findViewById(R.id.btn_login).hasOnClickListeners());
    }

    @Test
    public void repliesTheAppCannotReadAreReportedAtLoginAndAtTheDeviceCheck() throws Exception {
        Activity login = ready();
        // An empty JSON object lacks the CMSResponse wrapper that the other replies carry. Both
        // this login and the next launch's device check are expected to end in the generic alert.
        serverAnswers("{}");
        String failed = login.getString(R.string.something_went_wrong_alert);
        tapLogin(login, "CE001", "Ce@12345");
        click(dialogWith(failed), "OK");
        Activity check = launch();
        click(dialogWith(failed), "OK");
        assertFalse(check.findViewById(R.id.btn_login).hasOnClickListeners());
    }

    @Test
    public void replyThatBreaksOffIsAFailureNotTheLinesBeforeIt() throws Exception {
        Activity login = ready();
        ((EditText) login.findViewById(R.id.et_login)).setText("RO001");
        // The body is a complete success carrying a new password, but the extra true argument
        // makes the reply break off. The test expects the generic alert instead of the
        // new-password message, so the app must not act on the part it read.
        serverAnswers("{\"CMSResponse\":{\"UserInfo\":{\"Flag\":\"S\",\"SessionID\":\"s1\",\"Message\":\"New password: Ro@98765\"}}}", true);
        // Forgot Password takes the id already typed into et_login.
        login.findViewById(R.id.tv_forgot_password).performClick();
        waitForDialog(login, ForgetPasswordDialogFragment.class).findViewById(R.id.btn_generate_password).performClick();
        click(dialogWith(login.getString(R.string.something_went_wrong_alert)), "OK");
    }

    @Test
    public void updateCheckClosesItsProgressAndTheSameVersionShowsNothing() throws Exception {
        Activity login = ready();
        // versionProgress throws if the update check never showed its progress dialog, and the
        // wait ends once that dialog has closed.
        waitUntil("the update check to close its progress", () -> !versionProgress().isShowing());
        // The server's version equals the app's, so every dialog shown so far must be closed,
        // which means no update prompt appeared.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("no dialog after the same version", d.isShowing());
        }
        assertFalse(login.isFinishing());
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // This AppVersion object belongs to the server state, so editing it changes the update
        // check of every launch that follows.
        Store.AppVersion version = server.state().appVersion;
        // A higher version makes the check offer an optional update, which can be put off or used
        // to exit.
        version.version = "1.2";
        Activity later = launch();
        click(dialogWith("Update Available"), "I will Update Later");
        assertFalse(later.isFinishing());
        assertFalse(versionProgress().isShowing());

        Activity exit = launch();
        click(dialogWith("Update Available"), "Exit Application");
        assertTrue(exit.isFinishing());

        // mandatory is set only after the two optional cases, so the last two launches see the
        // mandatory title.
        version.mandatory = true;
        Activity mandatoryExit = launch();
        click(dialogWith("Mandatory Update Available"), "Exit Application");
        assertTrue(mandatoryExit.isFinishing());

        Activity update = launch();
        click(dialogWith("Mandatory Update Available"), "Update Application");
        // Update Application starts an ACTION_VIEW intent for the app's store entry and finishes
        // the login screen, so coming back without updating runs the check again.
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.vallelia.cms", store.getDataString());
        assertTrue("coming back without the update asks again", update.isFinishing());
    }

    @Test
    public void ceLoginOpensCeHomeAndTheNextStartKeepsTheUser() throws Exception {
        Activity main = loginAs("CE001", "Ce@12345");
        assertTrue(main instanceof MainActivity);
        waitUntil("the CE home", () -> main.getFragmentManager()
                .findFragmentByTag(CEHomeFragment.class.getSimpleName()) != null);
        // The login sent the device's id (Utils.getImeiNo), which the server keeps with the session.
        assertEquals(1, server.state().sessions.size());
        // There is exactly one session, so its only value holds the device id the server stored
        // with it.
        String imei = server.state().sessions.values().iterator().next().imei;
        assertFalse("IMEI sent", imei == null || imei.trim().isEmpty());

        // A fresh launch refills both fields, which shows the successful login's credentials were
        // kept.
        Activity next = launch();
        assertEquals("CE001", text(next, R.id.et_login));
        assertEquals("Ce@12345", text(next, R.id.et_password));
    }

    @Test
    public void loginRefusesBlankFieldsAndAWrongPassword() throws Exception {
        Activity login = ready();
        // A single space counts as a blank user name.
        tapLogin(login, " ", "Ce@12345");
        click(dialogWith(login.getString(R.string.blank_user_name_validation_alert)), "OK");
        tapLogin(login, "CE001", "");
        click(dialogWith(login.getString(R.string.blank_password_validation_alert)), "OK");
        // Only this attempt reaches the server; it starts no activity and creates no session.
        tapLogin(login, "CE001", "Wrong@123");
        click(dialogWith("Invalid Login ID or Password."), "OK");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(server.state().sessions.isEmpty());
    }

    @Test
    public void flaggedUserChangesThePasswordAndLogsInWithTheNewOne() throws Exception {
        Activity login = ready();
        // The server flags CE002 for a password change, so logging in opens the change dialog with
        // the id filled in.
        View dialog = changePasswordDialog(login, "CE002", "Temp@123");
        assertEquals("CE002", text(dialog, R.id.edt_login_id));
        fillChange(dialog, "Temp@123", "Fresh@2024");
        click(dialogWith("Your password has been changed."), "OK");
        // After a successful change the password field is emptied and the dialog fragment removed,
        // so the user logs in again with the new password.
        assertEquals("", text(login, R.id.et_password));
        assertNull(fragment(login, ChangePasswordDialogFragment.class));

        tapLogin(login, "CE002", "Fresh@2024");
        Activity main = nextActivity(login);
        waitUntil("the CE home", () -> main.getFragmentManager()
                .findFragmentByTag(CEHomeFragment.class.getSimpleName()) != null);
    }

    @Test
    public void changePasswordDialogRules() throws Exception {
        Activity login = ready();
        View dialog = changePasswordDialog(login, "CE002", "Temp@123");
        // Each case pairs a new password with the message it should raise; fillChange types the
        // right old password and repeats the new one in confirm. Empty fails the mandatory check,
        // Ab@1 has only four characters, and Temp@123 repeats the old password. Each pass_val_2
        // case lacks one kind of character: a letter, a digit, or a special sign.
        String[][] cases = {
                {"", "all_field_mandatory_alert"},
                {"Ab@1", "length_of_pwd_info"},
                {"Temp@123", "pass_val_1"},
                {"12345678@", "pass_val_2"},
                {"Abcdefgh@", "pass_val_2"},
                {"Abcdefgh1", "pass_val_2"},
        };
        for (String[] c : cases) {
            fillChange(dialog, "Temp@123", c[0]);
            // The message is found by its resource name, so the table can hold names rather than
            // ids.
            int message = login.getResources().getIdentifier(c[1], "string", login.getPackageName());
            click(dialogWith(login.getString(message)), "OK");
            // The dialog must stay open after each refusal, because the next case reuses it.
            assertTrue(c[0], fragment(login, ChangePasswordDialogFragment.class).getDialog().isShowing());
        }
        // The stored password is unchanged, so every case was refused before any request was sent.
        assertEquals("nothing reached the server", "Temp@123", user("CE002").password);
    }

    @Test
    public void forgotPasswordSendsTheTypedIdAndTheNewPasswordLogsIn() throws Exception {
        Activity login = ready();
        login.findViewById(R.id.tv_forgot_password).performClick();
        // With et_login empty, Generate fails the blank-name check; img_close then dismisses this
        // dialog.
        View blank = waitForDialog(login, ForgetPasswordDialogFragment.class);
        blank.findViewById(R.id.btn_generate_password).performClick();
        click(dialogWith(login.getString(R.string.blank_user_name_validation_alert)), "OK");
        click(blank.findViewById(R.id.img_close));

        ((EditText) login.findViewById(R.id.et_login)).setText("RO001");
        login.findViewById(R.id.tv_forgot_password).performClick();
        View dialog = waitForDialog(login, ForgetPasswordDialogFragment.class);
        // The dialog copies the id typed on the login screen.
        assertEquals("RO001", text(dialog, R.id.edt_login_id));
        dialog.findViewById(R.id.btn_generate_password).performClick();
        Dialog reply = dialogWith("New password: ");
        // texts gathers the reply dialog's text, and the regex takes the first run of non-space
        // characters after the label as the new password.
        Matcher m = Pattern.compile("New password: (\\S+)").matcher(texts(reply.getWindow().getDecorView()));
        assertTrue(m.find());
        click(reply, "OK");

        // The server flags the new password for a change, so it logs in to the change dialog.
        View change = changePasswordDialog(login, "RO001", m.group(1));
        assertEquals("RO001", text(change, R.id.edt_login_id));
    }

    @Test
    public void languageChosenAtLoginAndAtHomeShowsAndIsSentAtLogin() throws Exception {
        Activity login = ready();
        // The language link finishes the login screen and opens the language screen with the
        // origin Login.
        login.findViewById(R.id.select_lang).performClick();
        assertTrue(login.isFinishing());
        Activity hindiLogin = chooseLanguage(login, "Login", R.id.rb_hindi, "hi");
        assertTrue(hindiLogin instanceof LoginActivity);
        // The new login screen shows the button label in Hindi.
        assertEquals("लॉगिन", ((Button) hindiLogin.findViewById(R.id.btn_login)).getText().toString());

        // The new login screen runs its device check again, so Login works only after that.
        waitUntil("the device check", hindiLogin.findViewById(R.id.btn_login)::hasOnClickListeners);
        tapLogin(hindiLogin, "CE001", "Ce@12345");
        Activity main = nextActivity(hindiLogin);
        // The posted login body names the chosen language.
        assertTrue(lastLogin().contains("\"Language\":\"Hindi\""));

        shadowOf(main).clickMenuItem(R.id.action_language);
        Activity telugu = chooseLanguage(main, "Home", R.id.rb_telugu, "te");
        assertTrue(telugu instanceof MainActivity);
        // Choosing from home restarts MainActivity with FLAG_ACTIVITY_CLEAR_TASK, so the older
        // home does not stay beneath it.
        assertTrue("the old home goes", (telugu.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        waitUntil("the CE home in Telugu",
                () -> viewWithText(telugu.getWindow().getDecorView(), "లావాదేవీని తనిఖీ చేయండి") != null);

        // A freshly launched login screen still sends Telugu, so the choice stays stored across
        // launches.
        Activity again = ready();
        tapLogin(again, "CE001", "Ce@12345");
        nextActivity(again);
        assertTrue(lastLogin().contains("\"Language\":\"Telugu\""));
    }

    @Test
    public void languageChosenInFeedbackReturnsToTheFeedbackList() throws Exception {
        Activity main = loginAs("CE001", "Ce@12345");
        shadowOf(main).clickMenuItem(R.id.action_feedback);
        Activity list = nextActivity(main);
        ListView rows = list.findViewById(R.id.lv_detail_id);
        waitUntil("the feedback list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // getView builds the row view for position 0, so the item click has a view to report.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity feedback = nextActivity(list);
        assertTrue(feedback instanceof FeedbackActivity);

        shadowOf(feedback).clickMenuItem(R.id.action_language);
        // Opening the language screen from feedback finishes the feedback screen.
        assertTrue(feedback.isFinishing());
        Activity back = chooseLanguage(feedback, "FeedBack", R.id.rb_hindi, "hi");
        // With the origin FeedBack, confirming returns to the transaction list and not to the
        // feedback screen.
        assertTrue(back instanceof TransactionListActivity);
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The launcher's login screen once the device check has attached its listeners. */
    private static Activity ready() throws ClassNotFoundException {
        Activity login = launch();
        waitUntil("the device check", login.findViewById(R.id.btn_login)::hasOnClickListeners);
        return login;
    }

    /**
     * Searches every dialog shown so far for a CustomProgressDialog with the update-check message.
     * It throws an AssertionError when none matches, so calling it also asserts that the progress
     * was shown.
     */
    private static Dialog versionProgress() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomProgressDialog && "Checking for App update...".equals(text(d.getWindow().getDecorView(), R.id.tvMsg))) {
                return d;
            }
        }
        throw new AssertionError("no \"Checking for App update...\" dialog");
    }

    /**
     * Sets both fields and then taps Login. The caller must first let the device check attach the
     * listener, or the tap does nothing.
     */
    private static void tapLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_login)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in as a user whom the server flags C, and returns the change-password dialog's view. */
    private static View changePasswordDialog(Activity login, String user, String password) {
        tapLogin(login, user, password);
        return waitForDialog(login, ChangePasswordDialogFragment.class);
    }

    /**
     * Types the same value into new and confirm, so only the new password's own rules can fail and
     * never a mismatch.
     */
    private static void fillChange(View dialog, String oldPassword, String newPassword) {
        ((EditText) dialog.findViewById(R.id.edt_old_password)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.edt_new_password)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.edt_confirm_password)).setText(newPassword);
        dialog.findViewById(R.id.btn_change_password).performClick();
    }

    /**
     * Finds a support-library dialog fragment by its simple class name as tag, so the app must add
     * each dialog under that tag; it returns null while none is added. The activity must be an
     * AppCompatActivity, or the cast throws.
     */
    private static DialogFragment fragment(Activity activity, Class<? extends DialogFragment> type) {
        return (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(type.getSimpleName());
    }

    /**
     * Waits until the fragment is added, has built its view and its dialog is showing. It then
     * returns that view, which the tests search for fields and buttons.
     */
    private static View waitForDialog(Activity activity, Class<? extends DialogFragment> type) {
        waitUntil(type.getSimpleName(), () -> fragment(activity, type) != null
                && fragment(activity, type).getView() != null && fragment(activity, type).getDialog().isShowing());
        return fragment(activity, type).getView();
    }

    /** On the language screen opened from the given screen: picks a language and confirms. */
    private static Activity chooseLanguage(Activity from, String origin, int choice, String code)
            throws ClassNotFoundException {
        // The language screen is the next activity started, and its From extra names the screen
        // that opened it.
        Activity language = nextActivity(from);
        assertTrue(language instanceof LanguageSelectionActivity);
        assertEquals(origin, language.getIntent().getStringExtra("From"));
        language.findViewById(choice).performClick();
        language.findViewById(R.id.btn_confirm).performClick();
        // The chosen code must already be saved through DataVaultHelper while the language screen
        // is finishing.
        assertEquals(code, new DataVaultHelper(language).getLangValue());
        assertTrue(language.isFinishing());
        return nextActivity(language);
    }

    /** The last login request the app posted (JsonWebProcessor logs each body under "params"). */
    private static String lastLogin() {
        // Scans every log entry under the params tag and keeps the last one that mentions Login,
        // so a later login wins over earlier ones. It fails if there is none.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("params")) {
            if (item.msg.contains("\"Login\"")) {
                last = item.msg;
            }
        }
        assertNotNull("a login request", last);
        return last;
    }

    /**
     * Linear search of the server's users by login id. A missing id fails the test with that id as
     * the message.
     */
    private Store.User user(String loginId) {
        for (Store.User u : server.state().users) {
            if (u.loginId.equals(loginId)) {
                return u;
            }
        }
        throw new AssertionError(loginId);
    }

    /**
     * Clicks, then calls waitUntil with a condition that is already true, so the test goes on once
     * that call returns.
     */
    private static void click(View view) {
        view.performClick();
        waitUntil("the click", () -> true);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Reads a TextView's text. A view of any other type makes the cast throw.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
