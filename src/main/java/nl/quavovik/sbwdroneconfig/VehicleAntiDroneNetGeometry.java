/*
 * Builds, in a vehicle's own coordinate frame, the box its anti-drone net covers, and tests
 * whether a moving point crosses the net's surface. createBox takes body bounds from the vehicle's
 * OBB parts, read by reflection, or else from its bounding box, then pads the sides and top and
 * enforces minimum sizes. Those bounds are computed with a basis at partial tick 1.0, so sweep
 * points must be converted with that same frame to line up with the box. intersectsSweptShell
 * treats the net as five thin slabs, top and four sides, and clips the segment against each.
 */
package nl.quavovik.sbwdroneconfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class VehicleAntiDroneNetGeometry {
    /**
     * Half-thickness of each net face: before the drone radius is added, a face reaches this far
     * on both sides of its plane, so it is 0.2 thick.
     */
    public static final double SHELL_THICKNESS = 0.10D;
    /**
     * Also the minimum half-width and minimum height, so no net box is narrower than 1.5 along X
     * or Z or shorter than 0.75.
     */
    public static final double TILE_SIZE = 0.75D;

    private static final double MIN_HALF_HORIZONTAL = TILE_SIZE;
    private static final double MIN_HEIGHT = TILE_SIZE;
    private static final double FALLBACK_BODY_BOTTOM_FACTOR = 0.25D;

    private VehicleAntiDroneNetGeometry() {
    }

    public static NetBox createBox(Entity vehicle, double horizontalPadding, double topPadding) {
        VehicleBodyBounds bodyBounds = resolveBodyBounds(vehicle);
        // Negative padding counts as zero, and the bottom is never padded, so the net starts at
        // the body's lowest point.
        double padding = Math.max(0.0D, horizontalPadding);
        double minX = bodyBounds.minX() - padding;
        double maxX = bodyBounds.maxX() + padding;
        double minZ = bodyBounds.minZ() - padding;
        double maxZ = bodyBounds.maxZ() + padding;
        double minY = bodyBounds.minY();
        double maxY = bodyBounds.maxY() + Math.max(0.0D, topPadding);

        // A too-narrow box is re-centred, not grown on one side: body X -0.4 to 0.4 with padding
        // 0.2 gives -0.6 to 0.6, width 1.2, which becomes -0.75 to 0.75.
        if (maxX - minX < MIN_HALF_HORIZONTAL * 2.0D) {
            double centerX = (minX + maxX) * 0.5D;
            minX = centerX - MIN_HALF_HORIZONTAL;
            maxX = centerX + MIN_HALF_HORIZONTAL;
        }

        if (maxZ - minZ < MIN_HALF_HORIZONTAL * 2.0D) {
            double centerZ = (minZ + maxZ) * 0.5D;
            minZ = centerZ - MIN_HALF_HORIZONTAL;
            maxZ = centerZ + MIN_HALF_HORIZONTAL;
        }

        if (maxY - minY < MIN_HEIGHT) {
            maxY = minY + MIN_HEIGHT;
        }

        return new NetBox(minX, maxX, minY, maxY, minZ, maxZ);
    }

    /**
     * Delegates to createBox, so the drawn net and the collision net are the same box.
     */
    public static NetBox createVisualBox(Entity vehicle, double horizontalPadding, double topPadding) {
        return createBox(vehicle, horizontalPadding, topPadding);
    }

    public static Basis basis(Entity vehicle, float partialTick) {
        Vec3 right = SbwCompat.getVehicleRightVector(vehicle, partialTick);
        Vec3 up = SbwCompat.getVehicleUpVector(vehicle, partialTick);
        Vec3 forward = SbwCompat.getVehicleForwardVector(vehicle, partialTick);

        // A near-zero axis falls back to a world axis; a missing forward is first rebuilt as right
        // cross up, and becomes world Z only if that is degenerate too. All three are normalized,
        // so toLocal yields distances along each axis.
        if (right.m_82556_() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        if (up.m_82556_() < 1.0E-6D) {
            up = new Vec3(0.0D, 1.0D, 0.0D);
        }
        if (forward.m_82556_() < 1.0E-6D) {
            forward = right.m_82537_(up);
        }
        if (forward.m_82556_() < 1.0E-6D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }

        Vec3 origin = vehicle.m_20318_(partialTick);
        return new Basis(origin, right.m_82541_(), up.m_82541_(), forward.m_82541_());
    }

    /**
     * Reach from the vehicle origin: farthest horizontal corner distance plus full height plus a
     * 2-block margin. X -1 to 1.5, Z -2 to 2 and height 2 give 2.5 + 2 + 2 = 6.5.
     */
    public static double searchRadius(NetBox box) {
        double maxX = Math.max(Math.abs(box.minX()), Math.abs(box.maxX()));
        double maxZ = Math.max(Math.abs(box.minZ()), Math.abs(box.maxZ()));
        return Math.sqrt(maxX * maxX + maxZ * maxZ) + box.height() + 2.0D;
    }

    public static boolean intersectsSweptShell(NetBox box, LocalPoint previous, LocalPoint current, double radius) {
        // Every slab is grown by the drone radius, treating the drone as a box of that half-size.
        // With no bottom slab, a path that only crosses the underside is not reported, nor is one
        // moving wholly inside the box away from its faces.
        double expanded = Math.max(0.0D, radius);
        return intersectsLocalAabb(previous, current, box.minX() - expanded, box.maxX() + expanded,
                box.maxY() - SHELL_THICKNESS - expanded, box.maxY() + SHELL_THICKNESS + expanded,
                box.minZ() - expanded, box.maxZ() + expanded)
                || intersectsLocalAabb(previous, current, box.minX() - SHELL_THICKNESS - expanded,
                        box.minX() + SHELL_THICKNESS + expanded, box.minY() - expanded, box.maxY() + expanded,
                        box.minZ() - expanded, box.maxZ() + expanded)
                || intersectsLocalAabb(previous, current, box.maxX() - SHELL_THICKNESS - expanded,
                        box.maxX() + SHELL_THICKNESS + expanded, box.minY() - expanded, box.maxY() + expanded,
                        box.minZ() - expanded, box.maxZ() + expanded)
                || intersectsLocalAabb(previous, current, box.minX() - expanded, box.maxX() + expanded,
                        box.minY() - expanded, box.maxY() + expanded, box.minZ() - SHELL_THICKNESS - expanded,
                        box.minZ() + SHELL_THICKNESS + expanded)
                || intersectsLocalAabb(previous, current, box.minX() - expanded, box.maxX() + expanded,
                        box.minY() - expanded, box.maxY() + expanded, box.maxZ() - SHELL_THICKNESS - expanded,
                        box.maxZ() + SHELL_THICKNESS + expanded);
    }

    private static VehicleBodyBounds resolveBodyBounds(Entity vehicle) {
        VehicleBodyBounds obbBounds = resolveObbBodyBounds(vehicle);
        if (obbBounds != null) {
            return obbBounds;
        }
        return fallbackBodyBounds(vehicle);
    }

    private static VehicleBodyBounds resolveObbBodyBounds(Entity vehicle) {
        try {
            // Any lookup or invocation failure, or runtime error while walking parts, reaches the
            // catch and returns null so resolveBodyBounds uses the fallback.
            Method getObbs = vehicle.getClass().getMethod("getOBBs");
            Object result = getObbs.invoke(vehicle);
            if (!(result instanceof Iterable<?> obbs)) {
                return null;
            }

            Basis basis = basis(vehicle, 1.0F);
            MutableBounds hull = new MutableBounds();
            // A turret does not widen the footprint; only its highest vertex is kept so the net
            // rises over it.
            double turretTopY = Double.NEGATIVE_INFINITY;

            for (Object obb : obbs) {
                String partName = getObbPartName(obb);
                // Parts that are neither hull nor turret are ignored too, so only hull and turret
                // vertices shape the box.
                if (shouldExcludePart(partName)) {
                    continue;
                }

                Vector3d[] vertices = getObbVertices(obb);
                if (vertices.length == 0) {
                    continue;
                }

                if (isTurretPart(partName)) {
                    for (Vector3d vertex : vertices) {
                        turretTopY = Math.max(turretTopY, basis.toLocal(toVec3(vertex)).y());
                    }
                } else if (isHullPart(partName)) {
                    for (Vector3d vertex : vertices) {
                        hull.include(basis.toLocal(toVec3(vertex)));
                    }
                }
            }

            // With no hull vertex the fallback is used, even if a turret was found.
            if (!hull.hasValue()) {
                return null;
            }

            // turretTopY stays negative infinity when no turret was seen, leaving the hull
            // untouched; includeY can also lower minY if the turret top sits below the hull.
            if (Double.isFinite(turretTopY)) {
                hull.includeY(turretTopY);
            }
            return hull.toBounds();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * A result that is not a Vector3d array yields an empty array, which the caller skips.
     */
    private static Vector3d[] getObbVertices(Object obb) throws ReflectiveOperationException {
        Method getVertices = obb.getClass().getMethod("getVertices");
        Object vertices = getVertices.invoke(obb);
        return vertices instanceof Vector3d[] typed ? typed : new Vector3d[0];
    }

    /**
     * getField sees only public fields; an OBB without one, or with a null part, is named BODY and
     * counted as hull. Upper-casing with Locale.ROOT makes matching case-insensitive and
     * locale-independent.
     */
    private static String getObbPartName(Object obb) {
        try {
            Field partField = obb.getClass().getField("part");
            Object part = partField.get(obb);
            return part == null ? "BODY" : part.toString().toUpperCase(Locale.ROOT);
        } catch (ReflectiveOperationException ignored) {
            return "BODY";
        }
    }

    private static boolean isHullPart(String partName) {
        return "BODY".equals(partName) || "MAIN_ENGINE".equals(partName) || "SUB_ENGINE".equals(partName);
    }

    private static boolean isTurretPart(String partName) {
        return "TURRET".equals(partName);
    }

    /**
     * WHEEL and BARREL match anywhere in the name; INTERACTIVE and EMPTY must match exactly.
     */
    private static boolean shouldExcludePart(String partName) {
        return partName.contains("WHEEL") || "INTERACTIVE".equals(partName) || "EMPTY".equals(partName)
                || partName.contains("BARREL");
    }

    private static VehicleBodyBounds fallbackBodyBounds(Entity vehicle) {
        AABB bounds = vehicle.m_20191_();
        Basis basis = basis(vehicle, 1.0F);
        MutableBounds localBounds = new MutableBounds();
        // All eight corners are projected because, in a rotated frame, any corner can set a local
        // extreme.
        includeAabbCorners(localBounds, basis, bounds);

        // Only non-finite coordinates leave the bounds empty; then width and height alone give a
        // box.
        VehicleBodyBounds raw = localBounds.hasValue() ? localBounds.toBounds() : basicEntityBounds(vehicle);
        double height = Math.max(MIN_HEIGHT, raw.maxY() - raw.minY());
        double fallbackBottom = raw.minY() + height * FALLBACK_BODY_BOTTOM_FACTOR;
        // The bottom is raised by a quarter of the height but capped so MIN_HEIGHT remains below
        // maxY: raw 0 to 2 gives bottom 0.5, while 0 to 0.8 gives 0.2, capped to 0.05.
        return new VehicleBodyBounds(raw.minX(), raw.maxX(), Math.min(fallbackBottom, raw.maxY() - MIN_HEIGHT),
                raw.maxY(), raw.minZ(), raw.maxZ());
    }

    /**
     * Centred square footprint at the frame origin, held to the same minimums as createBox.
     */
    private static VehicleBodyBounds basicEntityBounds(Entity vehicle) {
        double halfWidth = Math.max(MIN_HALF_HORIZONTAL, vehicle.m_20205_() * 0.5D);
        double height = Math.max(MIN_HEIGHT, vehicle.m_20206_());
        return new VehicleBodyBounds(-halfWidth, halfWidth, 0.0D, height, -halfWidth, halfWidth);
    }

    private static void includeAabbCorners(MutableBounds bounds, Basis basis, AABB box) {
        includeCorner(bounds, basis, box.f_82288_, box.f_82289_, box.f_82290_);
        includeCorner(bounds, basis, box.f_82291_, box.f_82289_, box.f_82290_);
        includeCorner(bounds, basis, box.f_82288_, box.f_82292_, box.f_82290_);
        includeCorner(bounds, basis, box.f_82291_, box.f_82292_, box.f_82290_);
        includeCorner(bounds, basis, box.f_82288_, box.f_82289_, box.f_82293_);
        includeCorner(bounds, basis, box.f_82291_, box.f_82289_, box.f_82293_);
        includeCorner(bounds, basis, box.f_82288_, box.f_82292_, box.f_82293_);
        includeCorner(bounds, basis, box.f_82291_, box.f_82292_, box.f_82293_);
    }

    private static void includeCorner(MutableBounds bounds, Basis basis, double x, double y, double z) {
        bounds.include(basis.toLocal(new Vec3(x, y, z)));
    }

    private static Vec3 toVec3(Vector3d vector) {
        return new Vec3(vector.x, vector.y, vector.z);
    }

    /**
     * Slab clipping with the segment parametrised from 0 at previous to 1 at current; each axis
     * narrows the enter-exit window and an empty window means no hit. x from -2 with dx 4 against
     * slab 0 to 1 gives the window 0.5 to 0.75.
     */
    private static boolean intersectsLocalAabb(LocalPoint previous, LocalPoint current, double minX, double maxX,
            double minY, double maxY, double minZ, double maxZ) {
        double dx = current.x() - previous.x();
        double dy = current.y() - previous.y();
        double dz = current.z() - previous.z();
        double enter = 0.0D;
        double exit = 1.0D;

        double[] result = clipAxis(previous.x(), dx, minX, maxX, enter, exit);
        if (result == null) {
            return false;
        }
        enter = result[0];
        exit = result[1];

        result = clipAxis(previous.y(), dy, minY, maxY, enter, exit);
        if (result == null) {
            return false;
        }
        enter = result[0];
        exit = result[1];

        result = clipAxis(previous.z(), dz, minZ, maxZ, enter, exit);
        return result != null;
    }

    private static double[] clipAxis(double start, double delta, double min, double max, double enter, double exit) {
        // A near-zero delta means the segment runs parallel to the slab, so it hits only if its
        // start already lies between min and max.
        if (Math.abs(delta) < 1.0E-7D) {
            return start >= min && start <= max ? new double[] { enter, exit } : null;
        }

        double near = (min - start) / delta;
        double far = (max - start) / delta;
        // Swapping handles negative deltas, where the max plane is reached first.
        if (near > far) {
            double swap = near;
            near = far;
            far = swap;
        }
        enter = Math.max(enter, near);
        exit = Math.min(exit, far);
        return enter <= exit ? new double[] { enter, exit } : null;
    }

    public record NetBox(double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
        public double width() {
            return this.maxX - this.minX;
        }

        public double length() {
            return this.maxZ - this.minZ;
        }

        public double height() {
            return this.maxY - this.minY;
        }
    }

    public record VehicleBodyBounds(double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
    }

    public record Basis(Vec3 origin, Vec3 right, Vec3 up, Vec3 forward) {
        public Vec3 toWorld(double x, double y, double z) {
            return this.origin.m_82549_(this.right.m_82490_(x)).m_82549_(this.up.m_82490_(y))
                    .m_82549_(this.forward.m_82490_(z));
        }

        public LocalPoint toLocal(Vec3 world) {
            Vec3 rel = world.m_82546_(this.origin);
            // Dot products with each unit axis give signed distances along right, up and forward
            // from the origin.
            return new LocalPoint(rel.m_82526_(this.right), rel.m_82526_(this.up), rel.m_82526_(this.forward));
        }
    }

    public record LocalPoint(double x, double y, double z) {
        public static LocalPoint lerp(LocalPoint from, LocalPoint to, double progress) {
            return new LocalPoint(Mth.m_14139_(progress, from.x, to.x), Mth.m_14139_(progress, from.y, to.y),
                    Mth.m_14139_(progress, from.z, to.z));
        }
    }

    /**
     * Starting at opposite infinities lets the first included point set every bound.
     */
    private static final class MutableBounds {
        private double minX = Double.POSITIVE_INFINITY;
        private double maxX = Double.NEGATIVE_INFINITY;
        private double minY = Double.POSITIVE_INFINITY;
        private double maxY = Double.NEGATIVE_INFINITY;
        private double minZ = Double.POSITIVE_INFINITY;
        private double maxZ = Double.NEGATIVE_INFINITY;

        void include(LocalPoint point) {
            this.minX = Math.min(this.minX, point.x());
            this.maxX = Math.max(this.maxX, point.x());
            this.minY = Math.min(this.minY, point.y());
            this.maxY = Math.max(this.maxY, point.y());
            this.minZ = Math.min(this.minZ, point.z());
            this.maxZ = Math.max(this.maxZ, point.z());
        }

        void includeY(double y) {
            this.minY = Math.min(this.minY, y);
            this.maxY = Math.max(this.maxY, y);
        }

        /**
         * Stays false until every axis has seen a finite value, which is how callers detect that
         * nothing was included.
         */
        boolean hasValue() {
            return Double.isFinite(this.minX) && Double.isFinite(this.maxX) && Double.isFinite(this.minY)
                    && Double.isFinite(this.maxY) && Double.isFinite(this.minZ) && Double.isFinite(this.maxZ);
        }

        VehicleBodyBounds toBounds() {
            return new VehicleBodyBounds(this.minX, this.maxX, this.minY, this.maxY, this.minZ, this.maxZ);
        }
    }
}
