// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        Pose pose = stack.getLast();
        pose.pose.scale(x, y, z);
        // The normal matrix gets the plain reciprocals here, unlike the real PoseStack, which
        // leaves it alone for a positive uniform scale and otherwise rescales by an inverse cube
        // root.
        pose.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
    }

    public void m_252781_(Quaternionf rotation) {
        Pose pose = stack.getLast();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    public void m_85836_() {
        Pose pose = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(pose.pose), new Matrix3f(pose.normal)));
    }

    public void m_85849_() {
        // The real method just removes the last pose and does not throw here.
        if (stack.size() == 1) throw new IllegalStateException("pop without push");
        stack.removeLast();
    }

    public Pose m_85850_() {
        return stack.getLast();
    }

    public void m_166856_() {
        stack.getLast().pose.identity();
        stack.getLast().normal.identity();
    }

    public void m_252931_(Matrix4f matrix) {
        stack.getLast().pose.mul(matrix);
    }

    /** Depth of pushed poses (0 when balanced), so a run can check push/pop pairs. */

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
