// Stand-in for Minecraft's InputConstants: the key types and the "no key" constant that key mappings use.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(-1);

    public enum Type { KEYBOARD, MOUSE }

    /** A key code; -1 is no key. */
    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
