/*
 * Describes one purchasable product: it is filled from a JSON object and written to and read from
 * a Parcel in a fixed field order. It is also turned into a one-element JSON array carrying its
 * id, its code and a quantity of 1. isEnabled decides whether RechargeEntity keeps it.
 */
package ai.chat.app.controller.activity.chat.recharge;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.attribution.Togglable;

public class RechargeProduct implements Togglable, Parcelable {

  public int productId;
  public String productCode;
  public String productName;
  public long price;
  public long usdPrice;
  public String description;
  public int quantity;

  public RechargeProduct() {
  }

  /**
   * A null product gives "[]"; otherwise the result is an array holding that one product's object.
   */
  public static String toJsonArrayString(final RechargeProduct product) {
    final JSONArray array = new JSONArray();
    if (product != null) {
      final JSONObject jsonObject = product.toJson();
      if (jsonObject != null) {
        array.put(jsonObject);
      }
    }
    return array.toString();
  }

  private JSONObject toJson() {
    final JSONObject json = new JSONObject();
    try {
      json.put("productId", productId);
      json.put("productCode", productCode);
      // Always writes 1 here, not the quantity field.
      json.put("quantity", 1);
    } catch (final JSONException ignored) {

    }
    return json;
  }

  /**
   * Missing keys fall back to 0 or "". The product name is read from the "name" key.
   */
  public void parseFromJson(final JSONObject json) {
    if (json == null) {
      return;
    }
    productId = json.optInt("productId");
    productCode = json.optString("productCode");
    productName = json.optString("name");
    price = json.optLong("price");
    usdPrice = json.optLong("usdPrice");
    description = json.optString("description");
    quantity = json.optInt("quantity");
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The field order here must mirror the Parcel constructor exactly.
   */
  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeInt(productId);
    dest.writeString(productCode);
    dest.writeString(productName);
    dest.writeLong(price);
    dest.writeLong(usdPrice);
    dest.writeString(description);
    dest.writeInt(quantity);
  }

  protected RechargeProduct(final Parcel in) {
    productId = in.readInt();
    productCode = in.readString();
    productName = in.readString();
    price = in.readLong();
    usdPrice = in.readLong();
    description = in.readString();
    quantity = in.readInt();
  }

  public static final Creator<RechargeProduct> CREATOR = new Creator<RechargeProduct>() {
    @Override
    public RechargeProduct createFromParcel(final Parcel source) {
      return new RechargeProduct(source);
    }

    @Override
    public RechargeProduct[] newArray(final int size) {
      return new RechargeProduct[size];
    }
  };

  public long getPrice() {
    return price;
  }

  public int getQuantity() {
    return quantity;
  }

  /**
   * A product needs a non-empty code and a quantity above 0. One with quantity 0, or with no
   * "productCode" key (which gives ""), is not enabled.
   */
  @Override
  public boolean isEnabled() {
    return !TextUtils.isEmpty(productCode) && quantity > 0;
  }
}
