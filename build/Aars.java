// Build helper, run by maven-antrun in generate-sources: unpacks the AARs that maven-dependency
// copied to target/aar/{main,test}, jetifies the pre-AndroidX ones, patches their values for aapt v1,
// puts their classes into target/classes (test ones into target/test-classes), runs aapt over the
// app's and the libraries' resources and writes Robolectric's test_config.properties.
// Usage: java -cp <jetifier classpath> build/Aars.java <basedir> <targetdir> <framework-res.apk>

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Each build step is a static method on this class. main calls unpackAll once per scope and then
 * runs aapt over the paths that the main scope collected, so the aapt command sees only main-scope
 * libraries.
 */
public class Aars {
    /**
     * The first package="..." attribute in the manifest text is taken. That is normally the
     * manifest element's own package.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Captures the android: name of an <attr> that has a format written just before or just after
     * the name, so that the replacement can drop the format. For example, <attr
     * name="android:textSize" format="dimension" becomes <attr name="android:textSize". A tag with
     * any other attribute between these two is not matched.
     */
    private static final Pattern ANDROID_ATTR_FORMAT =
            Pattern.compile("<attr (?:format=\"[^\"]*\" )?name=\"(android:[^\"]+)\"(?: format=\"[^\"]*\")?");
    /**
     * Matched as substrings of the AAR file name without ".aar". For example, "picasso-2.71828"
     * contains "picasso", so that AAR is jetified.
     */
    private static final List<String> PRE_ANDROIDX = Arrays.asList("picasso", "android-crop");

    /**
     * The arguments are read by position, so all three must be given, in the order shown in the
     * usage line.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String frameworkRes = args[2];
        Path aarDir = target.resolve("aar");

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // The main scope comes first and collects resource dirs and library packages. The test
        // scope passes null for both, and unpackAll treats that as test scope: it handles no
        // resources and skips AARs that main already unpacked.
        unpackAll(aarDir, "main", target.resolve("classes"), resDirs, packages);
        unpackAll(aarDir, "test", target.resolve("test-classes"), null, null);

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path assets = base.resolve("src/main/assets");
        Path apk = target.resolve("resources.ap_");
        // The app's own res directory is given before the library ones, and aapt lets the first
        // match win on a clash. --auto-add-overlay lets the later -S dirs add resources that the
        // app lacks, and -m writes R.java into package folders under -J.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // --extra-packages has aapt also write an R class for each library package, so library
        // code finds its own R. The packages are joined as "a.b:c.d".
        cmd.addAll(List.of("-A", assets.toString(), "-I", frameworkRes, "-J", rDir.toString(),
                "-F", apk.toString(), "--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's output to the build log. A non-zero exit stops the build before
        // the config is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Robolectric looks for com/android/tools/test_config.properties on the test classpath,
        // hence test-classes. The paths inside are absolute so they resolve from any working
        // directory.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
                + "android_custom_package=com.brimevia.launcher\n");
    }

    private static void unpackAll(Path aarDir, String scope, Path classes, List<String> resDirs,
                                  List<String> packages) throws Exception {
        // listFiles returns null when the scope directory does not exist, which means there are no
        // AARs of that scope.
        File[] aars = aarDir.resolve(scope).toFile().listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) {
            return;
        }
        // The sort gives a fixed order, so the -S order and which AAR's class wins on a shared
        // path (later ones overwrite) stay the same between builds.
        Arrays.sort(aars);
        for (File aar : aars) {
            // Strips the 4-character ".aar", so "x-1.0.aar" becomes "x-1.0".
            String name = aar.getName().substring(0, aar.getName().length() - 4);
            // In test scope, an AAR also present under main has already gone into target/classes,
            // so it is skipped. This also keeps the two scopes from sharing an unpacked directory.
            if (resDirs == null && aarDir.resolve("main").resolve(aar.getName()).toFile().exists()) {
                continue;
            }
            File source = aar;
            // The jetified copy goes to aar/jetified under the same file name and is unpacked in
            // place of the original, which stays untouched.
            if (PRE_ANDROIDX.stream().anyMatch(name::contains)) {
                source = aarDir.resolve("jetified").resolve(aar.getName()).toFile();
                jetify(aar, source);
            }
            Path out = aarDir.resolve("unpacked").resolve(name);
            unzip(source, out);
            Path res = out.resolve("res");
            // The values files are patched before the path is handed to aapt, which reads them
            // later in main.
            if (resDirs != null && Files.isDirectory(res)) {
                patchValues(res);
                resDirs.add(res.toString());
                Matcher m = PACKAGE.matcher(Files.readString(out.resolve("AndroidManifest.xml")));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
            List<Path> jars = new ArrayList<>();
            jars.add(out.resolve("classes.jar"));
            File[] libs = out.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
            if (libs != null) {
                Arrays.stream(libs).map(File::toPath).forEach(jars::add);
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    unzip(jar.toFile(), classes);
                }
            }
        }
    }

    private static void jetify(File in, File out) {
        // The parent is created because aar/jetified does not exist on a first build.
        out.getParentFile().mkdirs();
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Set.of(new FileMapping(in, out)), true, false);
    }

    /** aapt v1 refuses a format on an android: attribute that the framework already defines. */
    private static void patchValues(Path res) throws IOException {
        // Only values folders, such as values or values-v21, are scanned. A null listing counts as
        // empty.
        File[] dirs = res.toFile().listFiles((d, n) -> n.startsWith("values"));
        for (File dir : dirs == null ? new File[0] : dirs) {
            File[] xmls = dir.listFiles((d, n) -> n.endsWith(".xml"));
            for (File xml : xmls == null ? new File[0] : xmls) {
                String text = Files.readString(xml.toPath(), StandardCharsets.UTF_8);
                String patched = ANDROID_ATTR_FORMAT.matcher(text).replaceAll("<attr name=\"$1\"");
                // The file is rewritten only when the regex changed something, so untouched files
                // keep their timestamps.
                if (!patched.equals(text)) {
                    Files.writeString(xml.toPath(), patched, StandardCharsets.UTF_8);
                }
            }
        }
    }

    private static void unzip(File zip, Path to) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                // An entry whose normalized path leaves the target directory, such as "../x", is
                // skipped. So is module-info.class.
                Path dest = to.resolve(entry.getName()).normalize();
                if (!dest.startsWith(to) || entry.getName().endsWith("module-info.class")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(dest);
                    continue;
                }
                // Parents are created here because a zip may list a file without a separate entry
                // for its directory.
                Files.createDirectories(dest.getParent());
                try (InputStream in = file.getInputStream(entry)) {
                    Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
