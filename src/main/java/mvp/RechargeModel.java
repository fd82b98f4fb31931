package mvp;

import android.content.Context;

import ai.chat.app.controller.activity.chat.recharge.RechargeEntity;
import app.ui.BaseModel;

/**
 * The recharge sheet's model: the products on sale.
 */
public interface RechargeModel extends BaseModel {
    interface ProductsCallback {
        void onProducts(RechargeEntity products);

        void onFailed();
    }

    void loadProducts(Context context, ProductsCallback callback);
}
