/*
 * Checks the app's SQLite file: its name, schema version 2, that accounts load sorted by rank
 * rather than by insertion, and that a version-1 table gains a rank and a color taken from the
 * secret on upgrade. reopen() closes and reopens the database, so each check reads back what the
 * file holds.
 */
package com.bravatro.eagletotpauth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.database.AccountPassCodeManager;
import com.bravatro.eagletotpauth.database.DaoManager;
import com.bravatro.eagletotpauth.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The database. */
public class DatabaseTest extends AppTestCase {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<AccountPassCode> reopen() {
        // Closing first makes the reopen start from the file, as a fresh app start would.
        DaoManager.Instance().logout();
        DaoManager.Instance().open(context, "eagle");
        return AccountPassCodeManager.getInstance().getAccountList();
    }

    @Test
    public void theAppOpensEagleAtVersionTwoAndLoadsRowsInRankOrder() throws Exception {
        SQLiteDatabase db = DaoManager.Instance().getHelper().getReadableDatabase();
        assertEquals(2, db.getVersion());
        assertEquals(context.getDatabasePath("eagle").getPath(), db.getPath());

        // Rows go in as second then first, with ranks 1 then 0, so only ordering by rank puts
        // first ahead.
        for (String email : new String[]{"second", "first"}) {
            AccountPassCode account = new AccountPassCode(email, "JBSWY3DPEHPK3PXP");
            account.setRankId(email.equals("first") ? 0 : 1);
            DaoManager.Instance().getHelper().getAccountListDao().create(account);
        }
        List<AccountPassCode> accounts = reopen();
        assertEquals("first", accounts.get(0).getEmail());
        assertEquals("second", accounts.get(1).getEmail());
    }

    @Test
    public void aVersionOneFileIsUpgraded() {
        // The helper is closed before the file is deleted and rebuilt underneath it.
        DaoManager.Instance().logout();
        context.deleteDatabase("eagle");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("eagle"), null);
        // The version-1 table has no rank or color column; the checks below show the upgrade
        // supplies both.
        old.execSQL("CREATE TABLE accountpasscode (id INTEGER PRIMARY KEY AUTOINCREMENT, remark VARCHAR,"
                + " email VARCHAR, secret VARCHAR, passcode VARCHAR, period VARCHAR, digits VARCHAR,"
                + " algorithm VARCHAR, phase DOUBLE PRECISION, issuer VARCHAR)");
        old.execSQL("INSERT INTO accountpasscode (email, secret, period, digits, algorithm, issuer)"
                + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{"old@example.com", "KRSXG5CTMVRXEZLU", "30", "6", "HMACSHA1", "Old"});
        // Marked version 1, the file is below the app's version 2, so opening it runs the upgrade.
        old.setVersion(1);
        old.close();

        List<AccountPassCode> accounts = reopen();
        assertEquals(1, accounts.size());
        assertEquals("old@example.com", accounts.get(0).getEmail());
        // The upgraded row gets rank 0 and the color the app derives from its secret.
        assertEquals(0, accounts.get(0).getRankId());
        assertEquals(Utils.getRandColorFromSecret("KRSXG5CTMVRXEZLU"), accounts.get(0).getColor());
        assertEquals(2, DaoManager.Instance().getHelper().getReadableDatabase().getVersion());
    }
}
