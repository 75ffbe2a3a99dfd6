/*
 * Resolves the drone the local player sees. An intercept id set by beginReadOnlyCameraIntercept
 * takes precedence; otherwise the id linked to the monitor in use is used. That id is looked up in
 * the client level through EntityFindUtil. The typed accessors narrow the result by instanceof and
 * return null for any other type.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.UUID;

import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Client side: which drone the local player sees. Normally the drone of the linked monitor in use;
 * while the detector video renders another drone's view (a read-only camera intercept), that drone.
 */
public final class DroneClientViewContext {
    /**
     * While this is set it overrides the monitor link. Only endReadOnlyCameraIntercept resets it.
     */
    private static UUID interceptedDrone;

    private DroneClientViewContext() {
    }

    public static ItemStack activeMonitor(Minecraft minecraft) {
        return SbwCompat.getActiveLinkedMonitor(minecraft.f_91074_);
    }

    public static Entity activeDroneEntity(Minecraft minecraft) {
        UUID id = interceptedDrone != null ? interceptedDrone : SbwCompat.getLinkedDroneUuid(activeMonitor(minecraft));
        // Returns null when there is no id or no client level.
        return id == null || minecraft.f_91073_ == null ? null : EntityFindUtil.findDrone(minecraft.f_91073_, id.toString());
    }

    public static CubedFpvDroneEntity activeCubedFpvDrone(Minecraft minecraft) {
        return activeDroneEntity(minecraft) instanceof CubedFpvDroneEntity drone ? drone : null;
    }

    public static DeliveryDroneEntity activeDeliveryDrone(Minecraft minecraft) {
        return activeDroneEntity(minecraft) instanceof DeliveryDroneEntity drone ? drone : null;
    }

    public static LucasDroneEntity activeLucasDrone(Minecraft minecraft) {
        return activeDroneEntity(minecraft) instanceof LucasDroneEntity drone ? drone : null;
    }

    /** True while the camera looks out of this drone in first person. */
    public static boolean isLocalFpvViewOf(Entity drone) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The drone must be the very entity instance resolved above, compared by reference, and
        // not just share its UUID.
        return drone != null && minecraft.f_91066_.m_92176_().m_90612_() && activeDroneEntity(minecraft) == drone;
    }

    public static boolean isLocalDeliveryViewOf(DeliveryDroneEntity drone) {
        return isLocalFpvViewOf(drone);
    }

    public static boolean isActiveDeliveryView() {
        // When no delivery drone is active, the null reaches the null check in isLocalFpvViewOf
        // and yields false.
        return isLocalDeliveryViewOf(activeDeliveryDrone(Minecraft.m_91087_()));
    }

    public static void beginReadOnlyCameraIntercept(UUID droneId) {
        interceptedDrone = droneId;
    }

    public static void endReadOnlyCameraIntercept() {
        interceptedDrone = null;
    }

    public static boolean isReadOnlyCameraInterceptActive() {
        return interceptedDrone != null;
    }

    public static boolean isReadOnlyCameraIntercept(Entity entity) {
        // When no intercept is active, equals against null gives false.
        return entity != null && entity.m_20148_().equals(interceptedDrone);
    }
}
