package other.melody.ejabberd.packet;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/** Outside code stand-in: a presence, a thin class over Smack 3.2.1's. */
public class Presence extends org.jivesoftware.smack.packet.Presence {

    public Presence(Type type) {
        super(type);
    }

    /** Marks the presence with an empty {@code <x xmlns="ns"/>}. */
    public void setxmls(String ns) {
        addExtension(new DefaultPacketExtension("x", ns));
    }
}
