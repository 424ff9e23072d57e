/*
 * Launches the launcher activity for package com.selrivex under Robolectric and signs in with the
 * name and password system properties. On success it opens the next started activity as the points
 * screen and prints its texts and background name.
 */
package com.selrivex.android.kmal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.go3chat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric: `mvn test -Dtest=StartApp -Dname=NAME -Dpassword=PASSWORD`
 * launches the manifest's launcher activity, signs in and prints what the points screen shows.
 */
public class StartApp extends ChatTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selrivex");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity signIn = Robolectric.buildActivity(launcher, launch).setup().get();
        typeAndSignIn(signIn, System.getProperty("name", ""), System.getProperty("password", ""));
        // Sign-in either finishes the activity or shows a toast. Waiting for either one keeps a
        // slow sign-in from being taken as a failure.
        waitFor(() -> signIn.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (!signIn.isFinishing()) {
            System.out.println("Sign-in: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        // Robolectric only records the intent that sign-in started, so that activity has to be
        // built here from it.
        service screen = Robolectric.buildActivity(service.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        System.out.println("Points screen of " + MelodyService.userJid);
        for (int id : new int[]{R.id.color_id_image, R.id.credits_value_tv, R.id.message})
            System.out.println("  " + ((TextView) screen.findViewById(id)).getText());
        // The shadow keeps the resource id the background drawable was made from, which is turned
        // into an entry name below.
        int background = shadowOf(screen.findViewById(R.id.image_id_image).getBackground()).getCreatedFromResId();
        System.out.println("  background: " + screen.getResources().getResourceEntryName(background));
    }
}
