package za.co.melsania.genesissystems.control.security;

import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing for the card terminal service (sign_type RSA2): the private key read from PEM
 * text, and a request body carrying its parameters plus their SHA256withRSA signature.
 */
public class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * The RSA private key in PEM or bare Base64 text, PKCS#8 ("BEGIN PRIVATE KEY") or PKCS#1
     * ("BEGIN RSA PRIVATE KEY"); throws when the text holds no usable key.
     */
    public static PrivateKey loadPrivateKey(String keyText) throws Exception {
        if (keyText == null || keyText.trim().isEmpty()) throw new IllegalArgumentException("No private key");
        boolean pkcs1 = keyText.contains("BEGIN RSA PRIVATE KEY");
        String base64 = keyText.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64.decode(base64, Base64.DEFAULT);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        if (!pkcs1) {
            try {
                return factory.generatePrivate(new PKCS8EncodedKeySpec(der));
            } catch (Exception notPkcs8) {
                // A bare Base64 key may be PKCS#1 too.
            }
        }
        return factory.generatePrivate(new PKCS8EncodedKeySpec(pkcs1ToPkcs8(der)));
    }

    /** Wraps a PKCS#1 RSAPrivateKey in the PKCS#8 PrivateKeyInfo structure. */
    private static byte[] pkcs1ToPkcs8(byte[] pkcs1) {
        byte[] algorithm = {0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00};
        byte[] version = {0x02, 0x01, 0x00};
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        octets.write(0x04);
        writeLength(octets, pkcs1.length);
        octets.write(pkcs1, 0, pkcs1.length);
        byte[] octetString = octets.toByteArray();
        int bodyLength = version.length + algorithm.length + octetString.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        writeLength(out, bodyLength);
        out.write(version, 0, version.length);
        out.write(algorithm, 0, algorithm.length);
        out.write(octetString, 0, octetString.length);
        return out.toByteArray();
    }

    private static void writeLength(ByteArrayOutputStream out, int length) {
        if (length < 0x80) {
            out.write(length);
        } else if (length <= 0xFF) {
            out.write(0x81);
            out.write(length);
        } else if (length <= 0xFFFF) {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length & 0xFF);
        } else {
            out.write(0x83);
            out.write(length >> 16);
            out.write((length >> 8) & 0xFF);
            out.write(length & 0xFF);
        }
    }

    /**
     * The text that is signed: the parameters sorted by name as "name=value" joined with "&",
     * leaving out empty values and the sign itself.
     */
    private static String signContent(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey() == null || e.getKey().equals("sign")) continue;
            if (e.getValue() == null || e.getValue().isEmpty()) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** The parameters as a JSON body with "sign" added: the Base64 SHA256withRSA signature of signContent. */
    public static JSONObject buildRequestBodyWithSignature(Map<String, String> params, PrivateKey privateKey) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(signContent(params).getBytes(StandardCharsets.UTF_8));
        String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        JSONObject body = new JSONObject();
        for (Map.Entry<String, String> e : params.entrySet()) body.put(e.getKey(), e.getValue());
        body.put("sign", sign);
        return body;
    }
}
