// Stand-in for Minecraft's Entity: a thing in a level with a position, rotation, id, a few body values
// (fire, air, freezing, fall distance), Fabric attachments, and its save through ValueOutput/ValueInput.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Entity implements AttachmentTarget {
    private static final AtomicInteger IDS = new AtomicInteger();

    /** "Pos": a list of three doubles */
    public static final Codec<Vec3> POS_CODEC = Codec.DOUBLE.listOf().comapFlatMap(
            l -> l.size() == 3 ? DataResult.success(new Vec3(l.get(0), l.get(1), l.get(2)))
                    : DataResult.error(() -> "Pos needs 3 numbers, got " + l.size()),
            v -> List.of(v.x, v.y, v.z));
    /** "Rotation": yaw and pitch */
    public static final Codec<Vec2> ROTATION_CODEC = Codec.FLOAT.listOf().comapFlatMap(
            l -> l.size() == 2 ? DataResult.success(new Vec2(l.get(0), l.get(1)))
                    : DataResult.error(() -> "Rotation needs 2 numbers, got " + l.size()),
            v -> List.of(v.x, v.y));

    private final int id = IDS.incrementAndGet();
    protected Level level;
    protected final UUID uuid;
    private double x, y, z;
    private float yRot, xRot;
    public double fallDistance;
    private int remainingFireTicks;
    private int airSupply = 300;
    private int ticksFrozen;
    private boolean shiftKeyDown;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    @Override
    public Map<AttachmentType<?>, Object> fabric$attachments() {
        return attachments;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public abstract Component getName();

    public String getPlainTextName() {
        return getName().getString();
    }

    /** Entities other than players hear nothing. */
    public void sendSystemMessage(Component message) {
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    /** the position (no movement between ticks here, so the partial tick does not matter) */
    public Vec3 getPosition(float partialTick) {
        return position();
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public float getEyeHeight(Pose pose) {
        // These are fixed player values (1.27 crouching, 1.62 for every other pose) for every
        // entity, whereas Minecraft takes eye height from each entity type's size in that pose.
        return pose == Pose.CROUCHING ? 1.27F : 1.62F;
    }

    public float getEyeHeight() {
        return getEyeHeight(shiftKeyDown ? Pose.CROUCHING : Pose.STANDING);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    /** the unit vector the entity looks along */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double h = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * h, -Math.sin(pitch), Math.cos(yaw) * h);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isAlive() {
        // Always true here, also after death or removal; Minecraft's Entity answers false once the
        // entity is removed.
        return true;
    }

    /** There are no vehicles here. */
    public boolean isPassenger() {
        return false;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public void setTicksFrozen(int ticks) {
        ticksFrozen = ticks;
    }

    public void setAirSupply(int air) {
        airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    /** Moves the entity to the transition's level and place; returns the entity (null when refused). */
    public @Nullable Entity teleport(TeleportTransition t) {
        // The transition's velocity is ignored, and the same object moves even across levels,
        // while Minecraft re-creates a non-player entity in the new level and returns that copy.
        setLevel(t.newLevel());
        setPos(t.position().x, t.position().y, t.position().z);
        setYRot(t.yRot());
        setXRot(t.xRot());
        resetFallDistance();
        t.postTeleportTransition().onTransition(this);
        return this;
    }

    /** Whether the entity may go through a portal; a rider only when {@code allowPassengers}. */
    public boolean canUsePortal(boolean allowPassengers) {
        return allowPassengers || !isPassenger();
    }

    /** The end of a portal trip: the entity moves to the destination. */
    public void teleportToPortalDestination(ServerLevel destination, TeleportTransition t) {
        teleport(t);
    }

    /** Moves inside or across levels; the coordinates named in {@code relatives} are offsets. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z,
            Set<Relative> relatives, float yRot, float xRot, boolean resetCamera) {
        return teleport(new TeleportTransition(level,
                new Vec3(relatives.contains(Relative.X) ? this.x + x : x, relatives.contains(Relative.Y) ? this.y + y : y,
                        relatives.contains(Relative.Z) ? this.z + z : z), Vec3.ZERO,
                relatives.contains(Relative.Y_ROT) ? this.yRot + yRot : yRot,
                relatives.contains(Relative.X_ROT) ? this.xRot + xRot : xRot, TeleportTransition.DO_NOTHING)) != null;
    }

    /** Writes the entity's save: position, rotation, body values, attachments, then the subclass data. */
    public void saveWithoutId(ValueOutput out) {
        // Minecraft's save also writes fields such as Motion, OnGround and UUID, which are left
        // out here.
        out.store("Pos", POS_CODEC, position());
        out.store("Rotation", ROTATION_CODEC, new Vec2(yRot, xRot));
        out.putDouble("FallDistance", fallDistance);
        // "Fire" and "Air" are written as ints here, while Minecraft writes both as shorts.
        out.putInt("Fire", remainingFireTicks);
        out.putInt("Air", airSupply);
        if (ticksFrozen > 0) out.putInt("TicksFrozen", ticksFrozen);
        addAdditionalSaveData(out);
        CompoundTag attached = fabric$saveAttachments();
        if (attached != null) out.store("fabric:attachments", CompoundTag.CODEC, attached);
    }

    /** Reads a save written by saveWithoutId. */
    public void load(ValueInput in) {
        in.read("Pos", POS_CODEC).ifPresent(p -> setPos(p.x, p.y, p.z));
        in.read("Rotation", ROTATION_CODEC).ifPresent(r -> {
            yRot = r.x;
            xRot = r.y;
        });
        fallDistance = in.getDoubleOr("FallDistance", 0);
        remainingFireTicks = in.getIntOr("Fire", 0);
        airSupply = in.getIntOr("Air", getMaxAirSupply());
        ticksFrozen = in.getIntOr("TicksFrozen", 0);
        readAdditionalSaveData(in);
        in.read("fabric:attachments", CompoundTag.CODEC).ifPresent(this::fabric$loadAttachments);
    }

    protected abstract void addAdditionalSaveData(ValueOutput out);

    protected abstract void readAdditionalSaveData(ValueInput in);
}
