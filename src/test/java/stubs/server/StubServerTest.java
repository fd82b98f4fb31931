package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import ai.chat.app.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server's credit rule and computed replies, over HTTP. */
public class StubServerTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = new StubServer(0, new File("stubs/server/config.json"));
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject call(String token, String path, String... form) throws Exception {
        return TestSupport.serverCall(server.baseUrl(), token, path, form);
    }

    @Test
    public void questionsCostCreditsThatOnlyAPaidTradeGives() throws Exception {
        String alice = call(null, "/api/user").getString("authorizeToken");
        String bob = call(null, "/api/user").getString("authorizeToken");
        assertEquals(StubServer.ERRNO_NO_CREDITS, call(alice, "/api/question", "content", "hello there").getInt("errno"));

        String trade = call(alice, "/api/trade", "vendor", "google", "amount", "99",
                "trades", "[{\"productId\":1,\"productCode\":\"credits_10\",\"quantity\":1}]")
                .getJSONObject("data").getString("transactionId");
        String purchase = new JSONObject().put("productId", "credits_10").put("obfuscatedProfileId", trade).toString();
        call(alice, "/callback/payment/google", "purchaseData", purchase, "signature", "s");
        call(alice, "/callback/payment/google", "purchaseData", purchase, "signature", "s");
        assertEquals(10, call(alice, "/api/user").getJSONObject("data").getLong("integral"));
        assertEquals(0, call(bob, "/api/user").getJSONObject("data").getLong("integral"));

        JSONObject asked = call(alice, "/api/question", "content", "why is the sky blue").getJSONObject("data");
        assertEquals(8, asked.getLong("integral"));
        String chatId = String.valueOf(asked.getJSONObject("chat").getInt("chatId"));
        assertEquals(0, call(alice, "/api/reply?chatId=" + chatId).getJSONObject("data").getInt("status"));
        JSONObject reply = call(alice, "/api/reply?chatId=" + chatId).getJSONObject("data");
        assertEquals(1, reply.getInt("status"));
        assertTrue(reply.getJSONObject("chat").getString("content").contains("why is the sky blue"));
    }

    @Test
    public void theReplyIsMadeFromTheQuestion() {
        String reply = StubServer.reply("  name the longest river  ");
        assertTrue(reply.contains("\"name the longest river\""));
        assertTrue(reply.contains("4 words"));
        assertTrue(reply.contains("\"longest\""));
    }
}
