package other.melody.ejabberd.packet;

/** Outside code stand-in: an IQ, a thin class over Smack 3.2.1's (its Type is Smack's). */
public abstract class IQ extends org.jivesoftware.smack.packet.IQ {
}
