// Stand-in of SuperbWarfare (host mod): a plain replacement so the mod runs here; not the real code.
package com.atsuishio.superbwarfare.tools;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class EntityFindUtil {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -2048.0, -3.0E7, 3.0E7, 2048.0, 3.0E7);

    private EntityFindUtil() {
    }

    /** The drone whose UUID string is the given one, or null. */
    public static DroneEntity findDrone(Level level, String uuid) {
        return level.m_6443_(DroneEntity.class, EVERYWHERE, drone -> drone.m_20149_().equals(uuid)).stream().findFirst().orElse(null);
    }
}
