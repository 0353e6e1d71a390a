import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Puts the Android libraries (AARs) and the app's resources into the build.
 * 1. For every *.aar under the AAR folder (as copied there by maven-dependency-plugin:copy-dependencies),
 *    the entries of its classes.jar and libs/*.jar go into the class folder (target/classes), which Maven
 *    puts on the compile and test class path; its res/ goes to a folder of its own, and the package its
 *    AndroidManifest.xml names is noted.
 * 2. Debian's aapt compiles the app's res/ over the libraries' into the resource APK that Robolectric
 *    loads, and writes R.java for the app's packages and every library's package, all with the same ids.
 * Run with: java AarUnpack.java aarDir classesDir aarResDir appRes manifest genDir apk appPackages
 */
public class AarUnpack {
    public static void main(String[] args) throws Exception {
        Path aarDir = Paths.get(args[0]), dest = Paths.get(args[1]), resDir = Paths.get(args[2]);
        Files.createDirectories(dest);
        List<Path> aars = new ArrayList<>();
        try (var s = Files.walk(aarDir)) {
            s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
        }
        Set<String> packages = new TreeSet<>(Arrays.asList(args[7].split("[:,\\s]+")));
        List<String> resDirs = new ArrayList<>();
        int entries = 0;
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Path aar : aars) {
            Path res = resDir.resolve(aar.getFileName().toString().replace(".aar", ""));
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            entries += extractJar(in, dest);
                        }
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        Path out = res.resolve(n).normalize();
                        if (!out.startsWith(res)) continue;
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            byte[] b = in.readAllBytes();
                            if (n.startsWith("res/values")) {   // aapt2's <id name=".."/> is <item type="id" ..> to aapt
                                b = new String(b, "UTF-8").replaceAll("<id name=", "<item type=\"id\" name=").getBytes("UTF-8");
                            }
                            Files.write(out, b);
                        }
                        hasRes = true;
                    } else if (n.equals("AndroidManifest.xml")) {
                        try (InputStream in = zip.getInputStream(e)) {
                            Matcher m = pkg.matcher(new String(in.readAllBytes(), "UTF-8"));
                            if (m.find()) packages.add(m.group(1));
                        }
                    }
                }
            }
            if (hasRes) resDirs.add(res.resolve("res").toString());
        }
        System.out.println("[AarUnpack] " + aars.size() + " AARs: " + entries + " class entries -> " + dest
                + ", " + resDirs.size() + " resource folders");

        Path gen = Paths.get(args[5]), apk = Paths.get(args[6]);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-M", args[4], "-J", gen.toString(), "-F", apk.toString(), "-S", args[3]));
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        Path assets = Paths.get(args[3]).resolveSibling("assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        System.out.println("[AarUnpack] aapt: R for " + packages.size() + " packages, resources -> " + apk);
    }

    static int extractJar(InputStream in, Path dest) throws IOException {
        int n = 0;
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")
                    || name.startsWith("META-INF/versions/")) continue;
            Path out = dest.resolve(name).normalize();
            if (!out.startsWith(dest)) continue;   // no zip-slip
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            n++;
        }
        return n;
    }
}
