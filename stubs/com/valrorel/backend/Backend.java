// Stand-in for the app's backend API server, which can't be had: a small in-memory server for the
// calls the app makes, optionally seeded from a JSON file of users, pool messages, chats and
// notifications. It also answers the two outside hosts the app calls (see OutsideHosts).
// Start: java -cp <class path> com.valrorel.backend.Backend [seed.json] [port]
package com.valrorel.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valrorel.app.Config.AppConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    static final String OK = "200";

    private final HttpServer server;
    private final JsonArray users, pool, chats, notifications;
    /** Live sessions: the X-Token-ID (userName + the install's X-Session-ID) to the user id. */
    private final Map<String, String> sessions = new HashMap<>();

    public static void main(String[] args) throws IOException {
        String seed = args.length > 0 && !args[0].isEmpty() ? args[0] : null;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : URI.create(AppConfig.PRODUCTION_URL).getPort();
        Backend backend = start(port, seed == null ? null : Files.newBufferedReader(Paths.get(seed)));
        System.out.println("Backend stand-in on http://localhost:" + backend.port() + "/");
    }

    /** Starts on port (0: any free one), seeded from the JSON that seed reads, if any. */
    public static Backend start(int port, Reader seed) throws IOException {
        return new Backend(port, seed == null ? new JsonObject() : new JsonParser().parse(seed).getAsJsonObject());
    }

    private Backend(int port, JsonObject seed) throws IOException {
        users = list(seed, "users");
        pool = list(seed, "pool");
        chats = list(seed, "chats");
        notifications = list(seed, "notifications");
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
        OutsideHosts.routeTo(port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonArray list(JsonObject seed, String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = new JsonObject();
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement parsed = new JsonParser().parse(reader);
            if (parsed.isJsonObject()) {
                body = parsed.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // no body or no JSON: the call has no parameters
        }
        if (path.startsWith(OutsideHosts.PATH)) {
            String host = path.substring(OutsideHosts.PATH.length()).split("/")[0];
            reply(exchange, 200, host.equals(OutsideHosts.IP_HOST)
                    ? exchange.getRemoteAddress().getAddress().getHostAddress() : "OK");
            return;
        }
        String endpoint = path.substring(1);
        JsonObject answer;
        switch (endpoint) {
            case "users/username-availability":
                answer = reply(findBy("userName", text(body, "username")) == null ? "1" : "0", OK);
                break;
            case "users/register":
                answer = register(body);
                break;
            case "users/login":
                answer = login(exchange, findBy("userName", text(body, "user")), text(body, "password"));
                break;
            case "users/login-fb":
                answer = loginFb(exchange, body);
                break;
            case "users/register-fb":
                answer = registerFb(exchange, body);
                break;
            default:
                JsonObject user = sessionUser(exchange);
                if (user == null) {
                    reply(exchange, 401, "{\"error\":\"Η συνεδρία έληξε\"}");
                    return;
                }
                answer = withSession(exchange, endpoint, user, body);
        }
        if (answer == null) {
            reply(exchange, 404, "{\"error\":\"Not found\"}");
        } else {
            reply(exchange, 200, answer.toString());
        }
    }

    private JsonObject withSession(HttpExchange exchange, String endpoint, JsonObject user, JsonObject body) {
        String userId = text(user, "userId");
        JsonObject chat = findIn(chats, "userId", userId);
        switch (endpoint) {
            case "users/logout":
                sessions.remove(token(exchange));
                return reply(null, OK);
            case "users/change-password":
                if (!text(user, "password").equals(text(body, "oldPassword"))) {
                    return reply(null, "Ο παλιός κωδικός δεν είναι σωστός");
                }
                user.addProperty("password", text(body, "newPassword"));
                return reply(null, OK);
            case "users/update-username":
                String userName = text(body, "userName");
                if (userName.isEmpty() || findBy("userName", userName) != null) {
                    return reply(null, "Το username " + userName + " δεν είναι διαθέσιμο!");
                }
                sessions.remove(token(exchange));
                openSession(exchange, userName, userId);
                user.addProperty("userName", userName);
                return reply(publicUser(user), OK);
            case "users/get-user":
                JsonObject other = findBy("userName", text(body, "user"));
                return other == null ? reply(null, "Ο χρήστης δεν βρέθηκε") : reply(publicUser(other), OK);
            case "chat/send-pool-message":
                if (chat != null || findIn(pool, "userId", userId) != null) {
                    return reply(null, "Έχετε ήδη στείλει μήνυμα");
                }
                if (text(body, "message").isEmpty()) {
                    return reply(null, "Το μήνυμα σας δεν μπορεί να είναι κενό!");
                }
                JsonObject waiting = new JsonObject();
                waiting.addProperty("userId", userId);
                waiting.addProperty("message", text(body, "message"));
                pool.add(waiting);
                return reply(null, OK);
            case "chat/send-pool-message-check":
                if (chat != null) {
                    return reply(text(chat, "counsellorId"), OK);
                }
                JsonObject pending = findIn(pool, "userId", userId);
                return pending == null ? reply(null, OK)
                        : reply(text(pending, "message"), "Ο σύμβουλος δεν έχει αναλάβει ακόμα το μήνυμα σας");
            case "chat/start-chat-mobile":
                if (chat == null) {
                    return reply(null, "Δεν υπάρχει ακόμα συνομιλία");
                }
                JsonObject conversation = reply(text(chat, "id"), OK);
                conversation.add("message", list(chat, "messages"));
                return conversation;
            case "chat/send-message":
                if (chat == null || !text(chat, "id").equals(text(body, "chatId"))) {
                    return reply(null, "Δεν υπάρχει αυτή η συνομιλία");
                }
                if (text(body, "message").isEmpty()) {
                    return reply(null, "Το μήνυμα σας δεν μπορεί να είναι κενό!");
                }
                JsonObject writing = new JsonObject();
                writing.addProperty("username", text(user, "userName"));
                writing.addProperty("writing", text(body, "message"));
                if (!chat.has("messages")) {
                    chat.add("messages", new JsonArray());
                }
                chat.getAsJsonArray("messages").add(writing);
                return reply(null, OK);
            case "chat/insert-rate":
                if (chat == null || !text(chat, "id").equals(text(body, "chatId"))) {
                    return reply(null, "Δεν υπάρχει αυτή η συνομιλία");
                }
                if (!text(body, "rate").matches("[1-4]")) {
                    return reply(null, "Μη έγκυρη αξιολόγηση");
                }
                chat.addProperty("rate", text(body, "rate"));
                return reply(null, OK);
            case "users-notifications/get-notifications":
                return notificationsPage(userId, number(body, "rows", 50), number(body, "page", 1));
            case "users-notifications/dismiss-all":
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                for (JsonObject notification : all(notifications, "userId", userId)) {
                    if (text(notification, "dismissedAt").isEmpty()) {
                        notification.addProperty("dismissedAt", now);
                    }
                }
                return reply(null, OK);
            default:
                return null;
        }
    }

    private JsonObject register(JsonObject body) {
        JsonArray errors = new JsonArray();
        String userName = text(body, "userName");
        if (userName.isEmpty()) {
            errors.add(item("error", "Το username δεν μπορεί να είναι κενό"));
        } else if (findBy("userName", userName) != null) {
            errors.add(item("error", "Το username " + userName + " δεν είναι διαθέσιμο!"));
        }
        if (text(body, "password").isEmpty()) {
            errors.add(item("error", "Ο κωδικός δεν μπορεί να είναι κενός"));
        }
        if (roleFor(text(body, "age")) == null) {
            errors.add(item("error", "Μη έγκυρη ηλικία"));
        }
        if (errors.size() == 0) {
            addUser(userName, text(body, "password"), text(body, "age"), null);
            errors.add(item("message", "Η εγγραφή ολοκληρώθηκε"));
        }
        JsonObject answer = new JsonObject();
        answer.add("response", errors);
        return answer;
    }

    private JsonObject registerFb(HttpExchange exchange, JsonObject body) {
        String userName = text(body, "userName");
        String token = text(body, "token");
        if (userName.isEmpty() || findBy("userName", userName) != null) {
            return reply(null, "Το username " + userName + " δεν είναι διαθέσιμο!");
        }
        if (token.isEmpty() || findBy("fbToken", token) != null) {
            return reply(null, "Αυτός ο λογαριασμός Facebook έχει ήδη εγγραφεί");
        }
        if (roleFor(text(body, "age")) == null) {
            return reply(null, "Μη έγκυρη ηλικία");
        }
        return login(exchange, addUser(userName, "", text(body, "age"), token), null);
    }

    private JsonObject loginFb(HttpExchange exchange, JsonObject body) {
        String token = text(body, "token");
        JsonObject user = token.isEmpty() ? null : findBy("fbToken", token);
        return user == null ? reply(null, "Δεν υπάρχει χρήστης με αυτόν τον λογαριασμό Facebook") : login(exchange, user, null);
    }

    /** Opens a session for user; a password, when given, must match. */
    private JsonObject login(HttpExchange exchange, JsonObject user, String password) {
        if (user == null || (password != null && !text(user, "password").equals(password))) {
            return reply(null, "Λάθος username ή κωδικός");
        }
        openSession(exchange, text(user, "userName"), text(user, "userId"));
        return reply(publicUser(user), OK);
    }

    /** Later calls name the session by X-Token-ID: the user name followed by the install's X-Session-ID. */
    private void openSession(HttpExchange exchange, String userName, String userId) {
        sessions.put(userName + exchange.getRequestHeaders().getFirst("X-Session-ID"), userId);
    }

    private JsonObject addUser(String userName, String password, String age, String fbToken) {
        int id = 0;
        for (JsonElement user : users) {
            id = Math.max(id, Integer.parseInt(text(user.getAsJsonObject(), "userId")));
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(id + 1));
        user.addProperty("userName", userName);
        user.addProperty("password", password);
        user.addProperty("age", age);
        user.addProperty("userRole", roleFor(age));
        user.addProperty("fbToken", fbToken);
        users.add(user);
        return user;
    }

    /** "5-18" is a minor (role "4"), "18+" an adult (role "3"); any other age is refused. */
    static String roleFor(String age) {
        return age.equals("5-18") ? "4" : age.equals("18+") ? "3" : null;
    }

    private JsonObject notificationsPage(String userId, int rows, int page) {
        List<JsonObject> mine = all(notifications, "userId", userId);
        mine.sort((a, b) -> text(b, "createdAt").compareTo(text(a, "createdAt")));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * rows; i >= 0 && i < Math.min(mine.size(), page * rows); i++) {
            JsonObject notification = mine.get(i).deepCopy();
            notification.addProperty("dismissedAt", text(notification, "dismissedAt"));
            data.add(notification);
        }
        JsonObject answer = reply(null, OK);
        answer.add("data", data);
        return answer;
    }

    private JsonObject sessionUser(HttpExchange exchange) {
        String userId = sessions.get(token(exchange));
        return userId == null ? null : findBy("userId", userId);
    }

    private static String token(HttpExchange exchange) {
        return exchange.getRequestHeaders().getFirst("X-Token-ID");
    }

    /** The user as the app sees it: no password or Facebook token, and no missing text. */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject visible = new JsonObject();
        for (String field : new String[]{"userId", "email", "userName", "age", "userRole", "shortDescription"}) {
            visible.addProperty(field, text(user, field));
        }
        return visible;
    }

    private JsonObject findBy(String field, String value) {
        return findIn(users, field, value);
    }

    private static JsonObject findIn(JsonArray array, String field, String value) {
        List<JsonObject> found = all(array, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JsonObject> all(JsonArray array, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : array) {
            if (text(element.getAsJsonObject(), field).equals(value)) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int number(JsonObject object, String field, int otherwise) {
        try {
            return Integer.parseInt(text(object, field));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static JsonObject item(String field, String value) {
        JsonObject item = new JsonObject();
        item.addProperty(field, value);
        return item;
    }

    private static JsonObject reply(Object data, String error) {
        JsonObject answer = new JsonObject();
        answer.add("data", data == null ? JsonNull.INSTANCE : new Gson().toJsonTree(data));
        answer.addProperty("error", error);
        return answer;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
