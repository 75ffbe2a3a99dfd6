/*
 * Checks the heavy bomber drone and its anti-vehicle mortar payload in the live host: placing the
 * bomber from an item, dropping payloads on the fire flag, the payload's fall, contact and timed
 * detonation and its damage, the client drop key with its cooldown, and the renderers. Each test
 * spawns its own entities with TestHost.spawn, which takes x, y, z and yaw, and most put back the
 * held item, flags, blocks and entities in a finally block. flyForDropKey prepares a flown host
 * drone past the cooldown, and pressDropKey then simulates one press and ticks.
 */
package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static nl.quavovik.sbwdroneconfig.TestHost.spawn;

import com.atsuishio.superbwarfare.entity.projectile.MortarShellEntity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.LaserTowerEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import java.lang.reflect.Field;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.StandInHost;
import org.junit.jupiter.api.Test;

class HeavyBomberPayloadTest {
    /**
     * Key in the player's persistent data that flyForDropKey removes, so a drop from an earlier
     * test cannot count against the cooldown.
     */
    private static final String DROP_TICK = "sbwdroneconfigLastMortarPayloadDropTick";
    private final StandInHost host = TestHost.get();
    private final ServerPlayer player = host.player();
    private final ServerLevel level = host.level();

    @Test
    void theHeavyBomberItemPlacesTheDroneWithItsBombCount() {
        BlockPos floor = new BlockPos(510, 63, 0);
        level.m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
        // The held stack is kept and put back in finally, along with the floor block.
        ItemStack held = player.m_21205_();
        // A bomber item carrying 2 bombs; the placed drone must report the same count.
        ItemStack stack = HeavyBomberDroneEntity.createStackWithBombs(2);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        try {
            stack.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false)));
            // First heavy bomber within 2 blocks of the floor block; get(0) throws if none was
            // placed.
            HeavyBomberDroneEntity drone = level.m_6443_(HeavyBomberDroneEntity.class, new AABB(floor).m_82400_(2.0D), e -> true).get(0);
            assertEquals(2, drone.getBombsRemaining());
            // 510.5 is the middle of block x 510, where the hit was aimed.
            assertEquals(510.5D, drone.m_20185_(), 1.0E-9D);
            assertTrue(drone.m_20186_() >= 64.0D);
            assertEquals(player.m_20148_(), SbwCompat.getStoredDroneOwnerUuid(drone));
            // The one-item stack is used up by the placement.
            assertTrue(stack.m_41619_());
            drone.m_146870_();
        } finally {
            player.m_21008_(InteractionHand.MAIN_HAND, held);
            level.m_7731_(floor, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Test
    void theHeavyBomberDropsItsFirstPayloadOnFireAndIsPickedUp() {
        // Spawned in the air at y 80, with 2 mortar shells put in slot 1, not slot 0; the later
        // count shows the drop took from slot 1.
        HeavyBomberDroneEntity drone = spawn(AddonEntities.HEAVY_BOMBER_DRONE.get(), 520.5D, 80.0D, 0.5D, 0.0F);
        DroneInventoryContainer inventory = new DroneInventoryContainer(drone);
        // The mortar_shell item is found by path among SBW's registered entries.
        inventory.m_6836_(1, new ItemStack(ModItems.REGISTRY.getEntries().stream()
                .filter(o -> o.getId().m_135815_().equals("mortar_shell")).findFirst().orElseThrow().get(), 2));
        ItemStack held = player.m_21205_();
        player.m_21008_(InteractionHand.MAIN_HAND, TestHost.linkedMonitor(drone, true));
        try {
            // One tick with the linked monitor held, then position and motion are read; the shell
            // is measured against these values.
            host.tick();
            Vec3 dropFrom = drone.m_20182_();
            Vec3 motion = drone.m_20184_();
            SbwCompat.setDroneFire(drone, true);
            host.tick();
            MortarShellEntity shell = level.m_6443_(MortarShellEntity.class, new AABB(dropFrom, dropFrom).m_82400_(2.0D), e -> true).get(0);
            // The shell starts 0.55 below the read position and moves 0.75 faster downward than
            // the drone did; from y 80.0 it would start at 79.45.
            assertEquals(dropFrom.f_82480_ - 0.55D, shell.m_20186_(), 1.0E-6D);
            assertEquals(motion.f_82480_ - 0.75D, shell.m_20184_().f_82480_, 1.0E-6D);
            assertEquals(1, new DroneInventoryContainer(drone).m_8020_(1).m_41613_());
            assertEquals("Payload dropped, 1 left", last(player.actionBarMessages));
            assertFalse(SbwCompat.getDroneFire(drone));
            shell.m_146870_();

            // The first request drops the last shell in slot 1; the second finds nothing and
            // reports it.
            SbwCompat.setDroneFire(drone, true);
            host.tick();
            SbwCompat.setDroneFire(drone, true);
            host.tick();
            assertEquals("No payload loaded", last(player.actionBarMessages));

            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            // With m_20260_ set true, an empty-hand interaction picks the drone up; finally sets
            // the flag back to false.
            player.m_20260_(true);
            player.m_36157_(drone, InteractionHand.MAIN_HAND);
            assertTrue(drone.m_213877_());
            // The returned bomber item must carry MAX_BOMBS as its bomb count.
            ItemStack returned = player.m_150109_().f_35974_.stream()
                    .filter(s -> s.m_150930_(AddonItems.HEAVY_BOMBER_DRONE.get())).findFirst().orElseThrow();
            assertEquals(HeavyBomberDroneEntity.MAX_BOMBS, HeavyBomberDroneEntity.bombsFromStack(returned));
            returned.m_41764_(0);
        } finally {
            player.m_20260_(false);
            player.m_21008_(InteractionHand.MAIN_HAND, held);
            drone.m_146870_();
        }
    }

    @Test
    void theMortarPayloadFallsLandsAndHurtsVehiclesAndEntitiesByItsRules() {
        BlockPos floor = new BlockPos(560, 63, 0);
        level.m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
        // The payload starts 2 above the stone at (560, 63, 0) and is released at rest; the laser
        // tower sits 5.5 off in x and the DroneEntity 5.5 off in z, both at y 64.
        AntiVehicleMortarPayloadEntity payload = spawn(AddonEntities.ANTI_VEHICLE_MORTAR_PAYLOAD.get(), 560.5D, 66.0D, 0.5D, 0.0F);
        payload.releaseFromDrone(Vec3.f_82478_);
        LaserTowerEntity vehicle = spawn(ModEntities.LASER_TOWER.get(), 566.0D, 64.0D, 0.5D, 0.0F);
        DroneEntity drone = spawn(ModEntities.DRONE.get(), 560.5D, 64.0D, 6.0D, 0.0F);
        drone.m_20242_(true);
        float droneHealth = drone.getHealth();
        int explosions = level.explosions.size();
        try {
            host.tick();
            // After one tick from rest the vertical speed is -0.055 × 0.985 = -0.054175.
            assertEquals(-0.055D * 0.985D, payload.m_20184_().f_82480_, 1.0E-9D);
            // At most 20 more ticks, stopping once the payload is removed, so a payload that never
            // lands fails the next check.
            for (int i = 0; i < 20 && !payload.m_213877_(); i++) {
                host.tick();
            }
            assertTrue(payload.m_213877_());
            // Exactly one explosion is recorded, at y 64, the top face of the stone.
            assertEquals(explosions + 1, level.explosions.size());
            assertEquals(64.0D, level.explosions.get(explosions).f_46014_, 1.0E-6D);
            // The laser tower is removed outright while the drone loses exactly 12 health.
            assertTrue(vehicle.m_213877_());
            assertEquals(droneHealth - 12.0F, drone.getHealth(), 1.0E-4F);
        } finally {
            vehicle.m_146870_();
            drone.m_146870_();
            level.m_7731_(floor, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Test
    void theMortarPayloadDetonatesOnContactButNotOnItsOwnDrone() {
        DroneEntity source = spawn(ModEntities.DRONE.get(), 570.5D, 95.0D, 0.5D, 0.0F);
        LaserTowerEntity target = spawn(ModEntities.LASER_TOWER.get(), 570.5D, 85.0D, 0.5D, 0.0F);
        // The payload starts 4.8 above the source drone at y 95 and falls at 0.45 per tick, so it
        // crosses that drone before reaching the tower spawned at y 85.
        AntiVehicleMortarPayloadEntity payload = spawn(AddonEntities.ANTI_VEHICLE_MORTAR_PAYLOAD.get(), 570.5D, 99.8D, 0.5D, 0.0F);
        // The source UUID marks the drone the payload passes without detonating; five ticks in, it
        // must still exist, and the source must survive.
        payload.setSourceDroneUuid(source.m_20148_());
        payload.releaseFromDrone(new Vec3(0.0D, -0.45D, 0.0D));
        int explosions = level.explosions.size();
        try {
            host.tick(5);
            assertFalse(payload.m_213877_());
            for (int i = 0; i < 20 && !payload.m_213877_(); i++) {
                host.tick();
            }
            assertTrue(payload.m_213877_());
            assertTrue(source.m_6084_());
            // The explosion must be within 1.0 of y 86.65, above the tower's base at y 85.
            assertEquals(86.65D, level.explosions.get(explosions).f_46014_, 1.0D);
        } finally {
            source.m_146870_();
            target.m_146870_();
        }
    }

    @Test
    void aSavedPayloadWhoseTimeIsUpDetonatesInTheAir() {
        AntiVehicleMortarPayloadEntity payload = spawn(AddonEntities.ANTI_VEHICLE_MORTAR_PAYLOAD.get(), 580.5D, 200.0D, 0.5D, 0.0F);
        // The saved tag is given an active flight time of 200 and loaded back, so the next tick
        // detonates the payload at y 200 with nothing under it.
        CompoundTag saved = payload.m_20240_(new CompoundTag());
        saved.m_128405_("sbwdroneconfigMortarActiveFlightTicks", 200);
        payload.m_20258_(saved);
        int explosions = level.explosions.size();
        host.tick();
        assertTrue(payload.m_213877_());
        assertEquals(explosions + 1, level.explosions.size());
    }

    @Test
    void theDropKeyReleasesAMortarPayloadBelowTheFlownDroneWithItsCooldown() throws ReflectiveOperationException {
        ItemStack held = player.m_21205_();
        // Hovering at (540.5, 80, 0.5), with two payload items put in slot 0.
        DroneEntity drone = flyForDropKey(540.5D);
        new DroneInventoryContainer(drone).m_6836_(0, new ItemStack(AddonItems.ANTI_VEHICLE_MORTAR_PAYLOAD.get(), 2));
        try {
            // The payload must appear in the column x 540..541 from y 0 to 80, below the drone,
            // and slot 0 must drop to one.
            pressDropKey();
            assertEquals("Mortar payload dropped", last(player.actionBarMessages));
            List<AntiVehicleMortarPayloadEntity> payloads = level.m_6443_(AntiVehicleMortarPayloadEntity.class,
                    new AABB(540.0D, 0.0D, 0.0D, 541.0D, 80.0D, 1.0D), e -> true);
            assertEquals(1, payloads.size());
            assertTrue(payloads.get(0).m_20186_() < drone.m_20186_());
            assertEquals(1, new DroneInventoryContainer(drone).m_8020_(0).m_41613_());

            // Eight ticks later a second press is refused, so the configured cooldown is longer
            // than eight ticks.
            host.tick(8);
            pressDropKey();
            assertEquals("Mortar payload not ready yet", last(player.actionBarMessages));
            payloads.forEach(Entity::m_146870_);
        } finally {
            player.m_21008_(InteractionHand.MAIN_HAND, held);
            drone.m_146870_();
        }
    }

    @Test
    void theDropKeyTellsThePlayerWhenTheDroneIsGoneOrCarriesNoPayload() throws ReflectiveOperationException {
        ItemStack held = player.m_21205_();
        DroneEntity drone = flyForDropKey(550.5D);
        try {
            // With an empty inventory the press names the missing payload; once the drone is
            // removed, another wait and press report that no drone is linked.
            host.tick(8);
            pressDropKey();
            assertEquals("The drone carries no anti-vehicle mortar payload", last(player.actionBarMessages));
            drone.m_146870_();
            host.tick(8);
            pressDropKey();
            assertEquals("No drone linked to you", last(player.actionBarMessages));
        } finally {
            player.m_21008_(InteractionHand.MAIN_HAND, held);
            drone.m_146870_();
        }
    }

    @Test
    void theRenderersDrawTheBomberWithItsRotorsAndThePayload() {
        HeavyBomberDroneEntity drone = spawn(AddonEntities.HEAVY_BOMBER_DRONE.get(), 590.5D, 80.0D, 0.5D, 0.0F);
        AntiVehicleMortarPayloadEntity payload = spawn(AddonEntities.ANTI_VEHICLE_MORTAR_PAYLOAD.get(), 591.5D, 80.0D, 0.5D, 0.0F);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(host.client().m_91290_());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Items drawn through the client's m_91291_ are recorded in order; before marks where this
        // test's entries start, so the drone item must come first and the payload item second.
        List<ItemStack> items = host.client().m_91291_().rendered;
        int before = items.size();
        try {
            new HeavyBomberDroneRenderer(context).m_7392_(drone, 0.0F, 0.0F, new PoseStack(), buffers, 0xF000F0);
            new AntiVehicleMortarPayloadRenderer(context).m_7392_(payload, 0.0F, 0.0F, new PoseStack(), buffers, 0xF000F0);
            buffers.m_109911_();
            assertEquals(AddonItems.HEAVY_BOMBER_DRONE.get(), items.get(before).m_41720_());
            assertEquals(AddonItems.ANTI_VEHICLE_MORTAR_PAYLOAD.get(), items.get(before + 1).m_41720_());
            int vertices = buffers.drawn.values().stream().mapToInt(List::size).sum();
            // 6 × 2 × 4 + 2 × 24 = 48 + 48 = 96 entries across all buffers from both renderers.
            assertEquals(6 * 2 * 4 + 2 * 24, vertices);
        } finally {
            drone.m_146870_();
            payload.m_146870_();
        }
    }

    /** A hovering host drone at (x, 80, 0.5) flown by the player, with no drop made within the cooldown. */
    private DroneEntity flyForDropKey(double x) {
        DroneEntity drone = spawn(ModEntities.DRONE.get(), x, 80.0D, 0.5D, 0.0F);
        drone.m_20242_(true);
        player.m_21008_(InteractionHand.MAIN_HAND, TestHost.linkedMonitor(drone, true));
        // With DROP_TICK removed, the loop ticks until level.m_46467_() is above
        // antiVehicleMortarPayloadCooldownTicks, so no earlier drop can fall within the cooldown.
        player.getPersistentData().m_128473_(DROP_TICK);
        while (level.m_46467_() <= AddonConfig.antiVehicleMortarPayloadCooldownTicks()) {
            host.tick();
        }
        return drone;
    }

    private void pressDropKey() throws ReflectiveOperationException {
        // The key is a private static field of DronePayloadClient, read by reflection; it is set
        // true and then false, and the host tick that follows is needed before the message
        // assertions.
        Field field = DronePayloadClient.class.getDeclaredField("DROP_MORTAR_PAYLOAD");
        field.setAccessible(true);
        KeyMapping key = (KeyMapping) field.get(null);
        key.m_7249_(true);
        key.m_7249_(false);
        host.tick();
    }

    /**
     * Newest message text; the list must not be empty.
     */
    private static String last(List<net.minecraft.network.chat.Component> messages) {
        return messages.get(messages.size() - 1).getString();
    }
}
