/*
 * Applies an anti-drone net hit to a drone entity on the server. A drone that passes the checks
 * has its fiber-optic link cut if possible, or else a forced control disconnect, and its input is
 * reset. It then gets a cooldown stamp in its persistent data, loses horizontal and upward motion,
 * and produces particles and a sound. Players linked to it are told when the link was lost. The
 * persistent tag is the only state, so repeat hits inside the window return false.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AntiDroneNetEffectSystem {
    private static final String TAG_NET_COOLDOWN_UNTIL = "sbwdroneconfigAntiDroneNetCooldownUntil";
    /**
     * Length of the window added to the current level time when a hit lands.
     */
    private static final int NET_COOLDOWN_TICKS = 12;

    private AntiDroneNetEffectSystem() {
    }

    public static boolean isOnCooldown(ServerLevel level, Entity drone) {
        return level != null && drone != null && drone.getPersistentData().m_128454_(TAG_NET_COOLDOWN_UNTIL) > level.m_46467_();
    }

    public static boolean jamDrone(ServerLevel level, Entity drone, Vec3 origin, String sourceDescription) {
        if (level == null || drone == null || !drone.m_6084_() || isOnCooldown(level, drone)) {
            return false;
        }

        Vec3 effectPosition = origin == null ? drone.m_20182_() : origin;
        String cutMessageKey = FiberOpticLinkSystem.handleAntiDroneNetCut(level, drone);

        // Short-circuit: the forced disconnect is tried only when the fiber cut returned no
        // message key.
        boolean linkLost = cutMessageKey != null
                || DroneWaterDisconnectSystem.forceControlDisconnect(level, drone);

        SbwCompat.resetDroneInput(drone);

        // Example: a hit at time 1000 stores 1012, so isOnCooldown stays true until the level time
        // reaches 1012.
        drone.getPersistentData().m_128356_(TAG_NET_COOLDOWN_UNTIL, level.m_46467_() + NET_COOLDOWN_TICKS);
        SbwDroneRangeConfig.LOGGER.info("Anti-Drone Net jammed drone from {}", sourceDescription == null ? "unknown source" : sourceDescription);

        if (!drone.m_20096_()) {
            drone.getPersistentData().m_128379_("down", true);
        }
        // Zeroes horizontal velocity and clamps vertical velocity to non-positive: 0.4 becomes
        // 0.0, while -0.3 is kept.
        drone.m_20334_(0.0, Math.min(0.0, drone.m_20184_().f_82480_), 0.0);

        level.m_8767_(ParticleTypes.f_175830_, drone.m_20185_(), drone.m_20186_() + 0.35, drone.m_20189_(), 8, 0.18, 0.18, 0.18, 0.02);
        level.m_5594_(null, BlockPos.m_274446_(effectPosition), SoundEvents.f_12374_, SoundSource.BLOCKS, 1.0F, 0.8F);

        if (linkLost) {
            // A message key from the fiber cut takes priority over the generic lost-connection
            // key.
            notifyController(level, drone, cutMessageKey != null ? cutMessageKey : "message.sbwdroneconfig.drone_net_connection_lost");
        }

        return true;
    }

    private static void notifyController(ServerLevel level, Entity drone, String messageKey) {
        UUID controllerUuid = SbwCompat.getDroneControllerUuid(drone);
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // Each online player is checked once, so a player matching both conditions still gets
            // one message.
            if ((controllerUuid != null && controllerUuid.equals(player.m_20148_()))
                    || SbwCompat.isUsingLinkedMonitorForDrone(player, drone)) {
                player.m_5661_(Component.m_237115_(messageKey).m_130940_(ChatFormatting.RED), true);
            }
        }
    }
}
