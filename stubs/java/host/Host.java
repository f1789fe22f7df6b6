// Stand-in for the game's own state: the running integrated server, its one player, and the screen, reduced to
// printing what the player sees.
package host;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public final class Host {
    static @Nullable MinecraftServer server;
    static @Nullable ServerPlayer player;

    private Host() {}

    public static @Nullable MinecraftServer server() {
        return server;
    }

    public static @Nullable ServerPlayer player() {
        return player;
    }

    /** Prints a message the player sees: {@code [overlay] text} above the hotbar, else {@code [chat] text}. */
    public static void message(Component text, boolean overlay) {
        print((overlay ? "[overlay] " : "[chat] ") + text.getString());
    }

    /** Prints one line of what the player sees. */
    public static void print(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
