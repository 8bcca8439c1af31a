/*
 * Drives the collection executive's screens in MainActivity under Robolectric. Each test seeds or
 * changes the backend replacement's Store through server.state(), logs in as CE001 through home(),
 * moves through fragments by tapping views, and then checks both what the screens show and how the
 * Store's rows changed. Every helper reads the main field that home() sets, so home(), directly or
 * through openList() or openSummary(), must run before any of them. roa() puts the 15-01-2024
 * LOC01 cash sales row at the point where the CE must authorise it, together with its documents,
 * before the app loads anything. The app's calls run on real threads, so every check that needs a
 * reply goes through waitUntil, which also runs the main looper.
 */
package com.vallelia.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallelia.cms.activity.MainActivity;
import com.vallelia.cms.custom.CaptureSignature;
import com.vallelia.cms.fragment.CECheckStatusFragment;
import com.vallelia.cms.fragment.CECollectionListFragment;
import com.vallelia.cms.fragment.CEHomeFragment;
import com.vallelia.cms.fragment.CESignFragment;
import com.vallelia.cms.fragment.CETransactionSummaryFragment;
import com.vallelia.cms.fragment.CEVerifyHCNFragment;
import com.vallelia.cms.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The CE's jobs, from the launcher as the seed's CE001, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CEJobsTest extends AppTestBase {

    /** A 1x1 PNG, the pay-in slip of the prepared transaction. */
    private static final String SLIP = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Set by home(), and kept so that tests can pause, stop, restart and resume MainActivity in
     * the order Android uses.
     */
    private ActivityController<MainActivity> host;
    /**
     * host.get(); it stays null until home() runs, so text, tap, type and screen fail before that.
     */
    private MainActivity main;

    @Test
    public void homeLoadsMasterDataAndPicksTheLocation() throws Exception {
        home();
        // The application object holds the master data that CE home loaded, such as the status
        // labels keyed by status code.
        AppController app = (AppController) main.getApplication();
        assertEquals("Welcome Ravi Kumar", text(R.id.tv_userName));
        assertEquals(Utils.getCurrentDate(), text(R.id.tv_date));
        assertEquals("LOC01 : Andheri East Outlet", text(R.id.et_locationCode));
        assertEquals("Awaiting authorization from CE", app.getListTransactionStatus().get("ROA"));

        tap(R.id.et_locationCode);
        // Item 1 is the chooser's second entry, LOC02.
        pick("Select Location", 1);
        assertEquals("LOC02 : Powai Outlet", text(R.id.et_locationCode));
        // LOC02 is geofenced: Proceed starts the location-settings check through Play services,
        // which this host lacks, so the list does not open directly.
        tap(R.id.btn_proceed);
        // Runs the delayed main-looper work of the next two seconds, so a list opened late would
        // still be found by the check below.
        idle(Duration.ofSeconds(2));
        assertNull(main.getFragmentManager().findFragmentByTag("CECollectionListFragment"));
        // Agreeing in the system's location-settings dialog answers the activity, which hands the
        // answer to CE home: the geofence check goes on and finds no fix on this host.
        host.pause();
        // Request code 1, RESULT_OK and no data are delivered between pause and resume.
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, null);
        host.resume();
        // Waits up to the 15-second limit of waitUntil for the no-coordinates message.
        dialogWith(main.getString(R.string.loc_cordinates_msg));
    }

    @Test
    public void collectionListGroupsByDateAndReloads() throws Exception {
        // The extra LOC01 row is dated earlier than every seed date, so it shows where sorting
        // puts it, not where it was added.
        Store.Row old = new Store.Row();
        old.locationCode = "LOC01"; old.date = "31-12-2023"; old.type = "CS"; old.amount = "4100"; old.status = "P";
        server.state().collections.add(old);
        ExpandableListView list = openList();
        // The dates are ordered as dates: 31-12-2023 comes before 08-01-2024, although "31" sorts
        // after "08" as text.
        List<String> dates = List.of("31-12-2023", "08-01-2024", "09-01-2024", "15-01-2024", "16-01-2024");
        assertEquals(dates.size(), list.getExpandableListAdapter().getGroupCount());
        for (int g = 0; g < dates.size(); g++) {
            assertEquals(dates.get(g), list.getExpandableListAdapter().getGroup(g));
        }
        // The added row has no detail id, and the list shows "Not Generated" in its place.
        assertEquals("Cash Sales 4100/- Not Generated P", rowText(list, 0, 0));
        // Group 2 is 15-01-2024; child 1 there is its cash-loading row.
        assertEquals("Cash Loading 2000/- 5004 CEA", rowText(list, 2, 1));

        // Tapping the status of the first row of 08-01-2024 explains that status in a dialog.
        row(list, 1, 0).findViewById(R.id.tv_status).performClick();
        click(dialogWith("Transaction Completed and Posted To SAP"), "OK");

        // Removing every LOC01 row leaves the chosen location with nothing, so the refresh must
        // replace the list rather than keep the rows it had.
        server.state().collections.removeIf(r -> r.locationCode.equals("LOC01"));
        pullToRefresh();
        waitUntil("the no-data text", () -> main.findViewById(R.id.tv_error).isShown());
        assertFalse(list.isShown());
    }

    @Test
    public void pendingRowCreatesTheTransactionFromTheHcn() throws Exception {
        ExpandableListView list = openList();
        tapRow(list, 3, 1); // 16-01-2024, the cash-loading row
        CEVerifyHCNFragment verify = screen(CEVerifyHCNFragment.class);
        // Both day totals are the seed's 16-01-2024 amounts, passed to the HCN screen as
        // arguments.
        assertEquals("18200", verify.getArguments().getString("CASH_SALES"));
        assertEquals("3000", verify.getArguments().getString("CASH_LOADING"));

        tap(R.id.btn_proceed);
        // An empty HCN is refused on the screen before any request goes out.
        click(dialogWith("Please enter HCN number."), "OK");
        type(R.id.et_hcnNumber, "HCN1601");
        tap(R.id.btn_proceed);
        click(dialogWith("Success"), "OK");

        // Read as the list's third entry, so this relies on the seed holding exactly two
        // transactions before the test.
        Store.Transaction created = server.state().transactions.get(2);
        assertEquals("16-01-2024 HCN1601 18200 3000", created.date + " " + created.hcn + " "
                + created.cashSaleAmount + " " + created.cashLoadAmount);
        // The predicate waits through the reload; the old adapter would still end in P.
        ExpandableListView reloaded = listWhere(l -> rowText(l, 3, 0).endsWith(" N"));
        assertTrue(rowText(reloaded, 3, 1).endsWith(" N"));
        // Only the day that got the transaction changes; 15-01-2024 keeps P.
        assertTrue(rowText(reloaded, 2, 0).endsWith(" P"));
    }

    @Test
    public void checkTransactionListsOpenDetailsAndSignsTheTappedOne() throws Exception {
        Store.Row row = roa();
        document("9003", "CE_SIGN", "ce_sign.png");
        // A LOC02 row under another transaction number; the check for HCN1501 must leave it out
        // and list just two rows.
        Store.Row elsewhere = server.state().rowsAt("LOC02").get(0);
        elsewhere.status = "N";
        elsewhere.transactionNo = "100000009";
        home();
        type(R.id.et_hcnNumber, "HCN1501");
        tap(R.id.btn_check_trx);
        screen(CECheckStatusFragment.class);
        ListView details = main.findViewById(R.id.lv_detail_id);
        waitUntil("the open transaction details", () -> details.getAdapter() != null);
        assertEquals(2, details.getAdapter().getCount());
        assertEquals("100000003 5005 Cash Sales 15000/- ROA", itemText(details, 0));
        // The loading row has no detail id, so its empty text leaves two spaces in the joined
        // string.
        assertEquals("100000003  Cash Loading 5000/- Y", itemText(details, 1));

        details.performItemClick(item(details, 1), 1, 1);
        // A row still at Y has not been sent by the RO, so the CE cannot open it.
        click(dialogWith("The RO has not yet sent this transaction for CE authorisation."), "OK");
        details.performItemClick(item(details, 0), 0, 0);
        screen(CESignFragment.class);
        AppController app = (AppController) main.getApplication();
        // Opening the sign screen stores the row's detail id and transaction number in the
        // application object.
        assertEquals("5005 100000003", app.getDetailId() + " " + app.getTransNo());

        // This route never passed the collection list: leaving and authorising return to CE home.
        main.onBackPressed();
        click(dialogWith(main.getString(R.string.leave_trans)), "OK");
        assertTrue(screen(CEHomeFragment.class).isVisible());
        // CE home loads its locations again after the return, and signScreenFromCheckTransaction
        // needs them.
        waitUntil("CE home's locations", () -> text(R.id.et_locationCode).startsWith("LOC01"));
        signScreenFromCheckTransaction();
        type(R.id.et_plastic_seal_number, "SEAL15011");
        type(R.id.et_transaction_pwd, "11111111");
        tap(R.id.btn_proceed);
        click(dialogWith("authorised and posted"), "OK");
        assertTrue(screen(CEHomeFragment.class).isVisible());
        // The Store row itself is read, so this checks what the server saved and not only what the
        // screen showed.
        assertEquals("R", row.status);
    }

    @Test
    public void summaryShowsWhatTheRoEnteredAndItsDocuments() throws Exception {
        roa();
        openSummary();
        assertEquals("100000003", text(R.id.tv_transactionNo));
        assertEquals("5005", text(R.id.tv_detailId));
        assertEquals("Cash Sales", text(R.id.tv_cashCollectionType));
        // 15100 deposited against 15000 due gives the 100.0 shown as the excess.
        assertEquals("15000 15100", text(R.id.tv_actualAmount) + " " + text(R.id.tv_amountDeposited));
        assertEquals("Excess Cash 100.0", text(R.id.tv_shortExcessLbl) + " " + text(R.id.tv_shortExcessAmount));
        // With an excess, the amount is shown in green.
        assertEquals(main.getResources().getColor(R.color.green),
                ((TextView) main.findViewById(R.id.tv_shortExcessAmount)).getCurrentTextColor());
        assertEquals("Customer overpayment PIS15011", text(R.id.tv_shortExcessReason) + " " + text(R.id.tv_bankRcptNo));
        // The row's security "Y" shows as Yes, and transport "1" shows as Armoured Van.
        assertEquals("Yes Armoured Van", text(R.id.tv_gun_man_avaiable) + " " + text(R.id.tv_tranport_mode));
        // Each denomination line shows label with " * ", quantity, "=" and total as separate
        // views, so 7 notes of 2000 show as four lines ending in 14000.
        assertEquals("2000 * \n7\n=\n14000\n100 * \n11\n=\n1100\n", texts(main.findViewById(R.id.denominationContainer)));
        assertEquals("slip.png\nro_sign.png\n", texts(main.findViewById(R.id.documentsContainer)));

        viewWithText(main.findViewById(R.id.documentsContainer), "slip.png").performClick();
        ImageView image = waitForDocumentImage();
        // The bitmap's source bytes must equal SLIP exactly, so the image reached the dialog
        // unchanged from the server.
        byte[] shown = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromBytes();
        assertEquals(SLIP, Base64.getEncoder().encodeToString(shown));
    }

    @Test
    public void summaryLeftAndResumedWhileLoadingShowsItsRowsOnce() throws Exception {
        roa();
        ExpandableListView list = openList();
        // Holding the Store's monitor keeps the backend from answering while the summary opens and
        // the activity pauses and resumes.
        synchronized (server.state()) {   // the server answers once the user is back
            tapRow(list, 2, 0);
            screen(CETransactionSummaryFragment.class);
            host.pause();
            host.resume();
        }
        // The replies come in the order asked: the replaced instance's first, then its copy's.
        waitUntil("the summary", () -> main.findViewById(R.id.scrollView1).isShown());
        // Both loads have answered, yet each document is listed once.
        assertEquals("slip.png\nro_sign.png\n", texts(main.findViewById(R.id.documentsContainer)));
    }

    @Test
    public void ceSignsUploadsAndAuthorises() throws Exception {
        Store.Row row = roa();
        openSummary();
        tap(R.id.btn_proceed);
        screen(CESignFragment.class);
        tap(R.id.btn_proceed);
        // Proceed without a signature is refused before any request goes out.
        click(dialogWith("Please upload the signature before proceeding."), "OK");

        // Storage not yet granted: refusing shows a message; granting opens the pad at once.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.layout_signature);
        // Request code 3 is the storage request of the sign screen.
        answerPermissions(main, 3, false);
        assertEquals(main.getString(R.string.ce_sign_alert_msg_3), ShadowToast.getTextOfLatestToast());
        screen(CESignFragment.class);
        tap(R.id.layout_signature);
        answerPermissions(main, 3, true);
        // The signature pad is started for result with request code 1.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureSignature.class.getName() + " 1", started.intent.getComponent().getClassName() + " " + started.requestCode);
        Intent capture = started.intent;
        // The pad covers the screen, so MainActivity is paused and then stopped, as Android does.
        host.pause().stop();
        CaptureSignature pad = (CaptureSignature) start(capture);
        // The pad's first child is the surface that takes the strokes.
        View surface = ((ViewGroup) pad.findViewById(R.id.layout_signature_pad)).getChildAt(0);
        stroke(surface);
        pad.findViewById(R.id.btn_clear).performClick();
        // Clearing the stroke disables Save until a new stroke is drawn.
        assertFalse(pad.findViewById(R.id.btn_save).isEnabled());
        stroke(surface);
        pad.findViewById(R.id.btn_save).performClick();
        assertTrue(pad.isFinishing());
        Intent result = shadowOf(pad).getResultIntent();
        // Restart, result, then resume: the order in which Android returns to an activity that
        // started another for result.
        host.restart();
        shadowOf(main).receiveResult(capture, shadowOf(pad).getResultCode(), result);
        host.resume();

        assertTrue(main.findViewById(R.id.iv_capturedSignature).isShown());
        // The file named by FILE_PATH is expected to be gone once the pad returns; the saved
        // signature is read from SIGNATURE_PATH below.
        assertFalse(new File(result.getStringExtra("FILE_PATH")).exists());
        tap(R.id.btn_upload);
        click(dialogWith("Document uploaded"), "OK");
        // SIGNATURE_PATH holds a URI, so its path is taken before the file is read.
        byte[] signature = Files.readAllBytes(new File(Uri.parse(result.getStringExtra("SIGNATURE_PATH")).getPath()).toPath());
        // The third document, after the two that roa() added.
        Store.Document uploaded = server.state().documents.get(2);
        assertEquals("CE_SIGN 5005", uploaded.type + " " + uploaded.detailId);
        // The upload must be the Base64 of the saved file's exact bytes.
        assertEquals(Base64.getEncoder().encodeToString(signature), uploaded.image);

        type(R.id.et_plastic_seal_number, "SEAL15011");
        type(R.id.et_transaction_pwd, "11111111");
        tap(R.id.btn_proceed);
        click(dialogWith("authorised and posted"), "OK");
        // The reloaded list shows R on the 15-01-2024 sales row.
        listWhere(l -> rowText(l, 2, 0).endsWith(" R"));
        assertEquals("R SEAL15011", row.status + " " + row.plasticSealNo);
    }

    @Test
    public void ceSignRefusesMissingFieldsAndAWrongTransactionPassword() throws Exception {
        Store.Row row = roa();
        // The stored CE signature lets the sign screen show a signature without the pad.
        document("9003", "CE_SIGN", "ce_sign.png");
        home();
        signScreenFromCheckTransaction();
        tap(R.id.btn_upload);   // the signature shown is the server's: there is no file here to send
        click(dialogWith(main.getString(R.string.something_went_wrong_alert)), "OK");

        tap(R.id.btn_proceed);
        // With no password entered, the password check fails first, even though the seal field is
        // also empty.
        click(dialogWith("Please enter the transaction password."), "OK");
        type(R.id.et_transaction_pwd, "11111111");
        // Seven characters are one short; "SEAL15011" below has nine.
        type(R.id.et_plastic_seal_number, "1234567");
        tap(R.id.btn_proceed);
        click(dialogWith("The plastic seal number must be at least 8 characters."), "OK");
        type(R.id.et_plastic_seal_number, "SEAL15011");
        type(R.id.et_transaction_pwd, "99999999");
        tap(R.id.btn_proceed);
        // A wrong password is refused by the server, and the row keeps its status.
        click(dialogWith("The transaction password is wrong."), "OK");
        assertEquals("ROA", row.status);
    }

    @Test
    public void ceRejectsTheRowBackToTheChosenStage() throws Exception {
        Store.Row row = roa();
        openSummary();
        // Reject opens the same sign fragment in its reject form.
        tap(R.id.btn_reject);
        screen(CESignFragment.class);
        tap(R.id.btn_cancel);
        // The summary's view can be missing while the fragments are swapped, so the null check
        // comes first.
        waitUntil("the summary again", () -> main.findViewById(R.id.scrollView1) != null
                && main.findViewById(R.id.scrollView1).isShown());
        tap(R.id.btn_reject);
        screen(CESignFragment.class);
        // The reject form hides the signature area.
        assertFalse(main.findViewById(R.id.layout_signature).isShown());
        type(R.id.et_transaction_pwd, "11111111");
        tap(R.id.btn_proceed);
        click(dialogWith("Please select a reason for rejection."), "OK");

        tap(R.id.tv_selectRejectionReason);
        // Item 2 is the chooser's third reason.
        pick("Select reason for rejection", 2);
        assertEquals("Scan slip not clear", text(R.id.tv_selectRejectionReason));
        type(R.id.et_remarks, "Slip unreadable");
        tap(R.id.btn_proceed);
        click(dialogWith("sent back to stage RS"), "OK");
        listWhere(l -> rowText(l, 2, 0).endsWith(" RS"));
        // The row's status and reject status both become the chosen stage, and the remark is
        // stored with it.
        assertEquals("RS RS Slip unreadable", row.status + " " + row.rejectStatus + " " + row.ceRemark);
    }

    // ---- the seed's 15-01-2024 collection at LOC01, taken by the RO up to its authorisation ----

    private Store.Row roa() {
        Store state = server.state();
        Store.Transaction t = new Store.Transaction();
        t.transactionNo = "100000003";
        t.locationCode = "LOC01";
        t.date = "15-01-2024";
        t.hcn = "HCN1501";
        t.ceLoginId = "CE001";
        state.transactions.add(t);
        Store.Row sales = null;
        // Each LOC01 row of that date joins the transaction at Y, and the cash sales row among
        // them is kept.
        for (Store.Row r : state.rowsAt("LOC01")) {
            if (r.date.equals(t.date)) {
                r.transactionNo = t.transactionNo;
                r.status = "Y";
                sales = r.type.equals("CS") ? r : sales;
            }
        }
        // If no cash sales row has that date, sales is still null and this line throws.
        sales.status = "ROA";
        sales.detailId = "5005";
        sales.depositedAmount = "15100";
        sales.denominations = List.of(line("2000", "7", "14000"), line("100", "11", "1100"));
        // Reason id 4 with type "Excess" is what the summary labels as Excess Cash.
        sales.reasonId = "4";
        sales.reasonType = "Excess";
        sales.reasonText = "Customer overpayment";
        sales.bankReceiptNo = "PIS15011";
        sales.security = "Y";
        sales.transport = "1";
        document("9001", "PIS", "slip.png");
        // The RO signature keeps its name but holds three bytes instead of SLIP, so only the
        // slip's image is the PNG.
        document("9002", "RO_SIGN", "ro_sign.png").image = Base64.getEncoder().encodeToString(new byte[] {1, 2, 3});
        return sales;
    }

    private static Store.DenomLine line(String id, String qty, String total) {
        Store.DenomLine l = new Store.DenomLine();
        l.id = id;
        // The label equals the id, so the summary shows the note's value as its label.
        l.label = id;
        l.qty = qty;
        l.total = total;
        return l;
    }

    /**
     * Every document is tied to detail 5005 with SLIP as its image; it is returned so that a
     * caller can change it.
     */
    private Store.Document document(String id, String type, String name) {
        Store.Document d = new Store.Document();
        d.documentId = id;
        d.detailId = "5005";
        d.type = type;
        d.name = name;
        d.image = SLIP;
        server.state().documents.add(d);
        return d;
    }

    // ---- screens ----

    /** As AppTestBase.loginAs, keeping MainActivity's controller to pause and resume it as Android does. */
    private void home() throws Exception {
        Activity login = launch();
        Button button = login.findViewById(R.id.btn_login);
        waitUntil("the device check to enable Login", button::hasOnClickListeners);
        ((EditText) login.findViewById(R.id.et_login)).setText("CE001");
        ((EditText) login.findViewById(R.id.et_password)).setText("Ce@12345");
        button.performClick();
        Intent[] next = new Intent[1];
        // Reads the intent that Login started, which MainActivity is built from.
        waitUntil("MainActivity", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // setup() creates, starts and resumes MainActivity, and host keeps the controller for the
        // lifecycle steps that tests drive.
        host = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        main = host.get();
        // The first location is chosen once the master data arrives, so its code marks CE home as
        // ready.
        waitUntil("CE home's locations", () -> text(R.id.et_locationCode).startsWith("LOC01"));
    }

    /** CE home, Check Transaction, then its first row (ROA), whose CE signature the server holds. */
    private void signScreenFromCheckTransaction() {
        tap(R.id.btn_check_trx);
        screen(CECheckStatusFragment.class);
        ListView details = main.findViewById(R.id.lv_detail_id);
        waitUntil("the open transaction details", () -> details.getAdapter() != null);
        // Row 0 is the ROA sales row whenever roa() has run.
        details.performItemClick(item(details, 0), 0, 0);
        screen(CESignFragment.class);
        waitUntil("the stored CE signature", () -> main.findViewById(R.id.iv_capturedSignature).isShown());
    }

    private ExpandableListView openList() throws Exception {
        home();
        tap(R.id.btn_proceed);
        // Any list will do once its adapter is set.
        return listWhere(l -> true);
    }

    private void openSummary() throws Exception {
        tapRow(openList(), 2, 0); // 15-01-2024, cash sales
        screen(CETransactionSummaryFragment.class);
        // The summary is shown only once its reply has been applied.
        waitUntil("the summary", () -> main.findViewById(R.id.scrollView1).isShown());
    }

    /** Waits for the collection list of a resumed CECollectionListFragment that meets the test. */
    private ExpandableListView listWhere(java.util.function.Predicate<ExpandableListView> test) {
        ExpandableListView[] list = new ExpandableListView[1];
        waitUntil("the collection list", () -> {
            Fragment f = main.getFragmentManager().findFragmentByTag("CECollectionListFragment");
            // The fragment may not be added yet, not yet resumed, or have no view yet.
            if (f == null || !f.isResumed() || f.getView() == null) {
                return false;
            }
            list[0] = f.getView().findViewById(R.id.lvExp);
            // A list without an adapter has had no reply yet; the test then decides whether it is
            // the wanted one.
            return list[0].getExpandableListAdapter() != null && test.test(list[0]);
        });
        return list[0];
    }

    private <T extends Fragment> T screen(Class<T> type) {
        Fragment[] found = new Fragment[1];
        // Fragments are looked up by the tag their class's simple name gives; a fragment only
        // added but not yet resumed does not count.
        waitUntil(type.getSimpleName(), () -> (found[0] = main.getFragmentManager()
                .findFragmentByTag(type.getSimpleName())) != null && found[0].isResumed());
        return type.cast(found[0]);
    }

    private static View row(ExpandableListView list, int group, int child) {
        // Passing no view to reuse makes the adapter build a fresh row, so taps on it reach that
        // row's own listeners, not one on screen.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static String rowText(ExpandableListView list, int group, int child) {
        return texts(row(list, group, child), R.id.tv_trx_type, R.id.tv_amount, R.id.tv_detailId, R.id.tv_status);
    }

    /** The texts of the row's views, in the order given, space separated. */
    private static String texts(View row, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Texts are joined with one space, so an empty text leaves two spaces in a row.
            out.append(out.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return out.toString();
    }

    private static void tapRow(ExpandableListView list, int group, int child) {
        // The group and child are turned into the list's flat position, which performItemClick
        // needs; the child index goes in as the id.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(row(list, group, child), flat, child);
    }

    private static View item(ListView list, int position) {
        // The adapter builds a fresh row view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String itemText(ListView list, int position) {
        return texts(item(list, position), R.id.tv_transactionNo, R.id.tv_detailId, R.id.tv_trx_type,
                R.id.tv_amount, R.id.tv_status);
    }

    /** A pull on the list ends, once the spinner's animation ends, in the listener it registered. */
    private void pullToRefresh() {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        // The private listener is read by reflection and called directly, in place of the gesture
        // and the spinner's animation.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
    }

    private static void stroke(View surface) {
        // One stroke: down, two moves and up, 10 ms apart, all from one start time.
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 50, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 40, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 150, 60, 0));
    }

    private ImageView waitForDocumentImage() {
        ImageView[] image = new ImageView[1];
        waitUntil("the document dialog", () -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                // The document dialog uses the iv_capturedSignature id for its image.
                View v = d.isShowing() ? d.findViewById(R.id.iv_capturedSignature) : null;
                if (v != null) {
                    image[0] = (ImageView) v;
                    return true;
                }
            }
            return false;
        });
        return image[0];
    }

    private static void pick(String title, int item) {
        AlertDialog dialog = (AlertDialog) dialogWith(title);
        // Picking by position needs no row view; the idle that follows lets the chooser's handling
        // and dismissal run.
        dialog.getListView().performItemClick(null, item, item);
        idle(Duration.ZERO);
    }

    private static void idle(Duration time) {
        // idleFor moves the clock ahead and runs the tasks due up to then; idle runs what is due
        // after that, so Duration.ZERO does only the second step.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }
}
