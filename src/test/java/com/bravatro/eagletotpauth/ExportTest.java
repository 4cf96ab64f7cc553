/*
 * Drives the export screens end to end: the pager of one QR code per account, the batch list whose
 * ticked accounts become a long picture of QR codes, saving and sharing that picture, and scanning
 * it back into the list. Generated bitmaps are read back with ZXing, which needs native graphics
 * so real pixels are drawn. A stub media store makes the share fail, and a plain file in place of
 * the save folder makes the save fail, to check that neither reports success.
 */
package com.bravatro.eagletotpauth;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravatro.eagletotpauth.activity.BatchActivity;
import com.bravatro.eagletotpauth.activity.ExportActivity;
import com.bravatro.eagletotpauth.activity.LongPictureActivity;
import com.bravatro.eagletotpauth.activity.MainActivity;
import com.bravatro.eagletotpauth.activity.ScanActivity;
import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.database.AccountPassCodeManager;
import com.bravatro.eagletotpauth.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Export one by one, batch export to a long picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest extends AppTestCase {
    private static final String SECRET = "JBDUJ6KNLOQU7WGFHDTLU1RE";

    private List<AccountPassCode> accounts(int count) {
        for (int i = 0; i < count; i++) {
            // Account i gets SHA256 only when i is 1, and 6 + i % 4 digits, so five accounts get
            // 6, 7, 8, 9 and 6 digits, giving QR strings that differ in more than their names.
            addAccount("Issuer" + i, "user" + i + "@mail.com", SECRET, "HMACSHA" + (i == 1 ? 256 : 1), "" + (6 + i % 4));
        }
        // The stored list is the expected order for pages, rows and codes.
        return AccountPassCodeManager.getInstance().getAccountList();
    }

    /** Every QR code text in the image view's bitmap, top to bottom. */
    private List<String> decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The multi reader finds every QR code in one image, as a long picture holds several.
        Result[] results = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        // Results come back in no set order, so they are sorted by the y of each code's first
        // corner point to read top to bottom.
        Arrays.sort(results, (a, b) -> Float.compare(a.getResultPoints()[0].getY(), b.getResultPoints()[0].getY()));
        List<String> texts = new ArrayList<>();
        for (Result result : results) {
            texts.add(result.getText());
        }
        return texts;
    }

    @Test
    public void exportShowsOnePagePerAccount_topRightOpensBatch() throws Exception {
        // With no accounts the top-right button only toasts and starts nothing.
        ExportActivity empty = launch(ExportActivity.class);
        empty.findViewById(R.id.tv_top_right).performClick();
        assertEquals(empty.getString(R.string.no_account), lastToast());
        assertNull(nextStarted(empty));

        List<AccountPassCode> list = accounts(3);
        ExportActivity export = launch(ExportActivity.class);
        ViewPager pager = export.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            // Runs the layout and callbacks the page change posts before the views are read.
            idle(0);
            View shown = null;
            // The pager keeps neighbouring pages as children too; the one whose left edge equals
            // the scroll offset is the page on screen.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    shown = pager.getChildAt(i);
                }
            }
            AccountPassCode account = list.get(page);
            // The counter is one-based: page 0 shows 1/3.
            assertEquals((page + 1) + "/3", ((TextView) shown.findViewById(R.id.tv_pager_count)).getText().toString());
            assertEquals(account.getIssuer(), ((TextView) shown.findViewById(R.id.tv_remark)).getText().toString());
            assertEquals(account.getEmail(), ((TextView) shown.findViewById(R.id.tv_email)).getText().toString());
            // Each page's image holds exactly one code, the account's own QR string.
            assertEquals(Arrays.asList(Utils.getQrString(account)), decode(shown.findViewById(R.id.qr_code)));
        }
        export.findViewById(R.id.tv_top_right).performClick();
        assertTrue(follow(export) instanceof BatchActivity);
    }

    @Test
    public void batchExportsTheTickedAccounts_savesShares_andScansBack() throws Exception {
        List<AccountPassCode> list = accounts(3);
        BatchActivity batch = launch(BatchActivity.class);
        ListView rows = batch.findViewById(R.id.lv_bacth);
        assertEquals(3, rows.getChildCount());
        // Rows start ticked; clicking the middle one unticks it, leaving rows 0 and 2.
        rows.getChildAt(1).performClick();
        idle(0);
        for (int i = 0; i < 3; i++) {
            assertEquals(i != 1, rows.getChildAt(i).findViewById(R.id.iv_selected).isSelected());
        }
        batch.findViewById(R.id.view_top_right).performClick();
        Activity picture = follow(batch);
        ImageView qr = picture.findViewById(R.id.iv_qr);
        // The ticked accounts share one code, their strings joined by &&&& in list order.
        String text = Utils.getQrString(list.get(0)) + "&&&&" + Utils.getQrString(list.get(2));
        assertEquals(Arrays.asList(text), decode(qr));

        // save
        picture.findViewById(R.id.tv_top_right).performClick();
        // Saving writes exactly one picture file into eagle2fa on external storage, and the toast
        // names that folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "eagle2fa");
        assertEquals(1, folder.listFiles().length);
        assertTrue(folder.listFiles()[0].length() > 0);
        assertTrue(lastToast().startsWith(picture.getString(R.string.already_save)) && lastToast().endsWith("/eagle2fa"));
        // share
        qr.performLongClick();
        // A long click shares through a chooser wrapping ACTION_SEND with the picture as its
        // stream.
        Intent chooser = nextStarted(picture);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        // a media store that can't take the picture, and a folder that can't be made: no share, no "saved"
        Robolectric.setupContentProvider(NoPictureMediaStore.class, MediaStore.AUTHORITY);
        qr.performLongClick();
        // No chooser is started when the picture can't be stored.
        assertNull(nextStarted(picture));
        // Counted before the failing save, so any toast it showed would raise the count.
        int toasts = ShadowToast.shownToastCount();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        // Replacing the folder with a plain file of the same name leaves nowhere to save into.
        assertTrue(folder.delete() && folder.createNewFile());
        picture.findViewById(R.id.tv_top_right).performClick();
        // The failed save shows no toast at all.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // scan back after deleting them
        AccountPassCodeManager.getInstance().delete(list.get(0));
        AccountPassCodeManager.getInstance().delete(list.get(2));
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.view_add_scan).performClick();
        // Main starts the scanner for a result; the same intent launches it and matches the reply.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ScanActivity scan = launch(ScanActivity.class, started.intent);
        // Hands the decoded text to the scan callback as the camera would.
        scan.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // Delivers the scanner's result code and intent back to main, which adds the accounts.
        shadowOf(main).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        List<AccountPassCode> back = AccountPassCodeManager.getInstance().getAccountList();
        assertEquals(3, back.size());
        // The two scanned accounts come first and the kept one last: the copy of account 2 sits at
        // index 0 and the copy of account 0 at index 1.
        assertEquals(text, Utils.getQrString(back.get(1)) + "&&&&" + Utils.getQrString(back.get(0)));
    }

    /** Takes the row but refuses the picture's bytes, as a store without room or rights does. */
    public static class NoPictureMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded for the media store authority.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Queries find nothing in this store.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A row URI with id 1 lets the caller go on to open it; opening then fails, since
            // openFile is not overridden and ContentProvider's default throws
            // FileNotFoundException.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Any delete reports one row removed.
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void codesHoldFourAccountsEach_noneTickedFails() throws Exception {
        // Five accounts need two codes: four, then one.
        List<AccountPassCode> list = accounts(5);
        List<String> strings = new ArrayList<>();
        for (AccountPassCode account : list) {
            strings.add(Utils.getQrString(account));
        }
        String four = String.join("&&&&", strings.subList(0, 4));
        // spliceAccountString cuts the list into runs of at most four strings joined by &&&&: five
        // accounts give two strings, four give one, none gives an empty list.
        assertEquals(Arrays.asList(four, strings.get(4)), Utils.spliceAccountString(list));
        assertEquals(Arrays.asList(four), Utils.spliceAccountString(list.subList(0, 4)));
        assertEquals(0, Utils.spliceAccountString(new ArrayList<>()).size());

        BatchActivity batch = launch(BatchActivity.class);
        batch.findViewById(R.id.view_top_right).performClick();
        // A fresh batch has every row ticked, so the picture holds both codes, the four-account
        // one on top.
        assertEquals(Arrays.asList(four, strings.get(4)), decode(follow(batch).findViewById(R.id.iv_qr)));

        ListView rows = batch.findViewById(R.id.lv_bacth);
        for (int i = 0; i < 5; i++) {
            // Clicking every row unticks all five.
            rows.getChildAt(i).performClick();
        }
        batch.findViewById(R.id.view_top_right).performClick();
        Activity none = follow(batch);
        assertEquals(batch.getString(R.string.failed_to_generate), lastToast());
        // With nothing to encode, the picture screen toasts failed_to_generate and finishes
        // itself.
        assertTrue(none.isFinishing());
    }
}
