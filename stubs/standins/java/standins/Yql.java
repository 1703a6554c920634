// Stand-in for Yahoo's YQL weather service (query.yahooapis.com /v1/public/yql?q=...&format=json):
// reads the statement in q and answers it from the places file data/places.json, read again on
// every request. Tables: weather.forecast (where woeid="N", or where woeid in (select woeid from
// geo.places where text="...")) and geo.places (where text="..."). A text "(lat,lon)" takes the
// nearest place; other text matches places whose name, region and country hold every comma-separated
// part. Temperatures are stored in Celsius and answered in the unit of u="c"/"f" (YQL's default: f).
// Nothing found gives YQL's empty result {"query":{"count":0,...,"results":null}}.
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Yql {

    private static final int FLAGS = Pattern.CASE_INSENSITIVE;
    private static final Pattern TABLE = Pattern.compile("^\\s*select\\s+.+?\\s+from\\s+([\\w.]+)", FLAGS);
    private static final Pattern WOEID = Pattern.compile("\\bwoeid\\s*=\\s*['\"]?(\\d+)['\"]?", FLAGS);
    /** A double-quoted text, in which a backslash escapes the next character (\" or \\). */
    private static final Pattern TEXT = Pattern.compile("\\btext\\s*=\\s*\"((?:[^\"\\\\]|\\\\.)*)\"", FLAGS);
    private static final Pattern COORDINATES = Pattern.compile("\\(\\s*([-+]?\\d+(?:\\.\\d+)?)\\s*,\\s*([-+]?\\d+(?:\\.\\d+)?)\\s*\\)");
    private static final Pattern UNIT = Pattern.compile("\\bu\\s*=\\s*['\"]([cf])['\"]", FLAGS);

    private Yql() {
    }

    static StandIns.Response handle(StandIns.Request r) throws IOException {
        if (!r.path.equals("/v1/public/yql")) {
            return StandIns.Response.text(404, "Not found");
        }
        String q = r.params().get("q");
        Matcher table = TABLE.matcher(q == null ? "" : q);
        if (!table.find()) {
            return StandIns.Response.text(400, "Expected q=select ... from TABLE where ...");
        }
        List<JsonObject> found = find(q);
        switch (table.group(1).toLowerCase(Locale.ROOT)) {
            case "weather.forecast": {
                if (found.isEmpty()) return answer(0, JsonNull.INSTANCE);
                Matcher unit = UNIT.matcher(q);
                boolean celsius = unit.find() && unit.group(1).equalsIgnoreCase("c");
                JsonObject results = new JsonObject();
                results.add("channel", channel(found.get(0), celsius));
                return answer(1, results);
            }
            case "geo.places": {
                if (found.isEmpty()) return answer(0, JsonNull.INSTANCE);
                JsonArray list = new JsonArray();
                for (JsonObject place : found) {
                    JsonObject p = new JsonObject();
                    p.addProperty("woeid", StandIns.str(place, "woeid", ""));
                    p.addProperty("name", StandIns.str(place, "name", ""));
                    p.add("country", content(StandIns.str(place, "country", "")));
                    p.add("admin1", content(StandIns.str(place, "region", "")));
                    list.add(p);
                }
                JsonObject results = new JsonObject();
                results.add("place", list);
                return answer(found.size(), results);
            }
            default:
                return StandIns.Response.text(400, "No definition found for table " + table.group(1));
        }
    }

    /** The places the statement names: by woeid="N", else by text="..." (coordinates or words). */
    private static List<JsonObject> find(String q) throws IOException {
        List<JsonObject> places = new ArrayList<>();
        for (JsonElement e : StandIns.readJson(StandIns.dataDir().resolve("places.json")).getAsJsonArray("places")) {
            places.add(e.getAsJsonObject());
        }
        List<JsonObject> found = new ArrayList<>();
        Matcher woeid = WOEID.matcher(q);
        // Only a double-quoted text is matched here, so a single-quoted one such as text='nome,
        // ak', which YQL accepts, finds no place in this stub and gets the empty result, while YQL
        // answers it.
        Matcher text = TEXT.matcher(q);
        if (woeid.find()) {
            for (JsonObject place : places) {
                if (woeid.group(1).equals(StandIns.str(place, "woeid", ""))) found.add(place);
            }
        } else if (text.find()) {
            String words = text.group(1).replaceAll("\\\\(.)", "$1");
            Matcher at = COORDINATES.matcher(words);
            if (at.matches()) {
                double lat = Double.parseDouble(at.group(1));
                double lon = Double.parseDouble(at.group(2));
                places.stream().min(Comparator.comparingDouble(p -> distance(lat, lon,
                        p.get("lat").getAsDouble(), p.get("lon").getAsDouble()))).ifPresent(found::add);
            } else {
                for (JsonObject place : places) {
                    String where = (StandIns.str(place, "name", "") + " " + StandIns.str(place, "region", "")
                            + " " + StandIns.str(place, "country", "")).toLowerCase(Locale.ROOT);
                    boolean all = false;
                    for (String part : words.toLowerCase(Locale.ROOT).split(",")) {
                        if (part.isBlank()) continue;
                        all = where.contains(part.trim());
                        if (!all) break;
                    }
                    if (all) found.add(place);
                }
            }
        }
        return found;
    }

    private static JsonObject channel(JsonObject place, boolean celsius) {
        JsonObject units = new JsonObject();
        units.addProperty("temperature", celsius ? "C" : "F");
        JsonObject location = new JsonObject();
        location.addProperty("city", StandIns.str(place, "name", ""));
        location.addProperty("country", StandIns.str(place, "country", ""));
        location.addProperty("region", StandIns.str(place, "region", ""));
        JsonObject condition = place.has("condition") ? place.getAsJsonObject("condition").deepCopy() : new JsonObject();
        convert(condition, "temp", celsius);
        JsonArray forecast = new JsonArray();
        if (place.has("forecast")) {
            for (JsonElement e : place.getAsJsonArray("forecast")) {
                JsonObject day = e.getAsJsonObject().deepCopy();
                convert(day, "high", celsius);
                convert(day, "low", celsius);
                forecast.add(day);
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("lat", place.get("lat").getAsString());
        item.addProperty("long", place.get("lon").getAsString());
        item.addProperty("pubDate", StandIns.str(place, "pubDate", null));
        item.add("condition", condition);
        item.add("forecast", forecast);
        JsonObject channel = new JsonObject();
        channel.add("units", units);
        channel.add("location", location);
        channel.add("item", item);
        return channel;
    }

    /** Stored values are Celsius; Fahrenheit is computed and rounded, and both go out as strings. */
    private static void convert(JsonObject o, String key, boolean celsius) {
        String value = StandIns.str(o, key, null);
        if (value == null) return;
        try {
            double c = Double.parseDouble(value);
            o.addProperty(key, String.valueOf(Math.round(celsius ? c : c * 9 / 5 + 32)));
        } catch (NumberFormatException e) {
            o.addProperty(key, value);
        }
    }

    private static JsonObject content(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("content", value);
        return o;
    }

    private static StandIns.Response answer(int count, JsonElement results) {
        JsonObject query = new JsonObject();
        query.addProperty("count", count);
        query.addProperty("created", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        query.addProperty("lang", "en-US");
        query.add("results", results);
        JsonObject out = new JsonObject();
        out.add("query", query);
        return StandIns.Response.json(out);
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }
}
