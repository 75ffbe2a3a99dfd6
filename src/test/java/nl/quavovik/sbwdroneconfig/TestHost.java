package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.init.ModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInHost;

/** One stand-in game per test run, started as the host starts the mod; tests act on it as a player, client or server would. */
final class TestHost {
    private static StandInHost host;

    private TestHost() {
    }

    /** An SBW monitor linked to the drone, in use or not, as SBW's own linking leaves its tag. */
    static ItemStack linkedMonitor(Entity drone, boolean using) {
        ItemStack monitor = new ItemStack(ModItems.MONITOR.get());
        monitor.m_41784_().m_128379_("Linked", true);
        monitor.m_41784_().m_128379_("Using", using);
        monitor.m_41784_().m_128359_("LinkedDrone", drone.m_20149_());
        return monitor;
    }

    /** Places a new entity of the type in the stand-in level at (x, y, z), facing yaw. */
    static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z, float yaw) {
        T entity = type.m_20615_(get().level());
        entity.m_7678_(x, y, z, yaw, 0.0F);
        get().level().m_7967_(entity);
        return entity;
    }

    static synchronized StandInHost get() {
        if (host == null) {
            host = StandInHost.start();
        }
        return host;
    }
}
