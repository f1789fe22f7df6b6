/*
 * Item whose use on a block, in a workshop level only, asks the server's templates to set capture
 * corner 2 at the clicked position. A refusal reason is sent back to that player as an ActFail
 * payload.
 */
package com.prototype.item;

import com.prototype.core.ReasonCode;
import com.prototype.net.Net;
import com.prototype.net.Payloads;
import com.prototype.server.PrototypeServer;
import com.prototype.world.WorkshopLevels;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Square-capture tool: a click sets capture corner 2. Workshop only. */
public final class SquareItem extends Item {
    public SquareItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // PASS outside workshops lets the click be handled as if this item did nothing special.
        if (!WorkshopLevels.isWorkshop(context.getLevel())) return InteractionResult.PASS;
        if (context.getPlayer() instanceof ServerPlayer player) {
            PrototypeServer server = PrototypeServer.of(player.level().getServer());
            // A missing server gives a null reason, so nothing is sent and the click still reports
            // SUCCESS.
            ReasonCode why = server == null ? null : server.templates().corner(player, 2, context.getClickedPos());
            if (why != null) Net.send(player, new Payloads.ActFail(why.name()));
        }
        // Returned even when the corner was refused or the player is not a ServerPlayer, so the
        // click counts as used either way.
        return InteractionResult.SUCCESS;
    }
}
