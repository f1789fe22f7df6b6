// Stand-in for Fabric API's LevelRenderEvents: COLLECT_SUBMITS runs on each frame the launcher draws.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<CollectSubmits> COLLECT_SUBMITS =
            new Event<>(ls -> ctx -> ls.forEach(l -> l.collectSubmits(ctx)));

    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }
}
