/*
 * Robolectric tests of the main account list. They cover each row's issuer, account and formatted
 * code, the red colour near the end of a time step, copying a code by tap, swipe-to-delete with
 * its confirm dialog, and long-press reordering saved to the database. Codes are checked against
 * RFC 6238 test vectors by setting the wall clock in open() and moving time with idle(). open()
 * must run first in each test, since it sets the main field that list(), row(), touch() and the
 * drag and delete helpers read. Accounts added later appear above earlier ones, so with One then
 * Two added, Two is row 0.
 */
package com.bravatro.eagletotpauth;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravatro.eagletotpauth.activity.AddAccountActivity;
import com.bravatro.eagletotpauth.activity.MainActivity;
import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.database.AccountPassCodeManager;
import com.bravatro.eagletotpauth.database.DaoManager;
import com.bravatro.eagletotpauth.utils.Utils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main list, copy, delete and reorder. */
public class MainListTest extends AppTestCase {
    // RFC 6238 appendix B seeds in Base32: 20 bytes (SHA1) and 32 bytes (SHA256)
    static final String S = "GEZDGNBVGY3TQOJQ", SHA1 = S + S, SHA256 = S + S + S + "GEZA";

    private MainActivity main;

    private MainActivity open(long seconds) {
        // frames at the frame rate, so idle() is not spun on by the endless blink animation
        ShadowChoreographer.setPaused(true);
        // Sets the clock to the given epoch second. For example, 1111111105 / 30 = 37037036
        // remainder 25, the same time step as 1111111109, which ends at 1111111110; after the 150
        // ms idle, 4.85 s remain.
        SystemClock.setCurrentTimeMillis(seconds * 1000);
        main = launch(MainActivity.class);
        idle(150); // off the 100 ms ticks, so a tick's repaint is laid out when checked
        return main;
    }

    private RecyclerView list() {
        return main.findViewById(R.id.recycleview);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so row()
     * only works for rows on screen.
     */
    private TextView row(int position, int id) {
        idle(20); // the frame that lays out the last tick's repaint
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * The code is compared with Utils.formatCode(code, 3, 9) rather than the raw digits, so the
     * check follows the grouping the list uses. red holds only for exactly Color.RED.
     */
    private void assertRow(int position, String issuer, String account, String code, boolean red) {
        assertEquals(issuer, row(position, R.id.tv_remark).getText().toString());
        assertEquals(account, row(position, R.id.tv_account).getText().toString());
        TextView passcode = row(position, R.id.tv_passcode);
        assertEquals(Utils.formatCode(code, 3, 9).toString(), passcode.getText().toString());
        assertEquals(red, passcode.getCurrentTextColor() == Color.RED);
    }

    private void assertRows(String code0, String code1, boolean red) {
        assertRow(0, "Two", "b@x", code0, red);
        assertRow(1, "One", "a@x", code1, red);
    }

    /**
     * RFC 6238 gives 07081804 (SHA1) and 68084774 (SHA256) at 1111111109; the 6-digit SHA1 row
     * shows the last six digits, 081804. No row is red with 4.85 s left, but both are red with
     * 3.85 s left. The 4 s idle then passes 1111111110, into the step of 1111111111 (14050471 and
     * 67062674).
     */
    @Test
    public void listShowsTheRfcCodesTurnsRedAtTheEndAndRollsOver() {
        addAccount("One", "a@x", SHA1, "HMACSHA1", "6");
        addAccount("Two", "b@x", SHA256, "HMACSHA256", "8");
        open(1111111105); // the time step of RFC's 1111111109, 4.8 s left
        assertRows("68084774", "081804", false);
        idle(1000); // 3.8 s left
        assertRows("68084774", "081804", true);
        idle(4000); // next step: RFC's 1111111111
        assertRows("67062674", "050471", false);
    }

    /**
     * The Slow account has a 45 s period, so at 131 s it is 41 s into its step with 4 s left. The
     * 30 s accounts are 11 s into theirs with 19 s left. Added first, Slow is the last row,
     * position 8, and it is expected to be the only red one.
     */
    @Test
    public void onlyTheExpiringRowBlinks_alsoInAScrolledList() {
        AccountPassCode expiring = addAccount("Slow", "s@x", SHA1, "HMACSHA1", "6");
        expiring.setPeriod("45");
        AccountPassCodeManager.getInstance().updateAccount(expiring);
        for (int i = 0; i < 8; i++) {
            addAccount("Fast" + i, "f@x", SHA1, "HMACSHA1", "6");
        }
        open(131); // 4 s left of the 45 s step, 19 s of the 30 s one
        list().scrollToPosition(8);
        idle(200);
        // Goes up from position 8 over childCount - 1 rows, skipping the topmost child, which can
        // be only partly scrolled in. With 5 children, it checks positions 8 down to 5.
        for (int position = 8; position > 8 - list().getChildCount() + 1; position--) {
            assertEquals(position == 8, row(position, R.id.tv_passcode).getCurrentTextColor() == Color.RED);
        }
    }

    @Test
    public void emptyListOffersToAddByHand() {
        open(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
        main.findViewById(R.id.tv_add_now).performClick();
        assertEquals(AddAccountActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * At 1111111111 the SHA1 code is 050471. The clipboard gets the bare digits, and the toast is
     * the already_copy text followed by them.
     */
    @Test
    public void tapOnACodeCopiesIt() {
        addAccount("One", "a@x", SHA1, "HMACSHA1", "6");
        open(1111111111);
        row(0, R.id.tv_passcode).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("050471", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.already_copy) + "050471", lastToast());
    }

    /**
     * Sends one touch, in list coordinates, straight to the RecyclerView, with down time and event
     * time equal, then idles for 20 ms.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list().dispatchTouchEvent(event);
        event.recycle();
        idle(20);
    }

    /**
     * Opens a row's swipe menu, taps its delete item and returns the dialog that appeared. The
     * swipe starts 5 px inside the code's right edge and 10 px below its top, found by subtracting
     * the list's window position from the code's. It moves 30 px left per step, 150 px in all, and
     * lifts there.
     */
    private Dialog askToDelete(int position) {
        View item = list().findViewHolderForAdapterPosition(position).itemView;
        // a swipe to the left that starts on the code
        int[] at = new int[2], code = new int[2];
        list().getLocationInWindow(at);
        row(position, R.id.tv_passcode).getLocationInWindow(code);
        float x = code[0] - at[0] + row(position, R.id.tv_passcode).getWidth() - 5, y = code[1] - at[1] + 10;
        for (int step = 0; step <= 5; step++) {
            touch(step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x - step * 30, y);
        }
        touch(MotionEvent.ACTION_UP, x - 150, y);
        idle(500);
        // The row view itself is the yanzhenjie SwipeMenuLayout, and its right menu must be open
        // before the delete item can be tapped.
        assertTrue(((SwipeMenuLayout) item).isRightMenuOpen());
        row(position, R.id.tv_delete).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Cancel leaves both rows. Confirming removes row 0 (Two), leaving only One, both in the
     * adapter and in the account table.
     */
    @Test
    public void deleteAsksThenRemovesTheAccount_cancelKeepsIt() throws Exception {
        addAccount("One", "a@x", SHA1, "HMACSHA1", "6");
        addAccount("Two", "b@x", SHA256, "HMACSHA256", "8");
        open(1000);
        askToDelete(0).findViewById(R.id.tv_cancel).performClick();
        idle(100);
        assertEquals(2, list().getAdapter().getItemCount());
        Dialog dialog = askToDelete(0);
        dialog.findViewById(R.id.tv_delete_account).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("One", row(0, R.id.tv_remark).getText().toString());
        List<AccountPassCode> stored = AccountPassCodeManager.getInstance().getHelper().getAccountListDao().queryForAll();
        assertEquals(1, stored.size());
        assertEquals("One", stored.get(0).getIssuer());
    }

    /** A long press on row 0, a drag one row down and the lift, 1140 ms after the press. */
    private void dragFirstRowDown() {
        // Touches start at x 50 in the middle of row 0, and six moves of a quarter row each bring
        // the finger 1.5 rows down. The lift comes after 20 ms for the down, 1000 ms of press and
        // 6 × 20 ms of moves, 1140 ms in all.
        int height = list().getChildAt(0).getHeight();
        touch(MotionEvent.ACTION_DOWN, 50, height / 2);
        idle(1000); // long press
        for (int step = 1; step <= 6; step++) {
            touch(MotionEvent.ACTION_MOVE, 50, height / 2 + step * height / 4);
        }
        touch(MotionEvent.ACTION_UP, 50, height / 2 + 6 * height / 4);
    }

    /**
     * One moves to row 0. Closing and reopening the "eagle" database before reading the list
     * checks that the order was written to storage, not only held by the adapter.
     */
    @Test
    public void longPressDragSwapsRowsAndTheOrderIsKept() {
        addAccount("One", "a@x", SHA1, "HMACSHA1", "6");
        addAccount("Two", "b@x", SHA256, "HMACSHA256", "8");
        open(1000);
        dragFirstRowDown();
        idle(500);
        assertEquals("One", row(0, R.id.tv_remark).getText().toString());
        assertEquals("Two", row(1, R.id.tv_remark).getText().toString());
        DaoManager.Instance().logout();
        DaoManager.Instance().open(main, "eagle");
        List<AccountPassCode> stored = AccountPassCodeManager.getInstance().getAccountList();
        assertEquals("One", stored.get(0).getIssuer());
        assertEquals("Two", stored.get(1).getIssuer());
    }

    /**
     * open() leaves 1.85 s before the step at 1111111110, and 650 ms more leave 1.2 s. The drag
     * lifts 1140 ms later, 60 ms before the step. After the drop, both rows must show the new
     * step's codes, not red, in the dragged order.
     */
    @Test
    public void aDropJustBeforeANewCodeKeepsTheOrderAndShowsTheNewCode() {
        addAccount("One", "a@x", SHA1, "HMACSHA1", "6");
        addAccount("Two", "b@x", SHA256, "HMACSHA256", "8");
        open(1111111108); // 2 s before the step of RFC's 1111111111
        idle(650);
        dragFirstRowDown(); // lifted 60 ms before the new codes, while the row settles back
        idle(500);
        assertRow(0, "One", "a@x", "050471", false);
        assertRow(1, "Two", "b@x", "67062674", false);
        assertEquals("One", AccountPassCodeManager.getInstance().getAccountList().get(0).getIssuer());
    }
}
