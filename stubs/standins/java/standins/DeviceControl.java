// Stand-in for the operator's device-control server (api.launcher.example and launcher-api.example):
// lock status, lock message and banner of a box by MAC, answered from the state file
// data/devices.json (or -Dstandins.state=FILE), read again on every request; data collections POSTed
// by boxes are appended to target/standins/collected.log (or -Dstandins.collected=FILE); banner
// pictures are served from data/banners/.
package standins;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DeviceControl {

    private static final Pattern LOCK_CHECK = Pattern.compile("/API/check_is_locked/(.*)");

    private DeviceControl() {
    }

    static StandIns.Response handle(StandIns.Request r) throws IOException {
        boolean get = r.method.equals("GET") || r.method.equals("HEAD");
        if (r.path.equals("/devicesCheck/collectData.php")) {
            return r.method.equals("POST") ? collect(r) : StandIns.Response.text(405, "POST only");
        }
        if (!get) {
            return StandIns.Response.text(405, "GET only");
        }
        switch (r.path) {
            case "/":
                return StandIns.Response.text(200, "Device-control stand-in: OK");
            case "/devicesCheck/": {
                Matcher m = LOCK_CHECK.matcher(r.query == null ? "" : StandIns.decode(r.query, false));
                if (!m.matches()) {
                    return StandIns.Response.text(404, "Unknown API call; expected ?/API/check_is_locked/MAC");
                }
                JsonObject box = box(m.group(1));
                JsonObject out = new JsonObject();
                out.addProperty("locked", flag(box, "locked"));
                out.addProperty("dataCollection", flag(box, "dataCollection"));
                out.addProperty("banner", StandIns.str(box, "banner", "").isEmpty() ? 0 : 1);
                return StandIns.Response.json(out);
            }
            case "/devicesCheck/returnLockMessage.php": {
                JsonObject out = new JsonObject();
                out.addProperty("message", StandIns.str(box(r.params().get("MACaddress")), "message", null));
                return StandIns.Response.json(out);
            }
            case "/devicesCheck/returnImage.php": {
                String name = StandIns.str(box(r.params().get("MACaddress")), "banner", "");
                Path file = StandIns.child(bannerDir(), name);
                JsonObject out = new JsonObject();
                if (file != null && Files.isRegularFile(file)) {
                    // a URL to this same stand-in, under the host name the box used
                    out.addProperty("imageUrl", "http://" + r.host + "/banners/"
                            + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
                    out.addProperty("code", 0);
                } else {
                    out.addProperty("imageUrl", "noImage");
                    out.addProperty("code", 1);
                }
                return StandIns.Response.json(out);
            }
            default:
                if (r.path.startsWith("/banners/")) {
                    return StandIns.Response.file(StandIns.child(bannerDir(), r.path.substring("/banners/".length())));
                }
                return StandIns.Response.text(404, "Not found");
        }
    }

    /** Records one data collection as a JSON line; code 0 when taken, 1 without a MAC. */
    private static StandIns.Response collect(StandIns.Request r) throws IOException {
        Map<String, String> form = r.params();
        JsonObject out = new JsonObject();
        String mac = form.get("MACaddress");
        if (mac == null || mac.isEmpty()) {
            out.addProperty("code", 1);
            return StandIns.Response.json(out);
        }
        JsonObject line = new JsonObject();
        line.addProperty("time", Instant.now().toString());
        line.addProperty("from", r.remote);
        line.addProperty("host", r.host);
        form.forEach(line::addProperty);
        Path log = Paths.get(System.getProperty("standins.collected", "target/standins/collected.log"));
        synchronized (DeviceControl.class) {
            if (log.toAbsolutePath().getParent() != null) {
                Files.createDirectories(log.toAbsolutePath().getParent());
            }
            Files.writeString(log, StandIns.GSON.toJson(line) + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        out.addProperty("code", 0);
        return StandIns.Response.json(out);
    }

    /** The box's entry: the "default" entry, overlaid with the fields its MAC lists under "devices". */
    private static JsonObject box(String mac) throws IOException {
        JsonObject state = StandIns.readJson(stateFile());
        JsonObject box = state.has("default") ? state.getAsJsonObject("default").deepCopy() : new JsonObject();
        JsonObject devices = state.has("devices") ? state.getAsJsonObject("devices") : new JsonObject();
        String wanted = normalise(mac);
        for (Map.Entry<String, JsonElement> device : devices.entrySet()) {
            if (!wanted.isEmpty() && normalise(device.getKey()).equals(wanted)) {
                device.getValue().getAsJsonObject().entrySet().forEach(e -> box.add(e.getKey(), e.getValue()));
            }
        }
        return box;
    }

    /** MACs match without separators and case: "0a:1b:2c:3d:4e:5f" is "0A1B2C3D4E5F". */
    private static String normalise(String mac) {
        return mac == null ? "" : mac.replaceAll("[^0-9A-Za-z]", "").toUpperCase(Locale.ROOT);
    }

    private static int flag(JsonObject box, String key) {
        JsonElement e = box.get(key);
        if (e == null || e.isJsonNull()) return 0;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean() ? 1 : 0;
        return e.getAsInt();
    }

    private static Path stateFile() {
        String state = System.getProperty("standins.state");
        return state != null ? Paths.get(state) : StandIns.dataDir().resolve("devices.json");
    }

    private static Path bannerDir() {
        return StandIns.dataDir().resolve("banners");
    }
}
