// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    /** The spawn packet of a modded entity: the client here sees the server's entities directly. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new Packet<>() {
        };
    }
}
