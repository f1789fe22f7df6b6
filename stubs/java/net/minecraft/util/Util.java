// Stand-in for Minecraft's Util: the background executor. The stand-in game has no threads of its
// own, so background work runs at once on the calling thread.
package net.minecraft.util;

import java.util.concurrent.Executor;

public final class Util {

    private static final Executor BACKGROUND = Runnable::run;

    public static Executor backgroundExecutor() {
        return BACKGROUND;
    }
}
