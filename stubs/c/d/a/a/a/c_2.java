package c.d.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Billing service stand-in: no store is reached. It answers unpaid; only a test's own call may
 * list a product (sku to price text) or set a sku paid.
 */
public class c_2 {

    /** The products the store lists, sku to price text. */
    public static final Map<String, String> listed = new HashMap<>();
    /** The skus whose purchase goes through. */
    public static final Set<String> paid = new HashSet<>();
    /** The error reported for a purchase that is not paid. */
    public static final int UNPAID = 1;

    private final Set<String> owned = new HashSet<>();
    private c_3 handler;

    public c_2(Context context, String publicKey, String merchantId, c_3 handler) {
        this.handler = handler;
    }

    /** Initialises and tells the handler so. */
    public void c() {
        handler.h();
    }

    /** The listed product, or null. */
    public h b(String sku) {
        String price = listed.get(sku);
        return price == null ? null : new h(price);
    }

    /** Buys the product: the handler hears of the purchase, or of an error when it is not paid. */
    public boolean a(Activity activity, String sku) {
        if (!paid.contains(sku)) {
            handler.a(UNPAID, null);
            return false;
        }
        owned.add(sku);
        handler.a(sku, new i());
        return true;
    }

    /** Consumes an owned product, so it can be bought again. */
    public boolean a(String sku) {
        return owned.remove(sku);
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Releases the handler. */
    public void f() {
        handler = null;
    }

    /** What the billing service tells its user. */
    public interface c_3 {
        void h();

        void c();

        void a(int error, Throwable e);

        void a(String sku, i purchase);
    }
}
