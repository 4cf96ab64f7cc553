/*
 * Robolectric tests of the More screen and of the share, about and help screens. They check the
 * More screen's lock label, each of its rows starting one screen, the share chooser, the version
 * shown on the about screen and the top-left back area on each screen. Navigation is checked
 * through the intent each click started, without opening the next screen.
 */
package com.bravatro.eagletotpauth;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bravatro.eagletotpauth.activity.AboutUsActivity;
import com.bravatro.eagletotpauth.activity.ExportActivity;
import com.bravatro.eagletotpauth.activity.HelpActivity;
import com.bravatro.eagletotpauth.activity.LockActivity;
import com.bravatro.eagletotpauth.activity.MoreActivity;
import com.bravatro.eagletotpauth.activity.ShareAppActivity;
import com.bravatro.eagletotpauth.utils.SPManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The More screen, and the share app, about and help screens. */
public class MoreTest extends AppTestCase {

    private String lockLabel(MoreActivity more) {
        return ((TextView) more.findViewById(R.id.tv_locking)).getText().toString();
    }

    @Test
    public void moreShowsTheLockStateAndOpensEachScreen() throws Exception {
        // With no lock key set, the label reads unlocking; either lock key alone switches it to
        // locking.
        MoreActivity more = launch(MoreActivity.class);
        assertEquals(more.getString(R.string.unlocking), lockLabel(more));

        int[] rows = {R.id.ll_export, R.id.ll_share, R.id.ll_aboutus, R.id.ll_lock, R.id.ll_help};
        Class<?>[] screens = {ExportActivity.class, ShareAppActivity.class, AboutUsActivity.class,
                LockActivity.class, HelpActivity.class};
        // Rows and screens are paired by index, and each click's started intent is read before the
        // next click.
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(more).getComponent().getClassName());
        }

        for (String lock : new String[]{"is_gesture_lock", "is_finger_lock"}) {
            // Both keys are cleared before one is set, so each launch sees only that one lock on.
            SPManager.getInstance().putBoolean("is_gesture_lock", false);
            SPManager.getInstance().putBoolean("is_finger_lock", false);
            SPManager.getInstance().putBoolean(lock, true);
            more = launch(MoreActivity.class);
            assertEquals(more.getString(R.string.locking), lockLabel(more));
        }
    }

    @Test
    public void shareAboutAndHelpScreens() {
        // The share button is expected to start a chooser titled share_to that wraps a send intent
        // whose text includes the app name.
        ShareAppActivity share = launch(ShareAppActivity.class);
        share.findViewById(R.id.tv_share).performClick();
        Intent chooser = nextStarted(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(share.getString(R.string.share_to), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(share.getString(R.string.app_name)));

        AboutUsActivity about = launch(AboutUsActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains("1.0"));

        // The top-left view of each screen acts as its back button and must finish the screen.
        for (Activity screen : new Activity[]{share, about, launch(HelpActivity.class)}) {
            screen.findViewById(R.id.view_top_left).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
