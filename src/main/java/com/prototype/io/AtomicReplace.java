/*
 * Moves tmp over target as one atomic rename that replaces any existing file. When the move is
 * denied it waits and tries again, up to six attempts in all, so it waits at most five times 80
 * ms, 400 ms in total. Any other IOException from the move reaches the caller at once.
 */
package com.prototype.io;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * {@code ATOMIC_MOVE} rename that retries briefly on {@code AccessDeniedException}.
 * Once the retries are used up the denial is rethrown.
 */
public final class AtomicReplace {

    private static final int TRIES = 6;
    private static final long WAIT_MS = 80;

    private AtomicReplace() {}

    /**
     * Both paths must allow an atomic move, usually meaning the same file store; if not,
     * Files.move fails with an exception that is not retried.
     */
    public static void move(Path tmp, Path target) throws IOException {
        for (int attempt = 1; ; attempt++) {
            try {
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                return;
            } catch (AccessDeniedException denied) {
                if (attempt >= TRIES) throw denied;
                try {
                    Thread.sleep(WAIT_MS);
                } catch (InterruptedException interrupted) {
                    // Restores the interrupt flag and gives up with the denial rather than waiting
                    // out the remaining attempts.
                    Thread.currentThread().interrupt();
                    throw denied;
                }
            }
        }
    }
}
