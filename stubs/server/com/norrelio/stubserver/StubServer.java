/*
 * Stand-in for the app's backend, the REST service behind data/retrofitApi/RestService, which
 * cannot be had here. A small working server on the JDK's HttpServer and Gson: users, pets, pet
 * events and favourites live in memory, and every answer is built from that state. It answers the
 * 13 RestService endpoints at the root of the base URL (http://localhost:8089/), serves the files
 * of an image folder under /images/, the path of the image base URL, where the photo store's
 * stand-in (com.google.firebase.storage) uploads with PUT, and the terms and privacy pages.
 *
 * - X-Hph-Auth is R.string.prefix_credentials + Base64("email:idUserSocial:appId"). ServiceHelper
 *   appends the encoded part straight after the prefix, so the prefix carries its own separator
 *   (an HTTP scheme such as "Basic "). The server knows no prefix: it drops everything up to the
 *   last space and then decodes the first suffix that is Base64 of three ':'-separated fields.
 * - Dates: datePetEvent comes in formatDateOutput (yyyy-MM-dd), the date filter as d/m/y, and
 *   dateNotify in formatDateMsg (dd/MM/yyyy HH:mm:ss, the job's last run). "0/0/0" or an unreadable
 *   date means no filter. date keeps events whose datePetEvent is on or after that day; dateNotify
 *   keeps events created after that moment (creation is stamped by this server).
 * - GET PetEvents lists only open events (petEventStatus 1, EventStatus_Active, which
 *   AddPetEventActivity gives a new event), except when asked by ids. idEvent (related events)
 *   leaves that event out. lang, um and the PetEvents action are not read; distance is in km.
 *   There is no paging: the app pages client side (PagingPetEventCriteria never reaches the query).
 * - POST Pets/{id}?action=delete with no body deletes the pet (R.string.ws_action_del).
 * - petBreedName is the breed's name from the app's breed arrays (src/main/res/values/arrays.xml,
 *   read at start; the server runs from the project folder).
 * - POST Fav toggles idEvent for the user the body's idUser names.
 * - Errors are 4xx with Content-Type application/json and {"message":"..."}.
 */
package com.norrelio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    private static final Gson GSON = new Gson();
    private static final int OPEN = 1;
    /** Longest side of a thumb, in pixels. */
    private static final int THUMB = 200;
    /** formatDateOutput, formatDateMsg, and the d/m/y of the date filter. */
    private static final String[] PATTERNS = {"yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"};
    /** Event fields taken from the event's pet: {event key, pet key}. */
    private static final String[][] FROM_PET = {{"namePet", "namePet"}, {"idAnimal", "AnimalTypes_idAnimal"},
            {"idGender", "PetGenders_idPetGender"}, {"idSize", "PetSizesId_idPetSizeId"}, {"idAge", "PetAges_idPetAge"},
            {"idBreed", "PetBreeds_idPetBreed"}, {"idColor1", "PetColors_idPetColor1"},
            {"idColor2", "PetColors_idPetColor2"}, {"idColor3", "PetColors_idPetColor3"},
            {"idPeculiarity", "Peculiarities_idPeculiarity"}, {"imagePath", "imagePath"},
            {"petStatus", "PetStatus_idPetStatus"}};
    /** Pet fields the screens unbox or show, so a new pet must bring them. */
    private static final String[] PET_REQUIRED = {"namePet", "AnimalTypes_idAnimal", "PetGenders_idPetGender",
            "PetSizesId_idPetSizeId", "PetAges_idPetAge", "PetBreeds_idPetBreed", "PetColors_idPetColor1",
            "PetColors_idPetColor2", "PetColors_idPetColor3", "Peculiarities_idPeculiarity", "PetStatus_idPetStatus"};
    private static final String[] EVENT_REQUIRED = {"idPetEventType", "latPetEvent", "lngPetEvent", "petEventStatus"};
    /** GET PetEvents keys compared with one field of the joined event; 0 means any. */
    private static final String[][] FILTERS = {{"type", "idPetEventType"}, {"animal", "idAnimal"},
            {"gender", "idGender"}, {"size", "idSize"}, {"age", "idAge"}, {"breed", "idBreed"},
            {"peculiar", "idPeculiarity"}};

    private final HttpServer server;
    private final File imageDir;
    /** Breed id to name. */
    private final Map<Integer, String> breeds = new HashMap<>();
    private final Map<Integer, JsonObject> users = new TreeMap<>();
    private final Map<Integer, JsonObject> pets = new TreeMap<>();
    private final Map<Integer, JsonObject> events = new TreeMap<>();
    /** Creation time (ms) of each event, for dateNotify. */
    private final Map<Integer, Long> created = new HashMap<>();
    /** User id to the ids of that user's favourite events. */
    private final Map<Integer, Set<Integer>> favs = new HashMap<>();
    private int lastUser, lastPet, lastEvent;

    /** An answer with a 4xx status and a JSON message. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StubServer(int port, File imageDir) {
        this.imageDir = imageDir;
        try {
            String xml = Files.readString(new File("src/main/res/values/arrays.xml").toPath());
            for (String animal : new String[]{"dog", "cat"}) {
                List<String> names = items(xml, "filter_breed_" + animal), ids = items(xml, "filter_breed_" + animal + "_id");
                for (int i = 0; i < ids.size(); i++) breeds.put(Integer.valueOf(ids.get(i)), names.get(i));
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Stub server cannot start on port " + port + ": " + e, e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on port (0 = any free port); fails if the port is taken. */
    public static StubServer start(int port, File imageDir) {
        return new StubServer(port, imageDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Args: port (8089), image folder (stubs/server/images). Runs until killed. */
    public static void main(String[] args) {
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/images");
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, dir);
        System.out.println("Stub server at http://localhost:" + s.port() + "/ (images from " + dir.getAbsolutePath() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                if (ex.getRequestMethod().equals("PUT")) upload(ex, path.substring("/images/".length()));
                else image(ex, path.substring("/images/".length()));
                return;
            }
            if (path.equals("/terms") || path.equals("/policy")) {
                page(ex, path.equals("/terms") ? "Terms of use" : "Privacy policy");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            JsonObject in = body.isBlank() ? null : JsonParser.parseString(body).getAsJsonObject();
            send(ex, 200, route(ex.getRequestMethod(), path.substring(1).split("/"),
                    query(ex.getRequestURI().getRawQuery()), in, ex.getRequestHeaders().getFirst("X-Hph-Auth")));
        } catch (Fail f) {
            send(ex, f.code, message(f.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 400, message(e.toString()));
        }
    }

    private String route(String method, String[] s, Map<String, String> q, JsonObject in, String auth) {
        switch (method + " " + s[0] + " " + s.length) {
            case "GET PetEvents 1": return listEvents(q);
            case "GET PetEvents 2": return eventById(Integer.parseInt(s[1]), q);
            case "POST PetEvents 1": return saveEvent(0, in, q);
            case "POST PetEvents 2": return saveEvent(Integer.parseInt(s[1]), in, q);
            case "GET Fav 2": return favList(user(s[1]), q);
            case "POST Fav 1": return toggleFav(in);
            case "POST Users 1": return addUser(in);
            case "GET Users 3":
                if (s[2].equals("Pets")) return petsOf(user(s[1]));
                break;
            case "POST Pets 1": return savePet(0, in, auth);
            case "GET Pets 2": return "[" + GSON.toJson(pet(Integer.parseInt(s[1]))) + "]";
            case "POST Pets 2":
                return in == null && "delete".equals(q.get("action")) ? delPet(Integer.parseInt(s[1]))
                        : savePet(Integer.parseInt(s[1]), in, auth);
            case "POST login 1": return GSON.toJson(headerUser(auth));
        }
        throw new Fail(404, "No endpoint " + method + " /" + String.join("/", s));
    }

    // ---- pet events

    private String listEvents(Map<String, String> q) {
        Long date = time(q.get("date")), notify = time(q.get("dateNotify"));
        Set<String> ids = q.containsKey("ids") ? new HashSet<>(Arrays.asList(q.get("ids").split(","))) : null;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : events.values()) {
            int id = num(e, "idEvent");
            JsonObject j = join(e, q);
            boolean ok = ids != null ? ids.contains(String.valueOf(id)) : num(e, "petEventStatus") == OPEN;
            ok &= id != qn(q, "idEvent");
            for (String[] f : FILTERS) ok &= qn(q, f[0]) == 0 || qn(q, f[0]) == num(j, f[1]);
            for (String c : new String[]{"color1", "color2", "color3"}) {
                int want = qn(q, c);
                ok &= want == 0 || want == num(j, "idColor1") || want == num(j, "idColor2") || want == num(j, "idColor3");
            }
            Long when = time(str(e, "datePetEvent"));
            ok &= date == null || (when != null ? when : created.get(id)) >= date;
            ok &= notify == null || created.get(id) > notify;
            ok &= !q.containsKey("minLat") || inBox(q, dbl(e, "latPetEvent"), dbl(e, "lngPetEvent"));
            if (ok) out.add(j);
        }
        if (q.containsKey("lat") && q.containsKey("lng"))
            out.sort(Comparator.comparingDouble(j -> Double.parseDouble(j.get("distance").getAsString())));
        return GSON.toJson(out);
    }

    private static boolean inBox(Map<String, String> q, double lat, double lng) {
        double minLng = Double.parseDouble(q.get("minLng")), maxLng = Double.parseDouble(q.get("maxLng"));
        boolean lngOk = minLng <= maxLng ? lng >= minLng && lng <= maxLng : lng >= minLng || lng <= maxLng;
        return lngOk && lat >= Double.parseDouble(q.get("minLat")) && lat <= Double.parseDouble(q.get("maxLat"));
    }

    /** GET PetEvents/{id}; id 0 with idPet gives that pet's current (latest) event. */
    private String eventById(int id, Map<String, String> q) {
        JsonObject e = events.get(id);
        if (id == 0)
            for (JsonObject x : events.values()) if (num(x, "idPet") == qn(q, "idPet")) e = x;
        if (e == null) throw new Fail(404, "Unknown pet event " + (id == 0 ? "of pet " + q.get("idPet") : id));
        return "[" + GSON.toJson(join(e, q)) + "]";
    }

    /** POST PetEvents (id 0) or PetEvents/{id}: the body's fields over the stored ones. */
    private String saveEvent(int id, JsonObject in, Map<String, String> q) {
        if (in == null) throw new Fail(400, "Missing pet event");
        JsonObject old = events.get(id);
        if (id != 0 && old == null) throw new Fail(404, "Unknown pet event " + id);
        JsonObject e = id == 0 ? new JsonObject() : old.deepCopy();
        in.entrySet().forEach(f -> e.add(f.getKey(), f.getValue()));
        // AddPetEventActivity may send idPet=0 in the query; the body's idPet comes first.
        e.addProperty("idPet", num(in, "idPet") > 0 ? num(in, "idPet") : qn(q, "idPet") > 0 ? qn(q, "idPet") : num(old, "idPet"));
        JsonObject pet = pet(num(e, "idPet"));
        for (String k : EVENT_REQUIRED) if (!e.has(k)) throw new Fail(400, "Missing " + k);
        long now = System.currentTimeMillis();
        if (id == 0) {
            id = ++lastEvent;
            created.put(id, now);
            e.addProperty("createdPetEvent", stamp(now));
        }
        e.addProperty("idEvent", id);
        e.addProperty("updatedPetEvent", stamp(now));
        if (e.has("petStatus")) pet.add("PetStatus_idPetStatus", e.get("petStatus"));
        events.put(id, e);
        return String.valueOf(id);
    }

    /** The event as the screens read it: its own fields, its pet's, its owner's and counts. */
    private JsonObject join(JsonObject e, Map<String, String> q) {
        int id = num(e, "idEvent");
        JsonObject j = e.deepCopy(), pet = pets.get(num(e, "idPet")), owner = users.get(num(pet, "Users_idUser"));
        for (String[] f : FROM_PET) j.add(f[0], pet.get(f[1]));
        j.addProperty("petBreedName", breeds.get(num(pet, "PetBreeds_idPetBreed")));
        j.addProperty("idUser", num(owner, "idUser"));
        j.addProperty("nameUser", str(owner, "nameUser"));
        j.addProperty("userPhotoUrl", str(owner, "userPhotoUrl"));
        j.addProperty("cantImages", 1);
        j.addProperty("countFavPet", favs.values().stream().filter(s -> s.contains(id)).count());
        j.addProperty("distance", !q.containsKey("lat") || !q.containsKey("lng") ? "" : String.format(Locale.ROOT,
                "%.2f", km(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")),
                        dbl(e, "latPetEvent"), dbl(e, "lngPetEvent"))));
        return j;
    }

    // ---- favourites

    /** POST Fav: the user the body's idUser names toggles idEvent. */
    private String toggleFav(JsonObject in) {
        int ev = num(in, "idEvent"), user = num(in, "idUser");
        if (!events.containsKey(ev)) throw new Fail(404, "Unknown pet event " + ev);
        if (!users.containsKey(user)) throw new Fail(404, "Unknown user " + user);
        Set<Integer> set = favs.computeIfAbsent(user, k -> new LinkedHashSet<>());
        boolean fav = set.add(ev);
        if (!fav) set.remove(ev);
        return message(String.valueOf(fav));
    }

    private String favList(JsonObject user, Map<String, String> q) {
        JsonArray out = new JsonArray();
        for (int ev : favs.getOrDefault(num(user, "idUser"), Set.of())) out.add(join(events.get(ev), q));
        return GSON.toJson(out);
    }

    // ---- users

    private String addUser(JsonObject in) {
        String social = str(in, "idUserSocial");
        if (social == null) throw new Fail(400, "Missing idUserSocial");
        JsonObject u = bySocial(social);
        if (u == null) {
            u = in.deepCopy();
            u.addProperty("idUser", ++lastUser);
            users.put(lastUser, u);
        }
        return String.valueOf(num(u, "idUser"));
    }

    private JsonObject user(String idUserSocial) {
        JsonObject u = bySocial(idUserSocial);
        if (u == null) throw new Fail(404, "Unknown user " + idUserSocial);
        return u;
    }

    private JsonObject bySocial(String idUserSocial) {
        for (JsonObject u : users.values())
            if (u.get("idUserSocial").getAsString().equals(idUserSocial)) return u;
        return null;
    }

    /** The user X-Hph-Auth names: prefix dropped, Base64 of "email:idUserSocial:appId". */
    private JsonObject headerUser(String auth) {
        String s = auth == null ? "" : auth.substring(auth.lastIndexOf(' ') + 1);
        for (int i = 0; i < s.length(); i++) {
            try {
                String[] parts = new String(Base64.getDecoder().decode(s.substring(i)), UTF_8).split(":", -1);
                if (parts.length == 3) return user(parts[1]);
            } catch (IllegalArgumentException ignored) {
                // not Base64 from here on: a longer prefix
            }
        }
        throw new Fail(401, "X-Hph-Auth names no user");
    }

    // ---- pets

    /** POST Pets (id 0) or Pets/{id}: the body's fields over the stored ones. */
    private String savePet(int id, JsonObject in, String auth) {
        if (in == null) throw new Fail(400, "Missing pet");
        JsonObject p = id == 0 ? new JsonObject() : pet(id).deepCopy();
        in.entrySet().forEach(f -> p.add(f.getKey(), f.getValue()));
        if (id == 0) {
            for (String k : PET_REQUIRED) if (!p.has(k)) throw new Fail(400, "Missing " + k);
            // Users_idUser may name the owner by idUserSocial or by id; else the header names it.
            String key = str(p, "Users_idUser");
            JsonObject owner = bySocial(key);
            if (owner == null && key != null && key.matches("\\d+")) owner = users.get(Integer.parseInt(key));
            p.addProperty("Users_idUser", String.valueOf(num(owner != null ? owner : headerUser(auth), "idUser")));
            id = ++lastPet;
        } else {
            p.add("Users_idUser", pets.get(id).get("Users_idUser"));
        }
        p.addProperty("idPet", id);
        pets.put(id, p);
        return String.valueOf(id);
    }

    /** Deletes the pet with its events and their favourites. */
    private String delPet(int id) {
        pet(id);
        pets.remove(id);
        events.values().removeIf(e -> num(e, "idPet") == id);
        favs.values().forEach(s -> s.removeIf(ev -> !events.containsKey(ev)));
        return String.valueOf(id);
    }

    private JsonObject pet(int id) {
        JsonObject p = pets.get(id);
        if (p == null) throw new Fail(404, "Unknown pet " + id);
        return p;
    }

    private String petsOf(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject p : pets.values())
            if (num(p, "Users_idUser") == num(user, "idUser")) out.add(p);
        return GSON.toJson(out);
    }

    // ---- helpers

    private void image(HttpExchange ex, String name) throws IOException {
        File f = new File(imageDir, name);
        if (!f.isFile()) {
            send(ex, 404, message("No image " + name));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        Files.copy(f.toPath(), ex.getResponseBody());
        ex.close();
    }

    /**
     * PUT /images/{path}: stores an upload of the app's photo store under the image folder and,
     * as the real store's resize step does, a copy at most THUMB pixels a side as
     * thumbs/thumb_{file name}, in JPEG.
     */
    private void upload(HttpExchange ex, String name) throws IOException {
        byte[] bytes = ex.getRequestBody().readAllBytes();
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(bytes));
        File file = new File(imageDir, name), thumb = new File(imageDir, "thumbs/thumb_" + file.getName());
        file.getParentFile().mkdirs();
        thumb.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        double scale = Math.min(1, (double) THUMB / Math.max(photo.getWidth(), photo.getHeight()));
        int w = (int) Math.max(1, Math.round(photo.getWidth() * scale)), h = (int) Math.max(1, Math.round(photo.getHeight() * scale));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(photo, 0, 0, w, h, null);
        g.dispose();
        ImageIO.write(small, "jpg", thumb);
        send(ex, 200, message(name));
    }

    /** The terms and privacy pages that LoginActivity's dialogs show (terms_url, policy_url). */
    private static void page(HttpExchange ex, String title) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>The " + title.toLowerCase(Locale.ROOT) + " page of NorreLio, served by the stub server.</p></body></html>");
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private static String message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return GSON.toJson(o);
    }

    /** The items of the named string- or integer-array. */
    private static List<String> items(String xml, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\">(.*?)</(string|integer)-array>", Pattern.DOTALL).matcher(xml);
        List<String> out = new ArrayList<>();
        if (m.find())
            for (Matcher i = Pattern.compile("<item>(.*?)</item>").matcher(m.group(1)); i.find(); ) out.add(i.group(1));
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        return q;
    }

    private static int qn(Map<String, String> q, String key) {
        return Integer.parseInt(q.getOrDefault(key, "0"));
    }

    private static int num(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsInt();
    }

    private static double dbl(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    /** Milliseconds of a date in one of PATTERNS, or null ("0/0/0", empty, unreadable). */
    private static Long time(String s) {
        if (s == null) return null;
        for (String p : PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.ROOT);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s.trim(), pos);
            if (d != null && pos.getIndex() == s.trim().length()) return d.getTime();
        }
        return null;
    }

    private static String stamp(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(ms));
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
