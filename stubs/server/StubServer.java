/*
 * Answers the app's HTTPS requests from one in-memory JSON document. handle parses the URL-encoded
 * form, takes the command from its command field or else the last path segment, records the form,
 * and replies with an answer queued by answerNext or else the one answer builds. An Integer answer
 * becomes that status with no body, null becomes 404, an empty array becomes 410, and anything
 * else becomes 200 with its JSON text. Tokens from signIn or a password CheckLogin name the
 * account for later commands.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the company's servers, which can't be had here: the remote API (form posts to
 * https://api.service.example/RemoteAPI.aspx/, chosen by the field "command") and the contact
 * centre's calls at the root + path of its service definitions (talkAgent, requestACall,
 * rescheduleCallback, cancelScheduleCallback, and the command getSlots), chosen by the last
 * path segment when no command is sent. One HTTPS listener on 127.0.0.1:443 serves every name of
 * stubs/hosts with the certificate of stubs/server.p12. Its data (stubs/server-data.json) lives in
 * memory: tokens issued at sign-in, settings, and the history rows that calls write.
 */
public class StubServer implements HttpHandler {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter SLOT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final int SLOT_SECONDS = 900;
    private static StubServer running;

    private final HttpsServer https;
    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private final Map<String, Object[]> nextAnswers = new HashMap<>();
    private int nextId = 1000;

    private StubServer() throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "server.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this);
        https.start();
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) running = new StubServer();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) running.https.stop(0);
        running = null;
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    /** The form of the last request of a command (or of a contact-centre call's path name). */
    public synchronized Map<String, String> lastRequest(String command) {
        return lastRequests.get(command);
    }

    /** Makes the next request of a command (or call) answer with this status and body, for the app's error paths. */
    public synchronized void answerNext(String command, int status, String body) {
        nextAnswers.put(command, new Object[] {status, body});
    }

    /** The account's history rows, newest first. */
    public synchronized List<JsonObject> history(String email) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : data.getAsJsonArray("history")) {
            if (text(row, "email").equalsIgnoreCase(email)) rows.add(row.getAsJsonObject());
        }
        Collections.reverse(rows);
        return rows;
    }

    /** Signs the account in as the single sign-on page does, and returns its token ("token2"). */
    public synchronized String signIn(String email) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        return token;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) form.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        String path = exchange.getRequestURI().getPath();
        String[] segments = path.split("/");
        String command = form.getOrDefault("command", segments.length > 0 ? segments[segments.length - 1] : "");
        lastRequests.put(command, form);
        Object[] next = nextAnswers.remove(command);
        Object answer = next != null ? next[0] : answer(command, form, path.startsWith("/RemoteAPI.aspx"));
        int status = answer instanceof Integer ? (Integer) answer : answer == null ? 404
                : answer instanceof JsonArray && ((JsonArray) answer).size() == 0 ? 410 : 200;
        byte[] body = (next != null ? (String) next[1] : answer == null || answer instanceof Integer ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String command, Map<String, String> form, boolean remoteApi) {
        JsonObject account = find("accounts", "email", form.get("param1"));
        switch (command) {
            case "ValidatePhoneEmail":
                JsonObject validation = new JsonObject();
                validation.addProperty("status", account == null ? "NOK" : account.has("SSOCode") ? "SSO" : "OK");
                if (account != null && account.has("SSOCode")) validation.add("SSOCode", account.get("SSOCode"));
                return validation;
            case "CheckSSOCode":
                return table(find("sso", "SSOCode", form.get("param1")));
            case "CheckLogin":
                String token = form.get("token");
                if (account == null || (token == null || token.isEmpty()
                        ? !account.has("password") || !text(account, "password").equals(form.get("param2"))
                        : account != user(token))) return new JsonObject();
                if (token == null || token.isEmpty()) token = signIn(text(account, "email"));
                JsonObject login = account.deepCopy();
                login.remove("password");
                login.addProperty("token", token);
                return table(login);
        }
        String token = form.get(command.equals("AddLogActions") ? "param5" : "token");
        JsonObject user = user(token);
        // A token not issued or signed out: the API answers without a table, the contact centre 401.
        if (user == null) {
            if (!remoteApi) return 401;
            return command.equals("GetTranslations") ? JsonParser.parseString("{\"requestedLang\":{},\"EN\":{}}") : new JsonObject();
        }
        String email = text(user, "email");
        switch (command) {
            case "GetLanguages":
                JsonObject location = find("locations", "location", decode(form.get("location")));
                JsonArray languages = new JsonArray();
                for (JsonElement language : data.getAsJsonArray("languages")) {
                    if (location == null || location.getAsJsonArray("languages").contains(language.getAsJsonObject().get("GMS_Code"))) languages.add(language);
                }
                return table(languages);
            case "GetTranslations":
                JsonObject translations = data.getAsJsonObject("translations"), answer = new JsonObject();
                String code = "";
                for (JsonElement language : data.getAsJsonArray("languages")) {
                    if (text(language, "GMS_Code").equalsIgnoreCase(form.get("lang")) || text(language, "isoone").equalsIgnoreCase(form.get("lang"))) code = text(language, "GMS_Code");
                }
                answer.add("requestedLang", texts(translations.getAsJsonObject(code)));
                answer.add("EN", texts(translations.getAsJsonObject("EN")));
                return answer;
            case "GetServiceDefinitionFallback":
                return text(data, "company").equals(form.get("param1")) ? table(data.get("services")) : new JsonObject();
            case "GetServiceTimes":
                return table(data.get("locations"));
            case "GetDynaMenuDefinition":
                JsonElement menu = data.getAsJsonObject("menus").get(form.get("param1"));
                return menu == null ? new JsonObject() : table(menu);
            case "GetHistoryOneContact":
                JsonArray rows = new JsonArray();
                history(email).forEach(rows::add);
                return table(rows);
            case "UpdateUserSettings":
                user.addProperty("lang", form.get("lang"));
                user.addProperty("location", decode(form.get("location")));
                user.addProperty("subscribedToPushNotifications", form.get("subscribedToPushNotifications"));
                return "1";
            case "UpdateSubscribeNotifications":
                user.addProperty("subscribedToPushNotifications", form.get("subscribedToPushNotifications"));
                return "1";
            case "UpdatePushToken":
                user.addProperty("pushToken", form.get("pushToken"));
                return "1";
            case "UpdateUserPhone":
                user.addProperty("phone", form.get("phone"));
                return "1";
            case "logOut":
                tokens.remove(token);
                return "1";
            case "AddLogActions":
                return "1";
            case "getSlots":
                JsonObject callback = find("services", "serviceType", "CALLBACK");
                JsonArray slots = new JsonArray();
                long end = parse(form.get("endDate")).getEpochSecond();
                for (long slot = (parse(form.get("date")).getEpochSecond() + SLOT_SECONDS - 1) / SLOT_SECONDS; (slot + 1) * SLOT_SECONDS <= end; slot++) {
                    Instant at = Instant.ofEpochSecond(slot * SLOT_SECONDS);
                    if (free(callback, text(user, "location"), at)) {
                        JsonObject open = new JsonObject();
                        open.addProperty("slotId", slot);
                        open.addProperty("startDate", SLOT_TIME.format(at));
                        open.addProperty("endDate", SLOT_TIME.format(at.plusSeconds(SLOT_SECONDS)));
                        slots.add(open);
                    }
                }
                return slots;
            case "talkAgent":
            case "requestACall":
                boolean talk = command.equals("talkAgent");
                JsonObject service = find("services", "ObjectId_trafficlight", form.get("code"));
                Instant at = talk ? Instant.now() : Instant.ofEpochSecond(Long.parseLong(form.get("slot")) * SLOT_SECONDS);
                if (service == null) return nice(404, 0);
                if (!talk && !free(service, form.get("location"), at)) return nice(410, 0);
                int id = nextId++;
                String phone = form.getOrDefault(talk ? "phone" : "phoneNumber", "");
                data.getAsJsonArray("history").add(row("id", "" + id, "actionType", talk ? "talk" : text(service, "serviceType").toLowerCase(),
                        "email", email, "phone", phone, "target", phone, "subject", form.get(talk ? "topic" : "notes"),
                        "customer", form.get("company"), "R_Language", form.get("lang"), "location", form.get("location"),
                        "msgContent", form.get("skill"), "deviceDatetime", form.get("deviceDatetime"), "lastUpdate", DATE_TIME.format(Instant.now()),
                        "requestDateTime", DATE_TIME.format(at),
                        "genesysRequestID", talk ? "" + id : form.get("slot") + "-" + form.get("code") + "-" + id, "status", "SUCCESS"));
                return nice(200, id);
            case "rescheduleCallback":
            case "cancelScheduleCallback":
                JsonObject entry = null;
                for (JsonObject candidate : history(email)) {
                    if (text(candidate, "id").equals(form.get("historyId"))) entry = candidate;
                }
                JsonObject booked = find("services", "ObjectId_trafficlight", form.get("code"));
                if (entry == null || booked == null) return nice(404, 0);
                if (command.equals("cancelScheduleCallback")) {
                    entry.addProperty("status", "CANCELLED");
                } else {
                    Instant moved = parse(form.get("dateTime"));
                    if (!free(booked, text(entry, "location"), moved)) return nice(410, 0);
                    entry.addProperty("requestDateTime", DATE_TIME.format(moved));
                    entry.addProperty("genesysRequestID", moved.getEpochSecond() / SLOT_SECONDS + "-" + form.get("code") + "-" + text(entry, "id"));
                }
                entry.addProperty("lastUpdate", DATE_TIME.format(Instant.now()));
                return nice(200, Integer.parseInt(text(entry, "id")));
        }
        return null;
    }

    /** A slot is free when it lies ahead, inside the service's days and hours at the location, and nobody booked it. */
    private boolean free(JsonObject service, String location, Instant at) {
        JsonObject place = find("locations", "location", location);
        int offset = place == null ? 0 : place.get("offsetHours").getAsInt() * 60 + place.get("offsetMinutes").getAsInt();
        LocalDateTime local = LocalDateTime.ofInstant(at, ZoneOffset.UTC).plusMinutes(offset);
        int minute = local.getHour() * 60 + local.getMinute();
        String[] open = text(service, "opening_time").split(":"), close = text(service, "closing_time").split(":");
        if (!at.isAfter(Instant.now()) || !text(service, "opening_days").contains("" + local.getDayOfWeek().getValue())
                || minute < Integer.parseInt(open[0]) * 60 + Integer.parseInt(open[1])
                || minute + SLOT_SECONDS / 60 > Integer.parseInt(close[0]) * 60 + Integer.parseInt(close[1])) return false;
        String time = DATE_TIME.format(at);
        for (JsonElement row : data.getAsJsonArray("history")) {
            if (text(row, "status").equals("SUCCESS") && text(row, "requestDateTime").equals(time)
                    && text(row, "actionType").equalsIgnoreCase(text(service, "serviceType"))) return false;
        }
        return true;
    }

    private JsonObject user(String token) {
        return token == null ? null : find("accounts", "email", tokens.get(token));
    }

    private JsonObject find(String array, String key, String value) {
        for (JsonElement item : data.getAsJsonArray(array)) {
            if (value != null && text(item, key).equalsIgnoreCase(value)) return item.getAsJsonObject();
        }
        return null;
    }

    private static String text(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject table(JsonElement rows) {
        JsonObject table = new JsonObject();
        if (rows != null && !rows.isJsonArray()) {
            JsonArray one = new JsonArray();
            one.add(rows);
            rows = one;
        }
        if (rows != null) table.add("Table", rows);
        return table;
    }

    /** Texts of one language, values URL-encoded as the app decodes them; no table for an unknown language. */
    private static JsonObject texts(JsonObject values) {
        JsonArray rows = new JsonArray();
        if (values != null) values.entrySet().forEach(e -> rows.add(row("refName", e.getKey(), "refValue", URLEncoder.encode(e.getValue().getAsString(), StandardCharsets.UTF_8))));
        return table(values == null ? null : rows);
    }

    /** The contact centre's envelope: a payload with the code, the id, and a message when it failed. */
    private static JsonObject nice(int code, int id) {
        JsonObject payload = new JsonObject(), answer = new JsonObject();
        payload.addProperty("code", code);
        if (code == 200) {
            payload.addProperty("callbackId", id);
            payload.addProperty("contactId", id);
        } else {
            payload.add("msg", row("text", code == 410 ? "No free slot" : "Not found"));
        }
        answer.addProperty("status", code == 200 ? "OK" : "ERROR");
        answer.add("payload", payload);
        return answer;
    }

    private static JsonObject row(String... pairs) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) row.addProperty(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        return row;
    }

    private static String decode(String value) {
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** A date sent as yyyy-MM-dd'T'HH:mm:ss (UTC), with or without milliseconds and zone. */
    private static Instant parse(String value) {
        return LocalDateTime.parse(value.substring(0, 19).replace(' ', 'T')).toInstant(ZoneOffset.UTC);
    }
}
