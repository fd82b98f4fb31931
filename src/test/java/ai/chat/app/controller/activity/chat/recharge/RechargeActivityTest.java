/*
 * Tests the recharge sheet: loading the server's products, retrying after a failed load, sliding
 * in and out, and paying through a PlayBilling store that each test scripts. The store is a
 * callback that gets the product, account and profile ids and answers its listener with onFailed
 * or onPurchased. openSheet waits for the three product cells and then a further second of looper
 * time, after which the sheet's translation is expected to be 0.
 */
package ai.chat.app.controller.activity.chat.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ai.chat.app.AppTest;
import ai.chat.app.TestSupport;
import ai.chat.app.controller.activity.chat.ChatActivity;
import ai.chat.sky.R;
import app.purchase.PurchaseData;
import app.util.PrefsProvider;
import stubs.billing.PlayBilling;

public class RechargeActivityTest extends AppTest {

    /**
     * PlayBilling.setStore is static, so a scripted store is cleared after every test to keep it
     * out of the next one.
     */
    @After
    public void unpaidStore() {
        PlayBilling.setStore(null);
    }

    private static RechargeActivity openSheet() {
        RechargeActivity sheet = launch(RechargeActivity.class).get();
        // Three children means all three of the server's products are bound.
        TestSupport.waitFor(() -> ((RecyclerView) sheet.findViewById(R.id.recharge_recycler)).getChildCount() == 3);
        TestSupport.idle(1000);
        return sheet;
    }

    /**
     * Clicks the parent of the first visible view with this exact text. Each product shows its
     * credits label twice, and findText's depth-first order picks the first one.
     */
    private static void tapProduct(Activity sheet, String credits) {
        ((View) TestSupport.findText(sheet.findViewById(R.id.recharge_recycler), credits).getParent()).performClick();
    }

    @Test
    public void sheetSlidesInWithTheServersProducts() {
        RechargeActivity sheet = openSheet();
        RecyclerView products = sheet.findViewById(R.id.recharge_recycler);
        // Three columns, so the three products share one row.
        assertEquals(3, ((GridLayoutManager) products.getLayoutManager()).getSpanCount());
        // Each cell carries its RechargeProduct as the view tag.
        assertEquals("credits_10", ((RechargeProduct) products.getChildAt(0).getTag()).productCode);
        // Each product gives its credits label twice, then its price with the server's currency
        // symbol.
        assertEquals(List.of("10 credits", "10 credits", "$ 0.99", "60 credits", "60 credits", "$ 4.99", "150 credits", "150 credits", "$ 9.99"),
                TestSupport.visibleTexts(products));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.root_view).getVisibility());
        assertEquals(0f, sheet.findViewById(R.id.root_view).getTranslationY(), 0.01f);
        assertEquals(View.GONE, sheet.findViewById(R.id.load_more).getVisibility());
    }

    @Test
    public void aFailedLoadShowsRetryAndRetryLoadsAgain() throws Exception {
        // The server is down before launch, so the first load fails. It is restarted on the same
        // port, and the field is reassigned so that @After stops the new server.
        server.stop();
        RechargeActivity sheet = launch(RechargeActivity.class).get();
        TestSupport.waitFor(() -> sheet.findViewById(R.id.empty_fail).getVisibility() == View.VISIBLE);
        server = TestSupport.startServer("stubs/server/config.json");
        sheet.findViewById(R.id.empty_fail).performClick();
        TestSupport.waitFor(() -> ((RecyclerView) sheet.findViewById(R.id.recharge_recycler)).getChildCount() == 3);
        assertEquals(View.GONE, sheet.findViewById(R.id.empty_fail).getVisibility());
    }

    @Test
    public void aProductMakesATradeAndEndsUnpaidInThePayError() {
        List<String> trades = new ArrayList<>();
        // Records what the sheet passed, then answers at once with BILLING_UNAVAILABLE.
        PlayBilling.setStore((productId, accountId, profileId, listener) -> {
            trades.add(productId + " " + profileId);
            listener.onFailed(PlayBilling.BILLING_UNAVAILABLE);
        });
        RechargeActivity sheet = openSheet();
        tapProduct(sheet, "60 credits");
        TestSupport.waitFor(() -> "Store billing is unavailable.".equals(TestSupport.lastToast()));
        // One call only: the product code and T1, the profile id the sheet got from the server's
        // trade.
        assertEquals(List.of("credits_60 T1"), trades);
        // The latest dialog is closed once the error shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.idle(1000);
        // A failed payment leaves the sheet open.
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void dimAreaOrBackSlidesTheSheetOut() {
        RechargeActivity sheet = openSheet();
        // The sheet finishes only after its slide-out, so it is not finishing right after the tap.
        sheet.findViewById(R.id.li_blank).performClick();
        assertFalse(sheet.isFinishing());
        TestSupport.idle(1000);
        assertTrue(sheet.isFinishing());

        RechargeActivity other = openSheet();
        // Back takes the same slide-out path.
        other.onBackPressed();
        TestSupport.idle(1000);
        assertTrue(other.isFinishing());
    }

    @Test
    public void aPaidPurchaseCreditsTheBuyerAndTheChatShowsIt() {
        // Answers with a purchase whose JSON carries the product and the ids the sheet passed, so
        // the server's callback can match it to the trade.
        PlayBilling.setStore((productId, accountId, profileId, listener) -> {
            try {
                listener.onPurchased(new PurchaseData(new JSONObject().put("orderId", "GPA.test").put("productId", productId)
                        .put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", profileId).toString(), "signature"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        ChatActivity chat = launch(ChatActivity.class).get();
        TestSupport.waitFor(() -> !PrefsProvider.getUserPrefs().getUserId().equals("0"));
        chat.findViewById(R.id.chat_recharge).performClick();
        Intent request = nextStarted();
        // Built from the intent the chat started, so the sheet's result can be handed back to the
        // chat below.
        RechargeActivity sheet = Robolectric.buildActivity(RechargeActivity.class, request).setup().get();
        TestSupport.waitFor(() -> ((RecyclerView) sheet.findViewById(R.id.recharge_recycler)).getChildCount() == 3);
        TestSupport.idle(1000);
        tapProduct(sheet, "10 credits");
        TestSupport.waitFor(sheet::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        // The server has credited 10 to this user before the chat sees any result.
        assertEquals(10, server.credits(PrefsProvider.getUserPrefs().getUserId()));

        // Hands the sheet's code and data to the chat, which then shows the new balance.
        shadowOf(chat).receiveResult(request, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        TestSupport.waitFor(() -> ((TextView) chat.findViewById(R.id.integral_text)).getText().toString().equals("10"));
    }
}
