package chat;

/** Where the chat server is: its host, port and domain, and the jids of its services. */
public class ChatConstants {
    public static final String HOST = "localhost";
    public static final int PORT = 5222;
    public static final String DOMAIN = "localhost";

    /** The points service: it answers "nkats" with the credits and books "settmyz" purchases. */
    public static final String SERVICE_JID = "service@" + DOMAIN;
    /** Takes the message colour changes. */
    public static final String DEFAULT_JID = "default@" + DOMAIN;
}
