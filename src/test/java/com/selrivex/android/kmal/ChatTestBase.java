package com.selrivex.android.kmal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.go3chat.R;
import com.selrivex.common.ServiceUtil;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.Version;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import c.d.a.a.a.c_2;

/** Signs in through the app against the local chat server (chat-server/start.sh); cleans up after. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {
    protected final List<XMPPConnection> peers = new ArrayList<>();

    @After
    public void cleanUp() {
        MelodyService melody = MelodyService.getInstance();
        for (String jid : new ArrayList<>(melody.connections.keySet()))
            melody.removeConnection(jid);
        for (XMPPConnection peer : peers)
            peer.disconnect();
        ServiceUtil.resetSession();
        c_2.listed.clear();
        c_2.paid.clear();
    }

    /** Runs the main looper until the condition holds (sign-in and replies come from other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Fills the sign-in screen and presses its button. */
    protected static void typeAndSignIn(Activity signIn, String name, String password) {
        ((EditText) signIn.findViewById(R.id.name)).setText(name);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
    }

    /** Signs in from the launcher and waits until the sign-in screen has finished. */
    protected static rxsem signIn(String name) throws InterruptedException {
        final rxsem signIn = Robolectric.buildActivity(rxsem.class).setup().get();
        typeAndSignIn(signIn, name, "secret");
        waitFor(signIn::isFinishing);
        return signIn;
    }

    /** Signs in as tester and opens the points screen that sign-in starts. */
    protected static ActivityController<service> openPointsScreen() throws InterruptedException {
        Intent next = shadowOf(signIn("tester")).getNextStartedActivity();
        return Robolectric.buildActivity(service.class, next).setup();
    }

    /** A second client, logged in as name@localhost; its collector sees every packet it receives. */
    protected PacketCollector peer(String name, PacketFilter filter) throws Exception {
        XMPPConnection peer = new XMPPConnection(MelodyService.configuration());
        peer.connect();
        PacketCollector collector = peer.createPacketCollector(filter);
        peer.login(name, "secret");
        peers.add(peer);
        // One round trip, so the server has handled the initial presence before anything is sent to it.
        Version iq = new Version();
        PacketCollector reply = peer.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        peer.sendPacket(iq);
        reply.nextResult(5000);
        return collector;
    }

    /** Puts a connection that is up but not logged in in place of the signed-in one. */
    protected void replaceWithNotLoggedIn() throws Exception {
        XMPPConnection notLoggedIn = new XMPPConnection(MelodyService.configuration());
        notLoggedIn.connect();
        peers.add(notLoggedIn);
        MelodyService.getInstance().connections.put(MelodyService.userJid, notLoggedIn);
    }

    protected static PacketFilter body(String body) {
        return p -> p instanceof Message && body.equals(((Message) p).getBody());
    }

    /** The next packet the collector holds that passes the filter, within five seconds, or null. */
    protected static Packet next(PacketCollector collector, PacketFilter filter) {
        for (Packet p; (p = collector.nextResult(5000)) != null; )
            if (filter.accept(p))
                return p;
        return null;
    }
}
