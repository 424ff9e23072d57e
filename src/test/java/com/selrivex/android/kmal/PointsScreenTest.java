/*
 * Tests the points screen against a peer logged in as service, whose collector keeps only packets
 * sent from a tester resource. Credits travel as a nkats message from the screen and a reply whose
 * subject becomes UserCredit.credits. Spending sends settmyz with the price as its subject, and
 * paid packs arrive as dnd presences with an x extension in an awayzz namespace. Tests fill
 * c_2.listed and c_2.paid before buying, and ChatTestBase clears both after each test.
 */
package com.selrivex.android.kmal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.go3chat.R;
import com.selrivex.android.room.nawrsimage.showimageactivete;
import com.selrivex.data.account.UserCredit;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import c.d.a.a.a.c_2;

/** The points screen, signed in as tester; a client logged in as service@localhost plays the points service. */
public class PointsScreenTest extends ChatTestBase {
    /**
     * Matches only a full jid, tester@localhost/ followed by a resource; the bare jid doesn't
     * match because it has no slash.
     */
    private static final PacketFilter FROM_APP = p -> p.getFrom() != null && p.getFrom().startsWith("tester@localhost/");

    private static PacketFilter presence(String ns) {
        // Matches the namespace exactly, so presence("awayzz") doesn't accept an awayzz2 presence.
        return p -> p instanceof Presence && "dnd".equals(((Presence) p).getStatus()) && ((Presence) p).getExtension("x", ns) != null;
    }

    private static int background(service screen) {
        // Returns the resource id the background drawable was created from, so it can be compared
        // with R.mipmap or R.drawable ids.
        return shadowOf(screen.findViewById(R.id.image_id_image).getBackground()).getCreatedFromResId();
    }

    private static String text(service screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOpensAndAsksForCredits() throws Exception {
        PacketCollector service = peer("service", FROM_APP);
        service screen = openPointsScreen().get();

        // After the reset the credits are "0", the name view shows the jid's local part, and the
        // sent count starts at 0.
        assertEquals("0 Points", text(screen, R.id.credits_value_tv));
        assertEquals("tester", text(screen, R.id.color_id_image));
        assertEquals(screen.getString(R.string.Numberofmessagesyouhavesent) + 0, text(screen, R.id.message));
        assertEquals(R.mipmap.ic_launcher, background(screen));
        assertNotNull(next(service, body("nkats")));
    }

    @Test
    public void screenClosesWithoutItsPackage() throws Exception {
        Intent next = shadowOf(signIn("tester")).getNextStartedActivity();
        ActivityController<service> controller = Robolectric.buildActivity(service.class, next);
        // With the package removed before create, the screen finishes during onCreate.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.selrivex");
        controller.get().setTheme(R.style.AppTheme);
        assertTrue(controller.create().get().isFinishing());
    }

    @Test
    public void creditsArriveAsReplyToNkats() throws Exception {
        PacketCollector service = peer("service", FROM_APP);
        service screen = openPointsScreen().get();
        Message request = (Message) next(service, body("nkats"));
        // The reply goes to the request's full jid from the service peer, peers.get(0), with body
        // nkats and the credits as its subject, which is what MelodyService's credits listener
        // accepts.
        Message reply = new Message(request.getFrom(), Message.Type.chat);
        reply.setBody("nkats");
        reply.setSubject("250000");
        peers.get(0).sendPacket(reply);

        // The listener posts the text refresh to the main looper, so waitFor keeps idling the
        // looper until the label changes.
        waitFor(() -> "250000 Points".equals(text(screen, R.id.credits_value_tv)));
        assertEquals("250000", UserCredit.credits);
    }

    @Test
    public void spendingPointsBooksOrShowsLowCreditOrRetry() throws Exception {
        PacketCollector service = peer("service", FROM_APP);
        service screen = openPointsScreen().get();
        UserCredit.credits = "250000";
        // With 250000 credits, mlky books 100000: the message subject is that price, and the toast
        // starts with it.
        screen.findViewById(R.id.mlky).performClick();
        Message booked = (Message) next(service, body("settmyz"));
        assertEquals("100000", booked.getSubject());
        assertEquals("100000" + screen.getString(R.string.Excellencehasbeensuccessfullybooked), ShadowToast.getTextOfLatestToast());

        UserCredit.credits = "0";
        // With 0 credits, fdy opens the low-credit dialog instead of sending anything.
        screen.findViewById(R.id.fdy).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(screen.getString(R.string.Lowcredit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        UserCredit.credits = "250000";
        replaceWithNotLoggedIn();
        // The replacement connection makes zhby show the retry toast and send nothing, so next
        // waits out its five seconds and returns null.
        screen.findViewById(R.id.zhby).performClick();
        assertEquals(screen.getString(R.string.Tryagainlater), ShadowToast.getTextOfLatestToast());
        assertNull(next(service, body("settmyz")));
    }

    /** Opens the pack dialog and presses the pack's button. */
    private static void buyPack(service screen, int button) {
        screen.findViewById(R.id.purchase_credits_button).performClick();
        // The button stays disabled while the pack dialog is open.
        assertFalse(screen.findViewById(R.id.purchase_credits_button).isEnabled());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    @Test
    public void packPurchaseIsUnpaidOrNeedsConnection() throws Exception {
        // Only kmal1z has a listed price, so the first pack's details show the price, and the
        // second shows points alone.
        c_2.listed.put("kmal1z", "0.99 EUR");
        service screen = openPointsScreen().get();
        buyPack(screen, R.id.button1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("3000 points / 0.99 EUR", ((TextView) dialog.findViewById(R.id.points_product_details_1)).getText().toString());
        assertEquals("6000 points", ((TextView) dialog.findViewById(R.id.points_product_details_2)).getText().toString());
        // With nothing in c_2.paid, the purchase ends unpaid and the button is enabled again.
        assertTrue(screen.findViewById(R.id.purchase_credits_button).isEnabled());

        // Without the connection, the second pack is refused with the must-be-connected toast.
        MelodyService.getInstance().removeConnection(MelodyService.userJid);
        buyPack(screen, R.id.button2);
        assertEquals(screen.getString(R.string.Youmustbeconnectedtothepplicationtopurchasepoints), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.purchase_credits_button).isEnabled());
    }

    @Test
    public void paidPacksTellTheService() throws Exception {
        PacketCollector service = peer("service", FROM_APP);
        service screen = openPointsScreen().get();
        // Takes the nkats sent when the screen opened, so the later nkats checks only see requests
        // sent after a purchase.
        next(service, body("nkats"));
        c_2.paid.add("kmal1z");
        c_2.paid.add("kmal2z");
        c_2.paid.add("kmal3z");

        // Pack one's presence uses awayzz; packs two and three use awayzz2 and awayzz3 from
        // MelodyService, and each of those two is followed by a new nkats.
        buyPack(screen, R.id.button1);
        assertNotNull(next(service, presence("awayzz")));
        buyPack(screen, R.id.button2);
        assertNotNull(next(service, presence("awayzz2")));
        assertNotNull(next(service, body("nkats")));
        buyPack(screen, R.id.button3);
        assertNotNull(next(service, presence("awayzz3")));
        assertNotNull(next(service, body("nkats")));
        assertTrue(screen.findViewById(R.id.purchase_credits_button).isEnabled());
    }

    @Test
    public void chosenImageBecomesTheBackground() throws Exception {
        ActivityController<service> controller = openPointsScreen();
        service screen = controller.get();
        screen.findViewById(R.id.image_id_change_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(showimageactivete.class.getName(), next.getComponent().getClassName());

        showimageactivete images = Robolectric.buildActivity(showimageactivete.class, next).setup().get();
        ((LinearLayout) images.findViewById(R.id.nawrs_list)).getChildAt(2).performClick();
        assertTrue(images.isFinishing());
        assertEquals("nawrs3", PreferenceManager.getDefaultSharedPreferences(screen).getString("nawrsimage", null));

        // After pause and resume, the screen's background comes from the stored name.
        controller.pause().resume();
        assertEquals(R.drawable.nawrs3, background(screen));
    }
}
