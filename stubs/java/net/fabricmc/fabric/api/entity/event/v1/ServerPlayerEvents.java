// Stand-in for Fabric API's ServerPlayerEvents: the host fires JOIN and LEAVE as the player joins and leaves,
// and asks ALLOW_DEATH before a lethal hit kills the player (any false cancels the death).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

public final class ServerPlayerEvents {
    public static final Event<Join> JOIN = new Event<>(ls -> p -> ls.forEach(l -> l.onJoin(p)));
    public static final Event<Leave> LEAVE = new Event<>(ls -> p -> ls.forEach(l -> l.onLeave(p)));
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(ls -> (p, source, amount) -> {
        for (AllowDeath l : ls) if (!l.allowDeath(p, source, amount)) return false;
        return true;
    });

    public interface Join { void onJoin(ServerPlayer player); }

    public interface Leave { void onLeave(ServerPlayer player); }

    public interface AllowDeath { boolean allowDeath(ServerPlayer player, DamageSource source, float amount); }
}
