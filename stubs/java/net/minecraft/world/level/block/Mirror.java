// Stand-in for Minecraft's Mirror: LEFT_RIGHT flips north and south (z), FRONT_BACK flips west and east (x).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction d) {
        return switch (this) {
            case LEFT_RIGHT -> d.getAxis() == Direction.Axis.Z ? d.getOpposite() : d;
            case FRONT_BACK -> d.getAxis() == Direction.Axis.X ? d.getOpposite() : d;
            case NONE -> d;
        };
    }
}
