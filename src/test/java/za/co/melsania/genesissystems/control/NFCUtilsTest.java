package za.co.melsania.genesissystems.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card data NFCUtils writes: an encrypted payload and a card number, both as hex text. */
@RunWith(RobolectricTestRunner.class)
public class NFCUtilsTest {

    private static final String PROFILE = "{\"TYPE\":\"GENESIS\",\"CO\":\"01\",\"BRANCH\":\"001\",\"USERCODE\":\"ANNA\"}";

    @Test
    public void anEncryptedPayloadReadsBackWhole() throws Exception {
        String written = NFCUtils.encryptNfcPayload(PROFILE);
        assertEquals(PROFILE, NFCUtils.decryptNfcPayload(written));
    }

    @Test
    public void aCardNumberIsTwentyHexDigits() throws Exception {
        String cardNo = NFCUtils.generateCardNo(PROFILE);
        assertTrue(cardNo, cardNo.matches("[0-9A-F]{20}"));
    }
}
