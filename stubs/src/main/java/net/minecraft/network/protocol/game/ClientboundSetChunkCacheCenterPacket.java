// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetChunkCacheCenterPacket(int x, int z) implements Packet<ClientGamePacketListener> {
}
