package other.melody.ejabberd.filter;

/** Outside code stand-in: a filter on a packet id, a thin class over Smack 3.2.1's. */
public class PacketIDFilter extends org.jivesoftware.smack.filter.PacketIDFilter {

    public PacketIDFilter(String packetID) {
        super(packetID);
    }
}
