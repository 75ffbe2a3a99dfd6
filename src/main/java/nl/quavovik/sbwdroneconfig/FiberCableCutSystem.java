/*
 * Validates a client's request to cut a drone's fiber cable and, if every check passes, performs
 * the cut on the server. handleCutRequest runs its checks in order: sender, drone and session,
 * tool and permission, repeat and revision limits, claimed reach, claimed segment, a server-side
 * ray test against the rebuilt cable polyline, and optional line of sight. The position that is
 * cut comes from the server's own hit test, not from the client. Per-player tick, session and
 * segment values are stored in the player's persistent data so that rapid repeats can be rejected.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FiberCableCutSystem {
    private static final String TAG_LAST_CUT_REQUEST_TICK = "sbwdroneconfigLastFiberCutRequestTick";
    private static final String TAG_LAST_CUT_REQUEST_SESSION = "sbwdroneconfigLastFiberCutRequestSession";
    private static final String TAG_LAST_CUT_REQUEST_SEGMENT = "sbwdroneconfigLastFiberCutRequestSegment";
    /**
     * Half-width of the segment window searched around the client's claimed segment; doubled, it
     * is also the allowed revision drift.
     */
    private static final int SERVER_HINT_WINDOW = 8;
    /**
     * A request at most this many ticks after the last recorded one, for the same session and
     * segment, counts as a repeat.
     */
    private static final int DUPLICATE_WINDOW_TICKS = 2;

    private FiberCableCutSystem() {
    }

    /**
     * Returns true only when the cable was actually cut; every rejection returns false without
     * telling the client why.
     */
    public static boolean handleCutRequest(ServerPlayer sender, FiberCableCutRequestMessage message) {
        if (sender == null || message == null || !sender.m_6084_()) {
            return false;
        }

        ServerLevel level = sender.m_284548_();
        Entity rawEntity = level.m_6815_(message.droneEntityId());
        if (!(rawEntity instanceof CubedFpvDroneEntity drone) || !SbwCompat.isDrone(drone)) {
            return false;
        }

        if (!FiberOpticLinkSystem.isFiberSessionActive(drone)) {
            return false;
        }

        UUID currentSessionId = FiberCableRouteState.sessionId(drone);
        if (!currentSessionId.equals(message.sessionId())) {
            return false;
        }

        if (!playerHoldsAllowedCutTool(sender)) {
            return false;
        }

        if (!mayPlayerCutCable(level, drone, sender)) {
            return false;
        }

        if (isDuplicateRequest(sender, message, level.m_46467_())) {
            return false;
        }

        int serverRevision = FiberCableRouteState.revision(drone);
        // The revision comparison is made even when the session already matches, so a client far
        // behind the server's route state is refused.
        if (!isFreshEnough(message.claimedRevision(), serverRevision)) {
            return false;
        }

        Vec3 claimedHitPosition = message.claimedHitPosition();
        if (!FiberCableHitTest.isFinite(claimedHitPosition)) {
            return false;
        }

        double reach = AddonConfig.fiberCableCutReach();
        double radius = AddonConfig.fiberCableInteractionRadius();
        Vec3 eyePosition = sender.m_146892_();
        // The cable's interaction radius is added to the reach. For example, reach 5 and radius
        // 0.5 allow a claimed point up to 5.5 blocks away, compared squared as 30.25.
        double reachWithTolerance = reach + radius;
        if (eyePosition.m_82557_(claimedHitPosition) > reachWithTolerance * reachWithTolerance) {
            return false;
        }

        List<Vec3> polyline = authoritativeInteractionPolyline(drone);
        // A polyline of n points has n-1 segments. An empty or single-point polyline gives 0, so
        // every claimed index is rejected.
        int segmentCount = Math.max(0, polyline.size() - 1);
        if (message.claimedSegmentIndex() < 0 || message.claimedSegmentIndex() >= segmentCount) {
            return false;
        }

        // The ray uses the server's own eye position and look direction. The claimed segment only
        // narrows the search to the segments around it.
        Optional<FiberCableHitTest.Result> hit = FiberCableHitTest.closestHit(
            eyePosition,
            sender.m_20154_(),
            reach,
            radius,
            polyline,
            message.claimedSegmentIndex(),
            SERVER_HINT_WINDOW
        );
        if (hit.isEmpty()) {
            return false;
        }

        Vec3 validatedCutPosition = hit.get().closestPointOnCable();
        if (AddonConfig.fiberCableCutLineOfSightRequired() && !hasLineOfSight(level, sender, validatedCutPosition)) {
            return false;
        }

        // The request is recorded before the cut is attempted, so a failed cut still blocks an
        // identical request for the repeat window.
        markRequest(sender, message, level.m_46467_());
        if (!FiberOpticLinkSystem.cutFiberCableByShears(level, drone, sender, validatedCutPosition)) {
            return false;
        }

        damageHeldShears(sender);
        return true;
    }

    /**
     * Finite stored route points come first. If none remain, the converted anchor is used instead.
     * The server's spool point is then handed to the render math as the moving end, and the
     * resulting points are wrapped in an immutable list.
     */
    static List<Vec3> authoritativeInteractionPolyline(Entity drone) {
        if (drone == null) {
            return List.of();
        }

        List<Vec3> routePoints = new ArrayList<>();
        for (FiberCableRouteState.RoutePoint routePoint : FiberCableRouteState.readPoints(drone)) {
            Vec3 point = routePoint.toVec3();
            if (FiberCableHitTest.isFinite(point)) {
                routePoints.add(point);
            }
        }
        if (routePoints.isEmpty()) {
            Vec3 anchor = FiberOpticCableRenderMath.toRenderAnchor(new Vec3(
                FiberOpticLinkSystem.getAnchorX(drone),
                FiberOpticLinkSystem.getAnchorY(drone),
                FiberOpticLinkSystem.getAnchorZ(drone)
            ));
            if (FiberCableHitTest.isFinite(anchor)) {
                routePoints.add(anchor);
            }
        }

        Vec3 dynamicEnd = FiberOpticLinkSystem.resolveServerSpoolPoint(drone);
        return List.of(FiberOpticCableRenderMath.buildCutInteractionPoints(routePoints, dynamicEnd));
    }

    /**
     * A player who counts as a protected breaker, or who is using a linked monitor for this drone,
     * is governed by the owner setting. Everyone else is governed by the other-players setting.
     */
    static boolean mayPlayerCutCable(ServerLevel level, Entity drone, ServerPlayer player) {
        boolean protectedBreaker = FiberOpticLinkSystem.isProtectedCableBreaker(level, drone, player)
            || SbwCompat.isUsingLinkedMonitorForDrone(player, drone);
        if (protectedBreaker) {
            return AddonConfig.fiberCableCanBeCutByOwner();
        }
        return AddonConfig.fiberCableCanBeCutByOtherPlayers();
    }

    static boolean playerHoldsAllowedCutTool(Player player) {
        if (player == null) {
            return false;
        }
        // When the config does not require the tool, an empty hand is enough.
        if (!AddonConfig.fiberCableCutRequiresShears()) {
            return true;
        }
        return player.m_21205_().m_150930_(Items.f_42574_) || player.m_21206_().m_150930_(Items.f_42574_);
    }

    /**
     * Both revisions must be positive and within 16 of each other. For example, claimed 10 and
     * server 26 pass, but claimed 10 and server 30 fail.
     */
    static boolean isFreshEnough(int claimedRevision, int serverRevision) {
        return claimedRevision > 0
            && serverRevision > 0
            && Math.abs(serverRevision - claimedRevision) <= SERVER_HINT_WINDOW * 2;
    }

    private static boolean hasLineOfSight(ServerLevel level, ServerPlayer player, Vec3 cutPosition) {
        Vec3 eyePosition = player.m_146892_();
        HitResult hitResult = level.m_45547_(new ClipContext(
            eyePosition,
            cutPosition,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        ));
        // Any hit other than a miss falls through to the distance test below.
        if (hitResult == null || hitResult.m_6662_() == HitResult.Type.MISS) {
            return true;
        }

        // Blocked only if a block is hit before the cut point
        double blockDistanceSqr = eyePosition.m_82557_(hitResult.m_82450_());
        double cutDistanceSqr = eyePosition.m_82557_(cutPosition);
        // The small epsilon lets a block hit at the cut point itself count as visible. With the
        // cut 4 blocks away (16 squared), a block hit at 3 blocks (9) returns false.
        return blockDistanceSqr + 0.0001D >= cutDistanceSqr;
    }

    private static boolean isDuplicateRequest(ServerPlayer player, FiberCableCutRequestMessage message, long gameTime) {
        CompoundTag data = player.getPersistentData();
        // With no recorded session there is no earlier request to compare against.
        if (!data.m_128403_(TAG_LAST_CUT_REQUEST_SESSION)) {
            return false;
        }

        long lastTick = data.m_128454_(TAG_LAST_CUT_REQUEST_TICK);
        // For example, last tick 100 and game time 102 give a difference of 2, which is within the
        // window, so a matching session and segment are rejected.
        return gameTime - lastTick <= DUPLICATE_WINDOW_TICKS
            && message.sessionId().equals(data.m_128342_(TAG_LAST_CUT_REQUEST_SESSION))
            && message.claimedSegmentIndex() == data.m_128451_(TAG_LAST_CUT_REQUEST_SEGMENT);
    }

    private static void markRequest(ServerPlayer player, FiberCableCutRequestMessage message, long gameTime) {
        CompoundTag data = player.getPersistentData();
        data.m_128356_(TAG_LAST_CUT_REQUEST_TICK, gameTime);
        data.m_128362_(TAG_LAST_CUT_REQUEST_SESSION, message.sessionId());
        data.m_128405_(TAG_LAST_CUT_REQUEST_SEGMENT, message.claimedSegmentIndex());
    }

    private static void damageHeldShears(ServerPlayer player) {
        // Hands are checked in enum order, and only the first matching stack takes 1 damage, even
        // when both hands hold the item.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_150930_(Items.f_42574_)) {
                stack.m_41622_(1, player, brokenPlayer -> brokenPlayer.m_21190_(hand));
                return;
            }
        }
    }
}
