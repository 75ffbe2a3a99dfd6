package nl.quavovik.sbwdroneconfig;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The fibre link of the drones that carry the spool (Cubed FPV drones). A session starts where a pilot first takes
 * the drone; while it lasts the route is recorded and sent to clients. A cut loses the link for good: the cable stays
 * behind as an abandoned cable and the drone takes no more input.
 */
public final class FiberOpticLinkSystem {
    private static final String TAG_ACTIVE = "sbwdroneconfigFiberLinkActive";
    private static final String TAG_CUT = "sbwdroneconfigFiberLinkCut";
    private static final String TAG_ANCHOR = "sbwdroneconfigFiberAnchor";
    private static final int SNAPSHOT_RESEND_TICKS = 100;

    private FiberOpticLinkSystem() {
    }

    /** Only the Cubed FPV drone itself carries the spool; the drones built on it fly by radio. */
    public static DroneLinkMode getLinkMode(Entity entity) {
        return entity != null && entity.getClass() == CubedFpvDroneEntity.class ? DroneLinkMode.FIBER_OPTIC : DroneLinkMode.WIRELESS;
    }

    public static boolean isFiberSessionActive(Entity drone) {
        return getLinkMode(drone) == DroneLinkMode.FIBER_OPTIC && drone.getPersistentData().m_128471_(TAG_ACTIVE);
    }

    /** Runs the drones' travel hooks (jam, fibre link, vehicle nets) around the level's entity tick; a drone's own travel may run them too. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.level instanceof ServerLevel level) {
            for (Entity entity : level.m_8583_()) {
                if (event.phase == TickEvent.Phase.START) {
                    DroneJammerSystem.beforeDroneTravel(entity);
                    beforeDroneTravel(entity);
                } else {
                    afterDroneTravel(entity);
                    VehicleAntiDroneNetCollisionSystem.tryJamVehicleNet(level, entity);
                }
            }
        }
    }

    /** A drone whose cable was cut takes no input. */
    public static void beforeDroneTravel(Entity drone) {
        if (drone.m_9236_() instanceof ServerLevel level && getLinkMode(drone) == DroneLinkMode.FIBER_OPTIC
                && drone.getPersistentData().m_128471_(TAG_CUT)) {
            SbwCompat.disconnectControllersForDrone(level, drone);
            SbwCompat.resetDroneInput(drone);
        }
    }

    /** Starts the session when a pilot takes the drone, then records the route as it flies. */
    public static void afterDroneTravel(Entity drone) {
        if (!(drone.m_9236_() instanceof ServerLevel) || getLinkMode(drone) != DroneLinkMode.FIBER_OPTIC) {
            return;
        }
        CompoundTag data = drone.getPersistentData();
        if (!data.m_128471_(TAG_ACTIVE)) {
            if (!data.m_128471_(TAG_CUT) && SbwCompat.getDroneControllerPlayer(drone) != null) {
                Vec3 anchor = drone.m_20182_();
                data.m_128379_(TAG_ACTIVE, true);
                data.m_128347_(TAG_ANCHOR + "X", anchor.f_82479_);
                data.m_128347_(TAG_ANCHOR + "Y", anchor.f_82480_);
                data.m_128347_(TAG_ANCHOR + "Z", anchor.f_82481_);
                send(drone, FiberCableRouteState.initialize(drone, FiberOpticCableRenderMath.toRenderAnchor(anchor)));
            }
            return;
        }
        send(drone, FiberCableRouteState.appendIfNeeded(drone, resolveServerSpoolPoint(drone)));
        // Now and then the whole route again, for players who came later or missed an append.
        FiberCableRouteState.SnapshotData snapshot = drone.f_19797_ % SNAPSHOT_RESEND_TICKS == 0 ? FiberCableRouteState.snapshot(drone) : null;
        if (snapshot != null) {
            sendSnapshot(drone, snapshot.sessionId(), snapshot.revision(), snapshot.points());
        }
    }

    public static double getAnchorX(Entity drone) {
        return anchor(drone, "X");
    }

    public static double getAnchorY(Entity drone) {
        return anchor(drone, "Y");
    }

    public static double getAnchorZ(Entity drone) {
        return anchor(drone, "Z");
    }

    private static double anchor(Entity drone, String axis) {
        CompoundTag data = drone.getPersistentData();
        return data.m_128441_(TAG_ANCHOR + axis) ? data.m_128459_(TAG_ANCHOR + axis) : Double.NaN;
    }

    /** Where the cable leaves the drone: the spool's exit on a Cubed FPV drone, else the drone's position. */
    public static Vec3 resolveServerSpoolPoint(Entity drone) {
        return drone instanceof CubedFpvDroneEntity cubed ? CubedFpvFiberSpoolGeometry.cableExitWorldPosition(cubed) : drone.m_20182_();
    }

    /** The owner and the pilot count as the cable's own side. */
    public static boolean isProtectedCableBreaker(ServerLevel level, Entity drone, ServerPlayer player) {
        UUID id = player.m_20148_();
        return id.equals(SbwCompat.resolveDroneOwner(level, drone).uuid()) || id.equals(SbwCompat.getDroneControllerUuid(drone));
    }

    public static boolean cutFiberCableByShears(ServerLevel level, CubedFpvDroneEntity drone, ServerPlayer player, Vec3 cutPosition) {
        if (!isFiberSessionActive(drone)) {
            return false;
        }
        loseLink(level, drone, cutPosition);
        return true;
    }

    /** A net cuts a live cable; returns the message key for the pilot, or null when the drone had no live cable. */
    public static String handleAntiDroneNetCut(ServerLevel level, Entity drone) {
        if (!isFiberSessionActive(drone)) {
            return null;
        }
        loseLink(level, drone, drone.m_20182_());
        return "message.sbwdroneconfig.fiber_cable_cut_by_net";
    }

    private static void loseLink(ServerLevel level, Entity drone, Vec3 cutPosition) {
        UUID sessionId = FiberCableRouteState.sessionId(drone);
        AbandonedFiberCableManager.captureDroneCable(level, drone);
        FiberCableRouteState.ClearData cleared = FiberCableRouteState.clear(drone);
        AddonNetwork.sendToTracking(drone, new FiberCableCutEffectMessage(drone.m_19879_(), sessionId,
                cutPosition.f_82479_, cutPosition.f_82480_, cutPosition.f_82481_));
        AddonNetwork.sendToTracking(drone, new FiberRouteClearMessage(drone.m_20148_(), cleared.sessionId(), cleared.revision()));
        drone.getPersistentData().m_128473_(TAG_ACTIVE);
        drone.getPersistentData().m_128379_(TAG_CUT, true);
        beforeDroneTravel(drone);
    }

    private static void send(Entity drone, FiberCableRouteState.RouteSyncUpdate update) {
        if (update.kind() == FiberCableRouteState.Kind.SNAPSHOT) {
            sendSnapshot(drone, update.sessionId(), update.revision(), update.points());
        } else if (update.kind() == FiberCableRouteState.Kind.APPEND) {
            AddonNetwork.sendToTracking(drone, new FiberRouteAppendMessage(drone.m_20148_(), drone.m_19879_(), update.sessionId(),
                    update.previousRevision(), update.revision(), update.points()));
        }
    }

    private static void sendSnapshot(Entity drone, UUID sessionId, int revision, List<FiberCableRouteState.RoutePoint> points) {
        AddonNetwork.sendToTracking(drone, new FiberRouteSnapshotMessage(drone.m_20148_(), drone.m_19879_(), sessionId, revision, points));
    }
}
