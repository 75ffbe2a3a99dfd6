/*
 * Stores abandoned cable polylines as saved data per server level and converts them to and from
 * NBT. get returns the level's instance; load and m_7176_ read and write the cable list, one
 * compound per record through readRecord and writeRecord. Every point list passes through
 * sanitizePoints, which drops non-finite and near-duplicate points and caps the length, so records
 * with fewer than two points are refused on add and on load. addCable and removeCable mark the
 * data dirty when they change it.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * Bewaar abandoned kabellijnen in de wereld.
 */
public final class AbandonedFiberCableData extends SavedData {
    private static final String DATA_NAME = "sbwdroneconfig_abandoned_fiber_cables";
    private static final String TAG_CABLES = "cables";
    private static final String TAG_CABLE_ID = "cableId";
    private static final String TAG_DIMENSION = "dimension";
    private static final String TAG_OWNER_ID = "ownerId";
    private static final String TAG_CREATED_GAME_TIME = "createdGameTime";
    private static final String TAG_POINTS = "points";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_Z = "z";
    /**
     * Absolute cap on points per cable whatever the config says, used when sanitizing and when
     * reading saved lists.
     */
    private static final int HARD_POINT_LIMIT = 2049;

    private final Map<UUID, CableRecord> cables = new LinkedHashMap<>();

    public static AbandonedFiberCableData get(ServerLevel level) {
        // Saved-data storage returns the cached instance under DATA_NAME, building it with load
        // from saved data or with the constructor when none exists.
        return level.m_8895_().m_164861_(
                AbandonedFiberCableData::load,
                AbandonedFiberCableData::new,
                DATA_NAME);
    }

    /**
     * Laad opgeslagen records uit NBT.
     */
    private static AbandonedFiberCableData load(CompoundTag tag) {
        AbandonedFiberCableData data = new AbandonedFiberCableData();
        // 9 = list tag, 10 = compound tag
        if (tag == null || !tag.m_128425_(TAG_CABLES, 9)) {
            return data;
        }

        ListTag list = tag.m_128437_(TAG_CABLES, 10);
        for (int index = 0; index < list.size(); index++) {
            CableRecord record = readRecord(list.m_128728_(index));
            // A record that cannot be read is dropped instead of failing the whole load; with a
            // duplicate cable id, the later record wins.
            if (record != null) {
                data.cables.put(record.cableId(), record);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (CableRecord record : this.cables.values()) {
            list.add(writeRecord(record));
        }
        tag.m_128365_(TAG_CABLES, list);
        return tag;
    }

    /**
     * Voeg een abandoned kabellijn toe en markeer de data dirty.
     */
    CableRecord addCable(String dimension, UUID ownerId, List<Vec3> points, long createdGameTime) {
        List<Vec3> sanitized = sanitizePoints(points);
        // Null means no record: the dimension is blank or fewer than two usable points remain.
        if (dimension == null || dimension.isBlank() || sanitized.size() < 2) {
            return null;
        }

        // Each cable gets a fresh random id, so capturing the same route twice stores two records.
        CableRecord record = new CableRecord(UUID.randomUUID(), dimension, ownerId, createdGameTime, sanitized);
        this.cables.put(record.cableId(), record);
        m_77762_();
        return record;
    }

    Collection<CableRecord> records() {
        // Returns an immutable copy, so callers can iterate it while cables are added or removed.
        return List.copyOf(this.cables.values());
    }

    CableRecord cable(UUID cableId) {
        return cableId == null ? null : this.cables.get(cableId);
    }

    CableRecord removeCable(UUID cableId) {
        if (cableId == null) {
            return null;
        }

        CableRecord removed = this.cables.remove(cableId);
        // Only a real removal marks the data dirty; an unknown id returns null and changes
        // nothing.
        if (removed != null) {
            m_77762_();
        }
        return removed;
    }

    /**
     * Vind opgeslagen records binnen de radius van een positie.
     */
    List<CableRecord> recordsNear(Vec3 actorPosition, double radius) {
        if (!FiberCableHitTest.isFinite(actorPosition)) {
            return List.of();
        }

        // A negative radius counts as zero, and the distance is compared squared, so a radius of 3
        // becomes 9.
        double distanceSquared = Math.max(0.0D, radius) * Math.max(0.0D, radius);
        List<CableRecord> nearby = new ArrayList<>();

        for (CableRecord record : this.cables.values()) {
            if (isNear(record, actorPosition, distanceSquared)) {
                nearby.add(record);
            }
        }

        return nearby;
    }

    /**
     * Bepaal of een punt of segmentmidden van het record binnen de gegeven afstand ligt.
     */
    static boolean isNear(CableRecord record, Vec3 actorPosition, double distanceSquared) {
        if (record == null || record.points().isEmpty() || !FiberCableHitTest.isFinite(actorPosition)) {
            return false;
        }

        for (int index = 0; index < record.points().size(); index++) {
            Vec3 first = record.points().get(index);
            // For the last point, second equals first, so a lone end point is still tested.
            Vec3 second = index + 1 < record.points().size()
                    ? record.points().get(index + 1)
                    : first;

            // Nearness is tested only at the two vertices and the midpoint, not along the whole
            // segment: for a segment from (0,0,0) to (20,0,0) and radius 3, the point (5,2,0) is
            // about 5.4 from each tested point and does not count.
            Vec3 midpoint = first.m_165921_(second, 0.5D);
            if (actorPosition.m_82557_(first) <= distanceSquared
                    || actorPosition.m_82557_(second) <= distanceSquared
                    || actorPosition.m_82557_(midpoint) <= distanceSquared) {
                return true;
            }
        }

        return false;
    }

    private static List<Vec3> sanitizePoints(List<Vec3> points) {
        if (points == null || points.isEmpty()) {
            return List.of();
        }

        List<Vec3> sanitized = new ArrayList<>();
        // The config's maximum route points plus one, clamped to 2..HARD_POINT_LIMIT; a config
        // value of 64 allows 65 points.
        int limit = Math.min(HARD_POINT_LIMIT, Math.max(2, AddonConfig.fiberRouteMaximumPoints() + 1));
        for (Vec3 point : points) {
            if (!FiberCableHitTest.isFinite(point)) {
                continue;
            }
            // A point within 0.02 of the last kept point is skipped, so no zero-length segments
            // appear.
            if (sanitized.isEmpty() || !sanitized.get(sanitized.size() - 1).m_82509_(point, 0.02D)) {
                sanitized.add(point);
            }
            // Once the cap is reached, any later points are dropped, so a long route is cut short,
            // not refused.
            if (sanitized.size() >= limit) {
                break;
            }
        }

        // Fewer than two points gives an empty list, which callers treat as no cable.
        return sanitized.size() >= 2 ? List.copyOf(sanitized) : List.of();
    }

    private static CableRecord readRecord(CompoundTag tag) {
        // A tag with no cable id or no points list gives no record.
        if (tag == null || !tag.m_128403_(TAG_CABLE_ID) || !tag.m_128425_(TAG_POINTS, 9)) {
            return null;
        }

        List<Vec3> points = readPoints(tag.m_128437_(TAG_POINTS, 10));
        if (points.size() < 2) {
            return null;
        }

        // The owner is optional: it stays null when absent, because writeRecord leaves it out for
        // a null owner.
        UUID ownerId = tag.m_128403_(TAG_OWNER_ID) ? tag.m_128342_(TAG_OWNER_ID) : null;
        return new CableRecord(
                tag.m_128342_(TAG_CABLE_ID),
                tag.m_128461_(TAG_DIMENSION),
                ownerId,
                tag.m_128454_(TAG_CREATED_GAME_TIME),
                points);
    }

    private static CompoundTag writeRecord(CableRecord record) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_(TAG_CABLE_ID, record.cableId());
        tag.m_128359_(TAG_DIMENSION, record.dimension());
        if (record.ownerId() != null) {
            tag.m_128362_(TAG_OWNER_ID, record.ownerId());
        }
        tag.m_128356_(TAG_CREATED_GAME_TIME, record.createdGameTime());
        tag.m_128365_(TAG_POINTS, writePoints(record.points()));
        return tag;
    }

    private static List<Vec3> readPoints(ListTag list) {
        List<Vec3> points = new ArrayList<>();
        // At most HARD_POINT_LIMIT entries are read before sanitizing, so a very large saved list
        // is cut short.
        int count = Math.min(HARD_POINT_LIMIT, list.size());
        for (int index = 0; index < count; index++) {
            CompoundTag tag = list.m_128728_(index);
            Vec3 point = new Vec3(tag.m_128459_(TAG_X), tag.m_128459_(TAG_Y), tag.m_128459_(TAG_Z));
            if (FiberCableHitTest.isFinite(point)) {
                points.add(point);
            }
        }
        return sanitizePoints(points);
    }

    private static ListTag writePoints(List<Vec3> points) {
        ListTag list = new ListTag();
        for (Vec3 point : sanitizePoints(points)) {
            CompoundTag tag = new CompoundTag();
            tag.m_128347_(TAG_X, point.f_82479_);
            tag.m_128347_(TAG_Y, point.f_82480_);
            tag.m_128347_(TAG_Z, point.f_82481_);
            list.add(tag);
        }
        return list;
    }

    /**
     * Opgeslagen kabelrecord, gebruikt door de client replica en de knipvalidatie.
     */
    public record CableRecord(UUID cableId,
                              String dimension,
                              UUID ownerId,
                              long createdGameTime,
                              List<Vec3> points) {
        public CableRecord {
            // Copies the points into an immutable list, so later changes to the caller's list do
            // not reach the record.
            points = List.copyOf(points);
        }
    }
}
