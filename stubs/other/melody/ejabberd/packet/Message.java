package other.melody.ejabberd.packet;

/** Outside code stand-in: a chat message, a thin class over Smack 3.2.1's. */
public class Message extends org.jivesoftware.smack.packet.Message {

    public Message(String to, Type type) {
        super(to, type);
    }
}
