// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The server's level: owns the store a client level views, its saved data, and the particles it sent. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    public final List<Particles> particles = new ArrayList<>();

    public record Particles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, new Store());
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    public Iterable<Entity> m_8583_() { return all(); }

    public Entity m_8791_(UUID uuid) {
        for (Entity e : all()) if (uuid.equals(e.m_20148_())) return e;
        return null;
    }

    /** The players of a server level are all server players. */
    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() { return (List<ServerPlayer>) super.m_6907_(); }

    /** Records the particles; returns how many players (within 32 blocks) they would be sent to. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new Particles(type, x, y, z, count, dx, dy, dz, speed));
        int sent = 0;
        for (ServerPlayer player : m_6907_()) if (player.m_20275_(x, y, z) < 32.0D * 32.0D) sent++;
        return sent;
    }
}
