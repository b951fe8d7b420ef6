/*
 * Stands in for the app's backend server: the REST routes of server.ServerFunctionality, the review photo path
 * /api/reviews/photo/{id} and the link preview /li/v2/urlPreview. It keeps what the app saves (rows as JSON, each
 * sync table keyed by uniqueID, users by id), stamps every saved row with the next value of one global update
 * sequence number, and answers every query from those rows. Listens on 127.0.0.1 only.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    static final List<String> TABLES = Arrays.asList("users", "categories", "subjectmatters", "subjectmatternumbers",
            "subjectmattercategories", "subjectmatterlikes", "subjectmatterviews", "reviewcategories", "reviews",
            "comments", "likes", "views", "reviewrequestcategories", "myreviewrequests");
    static final String PHOTO_PATH = "/api/reviews/photo/";

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Map<String, ObjectNode>> tables = new HashMap<>();
    private final Set<String> uploads = new HashSet<>();
    private long usn;
    private Path photoDir;
    private HttpServer http;
    private ExecutorService workers;

    /** An answer other than 200: its code and the message put into a ResponseStatus body. */
    static class HttpError extends Exception {
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("StandInServer listening on http://127.0.0.1:" + server.getPort());
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        for (String t : TABLES) s.tables.put(t, new LinkedHashMap<>());
        s.photoDir = Files.createTempDirectory("standin-photos");
        s.loadCategories();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::handle);
        s.workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.workers);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /** categories.json from the class path (next to this class), else from stubs/standin or -Dstandin.categories. */
    private void loadCategories() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("categories.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get(System.getProperty("standin.categories", "stubs/standin/categories.json")));
        }
        try (InputStream i = in) {
            for (JsonNode c : json.readTree(i).path("categories")) save("categories", (ObjectNode) c);
        }
    }

    // ---- the store

    private synchronized ObjectNode save(String table, ObjectNode row) {
        String key = key(row);
        if (key == null) {
            key = UUID.randomUUID().toString();
            row.put("users".equals(table) ? "id" : "uniqueID", key);
        }
        row.put("updateSequenceNumber", ++usn);
        Map<String, ObjectNode> rows = tables.get(table);
        rows.remove(key); // keeps each table in usn order
        rows.put(key, row);
        return row;
    }

    private static String key(JsonNode row) {
        String k = text(row, "uniqueID");
        if (k.isEmpty()) k = text(row, "id");
        return k.isEmpty() ? null : k;
    }

    private static String text(JsonNode n, String field) {
        JsonNode v = n == null ? null : n.get(field);
        return v == null || v.isNull() ? "" : v.asText();
    }

    private ObjectNode find(String table, String key) { return tables.get(table).get(key); }

    private List<ObjectNode> select(String table, String field, String value) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode r : tables.get(table).values()) if (value.equals(text(r, field))) out.add(r);
        return out;
    }

    private List<ObjectNode> newer(String table, long since) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode r : tables.get(table).values()) if (r.path("updateSequenceNumber").asLong() > since) out.add(r);
        return out;
    }

    /** The ServerResponse / ListResponse shape. */
    private ObjectNode page(List<? extends JsonNode> rows) {
        ObjectNode o = json.createObjectNode();
        o.putArray("returnedData").addAll(rows);
        o.put("usn", usn);
        return o;
    }

    private ArrayNode list(ObjectNode row) {
        ArrayNode a = json.createArrayNode();
        if (row != null) a.add(row);
        return a;
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith(PHOTO_PATH)) {
                servePhoto(ex, path.substring(PHOTO_PATH.length()));
                return;
            }
            if ("/li/v2/urlPreview".equals(path)) {
                body = urlPreview(q.get("url"));
            } else {
                JsonNode in = "POST".equals(ex.getRequestMethod()) && !path.equals("/reviews/photo")
                        ? json.readTree(ex.getRequestBody()) : null;
                synchronized (this) {
                    body = route(ex, ex.getRequestMethod(), path.split("/"), q, in);
                }
            }
            if (body == null) code = 204;
        } catch (HttpError e) {
            code = e.code;
            body = status(code, e.getMessage());
        } catch (Exception e) {
            code = 500;
            body = status(code, String.valueOf(e));
        }
        System.out.println("standin: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        byte[] b = body == null ? new byte[0] : json.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private Object route(HttpExchange ex, String method, String[] p, Map<String, String> q, JsonNode in)
            throws IOException, HttpError {
        String a = p.length > 1 ? p[1] : "", b = p.length > 2 ? p[2] : null, c = p.length > 3 ? p[3] : null;
        if ("sync".equals(a) && b != null && c == null && tables.containsKey(b)) {
            if ("GET".equals(method)) return page(newer(b, num(q.get("usn"))));
            List<ObjectNode> saved = new ArrayList<>();
            for (JsonNode row : in) if (row.isObject()) saved.add(save(b, (ObjectNode) row));
            if ("reviews".equals(b) || "reviewcategories".equals(b)) countReviews(saved);
            return page(saved);
        }
        if ("subjectmatters".equals(a) && "bynumber".equals(b)) {
            ObjectNode[] found = findByNumber(q.get("number"));
            return found == null ? null : withNumbers(found[0]);
        }
        if ("POST".equals(method) && "reviews".equals(a) && "photo".equals(b)) return upload(ex);
        switch (method + " /" + a + (b == null ? "" : "/{}") + (c == null ? "" : "/" + c)) {
            case "POST /users": return createUser((ObjectNode) in);
            case "GET /users/{}": return list(find("users", b));
            case "GET /users/{}/reviews": return page(select("reviews", "created_by_user_id", b));
            case "GET /subjectmatters/{}": {
                ObjectNode sm = find("subjectmatters", b);
                return list(sm == null ? null : withNumbers(sm));
            }
            case "GET /subjectmatters/{}/reviews": return page(select("reviews", "subject_matter_uniqueid", b));
            case "GET /subjectmatters/{}/photos": {
                List<ObjectNode> photos = new ArrayList<>();
                for (ObjectNode r : select("reviews", "subject_matter_uniqueid", b)) {
                    if (r.path("hasImage").asBoolean() || !text(r, "imageUri").isEmpty()) photos.add(r);
                }
                return page(photos);
            }
            case "GET /reviews/{}": {
                ObjectNode r = find("reviews", b);
                if (r == null) throw new HttpError(404, "no review " + b);
                return r;
            }
            case "GET /reviewrequests/{}": return list(find("myreviewrequests", b));
            case "GET /lookup": return lookup(q.get("number"));
            case "GET /toppicks": {
                List<ObjectNode> near = search(null, dbl(q.get("lat")), dbl(q.get("lng")), dbl(q.get("distance")));
                int from = (int) Math.min(num(q.get("offset")), near.size());
                int to = (int) Math.min(from + (q.containsKey("limit") ? num(q.get("limit")) : 10), near.size());
                List<ObjectNode> pageRows = new ArrayList<>(near.subList(from, to));
                for (int i = 0; i < pageRows.size(); i++) pageRows.get(i).put("rank", from + i + 1);
                return pageRows;
            }
            case "GET /search/{}":
                if ("business".equals(b)) {
                    return search(q.getOrDefault("q", ""), dbl(q.get("lat")), dbl(q.get("lng")), Double.MAX_VALUE);
                }
                if ("locations".equals(b)) return locations(q.getOrDefault("q", ""));
            case "GET /contacts": return contacts(num(q.get("usn")));
        }
        throw new HttpError(404, "no route " + method + " " + String.join("/", p));
    }

    private ObjectNode status(int code, String message) {
        ObjectNode s = json.createObjectNode();
        s.put("statusCode", code);
        s.put("message", message);
        s.put("public", code == 200 ? "OK" : code == 404 ? "Not found" : "Error");
        return s;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
        return q;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static long num(String s) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static double dbl(String s) {
        try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return Double.NaN; }
    }

    // ---- users, subject matters, numbers

    private ObjectNode createUser(ObjectNode user) {
        save("users", user);
        ObjectNode r = json.createObjectNode();
        r.put("token", UUID.randomUUID().toString().replace("-", ""));
        r.set("user", user);
        return r;
    }

    private static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    /** Same digits, or one number is the other with a country/trunk prefix (at least 7 digits compared). */
    private static boolean sameNumber(String x, String y) {
        if (x.isEmpty() || y.isEmpty()) return false;
        String lng = x.length() >= y.length() ? x : y, sht = lng == x ? y : x;
        return lng.equals(sht) || (sht.length() >= 7 && lng.endsWith(sht.replaceFirst("^0", "")));
    }

    /** {subject matter, number row} for a phone number, or null. */
    private ObjectNode[] findByNumber(String number) {
        String d = digits(number);
        for (ObjectNode n : tables.get("subjectmatternumbers").values()) {
            if (!sameNumber(digits(text(n, "telephonenumber")), d)) continue;
            ObjectNode sm = find("subjectmatters", text(n, "subject_matter_uniqueid"));
            if (sm != null) return new ObjectNode[]{sm, n};
        }
        return null;
    }

    /** A copy of a subject matter with its phone numbers filled in when it carries none. */
    private ObjectNode withNumbers(ObjectNode sm) {
        ObjectNode copy = sm.deepCopy();
        if (copy.path("phoneNumberList").size() == 0) {
            copy.putArray("phoneNumberList").addAll(select("subjectmatternumbers", "subject_matter_uniqueid", key(sm)));
        }
        return copy;
    }

    /** Star counts of a subject matter's reviews: [0] = count, [1..5] = reviews with that many stars, [6] = star sum. */
    private int[] stars(String smId) {
        int[] s = new int[7];
        for (ObjectNode r : select("reviews", "subject_matter_uniqueid", smId)) {
            int st = r.path("stars").asInt();
            if (st < 1 || st > 5) continue;
            s[0]++;
            s[st]++;
            s[6] += st;
        }
        return s;
    }

    /**
     * Re-stamps the categories of saved reviews or review-category rows with reviewCount: how many stored reviews are
     * in each, by a reviewcategories row or by the review's own categories.
     */
    private void countReviews(List<ObjectNode> saved) {
        Set<String> cats = new HashSet<>();
        for (ObjectNode row : saved) {
            cats.add(text(row, "category_uniqueid"));
            for (JsonNode c : row.path("categories")) cats.add(text(c, "category_uniqueid"));
            for (ObjectNode rc : select("reviewcategories", "review_uniqueid", key(row))) cats.add(text(rc, "category_uniqueid"));
        }
        for (String cat : cats) {
            if (find("categories", cat) == null) continue;
            Set<String> reviews = new HashSet<>();
            for (ObjectNode rc : select("reviewcategories", "category_uniqueid", cat)) reviews.add(text(rc, "review_uniqueid"));
            for (ObjectNode r : tables.get("reviews").values()) {
                for (JsonNode c : r.path("categories")) if (cat.equals(text(c, "category_uniqueid"))) reviews.add(key(r));
            }
            reviews.retainAll(tables.get("reviews").keySet());
            save("categories", find("categories", cat).put("reviewCount", reviews.size()));
        }
    }

    private ObjectNode lookup(String number) {
        ObjectNode[] found = findByNumber(number);
        if (found == null) return null;
        ObjectNode caller = withNumbers(found[0]);
        caller.put("telephoneNumber", text(found[1], "telephonenumber"));
        int[] s = stars(key(found[0]));
        ObjectNode rating = caller.putObject("callerRating");
        rating.put("subject_matter_uniqueid", key(found[0]));
        rating.put("subjectmattername", text(found[0], "subjectmattername"));
        rating.put("title", text(found[0], "subjectmattername"));
        rating.put("photopath", text(found[0], "photopath"));
        String[] names = {null, "one_stars", "two_stars", "three_stars", "four_stars", "five_stars"};
        for (int i = 1; i <= 5; i++) rating.put(names[i], s[i]);
        rating.put("ratingsCount", s[0]);
        rating.put("starRating", s[0] == 0 ? 0f : (float) s[6] / s[0]);
        rating.put("lastUpdateDate", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx")
                .format(OffsetDateTime.now(ZoneOffset.UTC)));
        return caller;
    }

    // ---- search

    /** Kilometres between two points (haversine). */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Distance of a subject matter (latitude/longitude, else gps_lat_long "lat,lng") from a point; NaN if unknown. */
    private static double distance(ObjectNode sm, double lat, double lng) {
        double la = dbl(text(sm, "latitude")), lo = dbl(text(sm, "longitude"));
        String[] ll = text(sm, "gps_lat_long").split(",");
        if ((Double.isNaN(la) || Double.isNaN(lo)) && ll.length == 2) {
            la = dbl(ll[0]);
            lo = dbl(ll[1]);
        }
        return km(la, lo, lat, lng);
    }

    /**
     * SubjectMatterSearchResult rows, nearest first: with a name query, the subject matters whose name contains it
     * (case-insensitive; those without a known distance last); without one, those within maxKm.
     */
    private List<ObjectNode> search(String name, double lat, double lng, double maxKm) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode sm : tables.get("subjectmatters").values()) {
            double d = distance(sm, lat, lng);
            boolean hit = name == null ? d <= maxKm
                    : text(sm, "subjectmattername").toLowerCase().contains(name.toLowerCase()) && !name.isEmpty();
            if (!hit) continue;
            ObjectNode r = withNumbers(sm);
            if (!Double.isNaN(d)) r.put("distance", (float) d);
            int[] s = stars(key(sm));
            r.put("ratingsCount", s[0]);
            r.put("starRating", s[0] == 0 ? 0f : (float) s[6] / s[0]);
            r.put("rs_score", r.get("starRating").floatValue());
            out.add(r);
        }
        out.sort(Comparator.comparingDouble(r -> r.has("distance") ? r.get("distance").asDouble() : Double.MAX_VALUE));
        return out;
    }

    /** AutocompletePrediction rows for the stored addresses that contain the query. */
    private ArrayNode locations(String query) {
        Set<String> addresses = new LinkedHashSet<>();
        for (String t : new String[]{"subjectmatters", "users", "reviews"}) {
            for (ObjectNode r : tables.get(t).values()) {
                for (String f : new String[]{"address", "gps_full_address"}) {
                    String v = text(r, f);
                    if (!query.isEmpty() && v.toLowerCase().contains(query.toLowerCase())) addresses.add(v);
                }
            }
        }
        ArrayNode out = json.createArrayNode();
        for (String addr : addresses) {
            ObjectNode p = out.addObject();
            String id = UUID.nameUUIDFromBytes(addr.getBytes(StandardCharsets.UTF_8)).toString();
            p.put("description", addr);
            p.put("id", id);
            p.put("place_id", id);
            p.put("reference", id);
            p.putArray("matched_substrings").addObject()
                    .put("offset", addr.toLowerCase().indexOf(query.toLowerCase())).put("length", query.length());
            ArrayNode terms = p.putArray("terms");
            int at = 0;
            for (String part : addr.split(",")) {
                String v = part.trim();
                terms.addObject().put("offset", addr.indexOf(v, at)).put("value", v);
                at += part.length() + 1;
            }
            p.putArray("types").add("geocode");
            if (out.size() == 10) break;
        }
        return out;
    }

    /** UserContact rows for the users and subject-matter numbers changed after usn. */
    private ObjectNode contacts(long since) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode u : newer("users", since)) {
            if (text(u, "mobileNo").isEmpty()) continue;
            ObjectNode c = contact("user-" + key(u), u.path("updateSequenceNumber").asLong(), text(u, "mobileNo"),
                    "mobile", text(u, "name"), text(u, "avatarURL"));
            c.put("other_user_id", key(u));
            rows.add(c);
        }
        for (ObjectNode n : tables.get("subjectmatternumbers").values()) {
            ObjectNode sm = find("subjectmatters", text(n, "subject_matter_uniqueid"));
            long changed = Math.max(n.path("updateSequenceNumber").asLong(),
                    sm == null ? 0 : sm.path("updateSequenceNumber").asLong());
            if (sm == null || changed <= since || text(n, "telephonenumber").isEmpty()) continue;
            ObjectNode c = contact("number-" + key(n), changed, text(n, "telephonenumber"), text(n, "phonetype"),
                    text(sm, "subjectmattername"), text(sm, "photopath"));
            c.put("subject_matter_user_id", key(sm));
            rows.add(c);
        }
        return page(rows);
    }

    private ObjectNode contact(String id, long rowUsn, String number, String type, String name, String photo) {
        ObjectNode c = json.createObjectNode();
        c.put("uniqueID", id);
        c.put("updateSequenceNumber", rowUsn);
        c.put("phonenumber", number);
        c.put("phonetype", type);
        c.put("contactname", name);
        c.put("photoUrl", photo.isEmpty() ? null : photo);
        return c;
    }

    // ---- photos

    /** Stores the multipart part "image" and answers a ResponseStatus whose path serves it back. */
    private ObjectNode upload(HttpExchange ex) throws IOException, HttpError {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) throw new HttpError(400, "multipart/form-data expected");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
            int head = pos + delim.length, start = indexOf(body, crlf2, head);
            int end = start < 0 ? -1 : indexOf(body, delim, start + 4);
            if (end < 0) break;
            String headers = new String(body, head, start - head, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"image\"")) {
                String id = UUID.randomUUID().toString().replace("-", "");
                Files.write(photoDir.resolve(id), Arrays.copyOfRange(body, start + 4, end - 2)); // drop the CRLF before the delimiter
                uploads.add(id);
                ObjectNode s = status(200, "stored " + (end - 2 - start - 4) + " bytes");
                s.put("path", PHOTO_PATH + id);
                return s;
            }
            pos = end;
        }
        throw new HttpError(400, "no part named image");
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Serves an upload by its id, or the photo of the review whose uniqueID is id. */
    private void servePhoto(HttpExchange ex, String id) throws IOException {
        String name = id;
        synchronized (this) {
            if (!uploads.contains(name)) {
                String uri = text(find("reviews", id), "imageUri");
                name = uri.substring(uri.lastIndexOf('/') + 1);
            }
            if (!uploads.contains(name)) name = null;
        }
        byte[] b = name == null ? null : Files.readAllBytes(photoDir.resolve(name));
        System.out.println("standin: GET " + PHOTO_PATH + id + " -> " + (b == null ? 404 : 200));
        if (b == null) {
            byte[] e = json.writeValueAsBytes(status(404, "no photo " + id));
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(404, e.length);
            ex.getResponseBody().write(e);
        } else {
            boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            boolean gif = b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F';
            ex.getResponseHeaders().set("Content-Type", png ? "image/png" : gif ? "image/gif" : "image/jpeg");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        }
        ex.close();
    }

    // ---- link preview

    /** UrlPreviewResponse for a page on this machine's loopback: its title, description and og:image. */
    private ObjectNode urlPreview(String url) {
        ObjectNode out = json.createObjectNode();
        out.put("contentScrapingStatus", "FAILED");
        try {
            URL u = new URL(url);
            if (!u.getProtocol().startsWith("http") || !InetAddress.getByName(u.getHost()).isLoopbackAddress()) return out;
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            String html;
            try (InputStream in = c.getInputStream()) {
                html = new String(in.readNBytes(1 << 20), StandardCharsets.UTF_8);
            }
            Matcher t = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
            String image = meta(html, "og:image");
            ObjectNode d = out.putObject("contentScrapedData");
            d.put("contentUrl", c.getURL().toString());
            d.put("originalUrl", url);
            d.put("contentTitle", t.find() ? unescape(t.group(1).trim()) : meta(html, "og:title"));
            String summary = meta(html, "description");
            d.put("contentSummary", summary != null ? summary : meta(html, "og:description"));
            ArrayNode images = d.putArray("contentImages");
            if (image != null) images.addObject().put("originalImageUrl", new URL(c.getURL(), image).toString());
            out.put("contentScrapingStatus", "SUCCEEDED");
        } catch (Exception e) {
            out.remove("contentScrapedData");
        }
        return out;
    }

    /** The content of the first meta tag whose name or property is the given one. */
    private static String meta(String html, String name) {
        Matcher m = Pattern.compile("<meta\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        while (m.find()) {
            String n = attr(m.group(), "property");
            if (n == null) n = attr(m.group(), "name");
            if (name.equalsIgnoreCase(n)) return attr(m.group(), "content");
        }
        return null;
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? unescape(m.group(2) != null ? m.group(2) : m.group(3)) : null;
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&amp;", "&");
    }
}
