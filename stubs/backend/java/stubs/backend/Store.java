// The backend stand-in for the app's server, which can't be had: the data it holds. Staff data
// (states, cities, brands, models, auctions and items, agents, banners, loan banners, terms, app
// settings) is loaded from the seed file; everything else is created by requests.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Keeps every table as an in-memory list of JSON rows. The constructor reads the seed file into
 * states and cities, brands and models, auctions with their items, agents, banners, loan banners
 * and terms. It makes relative paths absolute URLs on base and sets auction start and end times as
 * hour offsets from the machine's time at load. add numbers the rows of each list from 1 as string
 * ids. clock adds the static skew, which each new Store resets, to the machine's time. Auction
 * state, plan expiry, ages and settleWins read it, and settleWins records at most one win per
 * closed item.
 */
final class Store {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    final String base;
    final Path uploads;
    final JsonObject settings;
    final List<JsonObject> users = new ArrayList<>(), states = new ArrayList<>(), cities = new ArrayList<>(),
            brands = new ArrayList<>(), models = new ArrayList<>(), auctions = new ArrayList<>(),
            items = new ArrayList<>(), bids = new ArrayList<>(), auctionWish = new ArrayList<>(),
            wins = new ArrayList<>(), emd = new ArrayList<>(), listings = new ArrayList<>(),
            listingImages = new ArrayList<>(), listingWish = new ArrayList<>(), offers = new ArrayList<>(),
            comments = new ArrayList<>(), replies = new ArrayList<>(), agents = new ArrayList<>(),
            reviews = new ArrayList<>(), reviewReports = new ArrayList<>(), loans = new ArrayList<>(),
            dsa = new ArrayList<>(), feedback = new ArrayList<>(), loanEnquiries = new ArrayList<>(),
            payments = new ArrayList<>(), banners = new ArrayList<>(), loanBanners = new ArrayList<>(),
            downloads = new ArrayList<>(), notifications = new ArrayList<>(), terms = new ArrayList<>();
    /** Registrations waiting for their OTP, keyed by phone. */
    final Map<String, JsonObject> pendingRegs = new HashMap<>();
    /** Unused OTPs keyed by phone or e-mail; lastOtps keeps every last one issued (for tests). */
    final Map<String, String> otps = new HashMap<>(), lastOtps = new HashMap<>();
    private final Map<List<JsonObject>, Integer> seq = new IdentityHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** How far the stand-in's clock runs ahead of the machine's (BackendServer.passTime); 0 for a new store. */
    static volatile Duration skew = Duration.ZERO;

    Store(String base, Path seedFile, Path uploads) throws IOException {
        this.base = base;
        skew = Duration.ZERO;
        this.uploads = uploads;
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        settings = seed.getAsJsonObject("settings");
        String now = now();
        for (JsonElement e : seed.getAsJsonArray("states")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject st = add(states, obj("name", str(s, "name")));
            for (JsonElement c : s.getAsJsonArray("cities"))
                add(cities, obj("name", c.getAsString(), "state_id", str(st, "id")));
        }
        for (JsonElement e : seed.getAsJsonArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject br = add(brands, obj("name", str(b, "name")));
            for (JsonElement m : b.getAsJsonArray("models"))
                add(models, obj("name", m.getAsString(), "brand_id", str(br, "id")));
        }
        LocalDateTime loaded = LocalDateTime.now().withNano(0);
        for (JsonElement e : seed.getAsJsonArray("auctions")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            JsonArray lots = a.remove("items").getAsJsonArray();
            long start = Math.round(a.remove("start_in_hours").getAsDouble() * 3600);
            long end = Math.round(a.remove("end_in_hours").getAsDouble() * 3600);
            a.addProperty("start_date", loaded.plusSeconds(start).format(TS));
            a.addProperty("end_date", loaded.plusSeconds(end).format(TS));
            a.addProperty("created_at", loaded.plusSeconds(Math.min(start, 0)).minusDays(1).format(TS));
            a.addProperty("bid_report_url", url(str(a, "bid_report_url")));
            add(auctions, a);
            for (JsonElement l : lots) {
                JsonObject it = l.getAsJsonObject().deepCopy();
                it.addProperty("auction_id", str(a, "id"));
                it.add("images", urls(it.remove("images").getAsJsonArray()));
                JsonElement val = it.remove("valuation_links");
                it.addProperty("valuation_link", val == null ? "" : urls(val.getAsJsonArray()).toString());
                it.addProperty("created_at", str(a, "created_at"));
                it.addProperty("updated_at", str(a, "created_at"));
                add(items, it);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("agents")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"image", "kyc_front_id", "kyc_back_id"}) a.addProperty(k, url(str(a, k)));
            a.addProperty("login_id", "0");
            a.addProperty("is_active", "1");
            a.addProperty("created_at", now);
            a.addProperty("updated_at", now);
            add(agents, a);
        }
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("image", url(str(b, "image")));
            b.addProperty("redirect_url", url(str(b, "redirect_url")));
            b.addProperty("created_at", now);
            b.addProperty("updated_at", now);
            add(banners, b);
        }
        for (JsonElement e : seed.getAsJsonArray("loan_banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("banner_image", url(str(b, "banner_image")));
            add(loanBanners, b);
        }
        for (JsonElement e : seed.getAsJsonArray("terms")) add(terms, e.getAsJsonObject().deepCopy());
    }

    // ---- rows -------------------------------------------------------------------------------

    /** Gives the row the next id of its table and appends it. */
    JsonObject add(List<JsonObject> table, JsonObject row) {
        int id = seq.merge(table, 1, Integer::sum);
        row.addProperty("id", String.valueOf(id));
        table.add(row);
        return row;
    }

    static JsonObject find(List<JsonObject> table, Predicate<JsonObject> p) {
        for (JsonObject o : table) if (p.test(o)) return o;
        return null;
    }

    static List<JsonObject> filter(List<JsonObject> table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table) if (p.test(o)) out.add(o);
        return out;
    }

    static JsonObject byId(List<JsonObject> table, String id) {
        return find(table, o -> str(o, "id").equals(id));
    }

    /** A string value; "" when absent or JSON null. */
    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Builds an object from key/value pairs; a null value becomes JSON null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    /** Copies the listed keys (missing ones as JSON null). */
    static JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, row.has(k) ? row.get(k).deepCopy() : JsonNull.INSTANCE);
        return o;
    }

    // ---- users ------------------------------------------------------------------------------

    JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : find(users, u -> token.equals(str(u, "token")));
    }

    JsonObject user(String id) {
        return byId(users, id);
    }

    JsonObject userByPhone(String phone) {
        return find(users, u -> str(u, "phone").equals(phone));
    }

    JsonObject userByEmail(String email) {
        return find(users, u -> str(u, "email").equalsIgnoreCase(email));
    }

    String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) sb.append("0123456789abcdef".charAt(random.nextInt(16)));
        return sb.toString();
    }

    /** Issues a fresh single-use 4-digit OTP for a phone or e-mail and prints it. */
    String issueOtp(String key) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(key, otp);
        lastOtps.put(key, otp);
        System.out.println("[backend] OTP for " + key + ": " + otp);
        return otp;
    }

    /** A user's photo, or the placeholder when none is uploaded. */
    String userImage(JsonObject u) {
        String img = str(u, "image");
        return img.isEmpty() ? url(settings.get("default_user_image").getAsString()) : img;
    }

    /** A plan ("auction", "lifetime", "rto", "insurance") counts as paid until its expiry day. */
    static boolean planActive(JsonObject u, String plan) {
        String exp = str(u, "plan_" + plan);
        return !exp.isEmpty() && !LocalDate.parse(exp).isBefore(clock().toLocalDate());
    }

    static String planExpiry(JsonObject u, String plan) {
        String exp = str(u, "plan_" + plan);
        return exp.isEmpty() ? "" : LocalDate.parse(exp).format(DMY);
    }

    /** "1" while an auction or lifetime plan is active. */
    static String membership(JsonObject u) {
        return u != null && (planActive(u, "auction") || planActive(u, "lifetime")) ? "1" : "0";
    }

    void notify(String loginId, String type, String commonId, String text) {
        add(notifications, obj("login_id", loginId, "common_id", commonId, "type", type, "msg_type", "latest",
                "comment", text, "keyvalue", "empty", "position", "empty", "time", now()));
    }

    // ---- auctions ---------------------------------------------------------------------------

    static LocalDateTime time(String ts) {
        return LocalDateTime.parse(ts, TS);
    }

    /** "live" (started, not ended), "upcoming" (not started) or "closed". */
    static String auctionState(JsonObject a) {
        LocalDateTime now = clock();
        if (now.isBefore(time(str(a, "start_date")))) return "upcoming";
        return now.isBefore(time(str(a, "end_date"))) ? "live" : "closed";
    }

    List<JsonObject> itemBids(String itemId) {
        return filter(bids, b -> str(b, "item_id").equals(itemId));
    }

    /** The highest bid on an item (the latest among equal amounts), or null. */
    JsonObject topBid(String itemId) {
        JsonObject top = null;
        for (JsonObject b : itemBids(itemId))
            if (top == null || b.get("amount").getAsLong() >= top.get("amount").getAsLong()) top = b;
        return top;
    }

    /** Turns every closed auction's top bid into a win for its bidder (once per item). */
    void settleWins() {
        for (JsonObject it : items) {
            JsonObject a = byId(auctions, str(it, "auction_id"));
            if (a == null || !auctionState(a).equals("closed")) continue;
            if (find(wins, w -> str(w, "item_id").equals(str(it, "id"))) != null) continue;
            JsonObject top = topBid(str(it, "id"));
            if (top != null)
                add(wins, obj("item_id", str(it, "id"), "login_id", str(top, "login_id"), "amount", str(top, "amount"),
                        "deleted", "0", "created_at", str(a, "end_date")));
        }
    }

    // ---- files and urls ---------------------------------------------------------------------

    /** Absolute URL for a path served here ("static/x.png" → http://127.0.0.1:port/static/x.png). */
    String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path == null ? "" : path;
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    private JsonArray urls(JsonArray paths) {
        JsonArray out = new JsonArray();
        for (JsonElement p : paths) out.add(url(p.getAsString()));
        return out;
    }

    /** Stores an uploaded file under the uploads folder and returns its URL. */
    String save(Multipart.FilePart f) throws IOException {
        String clean = f.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        if (clean.isEmpty() || clean.startsWith(".")) clean = "file" + clean;
        String name = random.nextInt(Integer.MAX_VALUE) + "-" + clean;
        Files.write(uploads.resolve(name), f.data);
        return url("uploads/" + name);
    }

    // ---- time -------------------------------------------------------------------------------

    /** The stand-in's time: the machine's, moved on by skew. */
    static LocalDateTime clock() {
        return LocalDateTime.now().plus(skew);
    }

    static String now() {
        return clock().format(TS);
    }

    /** Age text of a timestamp, e.g. "2 days", "5 hours", "just now". */
    static String age(String ts) {
        LocalDateTime t = time(ts), now = clock();
        long d = ChronoUnit.DAYS.between(t, now), h = ChronoUnit.HOURS.between(t, now), m = ChronoUnit.MINUTES.between(t, now);
        if (d > 0) return d + (d == 1 ? " day" : " days");
        if (h > 0) return h + (h == 1 ? " hour" : " hours");
        if (m > 0) return m + (m == 1 ? " minute" : " minutes");
        return "just now";
    }
}
