// Stand-in for Bing's picture of the day (https://www.bing.com/HPImageArchive.aspx?format=js&idx=0&n=1):
// the pictures in data/bing/, newest first. A picture's startdate is the yyyyMMdd its file name begins
// with (e.g. 20261215-meadow.jpg), else the date of the file; idx skips that many days back, n is
// how many to list. Each is listed with url /standin/NAME, which this stand-in serves as image/jpeg.
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Bing {

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE; // yyyyMMdd

    private Bing() {
    }

    static StandIns.Response handle(StandIns.Request r) throws IOException {
        Path folder = StandIns.dataDir().resolve("bing");
        if (r.path.startsWith("/standin/")) {
            return StandIns.Response.file(StandIns.child(folder, r.path.substring("/standin/".length())));
        }
        if (!r.path.equalsIgnoreCase("/HPImageArchive.aspx")) {
            return StandIns.Response.text(404, "Not found");
        }
        Map<String, String> params = r.params();
        if (!"js".equals(params.getOrDefault("format", "js"))) {
            return StandIns.Response.text(400, "Only format=js here");
        }
        int idx = Math.max(0, Integer.parseInt(params.getOrDefault("idx", "0")));
        int n = Math.max(1, Math.min(8, Integer.parseInt(params.getOrDefault("n", "1"))));

        List<Path> pictures;
        try (Stream<Path> files = Files.list(folder)) {
            pictures = files.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).matches(".*\\.jpe?g"))
                    .sorted(Comparator.comparing(Bing::startDate).thenComparing(p -> p.getFileName().toString())
                            .reversed())
                    .collect(Collectors.toList());
        }
        JsonArray images = new JsonArray();
        for (Path picture : pictures.subList(Math.min(idx, pictures.size()), Math.min(idx + n, pictures.size()))) {
            String name = picture.getFileName().toString();
            LocalDate start = startDate(picture);
            JsonObject image = new JsonObject();
            image.addProperty("startdate", start.format(DAY));
            image.addProperty("enddate", start.plusDays(1).format(DAY));
            image.addProperty("url", "/standin/" + name);
            image.addProperty("urlbase", "/standin/" + name.replaceFirst("\\.[^.]*$", ""));
            image.addProperty("title", name);
            image.addProperty("copyright", "Stand-in picture " + name);
            images.add(image);
        }
        JsonObject out = new JsonObject();
        out.add("images", images);
        return StandIns.Response.json(out);
    }

    private static LocalDate startDate(Path picture) {
        String name = picture.getFileName().toString();
        if (name.matches("\\d{8}\\D.*")) {
            try {
                return LocalDate.parse(name.substring(0, 8), DAY);
            } catch (RuntimeException ignored) {
                // not a date after all: use the file's date
            }
        }
        try {
            return Files.getLastModifiedTime(picture).toInstant().atZone(ZoneOffset.UTC).toLocalDate();
        } catch (IOException e) {
            return LocalDate.EPOCH;
        }
    }
}
