package host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** Starts the loader and a server on a fresh world folder, runs console lines, returns what was printed. */
public final class TestHost {
    private static final List<Path> WORLDS = new ArrayList<>();

    public final Console console;

    public TestHost() {
        try {
            Path dir = Files.createTempDirectory("world");
            WORLDS.add(dir);
            console = new Console(dir);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        Transcript.take();
    }

    public List<String> run(String... lines) {
        for (String l : lines) console.run(l);
        return Transcript.take();
    }

    /** The joined text of what the lines printed. */
    public String out(String... lines) { return String.join("\n", run(lines)); }

    /** Deletes the world folders of the hosts a test made once it is done (found by JUnit's extension autodetection). */
    public static final class Cleanup implements AfterEachCallback {
        @Override
        public void afterEach(ExtensionContext context) throws IOException {
            for (Path dir : WORLDS) {
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
                }
            }
            WORLDS.clear();
        }
    }
}
