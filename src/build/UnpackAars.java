/*
 * Command-line tool run as a single source file. It walks AAR_DIR for .aar files in sorted path
 * order and opens each as a zip. For its classes.jar and any jar directly under libs/, it streams
 * the jar's entries into OUT_DIR, keeping their relative paths and timestamps. Directory and
 * META-INF entries are skipped, a later file overwrites an earlier one at the same path, and a
 * missing AAR_DIR leaves just an empty OUT_DIR.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.*;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** java UnpackAars.java AAR_DIR OUT_DIR: copies the classes of every AAR's classes.jar and libs/*.jar into OUT_DIR. */
public class UnpackAars {
  public static void main(String[] args) throws IOException {
    Path from = Paths.get(args[0]), out = Paths.get(args[1]);
    Files.createDirectories(out);
    if (!Files.isDirectory(from)) return;
    List<Path> aars;
    try (Stream<Path> s = Files.walk(from)) {
      // Sorting fixes the order, so when two AARs hold the same class, the one whose path sorts
      // last wins.
      aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
    for (Path aar : aars) {
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        for (ZipEntry e : java.util.Collections.list(zip.entries())) {
          if (!e.getName().equals("classes.jar") && !e.getName().matches("libs/[^/]+\\.jar")) continue;
          try (InputStream raw = zip.getInputStream(e); ZipInputStream jar = new ZipInputStream(raw)) {
            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
              if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
              Path target = out.resolve(c.getName()).normalize();
              // normalize plus this check skips entries whose names resolve outside OUT_DIR, e.g.
              // ../x.class.
              if (!target.startsWith(out)) continue;
              Files.createDirectories(target.getParent());
              Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
              // getTime is -1 when an entry records no time; such files keep the copy's own
              // modification time.
              if (c.getTime() > 0) Files.setLastModifiedTime(target, java.nio.file.attribute.FileTime.fromMillis(c.getTime()));
            }
          }
        }
      }
    }
  }
}
