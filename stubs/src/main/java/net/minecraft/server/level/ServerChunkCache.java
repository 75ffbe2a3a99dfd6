// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;

/** Chunk loading does not exist here: every block of a level is always present; region tickets are counted per chunk. */
public class ServerChunkCache {
    public final Map<ChunkPos, Integer> tickets = new HashMap<>();

    /** Updates which chunks the player's client is sent; with no chunks there is nothing to update. */
    public void m_8385_(ServerPlayer player) {
    }

    /** hasChunk: every chunk is present. */
    public boolean m_5563_(int x, int z) {
        return true;
    }

    /** addRegionTicket */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        this.tickets.merge(pos, 1, Integer::sum);
    }

    /** removeRegionTicket */
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        this.tickets.computeIfPresent(pos, (chunk, count) -> count > 1 ? count - 1 : null);
    }
}
