/*
 * Robolectric tests of the app lock: setting a gesture pattern and the lock mode on LockActivity,
 * the launcher lock when the app comes back to the front, the edit/export lock when those screens
 * open, the fingerprint lock with its fallback to the gesture, and the check for the app being in
 * the background. The tests write the lock keys into the shared SPManager store before launching a
 * screen, and read them back afterwards to see what a screen saved. draw() feeds touch events to
 * the pattern pad of the dialog that dialog() returns. sensor() prepares the fingerprint shadow,
 * whose authenticationSucceeds and authenticationFails calls simulate a scan.
 */
package com.bravatro.eagletotpauth;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravatro.eagletotpauth.activity.AboutUsActivity;
import com.bravatro.eagletotpauth.activity.EditAccountActivity;
import com.bravatro.eagletotpauth.activity.ExportActivity;
import com.bravatro.eagletotpauth.activity.HelpActivity;
import com.bravatro.eagletotpauth.activity.LockActivity;
import com.bravatro.eagletotpauth.dialog.FingerDialog;
import com.bravatro.eagletotpauth.utils.SPManager;
import com.bravatro.eagletotpauth.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock settings and the locks at work. */
public class LockTest extends AppTestCase {
    /**
     * The app's SPManager singleton. The screens read the lock keys ("is_launcher_lock",
     * "is_gesture_lock", "pwd_gesture" and the others) from it, so presetting them here decides
     * which lock a launched screen shows.
     */
    private final SPManager sp = SPManager.getInstance();

    /** Draws a pattern of point ids (1..9) on the dialog's pad. */
    private void draw(Dialog dialog, int... points) {
        // Point ids count from 1 while child indexes count from 0, so id 1 is child 0 and id 6 is
        // child 5.
        ViewGroup pad = dialog.findViewById(R.id.gestureLockViewGroup);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            View p = pad.getChildAt(points[i] - 1);
            // The first point is sent as ACTION_DOWN, the last as ACTION_UP and those between as
            // ACTION_MOVE. For draw(d, 1, 2, 3, 6) that is DOWN on child 0, MOVE on children 1 and
            // 2 and UP on child 5. A single point gets only a DOWN, because the i == 0 case is
            // tested first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event lands on the centre of its point. getLeft and getTop are relative to the
            // pad, which is the view the event is dispatched to, so the coordinates are in the
            // pad's own frame. All events share one timestamp.
            MotionEvent e = MotionEvent.obtain(now, now, action,
                    p.getLeft() + p.getWidth() / 2f, p.getTop() + p.getHeight() / 2f, 0);
            // Dispatching to the pad rather than to the point lets the pad's own touch handling
            // work out which point each position hits, as it would for a real finger.
            pad.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idles before returning, so the assertions that follow draw() can see the toast or the
        // closed dialog the drawing led to.
        idle(0);
    }

    /**
     * The latest dialog Robolectric recorded, which may already be dismissed. After a screen that
     * shows no lock, this still returns the previous dialog, so the tests check isShowing() rather
     * than expect a new dialog.
     */
    private Dialog dialog() {
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    private String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Presets a lock: mode is the key of the lock mode to switch on, is_start_lock is cleared, and
     * the stored pattern is "1236". The tests draw that as 1, 2, 3, 6 whenever they need the right
     * pattern.
     */
    private void locks(String mode, boolean finger, boolean gesture) {
        sp.putBoolean(mode, true);
        sp.putBoolean("is_start_lock", false);
        sp.putBoolean("is_finger_lock", finger);
        sp.putBoolean("is_gesture_lock", gesture);
        sp.putString("pwd_gesture", "1236");
    }

    /**
     * Makes the fingerprint path usable: the package manager reports the fingerprint feature, and
     * the manager reports hardware and one enrolled fingerprint. The returned shadow delivers a
     * success or a failure to the app's pending authentication request.
     */
    private ShadowFingerprintManager sensor() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        return fm;
    }

    /**
     * With nothing stored, "no need" is checked and the lock-type and finger rows are hidden, so
     * choosing a mode needs no pattern. Setting the gesture takes two equal drawings of at least
     * four points. Three points give the too-short toast, and a second drawing that differs gives
     * the mismatch toast with the dialog still open. Two equal drawings close the dialog and store
     * "1236".
     */
    @Test
    public void gestureIsSetByDrawingTwice_andModeChangesAskForIt() {
        LockActivity lock = launch(LockActivity.class);
        assertTrue(shown(lock, R.id.iv_no_need));
        assertFalse(shown(lock, R.id.ll_set_lock_type));
        assertFalse(shown(lock, R.id.ll_finger));
        lock.findViewById(R.id.ll_edit_export).performClick(); // no credential yet: at once
        assertTrue(shown(lock, R.id.iv_edit_export));
        assertTrue(shown(lock, R.id.ll_set_lock_type));

        View gesture = lock.findViewById(R.id.gesture_slideswitch);
        gesture.performClick();
        Dialog set = dialog();
        draw(set, 1, 2, 3);
        assertEquals(text(R.string.connection_points_more_3), lastToast());
        draw(set, 1, 2, 3, 6);
        draw(set, 1, 2, 3, 5);
        assertEquals(text(R.string.inconsistent_input_twice), lastToast());
        assertTrue(set.isShowing());
        draw(set, 1, 2, 3, 6);
        draw(set, 1, 2, 3, 6);
        assertFalse(set.isShowing());
        assertEquals("1236", sp.getString("pwd_gesture"));
        assertTrue(sp.getBoolean("is_gesture_lock"));

        // Once a pattern exists, changing the mode asks for it. The wrong pattern 9-8-7-4 gives
        // the fail toast and leaves the edit/export mode on; the right one moves the check mark to
        // the launcher mode.
        lock.findViewById(R.id.ll_launcher).performClick();
        draw(dialog(), 9, 8, 7, 4);
        assertEquals(text(R.string.switch_lock_interface_fail), lastToast());
        assertTrue(sp.getBoolean("is_edit_export_lock"));
        lock.findViewById(R.id.ll_launcher).performClick();
        draw(dialog(), 1, 2, 3, 6);
        assertTrue(sp.getBoolean("is_launcher_lock"));
        assertTrue(shown(lock, R.id.iv_launcher));
        assertFalse(shown(lock, R.id.iv_edit_export));

        // Going back to "no need" with the right pattern also turns the gesture lock off, which
        // hides the lock-type rows.
        lock.findViewById(R.id.ll_no_need).performClick();
        draw(dialog(), 1, 2, 3, 6);
        assertTrue(sp.getBoolean("is_start_lock"));
        assertFalse(sp.getBoolean("is_gesture_lock"));
        assertFalse(shown(lock, R.id.ll_set_lock_type));

        // backing out of setting it turns the switch off again
        lock.findViewById(R.id.ll_launcher).performClick();
        // The launcher click just above went through without a pattern, because "no need" had
        // turned the gesture lock off. The switch is therefore turned on from the off state here.
        gesture.performClick();
        dialog().cancel();
        idle(0);
        assertEquals(text(R.string.open_gesture_password_fail), lastToast());
        assertFalse(sp.getBoolean("is_gesture_lock"));
    }

    /**
     * The launcher lock is asked on the first start and again after the whole app has left the
     * front, but not while the app moves between its own screens. The AboutUsActivity controller
     * lets the test drive pause, stop and restart by hand. After a second wrong pattern, the test
     * expects the fail toast at once, but every open screen finishing only after 200 ms.
     */
    @Test
    public void launcherLockAsksOnReturn_twoWrongPatternsExit() {
        locks("is_launcher_lock", false, true);
        ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class).setup();
        ActivityController<HelpActivity> help = null;
        try {
            Dialog lock = dialog();
            assertTrue(lock.isShowing());
            draw(lock, 1, 2, 3, 6);
            assertFalse(lock.isShowing());
            // dialog() still returns the lock dismissed above, so isShowing() being false shows
            // that no new lock was opened for the second screen.
            help = Robolectric.buildActivity(HelpActivity.class).setup(); // app in front: no lock
            assertFalse(dialog().isShowing());

            // Both screens are stopped before about restarts, so no screen of the app is in front
            // when it comes back.
            help.pause().stop();
            about.pause().stop();
            about.restart();
            lock = dialog();
            assertTrue(lock.isShowing());
            draw(lock, 1, 2, 3, 5);
            assertEquals(text(R.string.wrong_pattern_please_again), lastToast());
            draw(lock, 1, 2, 3, 5);
            assertEquals(text(R.string.vertif_fail), lastToast());
            assertFalse(about.get().isFinishing());
            idle(200);
            assertTrue(about.get().isFinishing());
            assertTrue(help.get().isFinishing());
        } finally {
            // Runs even when an assertion fails. help stays null when the failure comes before it
            // is built, hence the check.
            about.stop().destroy();
            if (help != null) {
                help.destroy();
            }
        }
    }

    /**
     * On these screens the lock dialog shows a cancel icon. Tapping the top-left area cancels it
     * and finishes the screen behind it, while the right pattern closes the dialog and keeps the
     * screen open.
     */
    @Test
    public void editExportLockAsksOnOpen_cancelClosesTheScreen() {
        locks("is_edit_export_lock", false, true);
        ExportActivity export = launch(ExportActivity.class);
        Dialog lock = dialog();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.iv_cancel).getVisibility());
        lock.findViewById(R.id.view_top_left).performClick();
        assertTrue(export.isFinishing());

        EditAccountActivity edit = launch(EditAccountActivity.class);
        lock = dialog();
        assertTrue(lock.isShowing());
        draw(lock, 1, 2, 3, 6);
        assertFalse(lock.isShowing());
        assertFalse(edit.isFinishing());
    }

    /**
     * Choosing the launcher mode (at once, with no pattern set) shows the finger row, because
     * sensor() made a sensor available. The switch only stays on after a successful scan. Two
     * failed scans give the fail toast with the flag false, and a later success gives the success
     * toast and sets is_finger_lock.
     */
    @Test
    public void fingerprintIsSetOnlyAfterASuccess() {
        ShadowFingerprintManager fm = sensor();
        LockActivity lock = launch(LockActivity.class);
        lock.findViewById(R.id.ll_launcher).performClick();
        assertTrue(shown(lock, R.id.ll_finger));
        View finger = lock.findViewById(R.id.finger_slideswitch);
        finger.performClick();
        fm.authenticationFails();
        fm.authenticationFails();
        idle(0);
        assertEquals(text(R.string.open_finger_password_fail), lastToast());
        assertFalse(sp.getBoolean("is_finger_lock"));
        finger.performClick();
        fm.authenticationSucceeds();
        idle(0);
        assertEquals(text(R.string.open_finger_password_success), lastToast());
        assertTrue(sp.getBoolean("is_finger_lock"));
    }

    /**
     * With both locks on, the launcher lock starts with the fingerprint dialog, and a success
     * closes it. After a return from the background, two failed scans replace that dialog with a
     * gesture dialog. The right pattern there lets the screen stay open.
     */
    @Test
    public void launcherLockAsksForTheFingerFirst_thenFallsBackToTheGesture() {
        ShadowFingerprintManager fm = sensor();
        locks("is_launcher_lock", true, true);
        ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class).setup();
        try {
            Dialog lock = dialog();
            assertTrue(lock instanceof FingerDialog && lock.isShowing());
            fm.authenticationSucceeds();
            idle(0);
            assertFalse(lock.isShowing());

            about.pause().stop().restart();
            lock = dialog();
            assertTrue(lock instanceof FingerDialog && lock.isShowing());
            fm.authenticationFails();
            fm.authenticationFails();
            // Read after the failures, so dialog() returns the gesture dialog that replaced the
            // finger dialog.
            Dialog gesture = dialog();
            assertFalse(lock.isShowing());
            draw(gesture, 1, 2, 3, 6);
            assertFalse(gesture.isShowing());
            assertFalse(about.get().isFinishing());
        } finally {
            about.stop().destroy();
        }
    }

    /**
     * sensor() is not called here, so no fingerprint feature is reported. With the gesture lock
     * also on, both the launcher and the edit/export lock skip the finger dialog and show the
     * gesture pad. Once the gesture lock is off too, the finger dialog is shown anyway, and its
     * cancel button finishes the screen after 200 ms.
     */
    @Test
    public void withoutAUsableSensorTheFingerLockFallsToTheGesture_orOnlyLetsCancel() {
        locks("is_launcher_lock", true, true); // no sensor
        launch(AboutUsActivity.class);
        Dialog lock = dialog();
        assertTrue(lock.isShowing() && !(lock instanceof FingerDialog));
        draw(lock, 1, 2, 3, 6);

        sp.putBoolean("is_edit_export_lock", true);
        EditAccountActivity edit = launch(EditAccountActivity.class);
        lock = dialog();
        assertTrue(lock.isShowing() && !(lock instanceof FingerDialog));
        draw(lock, 1, 2, 3, 6);
        assertFalse(edit.isFinishing());

        sp.putBoolean("is_gesture_lock", false);
        ExportActivity export = launch(ExportActivity.class);
        lock = dialog();
        assertTrue(lock instanceof FingerDialog && lock.isShowing());
        lock.findViewById(R.id.tv_cancel_finger_dialog).performClick();
        idle(200);
        assertTrue(export.isFinishing());
    }

    /**
     * Each way a finger dialog is closed must end the fingerprint request: cancelling the set
     * dialog, cancelling the close dialog and cancelling the lock dialog. The test relies on the
     * shadow throwing IllegalStateException when a success arrives with no request pending.
     */
    @Test
    public void closedFingerDialogsStopListening() {
        ShadowFingerprintManager fm = sensor();
        LockActivity lock = launch(LockActivity.class);
        View finger = lock.findViewById(R.id.finger_slideswitch);
        finger.performClick(); // SetFingerDialog
        dialog().findViewById(R.id.tv_cancel_finger_dialog).performClick();
        assertThrows(IllegalStateException.class, fm::authenticationSucceeds);
        // A success here turns the finger lock on, so the next click opens the dialog for turning
        // it off.
        finger.performClick();
        fm.authenticationSucceeds();
        idle(0);
        finger.performClick(); // CloseFingerDialog
        dialog().findViewById(R.id.tv_cancel_finger_dialog).performClick();
        assertThrows(IllegalStateException.class, fm::authenticationSucceeds);

        // EditAccountActivity then shows the fingerprint lock dialog, because is_finger_lock is
        // still on and a sensor is present.
        sp.putBoolean("is_edit_export_lock", true);
        launch(EditAccountActivity.class); // FingerDialog
        dialog().findViewById(R.id.tv_cancel_finger_dialog).performClick();
        idle(200);
        assertThrows(IllegalStateException.class, fm::authenticationSucceeds);
    }

    /**
     * The shadow activity manager is given one running process with the app's package name and
     * pid. Utils.isApplicationBroughtToBackground is expected to report false while its importance
     * is FOREGROUND and true once it is CACHED.
     */
    @Test
    public void theAppIsInTheBackgroundWhenItsProcessIsNotInFront() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(own));
        assertFalse(Utils.isApplicationBroughtToBackground(app));
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertTrue(Utils.isApplicationBroughtToBackground(app));
    }
}
