// Stand-in for Fabric Loader's ModContainer (with its metadata and version): one loaded fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;

public final class ModContainer {
    final JsonObject json;

    ModContainer(JsonObject json) {
        this.json = json;
    }

    public Metadata getMetadata() {
        return new Metadata();
    }

    public final class Metadata {
        public String getId() {
            return json.get("id").getAsString();
        }

        public Version getVersion() {
            // Without "version" this gives "0"; Fabric Loader refuses such a file.
            return new Version(json.has("version") ? json.get("version").getAsString() : "0");
        }
    }

    public record Version(String text) {
        public String getFriendlyString() {
            return text;
        }
    }
}
