package za.co.melsania.genesissystems.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.util.Arrays;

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

    /** A Type 4 tag: the NDEF application with its capability container E103 and NDEF file E104. */
    @Implements(IsoDep.class)
    public static class Type4Tag extends ShadowIsoDep {
        static byte[] ndefFile;
        private byte[] selected;

        @Implementation
        protected byte[] transceive(byte[] apdu) {
            String cmd = NFCUtils.bytesToHex(apdu);
            if (cmd.equals("00:A4:04:00:07:D2:76:00:00:85:01:01:00")) return new byte[]{(byte) 0x90, 0x00};
            if (cmd.equals("00:A4:00:0C:02:E1:03")) selected = new byte[]{0x00, 0x0F, 0x20, 0x00, (byte) 0xFF,
                    0x00, (byte) 0xFF, 0x04, 0x06, (byte) 0xE1, 0x04, 0x04, 0x00, 0x00, 0x00};
            else if (cmd.equals("00:A4:00:0C:02:E1:04")) selected = ndefFile;
            else if (!cmd.startsWith("00:B0:") || apdu.length != 5 || selected == null) return new byte[]{0x6A, (byte) 0x82};
            else {
                int offset = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF), le = apdu[4] & 0xFF;
                byte[] out = Arrays.copyOf(Arrays.copyOfRange(selected, offset, offset + le), le + 2);
                out[le] = (byte) 0x90;
                return out;
            }
            return new byte[]{(byte) 0x90, 0x00};
        }
    }

    @Test
    @Config(shadows = Type4Tag.class)
    public void anIsoDepTagReadsItsNdefFile() {
        String card = "CARD-0042;".repeat(30);
        byte[] message = NFCUtils.buildTextNdefMessage(card).toByteArray();
        Type4Tag.ndefFile = new byte[2 + message.length];
        Type4Tag.ndefFile[0] = (byte) (message.length >> 8);
        Type4Tag.ndefFile[1] = (byte) message.length;
        System.arraycopy(message, 0, Type4Tag.ndefFile, 2, message.length);
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{3}, new Bundle[]{new Bundle()}, 0L);
        assertEquals(card, NFCUtils.readIsoDep(tag));
    }
}
