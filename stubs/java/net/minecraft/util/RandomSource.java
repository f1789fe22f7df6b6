// Stand-in for Minecraft's RandomSource: a seedable source of random numbers.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource extends Random {

    private RandomSource() {
    }

    public static RandomSource create() {
        return new RandomSource();
    }
}
