/*
 * Keeps a drone's fiber-cable route as a list of 3D points in the entity's persistent NBT data and
 * returns an update record describing each change so another side can mirror it. `initialize`
 * starts a session with a random id, revision 1 and one anchor point, and `ensureInitialized`
 * starts a session if none exists or repairs an empty point list. `appendIfNeeded` adds spool
 * positions once a spacing or turn threshold is met, merges nearly straight runs into one segment
 * and trims older points to stay under the configured maximum. Every change raises the stored
 * revision, so the session id and revision tell a receiver whether an APPEND extends what it holds
 * or a full SNAPSHOT replaces it. `AddonConfig` switches gate all of this, and `initialize` and
 * `ensureInitialized` wipe the route tags when route history is disabled.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class FiberCableRouteState {
    /**
     * Sentinel session id returned when no entity, tag or session is present. `initialize` swaps
     * it for a random id rather than storing it.
     */
    static final UUID EMPTY_SESSION = new UUID(0L, 0L);

    static final String TAG_ROUTE_ACTIVE = "sbwdroneconfigFiberRouteActive";
    static final String TAG_ROUTE_SESSION_ID = "sbwdroneconfigFiberRouteSessionId";
    static final String TAG_ROUTE_REVISION = "sbwdroneconfigFiberRouteRevision";
    static final String TAG_ROUTE_POINTS = "sbwdroneconfigFiberRoutePoints";

    private static final String TAG_POINT_X = "x";
    private static final String TAG_POINT_Y = "y";
    private static final String TAG_POINT_Z = "z";
    /**
     * Squared distance, so points closer than 0.05 to the last stored point (0.05 × 0.05 = 0.0025)
     * are dropped before any spacing or turn test.
     */
    private static final double MIN_POINT_DISTANCE_SQR = 0.0025000000000000005D;
    /**
     * Used together with the angle limit below; a middle point counts as nearly collinear only
     * when both limits hold.
     */
    private static final double COLLINEAR_MAX_DEVIATION = 0.20D;
    private static final double COLLINEAR_MAX_ANGLE_DEGREES = 5.0D;
    /**
     * Upper bound on how many of the newest points compaction leaves untouched, so large maximums
     * still let older detail be thinned.
     */
    private static final int NEWEST_POINT_GUARD = 64;

    private FiberCableRouteState() {
    }

    static RouteSyncUpdate initialize(Entity drone, Vec3 renderAnchor) {
        if (drone == null) {
            return RouteSyncUpdate.none();
        }

        return initialize(drone.getPersistentData(), UUID.randomUUID(), renderAnchor, drone.m_19879_());
    }

    static RouteSyncUpdate initialize(CompoundTag data, UUID sessionId, Vec3 renderAnchor) {
        return initialize(data, sessionId, renderAnchor, -1);
    }

    /**
     * Called by both public overloads and by `ensureInitialized`; `entityId` is only used for
     * logging, with -1 meaning no entity was given.
     */
    private static RouteSyncUpdate initialize(CompoundTag data, UUID sessionId, Vec3 renderAnchor, int entityId) {
        RoutePoint anchor = RoutePoint.fromVec3OrNull(renderAnchor);
        // A null or non-finite anchor, or disabled history, wipes any stored route so a stale
        // session cannot survive.
        if (data == null || anchor == null || !AddonConfig.fiberRouteHistoryEnabled()) {
            clearTags(data);
            return RouteSyncUpdate.none();
        }

        // Null or sentinel ids are replaced so a stored session id is never the sentinel that
        // `sessionId` returns for a missing session.
        UUID nextSessionId = sessionId == null || EMPTY_SESSION.equals(sessionId) ? UUID.randomUUID() : sessionId;
        List<RoutePoint> points = new ArrayList<>();
        points.add(anchor);

        data.m_128379_(TAG_ROUTE_ACTIVE, true);
        data.m_128362_(TAG_ROUTE_SESSION_ID, nextSessionId);
        // Revision 1 pairs with `RouteSyncUpdate.snapshot`, which reports previousRevision 0 for a
        // new session.
        data.m_128405_(TAG_ROUTE_REVISION, 1);
        writePoints(data, points);

        logRouteEvent("SESSION_START", entityId, nextSessionId, 1, points.size(), "anchor");
        return RouteSyncUpdate.snapshot(nextSessionId, 1, points, "session_start");
    }

    static RouteSyncUpdate ensureInitialized(Entity drone, Vec3 renderAnchor) {
        if (drone == null) {
            return RouteSyncUpdate.none();
        }
        return ensureInitialized(drone.getPersistentData(), renderAnchor, drone.m_19879_());
    }

    static RouteSyncUpdate ensureInitialized(CompoundTag data, Vec3 renderAnchor) {
        return ensureInitialized(data, renderAnchor, -1);
    }

    private static RouteSyncUpdate ensureInitialized(CompoundTag data, Vec3 renderAnchor, int entityId) {
        if (data == null || !AddonConfig.fiberRouteHistoryEnabled()) {
            clearTags(data);
            return RouteSyncUpdate.none();
        }

        // A missing active flag or session id counts as no session, and a fresh one is started
        // with a random id.
        if (!data.m_128471_(TAG_ROUTE_ACTIVE) || !data.m_128403_(TAG_ROUTE_SESSION_ID)) {
            return initialize(data, UUID.randomUUID(), renderAnchor, entityId);
        }

        List<RoutePoint> points = readPoints(data);
        // Active session with no readable points: the anchor is re-added and the revision bumped,
        // so receivers get a snapshot newer than anything they hold.
        if (points.isEmpty()) {
            RoutePoint anchor = RoutePoint.fromVec3OrNull(renderAnchor);
            if (anchor == null) {
                return RouteSyncUpdate.none();
            }

            points.add(anchor);
            int nextRevision = data.m_128451_(TAG_ROUTE_REVISION) + 1;
            data.m_128405_(TAG_ROUTE_REVISION, nextRevision);
            writePoints(data, points);
            logRouteEvent("SNAPSHOT_SENT", entityId, sessionId(data), nextRevision, points.size(), "repair_empty_route");
            return RouteSyncUpdate.snapshot(sessionId(data), nextRevision, points, "repair_empty_route");
        }

        // Already initialized with points, so nothing changes and nothing is sent.
        return RouteSyncUpdate.none();
    }

    static RouteSyncUpdate appendIfNeeded(Entity drone, Vec3 spoolPoint) {
        if (drone == null) {
            return RouteSyncUpdate.none();
        }
        return appendIfNeeded(drone.getPersistentData(), spoolPoint, drone.m_19879_());
    }

    static RouteSyncUpdate appendIfNeeded(CompoundTag data, Vec3 spoolPoint) {
        return appendIfNeeded(data, spoolPoint, -1);
    }

    /**
     * Unlike `ensureInitialized`, this never starts a session; without an active session holding
     * at least one point the spool position is ignored.
     */
    private static RouteSyncUpdate appendIfNeeded(CompoundTag data, Vec3 spoolPoint, int entityId) {
        RoutePoint newPoint = RoutePoint.fromVec3OrNull(spoolPoint);
        if (data == null || newPoint == null || !AddonConfig.fiberRouteHistoryEnabled()) {
            return RouteSyncUpdate.none();
        }
        if (!data.m_128471_(TAG_ROUTE_ACTIVE) || !data.m_128403_(TAG_ROUTE_SESSION_ID)) {
            return RouteSyncUpdate.none();
        }

        List<RoutePoint> points = readPoints(data);
        if (points.isEmpty()) {
            return RouteSyncUpdate.none();
        }

        RoutePoint lastPoint = points.get(points.size() - 1);
        // Cheap early exit for tiny movements, before the spacing and turn checks in
        // `appendDecision`.
        if (lastPoint.distanceToSqr(newPoint) < MIN_POINT_DISTANCE_SQR) {
            return RouteSyncUpdate.none();
        }

        AppendDecision decision = appendDecision(points, newPoint);
        if (!decision.shouldAppend()) {
            return RouteSyncUpdate.none();
        }

        // Captured before the list changes so an APPEND update can state which revision it builds
        // on.
        int previousRevision = revision(data);
        // When the last two stored points and the new one are nearly straight, the last point is
        // moved forward instead of adding another one.
        boolean modifiedExistingPoint = replaceLastIfLocallyCollinear(points, newPoint);
        if (!modifiedExistingPoint) {
            points.add(newPoint);
        }

        // Compaction runs after the add or replace, so the written list already fits within the
        // configured maximum.
        boolean compacted = enforceMaximumPoints(points);
        int nextRevision = previousRevision + 1;
        data.m_128405_(TAG_ROUTE_REVISION, nextRevision);
        writePoints(data, points);

        if (modifiedExistingPoint) {
            logRouteEvent("ROUTE_SIMPLIFIED", entityId, sessionId(data), nextRevision, points.size(), decision.reason());
        }
        if (compacted) {
            logRouteEvent("ROUTE_COMPACTED", entityId, sessionId(data), nextRevision, points.size(), decision.reason());
        }
        logRouteEvent("ROUTE_APPEND", entityId, sessionId(data), nextRevision, points.size(), decision.reason());

        // A moved or removed existing point cannot be expressed as a pure append, so the whole
        // list is sent as a snapshot.
        if (modifiedExistingPoint || compacted) {
            return RouteSyncUpdate.snapshot(sessionId(data), nextRevision, points, decision.reason());
        }

        // Carries only the new point; a receiver holding `previousRevision` can add it, otherwise
        // it needs a snapshot.
        return RouteSyncUpdate.append(sessionId(data), previousRevision, nextRevision, List.of(newPoint), decision.reason());
    }

    static SnapshotData snapshot(Entity drone) {
        if (drone == null) {
            return null;
        }
        return snapshot(drone.getPersistentData());
    }

    /**
     * Returns null rather than an empty snapshot when history is disabled or no session exists, so
     * callers can tell that no route exists.
     */
    static SnapshotData snapshot(CompoundTag data) {
        if (data == null || !AddonConfig.fiberRouteHistoryEnabled()) {
            return null;
        }
        if (!data.m_128471_(TAG_ROUTE_ACTIVE) || !data.m_128403_(TAG_ROUTE_SESSION_ID)) {
            return null;
        }
        return new SnapshotData(sessionId(data), revision(data), readPoints(data), data.m_128471_(TAG_ROUTE_ACTIVE));
    }

    static ClearData clear(Entity drone) {
        if (drone == null) {
            return new ClearData(EMPTY_SESSION, 0, false);
        }
        return clear(drone.getPersistentData(), drone.m_19879_());
    }

    static ClearData clear(CompoundTag data) {
        return clear(data, -1);
    }

    private static ClearData clear(CompoundTag data, int entityId) {
        if (data == null) {
            return new ClearData(EMPTY_SESSION, 0, false);
        }

        boolean wasActive = isActive(data);
        UUID sessionId = sessionId(data);
        // The returned revision is one past the stored one, so a clear is ordered after the last
        // update sent for that session.
        int revision = revision(data) + 1;
        clearTags(data);
        // Only a session that was active is logged; clearing an empty tag still returns
        // `wasActive` false with the sentinel or stored id.
        if (wasActive) {
            logRouteEvent("ROUTE_CLEAR", entityId, sessionId, revision, 0, "clear_session");
        }
        return new ClearData(sessionId, revision, wasActive);
    }

    static boolean isActive(Entity drone) {
        return drone != null && isActive(drone.getPersistentData());
    }

    /**
     * Both the flag and the session id must be present, matching the checks used by the append and
     * snapshot paths.
     */
    static boolean isActive(CompoundTag data) {
        return data != null && data.m_128471_(TAG_ROUTE_ACTIVE) && data.m_128403_(TAG_ROUTE_SESSION_ID);
    }

    static UUID sessionId(Entity drone) {
        return drone == null ? EMPTY_SESSION : sessionId(drone.getPersistentData());
    }

    static UUID sessionId(CompoundTag data) {
        return data != null && data.m_128403_(TAG_ROUTE_SESSION_ID)
                ? data.m_128342_(TAG_ROUTE_SESSION_ID)
                : EMPTY_SESSION;
    }

    static int revision(Entity drone) {
        return drone == null ? 0 : revision(drone.getPersistentData());
    }

    static int revision(CompoundTag data) {
        return data == null ? 0 : data.m_128451_(TAG_ROUTE_REVISION);
    }

    static List<RoutePoint> readPoints(Entity drone) {
        return drone == null ? List.of() : readPoints(drone.getPersistentData());
    }

    static List<RoutePoint> readPoints(CompoundTag data) {
        // At least one point is always read, even if the configured maximum is zero or negative.
        int maximumPoints = Math.max(1, AddonConfig.fiberRouteMaximumPoints());
        List<RoutePoint> points = new ArrayList<>();
        // NBT type ids: 9 = list, 10 = compound
        if (data == null || !data.m_128425_(TAG_ROUTE_POINTS, 9)) {
            return points;
        }

        ListTag list = data.m_128437_(TAG_ROUTE_POINTS, 10);
        // Entries beyond the maximum are ignored, and non-finite or unreadable entries are
        // skipped, so the result can be shorter than the stored list.
        int count = Math.min(maximumPoints, list.size());
        for (int i = 0; i < count; i++) {
            RoutePoint point = RoutePoint.fromTagOrNull(list.m_128728_(i));
            if (point != null) {
                points.add(point);
            }
        }

        return points;
    }

    static void writePoints(CompoundTag data, List<RoutePoint> points) {
        // Mirrors the cap in `readPoints`, so a list longer than the maximum is cut to its oldest
        // entries when written.
        int maximumPoints = Math.max(1, AddonConfig.fiberRouteMaximumPoints());
        ListTag list = new ListTag();
        if (points != null) {
            int count = Math.min(maximumPoints, points.size());
            for (int i = 0; i < count; i++) {
                RoutePoint point = points.get(i);
                // Null or non-finite points are left out, so the stored list only ever holds
                // finite coordinates.
                if (point != null && point.isFinite()) {
                    list.add(point.save());
                }
            }
        }
        data.m_128365_(TAG_ROUTE_POINTS, list);
    }

    /**
     * Spacing takes priority for the reason text; for example, a point 3 away with spacing 2 and a
     * sharp bend gives "spacing_and_turn".
     */
    private static AppendDecision appendDecision(List<RoutePoint> points, RoutePoint newPoint) {
        RoutePoint lastPoint = points.get(points.size() - 1);
        boolean spacingReached = lastPoint.distanceTo(newPoint) >= AddonConfig.fiberRoutePointSpacing();
        boolean turnReached = shouldCommitTurn(points, newPoint);

        if (spacingReached) {
            return new AppendDecision(true, turnReached ? "spacing_and_turn" : "spacing");
        }
        if (turnReached) {
            return new AppendDecision(true, "turn");
        }
        return new AppendDecision(false, "none");
    }

    /**
     * A turn needs two earlier points to define the previous direction, and the new point must be
     * at least the minimum turn distance away.
     */
    private static boolean shouldCommitTurn(List<RoutePoint> points, RoutePoint newPoint) {
        if (points.size() < 2) {
            return false;
        }

        RoutePoint previousPrevious = points.get(points.size() - 2);
        RoutePoint previous = points.get(points.size() - 1);
        if (previous.distanceTo(newPoint) < AddonConfig.fiberRouteMinimumTurnDistance()) {
            return false;
        }

        // Compares the direction of the last segment with the direction toward the new point; for
        // example, (1,0,0) then (0,1,0) gives 90 degrees.
        double angle = angleBetween(previous.subtract(previousPrevious), newPoint.subtract(previous));
        return angle >= AddonConfig.fiberRouteTurnAngleThreshold();
    }

    private static boolean replaceLastIfLocallyCollinear(List<RoutePoint> points, RoutePoint newPoint) {
        // The check is skipped when the last point equals the first, so the anchor slot is never
        // overwritten through this path.
        if (points.size() < 2 || points.get(0).equals(points.get(points.size() - 1))) {
            return false;
        }
        RoutePoint previousPrevious = points.get(points.size() - 2);
        RoutePoint previous = points.get(points.size() - 1);
        if (!isNearlyCollinear(previousPrevious, previous, newPoint)) {
            return false;
        }

        points.set(points.size() - 1, newPoint);
        return true;
    }

    /**
     * The floor is 2 here, unlike 1 in `readPoints` and `writePoints`, so the first point and the
     * newest point can both be kept.
     */
    private static boolean enforceMaximumPoints(List<RoutePoint> points) {
        int maximumPoints = Math.max(2, AddonConfig.fiberRouteMaximumPoints());
        if (points.size() <= maximumPoints) {
            return false;
        }

        boolean compacted = false;
        // Example: a maximum of 100 protects min(64, max(2, 25)) = 25 newest points, and a maximum
        // of 400 protects 64.
        int newestGuard = Math.min(NEWEST_POINT_GUARD, Math.max(2, maximumPoints / 4));

        // Removal runs in three stages from least to most lossy: nearly straight older points,
        // then the older point with the smallest bend, then plain removal of index 1.
        while (points.size() > maximumPoints && removeOlderCollinearPoint(points, newestGuard)) {
            compacted = true;
        }
        while (points.size() > maximumPoints && removeLowestTurnOlderPoint(points, newestGuard)) {
            compacted = true;
        }
        // Last resort that always keeps index 0 (the anchor) and removes the oldest point after it
        // until the size fits.
        while (points.size() > maximumPoints && points.size() > 2) {
            points.remove(1);
            compacted = true;
        }

        return compacted;
    }

    private static boolean removeOlderCollinearPoint(List<RoutePoint> points, int newestGuard) {
        // Example: 101 points with a guard of 25 give exclusiveEnd 76, so only indices 1 to 74 are
        // tested and the first point and newest points stay.
        int exclusiveEnd = Math.max(2, points.size() - newestGuard);
        for (int i = 1; i < exclusiveEnd - 1; i++) {
            if (isNearlyCollinear(points.get(i - 1), points.get(i), points.get(i + 1))) {
                points.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same window as `removeOlderCollinearPoint` but removes the point whose direction
     * changes least, even if it is not nearly straight.
     */
    private static boolean removeLowestTurnOlderPoint(List<RoutePoint> points, int newestGuard) {
        int exclusiveEnd = Math.max(2, points.size() - newestGuard);
        int bestIndex = -1;
        double bestAngle = Double.MAX_VALUE;

        for (int i = 1; i < exclusiveEnd - 1; i++) {
            double angle = angleBetween(points.get(i).subtract(points.get(i - 1)), points.get(i + 1).subtract(points.get(i)));
            if (angle < bestAngle) {
                bestAngle = angle;
                bestIndex = i;
            }
        }

        // No candidate exists when the window is too small (exclusiveEnd of 2 or 3 when few points
        // precede the guard), which ends the second compaction stage.
        if (bestIndex <= 0) {
            return false;
        }

        points.remove(bestIndex);
        return true;
    }

    private static boolean isNearlyCollinear(RoutePoint first, RoutePoint middle, RoutePoint last) {
        Vec3 whole = last.subtract(first);
        Vec3 firstLeg = middle.subtract(first);
        Vec3 secondLeg = last.subtract(middle);

        // Any leg that is near zero length rejects the triple, so a repeated point is never
        // treated as collinear and removed by this test.
        if (whole.m_82556_() <= 1.0E-8D || firstLeg.m_82556_() <= 1.0E-8D || secondLeg.m_82556_() <= 1.0E-8D) {
            return false;
        }

        // Deviation is a measure taken from the first leg relative to the whole span. Both it and
        // the bend angle must stay within their limits, and a non-finite deviation fails the test.
        double deviation = firstLeg.m_82537_(whole).m_82553_() / whole.m_82553_();
        double angle = angleBetween(firstLeg, secondLeg);
        return Double.isFinite(deviation) && deviation <= COLLINEAR_MAX_DEVIATION && angle <= COLLINEAR_MAX_ANGLE_DEGREES;
    }

    private static double angleBetween(Vec3 first, Vec3 second) {
        double lengthProduct = first.m_82553_() * second.m_82553_();
        // Zero-length or overflowing vectors count as 0 degrees, meaning no turn.
        if (!Double.isFinite(lengthProduct) || lengthProduct <= 1.0E-8D) {
            return 0.0D;
        }

        double dot = first.m_82526_(second) / lengthProduct;
        // Rounding can push the cosine slightly outside [-1, 1], where acos would return NaN.
        double clamped = Math.max(-1.0D, Math.min(1.0D, dot));
        return Math.toDegrees(Math.acos(clamped));
    }

    /**
     * Removes all four route tags, so `isActive` is false and `revision` reads 0 afterward.
     */
    private static void clearTags(CompoundTag data) {
        if (data == null) {
            return;
        }
        data.m_128473_(TAG_ROUTE_ACTIVE);
        data.m_128473_(TAG_ROUTE_SESSION_ID);
        data.m_128473_(TAG_ROUTE_REVISION);
        data.m_128473_(TAG_ROUTE_POINTS);
    }

    /**
     * Logging is controlled by a config switch, so call sites log unconditionally and rely on this
     * check.
     */
    private static void logRouteEvent(String event, int entityId, UUID sessionId, int revision, int pointCount, String detail) {
        if (!AddonConfig.fiberRouteDebugLogging()) {
            return;
        }

        SbwDroneRangeConfig.LOGGER.info(
                "Fiber route {} droneEntityId={} session={} revision={} points={} detail={}",
                event,
                entityId,
                sessionId,
                revision,
                pointCount,
                detail
        );
    }

    enum Kind {
        NONE,
        SNAPSHOT,
        APPEND
    }

    /**
     * NONE means nothing to send. SNAPSHOT carries the full point list and APPEND carries only the
     * new points. `previousRevision` lets a receiver check that it is in sync before applying.
     */
    record RouteSyncUpdate(
            Kind kind,
            UUID sessionId,
            int previousRevision,
            int revision,
            List<RoutePoint> points,
            String reason
    ) {
        static RouteSyncUpdate none() {
            return new RouteSyncUpdate(Kind.NONE, EMPTY_SESSION, 0, 0, List.of(), "none");
        }

        static RouteSyncUpdate snapshot(UUID sessionId, int revision, List<RoutePoint> points, String reason) {
            // Snapshots report the revision just before their own, and the point list is copied so
            // later edits to the working list do not change the update.
            return new RouteSyncUpdate(Kind.SNAPSHOT, sessionId, revision - 1, revision, List.copyOf(points), reason);
        }

        static RouteSyncUpdate append(UUID sessionId, int previousRevision, int revision, List<RoutePoint> points, String reason) {
            return new RouteSyncUpdate(Kind.APPEND, sessionId, previousRevision, revision, List.copyOf(points), reason);
        }
    }

    /**
     * The compact constructor copies the points, so the record does not share the list returned by
     * `readPoints`.
     */
    record SnapshotData(UUID sessionId, int revision, List<RoutePoint> points, boolean active) {
        SnapshotData {
            points = List.copyOf(points);
        }
    }

    record ClearData(UUID sessionId, int revision, boolean wasActive) {
    }

    private record AppendDecision(boolean shouldAppend, String reason) {
    }

    /**
     * Immutable route point with plain coordinates, stored as x/y/z doubles in a compound tag and
     * converted to and from `Vec3` for vector math.
     */
    record RoutePoint(double x, double y, double z) {
        static RoutePoint from(Vec3 point) {
            return new RoutePoint(point.f_82479_, point.f_82480_, point.f_82481_);
        }

        static RoutePoint fromVec3OrNull(Vec3 point) {
            return point == null
                    || !Double.isFinite(point.f_82479_)
                    || !Double.isFinite(point.f_82480_)
                    || !Double.isFinite(point.f_82481_)
                    ? null
                    : from(point);
        }

        /**
         * Keys missing from the tag are read as whatever default the tag returns; only non-finite
         * results are rejected.
         */
        static RoutePoint fromTagOrNull(CompoundTag tag) {
            if (tag == null) {
                return null;
            }

            RoutePoint point = new RoutePoint(
                    tag.m_128459_(TAG_POINT_X),
                    tag.m_128459_(TAG_POINT_Y),
                    tag.m_128459_(TAG_POINT_Z)
            );
            return point.isFinite() ? point : null;
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128347_(TAG_POINT_X, this.x);
            tag.m_128347_(TAG_POINT_Y, this.y);
            tag.m_128347_(TAG_POINT_Z, this.z);
            return tag;
        }

        Vec3 toVec3() {
            return new Vec3(this.x, this.y, this.z);
        }

        boolean isFinite() {
            return Double.isFinite(this.x) && Double.isFinite(this.y) && Double.isFinite(this.z);
        }

        double distanceTo(RoutePoint other) {
            return Math.sqrt(this.distanceToSqr(other));
        }

        double distanceToSqr(RoutePoint other) {
            double dx = this.x - other.x;
            double dy = this.y - other.y;
            double dz = this.z - other.z;
            return dx * dx + dy * dy + dz * dz;
        }

        /**
         * Returns the vector from `other` to this point, which is the direction used by the turn
         * and collinearity tests.
         */
        Vec3 subtract(RoutePoint other) {
            return new Vec3(this.x - other.x, this.y - other.y, this.z - other.z);
        }
    }
}
