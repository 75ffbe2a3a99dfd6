package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** The client's copy of the live fibre routes, filled by the route messages; read by the cable renderer, the cutter and the HUDs. */
public final class DroneFiberOpticClient {
    private static final Map<UUID, FiberRouteClientState> ROUTES = new LinkedHashMap<>();
    private static String lastRenderNote;
    private static ClientLevel lastLevel;

    private DroneFiberOpticClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(DroneFiberOpticClient::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(DroneFiberOpticClient.class);
    }

    /** Out of the world or in another level the copy is dropped, as is a route whose drone is gone; the server's next snapshot brings live ones back. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || lastLevel != minecraft.f_91073_) {
            ROUTES.clear();
            lastLevel = minecraft.f_91074_ == null ? null : minecraft.f_91073_;
            return;
        }
        ROUTES.values().removeIf(route -> findDroneEntity(lastLevel, route.droneEntityId(), route.droneId()) == null);
    }

    public record FiberHudState(UUID droneId, int droneEntityId, DroneLinkMode linkMode, boolean fiberSessionActive,
                                double anchorX, double anchorY, double anchorZ, double cableLength) {
    }

    /** A kept route is always active: a cleared or cut one is dropped. */
    public record FiberRouteClientState(UUID droneId, int droneEntityId, UUID sessionId, int revision, boolean active, List<Vec3> points) {
    }

    /** One state per drone with a live route; its anchor is the route's first point. */
    public static Collection<FiberHudState> renderStates() {
        List<FiberHudState> states = new ArrayList<>();
        for (FiberRouteClientState route : ROUTES.values()) {
            if (route.points().isEmpty()) {
                continue;
            }
            Vec3 anchor = route.points().get(0);
            double length = 0.0D;
            for (int i = 1; i < route.points().size(); i++) {
                length += route.points().get(i - 1).m_82554_(route.points().get(i));
            }
            states.add(new FiberHudState(route.droneId(), route.droneEntityId(), DroneLinkMode.FIBER_OPTIC, true,
                    anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, length));
        }
        return states;
    }

    public static FiberRouteClientState routeStateFor(UUID droneId) {
        return ROUTES.get(droneId);
    }

    public static Entity findDroneEntity(ClientLevel level, FiberHudState state) {
        return state == null ? null : findDroneEntity(level, state.droneEntityId(), state.droneId());
    }

    private static Entity findDroneEntity(ClientLevel level, int droneEntityId, UUID droneId) {
        Entity entity = level == null ? null : level.m_6815_(droneEntityId);
        return entity != null && entity.m_20148_().equals(droneId) ? entity : null;
    }

    public static List<Vec3> routePointsFor(FiberHudState state) {
        FiberRouteClientState route = state == null ? null : ROUTES.get(state.droneId());
        return route == null ? List.of() : route.points();
    }

    /** Logs the renderer's outcome when it changes, while cable debugging is on. */
    public static void updateRenderDebugState(boolean rendererActive, boolean cableRendered, String note) {
        String current = rendererActive + "/" + cableRendered + "/" + note;
        if (AddonConfig.debugFiberCableRender() && !current.equals(lastRenderNote)) {
            SbwDroneRangeConfig.LOGGER.info("Fiber cable render active={} rendered={} note={}", rendererActive, cableRendered, note);
        }
        lastRenderNote = current;
    }

    /** The cut cable goes at once (the server's clear follows) and the snap is heard at the cut. */
    public static void handleCutEffect(FiberCableCutEffectMessage message) {
        ROUTES.values().removeIf(route -> route.droneEntityId() == message.droneEntityId() && route.sessionId().equals(message.sessionId()));
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            level.m_7785_(message.x(), message.y(), message.z(), SoundEvents.f_12374_, SoundSource.PLAYERS, 1.0F, 1.4F, false);
        }
    }

    public static void handleRouteSnapshot(FiberRouteSnapshotMessage message) {
        // Recorded so the next tick sees no level change and keeps the route just sent.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            lastLevel = level;
        }
        ROUTES.put(message.droneId(), new FiberRouteClientState(message.droneId(), message.droneEntityId(), message.sessionId(),
                message.revision(), true, toVec3(message.points(), new ArrayList<>())));
    }

    /** An append counts only on the exact revision it builds on; otherwise the copy waits for the next snapshot. */
    public static void handleRouteAppend(FiberRouteAppendMessage message) {
        FiberRouteClientState route = ROUTES.get(message.droneId());
        if (route == null || !route.sessionId().equals(message.sessionId()) || route.revision() != message.previousRevision()) {
            return;
        }
        ROUTES.put(message.droneId(), new FiberRouteClientState(route.droneId(), message.droneEntityId(), route.sessionId(),
                message.revision(), true, toVec3(message.points(), new ArrayList<>(route.points()))));
    }

    public static void handleRouteClear(FiberRouteClearMessage message) {
        FiberRouteClientState route = ROUTES.get(message.droneId());
        if (route != null && Objects.equals(route.sessionId(), message.sessionId())) {
            ROUTES.remove(message.droneId());
        }
    }

    /** The spool module sits on the drones that fly on fibre. */
    public static boolean hasFiberSpoolModule(CubedFpvDroneEntity drone) {
        return FiberOpticLinkSystem.getLinkMode(drone) == DroneLinkMode.FIBER_OPTIC;
    }

    public static boolean isFiberHudActiveFor(UUID droneId) {
        return ROUTES.containsKey(droneId);
    }

    private static List<Vec3> toVec3(List<FiberCableRouteState.RoutePoint> points, List<Vec3> into) {
        for (FiberCableRouteState.RoutePoint point : points) {
            into.add(point.toVec3());
        }
        return List.copyOf(into);
    }
}
