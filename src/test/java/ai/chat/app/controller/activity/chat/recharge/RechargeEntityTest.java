/*
 * Checks what RechargeEntity.parseFromJson keeps and when the result counts as enabled, with the
 * JSON parsed straight into a new entity. A product needs a non-empty code and a quantity, and a
 * vendor needs a non-empty name. Enabled needs a currency symbol and at least one kept vendor.
 */
package ai.chat.app.controller.activity.chat.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RechargeEntityTest {

    private static RechargeEntity parse(String json) throws Exception {
        RechargeEntity entity = new RechargeEntity();
        entity.parseFromJson(new JSONObject(json));
        return entity;
    }

    @Test
    public void dropsProductsWithoutCodeOrQuantityAndNeedsSymbolAndVendor() throws Exception {
        // Of three products, only p1 is kept: the second has an empty code and the third has no
        // quantity.
        String products = "\"products\":[{\"productCode\":\"p1\",\"quantity\":10,\"price\":99},"
                + "{\"productCode\":\"\",\"quantity\":5},{\"productCode\":\"p3\"}]";
        RechargeEntity full = parse("{" + products + ",\"currencySymbol\":\"$\",\"payVendors\":[\"google\",\"\"]}");
        assertEquals(1, full.getProducts().size());
        // The empty vendor string is dropped, leaving google.
        assertEquals(1, full.getPayVendors().length);
        assertTrue(full.isEnabled());

        // No currency symbol means not enabled.
        assertFalse(parse("{" + products + ",\"payVendors\":[\"google\"]}").isEnabled());
        // An empty vendor list also means not enabled.
        assertFalse(parse("{" + products + ",\"currencySymbol\":\"$\",\"payVendors\":[]}").isEnabled());
    }
}
