package com.prototype.core.verify;

/**
 * The outcome of comparing one cell of the plan with the world.
 *
 * <p>A cell is not just "wrong", it fails in a specific way: missing names what is
 * still to be set down, wrong block names what has to be taken out again, extra a
 * block where the plan has air.
 */
public enum Match {

    /** as intended, block and state */
    MATCH,

    /** air or a replaceable block instead of the planned block */
    MISSING,

    /** right block, wrong state */
    WRONG_STATE,

    /** wrong block */
    WRONG_BLOCK,

    /** a block where the plan has air */
    EXTRA;

    /** the judgment from block and state ids */
    public static Match of(boolean wantedAir, int wantBlock, int wantState, boolean isAir, boolean isReplaceable, int block, int state) {

        // Block and state ids are compared only for equality.
        return of(wantedAir, isAir, isReplaceable, block == wantBlock, state == wantState);

    }

    /** the one judgment: a truth table is reviewed in one place or not at all */
    public static Match of(boolean wantedAir, boolean isAir, boolean isReplaceable, boolean sameBlock, boolean sameState) {

        // When the plan has air, an air or replaceable block counts as built and anything else is
        // EXTRA.
        if (wantedAir)
            return isAir || isReplaceable ? MATCH : EXTRA;

        // Equal state ids alone make a match; sameBlock only decides between the two failure kinds
        // below.
        if (sameState)
            return MATCH;

        // Air or a replaceable block is MISSING whatever block was planned, before any block
        // comparison.
        if (isAir || isReplaceable)
            return MISSING;

        return sameBlock ? WRONG_STATE : WRONG_BLOCK;

    }

    /** whether the cell is as intended */
    public boolean built() {

        return this == MATCH;

    }

}
