// Build step of the project (run by exec-maven-plugin in generate-sources): unpacks the AARs that
// dependency:copy-dependencies put in target/aars, jetifies the ones built on the old support
// library, merges their classes into target/classes (Robolectric's own AARs into target/test-classes),
// merges their assets with the app's, runs Debian's aapt to make R and the resource package, and
// writes the test_config.properties through which Robolectric finds them.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class PrepareAars {
    /**
     * AARs whose base name starts with any of these prefixes go through Jetifier before unpacking.
     * Entries ending in a dash match every version of that artifact, while the others match one
     * exact version.
     */
    static final List<String> OLD_SUPPORT = List.of("core-0.9.6.0", "library-1.4.2", "materialdatetimepicker-", "linear-layout-manager-");
    /**
     * AARs with these prefixes extract into test-classes instead of classes, so Maven puts their
     * classes on the test classpath only.
     */
    static final List<String> TEST_ONLY = List.of("monitor-", "espresso-idling-resource-");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path aars = target.resolve("aars"), work = target.resolve("aar-unpacked");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path assets = target.resolve("merged-assets"), rDir = target.resolve("generated-sources/r");
        Files.createDirectories(work);
        Files.createDirectories(assets);
        Files.createDirectories(rDir);
        // The app's assets are copied first. copyTree replaces existing files, so an AAR asset at
        // the same relative path as an app asset, or as an earlier AAR's asset, overwrites it.
        copyTree(base.resolve("src/main/assets"), assets);
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        File[] files = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting by file name sets the processing order. That order decides which AAR wins when
        // two write the same class or asset path, and the order of the -S folders and extra
        // packages given to aapt.
        Arrays.sort(files);
        for (File aar : files) {
            String name = aar.getName().replace(".aar", "");
            File in = aar;
            if (OLD_SUPPORT.stream().anyMatch(name::startsWith)) {
                File out = work.resolve(name + "-jetified.aar").toFile();
                // The jetified copy is kept in aar-unpacked and reused on later runs, so the
                // transform runs only when that file is absent. Deleting it forces a new one.
                if (!out.exists()) {
                    Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null)
                            .transform2(Set.of(new FileMapping(aar, out)), true, false);
                }
                in = out;
            }
            Path dir = work.resolve(name);
            // The unpack folder is not emptied first: unzip only adds or replaces files, so files
            // left from an earlier run stay.
            unzip(in.toPath(), dir);
            Path into = TEST_ONLY.stream().anyMatch(name::startsWith) ? testClasses : classes;
            // Both classes.jar and every jar under libs are extracted straight into the output
            // folder. A class file from a later AAR replaces one at the same path from an earlier
            // AAR.
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), into);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> s = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path jar : s) unzip(jar, into);
                }
            }
            copyTree(dir.resolve("assets"), assets);
            Path res = dir.resolve("res");
            // Only a res folder that holds at least one regular file is used. resDirs and packages
            // grow together, one package for each such folder.
            if (Files.isDirectory(res) && hasFiles(res)) {
                resDirs.add(res.toString());
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        Path apk = target.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(), "-F", apk.toString(), "-A", assets.toString(),
                "-S", base.resolve("src/main/res").toString()));
        // The app's own res comes first, and aapt gives earlier -S folders priority for the same
        // resource. --auto-add-overlay lets library folders add resources that the app's res does
        // not declare.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.add("--extra-packages");
        // The LinkedHashSet drops packages declared by more than one AAR and keeps first-seen
        // order. For example, com.a, com.b, com.a joins to com.a:com.b.
        cmd.add(String.join(":", new LinkedHashSet<>(packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toString());
        props.setProperty("android_merged_assets", assets.toString());
        props.setProperty("android_resource_apk", apk.toString());
        props.setProperty("android_custom_package", "com.altelin.mcs.nil");
        try (OutputStream o = Files.newOutputStream(config)) { props.store(o, null); }
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static String manifestPackage(Path manifest) throws IOException {
        String text = Files.readString(manifest);
        // Scans the raw text instead of parsing XML: it finds the first package=" and reads up to
        // the next quote, with +9 skipping those nine characters. For example, package="com.x.y"
        // gives com.x.y.
        int i = text.indexOf("package=\"") + 9;
        return text.substring(i, text.indexOf('"', i));
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (var s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t);
                else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
            // Entries whose normalized path would fall outside the target folder are skipped.
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path t = to.resolve(e.getName()).normalize();
                if (!t.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                Files.createDirectories(t.getParent());
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
