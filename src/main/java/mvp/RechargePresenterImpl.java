/*
 * On view ready it registers itself as the payment manager's callback and loads products, showing
 * them or an error state on the sheet. purchase stores the platform, and the store's purchase
 * parameters come back through onGooglePurchaseParams; the store purchase is then sent to the
 * server, and success or any failure closes dialogs at level -2 before the sheet is told.
 */
package mvp;

import android.app.Activity;

import ai.chat.app.controller.activity.chat.recharge.RechargeEntity;
import ai.chat.app.controller.activity.chat.recharge.RechargeProduct;
import app.auth.AuthProvider;
import app.dialog.DialogController;
import app.payment.PaymentManager;
import app.purchase.PurchaseData;
import stubs.billing.PlayBilling;

/**
 * Loads the products when the sheet shows; a purchase makes a trade on the server, buys it from
 * the store and reports the store's purchase back to the server.
 */
public final class RechargePresenterImpl extends RechargePresenter implements PaymentManager.GoogleTradeCallback {
    /** Pay error shown when the server does not take the store's purchase. */
    private static final int PAY_NOT_CONFIRMED = 14;

    private final PaymentManager paymentManager = new PaymentManager();
    /**
     * Set by purchase and read when the payment succeeds; a later purchase replaces it.
     */
    private String platform;

    private RechargeView sheet() {
        return (RechargeView) view;
    }

    private Activity activity() {
        // Null when no view is attached.
        return view != null ? view.getActivity() : null;
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        paymentManager.setCallback(this);
        // Loading reuses retry, which returns early when the model or view is missing.
        retry();
    }

    @Override
    public void retry() {
        RechargeModel rechargeModel = (RechargeModel) model;
        if (rechargeModel == null || view == null) {
            return;
        }
        rechargeModel.loadProducts(activity(), new RechargeModel.ProductsCallback() {
            @Override
            public void onProducts(RechargeEntity products) {
                sheet().showProducts(products);
            }

            @Override
            public void onFailed() {
                sheet().showErrorState();
            }
        });
    }

    @Override
    public void purchase(RechargeProduct product, String platform, String[] vendors) {
        this.platform = platform;
        // The price comes from the product itself, and the platform string is converted through
        // AuthProvider.fromValue.
        paymentManager.recharge(activity(), AuthProvider.fromValue(platform), product.getPrice(), product);
    }

    @Override
    public void onGooglePurchaseParams(String transactionId, String productId, String accountId, String profileId, boolean isOfferPersonalized) {
        PlayBilling.purchase(productId, accountId, profileId, new PlayBilling.Listener() {
            @Override
            public void onPurchased(PurchaseData purchase) {
                // The store purchase is reported to the server before the sheet hears success; a
                // server refusal becomes PAY_NOT_CONFIRMED.
                paymentManager.sendGooglePurchase(activity(), null, purchase, new PaymentManager.PaymentCallback() {
                    @Override
                    public void onSuccess() {
                        DialogController.dismissByLevel(-2);
                        sheet().onPayResult(platform, true, null);
                    }

                    @Override
                    public void onFailure() {
                        failed(PAY_NOT_CONFIRMED);
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                // A store failure passes its own code to the sheet unchanged.
                failed(code);
            }
        });
    }

    private void failed(int code) {
        DialogController.dismissByLevel(-2);
        // The error is shown only while a view is attached; the dialogs are dismissed either way.
        if (view != null) {
            sheet().showPayError(code);
        }
    }
}
