// Stand-in for Fabric Loader's FabricLoader: reads every fabric.mod.json on the class path (the mod's own and
// the stub mods' in stubs/mods/<id>/) and answers which mods are loaded, their versions and the config folder.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static FabricLoader instance;
    private static Path gameDir = Path.of(".");

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    ModContainer mod = new ModContainer(JsonParser.parseReader(r).getAsJsonObject());
                    mods.putIfAbsent(mod.getMetadata().getId(), mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) instance = new FabricLoader();
        return instance;
    }

    /** Launcher hook: the game folder; config lives in its config/ folder. */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Launcher hook: every mod's mixin config files (its "mixins"), in class path order. */
    public List<String> mixinConfigs() {
        List<String> out = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            if (!mod.json.has("mixins")) continue;
            for (JsonElement e : mod.json.getAsJsonArray("mixins")) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
            }
        }
        return out;
    }

    /** Launcher hook: class names of every mod's entrypoints under {@code key}, in class path order. */
    public List<String> entrypoints(String key) {
        List<String> out = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            JsonObject all = mod.json.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) continue;
            for (JsonElement e : all.getAsJsonArray(key)) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return out;
    }
}
