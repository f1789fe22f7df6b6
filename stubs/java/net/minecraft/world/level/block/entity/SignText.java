// Stand-in for Minecraft's SignText: one face of a sign, four lines (and their filtered copies), a colour and
// the glow flag. Lines are saved as their text: a string, or a compound with "text" or "translate".
package net.minecraft.world.level.block.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public final class SignText {
    private static final Codec<Component> LINE = new Codec<>() {
        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            DataResult<String> s = ops.getStringValue(input);
            if (s.isSuccess()) return s.map(Component::literal);
            // Only a compound with a string "text" or "translate" parses here, and nothing else in
            // it is read, such as style or arguments; Minecraft's SignText reads lines with the
            // full text component codec.
            return ops.getMap(input).flatMap(m -> text(ops, m, "text").map(t -> DataResult.success((Component) Component.literal(t)))
                    .or(() -> text(ops, m, "translate").map(t -> DataResult.success((Component) Component.translatable(t))))
                    .orElseGet(() -> DataResult.error(() -> "Not a text component: " + input)));
        }

        private static <T> Optional<String> text(DynamicOps<T> ops, Map<String, T> m, String key) {
            return m.containsKey(key) ? ops.getStringValue(m.get(key)).result() : Optional.empty();
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component value) {
            // Writes only the line's getString() as a plain string, dropping style and any
            // translation key; Minecraft's SignText writes the whole component.
            return DataResult.success(ops.createString(value.getString()));
        }
    };
    private static final Codec<List<Component>> LINES = LINE.listOf().comapFlatMap(
            l -> l.size() == 4 ? DataResult.success(l) : DataResult.error(() -> "A sign face has 4 lines"), l -> l);
    private static final Codec<DyeColor> COLOR = Codec.STRING.comapFlatMap(
            s -> DyeColor.byName(s).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown colour " + s)),
            DyeColor::getSerializedName);

    public static final SignText EMPTY = new SignText();
    public static final Codec<SignText> CODEC = RecordCodecBuilder.create(i -> i.group(
            LINES.fieldOf("messages").forGetter(t -> t.messages),
            LINES.optionalFieldOf("filtered_messages").forGetter(t -> t.filtered.equals(t.messages) ? Optional.empty() : Optional.of(t.filtered)),
            COLOR.optionalFieldOf("color", DyeColor.BLACK).forGetter(SignText::getColor),
            Codec.BOOL.optionalFieldOf("has_glowing_text", false).forGetter(SignText::hasGlowingText)
    ).apply(i, (m, f, c, g) -> new SignText(m, f.orElse(m), c, g)));

    private final List<Component> messages;
    private final List<Component> filtered;
    private final DyeColor color;
    private final boolean glowing;

    public SignText() {
        this(List.of(Component.empty(), Component.empty(), Component.empty(), Component.empty()),
                List.of(Component.empty(), Component.empty(), Component.empty(), Component.empty()), DyeColor.BLACK, false);
    }

    public SignText(List<Component> messages, List<Component> filtered, DyeColor color, boolean glowing) {
        this.messages = List.copyOf(messages);
        this.filtered = List.copyOf(filtered);
        this.color = color;
        this.glowing = glowing;
    }

    public List<Component> getMessages(boolean filtered) {
        return filtered ? this.filtered : messages;
    }

    public DyeColor getColor() {
        return color;
    }

    public boolean hasGlowingText() {
        return glowing;
    }
}
