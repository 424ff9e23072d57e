package c.d.a.a.a;

/** Billing service stand-in: the details of a purchase that went through. */
public class i {
}
