/*
 * Turns the AAR lists that an earlier step wrote to target/aar (compile.txt, test.txt) into build
 * inputs. Each AAR is unpacked under target/aar/exploded. Its classes.jar and libs jars go into
 * target/classes or target/test-classes, and its non-empty res folder and manifest package are
 * collected. These lists feed a single aapt run, which writes R sources to
 * target/generated-sources/aapt and the resource package to target/aapt/resources.ap_. The last
 * step points the test config at both outputs. Any failing step throws, so the build stops.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources): unpacks the AAR dependencies, puts their classes on the
 * class paths, runs Debian's aapt to make R and the resource package, and writes Robolectric's test config.
 * Arguments: project base dir, framework-res.apk.
 */
public class PrepareResources {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        List<String> compile = read(target.resolve("aar/compile.txt"));
        // Copied into an ArrayList because read returns fixed-size or empty lists, and those
        // reject removeAll.
        List<String> test = new ArrayList<>(read(target.resolve("aar/test.txt")));
        // An AAR on both lists stays only in compile, so it is unpacked once and its classes go to
        // target/classes.
        test.removeAll(compile);

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (String aar : concat(compile, test)) {
            // The folder name is the file name without a trailing .aar; for example,
            // /repo/foo-1.2.aar unpacks to exploded/foo-1.2.
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar/exploded/" + name);
            unzip(Paths.get(aar), dir);
            Path classes = target.resolve(compile.contains(aar) ? "classes" : "test-classes");
            Path jar = dir.resolve("classes.jar");
            if (Files.exists(jar)) unzip(jar, classes);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> s = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path l : s) unzip(l, classes);
                }
            }
            Path res = dir.resolve("res");
            boolean hasRes = false;
            if (Files.isDirectory(res)) {
                try (Stream<Path> s = Files.list(res)) {
                    hasRes = s.findAny().isPresent();
                }
            }
            if (hasRes) resDirs.add(res.toString());
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
                // The first package attribute in the manifest gets an extra R class only if three
                // things hold: the library has resources (a non-empty res folder or a non-empty
                // R.txt), the package was not added before, and it is not the app's own package,
                // which the main manifest already covers.
                if (m.find() && (hasRes || Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0)
                        && !packages.contains(m.group(1)) && !m.group(1).equals("com.valdaro.vitadrive"))
                    packages.add(m.group(1));
            }
        }

        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        Files.createDirectories(target.resolve("aapt"));
        // -f overwrites old outputs, -m puts R.java under package folders inside the -J folder,
        // and --auto-add-overlay accepts resources that exist only in the library folders.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", gen.toString(), "-F", target.resolve("aapt/resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // aapt gives the first matching -S folder precedence, so the app's own src/main/res,
        // listed first, wins over library resources of the same name.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        // Packages are joined with ':', so packages a.b and c.d give "a.b:c.d", and aapt writes
        // one R class per package.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's output in the build log, and a non-zero exit stops the build
        // before the test config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml"),
                "android_resource_apk=" + target.resolve("aapt/resources.ap_"),
                "android_custom_package=com.valdaro.vitadrive"));
    }

    static List<String> read(Path file) throws IOException {
        if (!Files.exists(file)) return Collections.emptyList();
        String s = new String(Files.readAllBytes(file), "UTF-8").trim();
        // Entries are split on the platform path separator (':' on Unix, ';' on Windows), so
        // "a.aar:b.aar" gives two paths; a blank file gives an empty list rather than one empty
        // entry.
        return s.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(s.split(File.pathSeparator));
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                // normalize resolves "..", so entries that would land outside into are skipped.
                // META-INF files are also skipped when unpacking into target/classes: the path's
                // last element must be exactly "classes", so test-classes keeps them.
                if (!out.startsWith(into) || e.getName().startsWith("META-INF/") && !e.isDirectory() && into.endsWith("classes")) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
