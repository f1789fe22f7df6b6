// Stand-in for Minecraft's CommonComponents: shared UI texts, from the vanilla lang keys in stubs/.
package net.minecraft.network.chat;

public final class CommonComponents {

    public static final Component GUI_DONE = Component.translatable("gui.done");

    /** "label: ON" / "label: OFF" */
    public static MutableComponent optionStatus(Component label, boolean on) {
        return Component.translatable("options.generic_value", label,
                Component.translatable(on ? "options.on" : "options.off"));
    }
}
