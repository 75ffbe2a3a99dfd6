/*
 * Exercises the fixed-wing drones in a live host: placing them from items, throttle, climb, dive,
 * turn and stall flight, crash damage, jerrycan refuelling and fuel burn, Bayraktar rocket fire
 * and waypoint commands, pickup with payloads, and rendering. Each test builds its scene with
 * spawn(), stone() and hold(). It drives the drones through processInput, mouseInput, player
 * interactions or SbwCompat flags, advances time with host.tick, then checks entity state and the
 * player's action-bar messages. saveDev runs before every test and restore after it, so the
 * player, the area at x 400..499 and everything made by spawn() are put back between tests.
 */
package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.projectile.RpgRocketTBGEntity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Glide bomb, Geranium-2, Lucas drone and Bayraktar TB2 (world changes at x 400..499). */
class FixedWingDronesTest {
    /**
     * Key bits cast to a short for processInput; they combine with |, so FORWARD | UP is 4 | 16 =
     * 20.
     */
    private static final int LEFT = 1, RIGHT = 2, FORWARD = 4, BACK = 8, UP = 16, DOWN = 32;

    /**
     * The level and player fields below come from this same host, so every test in the class works
     * on that host's world and player.
     */
    private final StandInHost host = TestHost.get();
    private final ServerLevel level = host.level();
    private final ServerPlayer player = host.player();
    /**
     * Entities made by spawn(); restore removes them even outside the x 400..500 cleanup box, such
     * as the Lucas drones spawned at x 520.5 to 540.5.
     */
    private final List<Entity> spawned = new ArrayList<>();
    /**
     * Positions set by stone() or directly by a test; restore sets each one to the default state
     * of Blocks.f_50016_.
     */
    private final List<BlockPos> blocks = new ArrayList<>();
    /**
     * Player values read in saveDev and written back together in restore.
     */
    private final List<ItemStack> savedInventory = new ArrayList<>();
    private Vec3 savedPos;
    private float savedYaw, savedPitch;

    @BeforeEach
    void saveDev() {
        // One saved entry per slot, in slot order, so restore can write each slot back by its
        // index.
        player.m_150109_().f_35974_.forEach(stack -> savedInventory.add(stack.m_41777_()));
        savedPos = player.m_20182_();
        savedYaw = player.m_146908_();
        savedPitch = player.m_146909_();
        // Cleared so lastMessage, told and the message assertions only see what this test
        // produced.
        player.actionBarMessages.clear();
    }

    @AfterEach
    void restore() {
        // Entities from spawn() go first, then anything else left in the box.
        spawned.forEach(Entity::m_146870_);
        // The box spans x 400..500 and y -64..320 around z 0, catching placed drones, rockets and
        // shells that never went through spawn(); the filter keeps the player.
        level.m_6443_(Entity.class, new AABB(400, -64, -100, 500, 320, 100), e -> !(e instanceof ServerPlayer)).forEach(Entity::m_146870_);
        blocks.forEach(pos -> level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3));
        for (int i = 0; i < savedInventory.size(); i++) player.m_150109_().f_35974_.set(i, savedInventory.get(i));
        // Position and both angles return in one call, undoing the tests that move the player,
        // such as the water placement and the waypoint command.
        player.m_7678_(savedPos.f_82479_, savedPos.f_82480_, savedPos.f_82481_, savedYaw, savedPitch);
        // These two flags are set to true by the water placement and pickup tests; saveDev does
        // not record them, so restore always ends them false.
        player.m_20260_(false);
        player.m_150110_().f_35937_ = false;
        host.tick();
    }

    /**
     * Places a new entity at (x, y, 0.5) with pitch 0 and records it for restore; every drone here
     * therefore sits at z 0.5, the middle of the blocks stone() places at z 0.
     */
    private <T extends Entity> T spawn(Supplier<EntityType<T>> type, double x, double y, float yaw) {
        T entity = type.get().m_20615_(level);
        entity.m_7678_(x, y, 0.5, yaw, 0.0F);
        level.m_7967_(entity);
        spawned.add(entity);
        return entity;
    }

    /**
     * Sets the block at (x, 63, 0) and records it; a drone spawned at y 64 over x + 0.5 stands on
     * its top face, as at x 470 and 480.
     */
    private void stone(int x) {
        BlockPos pos = new BlockPos(x, 63, 0);
        level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
        blocks.add(pos);
    }

    /**
     * Replaces the main-hand stack outright; the earlier stack is not kept.
     */
    private void hold(ItemStack stack) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
    }

    /**
     * Puts a monitor from TestHost.linkedMonitor, linked to this drone with the flag true, in the
     * main hand; the tests treat holding it as piloting, and the renderer test expects nothing
     * drawn once it is held.
     */
    private ItemStack pilot(Entity drone) {
        ItemStack monitor = TestHost.linkedMonitor(drone, true);
        hold(monitor);
        return monitor;
    }

    /**
     * Looks the item up by name in the superbwarfare namespace of the Forge item registry.
     */
    private static Item sbw(String name) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("superbwarfare", name));
    }

    /**
     * Text of the newest action-bar message; the test must have produced at least one since
     * saveDev cleared the list.
     */
    private String lastMessage() {
        return player.actionBarMessages.get(player.actionBarMessages.size() - 1).getString();
    }

    /**
     * Counts exact text matches across every message since saveDev, which is how the fuel tests
     * prove a warning came only once.
     */
    private long told(String text) {
        return player.actionBarMessages.stream().filter(m -> m.getString().equals(text)).count();
    }

    /**
     * Sums the counts of all stacks of the item over the same slot list saveDev copies.
     */
    private int count(Item item) {
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void droneItemsPlaceTheirDronesOnABlockOrOnWater() {
        // The three lists line up by index: each item must place an entity of the class at the
        // same index.
        List<Supplier<Item>> items = List.of(AddonItems.GLIDE_BOMB, AddonItems.GERANIUM_2, AddonItems.UKRAINIAN_BAYRAKTAR_TB2);
        List<Class<?>> kinds = List.of(GlideBombEntity.class, Geranium2Entity.class, BayraktarTb2Entity.class);
        for (int i = 0; i < items.size(); i++) {
            // Each item gets its own block at x 410, 414 and 418, four apart, so the search box
            // over one block never sees the drone from another.
            int x = 410 + i * 4;
            stone(x);
            hold(new ItemStack(items.get(i).get(), 2));
            // Calls the item's block use directly with a hit on the top face of the block at (x,
            // 63, 0).
            items.get(i).get().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(x + 0.5, 64, 0.5), Direction.UP, new BlockPos(x, 63, 0), false)));
            // Searches the one-block column from y 64 to 70 for any non-player entity; exactly one
            // must be there.
            List<Entity> placed = level.m_6443_(Entity.class, new AABB(x, 64, 0, x + 1, 70, 1), e -> !(e instanceof ServerPlayer));
            assertEquals(1, placed.size());
            assertInstanceOf(kinds.get(i), placed.get(0));
            assertEquals(player.m_20148_(), SbwCompat.getStoredDroneOwnerUuid(placed.get(0)));
            // Stacks start at 2, so 1 left shows placement used one item while creative is still
            // off.
            assertEquals(1, player.m_21205_().m_41613_());
        }
        // In the air, aimed down at a water source: the drone is placed on the water; creative keeps the item.
        BlockPos water = new BlockPos(430, 63, 0);
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        blocks.add(water);
        // Stands the player two blocks above the water with pitch 90; the use call below is given
        // no block hit, so the item has to find the water itself.
        player.m_7678_(430.5, 65.0, 0.5, 0.0F, 90.0F);
        player.m_150110_().f_35937_ = true;
        hold(new ItemStack(AddonItems.GERANIUM_2.get()));
        assertTrue(AddonItems.GERANIUM_2.get().m_7203_(level, player, InteractionHand.MAIN_HAND).m_19089_().m_19077_());
        // The box from y 63 to 65 covers the water block and the block above it.
        assertEquals(1, level.m_6443_(Geranium2Entity.class, new AABB(430, 63, 0, 431, 65, 1), e -> true).size());
        // A stack of one still holds one, so nothing was used.
        assertEquals(1, player.m_21205_().m_41613_());
    }

    @Test
    void throttleRisesWithForwardAndBrakingCutsItAndSpeed() {
        GlideBombEntity bomb = spawn(AddonEntities.GLIDE_BOMB, 440.5, 100, 0.0F);
        pilot(bomb);
        bomb.processInput((short) FORWARD);
        host.tick(3);
        // Takeoff assist starts at 0.35, then three steps of 0.09.
        assertEquals(0.62F, bomb.getGlideBombThrottle(), 1.0E-4);
        // The throttle must also be mirrored in the entity data value POWER.
        assertEquals(bomb.getGlideBombThrottle(), bomb.m_20088_().m_135370_(VehicleEntity.POWER), 1.0E-6);
        assertTrue(bomb.hasGlideBombTakeoffAssist());
        // Twenty more ticks build speed; the horizontal speed then becomes the reference the brake
        // must undercut.
        host.tick(20);
        double cruise = bomb.m_20184_().m_165924_();
        bomb.processInput((short) BACK);
        host.tick(2);
        assertFalse(bomb.hasGlideBombTakeoffAssist());
        assertEquals(1.0F - 0.36F, bomb.getGlideBombThrottle(), 1.0E-4);
        assertTrue(bomb.m_20184_().m_165924_() < cruise);
    }

    @Test
    void climbDiveAndTurnFollowThePilotsKeysForBothFixedWingDrones() {
        // Both start at y 150 with height to dive; the Geranium-2 is given 500 fuel so its engine
        // runs, while the glide bomb is given none.
        GlideBombEntity bomb = spawn(AddonEntities.GLIDE_BOMB, 450.5, 150, 0.0F);
        Geranium2Entity geranium = spawn(AddonEntities.GERANIUM_2, 455.5, 150, 0.0F);
        geranium.setGeraniumFuel(500.0F);
        // Geranium2Entity is listed as a GlideBombEntity, so one loop puts both through the same
        // inputs and checks.
        for (GlideBombEntity drone : List.of(bomb, geranium)) {
            pilot(drone);
            drone.processInput((short) FORWARD);
            // Past the takeoff assist, whose lift would hide the dive.
            host.tick(AddonConfig.lucasTakeoffAssistTicks() + 2);
            drone.processInput((short) (FORWARD | UP));
            host.tick(2);
            // Vertical speed after two ticks of FORWARD | UP is the reference; two ticks of
            // FORWARD | DOWN must bring it more than 0.2 lower.
            double climbing = drone.m_20184_().f_82480_;
            drone.processInput((short) (FORWARD | DOWN));
            host.tick(2);
            assertTrue(drone.m_20184_().f_82480_ < climbing - 0.2);
            // Rising yaw turns right in Minecraft: the right key raises it, the left key lowers it.
            float yaw = drone.m_146908_();
            // One tick of RIGHT alone, then two of LEFT alone; each check compares with the yaw
            // read just before its own input.
            drone.processInput((short) RIGHT);
            host.tick();
            assertTrue(drone.m_146908_() > yaw);
            yaw = drone.m_146908_();
            drone.processInput((short) LEFT);
            host.tick(2);
            assertTrue(drone.m_146908_() < yaw);
        }
    }

    @Test
    void aSlowGlideBombWithoutPilotStallsAndSinks() {
        // No monitor is held, so no pilot input reaches the bomb; three ticks after a spawn with
        // no velocity set are too slow for the wing.
        GlideBombEntity bomb = spawn(AddonEntities.GLIDE_BOMB, 460.5, 120, 0.0F);
        host.tick(3);
        assertTrue(bomb.isGlideBombStalling());
        // Within those three ticks its vertical speed must already be below -0.1.
        assertTrue(bomb.m_20184_().f_82480_ < -0.1);
        // Fast enough, the wing holds: no stall.
        bomb.m_20256_(new Vec3(0.0, 0.0, 2.0));
        host.tick();
        assertFalse(bomb.isGlideBombStalling());
    }

    @Test
    void theCrashSweepHitsAnEntityInThePath() {
        GlideBombEntity bomb = spawn(AddonEntities.GLIDE_BOMB, 465.5, 120, 0.0F);
        // The target starts 0.3 above the bomb at the same x and z, and the bomb is pushed 1.0
        // along z, so its first tick of travel has to meet the target.
        DroneEntity target = spawn(ModEntities.DRONE, 465.5, 120.3, 0.0F);
        bomb.m_20256_(new Vec3(0.0, 0.0, 1.0));
        float health = target.getHealth();
        host.tick();
        assertTrue(target.getHealth() < health);
    }

    @Test
    void geraniumRefuelsFromAJerrycanOnTheGroundOnly() {
        // The stone at (470, 63, 0) puts the Geranium-2 on the ground for the first refuel.
        stone(470);
        Geranium2Entity geranium = spawn(AddonEntities.GERANIUM_2, 470.5, 64, 0.0F);
        host.tick();
        hold(new ItemStack(AddonItems.GASOLINE_JERRYCAN.get()));
        // From empty, one jerrycan adds exactly gasolineJerrycanFuelAmount; the expected text ties
        // this test to 250 per can and a 1000 tank in the test configuration.
        player.m_36157_(geranium, InteractionHand.MAIN_HAND);
        assertEquals(AddonConfig.gasolineJerrycanFuelAmount(), geranium.getGeraniumFuel(), 1.0E-4);
        assertTrue(player.m_21205_().m_150930_(AddonItems.EMPTY_JERRYCAN.get()));
        assertEquals("Refueled 250: fuel 250 / 1000", lastMessage());

        hold(new ItemStack(AddonItems.GASOLINE_JERRYCAN.get()));
        // A tank at lucasMaxFuel must be reported as full, with the same jerrycan in hand.
        geranium.setGeraniumFuel(AddonConfig.lucasMaxFuel());
        player.m_36157_(geranium, InteractionHand.MAIN_HAND);
        assertEquals("The Geranium-2 tank is full", lastMessage());
        // Low fuel, but lifted to y 80 and ticked once, so the refusal comes from being airborne,
        // and the jerrycan stays full in the hand.
        geranium.setGeraniumFuel(10.0F);
        geranium.m_6034_(470.5, 80, 0.5);
        host.tick();
        player.m_36157_(geranium, InteractionHand.MAIN_HAND);
        assertEquals("Land the Geranium-2 to refuel it", lastMessage());
        assertTrue(player.m_21205_().m_150930_(AddonItems.GASOLINE_JERRYCAN.get()));
        // SBW payloads are refused.
        hold(new ItemStack(sbw("rpg_rocket_standard")));
        player.m_36157_(geranium, InteractionHand.MAIN_HAND);
        assertEquals("The Geranium-2 takes no payloads", lastMessage());
    }

    @Test
    void geraniumBurnsFuelWarnsOnceAndGlidesUnpoweredWhenEmpty() {
        Geranium2Entity geranium = spawn(AddonEntities.GERANIUM_2, 475.5, 150, 0.0F);
        pilot(geranium);
        // 15% left is under the 20% warning level.
        geranium.setGeraniumFuel(AddonConfig.lucasMaxFuel() * 0.15F);
        geranium.processInput((short) (FORWARD | UP));
        host.tick(3);
        // With FORWARD | UP each tick costs the flying drain plus the climb drain, so three ticks
        // remove three times their sum.
        double burn = AddonConfig.lucasFuelDrainFlying() + AddonConfig.lucasFuelDrainClimb();
        assertEquals(AddonConfig.lucasMaxFuel() * 0.15F - 3 * burn, geranium.getGeraniumFuel(), 1.0E-3);
        assertEquals(1, told("Geranium-2 fuel low"));

        // Set to 0.01 and pushed 1.0 along z; after three ticks the tank must read exactly 0.0,
        // not below it.
        geranium.setGeraniumFuel(0.01F);
        geranium.m_20256_(new Vec3(0.0, 0.0, 1.0));
        host.tick(3);
        assertEquals(0.0F, geranium.getGeraniumFuel());
        assertEquals(0.0F, geranium.m_20088_().m_135370_(VehicleEntity.POWER));
        // Below 0.5 horizontally and falling: with POWER at 0 the drone does not hold the 1.0 it
        // was given.
        assertTrue(geranium.m_20184_().m_165924_() < 0.5 && geranium.m_20184_().f_82480_ < 0.0);
        assertEquals(1, told("Geranium-2 out of fuel: engine stopped"));
    }

    @Test
    void lucasDroneAndBayraktarTakeFuelAndFlyOnThrottle() {
        // Two blocks five apart hold the Lucas drone and the Bayraktar on the ground for
        // refuelling.
        stone(480);
        stone(485);
        LucasDroneEntity lucas = spawn(AddonEntities.LUCAS_DRONE, 480.5, 64, 0.0F);
        BayraktarTb2Entity bayraktar = spawn(AddonEntities.UKRAINIAN_BAYRAKTAR_TB2, 485.5, 64, 0.0F);
        host.tick();
        // BayraktarTb2Entity is listed as a LucasDroneEntity, so both go through the same refuel
        // and throttle checks.
        for (LucasDroneEntity drone : List.of(lucas, bayraktar)) {
            hold(new ItemStack(AddonItems.GASOLINE_JERRYCAN.get()));
            player.m_36157_(drone, InteractionHand.MAIN_HAND);
            assertEquals(AddonConfig.gasolineJerrycanFuelAmount(), drone.getLucasFuel(), 1.0E-4);
            assertEquals("Refueled 250: fuel 250 / 1000", lastMessage());
            assertTrue(player.m_21205_().m_150930_(AddonItems.EMPTY_JERRYCAN.get()));
            pilot(drone);
            drone.processInput((short) FORWARD);
            // Ten ticks of FORWARD must bring the throttle to 0.5, give airspeed over 0.1 and burn
            // part of the fresh 250.
            host.tick(10);
            assertEquals(0.5F, drone.getLucasThrottle(), 1.0E-4);
            assertTrue(drone.getLucasAirspeed() > 0.1F);
            assertTrue(drone.getLucasFuel() < AddonConfig.gasolineJerrycanFuelAmount());
        }
        // The nose climbs and dives: over 15 ticks nose-up (the mouse pulls the pitch negative) gains more height than level,
        // nose-down less.
        double[] gained = new double[3];
        // Fresh drones at x 520.5, 530.5 and 540.5; i of 0, 1 and 2 gives pitch inputs of -20, 0
        // and 20, so gained[0] is nose-up, gained[1] level and gained[2] nose-down.
        for (int i = 0; i < 3; i++) {
            LucasDroneEntity flying = spawn(AddonEntities.LUCAS_DRONE, 520.5 + i * 10, 150, 0.0F);
            flying.setLucasFuel(500.0F);
            pilot(flying);
            flying.processInput((short) FORWARD);
            flying.mouseInput(0.0, (i - 1) * 20.0);
            host.tick(15);
            gained[i] = flying.m_20186_() - 150;
        }
        // The failure message lists all three gains.
        assertTrue(gained[0] > gained[1] && gained[1] > gained[2], java.util.Arrays.toString(gained));
        // Empty, the engine gives nothing.
        lucas.setLucasFuel(0.0F);
        pilot(lucas);
        host.tick();
        assertEquals(0.0F, lucas.getLucasThrottle());
    }

    @Test
    void bayraktarFiresATbgRocketFromItsInventoryAndIsPickedUpWithItsPayload() {
        // Spawned in the air at y 150 and ticked once with the monitor held before loading.
        BayraktarTb2Entity bayraktar = spawn(AddonEntities.UKRAINIAN_BAYRAKTAR_TB2, 490.5, 150, 0.0F);
        pilot(bayraktar);
        host.tick();
        // Two TBG rockets go into slot 0 through a DroneInventoryContainer; later checks read the
        // slot back through a new container.
        new DroneInventoryContainer(bayraktar).m_6836_(0, new ItemStack(sbw("rpg_rocket_tbg"), 2));
        SbwCompat.setDroneFire(bayraktar, true);
        host.tick();
        // Searches within 8 blocks of the Bayraktar's bounding box; exactly one rocket means one
        // fire request launched one rocket.
        List<RpgRocketTBGEntity> rockets = level.m_6443_(RpgRocketTBGEntity.class, bayraktar.m_20191_().m_82400_(8), e -> true);
        assertEquals(1, rockets.size());
        // Removed here so the rocket takes no further part in the test.
        rockets.forEach(Entity::m_146870_);
        assertEquals(1, new DroneInventoryContainer(bayraktar).m_8020_(0).m_41613_());
        // The fire flag is cleared after the shot, so one request gives one rocket.
        assertFalse(SbwCompat.getDroneFire(bayraktar));
        assertEquals("Rocket fired, 1 left", lastMessage());

        // With slot 0 emptied, a new fire request only yields a message.
        new DroneInventoryContainer(bayraktar).m_6836_(0, ItemStack.f_41583_);
        SbwCompat.setDroneFire(bayraktar, true);
        host.tick();
        assertEquals("No TBG rockets loaded", lastMessage());

        // With an SBW rocket as current item and AMMO 2, an empty-hand interaction with m_20260_
        // set true removes the Bayraktar and hands back the drone item plus both rockets.
        SbwCompat.setDroneCurrentItem(bayraktar, new ItemStack(sbw("rpg_rocket_standard")));
        bayraktar.m_20088_().m_135381_(DroneEntity.AMMO, 2);
        hold(ItemStack.f_41583_);
        player.m_20260_(true);
        player.m_36157_(bayraktar, InteractionHand.MAIN_HAND);
        assertTrue(bayraktar.m_213877_());
        assertEquals(1, count(AddonItems.UKRAINIAN_BAYRAKTAR_TB2.get()));
        assertEquals(2, count(sbw("rpg_rocket_standard")));
    }

    @Test
    void bayraktarWaypointCommandSetsShowsAndClears() {
        player.m_7678_(495.5, 64, 0.5, 0.0F, 0.0F);
        // Before any Bayraktar exists, show returns 0 and reports none found.
        assertEquals(0, host.command("/sbw bayraktar waypoint show"));
        assertEquals("No Bayraktar TB2 of yours found", lastMessage());

        BayraktarTb2Entity bayraktar = spawn(AddonEntities.UKRAINIAN_BAYRAKTAR_TB2, 490.5, 100, 0.0F);
        // Ownership is assigned before the commands, which then return 1 and act on this drone.
        SbwCompat.assignDroneOwner(bayraktar, player);
        // The three numbers are block coordinates, stored as a BlockPos.
        assertEquals(1, host.command("/sbw bayraktar waypoint set 10 70 -20"));
        assertEquals(new BlockPos(10, 70, -20), bayraktar.getWaypoint());
        assertEquals(1, host.command("/sbw bayraktar waypoint show"));
        assertEquals("Bayraktar waypoint: 10 70 -20", lastMessage());
        assertEquals(1, host.command("/sbw bayraktar waypoint clear"));
        assertNull(bayraktar.getWaypoint());
        host.command("/sbw bayraktar waypoint show");
        assertEquals("The Bayraktar has no waypoint", lastMessage());
    }

    @Test
    void glideBombAndGeraniumArePickedUpWithTheirPayloadsAndAMonitorLinksTheBomb() {
        GlideBombEntity bomb = spawn(AddonEntities.GLIDE_BOMB, 420.5, 100, 0.0F);
        Geranium2Entity geranium = spawn(AddonEntities.GERANIUM_2, 425.5, 100, 0.0F);
        // Using a plain MONITOR on the bomb links it: the monitor then holds the bomb's UUID and
        // the bomb holds the player's as owner.
        ItemStack monitor = new ItemStack(ModItems.MONITOR.get());
        hold(monitor);
        player.m_36157_(bomb, InteractionHand.MAIN_HAND);
        assertEquals(bomb.m_20148_(), SbwCompat.getLinkedDroneUuid(monitor));
        assertEquals(player.m_20148_(), SbwCompat.getStoredDroneOwnerUuid(bomb));

        // The linked monitor moves to slot 35 so the main hand can be emptied for the pickups
        // while the monitor stays in the inventory.
        player.m_150109_().f_35974_.set(35, monitor);
        player.m_20260_(true);
        for (GlideBombEntity drone : List.of(bomb, geranium)) {
            hold(ItemStack.f_41583_);
            // Each drone carries a mortar shell as current item with AMMO 2; picking it up must
            // remove it and give one of the item its m_142340_ returns.
            SbwCompat.setDroneCurrentItem(drone, new ItemStack(sbw("mortar_shell")));
            drone.m_20088_().m_135381_(DroneEntity.AMMO, 2);
            player.m_36157_(drone, InteractionHand.MAIN_HAND);
            assertTrue(drone.m_213877_());
            assertEquals(1, count(drone.m_142340_().m_41720_()));
        }
        // Two shells from each of the two drones make 4.
        assertEquals(4, count(sbw("mortar_shell")));
        // Picking up the linked bomb clears the link held by the monitor in slot 35.
        assertNull(SbwCompat.getLinkedDroneUuid(monitor));
    }

    @Test
    void renderersDrawTheDronesButNothingInThePilotsOwnView() {
        // One context from the host client's m_91290_ serves all four renderers.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(host.client().m_91290_());
        List<Entity> drones = List.of(
            spawn(AddonEntities.GLIDE_BOMB, 400.5, 100, 0.0F),
            spawn(AddonEntities.GERANIUM_2, 403.5, 100, 0.0F),
            spawn(AddonEntities.LUCAS_DRONE, 406.5, 100, 0.0F),
            spawn(AddonEntities.UKRAINIAN_BAYRAKTAR_TB2, 409.5, 100, 30.0F));
        List<EntityRenderer<?>> renderers = List.of(new GlideBombRenderer(context), new Geranium2Renderer(context),
            new LucasDroneRenderer(context), new BayraktarTb2Renderer(context));
        // Each drone is drawn twice: with an empty hand it must produce vertices, and once piloted
        // through a linked monitor it must produce none.
        for (int i = 0; i < drones.size(); i++) {
            hold(ItemStack.f_41583_);
            assertTrue(render(renderers.get(i), drones.get(i)) > 0, drones.get(i).toString());
            pilot(drones.get(i));
            assertEquals(0, render(renderers.get(i), drones.get(i)), drones.get(i).toString());
        }
    }

    /**
     * Raw types let one helper take any renderer with any entity; it draws into a fresh
     * BufferSource with 0.0 and 0.5 as the two floats, flushes with m_109911_ and returns the
     * total entries recorded across every key of buffers.drawn.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int render(EntityRenderer renderer, Entity drone) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderer.m_7392_(drone, 0.0F, 0.5F, new PoseStack(), buffers, 0xF000F0);
        buffers.m_109911_();
        return buffers.drawn.values().stream().mapToInt(List::size).sum();
    }
}
