// Stand-in for Minecraft's ClientboundUpdateMobEffectPacket: tells the client an entity has an effect.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.effect.MobEffectInstance;

public record ClientboundUpdateMobEffectPacket(int entityId, MobEffectInstance effect, boolean blend)
        implements Packet<Void> {
}
