// Stand-in for DataFixerUpper's DataFixer: this host has a single data version and no fixes, so
// update hands the input back unchanged.
package com.mojang.datafixers;

import com.mojang.serialization.Dynamic;

public class DataFixer {

    public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
        return input;
    }
}
