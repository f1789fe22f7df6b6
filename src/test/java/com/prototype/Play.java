package com.prototype;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays lines in the stand-in game (stubs/java/host/Game), each run in a JVM of its own as a start
 * of the game would be, on the given game folder; `quit` is typed last. Returns what it printed.
 */
final class Play {
    private Play() {}

    static String run(Path game, String... lines) throws Exception {
        return runAs(null, game, lines);
    }

    /** As {@link #run}, with a start option of the game ({@code vanilla} or {@code guest}) when not null. */
    static String runAs(String option, Path game, String... lines) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<>(List.of(java, "-cp", cp, "host.Game", game.toString()));
        if (option != null) command.add(option);
        Process p = new ProcessBuilder(command)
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
