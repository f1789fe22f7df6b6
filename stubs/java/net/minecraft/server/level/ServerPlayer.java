// Stand-in for Minecraft's ServerPlayer: the server's side of a player: its level, game mode, permission
// level, connection, messages (printed as the player sees them), moves between levels, death and respawn,
// and its save (position, dimension, game mode, respawn point and shoulder entities on top of the body).
package net.minecraft.server.level;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import host.Host;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();
    private GameType gameMode = GameType.SURVIVAL;
    private @Nullable RespawnConfig respawnConfig;
    private int lastSentExp = -1;
    private CompoundTag shoulderEntityLeft = new CompoundTag();
    private CompoundTag shoulderEntityRight = new CompoundTag();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, uuid, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    /** Sets the game mode and the abilities that go with it; false when it already was. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        Abilities a = getAbilities();
        a.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        a.instabuild = mode == GameType.CREATIVE;
        a.invulnerable = a.mayfly;
        a.flying = mode == GameType.SPECTATOR || a.flying && a.mayfly;
        a.mayBuild = mode != GameType.ADVENTURE && mode != GameType.SPECTATOR;
        onUpdateAbilities();
        return true;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    /** The operator level: the singleplayer owner's, else none (there is no operator list here). */
    private PermissionLevel permissionLevel() {
        return server.isSingleplayerOwner(nameAndId()) ? PermissionLevel.OWNERS : PermissionLevel.ALL;
    }

    /** A permission node; without a permissions mod, the player's operator level decides. */
    public boolean checkPermission(Identifier node, PermissionLevel fallback) {
        return permissionLevel().isEqualOrHigherThan(fallback);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel(), getPlainTextName());
    }

    public ServerRecipeBook getRecipeBook() {
        return recipeBook;
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        Host.message(message, overlay);
    }

    @Override
    public @Nullable ServerPlayer teleport(TeleportTransition t) {
        super.teleport(t);
        level().loadAround(chunkPosition());
        return this;
    }

    /** Stands the player on the spawn of the level. */
    public void moveToSpawn(ServerLevel level) {
        BlockPos spawn = level.getRespawnData().pos();
        setLevel(level);
        setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    /** Where the player respawns: its respawn point when set and its level exists, else the overworld's spawn. */
    public TeleportTransition findRespawnPositionAndUseSpawnBlock(boolean consumeSpawnBlock,
            TeleportTransition.PostTeleportTransition post) {
        ServerLevel level = respawnConfig == null ? null : server.getLevel(respawnConfig.dimension());
        if (level != null)
            return new TeleportTransition(level, Vec3.atBottomCenterOf(respawnConfig.pos()), Vec3.ZERO,
                    respawnConfig.angle(), 0, post);
        ServerLevel overworld = server.overworld();
        return new TeleportTransition(overworld, Vec3.atBottomCenterOf(overworld.getRespawnData().pos()), Vec3.ZERO, 0, 0, post);
    }

    /**
     * Lethal damage: ALLOW_DEATH is asked first (false cancels the death, health as the listener left it);
     * a death empties the inventory and experience, drops the effects and the attachments not kept on
     * death, and respawns the player with full health and food. True when the player died.
     */
    public boolean host$die() {
        float amount = getHealth();
        setHealth(0);
        if (!ServerPlayerEvents.ALLOW_DEATH.invoker().allowDeath(this, DamageSource.GENERIC_KILL, amount)) return false;
        getInventory().clearContent();
        experienceLevel = 0;
        experienceProgress = 0;
        totalExperience = 0;
        removeAllEffects();
        clearFire();
        fabric$afterDeath();
        setHealth(getMaxHealth());
        getFoodData().setFoodLevel(20);
        getFoodData().setSaturation(5);
        teleport(findRespawnPositionAndUseSpawnBlock(true, TeleportTransition.DO_NOTHING));
        return true;
    }

    private void setShoulderEntityLeft(CompoundTag tag) {
        shoulderEntityLeft = tag;
    }

    private void setShoulderEntityRight(CompoundTag tag) {
        shoulderEntityRight = tag;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putInt("playerGameType", gameMode.getId());
        out.store("Dimension", Level.RESOURCE_KEY_CODEC, level.dimension());
        out.storeNullable("respawn", RespawnConfig.CODEC, respawnConfig);
        if (!shoulderEntityLeft.isEmpty()) out.store("ShoulderEntityLeft", CompoundTag.CODEC, shoulderEntityLeft);
        if (!shoulderEntityRight.isEmpty()) out.store("ShoulderEntityRight", CompoundTag.CODEC, shoulderEntityRight);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        setGameMode(GameType.byId(in.getIntOr("playerGameType", GameType.SURVIVAL.getId())));
        respawnConfig = in.read("respawn", RespawnConfig.CODEC).orElse(null);
        shoulderEntityLeft = in.read("ShoulderEntityLeft", CompoundTag.CODEC).orElseGet(CompoundTag::new);
        shoulderEntityRight = in.read("ShoulderEntityRight", CompoundTag.CODEC).orElseGet(CompoundTag::new);
    }

    /** where a player respawns */
    public record RespawnConfig(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced) {
        public static final Codec<RespawnConfig> CODEC = RecordCodecBuilder.create(i -> i.group(
                Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(RespawnConfig::dimension),
                BlockPos.CODEC.fieldOf("pos").forGetter(RespawnConfig::pos),
                Codec.FLOAT.optionalFieldOf("angle", 0F).forGetter(RespawnConfig::angle),
                Codec.BOOL.optionalFieldOf("forced", false).forGetter(RespawnConfig::forced)
        ).apply(i, RespawnConfig::new));
    }

    /** the position part of a player's save: the flat keys "Dimension", "Pos" and "Rotation" */
    public record SavedPosition(Optional<ResourceKey<Level>> dimension, Optional<Vec3> position, Optional<Vec2> rotation) {
        public static final SavedPosition EMPTY = new SavedPosition(Optional.empty(), Optional.empty(), Optional.empty());
        public static final MapCodec<SavedPosition> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Level.RESOURCE_KEY_CODEC.optionalFieldOf("Dimension").forGetter(SavedPosition::dimension),
                Entity.POS_CODEC.optionalFieldOf("Pos").forGetter(SavedPosition::position),
                Entity.ROTATION_CODEC.optionalFieldOf("Rotation").forGetter(SavedPosition::rotation)
        ).apply(i, SavedPosition::new));
    }
}
