// Stand-in for Minecraft's UseOnContext: a player clicking a block with an item.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public class UseOnContext {
    private final @Nullable Player player;
    private final BlockHitResult hitResult;
    private final Level level;

    /**
     * The hand is ignored here, while Minecraft's context keeps it and reads the item held in it.
     */
    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this.player = player;
        this.hitResult = hitResult;
        this.level = player.level();
    }

    public @Nullable Player getPlayer() {
        return player;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getClickedPos() {
        return hitResult.getBlockPos();
    }
}
