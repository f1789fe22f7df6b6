// Stand-in for DataFixerUpper's DSL: only the TypeReference that names a kind of data to fix.
package com.mojang.datafixers;

public interface DSL {

    /** names a kind of data (block entity, block state, ...) */
    @FunctionalInterface
    interface TypeReference {
        String typeName();
    }
}
