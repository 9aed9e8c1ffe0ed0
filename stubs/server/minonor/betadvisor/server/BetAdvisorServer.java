/*
 * Replacement of the BetAdvisor server, for running and testing the app here: the real web API cannot be reached.
 * It is written from the client's code: one line of JSON per answer with HTTP 200, errors as an object keyed by
 * field, "session expired" for an unknown or expired session, every request checked against its SHA-256 hash.
 * Accounts, sessions, settings, bankrolls, bets, orders and subscriptions live in memory; the catalogue is read
 * from betadvisor-data.json (see Catalogue) and payments go through a payment-gateway stand-in (PaymentGateway).
 */
package minonor.betadvisor.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class BetAdvisorServer {

    /**
     * Items per page of every list. For example, 11 items give 3 pages, and the 11th is alone on
     * page 3.
     */
    private static final int PAGE_SIZE = 5;
    private static final Set<String> ODDS_FORMATS = Set.of("UK", "EU", "US");
    private static final Set<String> METHODS = Set.of("PayPal", "Neteller", "Moneybookers", "CreditCard");

    private final String baseUrl;
    private final long sessionLifetime;
    private final Catalogue catalogue;
    private final PaymentGateway gateway;
    private final HttpServer server;
    /**
     * serializeNulls keeps null values, such as unset personal fields or a tipster-less bankroll,
     * in the JSON as null instead of leaving the key out.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, PreAuth> preAuths = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    /**
     * One counter serves bankroll, bet and subscription ids and order references. The first
     * ++nextId gives 1001.
     */
    private int nextId = 1000;

    /**
     * @param baseUrl the app's bet_advisor_api_endpoint_url: the server listens on its port and hashes with it.
     * @param sessionLifetime milliseconds a session lives after its login.
     */
    public BetAdvisorServer(String baseUrl, long sessionLifetime) throws IOException {
        this.baseUrl = baseUrl;
        this.sessionLifetime = sessionLifetime;
        // The base URL must name a port. The payment gateway takes the next one, so a base port of
        // 8080 puts it on 8081.
        int port = URI.create(baseUrl).getPort();
        catalogue = new Catalogue(baseUrl);
        gateway = new PaymentGateway(this, port + 1);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::serve);
    }

    public void start() {
        server.start();
        gateway.start();
    }

    public void stop() {
        server.stop(0);
        gateway.stop();
    }

    String getBaseUrl() {
        return baseUrl;
    }

    // Calls of tests and of the start command ----------------------------------------------------

    /** Ends every session, as their lifetime would. */
    public synchronized void expireSessions() {
        // Sessions are dropped outright, so the next call gets "session expired" just as after the
        // lifetime.
        sessions.clear();
    }

    /** Marks an order paid, as the payment provider would: its tips and plans open for its user. */
    public synchronized void markPaid(String reference) {
        // The reference must be a stored order; an unknown one throws NullPointerException.
        Order order = orders.get(reference);
        order.paid = true;
        // item[0] is the item class ("Bet" or "PackOffer") and item[1] its id.
        for (String[] item : order.items) {
            if ("Bet".equals(item[0])) {
                order.account.boughtTips.add(item[1]);
            } else {
                // Reuses the locked subscription that checkout made for this order and plan. A new
                // one is made when there is none, for example when paid before checkout or after a
                // later checkout dropped it.
                Subscription locked = null;
                for (Subscription subscription : order.account.subscriptions) {
                    if (reference.equals(subscription.orderReference) && item[1].equals(subscription.planId)) {
                        locked = subscription;
                    }
                }
                if (locked == null) {
                    locked = subscription(order.account, item[1], order.currency);
                    locked.orderReference = reference;
                }
                // The paid plan runs from the time of payment, not from the order.
                activate(locked, new Date());
            }
        }
    }

    /** Gives a user a paid subscription to a plan from the given start. */
    public synchronized void subscribe(String username, String planId, Date start) {
        Account account = accounts.get(username);
        // The account must exist. The plan is priced in the account's current currency.
        activate(subscription(account, planId, account.settings.get("currency").toString()), start);
    }

    /** The device id the user's last login sent, where pushes go. */
    public synchronized String deviceIdOf(String username) {
        return accounts.get(username).deviceId;
    }

    /** The newest order of a user. */
    public synchronized String lastOrderOf(String username) {
        String last = null;
        for (Order order : orders.values()) {
            // Order references compare as strings. This matches creation order only while the
            // numbers keep four digits (1001 to 9999).
            if (order.account.username.equals(username) && (last == null || order.reference.compareTo(last) > 0)) {
                last = order.reference;
            }
        }
        return last;
    }

    // Transport ----------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        String body;
        String contentType = "application/json";
        // Payment pages only echo their page name as HTML, with no session or hash check.
        if (request.path.startsWith("/payment/")) {
            contentType = "text/html";
            body = "<html><body>" + request.path.substring("/payment/".length()) + "</body></html>";
        } else {
            Object reply;
            try {
                // Handling holds the same lock as the synchronized test calls, so the state maps
                // see one change at a time.
                synchronized (this) {
                    reply = handle(request);
                }
            } catch (Reply error) {
                // Errors go out with HTTP 200 like any answer, and the client tells them apart by
                // the errors key.
                reply = error.body;
            }
            body = gson.toJson(reply);
        }
        // The body is never empty, so the length is never 0, which HttpExchange would take as a
        // chunked response.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();

        /**
         * Query and form body go into one map. A body value overwrites a query value of the same
         * name but keeps the query's position, which matters for hashes in received order.
         */
        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }

        String get(String name) {
            return params.get(name);
        }

        int getInt(String name, int defaultValue) {
            // A value that is not a number throws NumberFormatException, not a Reply.
            return params.containsKey(name) ? Integer.parseInt(params.get(name)) : defaultValue;
        }
    }

    /** Form or query pairs: empty pairs are skipped and a leading "&" of a name is dropped. */
    static void parse(String text, Map<String, String> params) {
        if (text == null) {
            return;
        }
        // For example, "a=1&&b" gives a = "1" and b = "". The empty middle pair is skipped for its
        // empty name.
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            // A name sent as "%26session" decodes to "&session" and is stored as "session".
            if (name.startsWith("&")) {
                name = name.substring(1);
            }
            if (!name.isEmpty()) {
                params.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Keys and values alternate, and keys must be strings. Insertion order is kept, so JSON fields
     * come out in the order given.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> data(Object... keysAndValues) {
        return map("data", map(keysAndValues));
    }

    private static final class Reply extends Exception {
        final Object body;

        Reply(Object body) {
            // No message, cause or stack trace: a Reply only carries an answer out of handle.
            super(null, null, false, false);
            this.body = body;
        }
    }

    /**
     * The shape is {"errors": {field: message}}.
     */
    private static Reply error(String field, Object message) {
        return new Reply(map("errors", map(field, message)));
    }

    // Sessions and hashes ------------------------------------------------------------------------

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request's hash: base URL, path, the parameters by name (or as received) and the secret. */
    private boolean hashMatches(Request request, String secret, boolean receivedOrder) {
        // By default parameters hash sorted by name. Checkin is hashed in the order the parameters
        // arrived.
        Map<String, String> params = receivedOrder ? new LinkedHashMap<>(request.params) : new TreeMap<>(request.params);
        params.remove("hash");
        StringBuilder url = new StringBuilder(baseUrl + request.path + "?");
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append('&').append(param.getKey()).append('=').append(param.getValue());
        }
        url.append("&secret=").append(secret);
        // A request without a hash never matches.
        return sha256(url.toString()).equals(request.get("hash"));
    }

    private Account auth(Request request) throws Reply {
        return auth(request, false);
    }

    /** The account of a valid session whose request hash matches its secret. */
    private Account auth(Request request, boolean receivedOrder) throws Reply {
        Session session = sessions.get(request.get("session"));
        // The lifetime counts from login, not from the last request.
        if (session == null || System.currentTimeMillis() - session.created > sessionLifetime) {
            sessions.remove(request.get("session"));
            // Here errors is a plain string, unlike the field-keyed errors elsewhere.
            throw new Reply(map("errors", "session expired"));
        }
        if (!hashMatches(request, session.secret, receivedOrder)) {
            throw error("hash", "invalid");
        }
        return session.account;
    }

    private PreAuth preAuth(Request request) throws Reply {
        // A pre-auth session is single-use and is removed even when the check fails.
        PreAuth preAuth = preAuths.remove(request.get("session"));
        // A nonce is checked only when the pre-auth has one; the bare pre-auth from
        // /user/session/nonce has none.
        if (preAuth == null || (preAuth.nonce != null && !preAuth.nonce.equals(request.get("nonce")))) {
            throw error("session", "Invalid session");
        }
        return preAuth;
    }

    private Object startSession(Account account) {
        // The secret is 20 random bytes (40 hex characters) and the session id 16 bytes (32 hex
        // characters).
        Session session = new Session(account, randomHex(20));
        String id = randomHex(16);
        sessions.put(id, session);
        return map("session", id, "data", map("secret", session.secret, "photo", account.photo));
    }

    // Services -----------------------------------------------------------------------------------

    private Object handle(Request r) throws Reply {
        switch (r.method + " " + r.path) {
            // A pre-auth without nonce or salt, used by social login.
            case "GET /user/session/nonce": {
                String id = randomHex(16);
                preAuths.put(id, new PreAuth());
                return map("session", id, "data", map());
            }
            case "GET /user/session/login_init": {
                // login_init keeps the pre-auth and sets its user and nonce; calling it again
                // replaces both.
                PreAuth preAuth = preAuths.get(r.get("session"));
                Account account = accounts.get(r.get("username"));
                if (preAuth == null) {
                    throw error("session", "Invalid session");
                } else if (account == null || account.salt == null) {
                    throw error("username", "Unknown user");
                }
                preAuth.username = account.username;
                preAuth.nonce = randomHex(8);
                return data("nonce", preAuth.nonce, "salt", account.salt);
            }
            case "POST /user/session/login": {
                PreAuth preAuth = preAuths.get(r.get("session"));
                // An account is found only after login_init, so the nonce is set. The stored
                // password hash acts as the hash secret, so the password itself is never sent.
                Account account = preAuth != null ? accounts.get(preAuth.username) : null;
                if (account == null || !account.username.equals(r.get("username"))
                        || !preAuth.nonce.equals(r.get("nonce")) || !hashMatches(r, account.passwordHash, false)) {
                    throw error("password", "Invalid username or password");
                }
                // The pre-auth is removed only on success, so a failed password can be retried
                // with the same nonce.
                preAuths.remove(r.get("session"));
                // Each login overwrites the device id, and it becomes null when the login sends
                // none.
                account.deviceId = r.get("device_id");
                return startSession(account);
            }
            case "GET /user/session/social_login": {
                preAuth(r);
                String type = r.get("auth_type");
                if (!"fb".equals(type) && !"gp".equals(type)) {
                    throw error("auth_type", "Unknown sign-in");
                }
                // The auth-type prefix keeps Facebook and Google ids apart in the account map.
                String key = type + ":" + r.get("client_id");
                Account account = accounts.get(key);
                if (account == null) {
                    account = new Account(r.get("client_id"));
                    accounts.put(key, account);
                }
                return startSession(account);
            }
            case "DELETE /user/session/logout":
                auth(r);
                sessions.remove(r.get("session"));
                return data();
            case "GET /user/account/register_init": {
                String id = randomHex(16);
                PreAuth preAuth = new PreAuth();
                // The salt is 4 bytes (8 hex characters) and the nonce 8 bytes (16 hex
                // characters).
                preAuth.salt = randomHex(4);
                preAuth.nonce = randomHex(8);
                preAuths.put(id, preAuth);
                return map("session", id, "data", map("salt", preAuth.salt, "nonce", preAuth.nonce));
            }
            case "POST /user/account/register_simple": {
                PreAuth preAuth = preAuth(r);
                String username = r.get("username");
                if (username == null || !username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw error("username", "Invalid e-mail address");
                } else if (accounts.containsKey(username)) {
                    throw error("username", "Already registered");
                }
                Account account = new Account(username);
                account.salt = preAuth.salt;
                account.passwordHash = r.get("password_hash");
                accounts.put(username, account);
                // The returned secret belongs to no session, and the echoed id was consumed above,
                // so the client must still log in.
                return map("session", r.get("session"), "data", map("secret", randomHex(20)));
            }
            case "GET /user/account/personal":
                return map("data", auth(r).personal);
            case "PUT /user/account/personal": {
                Account account = auth(r);
                // Only the six known fields are written, and a field missing from the request
                // becomes null.
                for (String field : account.personal.keySet()) {
                    account.personal.put(field, r.get(field));
                }
                return data();
            }
            case "GET /user/account/settings":
                return map("data", auth(r).settings);
            case "PUT /user/account/settings":
                return putSettings(r, auth(r));
            case "GET /user/account/language":
                auth(r);
                return data("language", "en");
            case "GET /user/account/my_statistics": {
                Account account = auth(r);
                // Without dates the period is the last six months up to now.
                Date[] period = period(r);
                List<Catalogue.Tip> tips = new ArrayList<>();
                for (Catalogue.Tip tip : catalogue.tips.values()) {
                    if (canAccess(account, tip)) {
                        tips.add(tip);
                    }
                }
                List<Catalogue.Tip> settled = Catalogue.settled(tips, period[0], period[1]);
                return data("liveStats", Catalogue.stat(settled), "tips_ten", Catalogue.lastTen(settled),
                        "stats", Catalogue.series(settled));
            }
            case "GET /user/account/listtips":
                // listtips keeps only tips the user can access; tip/list returns all tips.
                return tips(r, auth(r), true);
            case "GET /user/tip/list":
                return tips(r, auth(r), false);
            case "GET /user/account/bankroll":
                return bankrolls(auth(r));
            case "POST /user/account/bankroll":
            case "PUT /user/account/bankroll":
                return saveBankroll(r, auth(r));
            case "POST /user/account/place_bet":
                return placeBet(r, auth(r));
            case "GET /user/util/list":
                auth(r);
                return data("items", catalogue.registry(r.get("type"), r.get("parent_id")));
            case "GET /user/util/currencies_lookup": {
                auth(r);
                Map<String, Object> lookup = new LinkedHashMap<>();
                List<Object> items = new ArrayList<>();
                for (String code : catalogue.rates.keySet()) {
                    lookup.put(code, code);
                    items.add(map("id", code, "name", code, "slug", code.toLowerCase(Locale.US)));
                }
                return data("currencies_lookup", lookup, "items", items);
            }
            case "GET /user/util/bookmakers_lookup": {
                auth(r);
                List<Object> bookmakers = new ArrayList<>();
                for (JsonElement bookmaker : catalogue.data.getAsJsonArray("bookmakers")) {
                    JsonObject json = bookmaker.getAsJsonObject();
                    // The quotes make the match exact: sport "1" does not match a bookmaker
                    // listing only "12".
                    if (json.getAsJsonArray("sports").toString().contains("\"" + r.get("sport_id") + "\"")) {
                        bookmakers.add(map("id", json.get("id").getAsString(), "name", json.get("name").getAsString()));
                    }
                }
                return data("bookmakers_lookup", bookmakers);
            }
            case "GET /user/util/timezones_lookup":
                auth(r);
                return data("timezones_lookup", catalogue.data.getAsJsonArray("timezones"));
            case "GET /user/util/tipsters_lookup": {
                auth(r);
                List<Object> records = new ArrayList<>();
                for (JsonObject tipster : catalogue.tipsters.values()) {
                    records.add(map("id", tipster.get("id").getAsString(), "name", tipster.get("scene_name").getAsString(),
                            "photo", catalogue.photo(tipster), "sport_id", tipster.get("sport").getAsString()));
                }
                return data("tipsters_lookup", records);
            }
            case "GET /user/tipster/list":
            case "GET /user/tipster/listweek":
                return tipsters(r, auth(r));
            case "GET /user/tipster/get": {
                auth(r);
                Date[] period = period(r);
                return data("item", catalogue.tipsterJson(tipster(r.get("id")), period[0], period[1]));
            }
            case "GET /user/tipster/statistics": {
                auth(r);
                Date[] period = period(r);
                String type = r.get("filter_type");
                List<Catalogue.Tip> settled = Catalogue.settled(catalogue.tipsOf(tipster(r.get("id")).get("id").getAsString()),
                        period[0], period[1]);
                // The key follows the filter type, so "league" gives "league_stats".
                return data(type + "_stats", catalogue.table(settled, type));
            }
            case "GET /user/tipster/service_description":
                auth(r);
                return data("services", tipster(r.get("id")).get("services"));
            case "GET /user/tipster/news":
                return news(r, auth(r));
            case "GET /user/subscription/list":
                return subscriptions(r, auth(r));
            case "GET /user/subscription/manage":
                return manageSubscription(r, auth(r));
            case "GET /user/subscription/list_tipsters_switch":
                return switchTargets(auth(r), r.get("sub_id"));
            case "GET /user/subscription/switch_to_subscription":
                return switchSubscription(r, auth(r));
            case "POST /user/order/checkin":
                return checkin(r, auth(r, true));
            case "PUT /user/order/checkout":
                return checkout(r, auth(r));
            default:
                throw error("service", "Unknown service " + r.method + " " + r.path);
        }
    }

    private Object putSettings(Request r, Account account) throws Reply {
        if (!catalogue.rates.containsKey(r.get("currency"))) {
            throw error("currency", "Unknown currency");
        } else if (!ODDS_FORMATS.contains(r.get("odds_format"))) {
            throw error("odds_format", "Unknown odds format");
        } else if (!catalogue.data.getAsJsonArray("timezones").toString().contains("\"" + r.get("timezone") + "\"")) {
            throw error("timezone", "Unknown time zone");
        }
        // Every check runs before any setting is written, so a refused request changes nothing.
        account.settings.put("odds_format", r.get("odds_format"));
        account.settings.put("currency", r.get("currency"));
        account.settings.put("timezone", r.get("timezone"));
        // Any value other than "1", including none, turns notifications off.
        account.settings.put("notification_status", "1".equals(r.get("notification_status")) ? 1 : 0);
        return data();
    }

    /** The requested period of statistics: the last six months unless dates are given. */
    private static Date[] period(Request r) throws Reply {
        Calendar sixMonthsAgo = Calendar.getInstance();
        sixMonthsAgo.add(Calendar.MONTH, -6);
        return new Date[]{date(r.get("filter_date_from"), false, sixMonthsAgo.getTime()),
                date(r.get("filter_date_to"), true, new Date())};
    }

    /** A date or date-time; a bare date ends the day when it closes a range. */
    private static Date date(String value, boolean endOfDay, Date defaultValue) throws Reply {
        if (value == null) {
            return defaultValue;
        }
        try {
            // A value longer than a bare date is read as date-time.
            if (value.length() > 10) {
                return new SimpleDateFormat(Catalogue.DATE_TIME_PATTERN, Locale.US).parse(value);
            }
            Date day = new SimpleDateFormat(Catalogue.DATE_PATTERN, Locale.US).parse(value);
            // A closing bare date moves to 23:59:59 of that day: midnight plus 24 hours minus one
            // second.
            return endOfDay ? new Date(day.getTime() + 24L * 60 * 60 * 1000 - 1000) : day;
        } catch (ParseException e) {
            throw error("date", "Invalid date " + value);
        }
    }

    private JsonObject tipster(String id) throws Reply {
        JsonObject tipster = catalogue.tipsters.get(id);
        if (tipster == null) {
            throw error("id", "Unknown tipster");
        }
        return tipster;
    }

    /** One page of a list: current_page echoes the page asked for. */
    private static Map<String, Object> page(List<?> items, int page, String key, Object pageItems) {
        // total_page is at least 1, so 0 items still report one page.
        return map("current_page", page, "total_page", Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE),
                "count", items.size(), key, pageItems);
    }

    private static <T> List<T> pageOf(List<T> items, int page) {
        // A page past the end gives an empty list. Page 0 or below gives a negative start, and
        // subList throws.
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        return items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
    }

    // Tips and tipsters --------------------------------------------------------------------------

    private boolean canAccess(Account account, Catalogue.Tip tip) {
        if (account.boughtTips.contains(tip.id)) {
            return true;
        }
        for (Subscription subscription : account.subscriptions) {
            // Locked and ended subscriptions give no access. Paused ones still do, because state()
            // ignores pausing.
            if (tip.tipsterId.equals(subscription.tipsterId) && "active".equals(subscription.state())) {
                return true;
            }
        }
        return false;
    }

    private Object tips(Request r, Account account, boolean userOnly) throws Reply {
        String state = r.get("filter_state");
        Date from = date(r.get("filter_date_from"), false, null);
        Date until = date(r.get("filter_date_to"), true, null);
        List<Catalogue.Tip> tips = new ArrayList<>();
        for (Catalogue.Tip tip : catalogue.tips.values()) {
            String sport = catalogue.leagues.get(tip.json.get("league").getAsString()).get("sport").getAsString();
            // "last" means settled and "pending" means over without a result. An unknown state
            // matches no tip, and no state matches all.
            boolean inState = state == null || ("active".equals(state) && tip.isActive())
                    || ("last".equals(state) && !tip.isActive() && tip.result != null)
                    || ("pending".equals(state) && !tip.isActive() && tip.result == null);
            if (inState && (!userOnly || canAccess(account, tip))
                    && (r.get("filter_sport_id") == null || r.get("filter_sport_id").equals(sport))
                    && (r.get("filter_tipster_id") == null || r.get("filter_tipster_id").equals(tip.tipsterId))
                    && (from == null || !tip.eventDate.before(from)) && (until == null || !tip.eventDate.after(until))) {
                tips.add(tip);
            }
        }
        // Active tips come soonest first and all others newest first.
        boolean soonestFirst = "active".equals(state);
        tips.sort((a, b) -> soonestFirst ? a.eventDate.compareTo(b.eventDate) : b.eventDate.compareTo(a.eventDate));
        // Without a page parameter only the count is returned.
        if (!r.params.containsKey("page")) {
            return data("count", tips.size());
        }
        int page = r.getInt("page", 1);
        List<Object> tipsJson = new ArrayList<>();
        List<Object> plans = new ArrayList<>();
        Set<String> tipsters = new HashSet<>();
        for (Catalogue.Tip tip : pageOf(tips, page)) {
            tipsJson.add(catalogue.tipJson(tip, canAccess(account, tip), account.bets.get(tip.id)));
            // Each tipster on the page adds all of its plans once.
            if (tipsters.add(tip.tipsterId)) {
                for (JsonElement plan : catalogue.tipsters.get(tip.tipsterId).getAsJsonArray("plans")) {
                    plans.add(catalogue.planJson(plan.getAsJsonObject()));
                }
            }
        }
        return map("data", page(tips, page, "items", map("plans", plans, "tips", tipsJson)));
    }

    private Object tipsters(Request r, Account account) throws Reply {
        Date[] period = period(r);
        List<JsonObject> tipsters = new ArrayList<>();
        if (r.path.endsWith("listweek")) {
            // Tipsters of the week: those with settled tips in the last seven days, the best profit first
            Date weekAgo = new Date(System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000);
            Map<JsonObject, Double> profits = new HashMap<>();
            for (JsonObject tipster : catalogue.tipsters.values()) {
                List<Catalogue.Tip> week = Catalogue.settled(catalogue.tipsOf(tipster.get("id").getAsString()), weekAgo, new Date());
                if (!week.isEmpty()) {
                    // Profit over the week's settled tips; the sort below puts the highest first.
                    profits.put(tipster, (Double) Catalogue.stat(week).get("profit"));
                    tipsters.add(tipster);
                }
            }
            tipsters.sort((a, b) -> Double.compare(profits.get(b), profits.get(a)));
        } else {
            for (JsonObject tipster : catalogue.tipsters.values()) {
                // The category and sport filters apply to the full list only, not to the tipsters
                // of the week.
                if ((r.get("filter_category") == null || r.get("filter_category").equals(tipster.get("level").getAsString()))
                        && (r.get("filter_sport_id") == null || r.get("filter_sport_id").equals(tipster.get("sport").getAsString()))) {
                    tipsters.add(tipster);
                }
            }
        }
        int page = r.getInt("page", 1);
        List<Object> items = new ArrayList<>();
        for (JsonObject tipster : pageOf(tipsters, page)) {
            items.add(catalogue.tipsterJson(tipster, period[0], period[1]));
        }
        return map("data", page(tipsters, page, "items", items));
    }

    private Object news(Request r, Account account) throws Reply {
        List<Object> news = new ArrayList<>();
        for (JsonElement element : tipster(r.get("id")).getAsJsonArray("news")) {
            JsonObject article = element.getAsJsonObject();
            // "days" shifts from now and may be negative or fractional: -1.5 puts an article 36
            // hours ago.
            Date published = new Date(System.currentTimeMillis() + (long) (article.get("days").getAsDouble() * 24 * 60 * 60 * 1000));
            news.add(map("title", article.get("title").getAsString(), "description", article.get("description").getAsString(),
                    "publication_date", Catalogue.format(published, Catalogue.DATE_TIME_PATTERN)));
        }
        int page = r.getInt("page", 1);
        return map("data", page(news, page, "news", pageOf(news, page)));
    }

    // Bankrolls and bets -------------------------------------------------------------------------

    private Object bankrolls(Account account) {
        Set<String> subscribed = new LinkedHashSet<>();
        for (Subscription subscription : account.subscriptions) {
            if ("active".equals(subscription.state())) {
                subscribed.add(subscription.tipsterId);
            }
        }
        return data("bitems", map("bankroll", account.bankrolls, "tipster_id_subs", subscribed));
    }

    private Object saveBankroll(Request r, Account account) throws Reply {
        if (!catalogue.rates.containsKey(r.get("currency"))) {
            throw error("currency", "Unknown currency");
        }
        int type = r.getInt("type", 0);
        // Type 0 is the general bankroll with no tipster. Any other type needs a known tipster.
        String tipsterId = type == 0 ? null : r.get("tipster_id");
        if (type != 0 && !catalogue.tipsters.containsKey(tipsterId)) {
            throw error("tipster_id", "Unknown tipster");
        }
        Map<String, Object> bankroll = null;
        for (Map<String, Object> existing : account.bankrolls) {
            boolean sameId = existing.get("id").equals(r.get("id"));
            boolean sameOwner = existing.get("type").equals(type) && Objects.equals(existing.get("tipster_id"), tipsterId);
            // POST finds a bankroll by owner, so a second POST for the same owner updates it. PUT
            // finds by id and the id must exist.
            if ("PUT".equals(r.method) ? sameId : sameOwner) {
                bankroll = existing;
            }
        }
        if (bankroll == null) {
            if ("PUT".equals(r.method)) {
                throw error("id", "Unknown bankroll");
            }
            bankroll = map("id", Integer.toString(++nextId), "type", type, "tipster_id", tipsterId);
            account.bankrolls.add(bankroll);
        }
        // value must be present and numeric, or parseDouble throws.
        bankroll.put("value", Double.parseDouble(r.get("value")));
        bankroll.put("enabled", "1".equals(r.get("enabled")) ? 1 : 0);
        bankroll.put("currency_id", r.get("currency"));
        return data();
    }

    private Object placeBet(Request r, Account account) throws Reply {
        Catalogue.Tip tip = catalogue.tips.get(r.get("bet_id"));
        String bookmaker = null;
        for (JsonElement element : catalogue.data.getAsJsonArray("bookmakers")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(r.get("bookmaker_id"))) {
                bookmaker = element.getAsJsonObject().get("name").getAsString();
            }
        }
        // The stake is parsed before the checks, so a missing or bad stake throws before any error
        // reply.
        double stake = Double.parseDouble(r.get("stake"));
        if (tip == null || !canAccess(account, tip)) {
            throw error("bet_id", "No access to this tip");
        } else if (bookmaker == null) {
            throw error("bookmaker_id", "Unknown bookmaker");
        } else if (stake <= 0) {
            throw error("stake", "Stake must be positive");
        } else if (!catalogue.rates.containsKey(r.get("currency_id"))) {
            throw error("currency_id", "Unknown currency");
        }
        double profit = Catalogue.round(Catalogue.profit(tip.result, stake, Double.parseDouble(r.get("odds"))));
        Map<String, Object> bet = map("bet_id", Integer.toString(++nextId), "stake", stake, "odds", r.get("odds"),
                "enabled", r.get("enabled"), "bookmaker_id", r.get("bookmaker_id"), "bookmaker", bookmaker,
                "currency_id", r.get("currency_id"), "profit", profit);
        // One bet per tip: placing again replaces the earlier bet.
        account.bets.put(tip.id, bet);
        return data("place_bet", bet);
    }

    // Subscriptions ------------------------------------------------------------------------------

    private Subscription subscription(Account account, String planId, String currency) {
        JsonObject plan = catalogue.plans.get(planId);
        Subscription subscription = new Subscription(Integer.toString(++nextId), planId, plan.get("tipster").getAsString());
        subscription.price = catalogue.price(plan.get("price").getAsDouble(), currency);
        account.subscriptions.add(subscription);
        return subscription;
    }

    private void activate(Subscription subscription, Date start) {
        subscription.paid = true;
        subscription.start = start;
        subscription.end = Catalogue.planEnd(catalogue.plans.get(subscription.planId), start);
    }

    private Subscription subscriptionOf(Account account, String id) throws Reply {
        for (Subscription subscription : account.subscriptions) {
            if (subscription.id.equals(id)) {
                return subscription;
            }
        }
        throw error("sub_id", "Unknown subscription");
    }

    private Object subscriptions(Request r, Account account) {
        List<Object> items = new ArrayList<>();
        Date now = new Date();
        for (Subscription subscription : account.subscriptions) {
            // The state must be "locked", "ended" or "active"; a missing state lists nothing.
            if (subscription.state().equals(r.get("state"))) {
                // Unpaid subscriptions show dates as if they started now.
                Date start = subscription.paid ? subscription.start : now;
                Date end = subscription.paid ? subscription.end : Catalogue.planEnd(catalogue.plans.get(subscription.planId), now);
                items.add(map("id", subscription.id,
                        "tipster", catalogue.tipsterJson(catalogue.tipsters.get(subscription.tipsterId), start, now),
                        "start_date", Catalogue.format(start, Catalogue.DATE_TIME_PATTERN),
                        "end_date", Catalogue.format(end, Catalogue.DATE_TIME_PATTERN), "price_ht", subscription.price,
                        "can_switch", !subscription.switched, "status", subscription.paused ? 0 : 1));
            }
        }
        return data("items", items);
    }

    private Object manageSubscription(Request r, Account account) throws Reply {
        Subscription subscription = subscriptionOf(account, r.get("sub_id"));
        boolean pause = "pause".equals(r.get("type"));
        String message;
        // Only active plans longer than 90 days can pause; a plan of exactly 90 days cannot.
        if (!"active".equals(subscription.state())
                || subscription.end.getTime() - subscription.start.getTime() <= 90L * 24 * 60 * 60 * 1000) {
            message = "This subscription cannot be paused or resumed.";
        } else if (pause == subscription.paused) {
            message = pause ? "The subscription is already paused." : "The subscription is already running.";
        } else {
            // Pausing changes only the flag; the end date stays.
            subscription.paused = pause;
            return data("status", true, "msg", pause ? "Subscription paused." : "Subscription resumed.");
        }
        return data("status", false, "msg", message);
    }

    private Object switchTargets(Account account, String subscriptionId) throws Reply {
        Subscription current = subscriptionOf(account, subscriptionId);
        Set<String> subscribed = new HashSet<>();
        for (Subscription subscription : account.subscriptions) {
            subscribed.add(subscription.tipsterId);
        }
        List<Object> targets = new ArrayList<>();
        for (JsonObject tipster : catalogue.tipsters.values()) {
            String id = tipster.get("id").getAsString();
            // Once switched, no targets are offered. Tipsters the user ever subscribed to, in any
            // state, are left out.
            if (!current.switched && !subscribed.contains(id)) {
                targets.add(map("id", id, "scene_name", tipster.get("scene_name").getAsString()));
            }
        }
        return data("tipsters_to_switch", targets);
    }

    private Object switchSubscription(Request r, Account account) throws Reply {
        Subscription subscription = subscriptionOf(account, r.get("curr_sub_id"));
        // dest_sub_id holds a tipster id, not a subscription id.
        JsonObject target = catalogue.tipsters.get(r.get("dest_sub_id"));
        if (target == null || subscription.switched || !"active".equals(subscription.state())) {
            return data("state", false, "msg", "This subscription cannot be switched.");
        }
        // The switch keeps the plan, dates and price, and can happen only once.
        subscription.tipsterId = target.get("id").getAsString();
        subscription.switched = true;
        return data("state", true, "msg", "Switched to " + target.get("scene_name").getAsString() + ".");
    }

    // Orders -------------------------------------------------------------------------------------

    private Object checkin(Request r, Account account) throws Reply {
        // The currency is fixed at check-in, so later settings changes leave the order alone.
        String currency = account.settings.get("currency").toString();
        // The reference takes an id even when check-in then fails.
        Order order = new Order("ORD-" + (++nextId), account, currency);
        Map<String, Object> itemErrors = new LinkedHashMap<>();
        Set<String> planTipsters = new HashSet<>();
        // Items are read from index 0 until the first missing class, so a gap ends the list.
        for (int i = 0; r.get("items[" + i + "][class]") != null; i++) {
            String type = r.get("items[" + i + "][class]");
            String id = r.get("items[" + i + "][id]");
            String problem = null;
            if ("Bet".equals(type)) {
                Catalogue.Tip tip = catalogue.tips.get(id);
                if (tip == null) {
                    problem = "Unknown tip";
                } else if (canAccess(account, tip)) {
                    problem = "Already purchased";
                } else {
                    order.total += catalogue.price(tip.json.get("price").getAsDouble(), currency);
                }
            } else {
                // Any class other than "Bet" must be "PackOffer" with a known plan.
                JsonObject plan = "PackOffer".equals(type) ? catalogue.plans.get(id) : null;
                String tipsterId = plan != null ? plan.get("tipster").getAsString() : null;
                if (plan == null) {
                    problem = "Unknown product";
                } else if (!planTipsters.add(tipsterId)) {
                    problem = "One plan per tipster";
                } else {
                    for (Subscription subscription : account.subscriptions) {
                        if (subscription.tipsterId.equals(tipsterId) && "active".equals(subscription.state())) {
                            problem = "Already subscribed";
                        }
                    }
                    order.total += catalogue.price(plan.get("price").getAsDouble(), currency);
                }
            }
            if (problem != null) {
                itemErrors.put(Integer.toString(i), problem);
            } else {
                order.items.add(new String[]{type, id});
            }
        }
        String coupon = r.get("coupon");
        // A coupon maps to a whole-number percentage.
        Object percent = coupon != null && catalogue.data.getAsJsonObject("coupons").has(coupon)
                ? catalogue.data.getAsJsonObject("coupons").get(coupon).getAsInt() : null;
        Map<String, Object> errors = new LinkedHashMap<>();
        if (!itemErrors.isEmpty()) {
            errors.put("items", itemErrors);
        }
        if (coupon != null && percent == null) {
            errors.put("coupon", "Invalid coupon");
        }
        if (!errors.isEmpty()) {
            throw new Reply(map("errors", errors));
        } else if (order.items.isEmpty()) {
            // No items sent and no errors still fails, with an empty items list.
            throw error("items", new ArrayList<>());
        }
        order.total = Catalogue.round(order.total);
        // The discount comes from the rounded total: 19.99 with a 10 percent coupon gives 2.0.
        order.discount = percent == null ? 0 : Catalogue.round(order.total * (Integer) percent / 100);
        orders.put(order.reference, order);
        return data("reference", order.reference, "discount", order.discount, "total_no_discount", order.total,
                "currency", currency);
    }

    private Object checkout(Request r, Account account) throws Reply {
        Order order = orders.get(r.get("reference"));
        if (order == null || order.account != account) {
            return data("error", "Unknown order");
        } else if (order.paid) {
            return data("error", "The order is already paid");
        } else if (!METHODS.contains(r.get("method"))) {
            return data("error", "Unknown payment method");
        }
        // The plans of the order wait, locked, for its payment; an earlier unpaid order is dropped
        account.subscriptions.removeIf(subscription -> !subscription.paid);
        // Locked subscriptions are made here, only for plans, and markPaid picks them up by order
        // reference.
        for (String[] item : order.items) {
            if ("PackOffer".equals(item[0])) {
                subscription(account, item[1], order.currency).orderReference = order.reference;
            }
        }
        String method = r.get("method");
        String payUrl = gateway.payUrl(order.reference);
        String redirectUrl = payUrl;
        boolean execute = true;
        List<Object> fields = new ArrayList<>();
        // A fully discounted order is paid at once. markPaid takes the lock already held here,
        // which Java monitors allow.
        if (order.total - order.discount <= 0) {
            // A free order needs no payment
            markPaid(order.reference);
            redirectUrl = baseUrl + "/payment/accept.html?reference=" + order.reference;
        } else if ("Moneybookers".equals(method) || "CreditCard".equals(method)
                || ("Neteller".equals(method) && r.get("net_account") == null)) {
            // These methods need a form filled in by the client. PayPal, and Neteller with an
            // account, execute directly.
            execute = false;
            fields.add(field("reference", order.reference, "Reference", true));
            if ("Moneybookers".equals(method)) {
                // The amount is after discount and rounded.
                fields.add(field("amount", String.valueOf(Catalogue.round(order.total - order.discount)), "Amount", true));
            } else if ("CreditCard".equals(method)) {
                fields.add(field("cardNumber", "", "Card number", false));
                fields.add(field("cardExpiryMonth", "", "Month", false));
                fields.add(field("cardExpiryYear", "", "Year", false));
                fields.add(field("cvdNumber", "", "CVV", false));
            } else {
                fields.add(field("net_account", "", "Neteller account", false));
                fields.add(field("secure_id", "", "Secure id", false));
            }
        }
        return data("reference", order.reference, "payment_method", method,
                "payments", map("pay_url", payUrl, "form_fields", fields, "execute", execute),
                "redirect_url", redirectUrl, "token_accept", randomHex(8), "status", true);
    }

    private static Map<String, Object> field(String name, String value, String label, boolean hidden) {
        return map("field_name", name, "field_value", value, "field_label", label, "field_hidden", hidden ? 1 : 0);
    }

    // State --------------------------------------------------------------------------------------

    private static final class PreAuth {
        String salt;
        String nonce;
        String username;
    }

    private static final class Session {
        final Account account;
        final String secret;
        /**
         * Set when the session is made, that is, at login.
         */
        final long created = System.currentTimeMillis();

        Session(Account account, String secret) {
            this.account = account;
            this.secret = secret;
        }
    }

    static final class Account {
        final String username;
        String salt;
        String passwordHash;
        /**
         * Empty rather than null, so the login answer always carries a photo string.
         */
        String photo = "";
        String deviceId;
        final Map<String, Object> personal = map("firstname", null, "lastname", null, "address", null,
                "zipcode", null, "city", null, "country", null);
        /**
         * Every new account starts with these settings, so checkin and subscribe always find a
         * currency.
         */
        final Map<String, Object> settings = map("odds_format", "EU", "currency", "EUR", "timezone", "Europe/London",
                "notification_status", 1);
        final Set<String> boughtTips = new HashSet<>();
        final Map<String, Map<String, Object>> bets = new HashMap<>();
        final List<Map<String, Object>> bankrolls = new ArrayList<>();
        final List<Subscription> subscriptions = new ArrayList<>();

        Account(String username) {
            this.username = username;
        }
    }

    private static final class Subscription {
        final String id;
        final String planId;
        String tipsterId;
        String orderReference;
        double price;
        boolean paid;
        boolean paused;
        boolean switched;
        Date start;
        Date end;

        Subscription(String id, String planId, String tipsterId) {
            this.id = id;
            this.planId = planId;
            this.tipsterId = tipsterId;
        }

        String state() {
            // Paid and ending before now means ended; pausing is not a state.
            return !paid ? "locked" : end.before(new Date()) ? "ended" : "active";
        }
    }

    static final class Order {
        final String reference;
        final Account account;
        final String currency;
        final List<String[]> items = new ArrayList<>();
        double total;
        double discount;
        boolean paid;

        Order(String reference, Account account, String currency) {
            this.reference = reference;
            this.account = account;
            this.currency = currency;
        }
    }
}
