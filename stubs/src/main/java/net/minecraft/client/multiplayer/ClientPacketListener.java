// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.multiplayer;

/** The client's packet handler. Client and server share one world here, so no packets are handled. */
public class ClientPacketListener {
}
