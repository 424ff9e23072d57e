package c.d.a.a.a;

/** Billing service stand-in: a listed product; p is its price text. */
public class h {
    public final String p;

    public h(String p) {
        this.p = p;
    }
}
