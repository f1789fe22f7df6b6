// Stand-in for Minecraft's SharedConstants: the game version this host stands for.
package net.minecraft;

public final class SharedConstants {
    private static final Version CURRENT = new Version("1.21.11", new DataVersion(4671));

    public static Version getCurrentVersion() {
        return CURRENT;
    }

    public record Version(String name, DataVersion dataVersion) {}

    /** The number stamped into saved data (and .litematic files) as their data version. */
    public record DataVersion(int version) {}
}
