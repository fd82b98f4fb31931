package okhttp3.internal.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MP4ParserTest {
    @Test
    public void signsFromItsArguments() {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", "hi");
        String sign = new MP4Parser().v(null, params, 1000L, "POST", "/api/question", "1.0.2");
        assertEquals(16, sign.length());
        assertEquals(sign, new MP4Parser().v(null, params, 1000L, "POST", "/api/question", "1.0.2"));
        assertNotEquals(sign, new MP4Parser().v(null, params, 1001L, "POST", "/api/question", "1.0.2"));
    }
}
