/*
 * On the client, turns a use-key press into a request to cut a fiber cable. init hooks client
 * setup on the mod bus, which then registers this class's static handler on the Forge event bus.
 * On each use-key press with an allowed tool, the camera ray is tested first against active cable
 * routes of live drones and then, only if none is hit, against abandoned cables. The best hit is
 * sent to the server through AddonNetwork, and the normal item use is cancelled. The static
 * lastCutRequestGameTime limits sending to one request per game tick.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Vector3f;

public final class FiberCableCutClient {
    /**
     * Game time of the last request sent; starting at Long.MIN_VALUE means the first press never
     * matches it.
     */
    private static long lastCutRequestGameTime = Long.MIN_VALUE;

    private FiberCableCutClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(FiberCableCutClient::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(FiberCableCutClient.class);
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        // Nothing is sent while there is no player or level, or while client.f_91080_ is set.
        if (client.f_91074_ == null || client.f_91073_ == null || client.f_91080_ != null) {
            return;
        }
        InteractionHand hand = event.getHand();
        if (!holdsAllowedCutTool(client.f_91074_, hand)) {
            return;
        }

        long gameTime = client.f_91073_.m_46467_();
        // Ignores repeat triggers within the same game tick, so one tick sends at most one cut
        // request.
        if (gameTime == lastCutRequestGameTime) {
            return;
        }

        // Live drone cables take priority; abandoned cables are searched only when no live cable
        // is under the ray.
        Optional<ClientCutTarget> target = findTargetedCable(client);
        if (target.isEmpty()) {
            Optional<AbandonedClientCutTarget> abandonedTarget = findTargetedAbandonedCable(client);
            if (abandonedTarget.isEmpty()) {
                return;
            }

            AbandonedClientCutTarget cutTarget = abandonedTarget.get();
            AddonNetwork.sendAbandonedFiberCableCutRequest(new AbandonedFiberCableCutRequestMessage(
                    cutTarget.cableId(),
                    cutTarget.segmentIndex(),
                    cutTarget.hitPosition()
            ));
            // The time is recorded only when a request is actually sent; cancelling stops the held
            // item's normal use, and the hand still swings as feedback.
            lastCutRequestGameTime = gameTime;
            event.setCanceled(true);
            event.setSwingHand(true);
            return;
        }

        ClientCutTarget cutTarget = target.get();
        AddonNetwork.sendFiberCableCutRequest(new FiberCableCutRequestMessage(
                cutTarget.droneEntityId(),
                cutTarget.sessionId(),
                cutTarget.routeRevision(),
                cutTarget.segmentIndex(),
                cutTarget.hitPosition()
        ));
        lastCutRequestGameTime = gameTime;
        event.setCanceled(true);
        event.setSwingHand(true);
    }

    static Optional<ClientCutTarget> findTargetedCable(Minecraft client) {
        if (client == null || client.f_91073_ == null || client.f_91063_ == null) {
            return Optional.empty();
        }

        // Builds the hit-test ray from the camera position along its look vector, limited by the
        // configured reach and cable radius.
        Camera camera = client.f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();
        Vector3f cameraLookVec = camera.m_253058_();
        Vec3 direction = new Vec3(cameraLookVec.x(), cameraLookVec.y(), cameraLookVec.z());

        double reach = AddonConfig.fiberCableCutReach();
        double radius = AddonConfig.fiberCableInteractionRadius();
        ClientLevel level = client.f_91073_;
        ClientCutTarget best = null;

        for (DroneFiberOpticClient.FiberHudState state : DroneFiberOpticClient.renderStates()) {
            // Only drones in fiber-optic link mode with an active fiber session, and with a
            // non-empty active route, are tested.
            if (state == null || state.linkMode() != DroneLinkMode.FIBER_OPTIC || !state.fiberSessionActive()) {
                continue;
            }
            DroneFiberOpticClient.FiberRouteClientState routeState = DroneFiberOpticClient.routeStateFor(state.droneId());
            if (routeState == null || !routeState.active() || routeState.points().isEmpty()) {
                continue;
            }

            Entity entity = DroneFiberOpticClient.findDroneEntity(level, state);
            // The drone entity must be a live CubedFpvDroneEntity, because its spool attachment
            // point closes the cable's polyline.
            if (!(entity instanceof CubedFpvDroneEntity drone) || !drone.m_6084_()) {
                continue;
            }

            // The spool point is taken at the current frame's partial tick, so the tested cable
            // end follows the drone as it is drawn.
            Vec3 spoolPoint = FiberOpticCableRenderMath.toCubedFpvSpoolAttachment(drone, client.m_91296_());
            List<Vec3> hitPoints = java.util.List.of(FiberOpticCableRenderMath.buildCutInteractionPoints(routeState.points(), spoolPoint));
            Optional<FiberCableHitTest.Result> hit = FiberCableHitTest.closestHit(cameraPos, direction, reach, radius, hitPoints);
            if (hit.isEmpty()) {
                continue;
            }

            FiberCableHitTest.Result result = hit.get();
            // Ties are ranked by the distance from the player's eye at the same partial tick, or
            // by the distance along the ray when no player exists.
            double distanceFromPlayer = client.f_91074_ == null
                    ? result.distanceFromOrigin()
                    : client.f_91074_.m_20299_(client.m_91296_()).m_82554_(result.closestPointOnCable());
            ClientCutTarget candidate = new ClientCutTarget(
                    state.droneEntityId(),
                    routeState.sessionId(),
                    routeState.revision(),
                    result.segmentIndex(),
                    result.closestPointOnCable(),
                    result.distanceFromRay(),
                    distanceFromPlayer
            );

            // Lowest distance from the ray wins, and an exact tie goes to the hit nearer the
            // player. Example: hits at 0.10 from the ray, 3 and 5 blocks from the player, resolve
            // to the 3-block one.
            if (best == null) {
                best = candidate;
                continue;
            }
            if (candidate.distanceFromRay() < best.distanceFromRay()
                    || (candidate.distanceFromRay() == best.distanceFromRay()
                    && candidate.distanceFromPlayer() < best.distanceFromPlayer())) {
                best = candidate;
            }
        }

        return Optional.ofNullable(best);
    }

    static Optional<AbandonedClientCutTarget> findTargetedAbandonedCable(Minecraft client) {
        if (client == null || client.f_91073_ == null || client.f_91063_ == null) {
            return Optional.empty();
        }

        Camera camera = client.f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();
        Vector3f cameraLookVec = camera.m_253058_();
        Vec3 direction = new Vec3(cameraLookVec.x(), cameraLookVec.y(), cameraLookVec.z());

        double reach = AddonConfig.fiberCableCutReach();
        double radius = AddonConfig.fiberCableInteractionRadius();
        AbandonedClientCutTarget best = null;

        for (AbandonedFiberCableData.CableRecord cable : AbandonedFiberCableClient.cables()) {
            // An abandoned cable needs at least two points, since its last point stands in for the
            // spool end.
            if (cable == null || cable.points().size() < 2) {
                continue;
            }

            java.util.List<Vec3> routePoints = cable.points();
            // The last point is passed as the fixed end and the rest as the route; for points p0,
            // p1, p2 the route is p0, p1 and the end is p2.
            Vec3 staticEndPoint = routePoints.get(routePoints.size() - 1);

            java.util.List<Vec3> hitPoints = java.util.List.of(FiberOpticCableRenderMath.buildCutInteractionPoints(
                    routePoints.subList(0, routePoints.size() - 1), staticEndPoint));
            Optional<FiberCableHitTest.Result> hit = FiberCableHitTest.closestHit(cameraPos, direction, reach, radius, hitPoints);
            if (hit.isEmpty()) {
                continue;
            }

            FiberCableHitTest.Result result = hit.get();
            double distanceFromPlayer = client.f_91074_ == null
                    ? result.distanceFromOrigin()
                    : client.f_91074_.m_20299_(client.m_91296_()).m_82554_(result.closestPointOnCable());
            AbandonedClientCutTarget candidate = new AbandonedClientCutTarget(
                    cable.cableId(),
                    result.segmentIndex(),
                    result.closestPointOnCable(),
                    result.distanceFromRay(),
                    distanceFromPlayer
            );

            if (best == null) {
                best = candidate;
                continue;
            }
            if (candidate.distanceFromRay() < best.distanceFromRay()
                    || (candidate.distanceFromRay() == best.distanceFromRay()
                    && candidate.distanceFromPlayer() < best.distanceFromPlayer())) {
                best = candidate;
            }
        }

        return Optional.ofNullable(best);
    }

    private static boolean holdsAllowedCutTool(LocalPlayer player, InteractionHand hand) {
        // With shears not required, any hand may cut, as the server then allows.
        return player != null && hand != null
                && (!AddonConfig.fiberCableCutRequiresShears() || player.m_21120_(hand).m_150930_(Items.f_42574_));
    }

    /**
     * Carries the session id and route revision alongside the segment, so the server can compare
     * the request with its current route; the two distances only rank candidates here and are not
     * sent.
     */
    record ClientCutTarget(
            int droneEntityId,
            UUID sessionId,
            int routeRevision,
            int segmentIndex,
            Vec3 hitPosition,
            double distanceFromRay,
            double distanceFromPlayer
    ) {
    }

    /**
     * Same ranking fields as ClientCutTarget, but an abandoned cable is named by its cable id
     * instead of a drone, session and revision.
     */
    record AbandonedClientCutTarget(
            UUID cableId,
            int segmentIndex,
            Vec3 hitPosition,
            double distanceFromRay,
            double distanceFromPlayer
    ) {
    }
}
