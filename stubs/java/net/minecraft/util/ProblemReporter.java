// Stand-in for Minecraft's ProblemReporter: where save/load problems go; DISCARDING drops them.
package net.minecraft.util;

public interface ProblemReporter {

    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
