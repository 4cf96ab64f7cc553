package com.bravatro.eagletotpauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.database.AccountPassCodeManager;
import com.bravatro.eagletotpauth.database.DaoManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens on Robolectric as a user would. The TOTP library is instrumented so that
 * its System.currentTimeMillis() follows Robolectric's clock (SystemClock.setCurrentTimeMillis and
 * idle() move it). The app's statics outlive one test, so each test ends by closing the screens it
 * opened and the database, through the app's own calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zhangyf.library.utils")
public abstract class AppTestCase {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The last activity that {@code from} started, or null. */
    protected Intent nextStarted(Activity from) {
        Intent found = null;
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            found = next;
        }
        return found;
    }

    /** Launches the activity that {@code from} started last, with its intent. */
    protected Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = nextStarted(from);
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Lets time pass on the main thread, running what falls due. */
    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected AccountPassCode addAccount(String issuer, String email, String secret, String algorithm, String digits) {
        AccountPassCode account = new AccountPassCode();
        account.setIssuer(issuer);
        account.setEmail(email);
        account.setSecret(secret);
        account.setAlgorithm(algorithm);
        account.setDigits(digits);
        AccountPassCodeManager.getInstance().addAccount(account);
        return account;
    }

    @After
    public void closeApp() {
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            try {
                controller.close();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        DaoManager.Instance().logout();
    }
}
