// Stand-in for ipinfo.io (GET /json): the caller's public IP and location, looked up by the client
// address of the connection in data/ipinfo.json ("clients" by address, else its "default" entry),
// read again on every request. Answers {"ip","city","region","country","loc":"lat,lon"}.
package standins;

import com.google.gson.JsonObject;

import java.io.IOException;

final class IpInfo {

    private IpInfo() {
    }

    static StandIns.Response handle(StandIns.Request r) throws IOException {
        if (!r.path.equals("/json") && !r.path.equals("/")) {
            return StandIns.Response.text(404, "Not found");
        }
        JsonObject table = StandIns.readJson(StandIns.dataDir().resolve("ipinfo.json"));
        JsonObject clients = table.has("clients") ? table.getAsJsonObject("clients") : new JsonObject();
        JsonObject entry = clients.has(r.remote) ? clients.getAsJsonObject(r.remote)
                : table.has("default") ? table.getAsJsonObject("default") : new JsonObject();
        JsonObject out = entry.deepCopy();
        if (!out.has("ip")) {
            out.addProperty("ip", r.remote);
        }
        return StandIns.Response.json(out);
    }
}
