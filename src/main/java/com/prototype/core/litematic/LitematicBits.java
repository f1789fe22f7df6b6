package com.prototype.core.litematic;

/**
 * The bit arithmetic of the litematic format.
 *
 * <p>Block states are packed {@code bits} wide into {@code long[]} rows, back to
 * back; a value that does not fit in the rest of one long carries over into the
 * next.
 */
public final class LitematicBits {
  private LitematicBits() {}

  /** Bits per index: {@code max(2, ceil(log2(palette)))}. */
  public static int bitsFor(int paletteSize) {
    if (paletteSize < 1) {
      throw new IllegalArgumentException("empty palette");
    }
    // Example: palette 5 → 32 - nlz(4) = 3 bits. A palette of 1 or 2 gives 0 or 1, which is raised
    // to 2.
    return Math.max(2, 32 - Integer.numberOfLeadingZeros(paletteSize - 1));
  }

  /** Longs needed for {@code count} values at {@code bits} each. */
  public static int longsFor(long count, int bits) {
    // Rounds up, e.g. 100 values at 3 bits = 300 bits → 5 longs. toIntExact throws rather than
    // wrapping.
    return Math.toIntExact((count * bits + 63) / 64);
  }

  /** Index of block {@code (x, y, z)} — y outermost, then z, then x. */
  public static int index(int x, int y, int z, int sizeX, int sizeZ) {
    return (y * sizeZ + z) * sizeX + x;
  }

  /**
   * Packs {@code values} with the layout above. Throws rather than clamping when a
   * value is negative or too large for {@code bits}.
   */
  public static long[] pack(int[] values, int bits) {
    checkBits(bits);
    long[] out = new long[longsFor(values.length, bits)];
    // At 32 bits the mask is 2^32-1, so any non-negative int fits.
    final long mask = (1L << bits) - 1;
    for (int i = 0; i < values.length; i++) {
      long v = values[i];
      if (v < 0 || v > mask) {
        throw new IllegalArgumentException("value " + v + " does not fit " + bits + " bits at " + i);
      }
      long start = (long) i * bits;
      // word = start / 64 and off = start % 64.
      int word = (int) (start >>> 6);
      int off = (int) (start & 63);
      out[word] |= v << off;
      if (off + bits > 64) {
        // The high bits spill into the next long. Example: 3 bits at i = 21 gives start 63, with
        // one bit here and two there. off is at least 1 on this path, so the shift stays below 64.
        out[word + 1] |= v >>> (64 - off);
      }
    }
    return out;
  }

  /**
   * One value out of a packed array.
   */
  public static int get(long[] data, int bits, int i) {
    long start = (long) i * bits;
    int word = (int) (start >>> 6);
    int off = (int) (start & 63);
    long mask = (1L << bits) - 1;
    // Neither bits nor i is checked here, so an index past the data throws
    // ArrayIndexOutOfBoundsException.
    long v = data[word] >>> off;
    if (off + bits > 64) {
      v |= data[word + 1] << (64 - off);
    }
    return (int) (v & mask);
  }

  /** Inverse of {@link #pack}: the first {@code count} values of {@code data}. */
  public static int[] unpack(long[] data, int bits, int count) {
    checkBits(bits);
    if (data.length < longsFor(count, bits)) {
      throw new IllegalArgumentException(
          data.length + " longs cannot hold " + count + " entries of " + bits + " bits");
    }
    int[] out = new int[count];
    for (int i = 0; i < count; i++) {
      out[i] = get(data, bits, i);
    }
    return out;
  }

  private static void checkBits(int bits) {
    if (bits < 1 || bits > 32) {
      throw new IllegalArgumentException("bits " + bits);
    }
  }
}
