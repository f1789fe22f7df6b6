// Stand-in for Litematica's SchematicHolder: the schematics loaded so far, one per file.
package fi.dy.masa.litematica.data;

import fi.dy.masa.litematica.schematic.LitematicaSchematic;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public class SchematicHolder {

    private static final SchematicHolder INSTANCE = new SchematicHolder();

    private final Map<Path, LitematicaSchematic> loaded = new HashMap<>();

    public static SchematicHolder getInstance() {
        return INSTANCE;
    }

    /** the schematic already loaded from this file, else the file read now; null when unreadable */
    public @Nullable LitematicaSchematic getOrLoad(Path file) {
        Path key = file.toAbsolutePath().normalize();
        LitematicaSchematic s = loaded.get(key);
        if (s == null) {
            s = LitematicaSchematic.createFromFile(key);
            if (s != null) loaded.put(key, s);
        }
        return s;
    }
}
