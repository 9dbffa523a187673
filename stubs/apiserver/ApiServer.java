/*
 * handle reads each request and serves stored photo files directly. The sign-up, login,
 * verification and forgotten-password calls go to open; every other call reaches signedIn only
 * when its Access-Token maps to a session given for the same Device-Id, and otherwise gets a 401.
 * All state lives in fields shared by every request, and handle is synchronized so requests change
 * that state one at a time. Likes, dislikes and blocks are kept as "from>to" strings, and answers
 * are maps serialised as JSON with success "1" or "0".
 */
package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Working replacement for the app's API server, which can't be had: every endpoint of
 * com.free.datingapp.until.ApiInterface under /api/, and the photo files under /images/profile/,
 * over an in-memory store that lives as long as the process. Started alone with
 * `java -cp <class path> apiserver.ApiServer [port]`, on the loopback address only.
 */
public class ApiServer {
    static final int PAGE = 10;

    static class User {
        String id, email, password, fb_id, fullname, birth, gender, about = "";
        String interested = "2", radius = "100", min_age = "18", max_age = "60";
        double latitude, longitude;
        /** Photo file names by slot: 0 is the primary photo, 1 to 5 the extra slots. */
        TreeMap<Integer, String> photos = new TreeMap<>();
    }

    static class Message {
        String id, sender_id, receiver_id, message;
        long created = System.currentTimeMillis();
        boolean read;
    }

    final Gson gson = new Gson();
    final HttpServer server;
    final Map<String, User> users = new LinkedHashMap<>();
    /** Access token to the user id and device id it was given for. */
    final Map<String, String[]> sessions = new HashMap<>();
    final Set<String> likes = new HashSet<>(), dislikes = new HashSet<>(), blocks = new HashSet<>();
    final List<Message> messages = new ArrayList<>();
    final List<Map<String, String>> reports = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    int nextId = 1;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server at " + apiServer.url());
    }

    /** The address to give the app, such as "http://127.0.0.1:8080/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/images/profile/") && files.containsKey(path.substring(16))) {
            send(exchange, 200, "image/jpeg", files.get(path.substring(16)));
            return;
        }
        if (!path.startsWith("/api/")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, Object> form = parse(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        String endpoint = path.substring(5);
        Object answer;
        if (endpoint.startsWith("account/signup") || endpoint.startsWith("account/requestEmailVerification")
                || endpoint.startsWith("account/login") || endpoint.startsWith("account/forgotPassword")) {
            answer = open(endpoint, form);
        } else {
            String[] session = sessions.get(exchange.getRequestHeaders().getFirst("Access-Token"));
            if (session == null || !session[1].equals(exchange.getRequestHeaders().getFirst("Device-Id"))) {
                send(exchange, 401, "text/plain", new byte[0]);
                return;
            }
            answer = signedIn(endpoint, form, users.get(session[0]));
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    Object open(String endpoint, Map<String, Object> form) {
        String email = text(form, "email");
        User user = null;
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                user = u;
            }
        }
        switch (endpoint) {
            case "account/signup":
                if (user != null) {
                    return refuse("This email is already registered.");
                }
                if (age(text(form, "birth")) < 0) {
                    return refuse("Please enter the birth date as yyyy-mm-dd.");
                }
                user = new User();
                user.id = String.valueOf(nextId++);
                user.email = email;
                user.password = text(form, "password");
                user.fb_id = text(form, "fb_id");
                user.fullname = text(form, "fullname");
                user.birth = text(form, "birth");
                user.gender = text(form, "gender");
                user.latitude = number(text(form, "latitude"));
                user.longitude = number(text(form, "longitude"));
                users.put(user.id, user);
                if (form.get("avatar") instanceof byte[]) {
                    user.photos.put(0, store(user, 0, (byte[]) form.get("avatar")));
                } else if (!text(form, "avatar_link").isEmpty()) {
                    user.photos.put(0, text(form, "avatar_link"));
                }
                return ok();
            case "account/login":
            case "account/loginFacebook":
                boolean facebook = endpoint.endsWith("Facebook");
                if (user == null || (facebook ? user.fb_id.isEmpty() || !user.fb_id.equals(text(form, "fb_id"))
                        : !user.password.equals(text(form, "password")))) {
                    return refuse("Wrong email or password.");
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, new String[]{user.id, text(form, "device_id")});
                user.latitude = number(text(form, "latitude"));
                user.longitude = number(text(form, "longitude"));
                Map<String, Object> answer = account(user);
                answer.put("access_token", token);
                return answer;
            case "account/requestEmailVerification":
            case "account/forgotPassword":
                return user == null ? refuse("This email is not registered.") : ok();
        }
        return null;
    }

    Object signedIn(String endpoint, Map<String, Object> form, User me) {
        String target = text(form, "target_id");
        Map<String, Object> answer = ok();
        switch (endpoint) {
            case "account/updateProfile":
                me.about = text(form, "about");
                me.latitude = number(text(form, "latitude"));
                me.longitude = number(text(form, "longitude"));
                return account(me);
            case "account/updateProfilePhoto":
                if (!(form.get("avatar") instanceof byte[])) {
                    return refuse("No photo was sent.");
                }
                int index = (int) number(text(form, "photo_index"));
                me.photos.put(index, store(me, index, (byte[]) form.get("avatar")));
                answer.put("photo_link", me.photos.get(index));
                return answer;
            case "account/deleteProfilePhoto":
                files.remove(me.photos.remove((int) number(text(form, "photo_index"))));
                return answer;
            case "account/deleteAccount":
                users.remove(me.id);
                sessions.values().removeIf(session -> session[0].equals(me.id));
                messages.removeIf(m -> m.sender_id.equals(me.id) || m.receiver_id.equals(me.id));
                for (Set<String> pairs : List.of(likes, dislikes, blocks)) {
                    pairs.removeIf(pair -> pair.startsWith(me.id + ">") || pair.endsWith(">" + me.id));
                }
                return answer;
            case "account/like":
                likes.add(me.id + ">" + target);
                answer.put("matched", matched(me.id, target) ? "1" : "0");
                return answer;
            case "account/dislike":
                dislikes.add(me.id + ">" + target);
                return answer;
            case "account/block":
                blocks.add(me.id + ">" + target);
                return answer;
            case "account/report":
                reports.add(Map.of("reporter_id", me.id, "target_id", target,
                        "type", text(form, "type"), "message", text(form, "message")));
                return answer;
            case "search/updateSearchSetting":
                me.gender = text(form, "gender");
                me.radius = text(form, "radius");
                me.min_age = text(form, "min_age");
                me.max_age = text(form, "max_age");
                me.interested = text(form, "interested");
                return answer;
            case "search/getUserInfo":
                User user = users.get(text(form, "user_id"));
                if (user == null) {
                    return refuse("This user does not exist.");
                }
                answer.put("info", profile(user));
                return answer;
            case "search/searchUsers":
                me.latitude = number(text(form, "latitude"));
                me.longitude = number(text(form, "longitude"));
                List<Object> found = new ArrayList<>();
                for (User other : users.values()) {
                    double km = distance(me, other);
                    int age = age(other.birth);
                    if (!other.id.equals(me.id) && !likes.contains(me.id + ">" + other.id)
                            && !dislikes.contains(me.id + ">" + other.id) && !blocked(me.id, other.id)
                            && (me.interested.equals("2") || me.interested.equals(other.gender))
                            && age >= number(me.min_age) && age <= number(me.max_age) && km <= number(me.radius)) {
                        Map<String, Object> profile = profile(other);
                        profile.put("distance", String.valueOf(km));
                        found.add(profile);
                    }
                }
                answer.put("users", page(found, text(form, "offset")));
                return answer;
            case "search/getMatches":
                List<Object> matches = new ArrayList<>(), lastMessages = new ArrayList<>(), missing = new ArrayList<>();
                for (User other : users.values()) {
                    if (matched(me.id, other.id) && other.fullname.toLowerCase().contains(text(form, "keyword").toLowerCase())) {
                        List<Message> chat = chat(me.id, other.id);
                        matches.add(profile(other));
                        lastMessages.add(Map.of("message", chat.isEmpty() ? "" : chat.get(0).message));
                        missing.add(String.valueOf(chat.stream().filter(m -> !m.read && m.receiver_id.equals(me.id)).count()));
                    }
                }
                answer.put("users", matches);
                answer.put("lastMessages", lastMessages);
                answer.put("missingAmounts", missing);
                return answer;
            case "chat/sendMessage":
                Message message = new Message();
                message.id = String.valueOf(nextId++);
                message.sender_id = me.id;
                message.receiver_id = text(form, "receiver_id");
                message.message = text(form, "message");
                messages.add(message);
                answer.put("chat_id", message.id);
                return answer;
            case "chat/getChatHistory":
                List<Object> history = new ArrayList<>();
                for (Message m : chat(me.id, text(form, "receiver_id"))) {
                    m.read |= m.receiver_id.equals(me.id);
                    history.add(Map.of("sender_id", m.sender_id, "message", m.message,
                            "created", String.valueOf(System.currentTimeMillis() - m.created)));
                }
                answer.put("history", page(history, text(form, "offset")));
                return answer;
            case "chat/checkMessage":
                for (Message m : messages) {
                    m.read |= m.id.equals(text(form, "chat_id")) && m.receiver_id.equals(me.id);
                }
                return answer;
            case "notification/getCurrentNewNotifications":
                answer.put("new_chats", String.valueOf(messages.stream().filter(m -> !m.read
                        && m.receiver_id.equals(me.id) && !blocked(me.id, m.sender_id)).count()));
                return answer;
        }
        return null;
    }

    Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", "1");
        return answer;
    }

    Map<String, Object> refuse(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", "0");
        answer.put("message", message);
        return answer;
    }

    /** The answer of login and updateProfile: the profile and the search settings. */
    Map<String, Object> account(User user) {
        Map<String, Object> answer = ok();
        answer.put("user", profile(user));
        answer.put("interested", user.interested);
        answer.put("radius", user.radius);
        answer.put("min_age", user.min_age);
        answer.put("max_age", user.max_age);
        return answer;
    }

    Map<String, Object> profile(User user) {
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("id", user.id);
        profile.put("fullname", user.fullname);
        profile.put("birth", user.birth);
        profile.put("gender", user.gender);
        profile.put("about", user.about);
        profile.put("avatar", user.photos.getOrDefault(0, ""));
        List<Object> photos = new ArrayList<>();
        photos.add(Map.of("link", user.photos.getOrDefault(0, ""), "photo_index", "0"));
        user.photos.tailMap(1).forEach((index, link) -> photos.add(Map.of("link", link, "photo_index", String.valueOf(index))));
        profile.put("photos", photos);
        return profile;
    }

    boolean blocked(String a, String b) {
        return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a);
    }

    boolean matched(String a, String b) {
        return likes.contains(a + ">" + b) && likes.contains(b + ">" + a) && !blocked(a, b);
    }

    /** The messages between two users, newest first. */
    List<Message> chat(String a, String b) {
        List<Message> chat = new ArrayList<>();
        for (Message m : messages) {
            if ((m.sender_id.equals(a) && m.receiver_id.equals(b)) || (m.sender_id.equals(b) && m.receiver_id.equals(a))) {
                chat.add(0, m);
            }
        }
        return chat;
    }

    /** Page number offset (0 first) of PAGE rows. */
    List<Object> page(List<Object> rows, String offset) {
        int from = Math.min(rows.size(), (int) number(offset) * PAGE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    String store(User user, int index, byte[] photo) {
        String name = user.id + "_" + index + "_" + (nextId++) + ".jpg";
        files.put(name, photo);
        return name;
    }

    /** Whole years since a yyyy-MM-dd birth date, or -1 when it can't be read. */
    static int age(String birth) {
        try {
            return Period.between(LocalDate.parse(birth), LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    /** Great-circle distance in km. */
    static double distance(User a, User b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String text(Map<String, Object> form, String name) {
        Object value = form.get(name);
        return value instanceof String ? (String) value : "";
    }

    /** Form fields, from a url-encoded body or a multipart one (whose file parts stay bytes). */
    static Map<String, Object> parse(String contentType, byte[] body) {
        Map<String, Object> form = new HashMap<>();
        if (contentType == null) {
            return form;
        }
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        } else if (contentType.startsWith("multipart/")) {
            byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersStart = start + boundary.length + 2;
                int next = indexOf(body, boundary, headersStart);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
                String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                form.put(name, headers.contains("filename=") ? content.toByteArray() : content.toString(StandardCharsets.UTF_8));
                start = next;
            }
        }
        return form;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
