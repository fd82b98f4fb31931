package stubs.billing;

import app.purchase.PurchaseData;

/**
 * Stand-in for the store's billing service (Google Play Billing is not available here). A
 * purchase goes to the current Store; the one this stand-in has answers unpaid: billing is
 * unavailable. Only a test may put in a Store that pays.
 */
public final class PlayBilling {
    /** The app's pay error code for "billing unavailable". */
    public static final int BILLING_UNAVAILABLE = 16;

    public interface Listener {
        void onPurchased(PurchaseData purchase);

        void onFailed(int code);
    }

    public interface Store {
        void purchase(String productId, String accountId, String profileId, Listener listener);
    }

    private static final Store UNAVAILABLE = (productId, accountId, profileId, listener) -> listener.onFailed(BILLING_UNAVAILABLE);
    private static volatile Store store = UNAVAILABLE;

    private PlayBilling() {
    }

    /**
     * Buys the product for the account and profile the app's server named for the trade.
     */
    public static void purchase(String productId, String accountId, String profileId, Listener listener) {
        store.purchase(productId, accountId, profileId, listener);
    }

    /** Puts in another store; null puts back the one that answers unpaid. */
    public static void setStore(Store newStore) {
        store = newStore != null ? newStore : UNAVAILABLE;
    }
}
