/*
 * Drives the anti-drone net features end to end through the test host. It presses use as the
 * client would, sends confirm messages straight to NetBulkPlacementServer, runs /sbw commands,
 * ticks the world and renders frames, then checks blocks, inventory, action-bar text and drawn
 * vertices. setUp lays a floor at y 63 over x 600..640 and empties the inventory; tearDown clears
 * x 600..640, y 63..70 and restores the player. Each test keeps to its own x band so leftovers do
 * not collide, and several end an open selection with a sneak use.
 */
package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.List;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.Entity;
import net.minecraft.resources.ResourceLocation;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Anti-drone nets: bulk placement, /sbw net undo, the render layers and the vehicle net. Works at x 600..699. */
class AntiDroneNetTest {
    /**
     * The z of the single-row walls; the carpet selection spans z -1..1 and the tall wall sits on
     * z = 1.
     */
    private static final int Z = 0;
    /**
     * One host serves every test, so world and player state carry over unless setUp and tearDown
     * undo it.
     */
    private final StandInHost host = TestHost.get();
    private ServerPlayer player;
    private ServerLevel level;
    /**
     * The position and flag are saved in setUp and put back in tearDown.
     */
    private Vec3 home;
    private boolean instabuild;

    @BeforeEach
    void setUp() {
        player = host.player();
        level = host.level();
        for (int x = 600; x <= 640; x++) {
            for (int z = -2; z <= 2; z++) {
                // The floor at y 63 is what useAt looks down at from y 64, and the ground the
                // carpet checks below rely on.
                level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
            }
        }
        home = player.m_20182_();
        instabuild = player.m_150110_().f_35937_;
        player.m_150109_().f_35974_.clear();
        // The flag is turned off so the player is the survival player the test names describe:
        // placements take items and refunds can be counted.
        player.m_150110_().f_35937_ = false;
        // Clears the recorded messages so lastActionBar only sees what this test causes.
        player.chatMessages.clear();
        player.actionBarMessages.clear();
    }

    @AfterEach
    void tearDown() {
        // Reaches y 70, which covers the two-high walls on y 64..65; the tall wall in the per-tick
        // test clears its own higher cells.
        for (int x = 600; x <= 640; x++) {
            for (int y = 63; y <= 70; y++) {
                for (int z = -2; z <= 2; z++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        player.m_150109_().f_35974_.clear();
        // Stops any sneaking that useAt left on.
        player.m_20260_(false);
        player.m_150110_().f_35937_ = instabuild;
        player.m_7678_(home.f_82479_, home.f_82480_, home.f_82481_, 0.0F, 0.0F);
        host.tick();
    }

    /** Stands the player over (x, z) looking straight down and presses use, sneaking or not, as the client does: main hand, then off hand. */
    private boolean useAt(double x, double z, boolean sneaking) {
        // Pitch 90 looks straight down, so the aim is the floor cell under (x, z).
        player.m_7678_(x, 64, z, 0.0F, 90.0F);
        player.m_20260_(sneaking);
        // The tick lets the new position and sneak state take effect before the key event is
        // posted.
        host.tick();
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(true, hand);
            // post returns true when a handler cancels the event, which marks a use the mod took
            // over; false means vanilla handling goes on.
            if (MinecraftForge.EVENT_BUS.post(event)) {
                // Stops at the first hand consumed, so the off hand is tried only when the main
                // hand was not taken.
                return true;
            }
        }
        return false;
    }

    private String lastActionBar() {
        List<Component> bar = player.actionBarMessages;
        // An empty string when nothing was shown, so equality checks fail instead of throwing.
        return bar.isEmpty() ? "" : bar.get(bar.size() - 1).getString();
    }

    private void hold(NetBulkPlacementKind kind, int count) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(kind.item(), count));
    }

    private int netsInInventory(NetBulkPlacementKind kind) {
        return player.m_150109_().f_35974_.stream().filter(kind::matches).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void sneakUseThenUseThenUseBuildsAWallFromTheSurvivalPlayersItems() {
        hold(NetBulkPlacementKind.ANTI_DRONE_NET, 20);
        level.m_7731_(new BlockPos(606, 64, Z), Blocks.f_50069_.m_49966_(), 3);
        assertFalse(useAt(603.5, 0.5, false), "a plain use with no selection stays vanilla");
        // Sneaking with nets in hand and no selection sets the first corner at the aimed cell.
        assertTrue(useAt(603.5, 0.5, true));
        assertEquals("Net corner 1 set", lastActionBar());
        assertTrue(useAt(606.5, 0.5, false));
        assertTrue(lastActionBar().startsWith("Net corner 2 set"));
        // Skipping is off by default, and the blocked-refusal test relies on that; it is turned on
        // only for the confirming use and reset in finally.
        config("netBulkPlacementSkipBlocked", true);
        try {
            // A third plain use, with both corners set, confirms the wall.
            assertTrue(useAt(606.5, 0.5, false));
        } finally {
            config("netBulkPlacementSkipBlocked", null);
        }
        // Wall x 603..606 at y 64..65 on z = 0; the stone at (606, 64) is skipped.
        BlockState placed = level.m_8055_(new BlockPos(603, 64, Z));
        assertTrue(placed.m_60713_(AddonBlocks.ANTI_DRONE_NET.get()));
        assertTrue(placed.m_61143_(BlockStateProperties.f_61369_) && placed.m_61143_(BlockStateProperties.f_61371_));
        assertFalse(placed.m_61143_(BlockStateProperties.f_61368_));
        assertTrue(level.m_8055_(new BlockPos(606, 65, Z)).m_60713_(AddonBlocks.ANTI_DRONE_NET.get()));
        assertTrue(level.m_8055_(new BlockPos(606, 64, Z)).m_60713_(Blocks.f_50069_));
        // 4 columns (603..606) by 2 rows is 8 cells, less the skipped stone gives 7 placed,
        // leaving 20 - 7 = 13.
        assertEquals(20 - 7, netsInInventory(NetBulkPlacementKind.ANTI_DRONE_NET));
        // Searches every message, not just the last, since other text may follow on the action
        // bar.
        assertTrue(player.actionBarMessages.stream().anyMatch(m -> m.getString().equals("Placed 7 nets / 1 skipped")));
    }

    @Test
    void aNetInTheOffHandSetsBothCorners() {
        // Only the off hand holds nets, so useAt's second pass over the hands is the one that
        // finds them.
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(NetBulkPlacementKind.ANTI_DRONE_NET.item(), 10));
        try {
            assertTrue(useAt(607.5, 0.5, true));
            assertTrue(useAt(608.5, 0.5, false));
            assertTrue(lastActionBar().startsWith("Net corner 2 set"));
            // A sneak use with both corners set drops the selection so it does not reach later
            // tests; its result is not checked.
            useAt(608.5, 0.5, true);
        } finally {
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        }
    }

    @Test
    void sneakUseWhileSelectingCancels() {
        hold(NetBulkPlacementKind.ANTI_DRONE_NET, 10);
        // Sets the first corner; the next sneak use cancels instead of setting a corner.
        useAt(610.5, 0.5, true);
        assertTrue(useAt(612.5, 0.5, true));
        assertEquals("Net selection cancelled", lastActionBar());
        assertFalse(useAt(612.5, 0.5, false), "with the selection gone a plain use is vanilla again");
        // Nothing was placed at the first corner.
        assertTrue(level.m_8055_(new BlockPos(610, 64, Z)).m_60795_());
    }

    @Test
    void theSecondCornerIsPreviewedGreenWhereANetFitsAndRedWhereItIsBlocked() {
        hold(NetBulkPlacementKind.ANTI_DRONE_NET, 10);
        // Stone in one of the two selected cells gives the preview one blocked cell and one free
        // cell.
        level.m_7731_(new BlockPos(616, 64, Z), Blocks.f_50069_.m_49966_(), 3);
        useAt(615.5, 0.5, true);
        useAt(616.5, 0.5, false);
        MultiBufferSource.BufferSource buffers = host.client().m_91269_().m_110104_();
        // Drops what earlier frames recorded so only this frame's vertices are checked.
        buffers.drawn.clear();
        host.renderFrame();
        List<BufferBuilder.Vertex> lines = buffers.drawn.get(RenderType.m_110504_());
        assertTrue(lines.stream().anyMatch(v -> v.red() == 255 && v.green() < 50), "a red box for the stone");
        assertTrue(lines.stream().anyMatch(v -> v.green() == 255 && v.red() < 50), "green boxes for the free cells");
        useAt(616.5, 0.5, true);
    }

    @Test
    void aWallLargerThanTheImmediateLimitIsPlacedPerTickAndRolledBackWithARefundOnLogout() {
        // Widens the width, block and reach limits so the 20-by-15 wall from this spot is
        // accepted; each value must have its entry's type, so reach is a double.
        config("netBulkPlacementMaxWidth", 20);
        config("netBulkPlacementMaxBlocks", 400);
        config("netBulkPlacementMaximumReach", 16.0);
        try {
            // Five stacks of 64 give 320 nets, enough for the 300 cells.
            for (int slot = 0; slot < 5; slot++) {
                player.m_150109_().f_35974_.set(slot, new ItemStack(NetBulkPlacementKind.ANTI_DRONE_NET.item(), 64));
            }
            player.m_7678_(629.5, 70, 0.5, 0.0F, 0.0F);
            // x 620..639 is 20 columns and y 64..78 is 15 rows: 300 cells on z = 1.
            confirm(new BlockPos(620, 64, 1), new BlockPos(639, 78, 1));
            assertEquals("Placing 300 nets...", lastActionBar());
            // All 300 nets are taken at confirm time, before any are placed: 320 - 300 = 20.
            assertEquals(320 - 300, netsInInventory(NetBulkPlacementKind.ANTI_DRONE_NET));
            host.tick();
            // After one tick only 8 are in the world, so the job places a limited number per tick.
            assertEquals(8, countNets(620, 639, 64, 78, 1));
            // Breaks one placed net before the logout.
            level.m_7731_(new BlockPos(620, 64, 1), Blocks.f_50016_.m_49966_(), 3);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            assertEquals(0, countNets(620, 639, 64, 78, 1));
            // 8 placed, 1 broken and 292 never placed: 7 removed plus 292 gives 299 back, and 20 +
            // 299 = 319.
            assertEquals(319, netsInInventory(NetBulkPlacementKind.ANTI_DRONE_NET), "no refund for a net broken meanwhile");
            host.tick();
            // Another tick places nothing, so the job was dropped rather than paused.
            assertEquals(0, countNets(620, 639, 64, 78, 1), "the job is gone");
        } finally {
            for (String name : List.of("netBulkPlacementMaxWidth", "netBulkPlacementMaxBlocks", "netBulkPlacementMaximumReach")) {
                config(name, null);
            }
            // Clears the whole wall, including y 71..78, which tearDown does not reach.
            for (int x = 620; x <= 639; x++) {
                for (int y = 64; y <= 78; y++) {
                    level.m_7731_(new BlockPos(x, y, 1), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /** Sends the server a confirmed net wall from one corner to the other, as the client does. */
    private void confirm(BlockPos first, BlockPos second) {
        // Calls the server handler directly with a Z plane axis, north facing, the level's
        // dimension id and a fresh request id, skipping the client's corner selection.
        NetBulkPlacementServer.handleConfirm(player, new NetBulkPlacementConfirmMessage(NetBulkPlacementKind.ANTI_DRONE_NET.itemId(),
                first, second, Direction.Axis.Z, Direction.NORTH, level.m_46472_().m_135782_(), java.util.UUID.randomUUID()));
    }

    /** Sets a config value as an edited config file would; null puts back the default. */
    @SuppressWarnings("unchecked")
    private static <T> void config(String name, T value) {
        // The cast is unchecked, so a value of the wrong boxed type is not caught here; an unknown
        // name gives null and fails on the next line.
        ForgeConfigSpec.ConfigValue<T> entry = (ForgeConfigSpec.ConfigValue<T>) AddonConfig.SPEC.getValues().get("netBulkPlacement." + name);
        entry.set(value == null ? entry.getDefault() : value);
    }

    /**
     * Both ranges are inclusive on one z plane, and only the plain net block is counted.
     */
    private int countNets(int x0, int x1, int y0, int y1, int z) {
        int count = 0;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                if (level.m_8055_(new BlockPos(x, y, z)).m_60713_(AddonBlocks.ANTI_DRONE_NET.get())) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    void netUndoRestoresTheLastPlacementOnceAndRefundsASurvivalPlayer() {
        // Corners at z 1 and z -1 over x 601..602 make 2 × 3 = 6 carpet cells on y 64, on the
        // floor.
        hold(NetBulkPlacementKind.ANTI_DRONE_NET_CARPET, 10);
        useAt(601.5, 1.5, true);
        useAt(602.5, -0.5, false);
        // The repeated use at the second corner confirms.
        useAt(602.5, -0.5, false);
        assertEquals(6, 10 - netsInInventory(NetBulkPlacementKind.ANTI_DRONE_NET_CARPET));
        assertTrue(level.m_8055_(new BlockPos(601, 64, 1)).m_60713_(AddonBlocks.ANTI_DRONE_NET_CARPET.get()));
        assertEquals(1, host.command("/sbw net undo"));
        assertEquals("Undid 6 nets", lastActionBar());
        assertTrue(level.m_8055_(new BlockPos(601, 64, 1)).m_60795_());
        // Undo returns all 6 to the survival player, back to 10.
        assertEquals(10, netsInInventory(NetBulkPlacementKind.ANTI_DRONE_NET_CARPET));
        host.command("/sbw net undo");
        // Only the one placement was recorded, so a second undo finds nothing.
        assertEquals("Nothing to undo", lastActionBar());
    }

    @Test
    void theServerRefusesAConfirmBeyondReachWithTooFewItemsOrWithABlockedSpot() {
        hold(NetBulkPlacementKind.ANTI_DRONE_NET, 2);
        player.m_7678_(650.5, 64, 0.5, 0.0F, 0.0F);
        // x 650..660 is 11 cells; the message does not say whether size or reach refused it.
        confirm(new BlockPos(650, 64, 0), new BlockPos(660, 64, 0));
        assertEquals("Net selection is too large or out of reach", lastActionBar());
        // 5 cells (648..652) against 2 held gives 3 more needed; nothing is placed or taken.
        confirm(new BlockPos(648, 64, 0), new BlockPos(652, 64, 0));
        assertEquals("Not enough nets: 3 more Anti-Drone Net needed", lastActionBar());
        assertTrue(level.m_8055_(new BlockPos(650, 64, 0)).m_60795_());
        assertEquals(2, netsInInventory(NetBulkPlacementKind.ANTI_DRONE_NET));
        level.m_7731_(new BlockPos(651, 64, 0), Blocks.f_50069_.m_49966_(), 3);
        // With two nets for three cells, the refusal reported is the blocked one, and the free
        // cell at x 650 stays empty.
        confirm(new BlockPos(650, 64, 0), new BlockPos(652, 64, 0));
        assertEquals("Net placement is blocked", lastActionBar(), "all or nothing by default");
        assertTrue(level.m_8055_(new BlockPos(650, 64, 0)).m_60795_());
        // Removes the stone, since x 651 lies outside the area tearDown clears.
        level.m_7731_(new BlockPos(651, 64, 0), Blocks.f_50016_.m_49966_(), 3);
    }

    @Test
    void panelsTakeTheirSlabTypeFromTheFacingAndCarpetsNeedGround() throws Exception {
        // Both corners have x 670 and the plan's plane axis comes out as X; facing DOWN gives TOP
        // panels.
        NetBulkPlacementPlan down = NetBulkPlacementSupport.buildPlan(NetBulkPlacementKind.ANTI_DRONE_NET_PANEL, new BlockPos(670, 66, 0),
                new BlockPos(670, 67, 3), null, Direction.DOWN, level, 16, 16, 256);
        assertEquals(Direction.Axis.X, down.planeAxis());
        assertEquals(SlabType.TOP, down.targets().get(0).state().m_61143_(AntiDroneNetPanelBlock.TYPE));
        // A row along x faced SOUTH gives DOUBLE panels.
        NetBulkPlacementPlan side = NetBulkPlacementSupport.buildPlan(NetBulkPlacementKind.ANTI_DRONE_NET_PANEL, new BlockPos(670, 66, 0),
                new BlockPos(672, 66, 0), null, Direction.SOUTH, level, 16, 16, 256);
        assertEquals(SlabType.DOUBLE, side.targets().get(0).state().m_61143_(AntiDroneNetPanelBlock.TYPE));
        // The second corner is at y 60, yet every carpet target is on y 64, the first corner's
        // height.
        NetBulkPlacementPlan carpet = NetBulkPlacementSupport.buildPlan(NetBulkPlacementKind.ANTI_DRONE_NET_CARPET, new BlockPos(630, 64, 0),
                new BlockPos(631, 60, 0), null, Direction.UP, level, 16, 16, 256);
        assertTrue(carpet.targets().stream().allMatch(t -> t.pos().m_123342_() == 64));
        // The carpet state survives on the floor at y 63 but not at y 66 over air.
        assertTrue(carpet.targets().get(0).state().m_60710_(level, new BlockPos(630, 64, 0)));
        assertFalse(carpet.targets().get(0).state().m_60710_(level, new BlockPos(630, 66, 0)), "no carpet over air");
        // x 670..690 is 21 cells, more than the 16 passed in, so the plan is refused with the
        // too-large key.
        NetBulkPlacementSupport.InvalidSelectionException tooLarge = assertThrows(NetBulkPlacementSupport.InvalidSelectionException.class,
                () -> NetBulkPlacementSupport.buildPlan(NetBulkPlacementKind.ANTI_DRONE_NET, new BlockPos(670, 64, 0),
                        new BlockPos(690, 64, 0), null, Direction.NORTH, level, 16, 16, 256));
        assertEquals(NetBulkPlacementSupport.MESSAGE_TOO_LARGE, tooLarge.messageKey());
    }

    @Test
    void theThreeNetBlocksDrawWithTheCutoutLayer() {
        assertEquals(RenderType.m_110463_(), ItemBlockRenderTypes.LAYERS.get(AddonBlocks.ANTI_DRONE_NET.get()));
        assertEquals(RenderType.m_110463_(), ItemBlockRenderTypes.LAYERS.get(AddonBlocks.ANTI_DRONE_NET_PANEL.get()));
        assertEquals(RenderType.m_110463_(), ItemBlockRenderTypes.LAYERS.get(AddonBlocks.ANTI_DRONE_NET_CARPET.get()));
    }

    @Test
    void aVehicleWithTheNetIsReportedToNearbyPlayersDrawnAndCatchesADroneFlyingIntoIt() {
        // An anonymous subclass on the laser tower type, marked as carrying the net by the
        // persistent-data flag.
        VehicleEntity vehicle = new VehicleEntity(ModEntities.LASER_TOWER.get(), level) { };
        vehicle.m_6034_(680.5, 64, 0.5);
        vehicle.getPersistentData().m_128379_("SbwAntiDroneNetUpgrade", true);
        level.m_7967_(vehicle);
        // Ten blocks from the vehicle, standing in as the nearby player that receives the server's
        // report.
        player.m_7678_(670.5, 64, 0.5, 0.0F, 0.0F);
        host.tick(10);
        // A client sees no upgrade flag of its own; the server's report keeps the net drawn for 40 ticks.
        vehicle.getPersistentData().m_128473_("SbwAntiDroneNetUpgrade");
        assertTrue(renderNetQuads() > 0);
        // 45 ticks outlasts the 40-tick window, so once reports stop the net is no longer drawn.
        host.tick(45);
        assertEquals(0, renderNetQuads());

        vehicle.getPersistentData().m_128379_("SbwAntiDroneNetUpgrade", true);
        DroneEntity caught = new DroneEntity(ModEntities.DRONE.get(), level);
        DroneEntity passing = new DroneEntity(ModEntities.DRONE.get(), level);
        // Both drones start 2 blocks east of the vehicle and move west at 0.5 per tick; the second
        // is 4 blocks further along z and misses it.
        caught.m_6034_(682.5, 65.5, 0.5);
        passing.m_6034_(682.5, 65.5, 4.5);
        for (DroneEntity drone : List.of(caught, passing)) {
            drone.m_20256_(new Vec3(-0.5, 0.0, 0.0));
            level.m_7967_(drone);
        }
        host.tick(3);
        // The caught drone carries the cooldown tag and has lost its x speed; the passing one has
        // no tag.
        assertTrue(caught.getPersistentData().m_128441_("sbwdroneconfigAntiDroneNetCooldownUntil"));
        assertEquals(0.0, caught.m_20184_().f_82479_, 1.0E-9);
        assertFalse(passing.getPersistentData().m_128441_("sbwdroneconfigAntiDroneNetCooldownUntil"));
        for (Entity entity : List.of(vehicle, caught, passing)) {
            // Removes the entities so they do not stay in the shared level.
            entity.m_146870_();
        }
    }

    private int renderNetQuads() {
        MultiBufferSource.BufferSource buffers = host.client().m_91269_().m_110104_();
        buffers.drawn.clear();
        host.renderFrame();
        // Counts vertices drawn with the net texture on this layer; getOrDefault gives 0 when the
        // frame drew nothing there.
        return buffers.drawn.getOrDefault(RenderType.m_110473_(new ResourceLocation("sbwdroneconfig", "textures/block/anti_drone_net.png")), List.of()).size();
    }
}
