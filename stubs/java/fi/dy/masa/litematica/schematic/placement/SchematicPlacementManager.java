// Stand-in for Litematica's SchematicPlacementManager: the list of placements, in the order added.
package fi.dy.masa.litematica.schematic.placement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
}
