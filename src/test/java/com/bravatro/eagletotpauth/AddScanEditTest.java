/*
 * Drives the add, scan and edit screens through Robolectric and checks the database, the toasts
 * and the main list after each step. Helpers type into fields, tap save with the toast log cleared
 * first, and pick wheel items in the picker dialogs. scan feeds a decoded text straight into
 * ScanActivity's barcode callback and hands its result back to MainActivity, so no camera is used.
 * parseRules and the export test call Utils directly to pin down how otpauth URIs are read and
 * written.
 */
package com.bravatro.eagletotpauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravatro.eagletotpauth.activity.AddAccountActivity;
import com.bravatro.eagletotpauth.activity.EditAccountActivity;
import com.bravatro.eagletotpauth.activity.MainActivity;
import com.bravatro.eagletotpauth.activity.ScanActivity;
import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.database.AccountPassCodeManager;
import com.bravatro.eagletotpauth.utils.Utils;
import com.bravatro.eagletotpauth.view.WheelListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add by hand, add by scanning a QR code, edit. */
public class AddScanEditTest extends AppTestCase {
    /**
     * A secret that every form check here accepts; it is also reused in the scanned URIs.
     */
    private static final String KEY = "JBSWY3DPEHPK3PXP";

    private List<AccountPassCode> stored() throws Exception {
        // Reads every saved row straight from the database, bypassing the screens.
        return AccountPassCodeManager.getInstance().getHelper().getAccountListDao().queryForAll();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Taps save and returns the toast it gave, or null. */
    private String save(Activity a) {
        // Old toasts are cleared first, so a null result means this save showed none, which the
        // tests take as success.
        ShadowToast.reset();
        a.findViewById(R.id.view_top_right).performClick();
        return lastToast();
    }

    /** Opens a picker, taps item k on its wheel (none if k < 0), then presses the button. */
    private void pick(Activity a, int row, int wheel, int k, int button) {
        a.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Wheel item k is adapter position k + 2 because WheelListView puts two padding rows above
        // the items.
        if (k >= 0) {
            ((WheelListView) dialog.findViewById(wheel)).performItemClick(null, k + 2, k + 2);
        }
        dialog.findViewById(button).performClick();
        // Both the confirm and the cancel button have to close the dialog.
        assertFalse(dialog.isShowing());
    }

    private String rowText(MainActivity main, int position, int id) {
        // Called before the lookup because findViewHolderForAdapterPosition returns null until the
        // list has laid out that row.
        idle(0);
        RecyclerView list = main.findViewById(R.id.recycleview);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private int rows(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.recycleview)).getAdapter().getItemCount();
    }

    @Test
    public void addByHand_checksEachFieldAndSavesThePickedAlgorithmAndDigits() throws Exception {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.view_add_edit).performClick();
        AddAccountActivity add = (AddAccountActivity) follow(main);
        EditText secret = add.findViewById(R.id.et_secret);
        type(add, R.id.et_account, "alice");
        type(add, R.id.et_remark, "Work");
        // while typing only an illegal character marks the field
        secret.setText("JBSW!");
        assertEquals(add.getString(R.string.enter_key_illegal_char), secret.getError().toString());
        // An empty value, a value containing '!', and one a character short are each refused on
        // save with the same toast; the assert message names the value that failed.
        for (String bad : new String[]{"", "JBSW!Y3DPEHPK3PXP", "JBSWY3DPEHPK3PX"}) {
            secret.setText(bad);
            assertEquals(bad, add.getString(R.string.please_enter_right_secret), save(add));
        }
        // The last value in the loop has no illegal character, so the field error is gone even
        // though save refused it.
        assertNull(secret.getError());
        secret.setText("JBQTW2PLTVFD7EG4"); // 0 is read as O
        type(add, R.id.et_account, " ");
        // An account of only a space counts as empty.
        assertEquals(add.getString(R.string.please_enter_account), save(add));
        type(add, R.id.et_account, "alice");
        type(add, R.id.et_period, "20");
        assertEquals(add.getString(R.string.please_enter_right_period), save(add));
        // None of the refused saves closed the screen or wrote a row.
        assertFalse(add.isFinishing());
        assertTrue(stored().isEmpty());

        pick(add, R.id.ll_algorithm, R.id.pick_algorithm, 1, R.id.tv_algorithm_conform);
        assertEquals("HMACSHA256", text(add, R.id.tv_algorithm));
        // Cancel keeps the earlier choice even though item 2 was tapped.
        pick(add, R.id.ll_algorithm, R.id.pick_algorithm, 2, R.id.tv_algorithm_cancel);
        assertEquals("HMACSHA256", text(add, R.id.tv_algorithm));
        // Confirming with no tap keeps the value already shown, so the wheel must open on the
        // current choice.
        pick(add, R.id.ll_algorithm, R.id.pick_algorithm, -1, R.id.tv_algorithm_conform);
        assertEquals("HMACSHA256", text(add, R.id.tv_algorithm));
        pick(add, R.id.ll_digits, R.id.pick_digits, -1, R.id.tv_digits_conform);
        assertEquals("6", text(add, R.id.tv_digits));
        // Digit item 2 is 8; item 1 is 7 in the edit test.
        pick(add, R.id.ll_digits, R.id.pick_digits, 2, R.id.tv_digits_conform);
        assertEquals("8", text(add, R.id.tv_digits));

        type(add, R.id.et_period, "30");
        assertNull(save(add));
        assertTrue(add.isFinishing());
        AccountPassCode a = stored().get(0);
        // The saved secret holds O where 0 was typed.
        assertEquals("alice|Work|JBSWY3DPEHPK3PXO|30|HMACSHA256|8", a.getEmail() + "|" + a.getIssuer() + "|"
                + a.getSecret() + "|" + a.getPeriod() + "|" + a.getAlgorithm() + "|" + a.getDigits());
        // The main list shows the new account without being relaunched.
        assertEquals(1, rows(main));
        assertEquals("alice", rowText(main, 0, R.id.tv_account));
    }

    /** Scans text through the camera's callback and hands ScanActivity's result back to main. */
    private void scan(MainActivity main, String text) {
        main.findViewById(R.id.view_add_scan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // MainActivity must start the scan for a result with request code 0x218; the result comes
        // back under that code.
        assertEquals(0x218, started.requestCode);
        ScanActivity scan = launch(ScanActivity.class, started.intent);
        // Calls the callback the camera would call, with a result that carries only the text.
        scan.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scan.isFinishing());
        // Delivers ScanActivity's result code and "result" extra to MainActivity as if the scan
        // screen had returned.
        shadowOf(main).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    @Test
    public void scanAddsOneOrSeveralAccounts_otherTextIsRefused() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // %40 in the label comes back as @, and SHA256 is stored as HMACSHA256.
        scan(main, "otpauth://totp/alice%40example.com?secret=" + KEY
                + "&issuer=Example&period=60&digits=8&algorithm=SHA256");
        AccountPassCode a = stored().get(0);
        assertEquals("alice@example.com|Example|" + KEY + "|60|HMACSHA256|8", a.getEmail() + "|" + a.getIssuer()
                + "|" + a.getSecret() + "|" + a.getPeriod() + "|" + a.getAlgorithm() + "|" + a.getDigits());
        assertEquals("alice@example.com", rowText(main, 0, R.id.tv_account));

        // Two URIs joined by "&&&&" add two accounts in one scan.
        scan(main, "otpauth://totp/bob?secret=" + KEY + "&&&&otpauth://totp/carol?secret=" + KEY);
        assertEquals(3, stored().size());
        assertEquals(3, rows(main));

        // Text that is not an otpauth URI shows the invalid_address toast and stores nothing.
        scan(main, "WIFI:S:home;T:WPA;P:secret;;");
        assertEquals(main.getString(R.string.invalid_address), lastToast());
        assertEquals(3, stored().size());
    }

    @Test
    public void exportedNamesWithPercentPlusAndSpaceScanBackUnchanged() throws Exception {
        // Names with %, +, spaces and a literal %20 check that export encoding and scan decoding
        // undo each other.
        String[][] names = {{"Ops 100%", "ops+ci@example.org"}, {"Tea+Co", "a b%20c"}};
        List<AccountPassCode> exported = new ArrayList<>();
        for (String[] name : names) {
            AccountPassCode account = new AccountPassCode(name[1], KEY);
            account.setIssuer(name[0]);
            exported.add(account);
        }
        MainActivity main = launch(MainActivity.class);
        // Both accounts fit in the first export string, so one scan must restore both in order.
        scan(main, Utils.spliceAccountString(exported).get(0));
        List<AccountPassCode> back = stored();
        assertEquals(2, back.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i][0] + "|" + names[i][1], back.get(i).getIssuer() + "|" + back.get(i).getEmail());
        }
    }

    @Test
    public void parseRules() {
        // issuer-only URI: the issuer names the account
        AccountPassCode a = Utils.parseQrString("otpauth://totp/?secret=JBRUF4RFHVWA9RB8&issuer=Example").get(0);
        // With no label the issuer becomes the account, and 1 in the secret is read as I.
        assertEquals("Example|JBSWY3DPEHPK3PXI", a.getEmail() + "|" + a.getSecret());
        // With neither label nor issuer, the whole text is refused with null.
        assertNull(Utils.parseQrString("otpauth://totp/?secret=" + KEY));
        // An eight-character secret is refused as well.
        assertNull(Utils.parseQrString("otpauth://totp/a?secret=JBSWY3DP"));
        // a bare percent in another app's code is kept as given
        assertEquals("100%", Utils.parseQrString("otpauth://totp/100%?secret=" + KEY).get(0).getEmail());
        // digits out of 6-9 and periods under 30 keep the defaults
        List<AccountPassCode> list = Utils.parseQrString("otpauth://totp/a?secret=" + KEY + "&digits=5&period=20"
                + "&&&&otpauth://totp/b?secret=" + KEY + "&digits=10");
        // Each out-of-range value is replaced on its own rather than the whole URI being refused.
        assertEquals("6|30|6", list.get(0).getDigits() + "|" + list.get(0).getPeriod() + "|" + list.get(1).getDigits());
        String[] names = {"SHA1", "SHA256", "SHA512", "MD5"};
        StringBuilder uris = new StringBuilder();
        for (String name : names) {
            uris.append("&&&&otpauth://totp/").append(name).append("?secret=").append(KEY).append("&algorithm=").append(name);
        }
        // substring(4) drops the leading "&&&&", so the text starts with the first URI.
        list = Utils.parseQrString(uris.substring(4));
        for (int i = 0; i < names.length; i++) {
            // Each algorithm name, MD5 included, is stored with the HMAC prefix.
            assertEquals("HMAC" + names[i], list.get(i).getAlgorithm());
        }
    }

    @Test
    public void editFillsTheFormCopiesTheSecretAndSavesTheChanges() throws Exception {
        // Seeds one account before MainActivity starts, so the list opens with it at position 0.
        addAccount("Example", "alice", KEY, "HMACSHA1", "6");
        MainActivity main = launch(MainActivity.class);
        idle(0);
        RecyclerView list = main.findViewById(R.id.recycleview);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_edit).performClick();
        EditAccountActivity edit = (EditAccountActivity) follow(main);
        // The form opens filled with the stored values; period 30 appears although addAccount was
        // given no period.
        assertEquals(KEY + "|alice|Example|30|HMACSHA1|6", text(edit, R.id.et_secret) + "|" + text(edit, R.id.et_account)
                + "|" + text(edit, R.id.et_remark) + "|" + text(edit, R.id.et_period) + "|"
                + text(edit, R.id.tv_algorithm) + "|" + text(edit, R.id.tv_digits));

        edit.findViewById(R.id.tv_click_copy).performClick();
        ClipboardManager clip = (ClipboardManager) edit.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy view puts the bare secret on the clipboard.
        assertEquals(KEY, clip.getPrimaryClip().getItemAt(0).getText().toString());

        type(edit, R.id.et_account, "");
        assertEquals(edit.getString(R.string.please_enter_account), save(edit));
        type(edit, R.id.et_account, "bob");
        type(edit, R.id.et_period, "20");
        assertEquals(edit.getString(R.string.please_enter_right_period), save(edit));
        // Refused saves leave the stored account as it was.
        assertEquals("alice", stored().get(0).getEmail());

        type(edit, R.id.et_remark, "Work");
        type(edit, R.id.et_period, "60");
        // Algorithm item 2 is HMACSHA512 and digit item 1 is 7.
        pick(edit, R.id.ll_algorithm, R.id.pick_algorithm, 2, R.id.tv_algorithm_conform);
        pick(edit, R.id.ll_digits, R.id.pick_digits, 1, R.id.tv_digits_conform);
        assertNull(save(edit));
        assertTrue(edit.isFinishing());
        AccountPassCode a = stored().get(0);
        assertEquals("bob|Work|60|HMACSHA512|7", a.getEmail() + "|" + a.getIssuer() + "|" + a.getPeriod()
                + "|" + a.getAlgorithm() + "|" + a.getDigits());
        // The main list shows the edited values once the edit screen finishes.
        assertEquals("bob", rowText(main, 0, R.id.tv_account));
        assertEquals("Work", rowText(main, 0, R.id.tv_remark));
    }
}
