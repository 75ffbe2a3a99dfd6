/*
 * Drives the jammer block, the radar jammer tower and the portable FPV detector through the shared
 * test host. Each test works at its own coordinates: it places blocks or drones, advances server
 * ticks, then checks block state, block entity fields, action-bar text, screen widgets, recorded
 * sounds and the client jam and scan state. Every placed position and spawned drone goes into
 * per-instance lists so that restore can clear them. Restore then returns the player to the
 * position, yaw and held stack captured when the instance was built. A static render listener
 * records, for each level frame, the cloud hook's decision and the camera entity, for the detector
 * video test.
 */
package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.StandInHost;
import nl.quavovik.sbwdroneconfig.mixin.SimpleCloudsRendererMixin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class JammerTest {
    /**
     * Filled only by the static level-frame listener, one entry per frame. The listener is
     * registered once per class load and outlives test instances, so a test that reads these lists
     * must clear them first.
     */
    private static final List<Boolean> CLOUDS_CANCELLED = new ArrayList<>();
    private static final List<Object> FRAME_CAMERAS = new ArrayList<>();
    /**
     * The host, player and level are shared by every test, so anything a test leaves in them
     * carries into the next test unless restore undoes it.
     */
    private final StandInHost host = TestHost.get();
    private final ServerPlayer player = host.player();
    private final ServerLevel level = host.level();
    /**
     * JUnit builds a fresh instance for each test, so these three values capture the player's
     * state just before that test runs.
     */
    private final Vec3 home = player.m_20182_();
    private final float homeYaw = player.m_146908_();
    private final ItemStack homeHand = player.m_21205_();
    /**
     * Every position set by place or drone, including each floor block, so restore can reset it to
     * air.
     */
    private final List<BlockPos> placed = new ArrayList<>();
    private final List<DroneEntity> drones = new ArrayList<>();

    static {
        // The level frame of the detector's video: what the cloud mixin decides, and whose camera it is.
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent event) -> {
            // Only the after-level stage counts as the level frame; counting other stages would
            // add entries and break the single-entry check in the detector test.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
            // A new cancellable callback for each frame, so isCancelled reflects only this one
            // call of the hook.
            CallbackInfo ci = new CallbackInfo("renderBeforeLevel", true);
            try {
                // The hook is reached by reflection and invoked on an anonymous subclass with
                // nulls and zeros for its render arguments; only its decision on the callback is
                // kept.
                var skip = SimpleCloudsRendererMixin.class.getDeclaredMethod("sbwdroneconfig$skipCloudPassDuringPortableFpvCapture",
                        com.mojang.blaze3d.vertex.PoseStack.class, org.joml.Matrix4f.class, float.class, double.class, double.class, double.class, CallbackInfo.class);
                skip.setAccessible(true);
                skip.invoke(new SimpleCloudsRendererMixin() { }, null, null, 1.0F, 0.0D, 0.0D, 0.0D, ci);
            } catch (ReflectiveOperationException e) {
                // A missing hook method fails the frame with an exception instead of quietly
                // recording nothing.
                throw new IllegalStateException(e);
            }
            CLOUDS_CANCELLED.add(ci.isCancelled());
            FRAME_CAMERAS.add(Minecraft.m_91087_().m_91288_());
        });
    }

    @AfterEach
    void restore() {
        // Undoes a test in this order: air with flag 3 (block update plus client sync) on every
        // placed position, drones discarded, player moved back with pitch zero, hand restored,
        // messages cleared, screen closed, then one host tick.
        for (BlockPos pos : placed) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        drones.forEach(DroneEntity::m_146870_);
        player.m_7678_(home.f_82479_, home.f_82480_, home.f_82481_, homeYaw, 0.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, homeHand);
        player.actionBarMessages.clear();
        Minecraft.m_91087_().m_91152_(null);
        host.tick();
    }

    /**
     * Uses the item on the up face of pos after setting the yaw, so facing-aware placement reads
     * the new yaw. A fresh stack goes into the main hand each time.
     */
    private InteractionResult place(Item item, BlockPos pos, float yaw) {
        player.m_146922_(yaw);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        InteractionResult result = item.m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
        // Recorded whatever the result, so a refused placement still gets cleared in restore.
        placed.add(pos);
        return result;
    }

    private DroneEntity drone(double x, double y, double z) {
        return drone(x, y, z, 0);
    }

    /** A drone standing on a stone floor (a jammed drone drifts, so a wide floor keeps it in place). */
    private DroneEntity drone(double x, double y, double z, int floorRadius) {
        // Radius 0 lays one stone block below the drone; radius 6 lays a 13 by 13 square one level
        // down.
        for (int dx = -floorRadius; dx <= floorRadius; dx++) {
            for (int dz = -floorRadius; dz <= floorRadius; dz++) {
                BlockPos floor = BlockPos.m_274561_(x + dx, y - 1, z + dz);
                level.m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
                placed.add(floor);
            }
        }
        DroneEntity drone = ModEntities.DRONE.get().m_20615_(level);
        // Yaw and pitch are zero, so every drone starts with the same orientation.
        drone.m_7678_(x, y, z, 0.0F, 0.0F);
        level.m_7967_(drone);
        drones.add(drone);
        return drone;
    }

    /** SBW's charging station, as the host mod registers it. */
    private static Block chargingStation() {
        // A plain block is registered under the id only when nothing is there yet. Repeated calls
        // therefore return the same block, and an existing registration is kept.
        ResourceLocation id = new ResourceLocation("superbwarfare", "charging_station");
        ForgeRegistry<Block> blocks = (ForgeRegistry<Block>) ForgeRegistries.BLOCKS;
        if (!blocks.containsKey(id)) blocks.register(id, new Block(BlockBehaviour.Properties.m_284310_()));
        return blocks.getValue(id);
    }

    /** The player right-clicks the block at pos. */
    private void use(BlockPos pos) {
        // The state at pos is read from the level and its block's handler is called for the main
        // hand with a null hit result.
        level.m_8055_(pos).m_60734_().m_6227_(level.m_8055_(pos), level, pos, player, InteractionHand.MAIN_HAND, null);
    }

    private String lastActionBar() {
        // Returns the empty string when nothing was sent, so an assertion compares text instead of
        // failing on an index.
        return player.actionBarMessages.isEmpty() ? "" : player.actionBarMessages.get(player.actionBarMessages.size() - 1).getString();
    }

    @Test
    void jammerBlockIsPlacedForItsOwnerWhoseScreenSetsAClampedRange() {
        BlockPos pos = new BlockPos(300, 64, 300);
        // The player stands three blocks toward positive z from the block, and yaw 0 looks toward
        // positive z. The block is expected to face north, back toward the player.
        player.m_7678_(300.5, 64, 303.5, 0.0F, 0.0F);
        place(AddonItems.JAMMER.get(), pos, 0.0F);
        assertEquals(Direction.NORTH, level.m_8055_(pos).m_61143_(HorizontalDirectionalBlock.f_54117_));
        JammerBlockEntity jammer = (JammerBlockEntity) level.m_7702_(pos);
        assertEquals(player.m_20148_(), jammer.getOwnerUuid());

        use(pos);
        JammerScreen screen = assertInstanceOf(JammerScreen.class, Minecraft.m_91087_().f_91080_);
        GuiGraphics graphics = new GuiGraphics(480, 270);
        screen.m_88315_(graphics, 0, 0, 1.0F);
        // The default range is 32, with bounds 4 and 100.
        assertTrue(graphics.strings.stream().anyMatch(text -> text.text().equals("Range: 32 blocks (4 to 100)")));
        ((EditBox) screen.widgets.get(0)).m_94144_("500");
        ((Button) screen.widgets.get(1)).m_5691_();
        // The typed 500 is above the upper bound, so the stored range is clamped to 100 rather
        // than refused.
        assertEquals(100, jammer.getJammerRange());
        assertEquals("Jammer range set to 100 blocks", lastActionBar());

        // Moving ownership to a random id makes the player a stranger. Use is refused with a
        // message, and a range message of 10 leaves the range at 100.
        jammer.setOwnerUuid(UUID.randomUUID());
        use(pos);
        assertEquals("This jammer is not yours", lastActionBar());
        AddonNetwork.updateJammerRange(new UpdateJammerRangeMessage(pos, 10));
        assertEquals(100, jammer.getJammerRange());
    }

    @Test
    void anOperatingJammerJamsDronesInRangeUntilTheirControlIsLost() {
        BlockPos pos = new BlockPos(330, 64, 330);
        place(AddonItems.JAMMER.get(), pos, 0.0F);
        ((JammerBlockEntity) level.m_7702_(pos)).setOwnerUuid(UUID.randomUUID());
        // The jammer's owner is a random id, so no drone here gets an owner exemption. jammed sits
        // 10 blocks east of the jammer and far sits 50 east, beyond the default range of 32.
        DroneEntity jammed = drone(340.5, 66, 330.5);
        DroneEntity far = drone(380.5, 66, 330.5);
        host.tick(20);
        float progress = DroneJamOverlayClient.getJamProgressFor(jammed.m_20148_());
        // After 20 ticks progress must lie strictly between 0.3 and 0.7, and it must reach hard
        // jam within 25 more ticks; the test bounds the ramp without pinning its rate.
        assertTrue(progress > 0.3F && progress < 0.7F, "progress " + progress);
        assertFalse(DroneJamOverlayClient.isHardJammed(jammed.m_20148_()));
        assertEquals(0.0F, DroneJamOverlayClient.getJamProgressFor(far.m_20148_()));

        host.tick(25);
        assertTrue(DroneJamOverlayClient.isHardJammed(jammed.m_20148_()));
        // 0xFF sets every bit of the input, yet forward must read as off after a tick while the
        // drone is hard jammed.
        jammed.processInput((short) 0xFF);
        host.tick();
        assertFalse(jammed.forwardInputDown());

        // Once the jammer block is replaced with air, 25 ticks must bring progress back to zero.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        host.tick(25);
        assertEquals(0.0F, DroneJamOverlayClient.getJamProgressFor(jammed.m_20148_()));
    }

    @Test
    void theOwnerWhitelistsAPilotThroughTheScreenAndNeitherTheirDronesNorTheOwnersAreJammed() {
        BlockPos pos = new BlockPos(350, 64, 350);
        player.m_7678_(350.5, 64, 353.5, 0.0F, 0.0F);
        place(AddonItems.JAMMER.get(), pos, 0.0F);
        JammerBlockEntity jammer = (JammerBlockEntity) level.m_7702_(pos);
        DroneEntity own = drone(352.5, 66, 350.5);
        // own is two blocks east and belongs to the jammer's owner. friends is two blocks west and
        // belongs to a separately built player named Friend.
        SbwCompat.assignDroneOwner(own, player);
        DroneEntity friends = drone(348.5, 66, 350.5);
        SbwCompat.assignDroneOwner(friends, new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Friend")));

        use(pos);
        JammerScreen screen = assertInstanceOf(JammerScreen.class, Minecraft.m_91087_().f_91080_);
        ((EditBox) screen.widgets.get(3)).m_94144_("Friend");
        ((Button) screen.widgets.get(4)).m_5691_();
        // Widget 3 is the name box and widget 4 the add button. The typed "Friend" is stored as
        // "friend", as the redrawn list and the loaded tag both show.
        assertEquals("Added Friend to the jammer whitelist", lastActionBar());
        GuiGraphics graphics = new GuiGraphics(480, 270);
        // After the add, the current screen is a jammer screen again, and it is drawn fresh to
        // check the list.
        assertInstanceOf(JammerScreen.class, Minecraft.m_91087_().f_91080_).m_88315_(graphics, 0, 0, 1.0F);
        assertTrue(graphics.strings.stream().anyMatch(text -> text.text().equals("friend")), "the reopened screen lists the name");
        host.tick(5);
        assertEquals(0.0F, DroneJamOverlayClient.getJamProgressFor(own.m_20148_()));
        assertEquals(0.0F, DroneJamOverlayClient.getJamProgressFor(friends.m_20148_()));
        // A second block entity at the same position takes the first one's tag and must end up
        // with the same whitelist and owner.
        JammerBlockEntity loaded = new JammerBlockEntity(pos, level.m_8055_(pos));
        loaded.m_142466_(jammer.m_187480_());
        assertEquals(List.of("friend"), loaded.getWhitelistedGamertags());
        assertEquals(jammer.getOwnerUuid(), loaded.getOwnerUuid());

        // Widget 5 removes the name. The lower-case name matches the stored entry, and the
        // friend's drone must start being jammed within 5 ticks.
        screen = assertInstanceOf(JammerScreen.class, Minecraft.m_91087_().f_91080_);
        ((EditBox) screen.widgets.get(3)).m_94144_("friend");
        ((Button) screen.widgets.get(5)).m_5691_();
        assertEquals("Removed friend from the jammer whitelist", lastActionBar());
        host.tick(5);
        assertTrue(DroneJamOverlayClient.getJamProgressFor(friends.m_20148_()) > 0.0F);

        // With ownership moved to a random id, the player's add request must be refused. The list
        // is still empty from the removal above.
        jammer.setOwnerUuid(UUID.randomUUID());
        AddonNetwork.updateJammerWhitelist(new UpdateJammerWhitelistMessage(pos, "Friend", false));
        assertEquals(List.of(), jammer.getWhitelistedGamertags(), "a player who is not the owner is refused");
    }

    @Test
    void radarTowerNeedsAFreeFootprintAndGoesWholeFromAnyPart() {
        BlockPos blocked = new BlockPos(360, 64, 360);
        // A stone block at offset (-2, 0, -1) from the target spot must make placement fail,
        // leaving air at the target spot.
        level.m_7731_(blocked.m_7918_(-2, 0, -1), Blocks.f_50069_.m_49966_(), 3);
        placed.add(blocked.m_7918_(-2, 0, -1));
        place(AddonItems.RADAR_JAMMER_TOWER.get(), blocked, 0.0F);
        assertTrue(level.m_8055_(blocked).m_60795_());

        for (float yaw : new float[] {0.0F, 90.0F, 180.0F, -90.0F}) {
            // (int) yaw is divided by 10 after the cast, giving z 360, 369, 378 and 351, so each
            // facing gets its own master 9 blocks apart.
            BlockPos master = new BlockPos(370, 64, 360 + (int) yaw / 10);
            place(AddonItems.RADAR_JAMMER_TOWER.get(), master, yaw);
            // The facing is read back from the placed state, so partPos uses the direction the
            // block actually chose.
            Direction facing = level.m_8055_(master).m_61143_(HorizontalDirectionalBlock.f_54117_);
            for (RadarJammerTowerPart part : RadarJammerTowerPart.values()) {
                assertTrue(level.m_8055_(part.partPos(master, facing)).m_60713_(AddonBlocks.RADAR_JAMMER_TOWER_PART.get()));
            }
            // The yaw-0 tower is broken at its east part and the other three at the master, so
            // removal of the whole tower is checked from both kinds of block.
            BlockPos broken = yaw == 0.0F ? RadarJammerTowerPart.EAST.partPos(master, facing) : master;
            level.m_46961_(broken, true);
            assertTrue(level.m_8055_(master).m_60795_(), "master of tower facing " + facing);
            for (RadarJammerTowerPart part : RadarJammerTowerPart.values()) {
                assertTrue(level.m_8055_(part.partPos(master, facing)).m_60795_(), part + " of tower facing " + facing);
            }
        }
    }

    @Test
    void radarTowerChargesByDaylightJamsWithPowerAlertsItsOwnerAndLoops() {
        BlockPos master = new BlockPos(390, 64, 390);
        place(AddonItems.RADAR_JAMMER_TOWER.get(), master, 0.0F);
        RadarJammerTowerBlockEntity tower = (RadarJammerTowerBlockEntity) level.m_7702_(master);
        // With range 16 the drone, 5 blocks east of the master, is in range. Its 13 by 13 floor
        // keeps it from drifting out once jammed.
        tower.setJammerRange(16);
        BlockPos part = RadarJammerTowerPart.NORTH.partPos(master, Direction.NORTH);
        // Rain prevents charging from the sky, so the tower must start with zero energy and jam
        // nothing.
        level.raining = true;
        DroneEntity drone = drone(395.5, 64, 390.5, 6);
        host.tick(5);
        assertEquals(0, tower.getEnergy());
        assertEquals(0.0F, DroneJamOverlayClient.getJamProgressFor(drone.m_20148_()));
        // Using a part rather than the master must still report the tower's lack of power.
        use(part);
        assertEquals("The radar jammer tower has no power", lastActionBar());
        // One tick with a charging station at this neighbour position must start charging even in
        // rain. The station is removed right after, so later energy comes only from the sky.
        level.m_7731_(master.m_7495_(), chargingStation().m_49966_(), 3);
        placed.add(master.m_7495_());
        host.tick();
        assertTrue(tower.isCharging() && tower.getEnergy() > 0);
        level.m_7731_(master.m_7495_(), Blocks.f_50016_.m_49966_(), 3);

        level.raining = false;
        // The sound count is taken here so that only sounds played after this point are counted as
        // loops.
        int sounds = level.sounds.size();
        // The rest of the test is skipped, not failed, when the level is not in daytime.
        org.junit.jupiter.api.Assumptions.assumeTrue(level.m_46461_(), "sky charging needs daytime");
        host.tick(110);
        assertTrue(tower.isCharging() && tower.getEnergy() > 100);
        assertTrue(DroneJamOverlayClient.getJamProgressFor(drone.m_20148_()) > 0.0F);
        // Exactly two drone alerts must reach the owner during the 110 ticks, and at least two
        // loop sounds must play.
        assertEquals(2, player.actionBarMessages.stream().filter(m -> m.getString().startsWith("Radar: drone ")).count());
        assertTrue(level.sounds.subList(sounds, level.sounds.size()).stream().filter(s -> s.sound() == AddonSounds.RADAR_JAMMER_TOWER_LOOP.get()).count() >= 2);

        use(part);
        RadarJammerTowerBlockEntity loaded = new RadarJammerTowerBlockEntity(master, level.m_8055_(master));
        loaded.m_142466_(tower.m_187480_());
        assertEquals(tower.getEnergy(), loaded.getEnergy());
        GuiGraphics graphics = new GuiGraphics(480, 270);
        assertInstanceOf(JammerScreen.class, Minecraft.m_91087_().f_91080_).m_88315_(graphics, 0, 0, 1.0F);
        // The screen opened by using the part shows energy out of a capacity of 24000.
        assertTrue(graphics.strings.stream().anyMatch(text -> text.text().equals("Energy: " + tower.getEnergy() + " / 24000")));
    }

    @Test
    void heldDetectorListsDronesByStrengthBeepsSelectsAndShowsTheVideo() {
        player.m_7678_(380.5, 64, 420.5, 0.0F, 0.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(AddonItems.PORTABLE_FPV_DETECTOR.get()));
        // near is 4 blocks east of the player, mid 30 blocks toward positive z and farther 80
        // blocks west. A fourth drone, owned by the player, sits about 1.4 blocks away.
        DroneEntity near = drone(384.5, 64, 420.5);
        DroneEntity mid = drone(380.5, 64, 450.5);
        DroneEntity farther = drone(300.5, 64, 420.5);
        SbwCompat.assignDroneOwner(drone(381.5, 64, 421.5), player);
        Minecraft mc = Minecraft.m_91087_();
        int sounds = mc.f_91073_.sounds.size();
        host.tick(12);
        // Filtering keeps only this test's drones, so targets left from other tests don't matter.
        // The expected order is by distance, 4, 30 then 80 blocks, with the player's own drone
        // absent even though it is the nearest.
        List<UUID> ids = DroneJammerClient.latestScan().targets().stream().map(PortableFpvDetectorTarget::droneId)
                .filter(id -> drones.stream().anyMatch(d -> d.m_20148_().equals(id))).toList();
        assertEquals(List.of(near.m_20148_(), mid.m_20148_(), farther.m_20148_()), ids);
        // At least one new client sound must have played, the scan's beep.
        assertTrue(mc.f_91073_.sounds.size() > sounds);

        // The detector is used once and the client gets ten ticks. A downward scroll of -1 must
        // then select index 1 in signal order.
        AddonItems.PORTABLE_FPV_DETECTOR.get().m_7203_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND);
        host.tick(10);
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(-1.0D));
        UUID selected = DroneJammerClient.latestScan().selectedTargetId();
        assertEquals(DroneJammerClient.targets(DroneJammerClient.DetectorSortMode.SIGNAL).get(1).droneId(), selected);

        // S walks back and typing goes to an open screen: neither is a detector key, so no click.
        long clicks = clicks(mc);
        // S is pressed with no screen open, then V is pressed while a dummy screen is open. The
        // dummy is cleared before the V press that must click.
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(InputConstants.KEY_S, 0, InputConstants.PRESS, 0));
        mc.f_91080_ = new Screen(Component.m_237113_("Chat")) { };
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(InputConstants.KEY_V, 0, InputConstants.PRESS, 0));
        mc.f_91080_ = null;
        assertEquals(clicks, clicks(mc));
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(InputConstants.KEY_V, 0, InputConstants.PRESS, 0));
        assertEquals(clicks + 1, clicks(mc), "V toggles the video");
        // V is pressed once more before the frame below is rendered.
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(InputConstants.KEY_V, 0, InputConstants.PRESS, 0));

        // Both lists are cleared so that the frame rendered next is the only one recorded.
        CLOUDS_CANCELLED.clear();
        FRAME_CAMERAS.clear();
        GuiGraphics graphics = new GuiGraphics(480, 270);
        // Posting the GUI render event must render exactly one level frame with the selected drone
        // as camera and the cloud hook cancelling. The player must be the camera again afterwards,
        // and the overlay must draw "FPV RX".
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(mc.m_91268_(), graphics, 1.0F));
        assertEquals(List.of(true), CLOUDS_CANCELLED);
        assertEquals(selected, ((net.minecraft.world.entity.Entity) FRAME_CAMERAS.get(0)).m_20148_());
        assertEquals(mc.f_91074_, mc.m_91288_());
        assertTrue(graphics.strings.stream().anyMatch(text -> text.text().equals("FPV RX")));
        // The detector is used a second time and ticked, as after the first use above.
        AddonItems.PORTABLE_FPV_DETECTOR.get().m_7203_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND);
        host.tick(10);
    }

    private static long clicks(Minecraft mc) {
        // Counts every client sound recorded so far whose event is the value of
        // SoundEvents.f_12211_. Callers compare a count taken before and after an action.
        return mc.f_91073_.sounds.stream().filter(sound -> sound.sound() == SoundEvents.f_12211_.m_203334_()).count();
    }

    @Test
    void detectorScanStopsAtTheTargetCapAndClearsWhenPutAway() {
        player.m_7678_(380.5, 64, 470.5, 0.0F, 0.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(AddonItems.PORTABLE_FPV_DETECTOR.get()));
        // Nine drones 2 blocks apart from x 370.5 to 386.5, five blocks from the player along z.
        // The assertion holds only if the configured cap is at most nine.
        for (int i = 0; i < 9; i++) drone(370.5 + 2 * i, 64, 475.5);
        host.tick(12);
        assertEquals(AddonConfig.portableFpvDetectorMaximumTargets(), DroneJammerClient.latestScan().targets().size());
        // Selecting an id that is not in the scan must leave the first target selected.
        PortableFpvDetectorServer.selectTarget(player, UUID.randomUUID());
        assertEquals(DroneJammerClient.latestScan().targets().get(0).droneId(), DroneJammerClient.latestScan().selectedTargetId());
        // After one tick with an empty hand the scan must hold no targets.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        host.tick();
        assertTrue(DroneJammerClient.latestScan().targets().isEmpty());
    }
}
