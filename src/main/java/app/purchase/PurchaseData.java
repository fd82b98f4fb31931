package app.purchase;

/**
 * A purchase as the store reports it: its JSON and the store's signature of that JSON.
 */
public final class PurchaseData {
    private final String purchaseData;
    private final String signature;

    public PurchaseData(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }
}
