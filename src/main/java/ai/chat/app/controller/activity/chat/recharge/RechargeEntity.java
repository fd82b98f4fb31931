/*
 * Holds a product catalogue read from JSON: enabled products, the currency and its symbol, and the
 * non-empty pay vendor names. It can be passed in a Parcel. It counts as enabled only when all
 * three of products, currency symbol and vendors are present and non-empty.
 */
package ai.chat.app.controller.activity.chat.recharge;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.attribution.Togglable;

import app.util.CollectionUtils;

public class RechargeEntity implements Togglable, Parcelable {
  private String currencySymbol;
  private String currency;
  private String[] payVendors;
  private ArrayList products;

  public RechargeEntity() {
    // Default constructor
  }

  /**
   * A missing "products" or "payVendors" array leaves that field as it was. A missing currency key
   * yields "" from optString, which makes isEnabled false.
   */
  public void parseFromJson(final JSONObject json) {
    if (json == null) {
      return;
    }
    final JSONArray products = json.optJSONArray("products");
    if (products != null) {
      this.products = new ArrayList<>();
      // A non-object entry gives a null JSONObject, and the product then keeps a null code, so
      // isEnabled drops it.
      for (int i = 0; i < products.length(); i++) {
        final RechargeProduct rechargeProduct = new RechargeProduct();
        rechargeProduct.parseFromJson(products.optJSONObject(i));
        if (rechargeProduct.isEnabled()) {
          this.products.add(rechargeProduct);
        }
      }
    }
    this.currencySymbol = json.optString("currencySymbol");
    this.currency = json.optString("currency");
    final JSONArray payVendors = json.optJSONArray("payVendors");
    if (payVendors != null) {
      final int length = payVendors.length();
      final ArrayList<String> vendors = new ArrayList<>();
      for (int i = 0; i < length; i++) {
        final String optString = payVendors.optString(i);
        // Empty entries are dropped, so ["a", "", "b"] becomes {"a", "b"}.
        if (!TextUtils.isEmpty(optString)) {
          vendors.add(optString);
        }
      }
      String[] strings = new String[vendors.size()];
      vendors.toArray(strings);
      this.payVendors = strings;
    }
  }

  @Override
  public boolean isEnabled() {
    return !CollectionUtils.isNullOrEmpty(products) && !TextUtils.isEmpty(currencySymbol)
        && !CollectionUtils.isEmptyArray(payVendors);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The write order must match the Parcel constructor below field for field; a mismatch would
   * misread every later value.
   */
  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeTypedList(products);
    dest.writeString(currencySymbol);
    dest.writeString(currency);
    dest.writeStringArray(payVendors);
  }

  protected RechargeEntity(final Parcel in) {
    products = in.createTypedArrayList(RechargeProduct.CREATOR);
    currencySymbol = in.readString();
    currency = in.readString();
    payVendors = in.createStringArray();
  }

  public static final Creator<RechargeEntity> CREATOR = new Creator<RechargeEntity>() {
    @Override
    public RechargeEntity createFromParcel(final Parcel source) {
      return new RechargeEntity(source);
    }

    @Override
    public RechargeEntity[] newArray(final int size) {
      return new RechargeEntity[size];
    }
  };

  public String getCurrency() {
    return currency;
  }

  public String getCurrencySymbol() {
    return currencySymbol;
  }

  public String[] getPayVendors() {
    return payVendors;
  }

  /**
   * The list is raw-typed; the elements added by parseFromJson and by the Parcel constructor are
   * RechargeProduct.
   */
  public ArrayList getProducts() {
    return products;
  }
}
