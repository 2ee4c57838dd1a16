/*
 * Stand-in for the live-chat server of setting 186 (the chat host, which cannot be had): a small
 * HTTP server on localhost that serves what the app calls under API/<version>/: Ticket_PUT (action
 * NEW opens a ticket for a phone and a name, END closes one), Chats_GET (a ticket's messages,
 * oldest first), Chats_PUT (action MESSAGE stores a text message, FILE a file sent as base64) and
 * Shop_PUT (action SHOP_LINK or SHOP_LINK_S2S: a link into a shop for a phone that has a ticket),
 * GET_CMS (action PREPAID_ACCOUNT: a shop's prepaid messaging account) and Chat_PUT (action
 * SEND_PREPAID_PDF: a PDF sent to a phone, paid from that account). A shop has no prepaid account
 * until a test opens one with prepaid(...).
 * It keeps the tickets and messages in memory and answers as JSON with CODE ("0" success), MESSAGE
 * and RESULT. Support's side of a chat is written with reply(...).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatServer {

    private static final class Ticket {
        final String no;
        final String phone;
        final String name;
        String status = "O";
        final List<JsonObject> chats = new ArrayList<>();

        Ticket(String no, String phone, String name) {
            this.no = no;
            this.phone = phone;
            this.name = name;
        }
    }

    private final HttpServer http;
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int lastTicket = 1000;
    /** Prepaid accounts (the shop's S2S code): {balance, rate a message}. */
    private final Map<String, double[]> prepaid = new HashMap<>();

    private ChatServer(HttpServer http) {
        this.http = http;
    }

    public static ChatServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ChatServer server = new ChatServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    /** The address to put in setting 186. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Support's answer on a ticket. */
    public synchronized void reply(String ticket, String user, String name, String text) {
        JsonObject chat = new JsonObject();
        chat.addProperty("FROM", user);
        chat.addProperty("USER", user);
        chat.addProperty("USER_NAME", name);
        chat.addProperty("MSG_TEXT", text);
        chat.addProperty("TYPE", "TEXT");
        add(tickets.get(ticket), chat);
    }

    /** Opens a shop's prepaid account with a balance, spent at the rate for each message. */
    public synchronized void prepaid(String account, double balance, double rate) {
        prepaid.put(account, new double[]{balance, rate});
    }

    /** What is left on a shop's prepaid account. */
    public synchronized double balance(String account) {
        return prepaid.get(account)[0];
    }

    /** The messages a ticket holds, oldest first. */
    public synchronized List<JsonObject> chats(String ticket) {
        Ticket t = tickets.get(ticket);
        return t == null ? new ArrayList<>() : new ArrayList<>(t.chats);
    }

    /** O while a ticket is open, C once ended, "" for an unknown one. */
    public synchronized String status(String ticket) {
        Ticket t = tickets.get(ticket);
        return t == null ? "" : t.status;
    }

    /** Stamps a message with its ticket and the next time (epoch seconds, always rising) and keeps it. */
    private void add(Ticket t, JsonObject chat) {
        long now = System.currentTimeMillis() / 1000;
        long last = t.chats.isEmpty() ? 0 : t.chats.get(t.chats.size() - 1).get("TIMESTAMP").getAsLong();
        chat.addProperty("TICKET", t.no);
        chat.addProperty("TIMESTAMP", Math.max(now, last + 1));
        chat.addProperty("PENDING", false);
        t.chats.add(chat);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject answer(String code, String message, JsonArray result) {
        JsonObject o = new JsonObject();
        o.addProperty("CODE", code);
        o.addProperty("MESSAGE", message);
        o.add("RESULT", result);
        return o;
    }

    private static JsonArray row(String ticket, String status) {
        JsonObject r = new JsonObject();
        r.addProperty("TICKET", ticket);
        r.addProperty("STATUS", status);
        JsonArray a = new JsonArray();
        a.add(r);
        return a;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            String[] parts = path.replaceAll("^/+", "").split("/");
            if (parts.length == 2 && parts[0].equalsIgnoreCase("FILE") && files.containsKey(parts[1])) {
                byte[] data = files.get(parts[1]);
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
                return;
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] file = type.startsWith("multipart/") ? StubServer.firstPart(raw, type) : null;
            JsonObject body = raw.length == 0 || file != null ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            String call = parts.length == 3 && parts[0].equalsIgnoreCase("API") ? parts[2] : "";
            send(ex, call(call, q, body, file));
        } catch (Throwable t) {
            send(ex, answer("13.3", t.getClass().getSimpleName() + ": " + t.getMessage(), new JsonArray()));
        } finally {
            ex.close();
        }
    }

    /** Keeps a file and adds it to the ticket as a message that links to it. */
    private void addFile(Ticket t, String from, String type, String text, byte[] data) {
        String id = String.valueOf(files.size() + 1);
        files.put(id, data);
        JsonObject chat = new JsonObject();
        chat.addProperty("FROM", from);
        chat.addProperty("TYPE", type);
        chat.addProperty("MSG_TEXT", text.isEmpty() ? "File " + id : text);
        chat.addProperty("MSG_MEDIA_FILENAME", url() + "/FILE/" + id);
        add(t, chat);
    }

    private synchronized JsonObject call(String call, Map<String, String> q, JsonObject body, byte[] file) {
        String action = q.getOrDefault("action", "");
        Ticket t = tickets.get(q.getOrDefault("ticket", ""));
        switch (call) {
            case "Ticket_PUT":
                if (action.equals("NEW")) {
                    String phone = q.getOrDefault("phone", "");
                    String name = q.getOrDefault("name", "");
                    if (phone.isEmpty() || name.isEmpty()) return answer("E-0001", "A phone number and a name are needed.", new JsonArray());
                    Ticket n = new Ticket(String.valueOf(++lastTicket), phone, name);
                    tickets.put(n.no, n);
                    return answer("0", "Ticket opened.", row(n.no, n.status));
                }
                if (action.equals("END")) {
                    if (t == null) return answer("E-0404", "That ticket could not be found.", new JsonArray());
                    t.status = "C";
                    return answer("0", "Ticket ended.", row(t.no, t.status));
                }
                break;
            case "Chats_GET": {
                if (t == null) return answer("E-0404", "That ticket could not be found.", new JsonArray());
                long from = Long.parseLong(q.getOrDefault("from", "0"));
                long to = Long.parseLong(q.getOrDefault("to", "0"));
                String keyword = q.getOrDefault("keyword", "");
                JsonArray list = new JsonArray();
                for (JsonObject c : t.chats) {
                    long stamp = c.get("TIMESTAMP").getAsLong();
                    if (from > 0 && stamp < from) continue;
                    if (to > 0 && stamp > to) continue;
                    if (!keyword.isEmpty() && !c.get("MSG_TEXT").getAsString().contains(keyword)) continue;
                    list.add(c.deepCopy());
                }
                return answer("0", "", list);
            }
            case "Chats_PUT":
                if (action.equals("MESSAGE")) {
                    JsonObject chat = body.has("master") ? body.getAsJsonObject("master").deepCopy() : new JsonObject();
                    Ticket to = tickets.get(chat.has("TICKET") ? chat.get("TICKET").getAsString() : "");
                    if (to == null) return answer("E-0404", "That ticket could not be found.", new JsonArray());
                    if (!to.status.equals("O")) return answer("E-0409", "This chat has ended.", new JsonArray());
                    if (!chat.has("MSG_TEXT") || chat.get("MSG_TEXT").getAsString().trim().isEmpty()) return answer("E-0001", "The message is empty.", new JsonArray());
                    chat.addProperty("FROM_NAME", q.getOrDefault("name", to.name));
                    add(to, chat);
                    return answer("0", "Message sent.", row(to.no, to.status));
                }
                if (action.equals("FILE")) {
                    if (t == null) return answer("E-0404", "That ticket could not be found.", new JsonArray());
                    if (!t.status.equals("O")) return answer("E-0409", "This chat has ended.", new JsonArray());
                    addFile(t, q.getOrDefault("from", ""), body.has("TYPE") ? body.get("TYPE").getAsString() : "", "", Base64.getDecoder().decode(body.get("FILE").getAsString()));
                    return answer("0", "File sent.", row(t.no, t.status));
                }
                break;
            case "GET_CMS":
            case "Chat_PUT": {
                double[] account = prepaid.get(q.getOrDefault("account", ""));
                if (account == null) return answer("E-0404", "There is no prepaid account for this shop.", new JsonArray());
                if (action.equals("PREPAID_ACCOUNT")) {
                    JsonObject o = answer("0", "", new JsonArray());
                    o.addProperty("ACCOUNT", q.get("account"));
                    o.addProperty("STATUS", "A");
                    o.addProperty("BALANCE", account[0]);
                    o.addProperty("CHAT_RATE", account[1]);
                    return o;
                }
                if (!action.equals("SEND_PREPAID_PDF")) break;
                String phone = q.getOrDefault("phone", "");
                if (phone.isEmpty() || file == null || file.length == 0) return answer("E-0001", "A phone number and a PDF are needed.", new JsonArray());
                if (account[0] < account[1]) return answer("E-0402", "The prepaid balance is too low.", new JsonArray());
                account[0] -= account[1];
                Ticket to = null;
                for (Ticket k : tickets.values()) if (k.phone.equals(phone)) to = k;
                if (to == null) tickets.put((to = new Ticket(String.valueOf(++lastTicket), phone, q.getOrDefault("title", ""))).no, to);
                addFile(to, q.get("account"), "PDF", q.getOrDefault("message", ""), file);
                JsonObject o = answer("0", "Sent.", row(to.no, to.status));
                o.addProperty("TICKET", to.no);
                o.addProperty("LAST-BALANCE", account[0]);
                return o;
            }
            case "Shop_PUT":
                if (action.equals("SHOP_LINK") || action.equals("SHOP_LINK_S2S")) {
                    // A shop link is made for someone the chat host knows: a phone that has opened a ticket.
                    String phone = q.getOrDefault("phone", "");
                    boolean known = false;
                    for (Ticket k : tickets.values()) known |= !phone.isEmpty() && k.phone.equals(phone);
                    if (!known) return answer("E-0404", "There is no chat profile for this phone number.", new JsonArray());
                    JsonObject link = new JsonObject();
                    link.addProperty("LINK", url() + "/SHOP/" + q.getOrDefault("shopcode", "") + "?phone=" + phone);
                    JsonArray rows = new JsonArray();
                    rows.add(link);
                    return answer("0", "", rows);
                }
                break;
            default:
                break;
        }
        return answer("E-0404", "No such call: " + call + " " + action, new JsonArray());
    }

    private static void send(HttpExchange ex, JsonObject o) throws IOException {
        byte[] data = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
