/*
 * Screen side of recharge: shows products or a load error, a pay error code, or a payment outcome.
 */
package mvp;

import ai.chat.app.controller.activity.chat.recharge.RechargeEntity;
import app.ui.MainThreadExecutor;

/**
 * The recharge sheet.
 */
public interface RechargeView extends MainThreadExecutor {
    void showProducts(RechargeEntity products);

    void showErrorState();

    void showPayError(int code);

    void onPayResult(String platform, boolean success, String msg);
}
