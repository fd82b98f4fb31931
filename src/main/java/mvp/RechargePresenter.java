/*
 * Recharge sheet presenter base: buy a product on a platform, or reload the product list.
 */
package mvp;

import ai.chat.app.controller.activity.chat.recharge.RechargeProduct;
import ai.chat.app.controller.base.Presenter;

/**
 * The recharge sheet's presenter.
 */
public abstract class RechargePresenter extends Presenter {
    public abstract void purchase(RechargeProduct product, String platform, String[] vendors);

    public abstract void retry();
}
