/*
 * Drives the app's start: the launcher asks for camera and storage, then opens the three-page
 * guide on a first start and the main list on a later one. start() plays the permission answer
 * back with only the camera's result varying, then lets time pass so the launcher starts its next
 * screen.
 */
package com.bravatro.eagletotpauth;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravatro.eagletotpauth.activity.FirstLauncherActivity;
import com.bravatro.eagletotpauth.activity.LauncherActivity;
import com.bravatro.eagletotpauth.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start. */
public class LaunchTest extends AppTestCase {

    private LauncherActivity start(int cameraResult) {
        LauncherActivity launcher = launch(LauncherActivity.class);
        nextStarted(launcher); // the system's permission dialog
        // Request code 200 and this order of permissions pair each result with its permission;
        // storage is granted in every case here.
        launcher.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{cameraResult, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Half a second lets the launcher's delayed step run; the tests then find it finishing
        // with the next screen started.
        idle(500);
        return launcher;
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainList_laterStartsGoStraightToIt() throws Exception {
        LauncherActivity launcher = start(PackageManager.PERMISSION_GRANTED);
        assertTrue(launcher.isFinishing());
        Activity guide = follow(launcher);
        assertTrue(guide instanceof FirstLauncherActivity);
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        View start = null;
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            idle(0);
            // Of the pager's children, the one at the scroll offset is the page on screen.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    start = pager.getChildAt(i).findViewById(R.id.tv_start);
                }
            }
            // Only the last page, index 2, shows the start button.
            assertEquals(page == 2, start.getVisibility() == View.VISIBLE);
        }
        start.performClick();
        assertTrue(follow(guide) instanceof MainActivity);
        assertTrue(guide.isFinishing());

        // A second start in the same test goes straight to the main list, so the finished guide is
        // not shown again.
        assertTrue(follow(start(PackageManager.PERMISSION_GRANTED)) instanceof MainActivity);
    }

    @Test
    public void refusedCameraStillOpensTheApp() throws Exception {
        LauncherActivity launcher = start(PackageManager.PERMISSION_DENIED);
        assertTrue(launcher.isFinishing());
        // Refusing the camera does not stop the app; it still reaches the guide.
        assertTrue(follow(launcher) instanceof FirstLauncherActivity);
    }
}
