/*
 * Drives cubed FPV and delivery drones through the test host, asserting on entities, blocks,
 * inventory counts and action-bar text. It covers placing drones from items, loading and dropping
 * a single payload, and crowbar pickup. It covers mounting, dropping and re-taking extraction
 * crates by hand, by key and by autopilot, and the /sbw delivery commands. It also covers the
 * crate block's menu and its pull from drones above, client flight input, and the renderers.
 * saveInventory empties the player's slots before each test; restore puts them back, removes other
 * entities in the test region, turns every recorded block to air and resets the player and camera.
 */
package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static nl.quavovik.sbwdroneconfig.TestHost.spawn;

import com.atsuishio.superbwarfare.entity.projectile.MortarShellEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Cubed FPV and delivery drones, the extraction crate, FPV flight input and /sbw delivery (world x 100..199). */
class CubedFpvDeliveryTest {
    private final StandInHost host = TestHost.get();
    private final ServerLevel level = host.level();
    private final ServerPlayer player = host.player();
    /**
     * Every block a test sets belongs here so restore turns it back to air; block() records its
     * own, and tests add by hand the crate positions that drones or items create.
     */
    private final List<BlockPos> placed = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test, so this list starts empty and holds only this
     * test's saved slots.
     */
    private final List<ItemStack> savedInventory = new ArrayList<>();

    @BeforeEach
    void saveInventory() {
        // Copied before the slots are emptied, so restore can write back exactly what the player
        // carried.
        savedInventory.addAll(player.m_150109_().f_35974_);
        // Starting from empty slots lets count() see only what a test hands out or gets back.
        player.m_150109_().f_35974_.replaceAll(stack -> ItemStack.f_41583_);
        // Cleared so lastActionBar reads only this test's messages; it throws on an empty list.
        player.actionBarMessages.clear();
    }

    @AfterEach
    void restore() {
        // Removes every entity but the player in x 100..200, y -200..400, z -60..60, the box all
        // spawns and placements in this class fall in.
        level.m_6443_(Entity.class, new AABB(100, -200, -60, 200, 400, 60), entity -> entity != player).forEach(Entity::m_146870_);
        placed.forEach(pos -> level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3));
        // Writes back by index into the same list saveInventory emptied.
        for (int slot = 0; slot < savedInventory.size(); slot++) player.m_150109_().f_35974_.set(slot, savedInventory.get(slot));
        player.m_150109_().f_35977_ = 0;
        player.m_20260_(false);
        player.m_150110_().f_35937_ = false;
        // theCommandFindsTheNearestOwnedDroneAndRefusesOthers expects the player at this spot when
        // it starts, over 64 blocks from its drones.
        player.m_7678_(0.5, 64, 0.5, 0.0F, 0.0F);
        player.f_36096_ = null;
        host.client().f_91066_.m_92157_(CameraType.FIRST_PERSON);
        host.tick();
    }

    // Job 1
    @Test
    void dronesArePlacedFromTheirItemsOnABlockOrOnALiquidSource() {
        // Clicking the top of stone at y 63 puts the drone centred on x 100.5 and no lower than y
        // 64, the stone's top.
        BlockPos stone = block(100, 63, 0, Blocks.f_50069_);
        ItemStack cubed = hold(new ItemStack(AddonItems.CUBED_FPV_DRONE.get(), 2));
        cubed.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(stone, Direction.UP)));
        CubedFpvDroneEntity fpv = only(CubedFpvDroneEntity.class, stone);
        assertEquals(100.5, fpv.m_20185_(), 1e-6);
        assertTrue(fpv.m_20186_() >= 64.0);
        assertEquals(player.m_20148_(), SbwCompat.getStoredDroneOwnerUuid(fpv));
        // Two in the stack, one used for the placement.
        assertEquals(1, cubed.m_41613_());

        // Nothing is set at this position, so the drone is placed inside the clicked block rather
        // than above it.
        BlockPos air = new BlockPos(103, 64, 0);
        ItemStack delivery = hold(new ItemStack(AddonItems.DELIVERY_DRONE.get()));
        delivery.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(air, Direction.UP)));
        DeliveryDroneEntity drone = only(DeliveryDroneEntity.class, air);
        assertEquals(103.5, drone.m_20185_(), 1e-6, "inside the clicked block, whose shape is empty");
        assertEquals(player.m_20148_(), SbwCompat.getStoredDroneOwnerUuid(drone));
        assertTrue(delivery.m_41619_());

        // Using the item with no clicked block: at z 0.5 the player is over the stone and nothing
        // is placed. Moved to z 2.5, over the water at (106, 62, 2), the drone lands on the water.
        block(106, 63, 0, Blocks.f_50069_);
        BlockPos water = block(106, 62, 2, Blocks.f_49990_);
        player.m_7678_(106.5, 64.5, 0.5, 0.0F, 90.0F);
        ItemStack inAir = hold(new ItemStack(AddonItems.DELIVERY_DRONE.get()));
        inAir.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
        assertEquals(1, inAir.m_41613_(), "looking at stone, nothing is placed in the air");
        player.m_7678_(106.5, 64.5, 2.5, 0.0F, 90.0F);
        inAir.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
        assertTrue(inAir.m_41619_());
        assertEquals(player.m_20148_(), SbwCompat.getStoredDroneOwnerUuid(only(DeliveryDroneEntity.class, water)));

        // The creative flag set here is reset by restore.
        BlockPos creative = block(110, 63, 0, Blocks.f_50069_);
        player.m_150110_().f_35937_ = true;
        ItemStack kept = hold(new ItemStack(AddonItems.DELIVERY_DRONE.get()));
        kept.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(creative, Direction.UP)));
        only(DeliveryDroneEntity.class, creative);
        assertEquals(1, kept.m_41613_(), "a creative player keeps the item");
    }

    // Job 2
    @Test
    void aCubedDroneTakesOnePayloadDropsItOnFireAndGivesItBack() {
        CubedFpvDroneEntity drone = spawn(AddonEntities.CUBED_FPV_DRONE.get(), 110.5, 66, 0.5, 0.0F);
        ItemStack shells = hold(new ItemStack(sbwItem("mortar_shell"), 3));
        // One interaction with three shells in hand loads a single shell and leaves two.
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        assertEquals(2, shells.m_41613_());
        assertEquals(1, SbwCompat.getDroneCurrentItem(drone).m_41613_());
        // A second load is refused with the message checked below, and the held stack stays at
        // two.
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        assertEquals(2, shells.m_41613_(), "the payload slot holds one");
        assertEquals("Payload slot already occupied.", lastActionBar());

        // Empty hand while sneaking: the payload goes back to the inventory, which held no shells,
        // so the count is one.
        hold(ItemStack.f_41583_);
        player.m_20260_(true);
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        assertTrue(SbwCompat.getDroneCurrentItem(drone).m_41619_());
        assertFalse(drone.m_213877_(), "the first sneak-use takes the payload off, not the drone");
        assertEquals(1, count(sbwItem("mortar_shell")));

        player.m_20260_(false);
        ItemStack one = hold(new ItemStack(sbwItem("mortar_shell")));
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        assertTrue(one.m_41619_());
        // The monitor is held and one tick passes before the fire flag is set; the following tick
        // releases the shell.
        hold(TestHost.linkedMonitor(drone, true));
        host.tick();
        SbwCompat.setDroneFire(drone, true);
        host.tick();
        // The shell must be the only one within 1.5 blocks of the drone's block, owned by the
        // player, and below the drone's y plus 0.3. The slot is then empty and the fire flag
        // cleared, so one fire drops one payload.
        MortarShellEntity shell = only(MortarShellEntity.class, drone.m_20183_());
        assertSame(player, shell.m_19749_());
        assertTrue(shell.m_20186_() < drone.m_20186_() + 0.3);
        assertTrue(SbwCompat.getDroneCurrentItem(drone).m_41619_());
        assertFalse(SbwCompat.getDroneFire(drone));
    }

    @Test
    void aStackedPayloadIsCutToOneAndTheSurplusHandedBack() {
        CubedFpvDroneEntity drone = spawn(AddonEntities.CUBED_FPV_DRONE.get(), 112.5, 66, 0.5, 0.0F);
        // Stack and AMMO are both written as three directly, a state the single-shell load above
        // does not produce. One empty-hand interaction trims both to one and hands back the two
        // extra shells.
        SbwCompat.setDroneCurrentItem(drone, new ItemStack(sbwItem("mortar_shell"), 3));
        drone.m_20088_().m_135381_(CubedFpvDroneEntity.AMMO, 3);
        hold(ItemStack.f_41583_);
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        assertEquals(1, SbwCompat.getDroneCurrentItem(drone).m_41613_());
        assertEquals(1, drone.m_20088_().m_135370_(CubedFpvDroneEntity.AMMO));
        assertEquals(2, count(sbwItem("mortar_shell")));
    }

    // Job 3
    @Test
    void sneakingWithACrowbarPicksTheDroneUpWithItsPayloadAndUnlinksIt() {
        CubedFpvDroneEntity drone = spawn(AddonEntities.CUBED_FPV_DRONE.get(), 114.5, 66, 0.5, 0.0F);
        hold(new ItemStack(sbwItem("mortar_shell")));
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        ItemStack monitor = TestHost.linkedMonitor(drone, true);
        // The monitor lies in slot 5, not in hand, yet the crowbar pickup still unlinks it and
        // clears its "Using" flag.
        player.m_150109_().f_35974_.set(5, monitor);
        hold(new ItemStack(sbwItem("crowbar")));
        player.m_20260_(true);
        // Sneak-use with a crowbar removes the drone and returns both the drone item and its
        // loaded shell.
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        assertTrue(drone.m_213877_());
        assertEquals(1, count(AddonItems.CUBED_FPV_DRONE.get()));
        assertEquals(1, count(sbwItem("mortar_shell")));
        assertNull(SbwCompat.getLinkedDroneUuid(monitor));
        assertFalse(monitor.m_41783_().m_128471_("Using"));
    }

    // Job 4
    @Test
    void aDeliveryDroneMountsACrateDropsItWithItsCargoAndPicksItUpAgain() {
        // The stone at (120, 63, 0) is the ground for the drop; the drone hovers above it at y 68.
        block(120, 63, 0, Blocks.f_50069_);
        DeliveryDroneEntity drone = spawn(AddonEntities.DELIVERY_DRONE.get(), 120.5, 68, 0.5, 0.0F);
        // A crate item holding five tm_62 in slot 0; mounting consumes the item and counts one
        // occupied cargo slot.
        ItemStack crate = hold(crateWith(new ItemStack(sbwItem("tm_62"), 5)));
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        assertTrue(drone.hasMountedExtractionCrate());
        assertEquals(1, drone.getMountedCargoOccupiedSlots());
        assertTrue(crate.m_41619_());
        assertEquals("Crate mounted on the delivery drone", lastActionBar());
        // Four shells go into the drone's own inventory, apart from the crate's cargo.
        new DroneInventoryContainer(drone).m_6836_(0, new ItemStack(sbwItem("mortar_shell"), 4));

        hold(ItemStack.f_41583_);
        player.m_20260_(true);
        // Empty hand while sneaking drops the crate onto the stone at y 64. The tm_62 stay in slot
        // 0 and the drone's four shells move into slot 1, emptying the drone's inventory while the
        // drone itself stays.
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        BlockPos dropped = new BlockPos(120, 64, 0);
        ExtractionCrateBlockEntity placedCrate = assertInstanceOf(ExtractionCrateBlockEntity.class, level.m_7702_(dropped));
        placed.add(dropped);
        assertEquals(sbwItem("tm_62"), placedCrate.m_8020_(0).m_41720_());
        assertEquals(4, placedCrate.m_8020_(1).m_41613_());
        assertTrue(new DroneInventoryContainer(drone).m_7983_());
        assertFalse(drone.hasMountedExtractionCrate());
        assertFalse(drone.m_213877_());
        assertEquals("Crate dropped", lastActionBar());

        player.m_20260_(false);
        hold(TestHost.linkedMonitor(drone, true));
        // The pickup key, pressed with the linked monitor held, takes effect by the next tick. The
        // block turns to air and two cargo slots are occupied, tm_62 and shells.
        press("key.sbwdroneconfig.pickup_delivery_crate");
        host.tick();
        assertTrue(level.m_8055_(dropped).m_60795_());
        assertTrue(drone.hasMountedExtractionCrate());
        assertEquals(2, drone.getMountedCargoOccupiedSlots());
        assertEquals("Crate picked up", lastActionBar());

        // Ten ticks pass before the deploy key, which puts the crate back at the same spot.
        host.tick(10);
        press("key.sbwdroneconfig.deploy_delivery_crate");
        host.tick();
        assertInstanceOf(ExtractionCrateBlockEntity.class, level.m_7702_(dropped));
        assertFalse(drone.hasMountedExtractionCrate());
    }

    @Test
    void withoutADroneOrACrateThePlayerIsToldWhy() {
        // The messages come in order: with nothing in hand no drone is found. With a linked drone
        // there is no crate to deploy, and no crate below to pick up.
        hold(ItemStack.f_41583_);
        AddonNetwork.deployDeliveryCrate();
        assertEquals("No delivery drone linked to you", lastActionBar());
        DeliveryDroneEntity drone = spawn(AddonEntities.DELIVERY_DRONE.get(), 124.5, 68, 0.5, 0.0F);
        hold(TestHost.linkedMonitor(drone, true));
        AddonNetwork.deployDeliveryCrate();
        assertEquals("The delivery drone carries no crate", lastActionBar());
        AddonNetwork.pickupDeliveryCrate();
        assertEquals("No extraction crate below the drone", lastActionBar());
        hold(ItemStack.f_41583_);
        // An empty crate, with no block-entity tag, is mounted from slot 1 while this field is 1.
        // Setting it back to 0 lets the later hold() calls work as before.
        player.m_150109_().f_35974_.set(1, crateWith(ItemStack.f_41583_));
        player.m_150109_().f_35977_ = 1;
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        player.m_150109_().f_35977_ = 0;
        hold(TestHost.linkedMonitor(drone, true));
        AddonNetwork.pickupDeliveryCrate();
        // With a crate on board, pickup is refused. Nothing is set below this drone, so deploy
        // finds no ground and keeps the crate.
        assertEquals("The delivery drone already carries a crate", lastActionBar());
        AddonNetwork.deployDeliveryCrate();
        assertEquals("No free ground below the drone to drop the crate", lastActionBar());
        assertTrue(drone.hasMountedExtractionCrate(), "a blocked drop keeps the crate");
    }

    // Job 5
    @Test
    void theAutopilotFliesToTheTargetAndDropsTheCrateThere() {
        BlockPos target = new BlockPos(136, 63, 0);
        block(136, 62, 0, Blocks.f_50069_);
        // 12 blocks east and 4 up to the point two blocks above the target: an unpiloted drone holds its height.
        DeliveryDroneEntity drone = spawn(AddonEntities.DELIVERY_DRONE.get(), 124.5, 61, 0.5, 0.0F);
        hold(crateWith(new ItemStack(sbwItem("tm_62"))));
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        hold(ItemStack.f_41583_);
        drone.setDeliveryTarget(target);
        host.tick();
        assertTrue(drone.m_20184_().f_82479_ > 0.0, "it heads east toward the target");
        // Up to 200 ticks; the loop stops as soon as the target is cleared, and arrival must clear
        // both the server target and the synced one.
        for (int i = 0; i < 200 && drone.getDeliveryTarget() != null; i++) host.tick();
        assertNull(drone.getDeliveryTarget());
        assertNull(drone.getSyncedDeliveryTarget());
        // Recorded so restore removes the crate, which lands on the target position itself, on the
        // stone at y 62.
        placed.add(target);
        assertInstanceOf(ExtractionCrateBlockEntity.class, level.m_7702_(target));
        assertFalse(drone.hasMountedExtractionCrate());
    }

    // Job 6
    @Test
    void theDeliveryCommandSetsShowsAndClearsTheTarget() {
        DeliveryDroneEntity drone = spawn(AddonEntities.DELIVERY_DRONE.get(), 140.5, 66, 0.5, 0.0F);
        // A monitor linked to the drone lies in slot 3, not in hand. Each successful subcommand
        // returns 1 and reports in the action bar.
        player.m_150109_().f_35974_.set(3, TestHost.linkedMonitor(drone, false));
        assertEquals(1, host.command("/sbw delivery target 145 64 -3"));
        assertEquals(new BlockPos(145, 64, -3), drone.getDeliveryTarget());
        assertEquals("Delivery target set to 145 64 -3", lastActionBar());
        host.command("/sbw delivery status");
        assertEquals("Delivery drone flying to 145 64 -3", lastActionBar());
        assertEquals(1, host.command("/sbw delivery clear"));
        assertNull(drone.getDeliveryTarget());
        host.command("/sbw delivery status");
        assertEquals("Delivery drone idle: no target", lastActionBar());
    }

    @Test
    void theCommandFindsTheNearestOwnedDroneAndRefusesOthers() {
        // Along x the player at 0.5 is 150 blocks from near, past the 64-block limit, so status
        // returns 0. From 145.5, near is 5 blocks off and far 45, both in range, and near is
        // chosen. The stranger, 1 block away, has no owner assigned and is skipped.
        DeliveryDroneEntity far = spawn(AddonEntities.DELIVERY_DRONE.get(), 190.5, 66, 0.5, 0.0F);
        DeliveryDroneEntity near = spawn(AddonEntities.DELIVERY_DRONE.get(), 150.5, 66, 0.5, 0.0F);
        DeliveryDroneEntity stranger = spawn(AddonEntities.DELIVERY_DRONE.get(), 146.5, 66, 0.5, 0.0F);
        SbwCompat.assignDroneOwner(far, player);
        SbwCompat.assignDroneOwner(near, player);
        assertEquals(0, host.command("/sbw delivery status"), "Dev stands more than 64 blocks away");
        assertEquals("No delivery drone linked to you", lastActionBar());
        player.m_7678_(145.5, 64, 0.5, 0.0F, 0.0F);
        assertEquals(1, host.command("/sbw delivery target 150 64 5"));
        assertNotNull(near.getDeliveryTarget());
        assertNull(far.getDeliveryTarget());
        assertNull(stranger.getDeliveryTarget());

        List<Component> console = new ArrayList<>();
        // A source with no player, whose messages are collected into console: the command fails
        // with 0 and near keeps its target.
        assertEquals(0, host.commands.m_230957_(new CommandSourceStack(null, console::add), "/sbw delivery clear"));
        assertEquals("Delivery drone commands can only be used by a player.", console.get(0).getString());
        assertNotNull(near.getDeliveryTarget());
    }

    // Job 7
    @Test
    void theCrateBlockFacesThePlayerOpensItsMenuAndEmptiesADroneAbove() {
        // Placing the crate item on the top of stone at (160, 63, 0) sets the block at y 64.
        BlockPos stone = block(160, 63, 0, Blocks.f_50069_);
        ItemStack crateItem = hold(new ItemStack(AddonItems.EXTRACTION_CRATE.get()));
        crateItem.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(stone, Direction.UP)));
        BlockPos cratePos = stone.m_121945_(Direction.UP);
        placed.add(cratePos);
        BlockState state = level.m_8055_(cratePos);
        assertSame(AddonBlocks.EXTRACTION_CRATE.get(), state.m_60734_());
        assertEquals(Direction.NORTH, state.m_61143_(HorizontalDirectionalBlock.f_54117_), "Dev looks south, so the crate's front turns north, back at him");
        ExtractionCrateBlockEntity crate = (ExtractionCrateBlockEntity) level.m_7702_(cratePos);

        // Using the block opens a three-row chest menu over the crate's own container, 27 slots,
        // the size crateWith writes.
        state.m_60734_().m_6227_(state, level, cratePos, player, InteractionHand.MAIN_HAND, hit(cratePos, Direction.UP));
        ChestMenu menu = assertInstanceOf(ChestMenu.class, player.f_36096_);
        assertSame(crate, menu.container);
        assertEquals(3, menu.rows);
        assertEquals("Extraction Crate", crate.m_5446_().getString());

        // The drone hovers just above the crate (y 65.5 over the block at y 64). Its items, here
        // in slot 2, are pulled into crate slot 0 on the next tick.
        CubedFpvDroneEntity drone = spawn(AddonEntities.CUBED_FPV_DRONE.get(), 160.5, 65.5, 0.5, 0.0F);
        new DroneInventoryContainer(drone).m_6836_(2, new ItemStack(sbwItem("tm_62"), 7));
        host.tick();
        assertEquals(7, crate.m_8020_(0).m_41613_());
        assertTrue(new DroneInventoryContainer(drone).m_7983_());
        new DroneInventoryContainer(drone).m_6836_(0, new ItemStack(sbwItem("tm_62"), 3));
        // After a pull the crate waits: five ticks later the second batch of three is still in the
        // drone; ten ticks later slot 0 holds 7 + 3 = 10.
        host.tick(5);
        assertEquals(7, crate.m_8020_(0).m_41613_(), "the crate cools down after a pull");
        host.tick(5);
        assertEquals(10, crate.m_8020_(0).m_41613_());
    }

    // Job 8
    @Test
    void flightInputIsSentEachTickAndAppliedOnlyForThePilotsDrone() {
        Minecraft client = host.client();
        CubedFpvDroneEntity drone = spawn(AddonEntities.CUBED_FPV_DRONE.get(), 170.5, 70, 0.5, 0.0F);
        CubedFpvDroneEntity other = spawn(AddonEntities.CUBED_FPV_DRONE.get(), 174.5, 70, 0.5, 0.0F);
        hold(TestHost.linkedMonitor(drone, true));
        // This client flag is reset in finally, along with the forward key, because the client
        // outlives this test.
        client.f_91067_.f_91520_ = true;
        try {
            client.f_91066_.f_92085_.m_7249_(true);
            // The cursor x goes from 100 to 110 between ticks, a movement of 10, and the expected
            // speed is 0.3 * 0.4 * 10 = 1.2.
            client.f_91067_.f_91507_ = 100.0;
            host.tick();
            assertTrue(drone.forwardInputDown());
            client.f_91067_.f_91507_ = 110.0;
            host.tick();
            assertEquals(0.3 * 0.4 * 10.0, drone.getMouseMoveSpeedX(), 1e-4, "a smoothed share of sensitivity times movement");
            // The flag goes off, the cursor jumps to 300 and the flag comes back on; that jump of
            // 190 is not counted, giving 0.
            client.f_91067_.f_91520_ = false;
            host.tick();
            client.f_91067_.f_91507_ = 300.0;
            client.f_91067_.f_91520_ = true;
            host.tick();
            assertEquals(0.0, drone.getMouseMoveSpeedX(), 1e-4, "the cursor re-centred after a menu is no movement");
            client.f_91066_.f_92085_.m_7249_(false);
            host.tick();
            assertFalse(drone.forwardInputDown());

            // A message with input bits 0x4 for the other drone's UUID is ignored, because the
            // player does not pilot that drone.
            AddonNetwork.sendCubedFpvInput(new CubedFpvInputMessage(other.m_20148_(), (short) 0x4, 0.0, 0.0, 0));
            assertFalse(other.forwardInputDown(), "Dev does not fly that drone");
        } finally {
            client.f_91066_.f_92085_.m_7249_(false);
            client.f_91067_.f_91520_ = false;
        }
    }

    @Test
    void receivedInputIsReplayedUntilItGoesStale() {
        CubedFpvDroneEntity drone = spawn(AddonEntities.CUBED_FPV_DRONE.get(), 178.5, 70, 0.5, 0.0F);
        hold(TestHost.linkedMonitor(drone, true));
        // A single received message with bits 0x1: the left input stays down for ten ticks
        // although every tick processes empty input, and the eleventh tick finds it stale.
        CubedFpvInputState.receive(player, drone, (short) 0x1, 0.0, 0.0, 1);
        for (int i = 0; i < 10; i++) {
            drone.processInput((short) 0);
            drone.tickStandIn();
            assertTrue(drone.leftInputDown(), "replayed at tick " + i);
        }
        drone.tickStandIn();
        assertFalse(drone.leftInputDown());
    }

    // Job 9
    @Test
    void theRenderersDrawBodyPayloadCrateAndCordButNothingInThePilotsView() {
        Minecraft client = host.client();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(client.m_91290_());
        CubedFpvDroneEntity fpv = spawn(AddonEntities.CUBED_FPV_DRONE.get(), 182.5, 66, 0.5, 0.0F);
        hold(new ItemStack(sbwItem("mortar_shell")));
        player.m_36157_(fpv, InteractionHand.MAIN_HAND);
        DeliveryDroneEntity delivery = spawn(AddonEntities.DELIVERY_DRONE.get(), 186.5, 66, 0.5, 0.0F);
        hold(crateWith(ItemStack.f_41583_));
        player.m_36157_(delivery, InteractionHand.MAIN_HAND);
        hold(ItemStack.f_41583_);
        // A third-person camera so the drones are drawn; back in first person with a monitor on a
        // drone, that drone's renderer draws nothing.
        client.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);

        // The cubed drone draws with its model's texture and adds the cord buffer for the loaded
        // shell.
        MultiBufferSource.BufferSource buffers = draw(new CubedFpvDroneRenderer(context), fpv);
        assertTrue(buffers.drawn.keySet().stream().anyMatch(type -> new CubedFpvDroneModel().getTextureResource(fpv).equals(type.texture())));
        assertTrue(buffers.drawn.containsKey(RenderType.m_110504_()), "the payload's cord");

        // Cleared so index 0 is the item drawn for the delivery drone's crate.
        client.m_91291_().rendered.clear();
        buffers = draw(new DeliveryDroneRenderer(context), delivery);
        assertTrue(buffers.drawn.keySet().stream().anyMatch(type -> DeliveryDroneDefinition.texture().equals(type.texture())));
        // Two vertices in the cord buffer make one line segment.
        assertEquals(2, buffers.drawn.get(RenderType.m_110504_()).size(), "one cord line");
        assertEquals(AddonItems.EXTRACTION_CRATE.get(), client.m_91291_().rendered.get(0).m_41720_());

        client.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        hold(TestHost.linkedMonitor(delivery, true));
        host.tick();
        assertTrue(draw(new DeliveryDroneRenderer(context), delivery).drawn.isEmpty());
        hold(TestHost.linkedMonitor(fpv, true));
        host.tick();
        assertTrue(draw(new CubedFpvDroneRenderer(context), fpv).drawn.isEmpty());
    }

    /**
     * Draws the entity once into a fresh buffer source with a fixed light value, then ends the
     * batch, so drawn holds all it submitted, keyed by render type.
     */
    private static <T extends Entity> MultiBufferSource.BufferSource draw(EntityRenderer<T> renderer, T entity) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderer.m_7392_(entity, 0.0F, 1.0F, new PoseStack(), buffers, 0xF000F0);
        buffers.m_109911_();
        return buffers;
    }

    /**
     * Finds the key by name among the client's mappings and fails the test if none matches. Each
     * call toggles it down then up, and the tests tick afterwards to let the press act.
     */
    private void press(String name) {
        KeyMapping key = Arrays.stream(host.client().f_91066_.f_92059_).filter(mapping -> mapping.m_90860_().equals(name)).findFirst().orElseThrow();
        key.m_7249_(true);
        key.m_7249_(false);
    }

    /**
     * Sets the block with flag 3 and records it so restore clears it.
     */
    private BlockPos block(int x, int y, int z, Block block) {
        BlockPos pos = new BlockPos(x, y, z);
        level.m_7731_(pos, block.m_49966_(), 3);
        placed.add(pos);
        return pos;
    }

    /**
     * Aims at the block's centre on the given face; the false marks the hit as not inside a block.
     */
    private static BlockHitResult hit(BlockPos pos, Direction face) {
        return new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
    }

    private ItemStack hold(ItemStack stack) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /**
     * Asserts exactly one entity of the type within 1.5 blocks of the block's box, and returns it.
     */
    private <T extends Entity> T only(Class<T> type, BlockPos near) {
        List<T> found = level.m_6443_(type, new AABB(near).m_82400_(1.5), entity -> true);
        assertEquals(1, found.size(), type.getSimpleName() + " near " + near);
        return found.get(0);
    }

    /**
     * Sums matching stacks over the slot list saveInventory empties, so only items given or
     * returned in this test count.
     */
    private int count(Item item) {
        return player.m_150109_().f_35974_.stream().filter(stack -> stack.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    /**
     * Throws when no message has been sent since saveInventory cleared the list.
     */
    private String lastActionBar() {
        return player.actionBarMessages.get(player.actionBarMessages.size() - 1).getString();
    }

    /**
     * Looks the item up by path in the superbwarfare namespace of the Forge item registry.
     */
    private static Item sbwItem(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("superbwarfare", path));
    }

    /**
     * Empty content gives a bare crate item. Otherwise the content goes in slot 0 of a 27-slot
     * list stored under BlockEntityTag, which the placed crate and the mounted cargo read back.
     */
    private static ItemStack crateWith(ItemStack content) {
        ItemStack crate = new ItemStack(AddonItems.EXTRACTION_CRATE.get());
        if (!content.m_41619_()) {
            NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);
            items.set(0, content);
            crate.m_41784_().m_128365_("BlockEntityTag", ContainerHelper.m_18973_(new CompoundTag(), items));
        }
        return crate;
    }
}
