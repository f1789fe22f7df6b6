package com.prototype.block;

import com.prototype.server.PrototypeServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The bench: carries the plot it is bound to, and opens the bench screen on use. */
public final class BenchBlock extends Block implements EntityBlock {
    public BenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BenchBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The server opens the bench for this player; the client only swings.
        if (player instanceof ServerPlayer sp) {
            PrototypeServer s = PrototypeServer.of(sp.level().getServer());
            if (s != null) s.benches().opened(sp, pos);
        }
        return InteractionResult.SUCCESS;
    }
}
