// Build step run by exec-maven-plugin with the JDK's single-file launcher: unpacks the AARs that
// Maven lists, puts their classes on the class path, makes R with Debian's aapt from the app's
// res/ and the AARs' res/, and links the Kotlin files that are in the build.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Everything runs from main in one pass, and the helper methods are static and keep no state
 * between calls.
 */
public class PrepareAndroid {
    // Kept in the repo, out of the build (README, "Out of the build").
    static final List<String> KOTLIN_EXCLUDES = List.of("app/core/DeferredTask.kt",
            "app/core/ServiceAdapter.kt", "app/templates/", "com/telriro/premiumhelper/ui/");

    /**
     * args[0] is the project base and args[1] the build directory, where aars.txt holds the AAR
     * paths joined by the platform's path separator.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), build = Paths.get(args[1]);
        // The trim drops a trailing newline so that the last path stays clean, and an empty file
        // leaves an empty string that the loop treats as no AARs.
        String aarList = Files.readString(build.resolve("aars.txt")).trim();
        Path classes = build.resolve("classes"), unpacked = build.resolve("aars");
        Files.createDirectories(classes);
        // This is the fixed part of the aapt call; -m puts R under package directories inside -J,
        // and each AAR's res is appended after the app's own -S directory.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", build.resolve("generated-sources/r").toString(),
                "-F", build.resolve("resources.ap_").toString(),
                "-A", base.resolve("src/main/assets").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        // "".split(...) would yield one empty path, so an empty list is swapped for a zero-length
        // array instead.
        for (String aar : aarList.isEmpty() ? new String[0] : aarList.split(File.pathSeparator)) {
            // The unpack folder is the file name without ".aar", so "/m2/appcompat-1.2.0.aar"
            // unpacks to aars/appcompat-1.2.0.
            String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            Path dir = unpacked.resolve(name);
            // An existing folder is reused as it is, so unpacking and earlier resource edits
            // happen only on the first run, while the jars are still copied out on every run.
            if (!Files.exists(dir)) unzip(Paths.get(aar), dir);
            // All jars share one classes folder, and an entry with the same name as an earlier one
            // overwrites it.
            for (Path jar : jars(dir)) unzip(jar, classes);
            // The first package="..." in the AAR's manifest becomes an extra R package. A missing
            // manifest throws and stops the step, and a manifest without a match adds no package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) packages.add(m.group(1));
            // The resources are rewritten before aapt is given their folder.
            if (Files.isDirectory(dir.resolve("res"))) {
                fixResources(dir.resolve("res"));
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
        }
        // The R output folder is created before aapt is started.
        Files.createDirectories(build.resolve("generated-sources/r"));
        cmd.add("--extra-packages");
        // With no packages, the value passed is an empty string.
        cmd.add(String.join(":", packages));
        // aapt's output goes straight to this process's console, and a nonzero exit throws so that
        // the step fails.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Kotlin compiles every .kt under its roots: it gets links to those in the build.
        Path kotlinRoot = build.resolve("kotlin-src"), java = base.resolve("src/main/java");
        // The old link tree is cleared first, so files that are now excluded or deleted leave no
        // stale links behind.
        deleteTree(kotlinRoot);
        try (Stream<Path> s = Files.walk(java)) {
            for (Path f : s.filter(f -> f.toString().endsWith(".kt")).collect(Collectors.toList())) {
                // Backslashes become slashes so the exclude prefixes match on every platform; for
                // example, "app/templates/Foo.kt" starts with "app/templates/" and is skipped.
                String rel = java.relativize(f).toString().replace('\\', '/');
                if (KOTLIN_EXCLUDES.stream().anyMatch(rel::startsWith)) continue;
                Files.createDirectories(kotlinRoot.resolve(rel).getParent());
                // The link points to an absolute path, so it resolves wherever the link itself
                // sits.
                Files.createSymbolicLink(kotlinRoot.resolve(rel), f.toAbsolutePath());
            }
        }
    }

    /**
     * Reverse order sorts "a/b" before "a", so every folder is already empty when it is deleted.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    /**
     * classes.jar comes first when present, followed by every .jar directly inside libs/ in
     * listing order.
     */
    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
            s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
        }
        return jars;
    }

    // Debian's aapt (Android 10) reads neither newer syntax nor attributes newer than API 29.
    static void fixResources(Path res) throws IOException {
        // Each XML file under res is read whole and put through the same chain of rewrites.
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                // The chain turns <id name="x"/> into <item type="id" name="x"/> and removes lStar
                // declarations, attributes and style items. It also drops format from android:
                // attr declarations in either attribute order, so <attr name="android:textSize"
                // format="dimension"/> becomes <attr name="android:textSize"/>.
                String text = Files.readString(f), fixed = text
                        .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr name=\"android:(lStar)\"[^>]*/>", "")
                        .replaceAll("\\s(android|app):lStar=\"[^\"]*\"", "")
                        .replaceAll("(<attr name=\"android:[A-Za-z]+\") format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[A-Za-z]+\")", "<attr $1")
                        .replaceAll("<item name=\"android:lStar\">[^<]*</item>", "");
                // Outside values* folders (layouts and the like), "@id/ references become "@+id/,
                // so an id is created where it is used. values-v21 also counts as values.
                if (!f.getParent().getFileName().toString().startsWith("values"))
                    fixed = fixed.replace("\"@id/", "\"@+id/");
                // A file is written only when a rewrite changed it, so a second pass over fixed
                // files writes nothing.
                if (!fixed.equals(text)) Files.writeString(f, fixed);
            }
        }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.toFile()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // An entry whose normalized path lies outside the target, such as "../x", is
                // skipped.
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // META-INF files are never copied, although their directory entries are still
                // created by the check above.
                if (e.getName().startsWith("META-INF/")) continue;
                // Parents are created because an entry can come without its directory entries.
                Files.createDirectories(out.getParent());
                // The copy reads from the stream only up to the end of the current entry.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
