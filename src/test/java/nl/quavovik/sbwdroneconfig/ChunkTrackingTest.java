/*
 * Checks that looking at a drone through a linked monitor while wearing FPV goggles opens a
 * session in DroneClientChunkSyncManager. The session holds chunk tickets around the drone. Under
 * an experimental config flag it also moves the client's chunk-cache centre onto the drone. It
 * ends when the view ends, or when the player logs out, changes dimension or dies, or the server
 * stops. Every test opens its session through watch; stopWatching empties hand and head, discards
 * the drone, waits 25 ticks and turns the flag off, so no session, ticket or flag carries into the
 * next test.
 */
package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import java.util.List;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChunkTrackingTest {
    private final StandInHost host = TestHost.get();
    private final ServerPlayer player = host.player();
    private final ServerLevel level = host.level();
    /**
     * Set by watch and discarded by stopWatching, so each test here must call watch before the
     * after-each hook runs.
     */
    private DroneEntity drone;

    /**
     * Spawns the drone at height 70 and z 8, gives the player a linked monitor and goggles, and
     * ticks five times so the session is running on return. At x 1050 that is chunk 65 (1050 / 16
     * = 65.6), section y 4 (70 / 16 = 4.4) and chunk z 0. The monitor is returned so a test can
     * clear its "Using" flag.
     */
    private ItemStack watch(double x) {
        drone = new DroneEntity(ModEntities.DRONE.get(), level);
        drone.m_6034_(x, 70.0, 8.0);
        level.m_7967_(drone);
        ItemStack monitor = TestHost.linkedMonitor(drone, true);
        player.m_21008_(InteractionHand.MAIN_HAND, monitor);
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(AddonItems.FPV_GOGGLES.get()));
        host.tick(5);
        return monitor;
    }

    @AfterEach
    void stopWatching() {
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        drone.m_146870_();
        host.tick(25);
        setExperimental(false);
    }

    @SuppressWarnings("unchecked")
    private static void setExperimental(boolean on) {
        ((ForgeConfigSpec.ConfigValue<Boolean>) AddonConfig.SPEC.getValues().get("chunkTracking.experimentalDroneClientChunkCenterSync")).set(on);
    }

    /**
     * Walks the sent packets from newest to oldest and returns the first centre packet, so a test
     * sees the latest centre sent to the client, or null if there was none.
     */
    private ClientboundSetChunkCacheCenterPacket lastCenter() {
        List<?> sent = player.f_8906_.sent;
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i) instanceof ClientboundSetChunkCacheCenterPacket packet) return packet;
        }
        return null;
    }

    @Test
    void watchingADroneKeepsItsChunksTicketedUntilTheViewEnds() {
        ItemStack monitor = watch(1050.0);
        assertTrue(DroneClientChunkSyncManager.active(player));
        assertEquals(SectionPos.m_123173_(65, 4, 0), DroneClientChunkSyncManager.trackingSection(player));
        // Around chunk (65, 0) the tickets reach (67, 2), two chunks out on both axes, but not
        // (68, 0), three chunks out.
        assertTrue(level.m_7726_().tickets.containsKey(new ChunkPos(65, 0)));
        assertTrue(level.m_7726_().tickets.containsKey(new ChunkPos(67, 2)));
        assertFalse(level.m_7726_().tickets.containsKey(new ChunkPos(68, 0)));

        // Clearing "Using" ends the view on the next tick, and the tracking position then equals
        // the player's own.
        monitor.m_41784_().m_128379_("Using", false);
        host.tick();
        assertFalse(DroneClientChunkSyncManager.active(player));
        assertEquals(player.m_20182_(), DroneClientChunkSyncManager.trackingPosition(player));
        host.tick(25);
        assertTrue(level.m_7726_().tickets.isEmpty());
    }

    @Test
    void withTheExperimentalFlagTheClientCentreFollowsTheDroneAndReturns() {
        setExperimental(true);
        ItemStack monitor = watch(1050.0);
        // x 1075 is chunk 67 (1075 / 16 = 67.2); one tick later the client centre follows the
        // drone there.
        drone.m_6034_(1075.0, 70.0, 8.0);
        host.tick();
        assertEquals(new ClientboundSetChunkCacheCenterPacket(67, 0), lastCenter());

        ChunkPos own = player.m_146902_();
        setExperimental(false);
        host.tick();
        // Switching the flag off with the session still open sends the centre back to the player's
        // chunk.
        assertEquals(new ClientboundSetChunkCacheCenterPacket(own.f_45578_, own.f_45579_), lastCenter(), "turned off mid-session");

        setExperimental(true);
        host.tick();
        drone.m_6034_(1100.0, 70.0, 8.0);
        host.tick();
        // x 1100 is chunk 68 (1100 / 16 = 68.75).
        assertEquals(new ClientboundSetChunkCacheCenterPacket(68, 0), lastCenter());
        monitor.m_41784_().m_128379_("Using", false);
        host.tick();
        assertEquals(new ClientboundSetChunkCacheCenterPacket(own.f_45578_, own.f_45579_), lastCenter());
    }

    @Test
    void logoutLevelChangeDeathAndServerStopEachEndTheSession() {
        List<Event> endings = List.of(new PlayerEvent.PlayerLoggedOutEvent(player),
                new PlayerEvent.PlayerChangedDimensionEvent(player, level.m_46472_(), level.m_46472_()),
                new LivingDeathEvent(player, null), new ServerStoppingEvent(host.server));
        for (Event ending : endings) {
            ItemStack monitor = watch(1050.0);
            assertTrue(DroneClientChunkSyncManager.active(player), ending.getClass().getSimpleName());
            MinecraftForge.EVENT_BUS.post(ending);
            assertFalse(DroneClientChunkSyncManager.active(player), ending.getClass().getSimpleName());
            // Server stop only ends the session; the monitor's flag is checked for the other three
            // endings.
            if (!(ending instanceof ServerStoppingEvent)) {
                assertFalse(monitor.m_41784_().m_128471_("Using"), ending.getClass().getSimpleName());
            }
            // Discarded each round because the next watch spawns a new drone; the last one is
            // discarded again by stopWatching.
            drone.m_146870_();
        }
        host.tick(25);
        assertTrue(level.m_7726_().tickets.isEmpty());
    }
}
