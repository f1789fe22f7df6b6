package com.prototype.fence;

import com.prototype.mixin.ServerPlayerAccess;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The survival body: packed on entry, placed on exit.
 *
 * <p>The body state is read out of the player with vanilla's own save path into one
 * snapshot, and written back into him on exit through vanilla's read method. No
 * hand-maintained parallel set of fields.
 */
public final class Survival {

    private Survival() {

    }

    /** keys left out of a snapshot */
    static final List<String> STRIPPED = List.of(
        "fabric:attachments",
        "Passengers", "RootVehicle",
        // carried over separately when the save is rewritten
        "ender_pearls");

    /** the player's save data without the stripped keys */
    public static CompoundTag snapshot(ServerPlayer p) {

        // DISCARDING means problems hit while writing go unreported.
        var output = net.minecraft.world.level.storage.TagValueOutput.createWithContext(
            net.minecraft.util.ProblemReporter.DISCARDING, p.registryAccess());
        // Vanilla's own save path, so the snapshot follows whatever fields the game saves.
        p.saveWithoutId(output);

        var tag = output.buildResult();
        // Passengers and the vehicle never come back from a snapshot; attachments and pearls are
        // taken from the live save when it is rewritten.
        for (var k : STRIPPED)
            tag.remove(k);

        return tag;

    }

    /**
     * The first part of the snapshot that does not decode, or {@code null}.
     *
     * <p>Absent keys count as fine; the position, which has no key of its own, is
     * reported as {@code "position"}.
     */
    public static @Nullable String check(CompoundTag snapshot, net.minecraft.core.HolderLookup.Provider registries) {

        // A registry-aware context, so the codecs can resolve items, effects and other registry
        // entries.
        var ops = registries.createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE);

        // The first failure wins, so this order decides which key is reported when several are
        // bad.
        String bad = null;
        bad = first(bad, decodes(ops, snapshot, "Inventory", ItemStackWithSlot.CODEC.listOf()));
        bad = first(bad, decodes(ops, snapshot, "EnderItems", ItemStackWithSlot.CODEC.listOf()));
        bad = first(bad, decodes(ops, snapshot, "equipment", net.minecraft.world.entity.EntityEquipment.CODEC));
        bad = first(bad, decodes(ops, snapshot, "active_effects", net.minecraft.world.effect.MobEffectInstance.CODEC.listOf()));
        bad = first(bad, decodes(ops, snapshot, "abilities", net.minecraft.world.entity.player.Abilities.Packed.CODEC));
        bad = first(bad, decodes(ops, snapshot, "respawn", net.minecraft.server.level.ServerPlayer.RespawnConfig.CODEC));

        // the position has no field of its own, it is what saveWithoutId wrote as flat keys
        if (bad == null && net.minecraft.server.level.ServerPlayer.SavedPosition.MAP_CODEC.codec().parse(ops, snapshot).isError())
            bad = "position";

        return bad;

    }

    private static @Nullable String first(@Nullable String a, @Nullable String b) {

        return a != null ? a : b;

    }

    private static <T> @Nullable String decodes(com.mojang.serialization.DynamicOps<net.minecraft.nbt.Tag> ops, CompoundTag tag, String key, com.mojang.serialization.Codec<T> codec) {

        // A value of the wrong tag type fails the parse just like bad contents.
        var t = tag.get(key);

        // absent is not corrupt
        return t != null && codec.parse(ops, t).isError() ? key : null;

    }

    /** the body's position as the save path would have restored it, EMPTY on error */
    public static net.minecraft.server.level.ServerPlayer.SavedPosition position(
            CompoundTag snapshot, net.minecraft.core.HolderLookup.Provider registries) {

        // Decoded with the same codec that check uses for the position.
        return net.minecraft.server.level.ServerPlayer.SavedPosition.MAP_CODEC.codec()
            .parse(registries.createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE), snapshot)
            .result().orElse(net.minecraft.server.level.ServerPlayer.SavedPosition.EMPTY);

    }

    /**
     * Unpacks the survival body with vanilla's save-read.
     *
     * @see #clearLive
     */
    public static void restore(ServerPlayer p, CompoundTag snapshot) {

        // the game type is stored in the snapshot, survival if absent
        p.setGameMode(net.minecraft.world.level.GameType.byId(
            snapshot.getIntOr("playerGameType", net.minecraft.world.level.GameType.SURVIVAL.getId())));

        // the read adds the snapshot's effects, so the current ones go first
        p.removeAllEffects();

        // the read only sets base values: the workshop modifiers would cling otherwise
        var attributes = p.getAttributes();
        // Every attribute the player has now loses its modifiers and goes back to its default base
        // value before the read sets the saved base values.
        for (var data : attributes.pack()) {

            var a = attributes.getInstance(data.attribute());
            // An attribute with no instance is skipped.
            if (a == null)
                continue;

            a.removeModifiers();
            attributes.resetBaseValue(data.attribute());

        }

        ((ServerPlayerAccess) p).prototype$readAdditionalSaveData(net.minecraft.world.level.storage.TagValueInput.create(
            net.minecraft.util.ProblemReporter.DISCARDING, p.registryAccess(), snapshot.copy()));

        // The read sets fields directly, so the client has to be updated afterwards.
        resync(p);

    }

    /** resend to the client what was changed directly */
    static void resync(ServerPlayer p) {

        // The selected slot is sent on its own, apart from the inventory contents.
        p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetHeldSlotPacket(p.getInventory().getSelectedSlot()));
        ((ServerPlayerAccess) p).prototype$setLastSentExp(-1);
        p.onUpdateAbilities();
        for (var e : p.getActiveEffects())
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket(p.getId(), e, false));
        // The recipe book is sent in full, as on login.
        p.getRecipeBook().sendInitialRecipeBook(p);
        p.inventoryMenu.sendAllDataToRemote();

    }

    /** a copy of the tag, empty for null */
    static Optional<CompoundTag> copyOf(@Nullable CompoundTag t) {

        // Null gives an empty Optional; otherwise a copy, so changes to the result do not reach
        // the source.
        return Optional.ofNullable(t).map(CompoundTag::copy);

    }

    /**
     * Empties the live body: inventories, effects, experience, shoulder entities,
     * fire, freezing, air, fall distance, health and food.
     */
    public static void clearLive(ServerPlayer p) {

        p.getInventory().clearContent();
        p.getEnderChestInventory().clearContent();
        p.removeAllEffects();
        // These fields are set directly and send nothing, hence the forced resend below.
        p.experienceLevel = 0;
        p.experienceProgress = 0;
        p.totalExperience = 0;

        // forces the experience bar to be sent again
        ((ServerPlayerAccess) p).prototype$setLastSentExp(-1);

        // drop whatever sits on the shoulders
        ((ServerPlayerAccess) p).prototype$setShoulderEntityLeft(new CompoundTag());
        ((ServerPlayerAccess) p).prototype$setShoulderEntityRight(new CompoundTag());

        p.clearFire();
        p.setTicksFrozen(0);
        p.setAirSupply(p.getMaxAirSupply());
        p.resetFallDistance();
        // Health is reset to the current maximum, which the attributes in effect at this moment
        // decide.
        p.setHealth(p.getMaxHealth());
        // 20 is a full food bar, and 5 is the saturation a new player starts with.
        p.getFoodData().setFoodLevel(20);
        p.getFoodData().setSaturation(5);

        // push the emptied inventory to the client
        p.inventoryMenu.sendAllDataToRemote();

    }

    /**
     * A standing spot at or above the wanted position: the first of up to 16 blocks
     * upward with two free blocks, else the top of the column, else the wanted spot.
     */
    public static Vec3 safeSpot(ServerLevel level, Vec3 wanted) {

        var feet = BlockPos.containing(wanted);
        // dy runs from 0 to 16 inclusive, so 17 feet positions are tried.
        for (int dy = 0; dy <= 16; dy++) {

            var p = feet.above(dy);
            // If the head block would be outside the build height, the search stops and falls
            // through to the heightmap.
            if (level.isOutsideBuildHeight(p.above()))
                break;
            if (free(level, p) && free(level, p.above()))
                return dy == 0 ? wanted : new Vec3(wanted.x, p.getY(), wanted.z);

        }

        // nothing free close above: stand on the highest motion-blocking block, if above the wanted spot
        var top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, feet.getX(), feet.getZ());
        // MOTION_BLOCKING gives the first y above the top blocking block, and it is used only if
        // higher than the feet.
        if (top > feet.getY() && !level.isOutsideBuildHeight(top + 1))
            return new Vec3(wanted.x, top, wanted.z);

        // Last resort: the wanted spot, even when it is blocked.
        return wanted;

    }

    private static boolean free(ServerLevel level, BlockPos p) {

        // Free means no collision shape, so air and fluids both count as free.
        return level.getBlockState(p).getCollisionShape(level, p).isEmpty();

    }

}
