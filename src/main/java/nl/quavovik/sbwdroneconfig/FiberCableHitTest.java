/*
 * Tests a look ray, cut to a segment of length reach, against each segment of a cable polyline. It
 * keeps the segment whose closest approach is within radius, preferring the smallest gap and then
 * the point nearest the origin. An optional hint and window limit the search to nearby segment
 * indices.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.phys.Vec3;

/** Finds the cable segment a look ray passes closest to, within reach and a hit radius. */
public final class FiberCableHitTest {
    /**
     * Below this, a squared length or determinant is treated as zero, so degenerate segments and
     * parallel lines avoid division by near-zero.
     */
    private static final double EPSILON = 1.0E-9D;

    private FiberCableHitTest() {
    }

    /**
     * segmentIndex i means the segment from polyline point i to point i+1.
     */
    public record Result(int segmentIndex, Vec3 closestPointOnCable, double distanceFromRay, double distanceFromOrigin) {
    }

    public static boolean isFinite(Vec3 point) {
        return point != null && Double.isFinite(point.f_82479_) && Double.isFinite(point.f_82480_) && Double.isFinite(point.f_82481_);
    }

    public static Optional<Result> closestHit(Vec3 origin, Vec3 direction, double reach, double radius, List<Vec3> polyline) {
        // With hint 0 and window Integer.MAX_VALUE, first becomes 0 and last becomes size-2, so
        // every segment is searched.
        return closestHit(origin, direction, reach, radius, polyline, 0, Integer.MAX_VALUE);
    }

    /** Searches only the segments within window of hintSegment; the nearest to the ray wins, then the nearest to the origin. */
    public static Optional<Result> closestHit(Vec3 origin, Vec3 direction, double reach, double radius, List<Vec3> polyline,
                                              int hintSegment, int window) {
        // A zero-length direction cannot be normalised, and fewer than two points form no segment.
        if (!isFinite(origin) || !isFinite(direction) || direction.m_82556_() < EPSILON || polyline == null || polyline.size() < 2) {
            return Optional.empty();
        }
        // The infinite ray becomes a finite segment, so nothing beyond reach can match.
        Vec3 rayEnd = origin.m_82549_(direction.m_82541_().m_82490_(reach));
        // Long arithmetic keeps hint plus or minus window from overflowing int. For example, hint
        // 5, window 2 and 10 points search segments 3 to 7.
        int first = (int) Math.max(0L, (long) hintSegment - window);
        int last = (int) Math.min(polyline.size() - 2L, (long) hintSegment + window);
        Result best = null;
        for (int i = first; i <= last; i++) {
            Vec3 start = polyline.get(i);
            Vec3 end = polyline.get(i + 1);
            // A segment with a non-finite end is skipped, but the rest of the window is still
            // searched.
            if (!isFinite(start) || !isFinite(end)) {
                continue;
            }
            Vec3[] closest = closestPoints(origin, rayEnd, start, end);
            double fromRay = closest[0].m_82554_(closest[1]);
            if (fromRay > radius) {
                continue;
            }
            Result candidate = new Result(i, closest[1], fromRay, origin.m_82554_(closest[1]));
            // An exact tie in ray distance goes to the candidate nearer the origin. Otherwise the
            // earlier segment stays.
            if (best == null || fromRay < best.distanceFromRay()
                    || fromRay == best.distanceFromRay() && candidate.distanceFromOrigin() < best.distanceFromOrigin()) {
                best = candidate;
            }
        }
        return Optional.ofNullable(best);
    }

    /** The closest pair of points between segments p1-q1 and p2-q2: [on the first, on the second]. */
    private static Vec3[] closestPoints(Vec3 p1, Vec3 q1, Vec3 p2, Vec3 q2) {
        // s and t are 0..1 parameters along the first and second segment. Each special case below
        // clamps them to the segment ends.
        Vec3 d1 = q1.m_82546_(p1);
        Vec3 d2 = q2.m_82546_(p2);
        Vec3 r = p1.m_82546_(p2);
        double a = d1.m_82526_(d1);
        double e = d2.m_82526_(d2);
        double f = d2.m_82526_(r);
        double s;
        double t;
        // Both segments are single points, so those points are the answer.
        if (a <= EPSILON && e <= EPSILON) {
            s = 0.0D;
            t = 0.0D;
        } else if (a <= EPSILON) {
            s = 0.0D;
            t = clamp(f / e);
        } else {
            double c = d1.m_82526_(r);
            if (e <= EPSILON) {
                t = 0.0D;
                s = clamp(-c / a);
            } else {
                double b = d1.m_82526_(d2);
                double denominator = a * e - b * b;
                // A determinant near zero means nearly parallel segments. Then s is fixed at 0 and
                // t is worked out from it.
                s = denominator > EPSILON ? clamp((b * f - c * e) / denominator) : 0.0D;
                t = (b * s + f) / e;
                // If t falls outside the second segment, it is clamped and s is recomputed for
                // that end point. For example, t = -0.3 becomes 0, and s becomes clamp(-c/a).
                if (t < 0.0D) {
                    t = 0.0D;
                    s = clamp(-c / a);
                } else if (t > 1.0D) {
                    t = 1.0D;
                    s = clamp((b - c) / a);
                }
            }
        }
        return new Vec3[] {p1.m_82549_(d1.m_82490_(s)), p2.m_82549_(d2.m_82490_(t))};
    }

    /**
     * Limits a segment parameter to 0..1, so a point never lies past a segment's ends.
     */
    private static double clamp(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
