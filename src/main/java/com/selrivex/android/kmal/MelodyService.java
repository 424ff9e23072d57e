package com.selrivex.android.kmal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selrivex.data.account.UserCredit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import chat.ChatConstants;

/** Keeps the signed-in accounts' chat connections, one per jid, and the app's preferences. */
public class MelodyService {
    public static String userJid;
    public static String activeJid;

    private static MelodyService instance;

    final Map<String, XMPPConnection> connections = Collections.synchronizedMap(new LinkedHashMap<String, XMPPConnection>());
    private SharedPreferences preferences;

    public static synchronized MelodyService getInstance() {
        if (instance == null)
            instance = new MelodyService();
        return instance;
    }

    /** A plain connection to the chat server: no TLS, no DNS lookup, no reconnection. */
    static ConnectionConfiguration configuration() {
        ConnectionConfiguration config = new ConnectionConfiguration(ChatConstants.HOST, ChatConstants.PORT, ChatConstants.DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        return config;
    }

    /**
     * Connects and logs in as name@ the chat domain, keeps the connection, and makes that jid the
     * user and active jid. Blocks: call it off the main thread.
     */
    public String login(Context context, String name, String password) throws XMPPException {
        XMPPConnection connection = new XMPPConnection(configuration());
        connection.connect();
        connection.addPacketListener(creditsListener, new PacketTypeFilter(Message.class));
        try {
            connection.login(name, password);
        } catch (XMPPException e) {
            connection.disconnect();
            throw e;
        }
        String jid = name + "@" + ChatConstants.DOMAIN;
        connections.put(jid, connection);
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        userJid = jid;
        activeJid = jid;
        return jid;
    }

    /** The points service's answer to "nkats": the credits as subject. */
    private final PacketListener creditsListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            Message message = (Message) packet;
            if (ChatConstants.SERVICE_JID.equals(StringUtils.parseBareAddress(message.getFrom()))
                    && "nkats".equals(message.getBody()) && message.getSubject() != null) {
                UserCredit.credits = message.getSubject();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        service.refreshCreditsText();
                    }
                });
            }
        }
    };

    public XMPPConnection getConnection(String jid) {
        return connections.get(jid);
    }

    public boolean hasConnection(String jid) {
        return getConnection(jid) != null;
    }

    /** Forgets the jid's connection and closes it. */
    public void removeConnection(String jid) {
        XMPPConnection connection = connections.remove(jid);
        if (connection != null)
            connection.disconnect();
    }

    public boolean hasNoConnections() {
        return connections.isEmpty();
    }

    /** A jid whose connection is still up, or null. */
    public String getCurrentAccount() {
        synchronized (connections) {
            for (Map.Entry<String, XMPPConnection> entry : connections.entrySet())
                if (entry.getValue().isConnected())
                    return entry.getKey();
        }
        return null;
    }

    /** Stores value under key in the default preferences of the app signed in. */
    public void setPreference(String key, Object value) {
        preferences.edit().putString(key, String.valueOf(value)).apply();
    }

    public void handleSecondPackPurchase() {
        sendPackPresence("awayzz2");
    }

    public void handleThirdPackPurchase() {
        sendPackPresence("awayzz3");
    }

    /** Tells the points service of a bought pack, as service.sendPresence() does for the first. */
    private void sendPackPresence(String ns) {
        XMPPConnection connection = getConnection(userJid);
        if (connection != null && connection.getUser() != null) {
            Presence presence = new Presence(Presence.Type.available);
            presence.setMode(Presence.Mode.available);
            presence.setStatus("dnd");
            presence.setTo(ChatConstants.SERVICE_JID);
            presence.addExtension(new DefaultPacketExtension("x", ns));
            connection.sendPacket(presence);
        }
    }
}
