package other.melody.xmpp.packet;

/** Outside code stand-in: a software version IQ, a thin class over Smack 3.2.1's. */
public class Version extends org.jivesoftware.smackx.packet.Version {
}
