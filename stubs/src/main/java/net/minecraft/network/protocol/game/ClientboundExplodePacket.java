// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The server's word to a client that an explosion happened at a point. */
public class ClientboundExplodePacket implements Packet<ClientGamePacketListener> {
    private final double x, y, z;

    public ClientboundExplodePacket(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_132132_() { return x; }
    public double m_132133_() { return y; }
    public double m_132134_() { return z; }
}
