package za.co.melsania.genesissystems.control;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.IconCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionCheckListenerCallback;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.services.EODWorker;
import za.co.melsania.genesissystems.services.MailWorker;
import za.co.melsania.genesissystems.services.OnceServerWorker;
import za.co.melsania.genesissystems.services.ServerWorker;
import za.co.melsania.genesissystems.services.StartUpWorker;
import za.co.melsania.genesissystems.views.ServerImportActivity;
import za.co.melsania.genesissystems.views.SettingsActivity;
import za.co.melsania.genesissystems.views.WebActivity;
import za.co.melsania.genesissystems.views.ui.ReportViewerActivity;

/**
 * The framework's common helpers, all static: values read from result maps and cursors, number,
 * date and text conversion, SQL quoting, slip layout, images, and the launchers and background
 * work that the screens share. Several of them hand on to the smaller helper classes beside this
 * one (StringUtils, SystemUtils, UIUtils, NetworkUtils, BarcodeUtils).
 */
public class Utils {

    private static final String TAG = "GENESIS-SYSTEMS";

    private Utils() {
    }

    // region Result maps and JSON values ---------------------------------------------------------

    /**
     * The value stored under number in a result map, or "" when the map is null or has no such
     * entry. Every result map of the framework carries a code at 0 and a message at 1.
     */
    public static String Number_Map_String(SparseArray<String> Question, int number) {
        return StringUtils.number_Map_String(Question, number);
    }

    /**
     * Same as the SparseArray form for the other kinds of result a caller may hold: a JSON object
     * keyed by the number (a server answer's "CODE" and "MESSAGE" stand for 0 and 1), a map, or a
     * SparseArray of any value type. Anything else gives "".
     */
    public static String Number_Map_String(Object Question, int number) {
        try {
            if (Question == null) return "";
            if (Question instanceof SparseArray) {
                Object val = ((SparseArray<?>) Question).get(number);
                return val == null ? "" : String.valueOf(val);
            }
            if (Question instanceof JSONObject) {
                JSONObject obj = (JSONObject) Question;
                String key = answerKey(obj.has(String.valueOf(number)), number);
                return ObjectJsonUtils.JSON_String(obj, key);
            }
            if (Question instanceof com.google.gson.JsonObject) {
                com.google.gson.JsonObject obj = (com.google.gson.JsonObject) Question;
                String key = answerKey(obj.has(String.valueOf(number)), number);
                return ObjectJsonUtils.JSON_String(obj, key);
            }
            if (Question instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) Question;
                Object val = map.containsKey(number) ? map.get(number) : map.get(String.valueOf(number));
                return val == null ? "" : String.valueOf(val);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Number_Map_String failed", ex);
        }
        return "";
    }

    /** The key of entry number in a JSON answer: the number itself, else "CODE" for 0 and "MESSAGE" for 1. */
    private static String answerKey(boolean hasNumberKey, int number) {
        if (hasNumberKey) return String.valueOf(number);
        if (number == 0) return "CODE";
        if (number == 1) return "MESSAGE";
        return String.valueOf(number);
    }

    /** The number stored under number, or 0 when missing. */
    public static double Number_Map_Double(SparseArray<Double> Question, int number) {
        if (Question == null) return 0;
        Double val = Question.get(number);
        return val == null ? 0 : val;
    }

    /** The value under key as text, or "" when the map is null or the key is missing. */
    public static String Map_String_Any(Map<String, ?> map, String key) {
        if (map == null || key == null) return "";
        Object val = map.get(key);
        return val == null ? "" : String.valueOf(val);
    }

    /**
     * The value under key as a flag: a Boolean as it is, and text through String2Boolean. A
     * missing key is false.
     */
    public static boolean Map_boolean_Any(Map<String, ?> map, String key) {
        if (map == null || key == null) return false;
        Object val = map.get(key);
        if (val == null) return false;
        if (val instanceof Boolean) return (Boolean) val;
        return String2Boolean(String.valueOf(val));
    }

    /** The value, or defValue when the value is null or blank. */
    public static String ValidateValue(String value, String defValue) {
        return (value == null || value.trim().isEmpty()) ? defValue : value;
    }

    /** True when value occurs in the array. */
    public static boolean containsValue(int[] array, int value) {
        if (array == null) return false;
        for (int i : array) {
            if (i == value) return true;
        }
        return false;
    }

    /**
     * The position of the entry whose code (StripCode) or whole text equals value, ignoring case;
     * 0 when there is none, so a spinner falls back to its first entry.
     */
    public static int getIndex(String[] items, String value) {
        if (items == null || value == null) return 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) continue;
            if (items[i].trim().equalsIgnoreCase(value.trim()) || StripCode(items[i]).equalsIgnoreCase(value.trim()))
                return i;
        }
        return 0;
    }

    /** The position of the file whose path or name equals value; 0 when there is none. */
    public static int getIndex(List<File> files, String value) {
        if (files == null || value == null) return 0;
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            if (f == null) continue;
            if (f.getAbsolutePath().equalsIgnoreCase(value) || f.getName().equalsIgnoreCase(value))
                return i;
        }
        return 0;
    }

    /** The position of value in the list, ignoring case; 0 when it is not there. */
    public static int getListIndex(List<String> items, String value) {
        if (items == null || value == null) return 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).equalsIgnoreCase(value)) return i;
        }
        return 0;
    }

    /** The lines of a multi-line text (a parameter's option list), without empty lines. */
    public static String[] breakToStringArray(String str) {
        if (str == null || str.trim().isEmpty()) return new String[0];
        List<String> parts = new ArrayList<>();
        for (String s : str.split("\\r?\\n|;")) {
            if (!s.trim().isEmpty()) parts.add(s.trim());
        }
        return parts.toArray(new String[0]);
    }

    /** The entries sorted by value, highest first when descending is true. */
    public static Map<String, Float> sortMap(TreeMap<String, Float> map, boolean descending) {
        List<Map.Entry<String, Float>> entries = new ArrayList<>(map == null ? Collections.<String, Float>emptyMap().entrySet() : map.entrySet());
        entries.sort((a, b) -> descending ? Float.compare(b.getValue(), a.getValue()) : Float.compare(a.getValue(), b.getValue()));
        Map<String, Float> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, Float> e : entries) sorted.put(e.getKey(), e.getValue());
        return sorted;
    }

    // endregion

    // region Cursor getters -------------------------------------------------------------------------

    private static int column(Cursor cursor, String column) {
        if (cursor == null || column == null) return -1;
        int idx = cursor.getColumnIndex(column);
        // SQLite's column names are case-blind (DocNo is the column DOCNO); the cursor's are not.
        for (int i = 0; idx < 0 && i < cursor.getColumnCount(); i++) if (column.equalsIgnoreCase(cursor.getColumnName(i))) idx = i;
        return idx;
    }

    /** The column's text; "" when the column is absent or NULL. */
    public static String getCursorString(Cursor cursor, String column) {
        try {
            int idx = column(cursor, column);
            if (idx < 0 || cursor.isNull(idx)) return "";
            String val = cursor.getString(idx);
            return val == null ? "" : val;
        } catch (Exception ex) {
            return "";
        }
    }

    /** The column's number; 0 when the column is absent, NULL or not a number. */
    public static double getCursorDouble(Cursor cursor, String column) {
        try {
            int idx = column(cursor, column);
            if (idx < 0 || cursor.isNull(idx)) return 0;
            if (cursor.getType(idx) == Cursor.FIELD_TYPE_STRING) return String2Double(cursor.getString(idx));
            return cursor.getDouble(idx);
        } catch (Exception ex) {
            return 0;
        }
    }

    /** The column's number; 0 when the column is absent, NULL or not a number. */
    public static float getCursorFloat(Cursor cursor, String column) {
        return (float) getCursorDouble(cursor, column);
    }

    /** The column's whole number; 0 when the column is absent, NULL or not a number. */
    public static int getCursorINT(Cursor cursor, String column) {
        try {
            int idx = column(cursor, column);
            if (idx < 0 || cursor.isNull(idx)) return 0;
            if (cursor.getType(idx) == Cursor.FIELD_TYPE_STRING) return String2Int(cursor.getString(idx));
            if (cursor.getType(idx) == Cursor.FIELD_TYPE_FLOAT) return (int) cursor.getDouble(idx);
            return cursor.getInt(idx);
        } catch (Exception ex) {
            return 0;
        }
    }

    /** The column's whole number; 0 when the column is absent, NULL or not a number. */
    public static long getCursorLONG(Cursor cursor, String column) {
        try {
            int idx = column(cursor, column);
            if (idx < 0 || cursor.isNull(idx)) return 0;
            if (cursor.getType(idx) == Cursor.FIELD_TYPE_STRING) return String2Long(cursor.getString(idx));
            if (cursor.getType(idx) == Cursor.FIELD_TYPE_FLOAT) return (long) cursor.getDouble(idx);
            return cursor.getLong(idx);
        } catch (Exception ex) {
            return 0;
        }
    }

    /** The column's bytes; an empty array when the column is absent or NULL. */
    public static byte[] getCursorBLOB(Cursor cursor, String column) {
        try {
            int idx = column(cursor, column);
            if (idx < 0 || cursor.isNull(idx)) return new byte[0];
            byte[] val = cursor.getBlob(idx);
            return val == null ? new byte[0] : val;
        } catch (Exception ex) {
            return new byte[0];
        }
    }

    // endregion

    // region Text to value ---------------------------------------------------------------------------

    private static String numberText(String value) {
        if (value == null) return "";
        String s = value.trim().replace(" ", "").replace("\u00A0", "");
        if (s.contains(",") && !s.contains(".")) s = s.replace(',', '.');
        else s = s.replace(",", "");
        return s;
    }

    /**
     * The whole number in the text. Blank, null or non-numeric text gives 0; a decimal is cut to
     * its whole part ("12.9" gives 12).
     */
    public static int String2Int(String value) {
        String s = numberText(value);
        if (s.isEmpty()) return 0;
        try {
            return Integer.parseInt(s);
        } catch (Exception ignored) {
        }
        try {
            double d = Double.parseDouble(s);
            if (Double.isNaN(d) || Double.isInfinite(d) || d > Integer.MAX_VALUE || d < Integer.MIN_VALUE) return 0;
            return (int) d;
        } catch (Exception ignored) {
        }
        return 0;
    }

    /** The whole number in the text; 0 for blank, null or non-numeric text. */
    public static long String2Long(String value) {
        String s = numberText(value);
        if (s.isEmpty()) return 0;
        try {
            return Long.parseLong(s);
        } catch (Exception ignored) {
        }
        try {
            double d = Double.parseDouble(s);
            if (Double.isNaN(d) || Double.isInfinite(d)) return 0;
            return (long) d;
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * The number in the text; 0 for blank, null or non-numeric text. A comma is read as the
     * decimal mark when there is no point, and as a thousands separator otherwise.
     */
    public static double String2Double(String value) {
        String s = numberText(value);
        if (s.isEmpty()) return 0;
        try {
            double d = Double.parseDouble(s);
            return (Double.isNaN(d) || Double.isInfinite(d)) ? 0 : d;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /** The number in the text as a float; same rules as String2Double. */
    public static float String2Float(String value) {
        return (float) String2Double(value);
    }

    /** "Y", "YES", "TRUE", "T" and "1", in any case, are true; everything else is false. */
    public static boolean String2Boolean(String value) {
        if (value == null) return false;
        String v = value.trim();
        return v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("YES") || v.equalsIgnoreCase("TRUE")
                || v.equalsIgnoreCase("T") || v.equals("1");
    }

    /** The colour a setting names ("#RRGGBB", "#AARRGGBB", a colour name or "rgb(r,g,b)"); null when it names none. */
    public static Integer String2Color(String value) {
        if (value == null || value.trim().isEmpty()) return null;
        String v = value.trim();
        try {
            if (v.toLowerCase(Locale.ROOT).startsWith("rgb(")) return parseRGB(v);
            if (!v.startsWith("#") && v.matches("[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8}")) v = "#" + v;
            return Color.parseColor(v);
        } catch (Exception ex) {
            return null;
        }
    }

    /** The date in value read with the pattern format; null when it cannot be read. */
    public static Date String2Date(String format, String value) {
        if (format == null || value == null || value.trim().isEmpty()) return null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            sdf.setLenient(false);
            return sdf.parse(value.trim());
        } catch (Exception ex) {
            return null;
        }
    }

    /** True when the whole text is a number (an optional sign, digits and one decimal point). */
    public static boolean isNumber(String value) {
        if (value == null) return false;
        String v = value.trim();
        return !v.isEmpty() && v.matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    // endregion

    // region SQL text ----------------------------------------------------------------------------------

    /** The text as an SQL string literal: quotes doubled and the whole wrapped in quotes; null gives ''. */
    public static String QuotedStr(String value) {
        return "'" + escapeSql(value) + "'";
    }

    /** The number as an SQL string literal, e.g. 12 gives '12'. */
    public static String QuotedStr(long value) {
        return "'" + value + "'";
    }

    /** Any other value (Integer, Long, ...) as an SQL string literal; null gives ''. */
    public static String QuotedStr(Object value) {
        return QuotedStr(value == null ? "" : String.valueOf(value));
    }

    /** The text with each single quote doubled, for use inside an SQL string literal; null gives "". */
    public static String escapeSql(String value) {
        if (value == null) return "";
        return value.replace("'", "''");
    }

    /** Any other value (a number, ...) in the form escapeSql(String) gives for its text; null gives "". */
    public static String escapeSql(Object value) {
        return escapeSql(value == null ? null : String.valueOf(value));
    }

    /**
     * A condition matching field against an already escaped word anywhere in it, also with the
     * spaces of both sides left out, and case-insensitively.
     */
    public static String buildFuzzyFieldSearch(String field, String escapedWord) {
        String w = escapedWord == null ? "" : escapedWord.trim();
        String compact = w.replace(" ", "");
        return "(" + field + " LIKE '%" + w + "%' COLLATE NOCASE OR REPLACE(IFNULL(" + field + ",''),' ','') LIKE '%" + compact + "%' COLLATE NOCASE)";
    }

    /**
     * " AND (...)" for each word of keyword, each matching any of the fields (buildFuzzyFieldSearch),
     * so every word must be found. A null or blank keyword gives "".
     */
    public static String buildFuzzyKeywordBlock(String keyword, String... fields) {
        if (keyword == null || keyword.trim().isEmpty() || fields == null || fields.length == 0) return "";
        StringBuilder where = new StringBuilder();
        for (String word : keyword.trim().split("\\s+")) {
            String w = escapeSql(word);
            where.append(" AND (");
            for (int i = 0; i < fields.length; i++) {
                if (i > 0) where.append(" OR ");
                where.append(buildFuzzyFieldSearch(fields[i], w));
            }
            where.append(")");
        }
        return where.toString();
    }

    // endregion

    // region Text ----------------------------------------------------------------------------------------

    /** Styled text from HTML; null gives empty text. */
    public static Spanned fromHtml(String html) {
        return UIUtils.fromHtml(html);
    }

    /** WhatsApp style marks turned into HTML: *bold*, _italic_, ~strike~ and line breaks. */
    public static String fromWhatsapp(String text) {
        if (text == null) return "";
        String s = text;
        s = s.replaceAll("\\*([^*\\n]+)\\*", "<b>$1</b>");
        s = s.replaceAll("(?<![\\w])_([^_\\n]+)_(?![\\w])", "<i>$1</i>");
        s = s.replaceAll("~([^~\\n]+)~", "<strike>$1</strike>");
        s = s.replace("\r\n", "\n").replace("\n", "<br>");
        return s;
    }

    /** The text as speech reads it: HTML tags and marks left out, spaces collapsed. */
    public static String getSpeech(String message) {
        if (message == null) return "";
        String s = fromHtml(message.replace("<br>", ". ").replace("<br/>", ". ")).toString();
        s = s.replaceAll("[*_~#]", " ").replaceAll("\\s+", " ");
        return s.trim();
    }

    /** The text cut to at most size characters; null gives "". */
    public static String WrapText(String text, int size) {
        if (text == null) return "";
        if (size < 0) return "";
        return text.length() > size ? text.substring(0, size) : text;
    }

    /** The last count characters of the text (all of it when shorter); null gives "". */
    public static String RightStr(String text, int count) {
        if (text == null || count <= 0) return "";
        return text.length() <= count ? text : text.substring(text.length() - count);
    }

    /** The text padded at its end with ch up to size characters, e.g. ("0.5", '0', 4) gives "0.50". */
    public static String AddChar_String(String text, char ch, int size) {
        StringBuilder sb = new StringBuilder(text == null ? "" : text);
        while (sb.length() < size) sb.append(ch);
        return sb.toString();
    }

    /** The text repeated count times, e.g. ("-", 3) gives "---". */
    public static String CharReplicate(String text, int count) {
        if (text == null || count <= 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(text);
        return sb.toString();
    }

    /**
     * The text right-aligned in a column of size characters: fill is put in front until it is that
     * long, e.g. ("45", "0", 5) gives "00045". Longer text is kept whole: its callers pad amounts.
     */
    public static String FullSizeString(String text, String fill, int size) {
        String t = text == null ? "" : text;
        int len = shownLength(t);
        if (len >= size) return t;
        return CharReplicate(fill, size - len) + t;
    }

    /** Characters shown: HTML tags count none, an entity (&nbsp;) one; HTML text is never cut. */
    private static int shownLength(String t) {
        return t.replaceAll("<[^>]*>", "").replaceAll("&[a-zA-Z0-9#]+;", " ").length();
    }

    /** The text left-aligned in a column of size characters: fill is put after it; longer text is cut. */
    public static String FullSizeString_END(String text, String fill, int size) {
        String t = text == null ? "" : text;
        int len = shownLength(t);
        if (len >= size) return len == t.length() ? t.substring(0, Math.max(size, 0)) : t;
        return t + CharReplicate(fill, size - len);
    }

    /** The text centred in a column of size characters (an odd remainder goes after it); longer text is cut. */
    public static String FullSizeString_CENTER(String text, String fill, int size) {
        String t = text == null ? "" : text;
        if (t.length() >= size) return t.substring(0, Math.max(size, 0));
        int free = size - t.length();
        int before = free / 2;
        return CharReplicate(fill, before) + t + CharReplicate(fill, free - before);
    }

    /** The printer command bytes as text in the printer's character set (ISO-8859-1 when it is unknown). */
    public static String ByteString(String charsetName, byte[] bytes) {
        if (bytes == null) return "";
        try {
            if (charsetName != null && !charsetName.trim().isEmpty() && Charset.isSupported(charsetName.trim()))
                return new String(bytes, charsetName.trim());
        } catch (Exception ignored) {
        }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** True when the name is a character set this device can encode with. */
    public static boolean isCharsetValid(String charsetName) {
        try {
            return charsetName != null && Charset.isSupported(charsetName.trim());
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The code of a list entry: the part before " - " or "=" ("CODE - label" and "CODE=Caption"),
     * trimmed; the whole text when it has neither. Null gives "".
     */
    public static String StripCode(String text) {
        if (text == null) return "";
        String t = text.trim();
        int dash = t.indexOf(" - ");
        int eq = t.indexOf('=');
        int cut = -1;
        if (dash >= 0 && eq >= 0) cut = Math.min(dash, eq);
        else if (dash >= 0) cut = dash;
        else if (eq >= 0) cut = eq;
        return cut >= 0 ? t.substring(0, cut).trim() : t;
    }

    /**
     * The code a scanned link carries: the value of a "code" parameter, else the last part of the
     * path; plain text comes back trimmed.
     */
    public static String StripCodeUrl(String text) {
        if (text == null) return "";
        String t = text.trim();
        if (!t.contains("/") && !t.contains("?")) return t;
        try {
            Uri uri = Uri.parse(t);
            for (String name : uri.getQueryParameterNames()) {
                if (name.toLowerCase(Locale.ROOT).contains("code")) {
                    String v = uri.getQueryParameter(name);
                    if (v != null && !v.trim().isEmpty()) return v.trim();
                }
            }
            String last = uri.getLastPathSegment();
            if (last != null) return last.trim();
        } catch (Exception ignored) {
        }
        String[] parts = t.split("[/?=&]");
        for (int i = parts.length - 1; i >= 0; i--) {
            if (!parts[i].trim().isEmpty()) return parts[i].trim();
        }
        return "";
    }

    /**
     * The document number inside a scanned barcode: number characters from position startIndex
     * (counted from 0) when the text is long enough, else the text as it is; null gives "". For
     * example ("ABC12345", 4, 3) gives "1234".
     */
    public static String StripDocNo(String docNo, int number, int startIndex) {
        return BarcodeUtils.stripDocNo(docNo, number, startIndex);
    }

    /** The module code at the start of a transaction type, e.g. "POSASL" gives "POS". */
    public static String StripModuleCode(String txtp) {
        if (txtp == null) return "";
        String t = txtp.trim();
        return t.length() > 3 ? t.substring(0, 3) : t;
    }

    /**
     * A code as the tables keep it: trimmed, upper case, spaces turned into underscores and any
     * character other than letters, digits, '_' and '-' left out.
     */
    public static String CodeFormat(String code) {
        if (code == null) return "";
        return code.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("[^A-Z0-9_\\-]", "");
    }

    /** A phone number in international form without '+', e.g. ("082 123 4567", "27") gives "27821234567". */
    public static String normalizePhoneNumber(String phone, String countryCode) {
        if (phone == null) return "";
        String digits = phone.replaceAll("[^0-9+]", "");
        if (digits.startsWith("+")) return digits.substring(1);
        if (digits.startsWith("00")) return digits.substring(2);
        String cc = countryCode == null ? "" : countryCode.replaceAll("[^0-9]", "");
        if (digits.startsWith("0")) return cc + digits.substring(1);
        if (!cc.isEmpty() && digits.startsWith(cc)) return digits;
        return digits.isEmpty() ? "" : cc + digits;
    }

    /** The value for a URL query: UTF-8 encoded, spaces as %20; null gives "". */
    public static String encodeUrlValue(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (Exception ex) {
            return value;
        }
    }

    /** The text made safe inside a JSON string value: backslashes, quotes and control characters escaped. */
    public static String escape(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Same as escape(String) for built text. */
    public static String escape(StringBuilder text) {
        return escape(text == null ? null : text.toString());
    }

    /**
     * The base URL and the path joined with exactly one '/' between them, e.g. ("http://h/V2",
     * "LOCAL-GET/COMPANY") gives "http://h/V2/LOCAL-GET/COMPANY". An empty side gives the other.
     */
    public static String CombineURL(String baseUrl, String path) {
        String b = baseUrl == null ? "" : baseUrl.trim();
        String p = path == null ? "" : path.trim();
        if (b.isEmpty()) return p;
        if (p.isEmpty()) return b;
        while (b.endsWith("/")) b = b.substring(0, b.length() - 1);
        while (p.startsWith("/")) p = p.substring(1);
        return b + "/" + p;
    }

    /** The amount in words, e.g. (12.5, "Rand") gives "twelve Rand and fifty cents". */
    public static String getMoneyIntoWords(double amount, String currency) {
        return StringUtils.getMoneyIntoWords(amount, currency);
    }

    // endregion

    // region Numbers ------------------------------------------------------------------------------------

    private static DecimalFormat decimalFormat(String pattern) {
        DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df;
    }

    /** The number with two decimals and a point, e.g. 5 gives "5.00". */
    public static String format2Decimal(double value) {
        return decimalFormat("0.00").format(FixNegZERO(sg_RoundTo(value, 2)));
    }

    /** Same as format2Decimal(double). */
    public static String format2Decimal(float value) {
        return format2Decimal((double) value);
    }

    /** Same as format2Decimal(double); null gives "0.00". */
    public static String format2Decimal(Double value) {
        return format2Decimal(value == null ? 0d : value);
    }

    /** Same as format2Decimal(double); null gives "0.00". */
    public static String format2Decimal(Float value) {
        return format2Decimal(value == null ? 0d : value.doubleValue());
    }

    /** The number for display with two decimals, e.g. 1234.5 gives "1234.50". */
    public static String formatDecimal(double value) {
        return formatDecimal(value, 2);
    }

    /** The number with the given count of decimals. */
    public static String formatDecimal(double value, int places) {
        int p = Math.abs(places);
        String pattern = p == 0 ? "0" : "0." + CharReplicate("0", p);
        return decimalFormat(pattern).format(FixNegZERO(sg_RoundTo(value, p)));
    }

    /** Same as formatDecimal(double). */
    public static String formatDecimal(float value) {
        return formatDecimal((double) value);
    }

    /** Same as formatDecimal(double, int). */
    public static String formatDecimal(float value, int places) {
        return formatDecimal((double) value, places);
    }

    /** The number with two decimals, e.g. 3 gives "3.00". */
    public static String formatDecimal(int value) {
        return formatDecimal((double) value);
    }

    /** The number without needless decimals, e.g. 5.0 gives "5" and 5.50 gives "5.5" (at most two). */
    public static String formatDecimalSmart(double value) {
        return decimalFormat("0.##").format(FixNegZERO(sg_RoundTo(value, 2)));
    }

    /** A quantity or weight with up to three decimals, e.g. 2.0 gives "2" and 1.2345 gives "1.235". */
    public static String formatWeight(double value) {
        return decimalFormat("0.###").format(FixNegZERO(sg_RoundTo(value, 3)));
    }

    /** Same as formatWeight(double); null gives "0". */
    public static String formatWeight(Double value) {
        return formatWeight(value == null ? 0d : value);
    }

    /** Same as formatWeight(double). */
    public static String formatWeight(float value) {
        return formatWeight((double) value);
    }

    /** The whole number as text. */
    public static String formatWeight(int value) {
        return String.valueOf(value);
    }

    /**
     * The value rounded half up to that many decimals. The count may also be given negative, in
     * the older form where -2 means two decimals, so (2.675, 2) and (2.675, -2) both give 2.68.
     */
    public static double sg_RoundTo(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return 0;
        try {
            return BigDecimal.valueOf(value).setScale(Math.abs(places), RoundingMode.HALF_UP).doubleValue();
        } catch (Exception ex) {
            return value;
        }
    }

    /** A whole number is already rounded. */
    public static double sg_RoundTo(int value, int places) {
        return value;
    }

    /** Same as sg_RoundTo(double, int). */
    public static double RoundTo(double value, int places) {
        return sg_RoundTo(value, places);
    }

    /**
     * The nearest whole number when value lies within level of it (a count kept as a decimal),
     * otherwise value as it is.
     */
    public static double RoundLevel(double value, double level) {
        double whole = Math.rint(value);
        return Math.abs(value - whole) <= Math.abs(level) ? whole : value;
    }

    /** 0 for a value that rounds to zero at two decimals (so -0.00 never shows), else the value. */
    public static double FixNegZERO(double value) {
        return Math.abs(value) < 0.005 ? 0d : value;
    }

    /** The amount without VAT: incl / (1 + rate/100), e.g. (115, 15) gives 100. */
    public static double CalculateExcl(double incl, double vatRate) {
        return incl / (1 + vatRate / 100d);
    }

    /** The amount with VAT: excl * (1 + rate/100), e.g. (100, 15) gives 115. */
    public static double CalculateIncl(double excl, double vatRate) {
        return excl * (1 + vatRate / 100d);
    }

    /** The number of tiles that cover area square metres with tiles of tileSize ("600x600" in mm); 0 when unknown. */
    public static int NumberOfTiles(double area, String tileSize, String unit) {
        if (area <= 0 || tileSize == null) return 0;
        String[] parts = tileSize.toLowerCase(Locale.ROOT).replace("mm", "").replace("cm", "").split("[x*]");
        if (parts.length < 2) return 0;
        double w = String2Double(parts[0]);
        double h = String2Double(parts[1]);
        if (w <= 0 || h <= 0) return 0;
        boolean cm = tileSize.toLowerCase(Locale.ROOT).contains("cm") || "cm".equalsIgnoreCase(unit);
        double factor = cm ? 100d : 1000d;
        double tileArea = (w / factor) * (h / factor);
        return (int) Math.ceil(sg_RoundTo(area / tileArea, 4));
    }

    /** Centimetres in inches. */
    public static double CM2INCH(double cm) {
        return cm / 2.54d;
    }

    /** A random string of count digits. */
    public static String GenerateRandomNumbersKeys(int count) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** A new unique id for a transaction. */
    public static String createTransactionID() {
        return SystemUtils.createTransactionID();
    }

    // endregion

    // region Dates ---------------------------------------------------------------------------------------

    private static Date add(Date date, int field, int amount) {
        if (date == null) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(field, amount);
        return cal.getTime();
    }

    /** The date moved by days (back for a negative count); null for a null date. */
    public static Date IncrementDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /** The date moved by months; null for a null date. */
    public static Date IncrementMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    /** The date moved by years; null for a null date. */
    public static Date IncrementYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    private static long dayNumber(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        return TimeUnit.MILLISECONDS.toDays(utc.getTimeInMillis());
    }

    /**
     * Calendar days by which first is later than second: positive when first is after second,
     * 0 on the same day, negative when before; 0 for a null date. So (today, expiry) is 0 or more
     * once the expiry day has come.
     */
    public static int daysBetween_sign(Date first, Date second) {
        if (first == null || second == null) return 0;
        return (int) (dayNumber(first) - dayNumber(second));
    }

    /** The first day of the date's month, at midnight. */
    public static Date getFirstDateOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date == null ? new Date() : date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** The last day of the date's month, at 23:59:59. */
    public static Date getLastDateOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date == null ? new Date() : date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** The hour of a "HH:mm[:ss]" time; 0 when it cannot be read. */
    public static int getHour(String time) {
        if (time == null) return 0;
        String t = time.trim();
        int colon = t.indexOf(':');
        return String2Int(colon >= 0 ? t.substring(0, colon) : t);
    }

    /** Seconds since midnight of a "HH:mm[:ss]" time; 0 when it cannot be read. */
    public static long getTimeInSeconds(String time) {
        if (time == null || time.trim().isEmpty()) return 0;
        String[] parts = time.trim().split(":");
        long h = parts.length > 0 ? String2Long(parts[0]) : 0;
        long m = parts.length > 1 ? String2Long(parts[1]) : 0;
        long s = parts.length > 2 ? String2Long(parts[2]) : 0;
        return h * 3600 + m * 60 + s;
    }

    /**
     * Seconds from the moment in date (read with format) until now: positive once it has passed,
     * negative while it is still ahead; 0 when the date cannot be read.
     */
    public static long getTimeAgo_Seconds(String date, String format) {
        Date d = String2Date(format, date);
        if (d == null) return 0;
        return (System.currentTimeMillis() - d.getTime()) / 1000L;
    }

    /** How long ago the moment in date was, in words ("just now", "5 minutes ago", "2 days ago"). */
    public static String getTimeAgo(String date, String format) {
        Date d = String2Date(format, date);
        if (d == null) return date == null ? "" : date;
        long seconds = (System.currentTimeMillis() - d.getTime()) / 1000L;
        if (seconds < 60) return "just now";
        long minutes = seconds / 60;
        if (minutes < 60) return minutes == 1 ? "a minute ago" : minutes + " minutes ago";
        long hours = minutes / 60;
        if (hours < 24) return hours == 1 ? "an hour ago" : hours + " hours ago";
        long days = hours / 24;
        if (days == 1) return "yesterday";
        if (days < 30) return days + " days ago";
        long months = days / 30;
        if (months < 12) return months == 1 ? "a month ago" : months + " months ago";
        long years = days / 365;
        return years <= 1 ? "a year ago" : years + " years ago";
    }

    /** A duration in nanoseconds as "1h 2m 3s", "2m 3s", "3.456s" or "12ms". */
    public static String NanoToHumanTime(long nanos) {
        long ms = TimeUnit.NANOSECONDS.toMillis(nanos);
        if (ms < 1000) return ms + "ms";
        long totalSeconds = ms / 1000;
        long h = totalSeconds / 3600;
        long m = (totalSeconds % 3600) / 60;
        long s = totalSeconds % 60;
        if (h > 0) return h + "h " + m + "m " + s + "s";
        if (m > 0) return m + "m " + s + "s";
        return String.format(Locale.US, "%.3fs", ms / 1000d);
    }

    // endregion

    // region Device and system ---------------------------------------------------------------------------

    /** True when the device has a network that reaches the internet (or any connected network on older devices). */
    public static boolean isNetworkConnected(Context context) {
        try {
            if (context == null) return false;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            android.net.Network network = cm.getActiveNetwork();
            if (network == null) return false;
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            return caps != null && (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
        } catch (Exception ex) {
            Log.e(TAG, "isNetworkConnected failed", ex);
            return false;
        }
    }

    /**
     * An HTTP client that accepts any server certificate, with connect, read and write time-outs of
     * the given seconds (0 means no time-out).
     */
    public static OkHttpClient getUnsafeOkHttpClient(int timeout_in_second) {
        OkHttpClient base = UnsafeOkHttpClient.getUnsafeOkHttpClient();
        return base.newBuilder()
                .connectTimeout(timeout_in_second, TimeUnit.SECONDS)
                .readTimeout(timeout_in_second, TimeUnit.SECONDS)
                .writeTimeout(timeout_in_second, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The file at the URL as bytes, fetched on the calling thread (callers run it in the
     * background); an empty array when it cannot be fetched.
     */
    public static byte[] downloadFileAsync(String url) {
        if (url == null || url.trim().isEmpty()) return new byte[0];
        try {
            OkHttpClient client = getVerifiedOkHttpClient(GENESIS.NET_TIMEOUT > 0 ? GENESIS.NET_TIMEOUT : 30);
            Request request = new Request.Builder().url(url.trim()).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) return new byte[0];
                return response.body().bytes();
            }
        } catch (Exception ex) {
            Log.e(TAG, "downloadFileAsync failed", ex);
            return new byte[0];
        }
    }

    /** An HTTP client that checks the server certificate, with connect, read and write time-outs of the given seconds. */
    private static OkHttpClient getVerifiedOkHttpClient(int timeout_in_second) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeout_in_second, TimeUnit.SECONDS)
                .readTimeout(timeout_in_second, TimeUnit.SECONDS)
                .writeTimeout(timeout_in_second, TimeUnit.SECONDS)
                .build();
    }

    /** The image at the URL, scaled down to fit 1024 x 1024; null when it cannot be fetched. */
    public static Bitmap getBitmapFromURL(String url) {
        return NetworkUtils.getBitmapFromURL(url);
    }

    /** True when Google Play services are usable on this device. */
    public static boolean isGmsAvailable(Context context) {
        try {
            return SystemUtils.isGmsAvailable(context);
        } catch (Throwable ex) {
            return false;
        }
    }

    /** True on a large screen. */
    public static boolean isTablet(Context context) {
        return SystemUtils.isTablet(context);
    }

    /** The app's version name. */
    public static String getMyVersion(Context context) {
        return SystemUtils.getMyVersion(context);
    }

    /** The device's network hardware address, or its device id when that cannot be read. */
    public static String getMAC_Address(Context context) {
        String mac = NetworkUtils.getMAC_Address();
        if (mac == null || mac.isEmpty() || mac.equals("02:00:00:00:00:00")) {
            try {
                mac = SystemUtils.getDeviceID(context);
            } catch (Exception ex) {
                mac = "";
            }
        }
        return mac == null ? "" : mac;
    }

    /** Frees memory. */
    public static void ForceGC() {
        SystemUtils.forceGC();
    }

    /** The battery charge in percent. */
    public static int getBatteryLevel(Context context) {
        try {
            return SystemUtils.getBatteryLevel(context);
        } catch (Exception ex) {
            return 0;
        }
    }

    /** True when a service of that class of this app is running. */
    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        try {
            android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (android.app.ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) return true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "isMyServiceRunning failed", ex);
        }
        return false;
    }

    /** True when every permission is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        return SystemUtils.hasPermissions(context, permissions);
    }

    /** True when the device has a camera. */
    public static boolean isCameraAvailable(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        } catch (Exception ex) {
            return false;
        }
    }

    /** True while the context is usable: not null, and not a finishing or destroyed activity. */
    public static boolean isContextActive(Context context) {
        Context c = context;
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            Context base = ((android.content.ContextWrapper) c).getBaseContext();
            if (base == null || base == c) break;
            c = base;
        }
        return UIUtils.isContextActive(c);
    }

    /** Empties the app's cache folder. */
    public static void deleteCache(Context context) {
        try {
            deleteDir(context.getCacheDir());
        } catch (Exception ex) {
            Log.e(TAG, "deleteCache failed", ex);
        }
    }

    private static boolean deleteDir(File dir) {
        if (dir == null) return false;
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) deleteDir(new File(dir, child));
            }
            return true;
        }
        return dir.delete();
    }

    /** Makes sure the folder exists (creating it when create is true); true when it exists afterwards. */
    public static boolean check_dir(String path, boolean create) {
        if (path == null || path.isEmpty()) return false;
        File dir = new File(path);
        if (dir.isDirectory()) return true;
        return create && dir.mkdirs();
    }

    /** The text of a file, or defValue when it cannot be read. */
    public static String getFileContent(File file, String defValue) {
        if (file == null || !file.exists()) return defValue;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line).append("\n");
            return sb.toString();
        } catch (Exception ex) {
            return defValue;
        }
    }

    /** The text of a file among the app's assets; "" when it is not there. */
    public static String readAssetFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line).append("\n");
            return sb.toString().trim();
        } catch (Exception ex) {
            Log.e(TAG, "readAssetFile failed: " + fileName, ex);
            return "";
        }
    }

    /** The display name of a picked document. */
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        if (uri == null) return "";
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (idx >= 0) result = cursor.getString(idx);
                }
            } catch (Exception ex) {
                Log.e(TAG, "getFileName failed", ex);
            }
        }
        if (result == null) {
            result = uri.getPath();
            if (result != null) {
                int cut = result.lastIndexOf('/');
                if (cut != -1) result = result.substring(cut + 1);
            }
        }
        return result == null ? "" : result;
    }

    /** The MIME type of a picked document. */
    public static String getMimeType(Context context, Uri uri) {
        if (uri == null) return "";
        String type = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            type = context.getContentResolver().getType(uri);
        } else {
            type = getMimeType(uri.toString());
        }
        return type == null ? "" : type;
    }

    /** The MIME type that a file name or URL's extension stands for; "" when unknown. */
    public static String getMimeType(String url) {
        if (url == null) return "";
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (ext == null || ext.isEmpty()) {
            int dot = url.lastIndexOf('.');
            ext = dot >= 0 ? url.substring(dot + 1) : "";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return type == null ? "" : type;
    }

    /** The usual file extension of a MIME type, e.g. "image/png" gives "png"; "bin" when unknown. */
    public static String getFileExtensionFromMimeType(String mimeType) {
        if (mimeType == null) return "bin";
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.trim().toLowerCase(Locale.ROOT));
        if (ext == null || ext.isEmpty()) {
            int slash = mimeType.indexOf('/');
            ext = slash >= 0 ? mimeType.substring(slash + 1) : "bin";
        }
        return ext;
    }

    /** The names of the app's sound resources (res/raw). */
    public static List<String> getRawResourceSoundNames() {
        List<String> names = new ArrayList<>();
        try {
            for (Field f : R.raw.class.getFields()) names.add(f.getName());
        } catch (Throwable ex) {
            Log.e(TAG, "getRawResourceSoundNames failed", ex);
        }
        Collections.sort(names);
        return names;
    }

    /** Plays a sound resource once. */
    public static void PlaySound(Context context, int rawResId) {
        try {
            MediaPlayer player = MediaPlayer.create(context, rawResId);
            if (player == null) return;
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (Exception ex) {
            Log.e(TAG, "PlaySound failed", ex);
        }
    }

    /** The paired Bluetooth device with that hardware address; null when it is not paired. */
    @SuppressLint("MissingPermission")
    public static BluetoothDevice getBT_Device(Context context, String macAddress) {
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
            if (adapter == null || macAddress == null) return null;
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getAddress().equalsIgnoreCase(macAddress.trim())) return device;
            }
        } catch (Exception ex) {
            Log.e(TAG, "getBT_Device failed", ex);
        }
        return null;
    }

    /** The name the user gave a Bluetooth device, else its own name, else its address. */
    @SuppressLint("MissingPermission")
    public static String getDeviceAlias(BluetoothDevice device) {
        if (device == null) return "";
        String name = null;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) name = device.getAlias();
        } catch (Exception ignored) {
        }
        try {
            if (name == null || name.isEmpty()) name = device.getName();
        } catch (Exception ignored) {
        }
        return (name == null || name.isEmpty()) ? device.getAddress() : name;
    }

    /** The attached USB device with that product and vendor id; null when none is attached. */
    public static UsbDevice getUSB_Device(Context context, String productId, String vendorId) {
        try {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (manager == null) return null;
            int pid = String2Int(productId);
            int vid = String2Int(vendorId);
            for (UsbDevice device : manager.getDeviceList().values()) {
                if (device.getProductId() == pid && device.getVendorId() == vid) return device;
            }
        } catch (Exception ex) {
            Log.e(TAG, "getUSB_Device failed", ex);
        }
        return null;
    }

    /** True when an access point of that name is configured on the device. */
    public static boolean isAPNAvailable(Context context, String apnName) {
        return APNManager.isAPNAvailable(context, apnName);
    }

    /** Opens the system's access point settings. */
    public static void openAPNSettings(Context context) {
        NetworkUtils.openAPNSettings(context);
    }

    // endregion

    // region Colours, drawables and views ----------------------------------------------------------------

    /** The colour resource as a Color. */
    public static Color getColor(Context context, int id) {
        return Color.valueOf(UIUtils.getColor(context, id));
    }

    /** The colour resource as "#RRGGBB". */
    public static String getColorHex(Context context, int colorResourceId) {
        return UIUtils.getColorHex(context, colorResourceId);
    }

    /** The drawable resource. */
    public static Drawable getDrawable(Context context, int id) {
        return UIUtils.getDrawable(context, id);
    }

    /** The drawable drawn into a bitmap. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return UIUtils.drawableToBitmap(drawable);
    }

    /** The drawable as a notification icon of the given size. */
    public static IconCompat drawableToIconCompat(Drawable drawable, int width, int height) {
        int w = width > 0 ? width : 1;
        int h = height > 0 ? height : 1;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return IconCompat.createWithBitmap(bitmap);
    }

    /** True for a colour dark enough to need light text on it. */
    public static boolean isColorDark(int colour) {
        return UIUtils.isColorDark(colour);
    }

    /** The colour of a CSS "rgb(r, g, b)" text. */
    public static int parseRGB(String rgbString) {
        return UIUtils.parseRGB(rgbString);
    }

    /** Density-independent pixels in screen pixels. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** Puts the focus on the view and shows the soft keyboard for it. */
    public static void showKeyboardFrom(Context context, View view) {
        try {
            if (view == null) return;
            view.requestFocus();
            UIUtils.showKeyboardFrom(context, view);
        } catch (Exception ex) {
            Log.e(TAG, "showKeyboardFrom failed", ex);
        }
    }

    /** Fills the spinner with the entries. */
    public static void SetInputType(Context context, Spinner spinner, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items == null ? new String[0] : items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** Fills the spinner with the entries. */
    public static void SetInputType(Context context, Spinner spinner, List<String> items) {
        SetInputType(context, spinner, items == null ? new String[0] : items.toArray(new String[0]));
    }

    /**
     * Sets the field's input type from a parameter's field details: whole numbers for "INT" or
     * "NUM", decimals for "DEC", "DOUBLE", "FLOAT" or "AMOUNT", a password for "PASS", plain text
     * otherwise.
     */
    public static void SetInputType(EditText field, String fieldDetails) {
        if (field == null) return;
        String d = fieldDetails == null ? "" : fieldDetails.trim().toUpperCase(Locale.ROOT);
        int type;
        if (d.contains("DEC") || d.contains("DOUBLE") || d.contains("FLOAT") || d.contains("AMOUNT"))
            type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        else if (d.contains("INT") || d.contains("NUM"))
            type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        else if (d.contains("PASS"))
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        else
            type = InputType.TYPE_CLASS_TEXT;
        field.setInputType(type);
    }

    // endregion

    // region Images ----------------------------------------------------------------------------------------

    /** The image in the bytes; null for empty or unreadable bytes. */
    public static Bitmap getImage(byte[] data) {
        if (data == null || data.length == 0) return null;
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception ex) {
            return null;
        }
    }

    /** The image as PNG bytes; an empty array for no image. */
    public static byte[] getBitmapBytes(Bitmap bitmap) {
        if (bitmap == null) return new byte[0];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /** The image in Base64 text (with or without a "data:image/...;base64," start); null when unreadable. */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.trim().isEmpty()) return null;
        try {
            String data = base64.trim();
            int comma = data.indexOf(',');
            if (data.startsWith("data:") && comma > 0) data = data.substring(comma + 1);
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return getImage(bytes);
        } catch (Exception ex) {
            return null;
        }
    }

    /** The image in the bytes, decoded at a size that fits maxWidth x maxHeight; null when unreadable. */
    public static Bitmap decodeBitmapBounded(byte[] data, int maxWidth, int maxHeight) {
        if (data == null || data.length == 0) return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight) sample *= 2;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            if (bitmap == null) return null;
            if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) return resizeBitmap(bitmap, maxWidth, maxHeight, true);
            return bitmap;
        } catch (Exception ex) {
            return null;
        }
    }

    /** A QR code of the text at the given size; null when it cannot be made. */
    public static Bitmap GenerateQRCode(String text, int width, int height) {
        return BarcodeUtils.generateQRCode(text, width, height);
    }

    /** The printer's barcode type for a document number: 2 for 12 or more characters, else 7. */
    public static int getSumniBarcodeSymbology(String barcode) {
        return BarcodeUtils.getSumniBarcodeSymbology(barcode);
    }

    /** The image turned by the angle in degrees. */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        if (source == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** The image scaled down, keeping its shape, to fit maxWidth x maxHeight; smaller images stay as they are. */
    public static Bitmap resizeImage(Bitmap image, int maxWidth, int maxHeight) {
        if (image == null || maxWidth <= 0 || maxHeight <= 0) return image;
        if (image.getWidth() <= maxWidth && image.getHeight() <= maxHeight) return image;
        return resizeBitmap(image, maxWidth, maxHeight, true);
    }

    /** The image scaled to width x height, or to fit inside it keeping its shape when keepAspect is true. */
    public static Bitmap resizeBitmap(Bitmap image, int width, int height, boolean keepAspect) {
        if (image == null || width <= 0 || height <= 0) return image;
        int w = width;
        int h = height;
        if (keepAspect) {
            float ratio = Math.min((float) width / image.getWidth(), (float) height / image.getHeight());
            w = Math.max(1, Math.round(image.getWidth() * ratio));
            h = Math.max(1, Math.round(image.getHeight() * ratio));
        }
        return Bitmap.createScaledBitmap(image, w, h, true);
    }

    /** The image for a small customer display: fitted inside width x height and centred on white. */
    public static Bitmap processBitmap(Bitmap image, int width, int height) {
        if (image == null || width <= 0 || height <= 0) return image;
        Bitmap fitted = resizeBitmap(image, width, height, true);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(fitted, (width - fitted.getWidth()) / 2f, (height - fitted.getHeight()) / 2f, null);
        return out;
    }

    /**
     * The image as JPEG bytes, scaled to fit width x height, at the best quality whose size stays
     * within maxSize kilobytes (maxSize of 0 or less means no limit).
     */
    public static byte[] reduceBitmapSize(Bitmap image, int width, int height, int maxSize) {
        if (image == null) return new byte[0];
        Bitmap scaled = resizeBitmap(image, width, height, true);
        int quality = 100;
        byte[] bytes;
        do {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            bytes = stream.toByteArray();
            quality -= 10;
        } while (maxSize > 0 && bytes.length / 1024 > maxSize && quality > 10);
        return bytes;
    }

    /** The average colour of the image. */
    public static int getAverageColor(Bitmap bitmap) {
        if (bitmap == null) return Color.BLACK;
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 16, 16, true);
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int x = 0; x < small.getWidth(); x++) {
            for (int y = 0; y < small.getHeight(); y++) {
                int c = small.getPixel(x, y);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        if (n == 0) return Color.BLACK;
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    /** Loads the image at the URL into the view. */
    public static void DisplayImage(Context context, String url, ImageView view) {
        try {
            if (view == null || !isContextActive(context)) return;
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
        } catch (Exception ex) {
            Log.e(TAG, "DisplayImage failed", ex);
        }
    }

    /** Loads the image at the URL into the view without a fade, then hands the picture to onLoaded. */
    public static void DisplayImage_noAnimations(Context context, String url, ImageView view, java.util.function.Consumer<Bitmap> onLoaded) {
        try {
            if (view == null || !isContextActive(context)) return;
            Glide.with(context).asBitmap().load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            view.setImageBitmap(resource);
                            if (onLoaded != null) onLoaded.accept(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            view.setImageDrawable(placeholder);
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, "DisplayImage_noAnimations failed", ex);
        }
    }

    /**
     * A picture of a label: the label's text drawn in black on white at the given density (dots
     * per millimetre as "6dpmm", "8dpmm", "12dpmm", "24dpmm", or dots per inch), width x height in
     * inches. Printer command lines (starting with "^" or "~") are left out.
     */
    public static Bitmap LabelPreview(String body, String mode, String density, double widthInch, double heightInch) {
        int dpi = 203;
        String d = density == null ? "" : density.toLowerCase(Locale.ROOT).trim();
        if (d.endsWith("dpmm")) dpi = (int) Math.round(String2Double(d.replace("dpmm", "")) * 25.4);
        else if (String2Int(d) > 0) dpi = String2Int(d);
        if (dpi <= 0) dpi = 203;
        int w = Math.max(50, (int) Math.round(widthInch * dpi));
        int h = Math.max(50, (int) Math.round(heightInch * dpi));
        w = Math.min(w, 2400);
        h = Math.min(h, 2400);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(Math.max(12f, h / 12f));
        float y = paint.getTextSize();
        if (body != null) {
            for (String line : body.split("\\r?\\n")) {
                String t = line.trim();
                if (t.isEmpty() || t.startsWith("^") || t.startsWith("~")) {
                    int fd = t.indexOf("^FD");
                    if (fd < 0) continue;
                    int fs = t.indexOf("^FS", fd);
                    t = fs > fd ? t.substring(fd + 3, fs) : t.substring(fd + 3);
                }
                canvas.drawText(t, 4, y, paint);
                y += paint.getTextSize() * 1.2f;
                if (y > h) break;
            }
        }
        return bitmap;
    }

    // endregion

    // region Pickers and keyboards --------------------------------------------------------------------

    private static SparseArray<String> result(String code, String message, String data) {
        SparseArray<String> res = new SparseArray<>();
        res.put(0, code);
        res.put(1, message);
        res.put(2, data);
        return res;
    }

    private static void fail(ActionListenerCallback callback, Throwable e) {
        if (callback == null) return;
        try {
            callback.onActionError(e);
        } catch (Exception ignored) {
        }
    }

    private static String hintOf(EditText view) {
        CharSequence hint = view.getHint();
        return hint == null ? "" : hint.toString();
    }

    /**
     * A text entry for the field: its hint as title and its text to start from. With caps, the
     * text is entered in capitals. OK reports code "0" and the text at 2.
     */
    public static void OpenFullKeyboard(Context context, EditText view, boolean caps, ActionListenerCallback callback) {
        String text = view.getText() == null ? "" : view.getText().toString();
        OpenFullKeyboard(context, 0, hintOf(view), caps, text, callback);
    }

    /**
     * A text entry of at most maxLength characters (no limit for 0 or less), with title and the
     * text to start from. With caps, the text is entered in capitals. OK reports code "0", "" and
     * the text at 2; cancelling reports nothing.
     */
    public static void OpenFullKeyboard(Context context, int maxLength, String title, boolean caps, String initial, ActionListenerCallback callback) {
        try {
            EditText input = new EditText(context);
            int type = InputType.TYPE_CLASS_TEXT;
            if (caps) type |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            input.setInputType(type);
            List<InputFilter> filters = new ArrayList<>();
            if (maxLength > 0) filters.add(new InputFilter.LengthFilter(maxLength));
            if (caps) filters.add(new InputFilter.AllCaps());
            input.setFilters(filters.toArray(new InputFilter[0]));
            input.setText(initial == null ? "" : initial);
            input.setSelectAllOnFocus(true);
            new AlertDialog.Builder(context)
                    .setTitle(fromHtml(title))
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        String value = input.getText() == null ? "" : input.getText().toString().trim();
                        if (callback != null) callback.onActionComplete(result("0", "", value));
                    })
                    .setNegativeButton(android.R.string.cancel, (d, w) -> d.dismiss())
                    .show();
            showKeyboardFrom(context, input);
        } catch (Exception e) {
            fail(callback, e);
        }
    }

    /**
     * A number entry of at most maxLength characters with title. With showValue the entry starts
     * at value, otherwise empty (an empty entry counts as 0). OK reports code "0", "" and the
     * number at 2; text that is not a number reports code "1" and a message.
     */
    public static void OpenNumberKeyboard(Context context, int maxLength, String title, boolean showValue, double value, ActionListenerCallback callback) {
        try {
            EditText input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            if (maxLength > 0) input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            if (showValue) input.setText(value == Math.rint(value) ? String.valueOf((long) value) : formatDecimalSmart(value));
            else input.setHint(value == 0 ? "" : formatDecimalSmart(value));
            input.setSelectAllOnFocus(true);
            new AlertDialog.Builder(context)
                    .setTitle(fromHtml(title))
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        String text = input.getText() == null ? "" : input.getText().toString().trim();
                        if (text.isEmpty()) text = "0";
                        if (callback == null) return;
                        if (isNumber(text.replace(',', '.'))) callback.onActionComplete(result("0", "", text.replace(',', '.')));
                        else callback.onActionComplete(result("1", "Please enter a valid number.", text));
                    })
                    .setNegativeButton(android.R.string.cancel, (d, w) -> d.dismiss())
                    .show();
            showKeyboardFrom(context, input);
        } catch (Exception e) {
            fail(callback, e);
        }
    }

    /** A date picker starting at date (today for null). OK reports code "0", "" and the date as "yyyy/MM/dd". */
    public static void OpenDatePicker(Context context, String title, String message, Date date, ActionListenerCallback callback) {
        try {
            Calendar cal = Calendar.getInstance();
            if (date != null) cal.setTime(date);
            DatePicker picker = new DatePicker(context);
            picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            new AlertDialog.Builder(context)
                    .setTitle(fromHtml(title))
                    .setMessage(message == null || message.isEmpty() ? null : fromHtml(message))
                    .setView(picker)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        Calendar sel = Calendar.getInstance();
                        sel.clear();
                        sel.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        String value = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(sel.getTime());
                        if (callback != null) callback.onActionComplete(result("0", "", value));
                    })
                    .setNegativeButton(android.R.string.cancel, (d, w) -> d.dismiss())
                    .show();
        } catch (Exception e) {
            fail(callback, e);
        }
    }

    /** A time picker starting at time (now for null). OK reports code "0", "" and the time as "HH:mm:ss". */
    public static void OpenTimePicker(Context context, String title, String message, Date time, ActionListenerCallback callback) {
        try {
            Calendar cal = Calendar.getInstance();
            if (time != null) cal.setTime(time);
            TimePicker picker = new TimePicker(context);
            picker.setIs24HourView(true);
            picker.setHour(cal.get(Calendar.HOUR_OF_DAY));
            picker.setMinute(cal.get(Calendar.MINUTE));
            new AlertDialog.Builder(context)
                    .setTitle(fromHtml(title))
                    .setMessage(message == null || message.isEmpty() ? null : fromHtml(message))
                    .setView(picker)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        String value = String.format(Locale.US, "%02d:%02d:00", picker.getHour(), picker.getMinute());
                        if (callback != null) callback.onActionComplete(result("0", "", value));
                    })
                    .setNegativeButton(android.R.string.cancel, (d, w) -> d.dismiss())
                    .show();
        } catch (Exception e) {
            fail(callback, e);
        }
    }

    /** A list of items to tick, starting from checked; OK reports one flag per item. */
    public static void OpenCheckList(Context context, String title, String[] items, boolean[] checked, ActionCheckListenerCallback callback) {
        try {
            String[] list = items == null ? new String[0] : items;
            boolean[] flags = new boolean[list.length];
            if (checked != null) System.arraycopy(checked, 0, flags, 0, Math.min(checked.length, flags.length));
            new AlertDialog.Builder(context)
                    .setTitle(fromHtml(title))
                    .setMultiChoiceItems(list, flags, (d, which, isChecked) -> flags[which] = isChecked)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        if (callback != null) callback.onActionComplete(flags);
                    })
                    .setNegativeButton(android.R.string.cancel, (d, w) -> d.dismiss())
                    .show();
        } catch (Exception e) {
            if (callback != null) callback.onActionError(e);
        }
    }

    // endregion

    // region Launchers -----------------------------------------------------------------------------------

    private static void showError(Activity activity, String message) {
        try {
            new AlertDialog.Builder(activity)
                    .setMessage(fromHtml(message))
                    .setPositiveButton(android.R.string.ok, (d, w) -> d.dismiss())
                    .show();
        } catch (Exception ex) {
            Log.e(TAG, message, ex);
        }
    }

    private static void launch(Activity activity, Intent intent, ActivityResultLauncher<Intent> launcher) {
        if (launcher != null) launcher.launch(intent);
        else activity.startActivity(intent);
    }

    private static String serverURL() {
        if (GENESIS.CurrentProfile == null) return "";
        return GENESIS.CurrentProfile.ServerProtocol + GENESIS.CurrentProfile.ServerHost;
    }

    private static void openWeb(Activity activity, String url, boolean viewTools, ActivityResultLauncher<Intent> launcher) {
        if (url == null || url.isEmpty()) {
            showError(activity, "No server is set up for this device.");
            return;
        }
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("VIEW_TOOLS", viewTools);
        launch(activity, intent, launcher);
    }

    private static String appQuery() {
        String q = "?appid=" + encodeUrlValue(GENESIS.CURRENT_APPID);
        if (GENESIS.CurrentProfile != null)
            q += "&client=" + encodeUrlValue(GENESIS.CurrentProfile.ServerCode) + "&co=" + encodeUrlValue(GENESIS.CurrentProfile.CO) + "&branch=" + encodeUrlValue(GENESIS.CurrentProfile.BRANCH);
        return q;
    }

    /** Shows what this app is: version, device and server, with message under it. */
    public static void OpenAbout(Activity activity, String message) {
        OpenAbout(activity, message, null);
    }

    /** Shows what this app is: version, device and server, with message under it. */
    public static void OpenAbout(Activity activity, String message, ActivityResultLauncher<Intent> launcher) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("<b>").append(activity.getApplicationInfo().loadLabel(activity.getPackageManager())).append("</b><br/>");
            sb.append("Version: <b>").append(getMyVersion(activity)).append("</b><br/>");
            sb.append("App: <b>").append(GENESIS.CURRENT_APPID).append("</b><br/>");
            sb.append("Device: <b>").append(GENESIS.DEVICE_ID).append("</b> ").append(GENESIS.DEVICE_NAME).append("<br/>");
            if (GENESIS.CurrentProfile != null)
                sb.append("Server: <b>").append(GENESIS.CurrentProfile.ServerCode).append("</b> ").append(serverURL()).append("<br/>");
            if (message != null && !message.isEmpty()) sb.append("<br/>").append(message);
            new AlertDialog.Builder(activity)
                    .setTitle("About")
                    .setMessage(fromHtml(sb.toString()))
                    .setPositiveButton(android.R.string.ok, (d, w) -> d.dismiss())
                    .show();
        } catch (Exception ex) {
            Log.e(TAG, "OpenAbout failed", ex);
        }
    }

    /** Shows the notes of this version of the app. */
    public static void OpenAppNotes(Activity activity, ActivityResultLauncher<Intent> launcher) {
        try {
            hubDB db = hubDB.getInstance(activity);
            List<za.co.melsania.genesissystems.model.AppNote> notes = db.getAppNotes_Force(GENESIS.CURRENT_APPID, GENESIS.APP_VERSION, "0");
            StringBuilder sb = new StringBuilder();
            if (notes != null) {
                for (za.co.melsania.genesissystems.model.AppNote note : notes) sb.append("<p>").append(note.NOTES).append("</p>");
            }
            if (sb.length() == 0) sb.append("No notes for version ").append(GENESIS.APP_VERSION).append(".");
            new AlertDialog.Builder(activity)
                    .setTitle("What's new in " + GENESIS.APP_VERSION)
                    .setMessage(fromHtml(sb.toString()))
                    .setPositiveButton(android.R.string.ok, (d, w) -> d.dismiss())
                    .show();
        } catch (Exception ex) {
            Log.e(TAG, "OpenAppNotes failed", ex);
        }
    }

    /** Opens the server's apps page in the web screen. */
    public static void OpenServerApps(Activity activity, boolean viewTools, ActivityResultLauncher<Intent> launcher) {
        String base = serverURL();
        openWeb(activity, base.isEmpty() ? "" : CombineURL(base, "Apps") + appQuery(), viewTools, launcher);
    }

    /** Opens the server's cloud page in the web screen. */
    public static void OpenServerCloud(Activity activity, boolean viewTools, ActivityResultLauncher<Intent> launcher) {
        String base = serverURL();
        openWeb(activity, base.isEmpty() ? "" : CombineURL(base, "Cloud") + appQuery(), viewTools, launcher);
    }

    /** Opens the server itself in the web screen. */
    public static void OpenServerHost(Activity activity, boolean viewTools, ActivityResultLauncher<Intent> launcher) {
        openWeb(activity, serverURL(), viewTools, launcher);
    }

    /** Opens the app's manual from the server in the web screen. */
    public static void OpenManualPDF(Activity activity, ActivityResultLauncher<Intent> launcher) {
        String base = serverURL();
        openWeb(activity, base.isEmpty() ? "" : CombineURL(base, "Manual") + appQuery(), false, launcher);
    }

    /** Opens the link in the web screen. */
    public static void OpenLink(Activity activity, String url, ActivityResultLauncher<Intent> launcher) {
        openWeb(activity, url, false, launcher);
    }

    /** Opens the import from the server; closeAfterImport and importAllBranches go to the import screen. */
    public static void OpenServerImport(Activity activity, boolean closeAfterImport, boolean importAllBranches, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(activity, ServerImportActivity.class);
        intent.putExtra("CLOSE_AFTER_IMPORT", closeAfterImport);
        intent.putExtra("IMPORT_ALL_BRANCHES", importAllBranches);
        launch(activity, intent, launcher);
    }

    /** Opens the report screen for the template. */
    public static void OpenReportViewer(Activity activity, za.co.melsania.genesissystems.model.ReportTemplate template, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(activity, ReportViewerActivity.class);
        intent.putExtra("TEMPLATE", (java.io.Serializable) template);
        launch(activity, intent, launcher);
    }

    /**
     * Opens the settings screen, with the signed-in user's own rights, for the part named by
     * section ("PRINTERS", "APP_BEHAVIOR", ...) and reports code "0" with the section at 2 once
     * it is open.
     */
    public static void QuickSettingsWizzard(Activity activity, hubDB db, String section, ActionListenerCallback callback) {
        try {
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.putExtra("SELECT_BRANCH", false);
            activity.startActivity(intent);
            if (callback != null) callback.onActionComplete(result("0", "", section));
        } catch (Exception e) {
            fail(callback, e);
        }
    }

    /** Same as QuickSettingsWizzard. */
    public static void QuickSettings(Activity activity, hubDB db, String section, ActionListenerCallback callback) {
        QuickSettingsWizzard(activity, db, section, callback);
    }

    private static Uri fileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName(), file);
    }

    /** Opens the PDF with the device's PDF viewer. */
    public static void OpenPDF(Activity activity, File file) {
        OpenPDF(activity, file, null);
    }

    /** Opens the PDF with the device's PDF viewer. */
    public static void OpenPDF(Activity activity, File file, ActivityResultLauncher<Intent> launcher) {
        String err = openWith(activity, file, "application/pdf", launcher);
        if (!err.isEmpty()) showError(activity, err);
    }

    /** Opens the file with an app for its type; "" when it opened, else the reason. */
    public static String OpenFile(Activity activity, File file) {
        return OpenFile(activity, file, null);
    }

    /** Opens the file with an app for its type; "" when it opened, else the reason. */
    public static String OpenFile(Activity activity, File file, ActivityResultLauncher<Intent> launcher) {
        String type = file == null ? "" : getMimeType(file.getName());
        return openWith(activity, file, type.isEmpty() ? "*/*" : type, launcher);
    }

    /** Opens the file at path as a file of the extension's type; "" when it opened, else the reason. */
    public static String OpenFile(Activity activity, String path, String extension, ActivityResultLauncher<Intent> launcher) {
        String type = getMimeType("file" + (extension == null ? "" : (extension.startsWith(".") ? extension : "." + extension)));
        return openWith(activity, path == null ? null : new File(path), type.isEmpty() ? "*/*" : type, launcher);
    }

    private static String openWith(Activity activity, File file, String type, ActivityResultLauncher<Intent> launcher) {
        if (file == null || !file.exists()) return "The file could not be found.";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri(activity, file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            launch(activity, intent, launcher);
            return "";
        } catch (ActivityNotFoundException ex) {
            return "No app on this device can open " + file.getName() + ".";
        } catch (Exception ex) {
            return ex.getMessage() == null ? "The file could not be opened." : ex.getMessage();
        }
    }

    /** Opens the folder in the device's file manager. */
    public static void OpenFolder(Activity activity, String path) {
        try {
            File dir = new File(path == null ? "" : path);
            if (!dir.isAbsolute()) dir = android.os.Environment.getExternalStoragePublicDirectory(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(dir.getAbsolutePath()), "resource/folder");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("*/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivity(Intent.createChooser(pick, dir.getName()));
            }
        } catch (Exception ex) {
            showError(activity, "The folder could not be opened.");
        }
    }

    /** Offers the file to other apps; false when it could not be offered. */
    public static boolean ShareFile(Activity activity, File file) {
        try {
            if (file == null || !file.exists()) return false;
            Intent intent = new Intent(Intent.ACTION_SEND);
            String type = getMimeType(file.getName());
            intent.setType(type.isEmpty() ? "*/*" : type);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri(activity, file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, file.getName()));
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "ShareFile failed", ex);
            return false;
        }
    }

    /** Offers the picture, saved as name.png in the cache, to other apps; false when it could not be offered. */
    public static boolean ShareImage(Activity activity, String name, Bitmap image) {
        try {
            if (image == null) return false;
            File dir = new File(activity.getCacheDir(), "shared");
            if (!dir.isDirectory() && !dir.mkdirs()) return false;
            File file = new File(dir, (name == null || name.isEmpty() ? "image" : name) + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri(activity, file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, name));
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "ShareImage failed", ex);
            return false;
        }
    }

    /** Offers the text to other apps; false when it could not be offered. */
    public static boolean ShareText(Activity activity, String subject, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(intent, subject));
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "ShareText failed", ex);
            return false;
        }
    }

    // endregion

    // region Background work -----------------------------------------------------------------------------

    private static Constraints networkConstraints() {
        return new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }

    private static boolean hasPendingWork(WorkManager wm, String name) {
        try {
            for (androidx.work.WorkInfo info : wm.getWorkInfosForUniqueWork(name).get()) {
                if (info.getState() == androidx.work.WorkInfo.State.ENQUEUED || info.getState() == androidx.work.WorkInfo.State.BLOCKED)
                    return true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "hasPendingWork failed", ex);
        }
        return false;
    }

    /** Runs the start-up pass (StartUpWorker) once, when the network is there. */
    public static void RegisterStartupServerWork(Context context) {
        try {
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(StartUpWorker.class)
                    .setConstraints(networkConstraints())
                    .build();
            WorkManager.getInstance(context).enqueueUniqueWork("STARTUP_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID, ExistingWorkPolicy.REPLACE, request);
        } catch (Exception ex) {
            Log.e(TAG, "RegisterStartupServerWork failed", ex);
        }
    }

    /**
     * Runs the trigger pass (ServerWorker) every minutes minutes under the name; WorkManager's
     * shortest period, 15 minutes, is used for anything shorter. Work already registered under
     * the name is kept.
     */
    public static void RegisterServerWork(Context context, String name, int minutes) {
        try {
            long period = Math.max(minutes, (int) TimeUnit.MILLISECONDS.toMinutes(PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS));
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(ServerWorker.class, period, TimeUnit.MINUTES)
                    .setConstraints(networkConstraints())
                    .build();
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.KEEP, request);
        } catch (Exception ex) {
            Log.e(TAG, "RegisterServerWork failed", ex);
        }
    }

    /** Runs one trigger pass (OnceServerWorker) now, after any pass already queued under the name. */
    public static void RegisterOnceServerWork(Context context, String name) {
        try {
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(OnceServerWorker.class)
                    .setConstraints(networkConstraints())
                    .build();
            WorkManager.getInstance(context).enqueueUniqueWork(name, ExistingWorkPolicy.APPEND_OR_REPLACE, request);
        } catch (Exception ex) {
            Log.e(TAG, "RegisterOnceServerWork failed", ex);
        }
    }

    /** Sends the queued mail (MailWorker) once the network is there, after any run already queued under the name. */
    public static void RegisterMailWork(Context context, String name) {
        try {
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MailWorker.class)
                    .setConstraints(networkConstraints())
                    .build();
            WorkManager.getInstance(context).enqueueUniqueWork(name, ExistingWorkPolicy.APPEND_OR_REPLACE, request);
        } catch (Exception ex) {
            Log.e(TAG, "RegisterMailWork failed", ex);
        }
    }

    /**
     * Seconds from now until a minute past the next end-of-day hour (system setting 934, 21 when
     * unset): today while that hour is still ahead, else tomorrow. The worker runs only in the
     * half hour after that hour.
     */
    static long secondsUntilEOD(Date now) {
        int hour = String2Int(Number_Map_String(GENESIS.SYSTEM_SETTINGS, 934));
        if (Number_Map_String(GENESIS.SYSTEM_SETTINGS, 934).isEmpty() || hour < 0 || hour > 23) hour = 21;
        Calendar eod = Calendar.getInstance();
        eod.setTime(now);
        eod.set(Calendar.HOUR_OF_DAY, hour);
        eod.set(Calendar.MINUTE, 0);
        eod.set(Calendar.SECOND, 0);
        eod.set(Calendar.MILLISECOND, 0);
        long diff = (now.getTime() - eod.getTimeInMillis()) / 1000L;
        if (diff >= 0) eod.add(Calendar.DAY_OF_MONTH, 1);
        return Math.max(0, (eod.getTimeInMillis() - now.getTime()) / 1000L) + 60;
    }

    /**
     * Queues the end-of-day pass (EODWorker) under the name for the next end-of-day hour; the
     * worker queues the following one itself. A run already waiting under the name is kept.
     */
    public static void RegisterEODServerWork(Context context, String name) {
        try {
            WorkManager wm = WorkManager.getInstance(context);
            if (hasPendingWork(wm, name)) return;
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(EODWorker.class)
                    .setInitialDelay(secondsUntilEOD(new Date()), TimeUnit.SECONDS)
                    .setInputData(new Data.Builder().putString("TASK_NAME", name).build())
                    .build();
            wm.enqueueUniqueWork(name, ExistingWorkPolicy.APPEND_OR_REPLACE, request);
        } catch (Exception ex) {
            Log.e(TAG, "RegisterEODServerWork failed", ex);
        }
    }

    // endregion

    // region Registration and sign-in ---------------------------------------------------------------------

    /** True once SetupActivity has saved an app profile for this app id on the device. */
    public static boolean is_registered(Activity activity, String appId) {
        try {
            List<za.co.melsania.genesissystems.model.AppProfile> profiles = hubDB.getInstance(activity).getAppProfiles(appId);
            return profiles != null && !profiles.isEmpty();
        } catch (Exception ex) {
            Log.e(TAG, "is_registered failed", ex);
            return false;
        }
    }

    /**
     * True when a user is signed in on this device for the module: the session holds a user code
     * (sign-out empties it) and the module the session was stored for, when known, is this one.
     */
    public static boolean isSigned(LOCAL_SESSION session, String module) {
        if (session == null) return false;
        if (session.USERCODE == null || session.USERCODE.trim().isEmpty()) return false;
        String sessionModule = session.APP_MODULE == null ? "" : session.APP_MODULE.trim();
        return sessionModule.isEmpty() || module == null || sessionModule.equalsIgnoreCase(module.trim());
    }

    // endregion

    // region Copying between records -----------------------------------------------------------------------

    /** Field pairs that carry the same value under different names in the line records. */
    private static final String[][] FIELD_ALIASES = {
            {"Quantity", "QTY"}, {"LineTotalExcl", "AMOUNT"}, {"LineVAT", "TAXAMOUNT"}, {"VATRate", "TAXRATE"},
            {"VATIndicator", "TAXINDICATOR"}, {"RebAmnt", "REBATEAMNT"}, {"RebAvgAmnt", "REBATEAVGEXL"},
            {"Rebavgamnt", "REBATEAVGEXL"}, {"BASEREF", "REFNO"}, {"CostExcl", "LastCostExcl"}, {"CostIncl", "LastCostIncl"},
            {"Excl", "PriceExcl"}, {"Incl", "PriceIncl"}, {"TxTp", "TXTP"}, {"DocNo", "DOCNO"}, {"AvgCostExcl", "AVGCostExcl"},
            {"AvgCostIncl", "AVGCostIncl"}, {"Wh", "WH"}, {"Branch", "BRANCH"}, {"RECVQTY", "QTY"}, {"GRVNO", "DOCNO"},
            {"GRVDATE", "TRANDATE"}, {"RECVPRICE", "PRICE"}, {"RECVTOTAL", "AMOUNT"}, {"RECVTAX", "TAXAMOUNT"},
            {"TotalExcl", "AMOUNT"}, {"TotalVAT", "TAXAMOUNT"}, {"TranDate", "TRANDATE"},
            {"TxTp", "ImpTxTp"}, {"DocNo", "ImpDocNo"}, {"Account", "ImpAccount"}, {"TillNo", "ImpTillNo"},
            {"AMOUNT", "VOUCHAMOUNT"}, {"NAME", "VOUCHNAME"}, {"DATECREATED", "VOUCHDATE"},
    };

    private static Map<String, Field> fieldsOf(Class<?> type) {
        Map<String, Field> map = new LinkedHashMap<>();
        for (Field f : type.getFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || java.lang.reflect.Modifier.isFinal(f.getModifiers())) continue;
            map.put(f.getName().toUpperCase(Locale.ROOT), f);
        }
        return map;
    }

    private static Object convert(Object value, Class<?> to) {
        if (value == null) return null;
        if (to.isInstance(value)) return value;
        String text = String.valueOf(value);
        if (to == String.class) {
            if (value instanceof Double || value instanceof Float) {
                double d = ((Number) value).doubleValue();
                return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
            }
            return text;
        }
        if (to == int.class || to == Integer.class) return value instanceof Number ? ((Number) value).intValue() : String2Int(text);
        if (to == long.class || to == Long.class) return value instanceof Number ? ((Number) value).longValue() : String2Long(text);
        if (to == double.class || to == Double.class) return value instanceof Number ? ((Number) value).doubleValue() : String2Double(text);
        if (to == float.class || to == Float.class) return value instanceof Number ? ((Number) value).floatValue() : String2Float(text);
        if (to == boolean.class || to == Boolean.class) return String2Boolean(text);
        return null;
    }

    private static void put(Object target, Field f, Object value) {
        try {
            Object v = convert(value, f.getType());
            if (v == null && f.getType().isPrimitive()) return;
            f.set(target, v);
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies every public field of source into the field of target with the same name (ignoring
     * case) or an alias of it, converting between text and numbers. The record ids are not copied.
     */
    static void copyFields(Object source, Object target) {
        if (source == null || target == null) return;
        Map<String, Field> from = fieldsOf(source.getClass());
        Map<String, Field> to = fieldsOf(target.getClass());
        for (Map.Entry<String, Field> e : from.entrySet()) {
            if (e.getKey().equals("RECID")) continue;
            Field dst = to.get(e.getKey());
            if (dst == null) continue;
            try {
                put(target, dst, e.getValue().get(source));
            } catch (Exception ignored) {
            }
        }
        for (String[] alias : FIELD_ALIASES) {
            Field src = from.get(alias[0].toUpperCase(Locale.ROOT));
            Field dst = to.get(alias[1].toUpperCase(Locale.ROOT));
            if (src == null || dst == null || from.containsKey(alias[1].toUpperCase(Locale.ROOT))) continue;
            try {
                put(target, dst, src.get(source));
            } catch (Exception ignored) {
            }
        }
    }

    /** A document line (DOCDetails) holding the values of a trolley line. */
    public static za.co.melsania.genesissystems.model.DOCDetails GetDOCDetails(za.co.melsania.genesissystems.model.TrolleyItem item) {
        za.co.melsania.genesissystems.model.DOCDetails detail = new za.co.melsania.genesissystems.model.DOCDetails();
        copyFields(item, detail);
        return detail;
    }

    /** A document import record (DOCImports) for an imported document of the trolley. */
    public static za.co.melsania.genesissystems.model.DOCImports GetDOCImport(za.co.melsania.genesissystems.model.TrolleyImports item) {
        za.co.melsania.genesissystems.model.DOCImports imp = new za.co.melsania.genesissystems.model.DOCImports();
        if (item == null) return imp;
        imp.ImpTxTp = item.TxTp;
        imp.ImpDocNo = item.DocNo;
        imp.ImpAccount = item.Account;
        imp.ImpTillNo = item.TillNo;
        imp.Account = item.Account;
        return imp;
    }

    /** A stock transaction (STKTxan) for a document line. */
    public static za.co.melsania.genesissystems.model.STKTxan GetSTKTxan(za.co.melsania.genesissystems.model.DOCDetails line) {
        za.co.melsania.genesissystems.model.STKTxan txan = new za.co.melsania.genesissystems.model.STKTxan();
        copyFields(line, txan);
        return txan;
    }

    /** A stock transaction (STKTxan) for a line of a stock document, with the document's keys. */
    public static za.co.melsania.genesissystems.model.STKTxan GetSTKTxan(za.co.melsania.genesissystems.model.STKDocDet line, za.co.melsania.genesissystems.model.STKDocHdr header) {
        za.co.melsania.genesissystems.model.STKTxan txan = new za.co.melsania.genesissystems.model.STKTxan();
        copyFields(header, txan);
        copyFields(line, txan);
        return txan;
    }

    /** A stock transaction (STKTxan) for a line of a goods-received voucher, with the voucher's keys. */
    public static za.co.melsania.genesissystems.model.STKTxan GetSTKTxan(za.co.melsania.genesissystems.model.STKGRVDETL line, za.co.melsania.genesissystems.model.STKGRVHEAD header) {
        za.co.melsania.genesissystems.model.STKTxan txan = new za.co.melsania.genesissystems.model.STKTxan();
        copyFields(header, txan);
        copyFields(line, txan);
        return txan;
    }

    /** A payment line (TempPayments) redeeming the voucher for its amount, dated today. */
    public static za.co.melsania.genesissystems.model.TempPayments GetPayment(za.co.melsania.genesissystems.model.POSVoucher voucher) {
        za.co.melsania.genesissystems.model.TempPayments payment = new za.co.melsania.genesissystems.model.TempPayments();
        if (voucher == null) return payment;
        copyFields(voucher, payment);
        payment.AMOUNT = voucher.AMOUNT;
        payment.VOUCHAMOUNT = voucher.AMOUNT;
        payment.VOUCHERNO = voucher.VOUCHERNO;
        payment.VOUCHERTYPE = voucher.VOUCHERTYPE;
        payment.VOUCHERBRANCH = voucher.VOUCHERBRANCH;
        payment.VOUCHEREXPDATE = voucher.VOUCHEREXPDATE;
        payment.VOUCHNAME = voucher.NAME;
        payment.VOUCHDATE = voucher.DATECREATED;
        payment.TRANDATE = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        payment.STATUS = "";
        return payment;
    }

    // endregion

    // region Stock and pricing -----------------------------------------------------------------------------

    /** The VAT rate in percent of the tax code; 0 when the code is unknown or zero-rated. */
    public static double sld_GetVATRate(hubDB hub, String vatCode) {
        try {
            if (hub == null || vatCode == null || vatCode.trim().isEmpty()) return 0;
            List<za.co.melsania.genesissystems.model.SysTax> taxes = hub.getSysTAXes(new String[]{vatCode.trim()});
            if (taxes == null || taxes.isEmpty()) return 0;
            return taxes.get(0).taxRate;
        } catch (Exception ex) {
            Log.e(TAG, "sld_GetVATRate failed", ex);
            return 0;
        }
    }

    /**
     * A price rounded up by the rounding rule: "1" to the next 10 cents, "2" to the next 50 cents,
     * "3" to the next whole unit, "4" to the next 5, "5" to the next 10, "9" to end in .99. "0",
     * empty or any other rule leaves the price as it is.
     */
    public static double sld_Price_Rounding(double price, String rounding) {
        if (rounding == null) return price;
        String r = rounding.trim();
        double step;
        switch (r) {
            case "1": step = 0.10; break;
            case "2": step = 0.50; break;
            case "3": step = 1.00; break;
            case "4": step = 5.00; break;
            case "5": step = 10.00; break;
            case "9": {
                double whole = Math.floor(sg_RoundTo(price, 2));
                double p = whole + 0.99;
                return sg_RoundTo(p < price ? p + 1 : p, 2);
            }
            default: return price;
        }
        double units = Math.ceil(sg_RoundTo(price / step, 6));
        return sg_RoundTo(units * step, 2);
    }

    /**
     * The cost price written as a code for labels: each digit of the cost in cents becomes a
     * letter, 1 to 9 as A to I and 0 as J, e.g. 12.50 gives "ABEJ".
     */
    public static String sld_CostCode(double cost) {
        long cents = Math.round(Math.abs(cost) * 100);
        String digits = String.valueOf(cents);
        StringBuilder sb = new StringBuilder();
        for (char c : digits.toCharArray()) sb.append(c == '0' ? 'J' : (char) ('A' + (c - '1')));
        return sb.toString();
    }

    /**
     * Completes the price's amounts from the one that is set: with an inclusive price the
     * exclusive one is worked out at the VAT rate, and the other way round; then the mark-up and
     * gross profit on the cost (inclusive) are worked out.
     */
    public static void CalculateSTKPrice(za.co.melsania.genesissystems.model.STKPrice price, double vatRate, double costIncl) {
        if (price == null) return;
        if (price.INCL != 0) price.EXCL = sg_RoundTo(CalculateExcl(price.INCL, vatRate), 2);
        else if (price.EXCL != 0) price.INCL = sg_RoundTo(CalculateIncl(price.EXCL, vatRate), 2);
        double costExcl = CalculateExcl(costIncl, vatRate);
        price.MUP = costExcl != 0 ? sg_RoundTo(((price.EXCL - costExcl) / costExcl) * 100, 2) : 0;
        price.GP = price.EXCL != 0 ? sg_RoundTo(((price.EXCL - costExcl) / price.EXCL) * 100, 2) : 0;
    }

    /**
     * Works out a trolley line's totals the way TILL_UTIL.CalculateLineTotal does, without its
     * tile-box check and miscellaneous-cost rules: the line total is price times quantity less
     * the line discount and counts as VAT-inclusive whenever a VAT rate is set (at 15 %, 115.00
     * holds 15.00 VAT); the link quantity is in base units for a line with a link code; cost
     * totals and profit follow. Amounts are rounded to two decimals.
     */
    public static void CalculateLineTotal_LITE(za.co.melsania.genesissystems.model.TrolleyItem item) {
        if (item == null) return;
        double lineTotal = sg_RoundTo(item.Price * item.Quantity - item.LineDiscount, 2);
        double lineVat = item.VATRate > 0 ? sg_RoundTo((item.VATRate / (100 + item.VATRate)) * lineTotal, 2) : 0;
        item.LineTotal = lineTotal;
        item.LineTotalIncl = lineTotal;
        item.LineVAT = lineVat;
        item.LineTotalExcl = sg_RoundTo(lineTotal - lineVat, 2);
        item.LinkQty = (item.LinkCode != null && !item.LinkCode.isEmpty()) ? item.Quantity * item.Units : item.Quantity;
        item.LineTotalCostExcl = sg_RoundTo(item.CostExcl * item.Quantity - item.LineDiscount, 2);
        item.LineTotalCostIncl = sg_RoundTo(item.CostIncl * item.Quantity - item.LineDiscount, 2);
        item.Profit = sg_RoundTo(item.LineTotalExcl - item.LineTotalCostExcl, 2);
    }

    /**
     * The price-grid entry (GENESIS.PRICEGRID) with the lowest inclusive price for a trolley that
     * will hold totalQty: entries whose quantity range holds it. A negative lineQty asks for the
     * lowest entry of the whole grid. Null when no entry applies.
     */
    public static za.co.melsania.genesissystems.model.PriceGrid spg_PickLowestPrice(double lineQty, double totalQty) {
        try {
            if (GENESIS.PRICEGRID == null || GENESIS.PRICEGRID.isEmpty()) return null;
            za.co.melsania.genesissystems.model.PriceGrid best = null;
            for (za.co.melsania.genesissystems.model.PriceGrid g : GENESIS.PRICEGRID) {
                if (g == null) continue;
                if (lineQty >= 0) {
                    boolean from = totalQty >= g.FromQty;
                    boolean to = g.ToQty <= 0 || totalQty <= g.ToQty;
                    if (!from || !to) continue;
                }
                if (best == null || g.PriceIncl < best.PriceIncl) best = g;
            }
            return best;
        } catch (Exception ex) {
            Log.e(TAG, "spg_PickLowestPrice failed", ex);
            return null;
        }
    }

    private static void stockCosts(za.co.melsania.genesissystems.model.STKMaster master, String costMethod, double[] out) {
        boolean last = "L".equalsIgnoreCase(costMethod == null ? "" : costMethod.trim());
        out[0] = last ? master.LastCostExcl : master.AvgCostExcl;
        out[1] = last ? master.LastCostIncl : master.AvgCostIncl;
        if (out[0] == 0 && out[1] == 0) {
            out[0] = last ? master.AvgCostExcl : master.LastCostExcl;
            out[1] = last ? master.AvgCostIncl : master.LastCostIncl;
        }
    }

    /**
     * A trolley line for a stock item at its default price, qty of it, costed by costMethod
     * ("L" last cost, else average cost); taxIndicator "N" makes it zero-rated and "E" prices it
     * exclusive of VAT.
     */
    public static za.co.melsania.genesissystems.model.TrolleyItem GetTrolleyItem(hubDB hub, za.co.melsania.genesissystems.model.STKMaster master, String costMethod, String taxIndicator, String mode, double qty) {
        return GetTrolleyItem(hub, master, null, costMethod, taxIndicator, mode, qty);
    }

    /** Same as the other GetTrolleyItem, priced from price when it is given instead of the item's default price. */
    public static za.co.melsania.genesissystems.model.TrolleyItem GetTrolleyItem(hubDB hub, za.co.melsania.genesissystems.model.STKMaster master, za.co.melsania.genesissystems.model.STKPrice price, String costMethod, String taxIndicator, String mode, double qty) {
        za.co.melsania.genesissystems.model.TrolleyItem tr = new za.co.melsania.genesissystems.model.TrolleyItem();
        if (master == null) return tr;
        String tax = taxIndicator == null ? "" : taxIndicator;
        tr.CO = master.CO;
        tr.Branch = master.BRANCH;
        tr.StockCode = master.STOCKCODE;
        tr.LinkCode = master.LINKCODE;
        tr.Parent_StockCode = master.STOCKCODE;
        tr.StockType = master.STOCKTYPE;
        tr.Description1 = master.DESCRIPTION1;
        tr.Description2 = master.DESCRIPTION2;
        tr.Barcode = master.BARCODE;
        tr.PackSize = master.PACKSIZE;
        tr.Dept = master.DEPTCODE;
        tr.SubDept = master.SUBDEPT;
        tr.Variant = master.VARIANT;
        tr.Supplier = master.SUPPLIER;
        tr.SuppCode = master.SUPPCODE;
        tr.BinLocation = master.BINLOCATION;
        tr.SerialTrack = master.SERIALTRACK;
        tr.SizeItem = master.SIZEITEM;
        tr.SizeCode = master.SizeCode;
        tr.TileItem = master.TILEITEM;
        tr.TILESIZE = master.TILESIZE;
        tr.TILEGRADE = master.TILEGRADE;
        tr.SQMBOX = master.SQMBOX;
        tr.ScaleItem = master.SCALEITEM;
        tr.ScaleType = master.SCALETYPE;
        tr.BeverageItem = master.BEVERAGEITEM;
        tr.KitFunction = master.KitFunction;
        tr.GLPostGroup = master.GLPostGroup;
        tr.ChangeSelling = master.ChangeSelling;
        tr.NegativeQty = master.NegativeQty;
        tr.SellBelow = master.SellBelowCost;
        tr.SaleGroup = master.SaleGroup;
        tr.SplitCode = master.SplitCode;
        tr.MiscGP = master.MISCGP;
        tr.LoyaltyPnts = master.LoyaltyPnts;
        tr.WH = master.DEFAULTWH == null ? "" : master.DEFAULTWH;
        tr.Units = master.UNITS <= 0 ? 1 : master.UNITS;
        tr.Singles = master.Singles;
        tr.QtyDecimal = master.QTYDECIMAL;
        // selling prices keep at least two decimals, as the stock item's save sets them (an item without any would price at whole units)
        tr.SellDecimal = Math.max(master.SELLDECIMAL, 2);
        tr.CostDecimal = master.COSTDECIMAL;
        tr.WEIGHT = master.WEIGHT;
        tr.CustomVATRate = master.CustomVATRate;
        tr.LastCostExcl = master.LastCostExcl;
        tr.LastCostIncl = master.LastCostIncl;
        tr.AvgCostExcl = master.AvgCostExcl;
        tr.AvgCostIncl = master.AvgCostIncl;
        tr.BuyCostExcl = master.BuyCostExcl;
        tr.BuyCostIncl = master.BuyCostIncl;
        tr.ListCostExcl = master.ListCostExcl;
        tr.ListCostIncl = master.ListCostIncl;
        double[] cost = new double[2];
        stockCosts(master, costMethod, cost);
        tr.CostExcl = cost[0];
        tr.CostIncl = cost[1];
        tr.VATCode = master.VATCODE;
        if (tax.equalsIgnoreCase("N")) tr.VATCode = "Z";
        tr.VATRate = master.CustomVATRate != 0 && !tax.equalsIgnoreCase("N") ? master.CustomVATRate : sld_GetVATRate(hub, tr.VATCode);
        double incl = price != null ? price.INCL : master.DEFAULT_INCL;
        double excl = price != null ? price.EXCL : master.DEFAULT_EXCL;
        if (excl == 0 && incl != 0) excl = sg_RoundTo(CalculateExcl(incl, tr.VATRate), 2);
        if (incl == 0 && excl != 0) incl = sg_RoundTo(CalculateIncl(excl, tr.VATRate), 2);
        if (tax.equalsIgnoreCase("N")) incl = excl;
        if (price != null) {
            tr.PriceCode = price.PRICECODE;
            tr.Rounding = price.Rounding;
        } else {
            tr.PriceCode = master.PRICECODE;
        }
        tr.Incl = incl;
        tr.Excl = excl;
        tr.Incl01 = incl;
        tr.Excl01 = excl;
        tr.OldIncl = incl;
        tr.OldExcl = excl;
        tr.BasePrice = tax.equalsIgnoreCase("E") ? excl : incl;
        tr.Price = tr.BasePrice;
        tr.OldPrice = tr.Price;
        tr.Quantity = qty;
        tr.MaxQuantity = Float.MAX_VALUE;
        tr.LinkQty = qty * tr.Units;
        tr.CASES = 1;
        tr.PALETTES = 1;
        tr.DRCR = "D";
        tr.Promotion = "N";
        tr.PromotionCode = "DEFLT";
        tr.DEBDeal = "N";
        tr.TrueMiscItem = "N";
        tr.Reference = "0";
        if (mode != null && (mode.equalsIgnoreCase("POSCSH") || mode.equalsIgnoreCase("POSASL") || mode.equalsIgnoreCase("DEBAPI")
                || mode.equalsIgnoreCase("DEBSOR") || mode.equalsIgnoreCase("DEBQOT"))) {
            tr.QTYBalance = tr.Quantity - tr.QTYInvoice;
        }
        tr.UUID = createTransactionID();
        CalculateLineTotal_LITE(tr);
        return tr;
    }

    /** A new line of a stock document (STKDocDet) for the stock item: one unit at its costs and default selling price. */
    public static za.co.melsania.genesissystems.model.STKDocDet GetDocDetail(hubDB hub, za.co.melsania.genesissystems.model.STKMaster master) {
        za.co.melsania.genesissystems.model.STKDocDet det = new za.co.melsania.genesissystems.model.STKDocDet();
        if (master == null) return det;
        det.CO = master.CO;
        det.BRANCH = master.BRANCH;
        det.StockCode = master.STOCKCODE;
        det.LinkCode = master.LINKCODE;
        det.StockType = master.STOCKTYPE;
        det.BarCode = master.BARCODE;
        det.Description1 = master.DESCRIPTION1;
        det.Description2 = master.DESCRIPTION2;
        det.SuppCode = master.SUPPCODE;
        det.SerialTrack = master.SERIALTRACK;
        det.SizeItem = master.SIZEITEM;
        det.TileItem = master.TILEITEM;
        det.TileBatchTrack = master.TileBatchTrack;
        det.Virtualcard = master.VirtualCard;
        det.Sqmbox = master.SQMBOX;
        det.Units = master.UNITS <= 0 ? 1 : master.UNITS;
        det.VATCode = master.VATCODE;
        det.VATRate = sld_GetVATRate(hub, master.VATCODE);
        det.LastCostExcl = master.LastCostExcl;
        det.LastCostIncl = master.LastCostIncl;
        det.AvgCostExcl = master.AvgCostExcl;
        det.AvgCostIncl = master.AvgCostIncl;
        det.SellExcl = master.DEFAULT_EXCL;
        det.SellIncl = master.DEFAULT_INCL;
        det.Onhand = master.DEFAULT_ONHAND;
        det.Price = master.LastCostIncl;
        det.Quantity = 1;
        det.LinkQty = det.Units;
        det.TotalIncl = sg_RoundTo(det.Price * det.Quantity, 2);
        det.TotalExcl = sg_RoundTo(CalculateExcl(det.TotalIncl, det.VATRate), 2);
        det.TotalVAT = sg_RoundTo(det.TotalIncl - det.TotalExcl, 2);
        det.Status = "";
        return det;
    }

    /** A new stock-take count line (STKSTakeCounts) for the stock item, costed by costMethod ("L" last cost, else average). */
    public static za.co.melsania.genesissystems.model.STKSTakeCounts GetSTKSTakeCount(hubDB hub, za.co.melsania.genesissystems.model.STKMaster master, String costMethod) {
        za.co.melsania.genesissystems.model.STKSTakeCounts count = new za.co.melsania.genesissystems.model.STKSTakeCounts();
        if (master == null) return count;
        count.CO = master.CO;
        count.BRANCH = master.BRANCH;
        count.StockCode = master.STOCKCODE;
        count.LinkCode = master.LINKCODE;
        count.StockType = master.STOCKTYPE;
        count.BarCode = master.BARCODE;
        count.Description1 = master.DESCRIPTION1;
        count.PackSize = master.PACKSIZE;
        count.SizeCode = master.SizeCode;
        count.Units = master.UNITS <= 0 ? 1 : master.UNITS;
        double[] cost = new double[2];
        stockCosts(master, costMethod, cost);
        count.CostExcl = cost[0];
        count.CostIncl = cost[1];
        count.CountQty = 0;
        count.CountLinkQty = 0;
        return count;
    }

    /**
     * Gives each user group the default access rights (the rows of the "SYS" group) that it does
     * not have yet; rights the group already has are left as they are.
     */
    public static void GenerateDefaultAccess(hubDB db, String co, String branch, String userGroup, List<za.co.melsania.genesissystems.model.SysAccess> defaults) {
        if (db == null || defaults == null || userGroup == null || userGroup.isEmpty()) return;
        try {
            Map<String, List<za.co.melsania.genesissystems.model.SysAccess>> existing = new java.util.HashMap<>();
            for (za.co.melsania.genesissystems.model.SysAccess def : defaults) {
                String mod = def.MODCODE == null ? "" : def.MODCODE;
                List<za.co.melsania.genesissystems.model.SysAccess> have = existing.get(mod);
                if (have == null) {
                    have = db.getSysUserGroupAccesses(co, branch, userGroup, mod);
                    if (have == null) have = new ArrayList<>();
                    existing.put(mod, have);
                }
                boolean found = false;
                for (za.co.melsania.genesissystems.model.SysAccess a : have) {
                    if (a.AccessNO == def.AccessNO) {
                        found = true;
                        break;
                    }
                }
                if (found) continue;
                za.co.melsania.genesissystems.model.SysAccess access = new za.co.melsania.genesissystems.model.SysAccess();
                access.CO = co;
                access.Branch = branch;
                access.USERGROUP = userGroup;
                access.USERCODE = "";
                access.MODCODE = def.MODCODE;
                access.AccessNO = def.AccessNO;
                access.AccessName = def.AccessName;
                access.AccessValue = def.AccessValue;
                if (db.updateSysUserGroupAccess(access, true)) have.add(access);
            }
        } catch (Exception ex) {
            Log.e(TAG, "GenerateDefaultAccess failed", ex);
        }
    }

    /**
     * Puts a diary entry into the device's first writable calendar, from start to end (the same
     * day when end is missing), when the app may write to the calendar.
     */
    public static boolean addEventToCalendar(Context context, hubDB db, Date start, Date end, String title, String notes, String modCode) {
        try {
            if (context == null || start == null) return false;
            if (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) return false;
            long calendarId = -1;
            try (Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
                    new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null)) {
                if (c != null && c.moveToFirst()) calendarId = c.getLong(0);
            }
            if (calendarId < 0) return false;
            Date finish = end == null || end.before(start) ? start : end;
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.DTSTART, start.getTime());
            values.put(CalendarContract.Events.DTEND, finish.getTime() + TimeUnit.HOURS.toMillis(1));
            values.put(CalendarContract.Events.TITLE, title == null ? "" : title);
            values.put(CalendarContract.Events.DESCRIPTION, (notes == null ? "" : notes) + (modCode == null || modCode.isEmpty() ? "" : " [" + modCode + "]"));
            values.put(CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
            return context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values) != null;
        } catch (Exception ex) {
            Log.e(TAG, "addEventToCalendar failed", ex);
            return false;
        }
    }

    // endregion

    // region Till session ----------------------------------------------------------------------------------

    /** The next cash-up number of the till's branch (sequence "POSCUP" of the POS module); 0 when there is none. */
    public static long GenerateCashUpNo(za.co.melsania.genesissystems.model.POSTillMaster till, hubDB db) {
        if (till == null || db == null) return 0;
        try {
            return String2Long(db.GenerateDocNo(till.CO, till.Branch, "POSCUP", "POS"));
        } catch (Exception ex) {
            Log.e(TAG, "GenerateCashUpNo failed", ex);
            return 0;
        }
    }

    private static boolean isOpen(za.co.melsania.genesissystems.model.POSTillMaster till) {
        return till != null && !"C".equalsIgnoreCase(till.STATUS) && till.CASHUPNO > 0;
    }

    /**
     * Closes the till's open cash-up without counting: the totals are worked out again from the
     * documents, every tender is taken as counted at what was expected (cash at takings plus float
     * less payouts and pick-ups), the closed cash-up goes to the till history, a TILLCLOSE trigger
     * is queued, and the till is cleared for a new cash-up with the same float. Result: "0" and a
     * message, or an error code and message at 1.
     */
    public static SparseArray<String> AutoClose(za.co.melsania.genesissystems.model.POSTillMaster till, hubDB db, documentDB docDB) {
        SparseArray<String> res = new SparseArray<>();
        try {
            if (till == null || db == null) {
                res.put(0, "E-0004");
                res.put(1, "No till to close.");
                return res;
            }
            if (!isOpen(till)) {
                res.put(0, "E-0004");
                res.put(1, "Till " + till.TILLNO + " is not open.");
                return res;
            }
            long cashUpNo = till.CASHUPNO;
            za.co.melsania.genesissystems.model.POSTillMaster totals = docDB == null ? null : db.recalcPOSTillMasters(till.CO, till.Branch, till.TILLNO, cashUpNo, docDB, true);
            if (totals != null) copyFields(totals, till);
            String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
            String now = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
            till.STATUS = "C";
            till.CASHUPDATE = today;
            till.DATECLOSE = today;
            till.TIMECLOSE = now;
            till.CASHCOUNT = sg_RoundTo(till.CASH + till.OPENFLOAT - till.PAYOUTS - till.PICKUPS, 2);
            till.CHEQUESCOUNT = till.CHEQUES;
            till.VOUCHERSCOUNT = till.VOUCHERS;
            till.TRANSFERSCOUNT = till.TRANSFERS;
            till.CREDITCARDSCOUNT = till.CREDITCARDS;
            till.WalletsCount = till.Wallets;
            till.TENDER1COUNT = till.TENDERAMOUNT1;
            till.TENDER2COUNT = till.TENDERAMOUNT2;
            till.TENDER3COUNT = till.TENDERAMOUNT3;
            till.TENDER4COUNT = till.TENDERAMOUNT4;
            till.CLOSEFLOAT = till.OPENFLOAT;
            till.UnderOver = 0;
            till.DTOUSER = GENESIS.CURRENT_USERCODE;
            if (!db.updatePOSTillHistory(till)) {
                res.put(0, "E-0006");
                res.put(1, "Failed To Save Till History!");
                return res;
            }
            db.createPOSTillAudit(till.CO, till.Branch, till.TILLNO, "C", till.UNLOCKKEY, "Auto Close CashUpNo : " + cashUpNo, cashUpNo);
            if (!db.createAppTrigger(till.CO, till.Branch, "TILLCLOSE", "UPDATE", "", till.TILLNO, "", "", "", "" + cashUpNo, "")) {
                res.put(0, "E-0006");
                res.put(1, "Failed To Save Triggers!");
                return res;
            }
            double newFloat = till.CLOSEFLOAT;
            clearCashUp(till);
            till.OPENFLOAT = newFloat;
            if (!db.updatePOSTillMaster(till)) {
                res.put(0, "E-0006");
                res.put(1, "Failed To Save New Till!");
                return res;
            }
            db.createAppTrigger(till.CO, till.Branch, "TILL", "UPDATE", "", till.TILLNO, "", "", "", String.valueOf(till.CASHUPNO), "");
            res.put(0, "0");
            res.put(1, "Till " + till.TILLNO + " closed, cash-up " + cashUpNo + ".");
            res.put(2, String.valueOf(cashUpNo));
        } catch (Exception ex) {
            Log.e(TAG, "AutoClose failed", ex);
            res.put(0, "E-0006");
            res.put(1, ex.getMessage() == null ? "The till could not be closed." : ex.getMessage());
        }
        return res;
    }

    private static void clearCashUp(za.co.melsania.genesissystems.model.POSTillMaster till) {
        till.CASHUPNO = 0;
        till.CASHUPDATE = "";
        till.DATECLOSE = "";
        till.DATEOPEN = "";
        till.OTLLICKEY = "";
        till.TIMECLOSE = "";
        till.TIMEOPEN = "";
        till.UNLOCKKEY = "";
        till.CASHIERID = "";
        till.STATUS = "C";
        till.LASTTXTP = "";
        till.LASTDOCNO = "";
        till.LASTCASHUPDATE = "";
        till.LASTCASHUPTIME = "";
        till.CASHCOUNT = 0;
        till.VOIDCOUNT = 0;
        till.ExpressCallTime = 0;
        till.WalletKey = "";
        till.CLOSEFLOAT = 0;
        till.CASH = 0;
        till.CHEQUES = 0;
        till.CREDITCARDS = 0;
        till.VOUCHERS = 0;
        till.TRANSFERS = 0;
        till.TENDERAMOUNT1 = 0;
        till.TENDERAMOUNT2 = 0;
        till.TENDERAMOUNT3 = 0;
        till.TENDERAMOUNT4 = 0;
        till.CHEQUESCOUNT = 0;
        till.CREDITCARDSCOUNT = 0;
        till.VOUCHERSCOUNT = 0;
        till.TRANSFERSCOUNT = 0;
        till.TENDER1COUNT = 0;
        till.TENDER2COUNT = 0;
        till.TENDER3COUNT = 0;
        till.TENDER4COUNT = 0;
        till.PICKUPS = 0;
        till.PAYOUTS = 0;
        till.DEFAULTFLOAT = 0;
        till.ROUNDINGUP = 0;
        till.ROUNDINGDOWN = 0;
        till.CASHCOUNTGROSS = 0;
        till.MANDISCOUNT = 0;
        till.MANTOTAL = 0;
        till.UnderOver = 0;
        till.Wallets = 0;
        till.WalletsCount = 0;
    }

    /**
     * Opens a closed till for a new cash-up for the signed-in user: a new cash-up number and unlock
     * key, today's date and time, the float it holds; audited, and a TILLOPEN trigger queued.
     * Result: "0" with the cash-up number at 2, or an error code and message at 1.
     */
    public static SparseArray<String> AutoOpen(za.co.melsania.genesissystems.model.POSTillMaster till, hubDB db, documentDB docDB) {
        SparseArray<String> res = new SparseArray<>();
        try {
            if (till == null || db == null) {
                res.put(0, "E-0004");
                res.put(1, "No till to open.");
                return res;
            }
            if (isOpen(till)) {
                res.put(0, "E-0004");
                res.put(1, "Till " + till.TILLNO + " is already open on cash-up " + till.CASHUPNO + ".");
                return res;
            }
            long cashUpNo = GenerateCashUpNo(till, db);
            if (cashUpNo <= 0) {
                res.put(0, "E-0004");
                res.put(1, "Whoops, the cash-up number sequence is missing. Please contact your administrator before opening the till.");
                return res;
            }
            SecureRandom random = new SecureRandom();
            String unlockKey = "6" + FullSizeString_END(String.valueOf(10000000 + random.nextInt(80000001)), "0", 11);
            till.STATUS = "O";
            till.CASHUPNO = cashUpNo;
            till.UNLOCKKEY = unlockKey;
            till.OTLLICKEY = GENESIS.DEVICE_ID;
            till.DATEOPEN = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
            till.TIMEOPEN = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
            till.DATECLOSE = "";
            till.TIMECLOSE = "";
            till.EndPointURL = till.DATEOPEN + " " + till.TIMEOPEN;
            if (till.CASHIERID == null || till.CASHIERID.isEmpty()) till.CASHIERID = GENESIS.CURRENT_USERCODE;
            if (till.NAME == null || till.NAME.isEmpty()) till.NAME = till.DefaultName;
            if (!db.updatePOSTillMaster(till)) {
                res.put(0, "E-0006");
                res.put(1, "Failed To Save Till Master!");
                return res;
            }
            db.createPOSTillAudit(till.CO, till.Branch, till.TILLNO, "O", unlockKey, "New Unlock Key & CashUpNo : " + cashUpNo, cashUpNo);
            if (!db.createAppTrigger(till.CO, till.Branch, "TILLOPEN", "UPDATE", "POSTLO", till.TILLNO, "" + cashUpNo,
                    unlockKey, String.valueOf(till.OPENFLOAT), till.DATEOPEN, till.TIMEOPEN)) {
                res.put(0, "E-0006");
                res.put(1, "Failed To Save Trigger!");
                return res;
            }
            res.put(0, "0");
            res.put(1, "Till " + till.TILLNO + " opened, cash-up " + cashUpNo + ".");
            res.put(2, String.valueOf(cashUpNo));
        } catch (Exception ex) {
            Log.e(TAG, "AutoOpen failed", ex);
            res.put(0, "E-0006");
            res.put(1, ex.getMessage() == null ? "The till could not be opened." : ex.getMessage());
        }
        return res;
    }

    /** AutoClose, then AutoOpen on a new cash-up; the first failure is the result. */
    public static SparseArray<String> AutoCloseOpen(za.co.melsania.genesissystems.model.POSTillMaster till, hubDB db, documentDB docDB) {
        SparseArray<String> res = AutoClose(till, db, docDB);
        if (!"0".equals(Number_Map_String(res, 0))) return res;
        String closed = Number_Map_String(res, 2);
        SparseArray<String> open = AutoOpen(till, db, docDB);
        if ("0".equals(Number_Map_String(open, 0))) open.put(3, closed);
        return open;
    }

    // endregion

    // region Shop2Shop sign-in --------------------------------------------------------------------------------

    private static final long S2S_TOKEN_SECONDS = 50 * 60;

    /**
     * A bearer token for the Shop2Shop API: the stored one (app parameters 899 and 898, its time)
     * while it is younger than 50 minutes and useStored is true, else a new one from the token
     * URL of system parameter 225 with the client id and secret of 226 and 227
     * (client-credentials grant), which is then stored. Result: "0" with the token at 2, or an
     * error code and the reason at 1 with an empty token.
     */
    public static SparseArray<String> AuthS2S(hubDB db, boolean useStored) {
        SparseArray<String> res = new SparseArray<>();
        res.put(2, "");
        try {
            if (useStored) {
                String token = Number_Map_String(GENESIS.SYSTEM_SETTINGS, 899);
                Date when = String2Date("yyyy/MM/dd HH:mm:ss", Number_Map_String(GENESIS.SYSTEM_SETTINGS, 898));
                if (!token.isEmpty() && when != null && (System.currentTimeMillis() - when.getTime()) / 1000L < S2S_TOKEN_SECONDS) {
                    res.put(0, "0");
                    res.put(1, "");
                    res.put(2, token);
                    return res;
                }
            }
            SparseArray<String> sys = db != null && GENESIS.CurrentProfile != null && Number_Map_String(GENESIS.SYS_Param, 225).isEmpty()
                    ? db.getSysParams(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS") : GENESIS.SYS_Param;
            String url = Number_Map_String(sys, 225);
            String clientId = Number_Map_String(sys, 226);
            String secret = Number_Map_String(sys, 227);
            if (url.isEmpty() || clientId.isEmpty()) {
                res.put(0, "E-0004");
                res.put(1, "Shop2Shop sign-in is not set up.");
                return res;
            }
            okhttp3.RequestBody body = new okhttp3.FormBody.Builder()
                    .add("grant_type", "client_credentials")
                    .add("client_id", clientId)
                    .add("client_secret", secret)
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            try (Response response = getVerifiedOkHttpClient(GENESIS.NET_TIMEOUT > 0 ? GENESIS.NET_TIMEOUT : 30).newCall(request).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    res.put(0, "E-" + response.code());
                    res.put(1, text.isEmpty() ? response.message() : text);
                    return res;
                }
                JSONObject json = new JSONObject(text);
                String token = json.optString("access_token", "");
                if (token.isEmpty()) {
                    res.put(0, "E-0006");
                    res.put(1, "Shop2Shop returned no token.");
                    return res;
                }
                String stamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
                if (db != null) {
                    db.updateAppParam("SYS", "SYS", 899, token);
                    db.updateAppParam("SYS", "SYS", 898, stamp);
                }
                if (GENESIS.SYSTEM_SETTINGS != null) {
                    GENESIS.SYSTEM_SETTINGS.put(899, token);
                    GENESIS.SYSTEM_SETTINGS.put(898, stamp);
                }
                res.put(0, "0");
                res.put(1, "");
                res.put(2, token);
            }
        } catch (Exception ex) {
            Log.e(TAG, "AuthS2S failed", ex);
            res.put(0, "E-0006");
            res.put(1, ex.getMessage() == null ? "Shop2Shop sign-in failed." : ex.getMessage());
        }
        return res;
    }

    // endregion
}
