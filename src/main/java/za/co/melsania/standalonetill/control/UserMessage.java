/*
 * Turns a Throwable or a raw error string into a sentence a till operator can act on. The
 * two-argument friendly logs the throwable under TAG. If isAlreadyFriendly accepts its message,
 * that message is returned trimmed. Otherwise the class name and lowercased message go to
 * translate, which tries an ordered list of substring rules and falls back to GENERIC, and a
 * non-blank action verb is put in front of the result. The string overload takes the same path
 * without a throwable, so only the message-text rules can match there. The class keeps no state
 * beyond its constants.
 */
package za.co.melsania.standalonetill.control;

import android.util.Log;

import java.util.Locale;

/**
 * Maps exceptions (by class name and message content) to a plain-English
 * string the cashier / till operator can understand and act on.
 * <p>
 * Only reads the Throwable's class name and message.
 */
public final class UserMessage {

     /**
      * Every member is static, and the private constructor stops anyone creating an instance.
      */
     private UserMessage() { }

    /** Use like TAG to easily filter errors in Logcat */
    public static final String TAG = "GENESIS_ERROR";

    /**
     * Returned by translate when no rule matches, including when both the throwable and the
     * message are null.
     */
    private static final String GENERIC = "Whoops, something went wrong. Please try again - "
            + "if it keeps happening, contact your administrator.";

    // Message for an exception without any action context
    public static String friendly(Throwable e) {
        // Passing a null verb means no "could not" prefix is added, and the log line reads
        // "Unhandled error".
        return friendly(e, null);
    }

    // Message for an exception, prefixed with the action that failed
    public static String friendly(Throwable e, String actionVerb) {
        // Logging happens before the friendly check, so a message that is returned unchanged is
        // still recorded with its stack trace; a null throwable logs nothing.
        if (e != null) {
            Log.e(TAG, actionVerb != null ? "Failed to " + actionVerb : "Unhandled error", e);
        }
        String raw = e == null ? null : e.getMessage();

        // An already-friendly message is returned as it stands, so the action prefix below is
        // never added to it.
        if (isAlreadyFriendly(raw)) {
            return raw.trim();
        }

        // Both the throwable and the raw text are passed on, so rules based on the class name and
        // rules based on the message can both apply.
        String core = translate(e, raw);

        // A whitespace-only verb counts as absent. For example, verb " save the sale " with a
        // timeout gives "Whoops, the till could not save the sale. The server is taking too long
        // to answer...".
        if (actionVerb != null && !actionVerb.trim().isEmpty()) {
            return "Whoops, the till could not " + actionVerb.trim() + ". " + core;
        }
        return core;
    }

    // Message for a raw error string; logs it when it is not already friendly
    public static String friendly(String raw) {
        // Unlike the throwable overload, this one logs only when the text is not already friendly.
        if (isAlreadyFriendly(raw)) {
            return raw.trim();
        }
        Log.e(TAG, "Unfriendly message: " + raw);
        // With a null throwable, className returns "", so every type.contains rule is false and
        // only message rules can match.
        return translate(null, raw);
    }

    /**
     * Returns true only for trimmed text of at least 12 characters that contains a space and none
     * of the technical markers below. For example, "Please enter a quantity" passes, while
     * "java.net.SocketTimeoutException: timeout" fails on "java.".
     */
    private static boolean isAlreadyFriendly(String msg) {
        if (msg == null) return false;
        String trimmed = msg.trim();
        // Too short to be a real "made-up" friendly sentence
        if (trimmed.length() < 12) return false;
        // Locale.ROOT makes lowercasing independent of the device language, so marker matching
        // works the same on every locale.
        String lower = trimmed.toLowerCase(Locale.ROOT);
        // Signals that this is raw technical error output, not our polite wording
        if (lower.contains("java.") || lower.contains("javax.") || lower.contains("android.")
                || lower.contains("androidx.") || lower.contains("kotlin.") || lower.contains("okhttp")
                || lower.contains("retrofit") || lower.contains("za.co.melsania")
                || lower.contains("exception") || lower.contains("throwable") || lower.contains("stacktrace")
                || lower.contains("\tat ") || lower.contains("attempt to invoke")
                || lower.contains("attempt to read") || lower.contains("attempt to write")
                || lower.contains("cannot be cast") || lower.contains("no such method")
                || lower.contains("null object reference") || lower.contains("sqlite")
                || lower.contains("constraint failed") || lower.contains("http/1.1")
                || lower.startsWith("failed to connect") || lower.startsWith("unable to resolve host")
                || lower.contains("for input string") || lower.contains("timed out") || lower.contains("timeout")
                || lower.contains("connection refused") || lower.contains("permission denied")) {
            return false;
        }
        // Anything that looks like a real sentence (has spaces) is treated as already-friendly
        return trimmed.contains(" ");
    }



    /**
     * The first matching rule wins, so order matters: "HTTP 500 read timed out" returns the
     * timeout message, not the server-error one. The JSON rule skips "database disk image is
     * malformed" so that text can reach the corruption rule in group 7.
     */
    private static String translate(Throwable e, String raw) {
        String type = className(e);
        // A null message becomes "", so every contains check below is safe and simply fails.
        String msg = raw == null ? "" : raw.toLowerCase(Locale.ROOT);

        // 1. DNS / host lookup 
        if (type.contains("UnknownHost") || msg.contains("unable to resolve host")
                || msg.contains("no address associated with hostname")) {
            return "The till cannot reach the server. Check that the device is on the network, then try again.";
        }

        // 2. Timeouts 
        if (type.contains("SocketTimeout") || msg.contains("timed out") || msg.contains("timeout")) {
            return "The server is taking too long to answer. Please try again in a moment.";
        }

        // 3. TLS / certificates 
        if (type.contains("SSL") || type.contains("CertPath") || msg.contains("certificate")) {
            return "The secure connection to the server could not be trusted. Please contact your administrator.";
        }

        // 4. Network refused / reset / offline 
        if (type.contains("ConnectException") || type.contains("SocketException")
                || type.contains("NoRouteToHost") || type.contains("PortUnreachable")
                || msg.contains("failed to connect") || msg.contains("connection refused")
                || msg.contains("connection reset") || msg.contains("network is unreachable")
                || msg.contains("software caused connection abort")) {
            return "The connection to the server dropped. Check the network and try again.";
        }
        // This is checked after the network group, so a SocketException whose message says
        // "canceled" still gets the dropped-connection wording.
        if (type.contains("IOException") && msg.contains("canceled")) {
            return "The request was cancelled before it finished. Please try again.";
        }

        //  5. JSON parsing 
        if (type.contains("JSON") || msg.contains("jsonobject") || msg.contains("jsonarray")
                || msg.contains("expected begin_object")
                || (msg.contains("malformed") && !msg.contains("database disk image is malformed"))) {
            return "The server sent back something the till could not read. Please try again, "
                    + "and contact your administrator if it keeps happening.";
        }

        // 6. HTTP status codes 
        if (hasHttpStatus(msg, "401") || msg.contains("unauthorized") || msg.contains("unauthorised")) {
            return "The till is not signed in to the server any more. Please sign out and sign in again.";
        }
        if (hasHttpStatus(msg, "403") || msg.contains("forbidden")) {
            return "This device is not allowed to do that. Please contact your administrator.";
        }
        if (hasHttpStatus(msg, "404") || msg.contains("not found on server")) {
            return "That record is no longer on the server. Please refresh and try again.";
        }
        if (hasHttpStatus(msg, "500") || msg.contains("internal server error") || hasHttpStatus(msg, "502")
                || hasHttpStatus(msg, "503") || hasHttpStatus(msg, "504")) {
            return "The server had a problem handling that request. Please try again shortly.";
        }

        // 7. SQLite - all types of messages
        if (msg.contains("database is locked") || msg.contains("database table is locked")) {
            return "The till is still busy finishing another task. Please wait a moment and try again.";
        }
        if (msg.contains("unique constraint failed") || msg.contains("column is not unique")) {
            return "That record already exists. Please check the details and try again.";
        }
        if (msg.contains("foreign key constraint failed")) {
            return "That record is still linked to another one and cannot be changed. "
                    + "Please remove the linked records first.";
        }
        if (msg.contains("not null constraint failed")) {
            return "A required field was left blank. Please complete all required fields and try again.";
        }
        if (msg.contains("no such table") || msg.contains("no such column")
                || msg.contains("file is not a database")) {
            return "The till database needs to be updated. Please contact your administrator.";
        }
        if (type.contains("SQLiteFull") || msg.contains("disk is full") || msg.contains("no space left")) {
            return "The device has run out of storage. Please free up space, then try again.";
        }
        if (type.contains("SQLiteDatabaseCorrupt") || msg.contains("database disk image is malformed")) {
            return "The till database is damaged and needs attention. Please contact your administrator.";
        }
        // Any SQLite class name that none of the specific message rules above caught ends up here.
        if (type.contains("SQLite")) {
            return "The till could not read or write its records. Please try again, "
                    + "and contact your administrator if it keeps happening.";
        }

        // 8. Files / storage / permissions 
        if (type.contains("FileNotFound") || msg.contains("no such file or directory")) {
            return "The file the till needed is missing. Please check the settings, or contact your administrator.";
        }
        if (type.contains("SecurityException") || msg.contains("permission denied")
                || msg.contains("requires permission")) {
            return "The till does not have permission to do that. "
                    + "Please grant the app the permissions it needs in Settings.";
        }

        // 9. Data / programming bugs (names kept simple for the operator)
        if (type.contains("NumberFormat")) {
            return "That is not a valid number. Please check what was entered and try again.";
        }
        if (type.contains("ParseException") || type.contains("DateTimeParse")) {
            return "That value is not in the format the till expects. Please check it and try again.";
        }
        // These names are matched as substrings of the fully qualified class name, so any
        // exception whose class name contains one of them lands here.
        if (type.contains("NullPointer") || type.contains("IndexOutOfBounds")
                || type.contains("ArrayIndexOutOfBounds") || type.contains("ConcurrentModification")
                || type.contains("ClassCast") || type.contains("IllegalState")
                || type.contains("IllegalArgument") || type.contains("NoSuchElement")
                || type.contains("UnsupportedOperation")) {
            return "Something went wrong on this screen. Please try again - "
                    + "if it keeps happening, contact your administrator.";
        }
        if (type.contains("OutOfMemory")) {
            return "The device has run low on memory. Please close the app and open it again.";
        }

        // 10. Fallback 
        return GENERIC;
    }

    /**
     * Returns the fully qualified name, for example "java.net.UnknownHostException", which the
     * contains checks match in part; returns "" for null.
     */
    private static String className(Throwable e) {
        return e == null ? "" : e.getClass().getName();
    }

    /**
     * (?s) lets . match across newlines, and \b requires the code as a whole token. So "http/1.1
     * 401 unauthorized" matches "401", but "http 4010" does not. The message is already
     * lowercased, so "HTTP" in the original text still matches "http".
     */
    private static boolean hasHttpStatus(String msg, String code) {
        return msg.contains("http") && msg.matches("(?s).*\\b" + code + "\\b.*");
    }
}
