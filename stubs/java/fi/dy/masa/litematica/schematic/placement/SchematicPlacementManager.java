// Stand-in for Litematica's SchematicPlacementManager: the list of placements, in the order added, and what
// Litematica draws of them.
package fi.dy.masa.litematica.schematic.placement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fi.dy.masa.litematica.selection.Box;

import net.minecraft.core.BlockPos;

public class SchematicPlacementManager {

    private final List<SchematicPlacement> placements = new ArrayList<>();

    /** adds the placement unless it is already in the list; this host shows no messages */
    public void addSchematicPlacement(SchematicPlacement placement, boolean printMessages) {
        if (!placements.contains(placement)) placements.add(placement);
    }

    public boolean removeSchematicPlacement(SchematicPlacement placement) {
        return placements.remove(placement);
    }

    public List<SchematicPlacement> getAllSchematicsPlacements() {
        return Collections.unmodifiableList(placements);
    }

    /** Host hook: what Litematica draws for each placement, as text: name, origin, rotation, mirror and boxes. */
    public List<String> host$drawn() {
        List<String> out = new ArrayList<>();
        for (SchematicPlacement p : placements) {
            StringBuilder line = new StringBuilder(p.getName()).append(" at ").append(xyz(p.getOrigin()))
                    .append(" · ").append(p.getRotation()).append(" · ").append(p.getMirror());
            for (Box b : p.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.ANY).values())
                line.append(" · box ").append(xyz(b.getPos1())).append(" to ").append(xyz(b.getPos2()));
            out.add(line.toString());
        }
        return out;
    }

    private static String xyz(BlockPos p) {
        return p.getX() + ", " + p.getY() + ", " + p.getZ();
    }
}
