// Stand-in for Minecraft's FormattedCharSequence: one line of text ready to draw; here just its text.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {

    String text();
}
