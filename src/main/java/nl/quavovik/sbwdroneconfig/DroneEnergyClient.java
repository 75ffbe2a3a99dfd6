package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Client side: a drone's battery is the SBW batteries it carries in its inventory. Their charge is
 * read from each item's charge bar (0..13) and shown as one 4S LiPo pack, 14.0 V empty to 16.8 V
 * full. NaN while the drone is not in the client level or carries no battery.
 */
public final class DroneEnergyClient {
    private static final double EMPTY_VOLTS = 14.0D;
    private static final double FULL_VOLTS = 16.8D;
    private static final int FULL_BAR = 13;

    private DroneEnergyClient() {
    }

    public static double getBatteryVoltageFor(UUID droneId) {
        double percent = getBatteryPercentFor(droneId);
        return EMPTY_VOLTS + (FULL_VOLTS - EMPTY_VOLTS) * percent / 100.0D;
    }

    public static double getBatteryPercentFor(UUID droneId) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Entity drone = droneId == null || level == null ? null : EntityFindUtil.findDrone(level, droneId.toString());
        if (drone == null) {
            return Double.NaN;
        }
        DroneInventoryContainer inventory = new DroneInventoryContainer(drone);
        int batteries = 0;
        int bars = 0;
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (SbwCompat.isSbwBattery(stack)) {
                batteries += stack.m_41613_();
                bars += stack.m_150948_() * stack.m_41613_();
            }
        }
        return batteries == 0 ? Double.NaN : 100.0D * bars / (FULL_BAR * batteries);
    }
}
