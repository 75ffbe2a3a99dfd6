package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Geometry shared by the cable renderer, the cutter and the server: anchor, spool end, cut polyline and the drawn curve. */
public final class FiberOpticCableRenderMath {
    private FiberOpticCableRenderMath() {
    }

    public static boolean isFinite(Vec3 point) {
        return FiberCableHitTest.isFinite(point);
    }

    /** The cable's fixed end: the centre of the launch block, just above its floor (the same point when applied twice). */
    public static Vec3 toRenderAnchor(Vec3 anchor) {
        return !isFinite(anchor) ? anchor
                : new Vec3(Math.floor(anchor.f_82479_) + 0.5D, Math.floor(anchor.f_82480_) + 0.05D, Math.floor(anchor.f_82481_) + 0.5D);
    }

    public static Vec3 toCubedFpvSpoolAttachment(CubedFpvDroneEntity drone, float partialTick) {
        return CubedFpvFiberSpoolGeometry.cableExitWorldPosition(drone, partialTick);
    }

    /** The straight polyline through the finite route points and the moving end, repeated points dropped. */
    public static Vec3[] buildCutInteractionPoints(List<Vec3> route, Vec3 end) {
        List<Vec3> points = new ArrayList<>();
        for (Vec3 point : route == null ? List.<Vec3>of() : route) {
            add(points, point);
        }
        add(points, end);
        return points.toArray(new Vec3[0]);
    }

    /** The polyline with each corner rounded by a quadratic curve over smoothing of its shorter half-leg; samples are shared by the corners. */
    public static Vec3[] buildRouteCurvePoints(List<Vec3> route, Vec3 end, int samples, double smoothing) {
        Vec3[] control = buildCutInteractionPoints(route, end);
        if (control.length < 3 || smoothing <= 0.0D) {
            return control;
        }
        int perCorner = Math.max(2, samples / (control.length - 2));
        List<Vec3> curve = new ArrayList<>();
        curve.add(control[0]);
        for (int i = 1; i < control.length - 1; i++) {
            Vec3 corner = control[i];
            Vec3 in = corner.m_82546_(control[i - 1]);
            Vec3 out = control[i + 1].m_82546_(corner);
            double cut = Math.min(1.0D, smoothing) * 0.5D * Math.min(in.m_82553_(), out.m_82553_());
            Vec3 from = corner.m_82546_(in.m_82541_().m_82490_(cut));
            Vec3 to = corner.m_82549_(out.m_82541_().m_82490_(cut));
            for (int k = 0; k <= perCorner; k++) {
                double u = (double) k / perCorner;
                curve.add(from.m_82490_((1 - u) * (1 - u)).m_82549_(corner.m_82490_(2 * u * (1 - u))).m_82549_(to.m_82490_(u * u)));
            }
        }
        curve.add(control[control.length - 1]);
        return curve.toArray(new Vec3[0]);
    }

    private static void add(List<Vec3> points, Vec3 point) {
        if (isFinite(point) && (points.isEmpty() || !points.get(points.size() - 1).m_82509_(point, 0.02D))) {
            points.add(point);
        }
    }
}
