/*
 * Reads and writes NFC tags through the Android tag-technology classes, turning tag contents into
 * strings, and also encrypts payloads and derives card numbers. readAllPayloads tries the NDEF,
 * ISO-DEP, MIFARE Ultralight and MIFARE Classic readers in that order and falls back to the hex
 * tag ID. All decoded NDEF content, including messages assembled from ISO-DEP file reads, ends in
 * parseNdefMessage. writeTag writes a single text/plain MIME record, either directly or by
 * formatting the tag. Encryption and card-number generation both derive their secrets from the one
 * NFC_KEY_SEED constant, so changing it changes every derived key and card number.
 */
package za.co.melsania.genesissystems.control;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

/**
 * Holds only static helpers; every reader opens its own technology connection and closes it in a
 * finally block before returning.
 */
public class NFCUtils {
    /**
     * Used as the HMAC key by nfcKey and generateCardNo; existing encrypted payloads and issued
     * card numbers depend on its exact bytes.
     */
    private static final String NFC_KEY_SEED = "NFC_KEY_SEED_PLACEHOLDER";

    /**
     * Each capability check scans the tag's tech list for the exact fully qualified class name, so
     * it reports only what the platform lists for this tag.
     */
    public static boolean isNdefCompatible(Tag tag) {
        for (String s : tag.getTechList())
            if (s.equals("android.nfc.tech.Ndef")) return true;
        return false;
    }

    public static boolean isNdefFormatable(Tag tag) {
        for (String s : tag.getTechList())
            if (s.equals("android.nfc.tech.NdefFormatable")) return true;
        return false;
    }

    public static boolean isMifareClassicCompatible(Tag tag) {
        for (String s : tag.getTechList())
            if (s.equals("android.nfc.tech.MifareClassic")) return true;
        return false;
    }

    public static boolean isIsoDepCompatible(Tag tag) {
        for (String s : tag.getTechList())
            if (s.equals("android.nfc.tech.IsoDep")) return true;
        return false;
    }

    public static boolean isMifareUltralightCompatible(Tag tag) {
        for (String s : tag.getTechList())
            if (s.equals("android.nfc.tech.MifareUltralight")) return true;
        return false;
    }

    /**
     * Returns the label of the first recognised entry in list order, so ["android.nfc.tech.NfcA",
     * "android.nfc.tech.Ndef"] yields "Type 1/2 (NFC-A)"; an IsoDep entry met first yields an
     * empty string, and a list with no match yields "Unknown".
     */
    public static String determineTagType(String[] techs) {
        for (String tech : techs) {
            switch (tech) {
                case "android.nfc.tech.NfcA":
                    return "Type 1/2 (NFC-A)";
                case "android.nfc.tech.NfcB":
                    return "Type 4B (NFC-B)";
                case "android.nfc.tech.NfcF":
                    return "Type 3 (FeliCa)";
                case "android.nfc.tech.NfcV":
                    return "Type 5 (ISO 15693)";
                case "android.nfc.tech.IsoDep":
                    return "";
                case "android.nfc.tech.Ndef":
                    return "NDEF-formatted tag";
                case "android.nfc.tech.MifareClassic":
                    return "MIFARE Classic";
                case "android.nfc.tech.MifareUltralight":
                    return "MIFARE Ultralight (Type 2)";
            }
        }
        return "Unknown";
    }

    // ── NDEF Read ─────────────────────────────────────────────────────────────

    public static String readNdefTag(Tag tag) {
        // Returns null when the tag has no Ndef technology, when connecting fails three times, on
        // an I/O error, or when neither a live nor a cached message exists; otherwise returns the
        // concatenated record text.
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) return null;
        try {
            // Up to three connect attempts with a 50 ms pause between them; the third failure
            // returns null, and the finally block still closes the handle.
            int attempts = 0;
            while (attempts < 3) {
                try {
                    if (!ndef.isConnected()) ndef.connect();
                    break;
                } catch (IOException e) {
                    attempts++;
                    Log.w("GENESIS-SYSTEMS", "NFC connect attempt " + attempts + " failed: " + e.getMessage());
                    if (attempts == 3) {
                        Log.e("GENESIS-SYSTEMS", "NFC FAILED TO READ NDEF-TAG after 3 attempts");
                        return null;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                        // Restores the interrupt flag so the caller can still see the
                        // interruption; the retry loop carries on regardless.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            NdefMessage message;
            try {
                message = ndef.getNdefMessage();
            } catch (FormatException e) {
                Log.e("GENESIS-SYSTEMS", "NFC getNdefMessage failed, trying cached: " + e.getMessage());
                // A malformed live read falls back to the message the platform cached at
                // discovery, which may be null.
                message = ndef.getCachedNdefMessage();
            }
            if (message == null) return null;
            return parseNdefMessage(message);
        } catch (IOException e) {
            Log.e("GENESIS-SYSTEMS", "NFC FAILED TO READ NDEF-TAG: " + e.getMessage());
            return null;
        } finally {
            try {
                // Runs on every exit path, including the early returns inside the retry loop;
                // close errors are swallowed so they cannot replace the result.
                ndef.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Appends each record's decoded text with no separator between records, so a two-record
     * message reading "A" and "B" returns "AB"; records with a null or empty payload contribute
     * nothing.
     */
    public static String parseNdefMessage(NdefMessage message) {
        StringBuilder sb = new StringBuilder();
        Log.d("NFC_NDEF", "Records: " + message.getRecords().length);
        for (NdefRecord record : message.getRecords()) {
            byte[] payload = record.getPayload();
            Log.d("NFC_NDEF", "" + record.getTnf() +
                    " type=" + bytesToHex(record.getType()) +
                    " payload=" + ((payload == null) ? "null" : (payload.length == 0) ? "empty" : bytesToHex(payload)));
            if (payload == null || payload.length == 0) continue;
            switch (record.getTnf()) {
                case NdefRecord.TNF_EMPTY:
                    break;
                case NdefRecord.TNF_WELL_KNOWN:
                    if (Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                        // The low six bits of the text record's status byte give the language-code
                        // length; for status 0x02 with "en", text starts at index 3.
                        int langLen = payload[0] & 0x3F;
                        // If the language code would consume the whole payload, the raw payload is
                        // decoded instead, so a record with no text after its language code still
                        // yields output.
                        if (1 + langLen < payload.length) {
                            sb.append(new String(payload, 1 + langLen,
                                    payload.length - 1 - langLen, StandardCharsets.UTF_8));
                        } else {
                            sb.append(decodePayload(payload));
                        }
                    } else if (Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
                        sb.append(record.toUri());
                    } else if (Arrays.equals(record.getType(), NdefRecord.RTD_SMART_POSTER)) {
                        try {
                            // A smart-poster payload is itself an NDEF message, so it is parsed
                            // recursively; a payload that is not a valid message is decoded as
                            // plain text.
                            sb.append(parseNdefMessage(new NdefMessage(payload)));
                        } catch (FormatException e) {
                            sb.append(decodePayload(payload));
                        }
                    } else {
                        sb.append(decodePayload(payload));
                    }
                    break;
                case NdefRecord.TNF_MIME_MEDIA:
                    // This branch decodes what buildTextNdefMessage writes, since that builds a
                    // text/plain MIME record rather than a well-known text record.
                    sb.append(new String(payload, StandardCharsets.UTF_8));
                    break;
                case NdefRecord.TNF_ABSOLUTE_URI:
                    // For absolute-URI records the URI sits in the type field, so the type is
                    // appended before any payload.
                    sb.append(new String(record.getType(), StandardCharsets.UTF_8));
                    sb.append(new String(payload, StandardCharsets.UTF_8));
                    break;
                case NdefRecord.TNF_EXTERNAL_TYPE:
                case NdefRecord.TNF_UNKNOWN:
                case NdefRecord.TNF_UNCHANGED:
                default:
                    sb.append(decodePayload(payload));
                    break;
            }
        }
        Log.d("NFC_NDEF", "parseNdefMessage result: " + sb);
        return sb.toString();
    }

    /**
     * Decodes the bytes as UTF-8 and trims them; if nothing printable remains, the colon-separated
     * hex of the raw bytes is returned, so the result is non-empty for any non-empty payload.
     */
    private static String decodePayload(byte[] payload) {
        String utf8 = new String(payload, StandardCharsets.UTF_8);
        String cleaned = utf8.replaceAll("", "").trim();
        return cleaned.isEmpty() ? bytesToHex(payload) : cleaned;
    }

    // ── Raw Tag ID ────────────────────────────────────────────────────────────

    public static String readTagId(Tag tag) {
        // Colon-separated uppercase hex of the tag's UID, as produced by bytesToHex.
        return bytesToHex(tag.getId());
    }

    // ── MIFARE Classic ────────────────────────────────────────────────────────

    public static String readMifareClassic(Tag tag) {
        try {
            // Returns null if the tag has no MifareClassic technology or any connect, authenticate
            // or block read throws; one failing block aborts the whole read.
            MifareClassic mfc = MifareClassic.get(tag);
            if (mfc == null) return null;
            try {
                mfc.connect();
                StringBuilder sb = new StringBuilder();
                int sectorCount = mfc.getSectorCount();
                for (int sector = 0; sector < sectorCount; sector++) {
                    // Only sectors that accept the default key A are read; others are skipped
                    // silently, so a tag with no such sector yields an empty string.
                    boolean authed = mfc.authenticateSectorWithKeyA(sector,
                            MifareClassic.KEY_DEFAULT);
                    if (!authed) continue;
                    int blocksInSector = mfc.getBlockCountInSector(sector);
                    for (int block = 0; block < blocksInSector; block++) {
                        // sectorToBlock gives the sector's first absolute block, so sector 1 of a
                        // 4-block-per-sector card reads blocks 4 to 7.
                        int blockIndex = mfc.sectorToBlock(sector) + block;
                        byte[] data = mfc.readBlock(blockIndex);
                        sb.append(bytesToHex(data)).append("\n");
                    }
                }
                // Each block is one hex line; trim removes the trailing newline after the last
                // block.
                return sb.toString().trim();
            } finally {
                mfc.close();
            }
        } catch (IOException e) {
            Log.e("GENESIS-SYSTEMS", "readMifareClassic: " + e.getMessage());
            return null;
        }
    }

    // ── MIFARE Ultralight ─────────────────────────────────────────────────────

    public static String readMifareUltralight(Tag tag) {
        try {
            MifareUltralight mfu = MifareUltralight.get(tag);
            if (mfu == null) return null;
            try {
                mfu.connect();
                // Ultralight C is read up to page 48 and other types up to page 16.
                int maxPages = (mfu.getType() == MifareUltralight.TYPE_ULTRALIGHT_C) ? 48 : 16;
                StringBuilder sb = new StringBuilder();
                // readPages returns four 4-byte pages per call, so stepping by four from page 4
                // covers pages 4–15 in three reads on a 16-page tag.
                for (int page = 4; page < maxPages; page += 4) {
                    byte[] data = mfu.readPages(page);
                    if (data != null) {
                        // Page bytes are decoded as UTF-8 text, not hex, unlike the MIFARE Classic
                        // reader.
                        sb.append(new String(data, StandardCharsets.UTF_8));
                    }
                }
                String result = sb.toString().replace("", "").trim();
                // Blank content becomes null so readAllPayloads moves on to the next technology.
                return result.isEmpty() ? null : result;
            } finally {
                mfu.close();
            }
        } catch (IOException e) {
            Log.e("GENESIS-SYSTEMS", "readMifareUltralight: " + e.getMessage());
            return null;
        }
    }

    // ── ISO-DEP ───────────────────────────────────────────────────────────────

    public static String readIsoDep(Tag tag) {
        try {
            IsoDep isoDep = IsoDep.get(tag);
            if (isoDep == null) return null;
            try {
                isoDep.connect();
                // SELECT the NDEF application (AID D2760000850101)
                byte[] ccApdu = buildSelectAidApdu(new byte[]{(byte) 0xD2, 0x76, 0x00, 0x00,
                        (byte) 0x85, 0x01, 0x01});
                // Each step of the NDEF Type 4 sequence checks the trailing status word, and any
                // step not ending in 90 00 returns null after logging the response.
                byte[] ccResponse = isoDep.transceive(ccApdu);
                if (!isIsoDepSuccess(ccResponse)) {
                    Log.w("GENESIS-SYSTEMS", "readIsoDep: SELECT app failed: " +
                            bytesToHex(ccResponse));
                    return null;
                }
                // SELECT CC file
                byte[] selectCcApdu = new byte[]{0x00, (byte) 0xA4, 0x00, 0x0C, 0x02,
                        (byte) 0xE1, 0x03};
                byte[] ccFileResp = isoDep.transceive(selectCcApdu);
                if (!isIsoDepSuccess(ccFileResp)) {
                    Log.w("GENESIS-SYSTEMS", "readIsoDep: SELECT CC failed: " +
                            bytesToHex(ccFileResp));
                    return null;
                }
                // READ CC to get NDEF file ID
                byte[] readCcApdu = new byte[]{0x00, (byte) 0xB0, 0x00, 0x00, 0x0F};
                byte[] ccData = isoDep.transceive(readCcApdu);
                // The READ asks for 15 capability-container bytes, so a full response is 17 bytes
                // including the two status bytes.
                if (!isIsoDepSuccess(ccData) || ccData.length < 17) {
                    Log.w("GENESIS-SYSTEMS", "readIsoDep: READ CC failed: " +
                            bytesToHex(ccData));
                    return null;
                }
                // NDEF file ID from CC bytes 9-10
                byte[] ndefFileId = new byte[]{ccData[9], ccData[10]};
                // SELECT NDEF file
                byte[] selectNdef = new byte[]{0x00, (byte) 0xA4, 0x00, 0x0C, 0x02,
                        ndefFileId[0], ndefFileId[1]};
                // The file ID copied from capability-container bytes 9 and 10 selects the NDEF
                // file that the following reads work on.
                byte[] selectNdefResp = isoDep.transceive(selectNdef);
                if (!isIsoDepSuccess(selectNdefResp)) {
                    Log.w("GENESIS-SYSTEMS", "readIsoDep: SELECT NDEF file failed: " +
                            bytesToHex(selectNdefResp));
                    return null;
                }
                // READ first 2 bytes = NDEF length
                byte[] readLen = new byte[]{0x00, (byte) 0xB0, 0x00, 0x00, 0x02};
                byte[] lenData = isoDep.transceive(readLen);
                // Two data bytes plus two status bytes are needed before the big-endian length can
                // be formed.
                if (!isIsoDepSuccess(lenData) || lenData.length < 4) {
                    Log.w("GENESIS-SYSTEMS", "readIsoDep: READ length failed: " +
                            bytesToHex(lenData));
                    return null;
                }
                // Example: length bytes 0x01 0xF4 give ndefLen 500; a zero length means an empty
                // NDEF file and returns null.
                int ndefLen = ((lenData[0] & 0xFF) << 8) | (lenData[1] & 0xFF);
                if (ndefLen == 0) return null;
                // READ NDEF data in chunks
                byte[] ndefData = new byte[ndefLen];
                // offset counts bytes copied into ndefData, while file positions are shifted by 2
                // to skip the length field.
                int offset = 0;
                while (offset < ndefLen) {
                    // Reads at most 240 bytes per APDU; a 500-byte message is read at file offsets
                    // 2, 242 and 482 with sizes 240, 240 and 20.
                    int chunkSize = Math.min(0xF0, ndefLen - offset);
                    byte[] readApdu = buildReadApdu(offset + 2, chunkSize);
                    byte[] chunk = isoDep.transceive(readApdu);
                    if (!isIsoDepSuccess(chunk)) {
                        Log.w("GENESIS-SYSTEMS", "readIsoDep: READ data failed at offset " +
                                offset + ": " + bytesToHex(chunk));
                        return null;
                    }
                    // Advances by the bytes the tag actually returned, minus the two status bytes,
                    // so a short response is followed by another read from the new offset.
                    int chunkLen = chunk.length - 2;
                    System.arraycopy(chunk, 0, ndefData, offset, chunkLen);
                    offset += chunkLen;
                }
                // Parse NDEF message from raw bytes
                NdefMessage ndefMessage = new NdefMessage(ndefData);
                Log.d("GENESIS-SYSTEMS", "readIsoDep: parsed NDEF message OK");
                // A FormatException from the NdefMessage constructor on the line above is caught
                // below and returns null.
                return parseNdefMessage(ndefMessage);
            } finally {
                isoDep.close();
            }
        } catch (IOException | FormatException e) {
            Log.e("GENESIS-SYSTEMS", "readIsoDep: " + e.getMessage());
            return null;
        }
    }

    /**
     * Builds SELECT by name with a trailing Le of 0x00; a 7-byte AID gives a 13-byte APDU.
     */
    private static byte[] buildSelectAidApdu(byte[] aid) {
        byte[] apdu = new byte[5 + aid.length + 1];
        apdu[0] = 0x00;             // CLA
        apdu[1] = (byte) 0xA4;   // INS: SELECT
        apdu[2] = 0x04;             // P1 : select by DF name
        apdu[3] = 0x00;             // P2 : first or only occurrence
        apdu[4] = (byte) aid.length; // Lc
        System.arraycopy(aid, 0, apdu, 5, aid.length);
        apdu[apdu.length - 1] = 0x00; // Le
        return apdu;
    }

    // ── Read All Payload Formats ──────────────────────────────────────────────

    public static String readAllPayloads(Tag tag) {
        // Try NDEF first
        if (isNdefCompatible(tag)) {
            // Each reader's result is trimmed and counts only if non-blank; a tag whose readers
            // all yield nothing returns its UID hex from readTagId.
            String result = readNdefTag(tag);
            if (result != null && !result.trim().isEmpty()) {
                return result.trim();
            }
        }
        // Try ISO-DEP
        if (isIsoDepCompatible(tag)) {
            String result = readIsoDep(tag);
            if (result != null && !result.trim().isEmpty()) {
                return result.trim();
            }
        }
        // Try MIFARE Ultralight
        if (isMifareUltralightCompatible(tag)) {
            String result = readMifareUltralight(tag);
            if (result != null && !result.trim().isEmpty()) {
                return result.trim();
            }
        }
        // Try MIFARE Classic
        if (isMifareClassicCompatible(tag)) {
            String result = readMifareClassic(tag);
            if (result != null && !result.trim().isEmpty()) {
                return result.trim();
            }
        }
        // Fallback to raw tag ID
        return readTagId(tag);
    }

    // ── NDEF Write ────────────────────────────────────────────────────────────

    public static boolean writeNdefTag(Tag tag, String text) {
        // The message is built before any tag I/O so its size can be checked against the tag's
        // capacity once connected.
        NdefMessage message = buildTextNdefMessage(text);
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            Log.w("GENESIS-SYSTEMS", "writeNdefTag: Ndef.get returned null");
            return false;
        }
        try {
            int attempts = 0;
            // Same three-attempt connect as readNdefTag, but exhausting the attempts hands the
            // write to formatAndWriteNdefTag instead of failing outright.
            while (attempts < 3) {
                try {
                    if (!ndef.isConnected()) ndef.connect();
                    break;
                } catch (IOException e) {
                    attempts++;
                    Log.w("GENESIS-SYSTEMS", "NFC write connect attempt " + attempts + " failed: " + e.getMessage());
                    if (attempts == 3) {
                        Log.w("GENESIS-SYSTEMS", "writeNdefTag failed after 3 attempts, trying NdefFormatable");
                        return formatAndWriteNdefTag(tag, text);
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            // Read-only tags and oversized messages return false directly, without the format
            // fallback.
            if (!ndef.isWritable()) {
                Log.w("GENESIS-SYSTEMS", "writeNdefTag: tag is read-only");
                return false;
            }
            if (ndef.getMaxSize() < message.toByteArray().length) {
                Log.w("GENESIS-SYSTEMS", "writeNdefTag: message too large for tag");
                return false;
            }
            ndef.writeNdefMessage(message);
            Log.i("GENESIS-SYSTEMS", "writeNdefTag: success");
            return true;
        } catch (IOException | FormatException e) {
            Log.w("GENESIS-SYSTEMS", "writeNdefTag failed (" + e.getMessage() + "), trying NdefFormatable");
            // The Ndef handle is closed in the finally block only after this fallback call
            // returns.
            return formatAndWriteNdefTag(tag, text);
        } finally {
            try {
                ndef.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Formats an NdefFormatable tag with the message as its first content; returns false if the
     * technology is missing or formatting throws.
     */
    public static boolean formatAndWriteNdefTag(Tag tag, String text) {
        NdefMessage message = buildTextNdefMessage(text);
        NdefFormatable formatable = NdefFormatable.get(tag);
        if (formatable == null) {
            Log.w("GENESIS-SYSTEMS", "formatAndWriteNdefTag: NdefFormatable.get returned null");
            return false;
        }
        try {
            formatable.connect();
            formatable.format(message);
            Log.i("GENESIS-SYSTEMS", "formatAndWriteNdefTag: success");
            return true;
        } catch (IOException | FormatException e) {
            Log.e("GENESIS-SYSTEMS", "formatAndWriteNdefTag: " + e.getMessage());
            return false;
        } finally {
            try {
                formatable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean writeTag(Tag tag, String text) {
        if (isNdefCompatible(tag)) {
            // A false here is already the outcome of writeNdefTag's own format fallback, so
            // writeTag does not retry.
            boolean ok = writeNdefTag(tag, text);
            if (!ok) {
                Log.w("GENESIS-SYSTEMS", "writeTag: NDEF write failed, tag may be read-only or unsupported");
                return false;
            }
            return true;
        } else if (isNdefFormatable(tag)) {
            // Tags not yet NDEF-formatted but formatable are written by formatting them with the
            // message.
            return formatAndWriteNdefTag(tag, text);
        } else {
            Log.w("GENESIS-SYSTEMS", "writeTag: tag does not support NDEF (techs: " +
                    java.util.Arrays.toString(tag.getTechList()) + ")");
            return false;
        }
    }

    /**
     * Encodes the text as UTF-8 in one MIME record of type text/plain with an empty ID, which
     * parseNdefMessage reads back through its MIME branch.
     */
    public static NdefMessage buildTextNdefMessage(String text) {
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        NdefRecord record = new NdefRecord(
                NdefRecord.TNF_MIME_MEDIA,
                "text/plain".getBytes(StandardCharsets.US_ASCII),
                new byte[0],
                textBytes
        );
        return new NdefMessage(new NdefRecord[]{record});
    }

    // ── IsoDep APDU Helpers ───────────────────────────────────────────────────

    public static byte[] buildSelectApdu(String aid) {
        // Uses the UTF-8 bytes of the string as the AID and adds no Le byte, unlike
        // buildSelectAidApdu; Lc is a single byte, so AIDs up to 255 bytes fit.
        byte[] aidBytes = aid.getBytes(StandardCharsets.UTF_8);
        byte[] apdu = new byte[5 + aidBytes.length];
        apdu[0] = 0x00;
        apdu[1] = (byte) 0xA4;
        apdu[2] = 0x04;
        apdu[3] = 0x00;
        apdu[4] = (byte) aidBytes.length;
        System.arraycopy(aidBytes, 0, apdu, 5, aidBytes.length);
        return apdu;
    }

    public static byte[] buildReadApdu(int offset, int length) {
        // Splits the offset into P1 (high byte) and P2 (low byte); offset 242 gives P1 0x00, P2
        // 0xF2, and the length becomes Le.
        return new byte[]{0x00, (byte) 0xB0, (byte) (offset >> 8), (byte) offset, (byte) length};

    }

    public static boolean isIsoDepSuccess(byte[] response) {
        if (response == null || response.length < 2) return false;
        // The status word is the last two response bytes, so data before them is ignored here.
        int sw1 = response[response.length - 2] & 0xFF;
        int sw2 = response[response.length - 1] & 0xFF;
        return sw1 == 0x90 && sw2 == 0x00;
    }

    public static String parseIsoDepResponse(byte[] response) {
        if (response == null || response.length < 2) return "";
        // Drops the two status bytes and hexes the rest: {0x01, 0x02, 0x90, 0x00} gives "01:02";
        // responses shorter than two bytes give "".
        return bytesToHex(Arrays.copyOf(response, response.length - 2));
    }

    // ── Hex Utility ───────────────────────────────────────────────────────────

    public static String bytesToHex(byte[] bytes) {
        // Uppercase two-digit hex joined by colons, e.g. {0x04, 0xA1} gives "04:A1"; an empty
        // array gives "".
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(":");
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    // ── NFC Payload Encryption ────────────────────────────────────────────────

    public static String encryptNfcPayload(String payload) throws Exception {
        // CTR mode adds no padding, so the output has two hex characters per UTF-8 byte of the
        // payload and no separators, unlike bytesToHex.
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, nfcKey(), nfcIv());
        byte[] encrypted = cipher.doFinal(payload.getBytes(StandardCharsets.UTF_8));

        StringBuilder sb = new StringBuilder(encrypted.length * 2);
        for (byte b : encrypted) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static String decryptNfcPayload(String encryptedHex) throws Exception {
        // Expects the undelimited hex from encryptNfcPayload; an odd-length string throws
        // StringIndexOutOfBoundsException on the last pair.
        byte[] encrypted = new byte[encryptedHex.length() / 2];
        for (int i = 0; i < encryptedHex.length(); i += 2) {
            encrypted[i / 2] = (byte) ((Character.digit(encryptedHex.charAt(i), 16) << 4)
                    + Character.digit(encryptedHex.charAt(i + 1), 16));
        }

        // The key and IV are recomputed identically on each call, which is what lets this reverse
        // encryptNfcPayload.
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, nfcKey(), nfcIv());
        byte[] decrypted = cipher.doFinal(encrypted);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static javax.crypto.spec.SecretKeySpec nfcKey() throws Exception {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(NFC_KEY_SEED.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // HMAC-SHA256 over an empty message yields 32 bytes, so the cipher runs AES with a 256-bit
        // key.
        byte[] keyBytes = mac.doFinal(new byte[]{});
        return new javax.crypto.spec.SecretKeySpec(keyBytes, "AES");
    }

    private static IvParameterSpec nfcIv() {
        // A fresh 16-byte array is zero-filled by Java, so every call returns the same IV.
        return new IvParameterSpec(new byte[16]);
    }

    // ── Card No Generation ────────────────────────────────────────────────────

    /**
     * Derives a deterministic card number from the NFC tag ID using
     * HMAC-SHA256. The same tag ID always produces the same card number.
     * Only the first 10 bytes of the HMAC are used.
     *
     * @param nfcId The NFC tag ID
     * @return The card number derived from the tag ID
     */
    public static String generateCardNo(String nfcId) throws Exception {
        // Uses the same seed as nfcKey but MACs the tag ID string, so card numbers differ from the
        // encryption key.
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(
                NFC_KEY_SEED.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] hash = mac.doFinal(nfcId.getBytes(StandardCharsets.UTF_8));

        StringBuilder cardNo = new StringBuilder(20);
        // Ten bytes give a 20-character uppercase hex string with no separators, matching the
        // builder's initial capacity.
        for (int i = 0; i < 10; i++) {
            cardNo.append(String.format("%02X", hash[i]));
        }
        return cardNo.toString();
    }
}
