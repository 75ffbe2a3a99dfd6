// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.server.level;

/** Chunk loading does not exist here: every block of a level is always present. */
public class ServerChunkCache {
    /** Updates which chunks the player's client is sent; with no chunks there is nothing to update. */
    public void m_8385_(ServerPlayer player) {
    }
}
