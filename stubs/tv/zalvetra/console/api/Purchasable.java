/*
 * Stand-in for the console store API (billing, not served by any registry). The store is
 * unreachable: every product list and purchase request fails, so nothing is ever paid.
 */
package tv.zalvetra.console.api;

/** A product to price or buy; a purchase carries the encrypted request. */
public final class Purchasable {

    private final String productId;

    private String encryptedKey, iv, payload;

    public Purchasable(String productId) {
        this.productId = productId;
    }

    public Purchasable(String productId, String encryptedKey, String iv, String payload) {
        this(productId);
        this.encryptedKey = encryptedKey;
        this.iv = iv;
        this.payload = payload;
    }
}
