package host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Starts the loader and a server on a fresh world folder, runs console lines, returns what was printed. */
public final class TestHost {
    public final Console console;

    public TestHost() {
        try {
            Path dir = Files.createTempDirectory("world");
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
}
