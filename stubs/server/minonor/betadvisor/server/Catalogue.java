/*
 * Part of the replacement of the BetAdvisor server, for running and testing the app here (see BetAdvisorServer).
 * The catalogue: sports, countries, leagues, bookmakers, currencies, time zones, tipsters with their plans,
 * services and news, and their tips, read from betadvisor-data.json with dates relative to today; and the
 * statistics computed from the tips.
 */
package minonor.betadvisor.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

class Catalogue {

    static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    static final String DATE_PATTERN = "yyyy-MM-dd";
    static final String[] LEVEL_NAMES = {"", "Senior", "Junior", "", "", "", "", "", "Featured", "Team", "Full price"};
    private static final long DAY = 24L * 60 * 60 * 1000;

    final JsonObject data;
    final Map<String, Double> rates = new LinkedHashMap<>();
    final Map<String, JsonObject> sports = new LinkedHashMap<>();
    final Map<String, JsonObject> countries = new LinkedHashMap<>();
    final Map<String, JsonObject> leagues = new LinkedHashMap<>();
    final Map<String, JsonObject> tipsters = new LinkedHashMap<>();
    final Map<String, JsonObject> plans = new LinkedHashMap<>();
    final Map<String, Tip> tips = new LinkedHashMap<>();
    private final String photoBase;

    Catalogue(String baseUrl) {
        photoBase = baseUrl + "/photos/";
        data = new Gson().fromJson(new InputStreamReader(
                getClass().getResourceAsStream("/betadvisor-data.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement currency : data.getAsJsonArray("currencies")) {
            rates.put(currency.getAsJsonObject().get("code").getAsString(), currency.getAsJsonObject().get("rate").getAsDouble());
        }
        index("sports", sports);
        index("countries", countries);
        index("leagues", leagues);
        index("tipsters", tipsters);
        for (JsonObject tipster : tipsters.values()) {
            for (JsonElement plan : tipster.getAsJsonArray("plans")) {
                plan.getAsJsonObject().addProperty("tipster", tipster.get("id").getAsString());
                plans.put(plan.getAsJsonObject().get("id").getAsString(), plan.getAsJsonObject());
            }
        }
        long today = System.currentTimeMillis();
        for (JsonElement element : data.getAsJsonArray("tips")) {
            Tip tip = new Tip(element.getAsJsonObject(), today);
            tips.put(tip.id, tip);
        }
    }

    private void index(String name, Map<String, JsonObject> map) {
        for (JsonElement element : data.getAsJsonArray(name)) {
            map.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
    }

    // Registry -----------------------------------------------------------------------------------

    static Map<String, Object> regEntry(JsonObject entry) {
        return BetAdvisorServer.map("id", entry.get("id").getAsString(), "name", entry.get("name").getAsString(),
                "slug", entry.get("slug").getAsString());
    }

    List<Object> registry(String type, String parentId) {
        List<Object> items = new ArrayList<>();
        if ("sport".equals(type)) {
            for (JsonObject sport : sports.values()) {
                items.add(regEntry(sport));
            }
        } else if ("country".equals(type)) {
            for (JsonObject country : countries.values()) {
                Map<String, Object> entry = regEntry(country);
                entry.put("code", country.get("code").getAsString());
                items.add(entry);
            }
        } else if ("category".equals(type)) {
            for (JsonObject country : countries.values()) {
                for (JsonObject league : leagues.values()) {
                    if (league.get("sport").getAsString().equals(parentId)
                            && league.get("country").equals(country.get("id"))) {
                        items.add(regEntry(country));
                        break;
                    }
                }
            }
        } else if ("context".equals(type)) {
            for (JsonObject league : leagues.values()) {
                if (league.get("country").getAsString().equals(parentId)) {
                    items.add(regEntry(league));
                }
            }
        }
        return items;
    }

    String photo(JsonObject tipster) {
        return photoBase + tipster.get("photo").getAsString();
    }

    // Prices -------------------------------------------------------------------------------------

    double price(double euros, String currency) {
        return Math.round(euros * rates.get(currency) * 100) / 100.0;
    }

    void putPrices(Map<String, Object> json, double euros) {
        for (String currency : rates.keySet()) {
            json.put("price_ttc_" + currency.toLowerCase(Locale.US), price(euros, currency));
        }
    }

    Map<String, Object> planJson(JsonObject plan) {
        Map<String, Object> json = BetAdvisorServer.map("id", plan.get("id").getAsString(),
                "tipster_id", plan.get("tipster").getAsString(), "period", plan.get("period").getAsString(),
                "units", plan.get("units").getAsInt());
        putPrices(json, plan.get("price").getAsDouble());
        return json;
    }

    /** End of a plan bought at the given start. */
    static Date planEnd(JsonObject plan, Date start) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        String period = plan.get("period").getAsString();
        int field = "d".equals(period) ? Calendar.DAY_OF_MONTH : "y".equals(period) ? Calendar.YEAR : Calendar.MONTH;
        calendar.add(field, plan.get("units").getAsInt());
        return calendar.getTime();
    }

    // Tipsters -----------------------------------------------------------------------------------

    List<Tip> tipsOf(String tipsterId) {
        List<Tip> result = new ArrayList<>();
        for (Tip tip : tips.values()) {
            if (tip.tipsterId.equals(tipsterId)) {
                result.add(tip);
            }
        }
        return result;
    }

    Map<String, Object> tipsterJson(JsonObject tipster, Date from, Date until) {
        String id = tipster.get("id").getAsString();
        Map<String, Object> json = BetAdvisorServer.map("id", id, "scene_name", tipster.get("scene_name").getAsString(),
                "photo", photo(tipster), "sport", regEntry(sports.get(tipster.get("sport").getAsString())),
                "tipster_level", LEVEL_NAMES[tipster.get("level").getAsInt()],
                "tipster_rate", tipster.get("rate").getAsDouble());
        List<Tip> settled = settled(tipsOf(id), from, until);
        json.put("liveStats", stat(settled));
        json.put("tips_ten", lastTen(settled));
        json.put("stats", series(settled));
        List<Object> tipsterPlans = new ArrayList<>();
        for (JsonElement plan : tipster.getAsJsonArray("plans")) {
            tipsterPlans.add(planJson(plan.getAsJsonObject()));
        }
        json.put("plans", tipsterPlans);
        return json;
    }

    // Tips ---------------------------------------------------------------------------------------

    Map<String, Object> tipJson(Tip tip, boolean canAccess, Map<String, Object> bet) {
        JsonObject tipster = tipsters.get(tip.tipsterId);
        JsonObject league = leagues.get(tip.json.get("league").getAsString());
        Map<String, Object> json = BetAdvisorServer.map("id", tip.id, "tipster_id", tip.tipsterId,
                "scene_name", tipster.get("scene_name").getAsString(),
                "tipster_level", LEVEL_NAMES[tipster.get("level").getAsInt()], "photo", photo(tipster),
                "sport", regEntry(sports.get(league.get("sport").getAsString())),
                "category", regEntry(countries.get(league.get("country").getAsString())), "context", regEntry(league),
                "match_name", tip.json.get("match").getAsString(), "firstevent_date", format(tip.eventDate, DATE_TIME_PATTERN),
                "publication_date", format(tip.publicationDate, DATE_TIME_PATTERN),
                "type_of_bet", tip.json.get("type").getAsString(), "line", string(tip.json, "line"), "can_access", canAccess);
        if (canAccess) {
            json.put("result", tip.result);
            json.put("profit", tip.result != null ? round(tip.profit()) : null);
            json.put("prematch_comment", tip.json.get("prematch").getAsString());
            json.put("selection_name", tip.json.get("selection").getAsString());
            json.put("odds", tip.json.get("odds").getAsString());
            json.put("no_bet_under", tip.json.get("no_bet_under").getAsString());
            json.put("stake", tip.stake);
            json.put("bookmaker", tip.json.get("bookmaker").getAsString());
            json.put("postmatch_comment", string(tip.json, "postmatch"));
            if (bet != null) {
                json.put("place_bet", bet);
            }
        } else {
            putPrices(json, tip.json.get("price").getAsDouble());
        }
        return json;
    }

    // Statistics ---------------------------------------------------------------------------------

    /** The settled tips of the list whose event falls in the period, oldest first. */
    static List<Tip> settled(List<Tip> tips, Date from, Date until) {
        List<Tip> result = new ArrayList<>();
        for (Tip tip : tips) {
            if (tip.result != null && !tip.eventDate.before(from) && !tip.eventDate.after(until)) {
                result.add(tip);
            }
        }
        result.sort((a, b) -> a.eventDate.compareTo(b.eventDate));
        return result;
    }

    static Map<String, Object> stat(List<Tip> tips) {
        double profit = 0;
        double staked = 0;
        double odds = 0;
        int hits = 0;
        for (Tip tip : tips) {
            profit += tip.profit();
            staked += tip.stake;
            odds += tip.odds;
            if ("w".equals(tip.result) || "hw".equals(tip.result)) {
                hits++;
            }
        }
        boolean any = !tips.isEmpty();
        return BetAdvisorServer.map("yield", any ? round(profit / staked * 100) : null, "profit", round(profit),
                "hit_rate", any ? round(100.0 * hits / tips.size()) : null, "nb_tips", tips.size(),
                "avg_odds", any ? String.format(Locale.US, "%.2f", odds / tips.size()) : null);
    }

    /** The running statistics at the end of each day with settled tips. */
    static Map<String, Object> series(List<Tip> tips) {
        Map<String, Object> series = new TreeMap<>();
        for (int i = 0; i < tips.size(); i++) {
            series.put(format(tips.get(i).eventDate, DATE_PATTERN), stat(tips.subList(0, i + 1)));
        }
        return series;
    }

    static List<Object> lastTen(List<Tip> tips) {
        List<Object> lastTen = new ArrayList<>();
        for (int i = tips.size() - 1; i >= 0 && lastTen.size() < 10; i--) {
            lastTen.add(BetAdvisorServer.map("event_date", format(tips.get(i).eventDate, DATE_TIME_PATTERN),
                    "result", tips.get(i).result));
        }
        return lastTen;
    }

    /** The statistics of the tips grouped by type of bet, odds range or country. */
    List<Object> table(List<Tip> tips, String type) {
        Map<String, List<Tip>> groups = new TreeMap<>();
        for (Tip tip : tips) {
            String key;
            if ("type_of_bet".equals(type)) {
                key = tip.json.get("type").getAsString();
            } else if ("odds_range".equals(type)) {
                key = tip.odds < 1.5 ? "1.00-1.50" : tip.odds < 2 ? "1.50-2.00" : tip.odds < 3 ? "2.00-3.00" : "3.00+";
            } else {
                key = tip.json.get("league").getAsString();
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(tip);
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, List<Tip>> group : groups.entrySet()) {
            Map<String, Object> row = stat(group.getValue());
            if ("type_of_bet".equals(type)) {
                row.put("tob_name", group.getKey());
            } else if ("odds_range".equals(type)) {
                row.put("odds_range", group.getKey());
            } else {
                JsonObject league = leagues.get(group.getKey());
                row.put("category_name", countries.get(league.get("country").getAsString()).get("name").getAsString());
                row.put("context_name", league.get("name").getAsString());
            }
            rows.add(row);
        }
        return rows;
    }

    // Helpers ------------------------------------------------------------------------------------

    /** Profit of a stake on a result: the winnings, halved for half results; nothing while unsettled. */
    static double profit(String result, double stake, double odds) {
        if (result == null) {
            return 0;
        }
        switch (result) {
            case "w":
                return stake * (odds - 1);
            case "hw":
                return stake * (odds - 1) / 2;
            case "l":
                return -stake;
            case "hl":
                return -stake / 2;
            default:
                return 0;
        }
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    static final class Tip {
        final JsonObject json;
        final String id;
        final String tipsterId;
        final String result;
        final double odds;
        final int stake;
        final Date eventDate;
        final Date publicationDate;

        Tip(JsonObject json, long today) {
            this.json = json;
            id = json.get("id").getAsString();
            tipsterId = json.get("tipster").getAsString();
            result = string(json, "result");
            odds = Double.parseDouble(json.get("odds").getAsString());
            stake = json.get("stake").getAsInt();
            eventDate = new Date(today + Math.round(json.get("days").getAsDouble() * DAY) / 1000 * 1000);
            publicationDate = new Date(eventDate.getTime() - DAY);
        }

        /** Profit in units of stake. */
        double profit() {
            return Catalogue.profit(result, stake, odds);
        }

        boolean isActive() {
            return eventDate.getTime() > System.currentTimeMillis();
        }
    }
}
