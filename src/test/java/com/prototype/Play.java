package com.prototype;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Plays lines in the stand-in game (stubs/java/host/Game), each run in a JVM of its own as a start
 * of the game would be, on the given game folder; `quit` is typed last. Returns what it printed.
 */
final class Play {
    private Play() {}

    static String run(Path game, String... lines) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process p = new ProcessBuilder(java, "-cp", cp, "host.Game", game.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (var in = p.outputWriter(StandardCharsets.UTF_8)) {
            for (String line : lines) in.write(line + "\n");
            in.write("quit\n");
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
        return out;
    }
}
