// Stand-in for Minecraft's EnumProperty: a block state property over (some of) an enum's constants,
// written by their serialized names.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.util.StringRepresentable;

public final class EnumProperty<E extends Enum<E> & StringRepresentable> extends Property<E> {
    private final List<E> values;

    /**
     * Unlike Minecraft's EnumProperty, which throws when two values share a serialized name, this
     * stub takes any list of values without a check.
     */
    private EnumProperty(String name, Class<E> type, List<E> values) {
        super(name, type);
        this.values = values;
    }

    public static <E extends Enum<E> & StringRepresentable> EnumProperty<E> create(String name, Class<E> type) {
        return new EnumProperty<>(name, type, List.of(type.getEnumConstants()));
    }

    @SafeVarargs
    public static <E extends Enum<E> & StringRepresentable> EnumProperty<E> create(String name, Class<E> type, E... values) {
        return new EnumProperty<>(name, type, List.of(values));
    }

    @Override
    public List<E> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(E value) {
        return value.getSerializedName();
    }
}
