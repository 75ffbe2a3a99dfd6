/*
 * Flies Cubed FPV drones on a fibre link around x 200..310 and checks the cable route the server
 * records, the copy the client keeps and draws, and the ways the cable is cut or jammed. A test
 * spawns and links a drone through flyFibreDrone, which also stores it in the drone field, and
 * moves it a block per tick with flyFibreDroneOn. It then aims Dev at the cable before drawing a
 * frame or firing the use key. Config values are changed by spec path and reset in finally blocks.
 * Dev's place, look and held item, and the ids of saved cables, are taken before each test, and
 * cables the test added are removed from the level data and the client afterwards.
 */
package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.init.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FiberOpticTest {
    private final StandInHost host = TestHost.get();
    private final ServerPlayer dev = host.player();
    private final ServerLevel level = host.level();
    /**
     * Dev's place, look and main-hand item before the test, put back by restore.
     */
    private Vec3 devPos;
    private float devYaw, devPitch;
    private ItemStack devMainHand;
    /**
     * The drone spawned most recently, passed to m_146870_ after the test. The net test does this
     * to its first drone itself before spawning a second.
     */
    private Entity drone;
    /**
     * Ids of abandoned cables saved before the test, so restore removes only the ones the test
     * created.
     */
    private List<UUID> cablesBefore;

    @BeforeEach
    void remember() {
        cablesBefore = AbandonedFiberCableData.get(level).records().stream().map(AbandonedFiberCableData.CableRecord::cableId).toList();
        devPos = dev.m_20182_();
        devYaw = dev.m_146908_();
        devPitch = dev.m_146909_();
        devMainHand = dev.m_21205_();
    }

    @AfterEach
    void restore() {
        if (drone != null) {
            drone.m_146870_();
        }
        dev.m_7678_(devPos.f_82479_, devPos.f_82480_, devPos.f_82481_, devYaw, devPitch);
        dev.m_21008_(InteractionHand.MAIN_HAND, devMainHand);
        AbandonedFiberCableData data = AbandonedFiberCableData.get(level);
        // Cables missing from the snapshot are removed from the saved data. The client is then
        // handed a sync built from what remains, so its copy matches the server again.
        data.records().stream().filter(cable -> !cablesBefore.contains(cable.cableId())).forEach(cable -> data.removeCable(cable.cableId()));
        AbandonedFiberCableClient.handleSync(new AbandonedFiberCableSyncMessage(true, List.copyOf(data.records())));
        host.tick();
    }

    @SuppressWarnings("unchecked")
    private static <T> ForgeConfigSpec.ConfigValue<T> config(String path) {
        // Looks a config value up by its dotted spec path. The cast is unchecked, so a wrong type
        // parameter fails only when the value is used.
        return (ForgeConfigSpec.ConfigValue<T>) AddonConfig.SPEC.getValues().get(path);
    }

    /** Spawns a Cubed FPV drone at (x, 64, z), has Dev take it, and flies it through the waypoints a block per tick. */
    private CubedFpvDroneEntity flyFibreDrone(double x, double z, double[]... waypoints) {
        // The drone is placed at y 64, stored in drone for cleanup, and linked by the monitor in
        // Dev's hand. One tick passes before the first move.
        CubedFpvDroneEntity cubed = (CubedFpvDroneEntity) AddonEntities.CUBED_FPV_DRONE.get().m_20615_(level);
        cubed.m_6034_(x, 64.0D, z);
        level.m_7967_(cubed);
        drone = cubed;
        dev.m_21008_(InteractionHand.MAIN_HAND, TestHost.linkedMonitor(cubed, true));
        host.tick();
        flyFibreDroneOn(cubed, waypoints);
        return cubed;
    }

    private static List<Vec3> serverRoute(Entity drone) {
        // Turns the route points kept on the drone entity into Vec3, for comparison with the
        // client's list.
        return FiberCableRouteState.readPoints(drone).stream().map(FiberCableRouteState.RoutePoint::toVec3).toList();
    }

    /** Puts Dev at from, looking at target, and lets the client frame follow. */
    private void aim(Vec3 from, Vec3 target) {
        // d runs from Dev's eyes to the target. Yaw is atan2(-dx, dz) in degrees, so looking along
        // +Z gives 0, and pitch is the negated elevation, so looking down is positive. From
        // (233.5, 64, 4.5) to (233.5, 64, 0.5), dz = -4 and dx = -0.0 give yaw -180 and a small
        // downward pitch.
        Vec3 d = target.m_82546_(from.m_82520_(0.0D, dev.m_20192_(), 0.0D));
        float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
        dev.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, yaw, pitch);
        host.tick();
        host.client().f_91063_.m_109089_(1.0F, 0L, new PoseStack());
    }

    private boolean useShears() {
        return use(new ItemStack(Items.f_42574_));
    }

    private boolean use(ItemStack held) {
        dev.m_21008_(InteractionHand.MAIN_HAND, held);
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(true, InteractionHand.MAIN_HAND);
        // Posted as the main-hand use key. True means a handler cancelled the event, which the
        // tests read as the addon taking the use.
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled();
    }

    private int leashVerticesDrawn() {
        // The recorded draws are cleared first, so the count covers only this frame. A frame with
        // no entry for the render type counts as 0.
        MultiBufferSource.BufferSource buffers = host.client().m_91269_().m_110104_();
        buffers.drawn.clear();
        host.renderFrame();
        return buffers.drawn.getOrDefault(RenderType.m_110475_(), List.of()).size();
    }

    private List<UUID> clientAbandonedCables() {
        return AbandonedFiberCableClient.cables().stream().map(AbandonedFiberCableData.CableRecord::cableId).toList();
    }

    @Test
    void theRouteIsRecordedCompactedAndKeptOnTheClient() {
        // A 10-block straight run along +X. The anchor is the launch point lifted 0.05 to y 64.05,
        // and only it and the newest point are kept.
        CubedFpvDroneEntity cubed = flyFibreDrone(200.5D, 0.5D, new double[] {210.5D, 0.5D});
        assertTrue(FiberOpticLinkSystem.isFiberSessionActive(cubed));
        List<Vec3> route = serverRoute(cubed);
        assertEquals(new Vec3(200.5D, 64.05D, 0.5D), route.get(0), "the anchor is the launch block");
        assertEquals(2, route.size(), "a straight run keeps the anchor and the newest point");
        DroneFiberOpticClient.FiberRouteClientState client = DroneFiberOpticClient.routeStateFor(cubed.m_20148_());
        assertEquals(route, client.points());

        // The maximum is 4 only while the zigzag is flown and is put back in finally even if a
        // tick throws. The route must then be compacted to 4 points still starting at the anchor,
        // and the client must hold the same points and revision.
        ForgeConfigSpec.ConfigValue<Integer> maximum = config("fiberRoute.fiberRouteMaximumPoints");
        maximum.set(4);
        try {
            flyFibreDroneOn(cubed, new double[] {210.5D, 8.5D}, new double[] {216.5D, 8.5D}, new double[] {216.5D, 16.5D},
                    new double[] {222.5D, 16.5D}, new double[] {222.5D, 24.5D});
        } finally {
            maximum.set(maximum.getDefault());
        }
        route = serverRoute(cubed);
        assertEquals(4, route.size(), "compacted to the configured maximum");
        assertEquals(new Vec3(200.5D, 64.05D, 0.5D), route.get(0));
        client = DroneFiberOpticClient.routeStateFor(cubed.m_20148_());
        assertEquals(route, client.points());
        assertEquals(FiberCableRouteState.revision(cubed), client.revision());
    }

    private void flyFibreDroneOn(CubedFpvDroneEntity cubed, double[]... waypoints) {
        for (double[] waypoint : waypoints) {
            // Every waypoint is at y 64. The drone moves one block along the unit direction per
            // tick, or straight onto the waypoint once within a block, until it is within 1e-6 of
            // it. From 210.5 to 216.5 that takes six ticks.
            Vec3 to = new Vec3(waypoint[0], 64.0D, waypoint[1]);
            while (cubed.m_20182_().m_82554_(to) > 1.0E-6D) {
                Vec3 step = to.m_82546_(cubed.m_20182_());
                cubed.m_146884_(step.m_82553_() > 1.0D ? cubed.m_20182_().m_82549_(step.m_82541_()) : to);
                cubed.m_20256_(Vec3.f_82478_);
                host.tick();
            }
        }
    }

    @Test
    void clientsDrawLiveCablesWithinTheConfiguredDistanceAndCount() {
        // Dev stands 4 blocks from the middle of the cable and looks at it, so some vertices must
        // be drawn.
        flyFibreDrone(230.5D, 0.5D, new double[] {236.5D, 0.5D});
        aim(new Vec3(233.5D, 64.0D, 4.5D), new Vec3(233.5D, 64.0D, 0.5D));
        assertTrue(leashVerticesDrawn() > 0);

        // With the visible count at 0 nothing is drawn. The default is restored in finally.
        ForgeConfigSpec.ConfigValue<Integer> count = config("fiberCable.maxVisibleFiberCables");
        count.set(0);
        try {
            assertEquals(0, leashVerticesDrawn());
        } finally {
            count.set(count.getDefault());
        }
        // From 400 blocks away, with the count back at its default, nothing is drawn.
        aim(new Vec3(233.5D, 64.0D, 400.5D), new Vec3(233.5D, 64.0D, 0.5D));
        assertEquals(0, leashVerticesDrawn(), "beyond the render distance");
    }

    @Test
    void aRouteWhoseDroneIsGoneWithoutAClearIsNoLongerDrawn() {
        // Removing the drone entity, with no explicit route clear, must still drop the client's
        // route state after a tick and stop the drawing.
        CubedFpvDroneEntity cubed = flyFibreDrone(290.5D, 0.5D, new double[] {296.5D, 0.5D});
        aim(new Vec3(293.5D, 64.0D, 4.5D), new Vec3(293.5D, 64.0D, 0.5D));
        assertTrue(leashVerticesDrawn() > 0);
        cubed.m_146870_();
        host.tick();
        assertNull(DroneFiberOpticClient.routeStateFor(cubed.m_20148_()));
        assertEquals(0, leashVerticesDrawn());
    }

    @Test
    void shearsCutALiveCableWhichStaysBehindAsAnAbandonedCable() {
        CubedFpvDroneEntity cubed = flyFibreDrone(240.5D, 0.5D, new double[] {246.5D, 0.5D});
        int abandoned = AbandonedFiberCableData.get(level).records().size();
        // Aimed 0.1 above the cable at x 243.5, halfway along the 240.5..246.5 run.
        aim(new Vec3(243.5D, 64.0D, 3.5D), new Vec3(243.5D, 64.1D, 0.5D));

        // The cut consumes the use, ends the fibre session, drops the client route, adds exactly
        // one abandoned cable and puts 1 into the held item's Damage tag.
        assertTrue(useShears(), "the use is taken by the cut");
        assertFalse(FiberOpticLinkSystem.isFiberSessionActive(cubed), "the link is lost");
        assertNull(DroneFiberOpticClient.routeStateFor(cubed.m_20148_()));
        assertEquals(abandoned + 1, AbandonedFiberCableData.get(level).records().size());
        assertEquals(1, dev.m_21205_().m_41783_().m_128451_("Damage"));

        // Relinking with a fresh in-use monitor starts no session within five ticks, and Using is
        // cleared on the held monitor.
        dev.m_21008_(InteractionHand.MAIN_HAND, TestHost.linkedMonitor(cubed, true));
        host.tick(5);
        assertFalse(FiberOpticLinkSystem.isFiberSessionActive(cubed), "a cut drone takes no pilot again");
        assertFalse(dev.m_21205_().m_41783_().m_128471_("Using"));
    }

    @Test
    void aCutRequestThatFailsACheckChangesNothing() {
        CubedFpvDroneEntity cubed = flyFibreDrone(250.5D, 0.5D, new double[] {256.5D, 0.5D});
        aim(new Vec3(253.5D, 64.0D, 3.5D), new Vec3(253.5D, 64.1D, 0.5D));
        // Session id and revision are read so that each request differs from a valid one in a
        // single field: first a random session id, then segment 5 instead of 0.
        UUID session = FiberCableRouteState.sessionId(cubed);
        int revision = FiberCableRouteState.revision(cubed);
        dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
        Vec3 hit = new Vec3(253.5D, 64.1D, 0.5D);

        AddonNetwork.sendFiberCableCutRequest(new FiberCableCutRequestMessage(cubed.m_19879_(), UUID.randomUUID(), revision, 0, hit));
        AddonNetwork.sendFiberCableCutRequest(new FiberCableCutRequestMessage(cubed.m_19879_(), session, revision, 5, hit));
        // The third request is valid except for a block set at (253, 64, 2), between Dev at z 3.5
        // and the cable at z 0.5. The block is replaced again in finally whatever happens.
        level.m_7731_(new BlockPos(253, 64, 2), Blocks.f_50069_.m_49966_(), 3);
        try {
            AddonNetwork.sendFiberCableCutRequest(new FiberCableCutRequestMessage(cubed.m_19879_(), session, revision, 0, hit));
        } finally {
            level.m_7731_(new BlockPos(253, 64, 2), Blocks.f_50016_.m_49966_(), 3);
        }
        assertTrue(FiberOpticLinkSystem.isFiberSessionActive(cubed), "wrong session, wrong segment, no line of sight");
        assertNotNull(DroneFiberOpticClient.routeStateFor(cubed.m_20148_()));
        // m_41768_ must stay false on the held shears. With shears required, an empty hand's use
        // is not cancelled.
        assertFalse(dev.m_21205_().m_41768_(), "the shears are not worn");
        assertFalse(use(ItemStack.f_41583_), "a bare hand does not cut while shears are required");
        assertTrue(FiberOpticLinkSystem.isFiberSessionActive(cubed));
    }

    @Test
    void withShearsNotRequiredABareHandCuts() {
        CubedFpvDroneEntity cubed = flyFibreDrone(300.5D, 0.5D, new double[] {306.5D, 0.5D});
        aim(new Vec3(303.5D, 64.0D, 3.5D), new Vec3(303.5D, 64.1D, 0.5D));
        // With fiberCableCutRequiresShears false, an empty hand's use is cancelled and cuts the
        // cable. The setting is restored in finally.
        ForgeConfigSpec.ConfigValue<Boolean> requiresShears = config("fiberCable.fiberCableCutRequiresShears");
        requiresShears.set(false);
        try {
            assertTrue(use(ItemStack.f_41583_));
        } finally {
            requiresShears.set(requiresShears.getDefault());
        }
        assertFalse(FiberOpticLinkSystem.isFiberSessionActive(cubed));
    }

    @Test
    void abandonedCablesAreSavedSyncedDrawnAndCutWithShears() {
        CubedFpvDroneEntity cubed = flyFibreDrone(260.5D, 0.5D, new double[] {266.5D, 0.5D});
        // The net jam cuts the cable, and the test takes the last record in the data's order as
        // the cable the jam created.
        assertTrue(AntiDroneNetEffectSystem.jamDrone(level, cubed, null, "test"));
        AbandonedFiberCableData.CableRecord cable = List.copyOf(AbandonedFiberCableData.get(level).records())
                .get(AbandonedFiberCableData.get(level).records().size() - 1);
        assertTrue(clientAbandonedCables().contains(cable.cableId()), "sent to the players of the level");

        // After the write and reload through m_8895_(), the cable looked up by its id must have
        // the same points.
        level.m_8895_().m_78151_();
        level.m_8895_().reloadStandIn();
        assertEquals(cable.points(), AbandonedFiberCableData.get(level).cable(cable.cableId()).points(), "kept across save and load");

        // Each empty sync wipes the client list so the next arrival shows. The login event resends
        // first, and 20 ticks, one second at 20 ticks a second, resend again.
        AbandonedFiberCableClient.handleSync(new AbandonedFiberCableSyncMessage(true, List.of()));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev));
        assertTrue(clientAbandonedCables().contains(cable.cableId()), "sent on login");
        AbandonedFiberCableClient.handleSync(new AbandonedFiberCableSyncMessage(true, List.of()));
        host.tick(20);
        assertTrue(clientAbandonedCables().contains(cable.cableId()), "and again a second later");

        // Aimed at the abandoned cable, the client draws it, and shears remove it from both the
        // saved data and the client list.
        aim(new Vec3(263.5D, 64.0D, 3.5D), new Vec3(263.5D, 64.1D, 0.5D));
        assertTrue(leashVerticesDrawn() > 0, "drawn by the client");
        assertTrue(useShears());
        assertNull(AbandonedFiberCableData.get(level).cable(cable.cableId()));
        assertFalse(clientAbandonedCables().contains(cable.cableId()));
    }

    @Test
    void theNetCutsAFibreCableAndDisconnectsAnyOtherDroneOnceWithinTheCooldown() {
        // The net cut turns a fibre session into one more abandoned cable, sets the down flag in
        // the drone's persistent data and tells Dev on the action bar. A second jam of the same
        // drone within the cooldown returns false.
        CubedFpvDroneEntity cubed = flyFibreDrone(270.5D, 0.5D, new double[] {274.5D, 0.5D});
        int abandoned = AbandonedFiberCableData.get(level).records().size();
        dev.actionBarMessages.clear();
        assertTrue(AntiDroneNetEffectSystem.jamDrone(level, cubed, null, "test"));
        assertFalse(FiberOpticLinkSystem.isFiberSessionActive(cubed));
        assertEquals(abandoned + 1, AbandonedFiberCableData.get(level).records().size());
        assertTrue(cubed.getPersistentData().m_128471_("down"), "it falls");
        assertEquals("Anti-drone net cut the fibre cable: link lost", dev.actionBarMessages.get(0).getString());
        assertFalse(AntiDroneNetEffectSystem.jamDrone(level, cubed, null, "test"), "not twice within the cooldown");
        cubed.m_146870_();

        // A plain SBW drone at y 66 with velocity (0.3, 0.2, 0), linked and ticked once.
        Entity wireless = ModEntities.DRONE.get().m_20615_(level);
        wireless.m_6034_(280.5D, 66.0D, 0.5D);
        level.m_7967_(wireless);
        drone = wireless;
        dev.m_21008_(InteractionHand.MAIN_HAND, TestHost.linkedMonitor(wireless, true));
        wireless.m_20256_(new Vec3(0.3D, 0.2D, 0.0D));
        host.tick();
        dev.actionBarMessages.clear();
        // Jamming it clears Using on Dev's monitor, zeroes the x velocity and leaves the y
        // velocity at zero or below.
        assertTrue(AntiDroneNetEffectSystem.jamDrone(level, wireless, null, "test"));
        assertFalse(dev.m_21205_().m_41783_().m_128471_("Using"), "control disconnected");
        assertEquals(0.0D, wireless.m_20184_().f_82479_);
        assertTrue(wireless.m_20184_().f_82480_ <= 0.0D);
        assertEquals("Anti-drone net: drone connection lost", dev.actionBarMessages.get(0).getString());
    }
}
