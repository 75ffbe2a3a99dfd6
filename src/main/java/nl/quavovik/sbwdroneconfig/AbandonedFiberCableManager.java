/*
 * Runs the server side of abandoned cables: it turns a drone's cable route into saved data, checks
 * and applies cut requests, and keeps each client's copy up to date. A newly captured cable goes
 * to players in that level as an incremental message; a successful cut sends a full snapshot to
 * the whole level. Login and dimension change send a snapshot at once and queue a second one 20
 * server ticks later in PENDING_LOGIN_SNAPSHOT_RESYNCS, which the server tick counts down and
 * logout clears.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Serverlogica voor abandoned kabels.
 */
public final class AbandonedFiberCableManager {
    private static final int LOGIN_SNAPSHOT_RESYNC_DELAY_TICKS = 20;
    /**
     * Maps player UUID to the ticks left before the repeat snapshot; a new event for the same
     * player restarts its countdown.
     */
    private static final Map<UUID, Integer> PENDING_LOGIN_SNAPSHOT_RESYNCS = new HashMap<>();

    private AbandonedFiberCableManager() {
    }

    /**
     * Leg de huidige kabellijn van de drone vast als abandoned kabel.
     */
    static boolean captureDroneCable(ServerLevel level, Entity drone) {
        if (level == null || drone == null || !SbwCompat.isDrone(drone)) {
            return false;
        }

        List<Vec3> points = capturePoints(drone);
        if (points.size() < 2) {
            return false;
        }

        UUID ownerId = null;
        SbwCompat.DroneOwnerIdentity owner = SbwCompat.resolveDroneOwner(level, drone);
        // An owner with no UUID leaves ownerId null, so cuts of this cable follow the
        // other-players setting.
        if (owner.hasUuid()) {
            ownerId = owner.uuid();
        }

        AbandonedFiberCableData data = AbandonedFiberCableData.get(level);
        // The dimension is stored as the level key's location string, and a cut request is later
        // checked against it.
        AbandonedFiberCableData.CableRecord record = data.addCable(
                level.m_46472_().m_135782_().toString(),
                ownerId,
                points,
                level.m_46467_());
        if (record == null) {
            return false;
        }

        // A new cable is sent as an incremental message, so clients add it without losing the
        // cables they already have.
        syncRecordToNearbyPlayers(level, record);
        return true;
    }

    /**
     * Valideer een knipverzoek server-side en verwijder de kabel als het verzoek klopt.
     */
    static boolean handleCutRequest(ServerPlayer sender, AbandonedFiberCableCutRequestMessage message) {
        if (sender == null || message == null || !sender.m_6084_() || !FiberCableCutSystem.playerHoldsAllowedCutTool(sender)) {
            return false;
        }

        ServerLevel level = sender.m_284548_();
        AbandonedFiberCableData data = AbandonedFiberCableData.get(level);
        AbandonedFiberCableData.CableRecord record = data.cable(message.cableId());
        // Even with a matching id, the cable's stored dimension must equal the sender's current
        // level.
        if (record == null || !level.m_46472_().m_135782_().toString().equals(record.dimension())) {
            return false;
        }

        if (!mayPlayerCut(record, sender)) {
            return false;
        }

        Vec3 claimedHitPosition = message.claimedHitPosition();
        if (!FiberCableHitTest.isFinite(claimedHitPosition)) {
            return false;
        }

        double reach = AddonConfig.fiberCableCutReach();
        double radius = AddonConfig.fiberCableInteractionRadius();
        Vec3 eyePosition = sender.m_146892_();
        // The claimed point may be at most reach plus radius from the eye; with reach 5 and radius
        // 0.5 that is 5.5, compared squared as 30.25.
        double reachWithTolerance = reach + radius;

        if (eyePosition.m_82557_(claimedHitPosition) > reachWithTolerance * reachWithTolerance) {
            return false;
        }

        List<Vec3> polyline = interactionPolyline(record);
        int segmentCount = Math.max(0, polyline.size() - 1);
        // The claimed index must name a segment of the interaction polyline built here, 0 to
        // segmentCount - 1; a polyline with fewer than two points accepts no index.
        if (message.claimedSegmentIndex() < 0 || message.claimedSegmentIndex() >= segmentCount) {
            return false;
        }

        // The server repeats the hit test from the sender's own eye position and look direction,
        // and the cut position comes from this result, not from the client's point.
        Optional<FiberCableHitTest.Result> hit = FiberCableHitTest.closestHit(
                eyePosition,
                sender.m_20154_(),
                reach,
                radius,
                polyline,
                message.claimedSegmentIndex(),
                8);
        if (hit.isEmpty()) {
            return false;
        }

        Vec3 validatedCutPosition = hit.get().closestPointOnCable();
        if (AddonConfig.fiberCableCutLineOfSightRequired()
                && !hasLineOfSight(level, sender, validatedCutPosition)) {
            return false;
        }

        // A null here means the cable is already gone, so nothing more is sent.
        if (data.removeCable(record.cableId()) == null) {
            return false;
        }

        // Only a snapshot can remove cables on the client, so a full one is sent after the
        // removal.
        syncSnapshotToDimension(level);
        return true;
    }

    /**
     * Verzamel de routepunten van de drone, met het anker als fallback en het spoolpunt als eindpunt.
     */
    private static List<Vec3> capturePoints(Entity drone) {
        List<Vec3> points = new ArrayList<>();

        for (FiberCableRouteState.RoutePoint routePoint : FiberCableRouteState.readPoints(drone)) {
            Vec3 point = routePoint.toVec3();
            if (FiberCableHitTest.isFinite(point)) {
                points.add(point);
            }
        }

        // The link anchor becomes the start point only when the route has no finite points.
        if (points.isEmpty()) {
            Vec3 anchor = FiberOpticCableRenderMath.toRenderAnchor(new Vec3(
                    FiberOpticLinkSystem.getAnchorX(drone),
                    FiberOpticLinkSystem.getAnchorY(drone),
                    FiberOpticLinkSystem.getAnchorZ(drone)));
            if (FiberCableHitTest.isFinite(anchor)) {
                points.add(anchor);
            }
        }

        Vec3 finalPoint = FiberOpticLinkSystem.resolveServerSpoolPoint(drone);
        // The spool point is appended as the end point unless it lies within 0.02 of the last
        // point.
        if (FiberCableHitTest.isFinite(finalPoint) && (points.isEmpty() || !points.get(points.size() - 1).m_82509_(finalPoint, 0.02D))) {
            points.add(finalPoint);
        }

        return points;
    }

    /**
     * Verzend een nieuw record naar spelers in dezelfde dimensie.
     */
    private static void syncRecordToNearbyPlayers(ServerLevel level, AbandonedFiberCableData.CableRecord record) {
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // Only players whose current level is this exact level instance receive the message.
            if (player.m_9236_() == level) {
                AddonNetwork.sendAbandonedFiberCables(player, new AbandonedFiberCableSyncMessage(false, List.of(record)));
            }
        }
    }

    /**
     * Verzend de volledige snapshot naar alle spelers in de dimensie.
     */
    private static void syncSnapshotToDimension(ServerLevel level) {
        List<AbandonedFiberCableData.CableRecord> records = new ArrayList<>(AbandonedFiberCableData.get(level).records());
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (player.m_9236_() == level) {
                AddonNetwork.sendAbandonedFiberCables(player, new AbandonedFiberCableSyncMessage(true, records));
            }
        }
    }

    /**
     * Verzend de volledige snapshot van de huidige dimensie naar één speler.
     */
    private static void syncSnapshot(ServerPlayer player) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        List<AbandonedFiberCableData.CableRecord> records = new ArrayList<>(AbandonedFiberCableData.get(level).records());
        AddonNetwork.sendAbandonedFiberCables(player, new AbandonedFiberCableSyncMessage(true, records));
    }

    /**
     * Verzend direct een snapshot en plan een herhaling na een korte vertraging.
     */
    private static void scheduleSnapshotSync(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // If this snapshot reaches a client before its level is set, the client's tick clears it
        // again; the repeat restores the cables.
        syncSnapshot(player);
        PENDING_LOGIN_SNAPSHOT_RESYNCS.put(player.m_20148_(), LOGIN_SNAPSHOT_RESYNC_DELAY_TICKS);
    }

    /**
     * Tel de geplande resyncs af en verzend ze wanneer ze verlopen zijn.
     */
    private static void tickPendingSnapshotSyncs(MinecraftServer server) {
        if (server == null || PENDING_LOGIN_SNAPSHOT_RESYNCS.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, Integer>> iterator = PENDING_LOGIN_SNAPSHOT_RESYNCS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            // Counts down one per server tick, so a value of 20 fires on the twentieth tick after
            // scheduling.
            int ticksRemaining = entry.getValue() - 1;
            if (ticksRemaining > 0) {
                entry.setValue(ticksRemaining);
                continue;
            }

            // A player who left in the meantime is not found, but the entry is removed either way.
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player != null) {
                syncSnapshot(player);
            }
            iterator.remove();
        }
    }

    private static List<Vec3> interactionPolyline(AbandonedFiberCableData.CableRecord record) {
        if (record == null || record.points().size() < 2) {
            return List.of();
        }

        List<Vec3> points = record.points();
        Vec3 endPoint = points.get(points.size() - 1);
        // Every stored point except the last is passed as the route, with the last point as the
        // end point.
        return List.of(FiberOpticCableRenderMath.buildCutInteractionPoints(points.subList(0, points.size() - 1), endPoint));
    }

    private static boolean mayPlayerCut(AbandonedFiberCableData.CableRecord record, ServerPlayer player) {
        boolean owner = record.ownerId() != null && record.ownerId().equals(player.m_20148_());
        // Owners and other players are each allowed by their own config switch; a cable with no
        // owner counts as another player's.
        return owner ? AddonConfig.fiberCableCanBeCutByOwner() : AddonConfig.fiberCableCanBeCutByOtherPlayers();
    }

    private static boolean hasLineOfSight(ServerLevel level, ServerPlayer player, Vec3 cutPosition) {
        Vec3 eyePosition = player.m_146892_();
        HitResult hitResult = level.m_45547_(new ClipContext(
                eyePosition,
                cutPosition,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));

        if (hitResult == null || hitResult.m_6662_() == HitResult.Type.MISS) {
            return true;
        }

        double blockDistanceSquared = eyePosition.m_82557_(hitResult.m_82450_());
        double cutDistanceSquared = eyePosition.m_82557_(cutPosition);
        // A block hit at or beyond the cut point still counts as clear sight; the 0.0001 margin
        // lets a hit exactly at the cut point pass despite rounding.
        return blockDistanceSquared + 0.0001D >= cutDistanceSquared;
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            scheduleSnapshotSync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            scheduleSnapshotSync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PENDING_LOGIN_SNAPSHOT_RESYNCS.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase means one countdown step per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        tickPendingSnapshotSyncs(event.getServer());
    }
}
