package com.prototype.client.projection;

import com.prototype.Prototype;
import com.prototype.client.litematica.LitematicaLink;
import com.prototype.net.Payloads;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The client half of the Litematica link: hands the plan of a placement to
 * Litematica's own placement list, and takes it back again.
 *
 * <p>Litematica is not a dependency. It is probed at runtime and its classes are
 * touched only through {@link LitematicaLink}, which is reached only once
 * {@link #available()} is true.
 */
public final class ClientLitematica {
    private ClientLitematica() {}

    /** Whether Litematica is loaded. */
    public static boolean available() {
        return FabricLoader.getInstance().isModLoaded("litematica");
    }

    /** The folder the fetched copies are written to, for Litematica to read from. */
    public static Path folder() {
        return ClientExports.folder().resolve("shown");
    }

    /** Whether this placement is already in Litematica's list on the client. */
    public static boolean linked(int placementId) {
        // Without Litematica the answer is false and Holder is never reached.
        if (!available()) return false;
        try {
            // Any failure reads as not linked, so the next toggle tries to link again rather than
            // unlink.
            return Holder.linked().contains(placementId);
        } catch (RuntimeException | LinkageError e) {
            return false; // Litematica's internals are not ours to break
        }
    }

    /** Put the plan in Litematica's hands, or take it back. */
    public static void toggle(Payloads.PlacementEntry p, String name) {
        if (!available()) return;
        // A linked placement is only removed here. Nothing is fetched, and a failed unlink is
        // logged without telling the player.
        if (linked(p.id())) {
            try {
                Holder.unlink(p.id());
            } catch (RuntimeException | LinkageError e) {
                Prototype.LOGGER.warn("Prototype could not remove a Litematica placement: {}", e.toString());
            }
            return;
        }
        // Litematica reads a file, so fetch the plan and write it to disk first.
        ClientExports.fetch(p.templateId(), bytes -> {
            try {
                Path dir = folder();
                Files.createDirectories(dir);
                // Named by template, not placement: template 42 gives t42.litematic, so placements
                // sharing a template share one file and overwrite it.
                Path file = dir.resolve("t" + p.templateId() + ".litematic");
                // Atomic: Litematica must never read a half written file.
                Path tmp = dir.resolve(file.getFileName() + ".tmp");
                Files.write(tmp, bytes);
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);

                // Look the placement up again: it may have gone while the bytes were
                // in flight.
                Payloads.PlacementEntry now = Projections.placements().stream()
                        .filter(e -> e.id() == p.id()).findFirst().orElse(null);
                // A vanished placement leaves the file on disk, links nothing and says nothing.
                if (now == null) return;
                // Links the fresh entry, so changes made while the bytes were in flight are the
                // ones used.
                if (!Holder.link(now, name, file)) {
                    tell(Component.translatable("prototype.ui.litematica.failed"));
                }
            } catch (IOException | RuntimeException | LinkageError e) {
                Prototype.LOGGER.warn("Prototype could not make a Litematica placement for {}: {}",
                        p.id(), e.toString());
                tell(Component.translatable("prototype.ui.litematica.failed"));
            }
        });
    }

    /**
     * Keep Litematica's placements in step with the client's placement list, for the
     * dimension the player is in.
     */
    public static void onList(List<Payloads.PlacementEntry> placements) {
        Minecraft mc = Minecraft.getInstance();
        // With no level there is no dimension to sync against, so the list is ignored until one
        // exists.
        if (!available() || mc.level == null) return;
        try {
            Holder.sync(placements, mc.level.dimension());
        } catch (RuntimeException | LinkageError e) {
            Prototype.LOGGER.warn("Prototype could not update Litematica placements: {}", e.toString());
        }
    }

    private static void tell(Component c) {
        // With no player the message is dropped.
        if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.sendSystemMessage(c);
    }

    /** Touches Litematica. Only ever reached once {@link #available()} is true. */
    private static final class Holder {
        static Set<Integer> linked() {
            return LitematicaLink.linked();
        }

        static boolean link(Payloads.PlacementEntry p, String name, Path file) {
            return LitematicaLink.link(p, name, file);
        }

        static void unlink(int id) {
            LitematicaLink.unlink(id);
        }

        static void sync(List<Payloads.PlacementEntry> placements, ResourceKey<Level> here) {
            LitematicaLink.sync(placements, here);
        }
    }
}
