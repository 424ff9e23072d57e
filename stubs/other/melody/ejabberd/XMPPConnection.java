package other.melody.ejabberd;

import org.jivesoftware.smack.ConnectionConfiguration;

/** Outside code stand-in: the app's XMPP connection, a thin class over Smack 3.2.1's. */
public class XMPPConnection extends org.jivesoftware.smack.XMPPConnection {

    /** A plain connection to host:port for the given domain: no TLS, no DNS lookup, no reconnection. */
    public XMPPConnection(String host, int port, String domain) {
        super(config(host, port, domain));
    }

    private static ConnectionConfiguration config(String host, int port, String domain) {
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        return config;
    }
}
