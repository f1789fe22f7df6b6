// Stand-in for Minecraft's References: the names of the kinds of data the data fixers upgrade.
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public final class References {

    public static final DSL.TypeReference BLOCK_ENTITY = () -> "block_entity";
    public static final DSL.TypeReference BLOCK_STATE = () -> "block_state";
}
