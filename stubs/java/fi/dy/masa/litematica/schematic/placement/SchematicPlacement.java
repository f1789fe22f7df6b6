// Stand-in for Litematica's SchematicPlacement: a schematic put at an origin under a name, with a
// rotation and a mirror (mirror first, then rotation, about the origin), and one sub-region
// placement per region of the schematic.
package fi.dy.masa.litematica.schematic.placement;

import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.malilib.gui.interfaces.IMessageConsumer;
import fi.dy.masa.malilib.interfaces.IStringConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class SchematicPlacement {

    private final LitematicaSchematic schematic;
    private final String name;
    private final Map<String, SubRegionPlacement> subRegions = new LinkedHashMap<>();
    private BlockPos origin;
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;

    private SchematicPlacement(LitematicaSchematic schematic, BlockPos origin, String name) {
        this.schematic = schematic;
        this.origin = origin.immutable();
        this.name = name;
        schematic.getAreaPositions().forEach((region, pos) -> subRegions.put(region, new SubRegionPlacement(region, pos)));
    }

    /** this host neither pastes nor draws placements, so the two flags are not kept */
    public static SchematicPlacement createFor(LitematicaSchematic schematic, BlockPos origin, String name,
                                               boolean enabled, boolean enableRender) {
        return new SchematicPlacement(schematic, origin, name);
    }

    public String getName() {
        return name;
    }

    public LitematicaSchematic getSchematic() {
        return schematic;
    }

    public BlockPos getOrigin() {
        return origin;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public Mirror getMirror() {
        return mirror;
    }

    /**
     * Here, as in setMirror and setOrigin, the feedback consumer is ignored and the change always
     * applies, while Litematica refuses it and reports through the consumer when the placement is
     * locked.
     */
    public void setRotation(Rotation rotation, IMessageConsumer feedback) {
        this.rotation = rotation;
    }

    public void setMirror(Mirror mirror, IMessageConsumer feedback) {
        this.mirror = mirror;
    }

    public void setOrigin(BlockPos origin, IStringConsumer feedback) {
        this.origin = origin.immutable();
    }

    /** each sub-region's world box, corners inclusive */
    public Map<String, Box> getSubRegionBoxes(SubRegionPlacement.RequiredEnabled required) {
        // Sub-regions carry no rotation or mirror of their own here, unlike Litematica's, so only
        // the placement's transform applies, and the RequiredEnabled argument is not used.
        Map<String, BlockPos> sizes = schematic.getAreaSizes();
        Map<String, Box> out = new LinkedHashMap<>();
        for (SubRegionPlacement sub : subRegions.values()) {
            BlockPos size = sizes.get(sub.getName());
            BlockPos far = sub.getPos().offset(size.getX() - Integer.signum(size.getX()),
                    size.getY() - Integer.signum(size.getY()), size.getZ() - Integer.signum(size.getZ()));
            out.put(sub.getName(), new Box(world(sub.getPos()), world(far)));
        }
        return out;
    }

    private BlockPos world(BlockPos local) {
        return StructureTemplate.transform(local, mirror, rotation, BlockPos.ZERO).offset(origin);
    }
}
