/*
 * Shows the recharge products of a RechargeEntity as a list of cells and keeps the entity's
 * currency symbol and pay vendors for the purchase sheet. setData replaces everything and redraws
 * the list. Each bound cell carries its product as its view tag and shares one click listener, so
 * that listener reads the clicked product from the view it is given. getSelectedVendor returns
 * null before setData and whenever the vendor array is empty.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ai.chat.app.controller.activity.chat.recharge.RechargeEntity;
import ai.chat.app.controller.activity.chat.recharge.RechargeProduct;
import ai.chat.sky.R;
import app.util.AmountFormatter;

/**
 * The credit products, one cell each: name, credits and price. A cell carries its product as
 * its tag and goes to the sheet's click listener. The first pay vendor is the selected one.
 */
public final class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.ProductHolder> {
    private final View.OnClickListener clickListener;
    private final ArrayList<RechargeProduct> products = new ArrayList<>();
    /**
     * Null until setData runs; every price cell is formatted with it.
     */
    private String currencySymbol;
    private String[] vendors;

    public RechargeAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(RechargeEntity entity) {
        // Clearing first makes setData a replacement rather than an append.
        products.clear();
        products.addAll(entity.getProducts());
        currencySymbol = entity.getCurrencySymbol();
        vendors = entity.getPayVendors();
        // The whole list may have changed, so every cell is rebound.
        notifyDataSetChanged();
    }

    public String getSelectedVendor() {
        // With vendors {A, B} this returns A; with a null or empty array it returns null.
        return vendors != null && vendors.length > 0 ? vendors[0] : null;
    }

    public String[] getVendors() {
        // The array itself is returned, so a caller that changes its entries changes the adapter's
        // vendors.
        return vendors;
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters; RecyclerView attaches the view itself,
        // so attachToRoot must stay false.
        return new ProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        RechargeProduct product = products.get(position);
        holder.name.setText(product.productName);
        holder.quantity.setText(holder.itemView.getContext().getString(R.string.recharge_credits, product.getQuantity()));
        holder.price.setText(AmountFormatter.formatPrice(holder.itemView.getContext(), currencySymbol, product.getPrice()));
        // Holders are recycled, so the tag and listener are set on every bind; otherwise a reused
        // cell would report the product it showed before.
        holder.itemView.setTag(product);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Looks up the three text views once per holder, not on every bind.
     */
    static final class ProductHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView quantity;
        final TextView price;

        ProductHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.recharge_name);
            quantity = itemView.findViewById(R.id.recharge_quantity);
            price = itemView.findViewById(R.id.recharge_price);
        }
    }
}
