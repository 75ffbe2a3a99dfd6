package nl.quavovik.sbwdroneconfig;

import java.util.UUID;

import net.minecraft.client.Minecraft;

/** What a pilot's HUD shows of the jam on a drone: its progress 0..1 and whether it is hard jammed. */
public final class DroneJamOverlayClient {
    private DroneJamOverlayClient() {
    }

    public static float getJamProgressFor(UUID droneId) {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91073_ == null ? 0.0F : DroneJammerSystem.jamProgress(droneId, minecraft.f_91073_.m_46467_());
    }

    public static boolean isHardJammed(UUID droneId) {
        return getJamProgressFor(droneId) >= 1.0F;
    }
}
