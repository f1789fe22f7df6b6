// Stand-in for Mojang's Quadrant: a rotation in quarter turns.
package com.mojang.math;

public enum Quadrant { R0 }
