/*
 * Prepares the Android inputs of a Java build in a fixed order: main-scope AARs are unpacked
 * first, then test-scope ones, skipping test archives already unpacked for main. The merged
 * manifest, the collected assets and the res folders of the unpacked main libraries then feed one
 * aapt run. The R.txt that aapt writes is read last to give each library package its own R class.
 * Stamp and ".extracted" files in the aar folder let a rerun skip unpacking when the archive list
 * is unchanged, and remove classes that an earlier run put on the class path.
 */
import com.android.manifmerger.ManifestMerger2;
import com.android.manifmerger.MergingReport;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.utils.StdLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android part of the Maven build, run by maven-antrun-plugin at generate-sources:
 * unpacks the AARs that maven-dependency-plugin copied (jetifying the old support-library ones),
 * rewrites their resources for Debian's aapt 1, puts their classes on the class path, merges the
 * manifests, runs aapt (R.java, R.txt, resources.ap_) and writes each library's own R class.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class AndroidPrep {

    /**
     * Self-closing id tags only; the group keeps the name so the tag can be rewritten as an id
     * item.
     */
    private static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches just the opening tag of an attr whose name starts with android:, so removing format
     * stays inside that tag.
     */
    private static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>");
    /**
     * Captures every id an XML file declares with @+id/, wherever it appears in the file.
     */
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    /**
     * Takes the trailing -vN qualifier of a res folder name; for values-v31 the group is 31, and
     * night-v8 gives 8.
     */
    private static final Pattern API_LEVEL = Pattern.compile("-v(\\d+)$");
    /**
     * The first package attribute in a manifest is taken as the library's Java package.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String framework = args[2];
        Path aarDir = target.resolve("aar");
        // The folder names returned for main are passed as the skip set, so a test-scope AAR with
        // the same file name is neither unpacked again nor extracted into test-classes.
        List<Path> main = unpack(target.resolve("aar-raw/main"), aarDir, target.resolve("classes"), "main", Set.of());
        Set<String> mainNames = main.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        unpack(target.resolve("aar-raw/test"), aarDir, target.resolve("test-classes"), "test", mainNames);

        Path manifest = target.resolve("AndroidManifest.xml");
        mergeManifest(base.resolve("src/main/AndroidManifest.xml"), main, manifest);

        Path assets = target.resolve("assets");
        // Assets are rebuilt from empty on every run; the app's own assets are copied last, so
        // they replace library files at the same relative path.
        deleteTree(assets);
        Files.createDirectories(assets);
        for (Path lib : main) {
            copyTree(lib.resolve("assets"), assets);
        }
        copyTree(base.resolve("src/main/assets"), assets);

        Path rDir = target.resolve("generated-sources/r");
        Path symbols = target.resolve("r-symbols");
        // Clearing the generated folder drops R classes of libraries that are no longer
        // dependencies.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", framework,
                "-S", base.resolve("src/main/res").toString()));
        for (Path lib : main) {
            if (Files.isDirectory(lib.resolve("res"))) {
                cmd.add("-S");
                cmd.add(lib.resolve("res").toString());
            }
        }
        cmd.addAll(List.of("-A", assets.toString(), "-J", rDir.toString(), "--output-text-symbols",
                symbols.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero aapt exit stops the build here, before writeLibraryRs reads an R.txt that may
        // be missing or stale.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        writeLibraryRs(main, symbols.resolve("R.txt"), rDir);
    }

    /** Unpacks each AAR of a folder once; its classes go to classesDir. Returns the unpacked folders. */
    private static List<Path> unpack(Path raw, Path aarDir, Path classesDir, String scope, Set<String> skip) throws Exception {
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(raw)) {
            try (Stream<Path> s = Files.list(raw)) {
                s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
            }
        }
        List<Path> libs = new ArrayList<>();
        StringBuilder stamp = new StringBuilder();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            if (!skip.contains(name)) {
                libs.add(aarDir.resolve(name));
                stamp.append(name).append(' ').append(Files.size(aar)).append('\n');
            }
        }
        Path stampFile = aarDir.resolve(scope + ".stamp");
        Path extracted = aarDir.resolve(scope + ".extracted");
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp.toString())
                && Files.isDirectory(classesDir)) {
            return libs;
        }
        // Files listed by the previous extraction are deleted first, so classes of a removed or
        // replaced AAR do not stay in classesDir; the folders they were in are kept.
        if (Files.exists(extracted)) {
            for (String f : Files.readAllLines(extracted)) {
                Files.deleteIfExists(classesDir.resolve(f));
            }
        }
        List<String> written = new ArrayList<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            if (skip.contains(name)) {
                continue;
            }
            Path lib = aarDir.resolve(name);
            // The library folder is emptied before extraction so files that only an older copy of
            // the archive had are gone.
            deleteTree(lib);
            Path src = aar;
            // The jetifier only runs on archives whose file name starts with neither androidx. nor
            // com.google. and that contain a support-library reference; its output goes to
            // name-jetified.aar and is unpacked in place of the original.
            if (!name.startsWith("androidx.") && !name.startsWith("com.google.") && mentionsSupport(aar)) {
                src = aarDir.resolve(name + "-jetified.aar");
                Files.createDirectories(aarDir);
                Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true,
                        false, true, null).transform2(Set.of(new FileMapping(aar.toFile(), src.toFile())), true, false);
            }
            // Passing null extracts the whole archive, META-INF included, and records nothing,
            // since the library folder is deleted as a whole on the next extraction.
            unzip(Files.newInputStream(src), lib, null);
            fixResources(lib.resolve("res"));
            List<Path> jars = new ArrayList<>();
            if (Files.exists(lib.resolve("classes.jar"))) {
                jars.add(lib.resolve("classes.jar"));
            }
            if (Files.isDirectory(lib.resolve("libs"))) {
                try (Stream<Path> s = Files.list(lib.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                unzip(Files.newInputStream(jar), classesDir, written);
            }
        }
        // The aar folder may not exist yet when no archive was jetified or none was found. The
        // list and stamp are written only after every archive has been extracted.
        Files.createDirectories(aarDir);
        Files.write(extracted, written);
        Files.writeString(stampFile, stamp.toString());
        return libs;
    }

    private static boolean mentionsSupport(Path aar) throws IOException {
        return mentionsSupport(Files.newInputStream(aar));
    }

    /**
     * Each entry is decoded as ISO-8859-1, which maps every byte to one char, so binary class
     * files can be searched too. The slash form matches class references and the dot form matches
     * XML and manifests. Nested jars are scanned recursively from their bytes, and the first hit
     * returns true.
     */
    private static boolean mentionsSupport(InputStream in) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                byte[] bytes = zip.readAllBytes();
                String text = new String(bytes, StandardCharsets.ISO_8859_1);
                if (text.contains("android/support/") || text.contains("android.support.")
                        || (e.getName().endsWith(".jar") && mentionsSupport(new java.io.ByteArrayInputStream(bytes)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Extracts a zip; class and resource files of jars only (no META-INF), listing what it wrote. */
    private static void unzip(InputStream in, Path dir, List<String> written) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || (written != null && (e.getName().startsWith("META-INF/")
                        || e.getName().endsWith("module-info.class")))) {
                    continue;
                }
                Path out = dir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                if (written != null) {
                    written.add(e.getName());
                }
            }
        }
    }

    /** aapt 1 knows no &lt;id&gt; tag, no format on android: attrs, no -v30+ folders, no forward @+id. */
    private static void fixResources(Path res) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        Set<String> ids = new TreeSet<>();
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.collect(Collectors.toList());
        }
        for (Path dir : dirs) {
            Matcher m = API_LEVEL.matcher(dir.getFileName().toString());
            // find is needed because the pattern is anchored at the end, not the start, of the
            // folder name.
            if (m.find() && Integer.parseInt(m.group(1)) > 29) {
                deleteTree(dir);
                continue;
            }
            try (Stream<Path> s = Files.list(dir)) {
                for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String xml = Files.readString(f);
                    String fixed = ANDROID_ATTR.matcher(ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>"))
                            .replaceAll(a -> Matcher.quoteReplacement(a.group().replaceAll("\\s*format=\"[^\"]*\"", "")));
                    Matcher id = NEW_ID.matcher(fixed);
                    while (id.find()) {
                        ids.add(id.group(1));
                    }
                    if (!fixed.equals(xml)) {
                        Files.writeString(f, fixed);
                    }
                }
            }
        }
        if (!ids.isEmpty()) {
            Files.createDirectories(res.resolve("values"));
            Files.writeString(res.resolve("values/zz_forward_ids.xml"), "<resources>\n" + ids.stream()
                    .map(i -> "<item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");
        }
    }

    private static void mergeManifest(Path app, List<Path> libs, Path out) throws Exception {
        // The applicationId placeholder in library manifests is filled with the app package;
        // libraries are added in the sorted order unpack returned.
        ManifestMerger2.Invoker merger = ManifestMerger2.newMerger(app.toFile(),
                new StdLogger(StdLogger.Level.WARNING), ManifestMerger2.MergeType.APPLICATION)
                .setPlaceHolderValue("applicationId", "com.norrelio");
        for (Path lib : libs) {
            if (Files.exists(lib.resolve("AndroidManifest.xml"))) {
                merger.addLibraryManifest(lib.getFileName().toString(), lib.resolve("AndroidManifest.xml").toFile());
            }
        }
        MergingReport report = merger.merge();
        if (report.getResult().isError()) {
            report.getLoggingRecords().forEach(System.err::println);
            throw new IllegalStateException("manifest merge failed");
        }
        Files.writeString(out, report.getMergedDocument(MergingReport.MergedManifestKind.MERGED));
    }

    /** Each library's R holds the symbols of its own R.txt with the app's values. */
    private static void writeLibraryRs(List<Path> libs, Path appSymbols, Path rDir) throws IOException {
        // R.txt lines have four space-separated fields: Java type, resource class, name, value.
        // For example, "int string title 0x7f0e0001" is stored under the key "string title" with
        // the whole line as its value.
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : Files.readAllLines(appSymbols)) {
            String[] p = line.split(" ", 4);
            values.put(p[1] + " " + p[2], line);
        }
        Map<String, Map<String, TreeSet<String>>> byPackage = new TreeMap<>();
        for (Path lib : libs) {
            Path rTxt = lib.resolve("R.txt");
            if (!Files.exists(rTxt) || !Files.exists(lib.resolve("AndroidManifest.xml"))) {
                continue;
            }
            Matcher m = PACKAGE.matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
            // A library whose manifest has no package, or has the app's package, gets no R class
            // here, since aapt's R already covers that package.
            if (!m.find() || m.group(1).equals("com.norrelio")) {
                continue;
            }
            // Libraries that share one package are merged into one R class; the TreeSet removes
            // identical lines and sorts the rest by their full text.
            Map<String, TreeSet<String>> types = byPackage.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(rTxt)) {
                String[] p = line.split(" ", 4);
                if (p.length == 4) {
                    // An app value replaces the library's own value. A symbol the app lacks gets
                    // 0, or an empty array for int[] styleables, so "int attr foo 0x7f010001"
                    // becomes "int attr foo 0".
                    String known = values.get(p[1] + " " + p[2]);
                    types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(known != null ? known
                            : p[0] + " " + p[1] + " " + p[2] + (p[0].equals("int[]") ? " { }" : " 0"));
                }
            }
        }
        for (Map.Entry<String, Map<String, TreeSet<String>>> pkg : byPackage.entrySet()) {
            StringBuilder java = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> type : pkg.getValue().entrySet()) {
                java.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String line : type.getValue()) {
                    String[] p = line.split(" ", 4);
                    // Each stored line becomes a constant of its type, for example "public static
                    // final int title = 0x7f0e0001;".
                    java.append("    public static final ").append(p[0]).append(' ').append(p[2]).append(" = ")
                            .append(p[3]).append(";\n");
                }
                java.append("  }\n");
            }
            Path file = rDir.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java.append("}\n").toString());
        }
    }

    /**
     * Only regular files are copied, keeping their path relative to from; existing files in to are
     * overwritten.
     */
    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(p).toString());
                Files.createDirectories(out.getParent());
                Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every path after its descendants, so each folder is already empty
            // when its turn to be deleted comes.
            for (File f : s.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).collect(Collectors.toList())) {
                f.delete();
            }
        }
    }
}
