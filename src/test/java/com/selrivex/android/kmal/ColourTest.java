/*
 * Drives the colour screen, opened from the points screen, and reads what it sends through a peer
 * logged in as default, the jid that takes colour changes. openColourScreen logs that peer in
 * before the points screen opens, and it keeps the points controller so tests can pause and resume
 * it and then check its views. Each choice is stored under msgcolornew as a name, a slash and a
 * date one month ahead.
 */
package com.selrivex.android.kmal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.go3chat.R;
import com.selrivex.data.account.UserCredit;

import org.jivesoftware.smack.PacketCollector;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


/** The colour screen, opened from the points screen; a client logged in as default@localhost reads what it sends. */
public class ColourTest extends ChatTestBase {
    private ActivityController<service> points;
    private PacketCollector colours;

    private static String monthAhead() {
        Date now = new Date();
        // The deprecated Date constructor rolls over: month + 1 from 31 January gives 3 March, or
        // 2 March in a leap year, and a December date gives the next January.
        return new SimpleDateFormat("MM:dd:yyyy", Locale.US).format(new Date(now.getYear(), now.getMonth() + 1, now.getDate()));
    }

    private GoogleAdscolor openColourScreen() throws Exception {
        // The null filter lets the collector keep every packet that default receives.
        colours = peer("default", null);
        points = openPointsScreen();
        points.get().findViewById(R.id.color_id_change_button).performClick();
        // The colour screen is built from the exact intent that the points screen started for a
        // result.
        Intent next = shadowOf(points.get()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GoogleAdscolor.class, next).setup().get();
    }

    private String storedColour() {
        return PreferenceManager.getDefaultSharedPreferences(points.get()).getString("msgcolornew", null);
    }

    @Test
    public void colourIsSentStoredAndShown() throws Exception {
        GoogleAdscolor screen = openColourScreen();
        screen.findViewById(R.id.color_id_red).performClick();
        assertNotNull(next(colours, body("changecolor")));
        assertEquals(screen.getString(R.string.Colorchangedsuccessfully), ShadowToast.getTextOfLatestToast());
        assertEquals("GREY/" + monthAhead(), storedColour());

        points.pause().resume();
        // 0xFFC7C7C7 is the opaque grey that the points screen shows for the stored GREY after it
        // resumes.
        assertEquals(0xFFC7C7C7, ((TextView) points.get().findViewById(R.id.color_id_image)).getCurrentTextColor());

        screen.findViewById(R.id.color_id_star).performClick();
        assertEquals("Dark_Red/" + monthAhead(), storedColour());
    }

    @Test
    public void rainbowNeedsItsCredits() throws Exception {
        GoogleAdscolor screen = openColourScreen();
        // With the credits at the reset value "0", rainbow is refused: the low-credit dialog's
        // positive button starts the points screen, and nothing is stored.
        screen.findViewById(R.id.color_id_rainbow).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.Lowcredit), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(service.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(storedColour());

        // 200000 credits let rainbow through, and it sends changecolorrainbow rather than
        // changecolor.
        UserCredit.credits = "200000";
        screen.findViewById(R.id.color_id_rainbow).performClick();
        assertNotNull(next(colours, body("changecolorrainbow")));
        assertEquals("rainbow/" + monthAhead(), storedColour());
        points.pause().resume();
        // With rainbow stored, the points screen shows the rainbow view and hides the plain colour
        // view.
        assertEquals(View.VISIBLE, points.get().findViewById(R.id.color_id_rainbow).getVisibility());
        assertEquals(View.GONE, points.get().findViewById(R.id.color_id_image).getVisibility());
    }

    @Test
    public void noLoggedInUserMeansRetry() throws Exception {
        GoogleAdscolor screen = openColourScreen();
        // The replacement connection has no user, so the blue choice is neither sent nor stored,
        // and the retry toast shows.
        replaceWithNotLoggedIn();
        screen.findViewById(R.id.color_id_blue).performClick();
        assertEquals(screen.getString(R.string.Tryagainlater), ShadowToast.getTextOfLatestToast());
        assertNull(storedColour());
    }
}
