package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.server.StandInHost;
import org.junit.jupiter.api.Test;

class SbwCompatTest {
    private final StandInHost host = TestHost.get();
    private final ServerPlayer player = host.player();

    /**
     * Spawns a drone at height 64 and z 24 in the host's level; callers pass different x values
     * (1100.5 to 1104.5) to keep drones apart.
     */
    private DroneEntity drone(double x) {
        DroneEntity drone = new DroneEntity(ModEntities.DRONE.get(), host.level());
        drone.m_6034_(x, 64.0, 24.0);
        host.level().m_7967_(drone);
        return drone;
    }

    @Test
    void aMonitorsLinkIsReadAndClearedOnlyForItsOwnDrone() {
        DroneEntity linked = drone(1100.5);
        DroneEntity other = drone(1102.5);
        ItemStack monitor = TestHost.linkedMonitor(linked, true);
        assertEquals(linked.m_20148_(), SbwCompat.getLinkedDroneUuid(monitor));
        assertTrue(SbwCompat.isUsingLinkedMonitor(monitor));

        // Unlinking against a drone the monitor is not linked to must leave the link as it was;
        // only the linked drone clears it.
        SbwCompat.unlinkMonitorFromDrone(monitor, player, other);
        assertEquals(linked.m_20148_(), SbwCompat.getLinkedDroneUuid(monitor));
        SbwCompat.unlinkMonitorFromDrone(monitor, player, linked);
        assertNull(SbwCompat.getLinkedDroneUuid(monitor));
        assertFalse(SbwCompat.isLegacyUsingMonitor(monitor));
        // Once the link is cleared, the LinkedDrone tag holds the string none instead of being
        // removed, and getLinkedDroneUuid still reports null for it.
        assertEquals("none", monitor.m_41783_().m_128461_("LinkedDrone"));
        linked.m_146870_();
        other.m_146870_();
    }

    @Test
    void theControllerFireFlagAndCurrentItemGoThroughTheHostDrone() {
        DroneEntity drone = drone(1104.5);
        player.m_21008_(InteractionHand.MAIN_HAND, TestHost.linkedMonitor(drone, true));
        try {
            // One tick lets the drone scan the level's players and take as controller the one
            // whose main hand holds an in-use monitor linked to it.
            host.tick();
            assertSame(player, SbwCompat.getDroneControllerPlayer(drone));
            assertEquals(player.m_20148_(), SbwCompat.getDroneControllerUuid(drone));

            ItemStack payload = new ItemStack(Items.f_42574_);
            SbwCompat.setDroneCurrentItem(drone, payload);
            // assertSame shows the drone's public field holds the very stack that was passed in,
            // not a copy.
            assertSame(payload, drone.currentItem);
            assertSame(payload, SbwCompat.getDroneCurrentItem(drone));
            SbwCompat.setDroneFire(drone, true);
            assertTrue(drone.fire);
            assertTrue(SbwCompat.getDroneFire(drone));
        } finally {
            // Empties the main hand again so later tests on the shared host start without the
            // monitor.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            drone.m_146870_();
        }
    }
}
