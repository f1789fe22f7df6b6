package com.prototype.core.plot;

/**
 * The workshop as a grid of cells.
 *
 * <p>A cell is {@link #CELL_CHUNKS} chunks square, two region files a side. Its plot
 * sits centered in the cell's first region file, so no two plots ever share a region
 * file.
 *
 * <p>Cells are numbered along a square spiral around the origin: index 0 is the
 * origin itself, ring k holds the cells at Chebyshev distance k.
 */
public final class CellGrid {

    private CellGrid() {

    }

    /** one region file edge in chunks, vanilla: 32 */
    public static final int REGION_CHUNKS = 32;

    /** edge of one cell in chunks: two region files */
    public static final int CELL_CHUNKS = REGION_CHUNKS * 2;

    /**
     * x and z count cells, not chunks; a cell's origin chunk is its index times 64.
     */
    public record Cell(int x, int z) {

        public int originChunkX() {

            return x * CELL_CHUNKS;

        }

        public int originChunkZ() {

            return z * CELL_CHUNKS;

        }

        /** the region file the plot of this cell lives in */
        public int regionX() {

            // The origin chunk is always a multiple of 64, so this is exactly 2·x; cell x = -1
            // gives chunk -64 and region -2.
            return Math.floorDiv(originChunkX(), REGION_CHUNKS);

        }

        public int regionZ() {

            return Math.floorDiv(originChunkZ(), REGION_CHUNKS);

        }

        /** the corner chunk of a plot of that size, centered in the cell's region file */
        public int plotMinChunkX(int sizeChunks) {

            // The integer division puts the spare chunk on the far side. Size 9: (32 − 9) / 2 =
            // 11, so the plot spans chunks 11 to 19 of the region and leaves 11 before it and 12
            // after it.
            return originChunkX() + (REGION_CHUNKS - checkSize(sizeChunks)) / 2;

        }

        public int plotMinChunkZ(int sizeChunks) {

            return originChunkZ() + (REGION_CHUNKS - checkSize(sizeChunks)) / 2;

        }

        /** whether a chunk lies in the region file this cell's plot occupies */
        public boolean containsChunk(int chunkX, int chunkZ) {

            // This tests the whole first region file of the cell, not only the plot's chunks.
            return chunkX >= originChunkX() && chunkX < originChunkX() + REGION_CHUNKS
                && chunkZ >= originChunkZ() && chunkZ < originChunkZ() + REGION_CHUNKS;

        }

    }

    /** the cell with that spiral index */
    public static Cell cell(long n) {

        if (n < 0)
            throw new IllegalArgumentException("negative cell index " + n);
        if (n == 0)
            return new Cell(0, 0);

        // estimate the ring from the square root of the index
        long k = (long) Math.ceil((Math.sqrt(n + 1.0) - 1) / 2);

        // guard against floating point: the ring must begin at or below the index
        while (k > 1 && (2 * k - 1) * (2 * k - 1) > n)
            k--;
        while ((2 * k + 1) * (2 * k + 1) <= n)
            k++;

        // i is the position within the ring. Ring k has 8k cells, on four edges of 2k each. Index
        // 1 gives (1, 0) and index 8 gives (1, -1).
        long i = n - (2 * k - 1) * (2 * k - 1);
        long side = 2 * k;

        long x;
        long z;
        if (i < side) {

            // east edge, walking south
            x = k;
            z = -k + 1 + i;

        } else if (i < 2 * side) {

            // south edge, walking west
            x = k - 1 - (i - side);
            z = k;

        } else if (i < 3 * side) {

            // west edge, walking north
            x = -k;
            z = k - 1 - (i - 2 * side);

        } else {

            // north edge, walking east
            x = -k + 1 + (i - 3 * side);
            z = -k;

        }

        // toIntExact throws for an index whose ring lies outside the int range.
        return new Cell(Math.toIntExact(x), Math.toIntExact(z));

    }

    /** the allowed plot sizes in chunks; returns the size unchanged */
    public static int checkSize(int sizeChunks) {

        if (sizeChunks != 5 && sizeChunks != 9 && sizeChunks != 17)
            throw new IllegalArgumentException("plot size must be 5, 9 or 17 chunks, not " + sizeChunks);

        return sizeChunks;

    }

}
