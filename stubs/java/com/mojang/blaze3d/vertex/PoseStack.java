// Stand-in for Minecraft's PoseStack: a stack of poses; a pose here is only a translation (no pixels are drawn).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose());
    }

    public void pushPose() {
        Pose copy = new Pose();
        copy.set(last());
        stack.push(copy);
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        Pose p = last();
        p.x += x;
        p.y += y;
        p.z += z;
    }

    public Pose last() {
        return stack.peek();
    }

    /** One entry of the stack: where things are drawn relative to the camera. */
    public static final class Pose {
        private double x, y, z;

        public void set(Pose other) {
            x = other.x;
            y = other.y;
            z = other.z;
        }
    }
}
