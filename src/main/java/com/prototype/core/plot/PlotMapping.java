package com.prototype.core.plot;

/**
 * The one transformation between real and workshop coordinates of a plot.
 *
 * <p>Real: where the plot stands in the world. Workshop: where the same plot lies in
 * its cell. The workshop coordinates are the real ones plus
 * {@code (plotMinChunk − realPlotMinChunk) · 16}, on the x and z axes.
 *
 * <p>Both plots have the same size, so the transformation is a pure translation by
 * a fixed offset per plot.
 */
public record PlotMapping(int benchChunkX, int benchChunkZ, int sizeChunks, CellGrid.Cell cell) {

    /**
     * A size other than 5, 9 or 17 is rejected when the record is built.
     */
    public PlotMapping {

        CellGrid.checkSize(sizeChunks);

    }

    /** chunk beginnings of the plot in the real world, the plot is centered on its bench */
    public int realMinChunkX() {

        // The sizes are odd, so the bench chunk sits exactly in the middle: with size 9 and bench
        // 100, the plot spans 96 to 104.
        return benchChunkX - sizeChunks / 2;

    }

    public int realMinChunkZ() {

        return benchChunkZ - sizeChunks / 2;

    }

    public int offsetX() {

        // Cell (1, 0), size 9, bench chunk 100: the plot starts at 64 + 11 = 75 and the real plot
        // at 96, so the offset is (75 − 96) · 16 = −336.
        return (cell.plotMinChunkX(sizeChunks) - realMinChunkX()) * 16;

    }

    public int offsetZ() {

        return (cell.plotMinChunkZ(sizeChunks) - realMinChunkZ()) * 16;

    }

    /** real block coordinates become workshop coordinates */
    public int toWorkshopX(int realX) {

        return realX + offsetX();

    }

    public int toWorkshopZ(int realZ) {

        return realZ + offsetZ();

    }

    /** and back */
    public int toRealX(int workshopX) {

        return workshopX - offsetX();

    }

    public int toRealZ(int workshopZ) {

        return workshopZ - offsetZ();

    }

    /** whether this real chunk is the plot of this bench at all */
    public boolean coversRealChunk(int chunkX, int chunkZ) {

        return chunkX >= realMinChunkX() && chunkX < realMinChunkX() + sizeChunks
            && chunkZ >= realMinChunkZ() && chunkZ < realMinChunkZ() + sizeChunks;

    }

    /** the same question about a workshop chunk, via the translation above */
    public boolean coversWorkshopChunk(int chunkX, int chunkZ) {

        // The offsets are whole chunks times 16, so dividing by 16 is exact, negatives included.
        return coversRealChunk(
            chunkX - offsetX() / 16,
            chunkZ - offsetZ() / 16);

    }

}
