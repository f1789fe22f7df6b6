// Stand-in for Minecraft's SpriteIconButton: a button drawn as an icon; its message is still its label.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SpriteIconButton extends Button {
    private SpriteIconButton(int width, int height, Component message, OnPress onPress) {
        super(0, 0, width, height, message, onPress);
    }

    /**
     * iconOnly is ignored here; in Minecraft it decides whether the label is drawn beside the
     * icon.
     */
    public static Builder builder(Component message, Button.OnPress onPress, boolean iconOnly) {
        return new Builder(message, onPress);
    }

    public static final class Builder {
        private final Component message;
        private final Button.OnPress onPress;
        private int width = 20, height = 20;

        private Builder(Component message, Button.OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /**
         * The sprite is dropped here, while Minecraft keeps it to draw the icon.
         */
        public Builder sprite(Identifier sprite, int spriteWidth, int spriteHeight) {
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public SpriteIconButton build() {
            return new SpriteIconButton(width, height, message, onPress);
        }
    }
}
