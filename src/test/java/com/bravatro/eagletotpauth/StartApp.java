/*
 * Walks the app's screens in order. It resolves the launcher activity from the package manager,
 * builds and sets it up with Robolectric, grants its last permission request and runs the main
 * looper for 500 ms. It then prints every visible non-empty text in the view tree and continues
 * with the last intent with a component that the screen started. The loop ends at the first screen
 * that starts no such intent.
 */
package com.bravatro.eagletotpauth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the system would, on Robolectric: `mvn test -Dtest=StartApp`. It launches the
 * manifest's MAIN/LAUNCHER activity, grants the permissions it asks for as the system's dialog
 * would, lets its time pass and follows each activity it starts, printing each screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; get(0) throws when the package declares no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        while (launch != null) {
            // The screen's class is loaded from the intent's component, and asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            // Only the last recorded permission request is answered. Every permission in it is
            // granted, both in the shadow application and in the result array passed to
            // onRequestPermissionsResult.
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null) {
                int[] results = new int[request.requestedPermissions.length];
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                for (int i = 0; i < results.length; i++) {
                    results[i] = PackageManager.PERMISSION_GRANTED;
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("== " + type.getSimpleName());
            print(activity.getWindow().getDecorView());
            // All started intents are drained. Those without a component, such as a chooser, are
            // skipped, and the last one with a component becomes the next screen.
            launch = null;
            for (Intent next = shadow.getNextStartedActivity(); next != null; next = shadow.getNextStartedActivity()) {
                if (next.getComponent() != null) {
                    launch = next;
                }
            }
        }
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE is skipped together with all its
     * children, and a text view with empty text prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
