/*
 * Stand-in for the console store API (billing, not served by any registry). The store is
 * unreachable: every product list and purchase request fails, so nothing is ever paid.
 */
package tv.zalvetra.console.api;

/** Helper of the purchase receipt; the store sends none. */
public final class d {
}
