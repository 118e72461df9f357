// The backend stand-in for the app's server, which can't be had: one handler per path. Every answer
// is the JSON envelope (status, code, message, data) computed from the Store.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.backend.Store.byId;
import static stubs.backend.Store.filter;
import static stubs.backend.Store.find;
import static stubs.backend.Store.now;
import static stubs.backend.Store.obj;
import static stubs.backend.Store.pick;
import static stubs.backend.Store.str;

final class Api {

    /** A refused request, answered with status false, this code and the message. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        JsonObject run(Multipart p, JsonObject me) throws Exception;
    }

    static final String[] AUCTION_KEYS = {"id", "auction_key", "title", "mode", "start_date", "end_date", "state",
            "category", "city", "venue", "created_at", "bid_report_url"};
    static final String[] ITEM_KEYS = {"id", "auction_id", "base_price", "contract_no", "yard_name", "yard_code",
            "yard_city", "yard_region", "yard_state", "make", "chassis_desc", "ppt", "rc_no", "vehicle_registered",
            "engine_no", "chassis_no", "yom", "reposs_date", "days_in_stock", "rc_avaliable_status", "valuation_link",
            "fuel_type", "vd_contact_person", "vd_contact_number", "remark", "stock_status", "created_at",
            "updated_at", "images"};
    static final String[] ITEM_SEARCH = {"make", "chassis_desc", "rc_no", "contract_no", "yard_name", "yard_city",
            "yard_state", "yom", "fuel_type", "chassis_no", "engine_no"};
    static final String[] AUCTION_SEARCH = {"title", "auction_key", "category", "city", "state", "venue"};
    static final String[] LISTING_FIELDS = {"vehical_type", "brand", "model", "year", "type", "fuel", "km",
            "no_of_owner", "price", "location", "state", "name_of_transfer", "description", "finance", "insurance",
            "insurance_date", "urgent_sell"};
    static final String[] LISTING_SEARCH = {"vehical_type", "brand", "model", "year", "type", "fuel", "location",
            "state", "description"};
    static final String[] AGENT_KEYS = {"id", "login_id", "name", "phone", "email", "state", "city", "rto_area",
            "kyc_front_id", "kyc_back_id", "image", "type", "is_active", "created_at", "updated_at"};
    static final String[] AGENT_SEARCH = {"name", "phone", "email", "state", "city", "rto_area"};
    static final String[] DOCS = {"pan_front_id", "pan_back_id", "adhar_front_id", "adhar_back_id"};
    static final String[] PLANS = {"auction", "lifetime", "rto", "insurance"};
    /** Paths a guest (empty token, LOGIN_TYPE "skip") browses; answered as for a user with no data. */
    static final List<String> GUEST = List.of("payments", "auctions", "live_auctions", "auction/detail", "item/detail",
            "vehical/bazar/list", "vehical/bazar/detail", "vehical/bazar/comment/list");

    private final Store st;
    private final Map<String, Handler> open = new HashMap<>(), auth = new HashMap<>();

    Api(Store st) {
        this.st = st;
        auth.put("add-agent-review", this::addAgentReview);
        auth.put("add-wishlist", this::addWishlist);
        auth.put("add/vehical/bazar", this::addListing);
        auth.put("add/vehical/bazar/comment", this::addComment);
        auth.put("agent-by-type/list", (p, me) -> agentList(p, me, true));
        auth.put("agent-review", this::agentReviews);
        auth.put("agent/detail", this::agentDetail);
        auth.put("agent/list", (p, me) -> agentList(p, me, false));
        auth.put("auction/detail", this::auctionDetail);
        auth.put("auctions", this::auctions);
        auth.put("brand/list", this::brands);
        auth.put("buyer/vehical/bazar", this::buyerListings);
        auth.put("change/email/phone", this::changeEmailPhone);
        open.put("check_app_update", (p, me) -> ok("Latest app version", st.settings.get("app_version_code")));
        auth.put("city/list", this::cities);
        auth.put("dashboard", this::dashboard);
        auth.put("delete-agent-review", this::deleteReview);
        auth.put("deleteWinBid", this::deleteWin);
        auth.put("document-list", this::documents);
        auth.put("dsa-product/apply", this::dsaApply);
        auth.put("end_transaction", this::emdHistory);
        open.put("getBanners", this::banners);
        open.put("getHomeAsset", this::homeAsset);
        open.put("increaseAppDownloadCount", this::downloadCount);
        auth.put("item/bid", this::bid);
        auth.put("item/detail", this::itemDetail);
        auth.put("live_auctions", this::liveAuctions);
        auth.put("loan/apply", this::loanApply);
        auth.put("model/list", this::models);
        auth.put("myWins", this::myWins);
        auth.put("offers", this::offers);
        auth.put("payments", this::payments);
        auth.put("remove-wishlist", this::removeWishlist);
        auth.put("remove/bazar/image", this::removeImage);
        auth.put("remove/vehical/bazar", this::removeListing);
        auth.put("report-agent-review", this::reportReview);
        open.put("state/list", this::states);
        auth.put("submit/feedback", this::feedback);
        auth.put("submit/loan", this::loanEnquiry);
        auth.put("update-payment-status", this::updatePayment);
        auth.put("update/vehical/bazar", this::updateListing);
        auth.put("upload-document", this::uploadDocument);
        auth.put("user/logout", this::logout);
        auth.put("user/profile", this::profile);
        open.put("user/testing/register", this::register);
        auth.put("vehical-bazar/add-wishlist", this::addListingWish);
        auth.put("vehical-bazar/remove-wishlist", this::removeListingWish);
        auth.put("vehical-bazar/wishlist", this::listingWishlist);
        auth.put("vehical/bazar/comment/list", this::commentList);
        auth.put("vehical/bazar/detail", this::listingDetail);
        auth.put("vehical/bazar/list", this::listingList);
        auth.put("vehical/bazar/offer", this::makeOffer);
        auth.put("vehical/bazar/soldout", this::soldOut);
        auth.put("wishlist", this::wishlist);
        // paths of the sign-in and other screens missing from the app's sources (PATHS.md)
        open.put("user/login", this::login);
        open.put("user/verify-otp", this::verifyOtp);
        auth.put("user/update-profile", this::updateProfile);
        auth.put("user/change-password", this::changePassword);
        auth.put("notification/list", this::notificationList);
        auth.put("cms/terms", (p, me) -> ok("Terms and conditions", obj("terms", arr(st.terms, t -> pick(t, "title", "description")))));
        auth.put("vehical/bazar/comment/reply", this::reply);
        auth.put("agent/add", this::addAgent);
    }

    /** Answers one request; the caller is the user whose token is in the X-Authorization header. */
    JsonObject handle(String path, Multipart p, String authorization) {
        synchronized (st) {
            String token = authorization == null ? "" : authorization.trim().replaceFirst("(?i)^Bearer\\s*", "");
            JsonObject me = st.userByToken(token);
            try {
                Handler h = auth.get(path);
                if (h != null && me == null && !(token.isEmpty() && GUEST.contains(path))) return fail("403", "Your session has expired, please log in again");
                if (h == null) h = open.get(path);
                if (h == null) return fail("404", "Unknown path: " + path);
                return h.run(p, me);
            } catch (Fail f) {
                JsonObject o = fail(f.code, f.getMessage());
                o.addProperty("membership", Store.membership(me));
                return o;
            } catch (Exception e) {
                e.printStackTrace();
                return fail("500", "Server error: " + e);
            }
        }
    }

    // ---- envelope and helpers ---------------------------------------------------------------

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = obj("status", "true", "code", "200", "message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject fail(String code, String message) {
        return obj("status", "false", "code", code, "message", message);
    }

    static Fail bad(String message) {
        return new Fail("400", message);
    }

    static Fail missing(String what) {
        return new Fail("404", what + " not found");
    }

    interface Mapper {
        JsonObject map(JsonObject o);
    }

    static JsonArray arr(List<JsonObject> rows, Mapper m) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(m.map(r));
        return a;
    }

    static String need(Multipart p, String key, String what) {
        String v = p.get(key);
        if (v.isEmpty()) throw bad(what + " is required");
        return v;
    }

    static long amount(String v, String what) {
        try {
            double d = Double.parseDouble(v.replace(",", "").trim());
            if (d > 0 && d < 1e13) return Math.round(d);
        } catch (NumberFormatException ignored) {
        }
        throw bad("Enter a valid " + what);
    }

    static String phone10(Multipart p, String key) {
        String v = p.get(key);
        if (!v.matches("\\d{10}")) throw bad("Enter a valid 10-digit mobile number");
        return v;
    }

    /** Every word of the search text must occur in one of the keys ("" matches all). */
    static boolean matches(String q, JsonObject row, String... keys) {
        if (q.isEmpty()) return true;
        StringBuilder text = new StringBuilder();
        for (String k : keys) text.append(str(row, k).toLowerCase(Locale.ROOT)).append(' ');
        for (String w : q.toLowerCase(Locale.ROOT).split("\\s+"))
            if (!w.isEmpty() && !text.toString().contains(w)) return false;
        return true;
    }

    /** Page n (1-based) of size rows; an unreadable n counts as 1. */
    static List<JsonObject> page(List<JsonObject> all, String n, int size) {
        int p = 1;
        try {
            p = Math.max(1, Integer.parseInt(n.trim()));
        } catch (NumberFormatException ignored) {
        }
        int from = (p - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static List<JsonObject> limit(List<JsonObject> all, String n) {
        try {
            int l = Integer.parseInt(n.trim());
            if (l >= 0 && l < all.size()) return new ArrayList<>(all.subList(0, l));
        } catch (NumberFormatException ignored) {
        }
        return all;
    }

    int pageSize() {
        return st.settings.get("page_size").getAsInt();
    }

    static String id(JsonObject o) {
        return str(o, "id");
    }

    static boolean mine(JsonObject row, JsonObject me) {
        return str(row, "login_id").equals(id(me));
    }

    // ---- shapes -----------------------------------------------------------------------------

    JsonObject auction(JsonObject a) {
        JsonObject o = pick(a, AUCTION_KEYS);
        o.addProperty("status", Store.auctionState(a));
        o.addProperty("no_of_items", String.valueOf(filter(st.items, i -> str(i, "auction_id").equals(id(a))).size()));
        return o;
    }

    /** ITEM + image, stock_status, is_wish, auction_id, updated_at for the caller. */
    JsonObject item(JsonObject it, JsonObject me) {
        JsonObject o = pick(it, ITEM_KEYS);
        JsonObject top = st.topBid(id(it));
        o.addProperty("bid_amount", top == null ? str(it, "base_price") : str(top, "amount"));
        String reposs = str(it, "reposs_date");
        if (reposs.length() >= 10) {
            long days = ChronoUnit.DAYS.between(LocalDate.parse(reposs.substring(0, 10)), Store.clock().toLocalDate());
            o.addProperty("days_in_stock", String.valueOf(days));
        }
        JsonArray images = it.getAsJsonArray("images");
        o.addProperty("image", images.size() > 0 ? images.get(0).getAsString() : "");
        o.addProperty("is_wish", find(st.auctionWish, w -> mine(w, me) && str(w, "item_id").equals(id(it))) != null ? "1" : "0");
        return o;
    }

    JsonObject itemById(String itemId) {
        JsonObject it = byId(st.items, itemId);
        if (it == null) throw missing("Auction item");
        return it;
    }

    /** LISTING + sold_mark, offers (highest), vehicle_last_offer, last_offer (caller's highest). */
    JsonObject listing(JsonObject l, JsonObject me) {
        JsonObject o = pick(l, "id", "login_id", "vehical_type", "brand", "model", "year", "type", "fuel", "km",
                "no_of_owner", "price", "location", "state", "name_of_transfer", "description", "finance", "insurance",
                "insurance_date", "urgent_sell", "sold_mark", "is_active", "created_at", "updated_at");
        if (str(l, "insurance_date").isEmpty()) o.add("insurance_date", null);
        o.addProperty("is_wish", find(st.listingWish, w -> mine(w, me) && str(w, "listing_id").equals(id(l))) != null ? "1" : "0");
        o.add("images", arr(filter(st.listingImages, i -> str(i, "listing_id").equals(id(l))), i -> pick(i, "id", "url")));
        Long top = null, own = null;
        for (JsonObject f : filter(st.offers, f -> str(f, "listing_id").equals(id(l)))) {
            long a = f.get("amount").getAsLong();
            if (top == null || a > top) top = a;
            if (mine(f, me) && (own == null || a > own)) own = a;
        }
        o.addProperty("offers", top == null ? "0" : top.toString());
        o.addProperty("vehicle_last_offer", top == null ? "0" : top.toString());
        o.addProperty("last_offer", own == null ? "" : own.toString());
        return o;
    }

    JsonObject listingById(String listingId) {
        JsonObject l = byId(st.listings, listingId);
        if (l == null) throw missing("Vehicle");
        return l;
    }

    JsonObject ownListing(String listingId, JsonObject me) {
        JsonObject l = listingById(listingId);
        if (!mine(l, me)) throw bad("This vehicle is not listed by you");
        return l;
    }

    static String title(JsonObject l) {
        return (str(l, "brand") + " " + str(l, "model") + " " + str(l, "year")).trim();
    }

    JsonObject comment(JsonObject c) {
        JsonObject u = st.user(str(c, "login_id"));
        JsonArray replay = arr(filter(st.replies, r -> str(r, "comment_id").equals(id(c))), r -> {
            JsonObject ru = st.user(str(r, "login_id"));
            return obj("id", id(r), "name", str(ru, "name"), "image", st.userImage(ru), "comments", str(r, "text"));
        });
        return obj("comment", str(c, "text"), "image", st.userImage(u), "name", str(u, "name"), "comments", str(c, "text"),
                "comment_id", id(c), "day", Store.age(str(c, "created_at")), "replay", replay);
    }

    List<JsonObject> listingComments(JsonObject l) {
        return filter(st.comments, c -> str(c, "listing_id").equals(id(l)));
    }

    JsonObject agent(JsonObject a) {
        JsonObject o = pick(a, AGENT_KEYS);
        List<JsonObject> rs = filter(st.reviews, r -> str(r, "agent_id").equals(id(a)));
        double sum = 0;
        for (JsonObject r : rs) sum += Double.parseDouble(str(r, "rate"));
        o.addProperty("rating", rs.isEmpty() ? 0.0 : Math.round(sum / rs.size() * 10) / 10.0);
        return o;
    }

    JsonObject agentById(String agentId) {
        JsonObject a = byId(st.agents, agentId);
        if (a == null) throw missing("Agent");
        return a;
    }

    JsonObject review(JsonObject r) {
        JsonObject u = st.user(str(r, "login_id"));
        return obj("id", id(r), "comment", str(r, "comment"), "image", st.userImage(u), "name", str(u, "name"), "rate", str(r, "rate"));
    }

    List<JsonObject> agentReviewRows(JsonObject a) {
        List<JsonObject> rs = filter(st.reviews, r -> str(r, "agent_id").equals(id(a)));
        rs.sort(Comparator.comparing((JsonObject r) -> Integer.parseInt(id(r))).reversed());
        return rs;
    }

    static boolean covers(JsonObject agent, String type) {
        String t = str(agent, "type");
        return t.equalsIgnoreCase(type) || t.equalsIgnoreCase("both");
    }

    // ---- auctions ---------------------------------------------------------------------------

    JsonObject auctionLists(Multipart p, boolean paged) {
        String q = p.get("search");
        List<JsonObject> live = filter(st.auctions, a -> Store.auctionState(a).equals("live") && matches(q, a, AUCTION_SEARCH));
        List<JsonObject> upcoming = filter(st.auctions, a -> Store.auctionState(a).equals("upcoming") && matches(q, a, AUCTION_SEARCH));
        if (p.get("sort").equalsIgnoreCase("home")) live.sort(Comparator.comparing(a -> str(a, "end_date")));
        else live.sort(Comparator.comparing((JsonObject a) -> str(a, "start_date")).reversed());
        upcoming.sort(Comparator.comparing(a -> str(a, "start_date")));
        if (paged) {
            live = page(live, p.get("page_number"), pageSize());
            upcoming = page(upcoming, p.get("page_number"), pageSize());
        }
        return obj("live_auctions", arr(limit(live, p.get("limit")), this::auction),
                "upcoming_auctions", arr(limit(upcoming, p.get("limit")), this::auction));
    }

    JsonObject auctions(Multipart p, JsonObject me) {
        return ok("Auctions", auctionLists(p, false));
    }

    JsonObject liveAuctions(Multipart p, JsonObject me) {
        return ok("Auctions", auctionLists(p, true));
    }

    JsonObject auctionDetail(Multipart p, JsonObject me) {
        JsonObject a = byId(st.auctions, p.get("auction_id"));
        if (a == null) throw missing("Auction");
        String q = p.get("search");
        List<JsonObject> its = filter(st.items, i -> str(i, "auction_id").equals(id(a)) && matches(q, i, ITEM_SEARCH));
        JsonObject info = obj("id", id(a), "title", str(a, "title"), "status", Store.auctionState(a),
                "end_date", str(a, "end_date"), "membership", Store.membership(me));
        return ok("Auction items", obj("auction_info", info, "items", arr(its, i -> item(i, me))));
    }

    JsonObject itemDetail(Multipart p, JsonObject me) {
        st.settleWins();
        JsonObject it = itemById(p.get("item_id"));
        JsonObject a = byId(st.auctions, str(it, "auction_id"));
        List<JsonObject> myBids = filter(st.itemBids(id(it)), b -> mine(b, me));
        JsonObject top = st.topBid(id(it));
        String winning;
        if (myBids.isEmpty()) winning = "NA";
        else if (Store.auctionState(a).equals("closed")) winning = mine(top, me) ? "Won" : "Lost";
        else winning = mine(top, me) ? "Winning" : "Outbid";
        String last = myBids.isEmpty() ? "0" : str(myBids.get(myBids.size() - 1), "amount");
        String left = String.valueOf(Math.max(0, st.settings.get("bids_per_item").getAsInt() - myBids.size()));
        JsonObject info = item(it, me);
        JsonObject data = obj("item_info", info);
        for (JsonObject o : new JsonObject[]{info, data}) {
            o.addProperty("last_bid_amount", last);
            o.addProperty("winning_status", winning);
            o.addProperty("available_bids", left);
            o.addProperty("membership", Store.membership(me));
        }
        return ok("Item detail", data);
    }

    JsonObject bid(Multipart p, JsonObject me) {
        JsonObject it = itemById(p.get("item_id"));
        JsonObject a = byId(st.auctions, str(it, "auction_id"));
        String state = Store.auctionState(a);
        if (state.equals("upcoming")) throw bad("This auction has not started yet");
        if (state.equals("closed")) throw bad("This auction is closed");
        long amt = amount(p.get("amount"), "bid amount");
        int used = filter(st.itemBids(id(it)), b -> mine(b, me)).size();
        if (used >= st.settings.get("bids_per_item").getAsInt()) throw bad("You don't have any bids left on this item");
        JsonObject top = st.topBid(id(it));
        long base = amount(str(it, "base_price"), "base price");
        if (top == null && amt < base) throw bad("Your bid must be at least ₹" + base);
        if (top != null && amt <= top.get("amount").getAsLong()) throw bad("Your bid must be more than ₹" + str(top, "amount"));
        st.add(st.bids, obj("item_id", id(it), "login_id", id(me), "amount", amt, "created_at", now()));
        st.notify(id(me), "auction", id(it), "Your bid of ₹" + amt + " on " + str(it, "make") + " " + str(it, "chassis_desc") + " is placed");
        return ok("Your bid of ₹" + amt + " is placed", null);
    }

    JsonObject addWishlist(Multipart p, JsonObject me) {
        JsonObject it = itemById(p.get("item_id"));
        if (find(st.auctionWish, w -> mine(w, me) && str(w, "item_id").equals(id(it))) == null)
            st.add(st.auctionWish, obj("login_id", id(me), "item_id", id(it), "created_at", now()));
        return ok("Item added to your watchlist", null);
    }

    JsonObject removeWishlist(Multipart p, JsonObject me) {
        JsonObject w = find(st.auctionWish, x -> mine(x, me) && str(x, "item_id").equals(p.get("item_id")));
        if (w == null) throw bad("This item is not in your watchlist");
        st.auctionWish.remove(w);
        return ok("Item removed from your watchlist", null);
    }

    JsonObject wishlist(Multipart p, JsonObject me) {
        List<JsonObject> its = new ArrayList<>();
        for (JsonObject w : filter(st.auctionWish, w -> mine(w, me))) {
            JsonObject it = byId(st.items, str(w, "item_id"));
            if (it != null && matches(p.get("search"), it, ITEM_SEARCH)) its.add(it);
        }
        return ok("Watchlist", obj("items", arr(its, i -> item(i, me))));
    }

    JsonObject myWins(Multipart p, JsonObject me) {
        st.settleWins();
        JsonArray out = new JsonArray();
        for (JsonObject w : filter(st.wins, w -> mine(w, me) && str(w, "deleted").equals("0"))) {
            JsonObject it = byId(st.items, str(w, "item_id"));
            if (it == null || !matches(p.get("search"), it, ITEM_SEARCH)) continue;
            JsonObject o = item(it, me);
            o.addProperty("winId", id(w));
            o.addProperty("bid_amount", str(w, "amount"));
            out.add(o);
        }
        return ok("My wins", obj("mywin", out));
    }

    JsonObject deleteWin(Multipart p, JsonObject me) {
        JsonObject w = find(st.wins, x -> id(x).equals(p.get("winId")) && mine(x, me) && str(x, "deleted").equals("0"));
        if (w == null) throw missing("Win");
        w.addProperty("deleted", "1");
        return ok("Removed from your wins", null);
    }

    long emdBalance(JsonObject me) {
        long sum = 0;
        for (JsonObject e : filter(st.emd, e -> mine(e, me)))
            sum += (str(e, "type").equalsIgnoreCase("credit") ? 1 : -1) * e.get("amount").getAsLong();
        return sum;
    }

    JsonObject dashboard(Multipart p, JsonObject me) {
        st.settleWins();
        int wins = filter(st.wins, w -> mine(w, me) && str(w, "deleted").equals("0")).size();
        int live = 0;
        for (JsonObject a : st.auctions) {
            if (!Store.auctionState(a).equals("live")) continue;
            if (find(st.bids, b -> mine(b, me) && str(byId(st.items, str(b, "item_id")), "auction_id").equals(id(a))) != null) live++;
        }
        return ok("Dashboard", obj("mywin", String.valueOf(wins), "liveevent", String.valueOf(live), "myemd", String.valueOf(emdBalance(me))));
    }

    JsonObject emdHistory(Multipart p, JsonObject me) {
        List<JsonObject> rows = filter(st.emd, e -> mine(e, me));
        rows.sort(Comparator.comparing((JsonObject e) -> Integer.parseInt(id(e))).reversed());
        return ok("EMD history", obj("acc_balance", String.valueOf(emdBalance(me)),
                "history", arr(rows, e -> pick(e, "id", "type", "amount", "remark", "created_at"))));
    }

    // ---- payments ---------------------------------------------------------------------------

    JsonObject payments(Multipart p, JsonObject me) {
        JsonObject lastCredit = null;
        for (JsonObject e : st.emd) if (mine(e, me) && str(e, "type").equals("credit")) lastCredit = e;
        JsonObject pay = obj("action_payment_status", Store.planActive(me, "auction") ? "1" : "0",
                "action_expiry_date", Store.planExpiry(me, "auction"),
                "lifetime_status", Store.planActive(me, "lifetime") ? "1" : "0",
                "lifetime_expiry_date", Store.planExpiry(me, "lifetime"),
                "rto_paid_status", Store.planActive(me, "rto") ? "1" : "0",
                "rto_expiry_date", Store.planExpiry(me, "rto"),
                "insurance_paid_status", Store.planActive(me, "insurance") ? "1" : "0",
                "insurance_expiry_date", Store.planExpiry(me, "insurance"),
                "emd", lastCredit == null ? "0" : str(lastCredit, "amount"));
        return ok("Payments", obj("payments", pay));
    }

    /** Records a gateway payment: a plan type extends that plan, "emd" credits the EMD balance. */
    JsonObject updatePayment(Multipart p, JsonObject me) {
        String type = p.get("type").toLowerCase(Locale.ROOT);
        if (!type.equals("emd") && !List.of(PLANS).contains(type)) throw bad("Unknown payment type");
        String paymentId = need(p, "razorpay_payment_id", "Payment id");
        long amt = amount(p.get("pay_amount"), "amount");
        boolean paid = List.of("success", "captured", "paid", "completed", "1", "true").contains(p.get("payment_status").toLowerCase(Locale.ROOT));
        st.add(st.payments, obj("login_id", id(me), "type", type, "order_id", p.get("razorpay_order_id"), "payment_id", paymentId,
                "payment_status", p.get("payment_status"), "pay_amount", amt, "created_at", now()));
        if (!paid) throw bad("Payment failed");
        if (type.equals("emd")) {
            JsonObject e = st.add(st.emd, obj("login_id", id(me), "type", "credit", "amount", amt, "remark", "EMD deposit", "created_at", now()));
            st.notify(id(me), "auctionnotification", id(e), "₹" + amt + " is added to your EMD balance");
            return ok("EMD amount added", obj("expiry_date", ""));
        }
        LocalDate from = Store.clock().toLocalDate();
        String cur = str(me, "plan_" + type);
        if (!cur.isEmpty() && LocalDate.parse(cur).isAfter(from)) from = LocalDate.parse(cur);
        LocalDate exp = from.plusDays(st.settings.getAsJsonObject("plan_days").get(type).getAsInt());
        me.addProperty("plan_" + type, exp.toString());
        return ok("Payment successful", obj("expiry_date", exp.format(Store.DMY)));
    }

    // ---- KYC and profile --------------------------------------------------------------------

    JsonObject documents(Multipart p, JsonObject me) {
        boolean has = !str(me, "pan_number").isEmpty();
        for (String d : DOCS) has |= !str(me, d).isEmpty();
        String address = str(me, "address");
        return ok("Documents", obj("document_status", has ? "1" : "0", "address", address.isEmpty() ? null : address,
                "documents", has ? pick(me, "pan_number", "pan_front_id", "pan_back_id", "adhar_front_id", "adhar_back_id") : null));
    }

    JsonObject uploadDocument(Multipart p, JsonObject me) throws Exception {
        String pan = p.get("pan_number").toUpperCase(Locale.ROOT);
        if (!pan.isEmpty() && !pan.matches("[A-Z]{5}[0-9]{4}[A-Z]")) throw bad("Enter a valid PAN number");
        if (!pan.isEmpty()) me.addProperty("pan_number", pan);
        if (!p.get("address").isEmpty()) me.addProperty("address", p.get("address"));
        int n = 0;
        for (String d : DOCS) {
            Multipart.FilePart f = p.file(d);
            if (f != null) {
                me.addProperty(d, st.save(f));
                n++;
            }
        }
        if (pan.isEmpty() && n == 0 && p.get("address").isEmpty()) throw bad("Nothing to upload");
        return ok(n == 0 && pan.isEmpty() ? "Address updated successfully" : "Documents uploaded successfully", null);
    }

    JsonObject profile(Multipart p, JsonObject me) {
        String exp = Store.planActive(me, "auction") ? Store.planExpiry(me, "auction")
                : Store.planActive(me, "lifetime") ? Store.planExpiry(me, "lifetime") : null;
        return ok("Profile", obj("name", str(me, "name"), "email", str(me, "email"), "phone", str(me, "phone"),
                "image", st.userImage(me), "paid_status", Store.membership(me), "expiry_date", exp));
    }

    JsonObject logout(Multipart p, JsonObject me) {
        me.addProperty("token", "");
        return ok("Logged out successfully", null);
    }

    JsonObject changeEmailPhone(Multipart p, JsonObject me) {
        String v = need(p, "email_phone", "E-mail or mobile number");
        if (v.contains("@")) {
            if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("Enter a valid e-mail address");
            JsonObject other = st.userByEmail(v);
            if (other != null) throw bad(other == me ? "This is already your e-mail" : "This e-mail is already registered");
            me.addProperty("pending_email", v);
        } else {
            v = phone10(p, "email_phone");
            JsonObject other = st.userByPhone(v);
            if (other != null) throw bad(other == me ? "This is already your mobile number" : "This mobile number is already registered");
            me.addProperty("pending_phone", v);
        }
        st.issueOtp(v);
        return ok("OTP sent to " + v, null);
    }

    JsonObject register(Multipart p, JsonObject me) {
        String name = need(p, "name", "Name");
        String phone = phone10(p, "phone");
        String email = p.get("email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("Enter a valid e-mail address");
        if (st.userByPhone(phone) != null) throw bad("This mobile number is already registered, please log in");
        if (!email.isEmpty() && st.userByEmail(email) != null) throw bad("This e-mail is already registered");
        st.pendingRegs.put(phone, obj("name", name, "email", email, "phone", phone, "state", p.get("state"),
                "country", p.get("country"), "android_token", p.get("android_token")));
        st.issueOtp(phone);
        return ok("OTP sent to " + phone, null);
    }

    JsonObject login(Multipart p, JsonObject me) {
        String phone = phone10(p, "phone");
        if (st.userByPhone(phone) == null) return ok("This mobile number is not registered", obj("registered", "0"));
        st.issueOtp(phone);
        return ok("OTP sent to " + phone, obj("registered", "1"));
    }

    JsonObject verifyOtp(Multipart p, JsonObject me) {
        String page = p.get("page");
        boolean change = page.equals("change_mobile") || page.equals("change_email");
        if (!List.of("login", "register", "change_mobile", "change_email").contains(page)) throw bad("Unknown page");
        if (change && me == null) throw new Fail("403", "Your session has expired, please log in again");
        String key = page.equals("change_email") ? p.get("email") : p.get("phone");
        String otp = st.otps.get(key);
        if (otp == null || !otp.equals(p.get("otp"))) throw bad("Invalid OTP");
        JsonObject u;
        if (page.equals("login")) {
            u = st.userByPhone(key);
            if (u == null) throw missing("User");
            if (str(u, "token").isEmpty()) u.addProperty("token", st.newToken());
        } else if (page.equals("register")) {
            JsonObject reg = st.pendingRegs.get(key);
            if (reg == null) throw bad("No registration is waiting for this number");
            if (st.userByPhone(key) != null) throw bad("This mobile number is already registered, please log in");
            st.pendingRegs.remove(key);
            u = st.add(st.users, reg);
            u.addProperty("image", "");
            u.addProperty("password", "");
            u.addProperty("created_at", now());
            u.addProperty("token", st.newToken());
        } else {
            String field = page.equals("change_email") ? "email" : "phone";
            if (!str(me, "pending_" + field).equals(key)) throw bad("No change is waiting for " + key);
            me.addProperty(field, key);
            me.remove("pending_" + field);
            st.otps.remove(key);
            return ok(field.equals("email") ? "E-mail changed" : "Mobile number changed", pick(me, "phone", "email"));
        }
        st.otps.remove(key);
        JsonObject data = pick(u, "id", "token", "name", "email", "phone");
        data.addProperty("image", st.userImage(u));
        return ok(page.equals("login") ? "Logged in successfully" : "Registered successfully", data);
    }

    JsonObject updateProfile(Multipart p, JsonObject me) throws Exception {
        if (!p.get("name").isEmpty()) me.addProperty("name", p.get("name"));
        if (p.file("image") != null) me.addProperty("image", st.save(p.file("image")));
        return ok("Profile updated", obj("name", str(me, "name"), "image", st.userImage(me)));
    }

    JsonObject changePassword(Multipart p, JsonObject me) {
        if (!p.get("current_password").equals(str(me, "password"))) throw bad("Current password is wrong");
        me.addProperty("password", need(p, "password", "New password"));
        return ok("Password changed", null);
    }

    JsonObject notificationList(Multipart p, JsonObject me) {
        List<JsonObject> rows = filter(st.notifications, n -> mine(n, me));
        rows.sort(Comparator.comparing((JsonObject n) -> Integer.parseInt(id(n))).reversed());
        // the app opens an "auction" row (a bid) as the auction whose id is the row's id
        return ok("Notifications", obj("notifications", arr(rows, n -> {
            JsonObject o = n.deepCopy();
            if (str(n, "type").equals("auction")) o.addProperty("id", str(byId(st.items, str(n, "common_id")), "auction_id"));
            return o;
        })));
    }

    // ---- lookups and home -------------------------------------------------------------------

    JsonObject states(Multipart p, JsonObject me) {
        return ok("States", obj("states", arr(st.states, s -> pick(s, "id", "name"))));
    }

    JsonObject cities(Multipart p, JsonObject me) {
        String sid = p.get("state_id");
        boolean all = sid.isEmpty() || sid.equals("0");
        if (!all && byId(st.states, sid) == null) throw missing("State");
        return ok("Cities", obj("cities", arr(filter(st.cities, c -> all || str(c, "state_id").equals(sid)), c -> pick(c, "id", "name", "state_id"))));
    }

    JsonObject brands(Multipart p, JsonObject me) {
        return ok("Brands", obj("brands", arr(st.brands, b -> pick(b, "id", "name"))));
    }

    JsonObject models(Multipart p, JsonObject me) {
        String bid = p.get("brand_id");
        return ok("Models", obj("models", arr(filter(st.models, m -> bid.isEmpty() || bid.equals("0") || str(m, "brand_id").equals(bid)),
                m -> pick(m, "id", "name", "brand_id"))));
    }

    JsonObject banners(Multipart p, JsonObject me) {
        return ok("Banners", arr(filter(st.banners, b -> !str(b, "image").isEmpty()),
                b -> pick(b, "id", "image", "redirect_url", "created_at", "updated_at")));
    }

    JsonObject homeAsset(Multipart p, JsonObject me) {
        JsonObject u = st.user(p.get("user_id"));
        JsonArray lbs = arr(st.loanBanners, b -> {
            JsonObject app = u == null ? null : find(st.loans, l -> str(l, "user_id").equals(id(u)) && str(l, "loan_type").equals(str(b, "banner_type")));
            return obj("id", id(b), "banner_type", str(b, "banner_type"), "banner_image", str(b, "banner_image"),
                    "is_user_applied", app == null ? "0" : "1",
                    "user_info", app == null ? null : pick(app, "id", "user_id", "name", "phone_number", "email", "city", "state", "loan_type", "loan_amount"));
        });
        JsonObject d = u == null ? null : find(st.dsa, x -> str(x, "user_id").equals(id(u)));
        JsonObject s = st.settings;
        return ok("Home", obj("youtube_url", str(s, "youtube_url"), "tag_line", str(s, "tag_line"), "dsa_banner", st.url(str(s, "dsa_banner")),
                "loan_banners", lbs, "dsa_users", d == null ? null : pick(d, "name", "phone_number", "email", "state", "city", "dsa_product")));
    }

    JsonObject downloadCount(Multipart p, JsonObject me) {
        String device = p.get("device_id");
        if (!device.isEmpty() && find(st.downloads, d -> str(d, "device_id").equals(device)) == null)
            st.add(st.downloads, obj("device_id", device, "code", p.get("code"), "created_at", now()));
        return ok("Thanks for downloading", obj("downloads", String.valueOf(st.downloads.size())));
    }

    // ---- loans, feedback --------------------------------------------------------------------

    JsonObject loanApply(Multipart p, JsonObject me) {
        String type = need(p, "loan_type", "Loan type");
        if (find(st.loanBanners, b -> str(b, "banner_type").equals(type)) == null) throw missing("Loan type");
        JsonObject row = obj("user_id", id(me), "name", need(p, "name", "Name"), "phone_number", phone10(p, "phone_number"),
                "email", p.get("email"), "city", p.get("city"), "state", p.get("state"), "loan_type", type,
                "loan_amount", String.valueOf(amount(p.get("loan_amount"), "loan amount")), "created_at", now());
        JsonObject old = find(st.loans, l -> byUser(l, me) && str(l, "loan_type").equals(type));
        if (old != null) {
            row.addProperty("id", id(old));
            st.loans.set(st.loans.indexOf(old), row);
        } else st.add(st.loans, row);
        return ok("Your loan application is submitted", null);
    }

    static boolean byUser(JsonObject row, JsonObject me) {
        return str(row, "user_id").equals(id(me));
    }

    JsonObject dsaApply(Multipart p, JsonObject me) {
        JsonObject row = obj("user_id", id(me), "name", need(p, "name", "Name"), "phone_number", phone10(p, "phone_number"),
                "email", p.get("email"), "state", p.get("state"), "city", p.get("city"),
                "dsa_product", need(p, "dsa_product", "Product"), "created_at", now());
        JsonObject old = find(st.dsa, d -> byUser(d, me));
        if (old != null) {
            row.addProperty("id", id(old));
            st.dsa.set(st.dsa.indexOf(old), row);
        } else st.add(st.dsa, row);
        return ok("Your DSA request is submitted", null);
    }

    JsonObject loanEnquiry(Multipart p, JsonObject me) {
        st.add(st.loanEnquiries, obj("login_id", id(me), "name", need(p, "name", "Name"), "phone", phone10(p, "phone"),
                "state", p.get("state"), "city", p.get("city"), "vehical_type", p.get("vehical_type"), "created_at", now()));
        return ok("Your loan enquiry is submitted", null);
    }

    JsonObject feedback(Multipart p, JsonObject me) {
        st.add(st.feedback, obj("login_id", id(me), "name", need(p, "name", "Name"), "email", p.get("email"),
                "message", need(p, "message", "Message"), "created_at", now()));
        return ok("Thank you for your feedback", null);
    }

    // ---- agents -----------------------------------------------------------------------------

    JsonObject agentList(Multipart p, JsonObject me, boolean paged) {
        String q = p.get("search");
        List<JsonObject> rto = filter(st.agents, a -> str(a, "is_active").equals("1") && covers(a, "rto") && matches(q, a, AGENT_SEARCH));
        List<JsonObject> ins = filter(st.agents, a -> str(a, "is_active").equals("1") && covers(a, "insurance") && matches(q, a, AGENT_SEARCH));
        if (paged) {
            rto = page(rto, p.get("page_number"), pageSize());
            ins = page(ins, p.get("page_number"), pageSize());
        }
        JsonObject myRto = find(st.agents, a -> mine(a, me) && covers(a, "rto"));
        JsonObject myIns = find(st.agents, a -> mine(a, me) && covers(a, "insurance"));
        return ok("Agents", obj("rto_agent_id", myRto == null ? "0" : id(myRto),
                "rto_membership", Store.planActive(me, "rto") ? "1" : "0", "rto", arr(rto, this::agent),
                "insurance_agent_id", myIns == null ? "0" : id(myIns),
                "insurance_membership", Store.planActive(me, "insurance") ? "1" : "0", "insurance", arr(ins, this::agent)));
    }

    JsonObject agentDetail(Multipart p, JsonObject me) {
        JsonObject a = agentById(p.get("agent_id"));
        JsonObject o = agent(a);
        o.add("comments", arr(agentReviewRows(a), this::review));
        return ok("Agent detail", obj("agentdetails", o));
    }

    JsonObject agentReviews(Multipart p, JsonObject me) {
        return ok("Reviews", obj("comments", arr(agentReviewRows(agentById(p.get("agent_id"))), this::review)));
    }

    JsonObject addAgentReview(Multipart p, JsonObject me) {
        JsonObject a = agentById(p.get("agent_id"));
        if (mine(a, me)) throw bad("You can't review your own profile");
        double rate;
        try {
            rate = Double.parseDouble(p.get("rate"));
        } catch (NumberFormatException e) {
            rate = -1;
        }
        if (rate <= 0 || rate > 5) throw bad("Choose a rating from 1 to 5 stars");
        st.add(st.reviews, obj("agent_id", id(a), "login_id", id(me), "comment", p.get("comments"),
                "rate", String.format(Locale.US, "%.1f", rate), "created_at", now()));
        return ok("Thank you for your review", null);
    }

    JsonObject deleteReview(Multipart p, JsonObject me) {
        JsonObject r = byId(st.reviews, p.get("comment_id"));
        if (r == null) throw missing("Review");
        JsonObject a = byId(st.agents, str(r, "agent_id"));
        if (!mine(r, me) && !mine(a, me)) throw bad("You can't delete this review");
        st.reviews.remove(r);
        return ok("Review deleted", null);
    }

    JsonObject reportReview(Multipart p, JsonObject me) {
        JsonObject r = byId(st.reviews, p.get("comment_id"));
        if (r == null) throw missing("Review");
        st.add(st.reviewReports, obj("comment_id", id(r), "reporter_id", id(me), "agent_login_id", p.get("login_id"),
                "text", p.get("comments"), "created_at", now()));
        return ok("Review reported", null);
    }

    JsonObject addAgent(Multipart p, JsonObject me) throws Exception {
        String type = p.get("type").toLowerCase(Locale.ROOT);
        if (!List.of("rto", "insurance", "both").contains(type)) throw bad("Choose the agent type");
        boolean adding = p.get("id").isEmpty() || p.get("id").equals("add");
        JsonObject a = adding ? null : byId(st.agents, p.get("id"));
        if (adding) {
            JsonObject clash = find(st.agents, x -> mine(x, me) && (type.equals("both") || covers(x, type)));
            if (clash != null) throw bad("You are already registered as an agent (id " + id(clash) + ")");
        } else if (a == null) throw missing("Agent");
        else if (!mine(a, me)) throw bad("This agent profile is not yours");
        String name = p.get("name").isEmpty() ? str(a, "name") : p.get("name");
        String phone = p.get("phone").isEmpty() ? str(a, "phone") : p.get("phone");
        if (name.isEmpty() || !phone.matches("\\d{10}")) throw bad("Name and a 10-digit mobile number are required");
        if (adding) a = st.add(st.agents, obj("login_id", id(me), "kyc_front_id", "", "kyc_back_id", "", "image", "",
                "is_active", "1", "created_at", now()));
        a.addProperty("type", type);
        for (String k : new String[]{"name", "phone", "email", "state", "city", "rto_area"})
            if (!p.get(k).isEmpty()) a.addProperty(k, p.get(k));
        for (String k : new String[]{"image", "kyc_front_id", "kyc_back_id"})
            if (p.file(k) != null) a.addProperty(k, st.save(p.file(k)));
        if (str(a, "image").isEmpty()) a.addProperty("image", st.userImage(me));
        a.addProperty("updated_at", now());
        return ok("Agent profile saved", obj("agent_id", id(a)));
    }

    // ---- vehicle bazaar ---------------------------------------------------------------------

    JsonObject addListing(Multipart p, JsonObject me) throws Exception {
        need(p, "brand", "Brand");
        need(p, "model", "Model");
        amount(p.get("price"), "price");
        JsonObject l = obj("login_id", id(me));
        for (String k : LISTING_FIELDS) l.addProperty(k, p.get(k));
        if (str(l, "urgent_sell").isEmpty()) l.addProperty("urgent_sell", "0");
        if (!str(l, "insurance").equals("1")) l.addProperty("insurance", "0");
        if (str(l, "insurance").equals("0")) l.addProperty("insurance_date", "");
        l.addProperty("sold_mark", "0");
        l.addProperty("is_active", "1");
        l.addProperty("created_at", now());
        l.addProperty("updated_at", now());
        st.add(st.listings, l);
        for (Multipart.FilePart f : p.files("images[]"))
            st.add(st.listingImages, obj("listing_id", id(l), "url", st.save(f)));
        return ok("Your vehicle is listed", obj("vehicle_id", id(l)));
    }

    /** Empty or absent fields stay unchanged; update_image_id pairs with the images[] files in order. */
    JsonObject updateListing(Multipart p, JsonObject me) throws Exception {
        JsonObject l = ownListing(p.get("id"), me);
        if (!p.get("price").isEmpty()) amount(p.get("price"), "price");
        for (String k : LISTING_FIELDS) if (!p.get(k).isEmpty()) l.addProperty(k, p.get(k));
        if (str(l, "insurance").equals("0")) l.addProperty("insurance_date", "");
        List<Multipart.FilePart> files = p.files("images[]");
        List<String> slots = new ArrayList<>();
        for (String s : p.get("update_image_id").split(",")) if (!s.trim().isEmpty()) slots.add(s.trim());
        for (int i = 0; i < files.size(); i++) {
            String url = st.save(files.get(i));
            String slot = i < slots.size() ? slots.get(i) : "0";
            JsonObject img = find(st.listingImages, x -> id(x).equals(slot) && str(x, "listing_id").equals(id(l)));
            if (img != null) img.addProperty("url", url);
            else st.add(st.listingImages, obj("listing_id", id(l), "url", url));
        }
        l.addProperty("updated_at", now());
        return ok("Your vehicle is updated", null);
    }

    JsonObject removeImage(Multipart p, JsonObject me) {
        JsonObject img = byId(st.listingImages, p.get("id"));
        if (img == null) throw missing("Image");
        ownListing(str(img, "listing_id"), me);
        st.listingImages.remove(img);
        return ok("Image removed", null);
    }

    JsonObject removeListing(Multipart p, JsonObject me) {
        JsonObject l = ownListing(p.get("id"), me);
        st.listings.remove(l);
        st.listingImages.removeIf(i -> str(i, "listing_id").equals(id(l)));
        st.listingWish.removeIf(w -> str(w, "listing_id").equals(id(l)));
        return ok("Your vehicle is removed", null);
    }

    JsonObject soldOut(Multipart p, JsonObject me) {
        JsonObject l = ownListing(p.get("id"), me);
        l.addProperty("sold_mark", "1");
        l.addProperty("updated_at", now());
        return ok("Marked as sold", null);
    }

    JsonObject listingList(Multipart p, JsonObject me) {
        boolean my = p.get("type").equalsIgnoreCase("my");
        String q = p.get("search");
        List<JsonObject> rows = filter(st.listings, l -> (my ? mine(l, me) : str(l, "sold_mark").equals("0") && str(l, "is_active").equals("1"))
                && matches(q, l, LISTING_SEARCH));
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject l) -> Integer.parseInt(id(l))).reversed();
        if (p.get("sort").equalsIgnoreCase("home"))
            rows.sort(Comparator.comparing((JsonObject l) -> !str(l, "urgent_sell").equals("1")).thenComparing(newest));
        else rows.sort(newest);
        return ok("Vehicles", obj("vehicalbazar", arr(limit(rows, p.get("limit")), l -> listing(l, me))));
    }

    /** Other people's listings the caller has commented on or made an offer on. */
    JsonObject buyerListings(Multipart p, JsonObject me) {
        List<JsonObject> rows = filter(st.listings, l -> !mine(l, me) && matches(p.get("search"), l, LISTING_SEARCH)
                && (find(st.comments, c -> mine(c, me) && str(c, "listing_id").equals(id(l))) != null
                || find(st.offers, o -> mine(o, me) && str(o, "listing_id").equals(id(l))) != null));
        return ok("Vehicles", obj("vehicalbazar", arr(rows, l -> listing(l, me))));
    }

    JsonObject listingDetail(Multipart p, JsonObject me) {
        JsonObject l = listingById(p.get("vehical_id"));
        List<JsonObject> cs = listingComments(l);
        JsonObject o = listing(l, me);
        o.add("comments", arr(cs, this::comment));
        return ok("Vehicle detail", obj("membership", Store.membership(me), "total_comments", String.valueOf(cs.size()), "vehicalbazar", o));
    }

    JsonObject commentList(Multipart p, JsonObject me) {
        return ok("Comments", obj("comments", arr(listingComments(listingById(p.get("vehical_id"))), this::comment)));
    }

    JsonObject addComment(Multipart p, JsonObject me) {
        JsonObject l = listingById(p.get("vehical_id"));
        String text = need(p, "comments", "Comment");
        st.add(st.comments, obj("listing_id", id(l), "login_id", id(me), "text", text, "created_at", now()));
        if (!mine(l, me))
            st.notify(str(l, "login_id"), "vehicle", id(l), str(me, "name") + " commented on your " + title(l) + ": " + text);
        return ok("Comment added", null);
    }

    JsonObject reply(Multipart p, JsonObject me) {
        JsonObject c = byId(st.comments, p.get("comment_id"));
        if (c == null) throw missing("Comment");
        if (!p.get("vehical_id").isEmpty() && !str(c, "listing_id").equals(p.get("vehical_id"))) throw bad("This comment is not on that vehicle");
        String text = need(p, "comments", "Reply");
        st.add(st.replies, obj("comment_id", id(c), "login_id", id(me), "text", text, "created_at", now()));
        if (!mine(c, me))
            st.notify(str(c, "login_id"), "vehicle", str(c, "listing_id"), str(me, "name") + " replied to your comment: " + text);
        return ok("Reply added", null);
    }

    JsonObject makeOffer(Multipart p, JsonObject me) {
        JsonObject l = listingById(p.get("vehical_id"));
        if (mine(l, me)) throw bad("You can't make an offer on your own vehicle");
        if (!str(l, "sold_mark").equals("0")) throw bad("This vehicle is sold");
        long amt = amount(p.get("amount"), "offer amount");
        String last = str(listing(l, me), "last_offer");
        if (!last.isEmpty() && amt <= Long.parseLong(last)) throw bad("Your offer must be more than your last offer of ₹" + last);
        st.add(st.offers, obj("listing_id", id(l), "login_id", id(me), "amount", amt, "created_at", now()));
        st.notify(str(l, "login_id"), "vehicle", id(l), str(me, "name") + " offered ₹" + amt + " for your " + title(l));
        return ok("Your offer is sent", null);
    }

    JsonObject offers(Multipart p, JsonObject me) {
        JsonObject l = ownListing(p.get("vehicle_id"), me);
        List<JsonObject> rows = filter(st.offers, o -> str(o, "listing_id").equals(id(l)));
        rows.sort(Comparator.comparing((JsonObject o) -> o.get("amount").getAsLong()).reversed());
        return ok("Offers", obj("offers", arr(rows, o -> {
            JsonObject u = st.user(str(o, "login_id"));
            return obj("vehical", title(l), "name", str(u, "name"), "phone", str(u, "phone"), "amount", str(o, "amount"));
        })));
    }

    JsonObject addListingWish(Multipart p, JsonObject me) {
        JsonObject l = listingById(p.get("vehical_id"));
        if (find(st.listingWish, w -> mine(w, me) && str(w, "listing_id").equals(id(l))) == null)
            st.add(st.listingWish, obj("login_id", id(me), "listing_id", id(l), "created_at", now()));
        return ok("Added to your wishlist", null);
    }

    JsonObject removeListingWish(Multipart p, JsonObject me) {
        JsonObject w = find(st.listingWish, x -> mine(x, me) && str(x, "listing_id").equals(p.get("vehical_id")));
        if (w == null) throw bad("This vehicle is not in your wishlist");
        st.listingWish.remove(w);
        return ok("Removed from your wishlist", null);
    }

    JsonObject listingWishlist(Multipart p, JsonObject me) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : filter(st.listingWish, w -> mine(w, me))) {
            JsonObject l = byId(st.listings, str(w, "listing_id"));
            if (l != null && matches(p.get("search"), l, LISTING_SEARCH)) rows.add(l);
        }
        return ok("Wishlist", obj("membership", Store.membership(me), "vehicalbazar", arr(rows, l -> listing(l, me))));
    }
}
