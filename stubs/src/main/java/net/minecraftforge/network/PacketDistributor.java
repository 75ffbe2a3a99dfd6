// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Which server players a message goes to. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));
    /**
     * Forge picks the players tracking the entity; this stub takes every other player in the same
     * level, at any distance.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity -> allPlayers().stream()
            .filter(player -> player.m_9236_() == entity.m_9236_() && player != entity).toList());

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    private static List<ServerPlayer> allPlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : server.m_6846_().m_11314_();
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(this.targets.apply(input.get()));
    }

    public record PacketTarget(List<ServerPlayer> players) {
    }
}
