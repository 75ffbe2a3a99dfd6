// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The client's view of the one server player: same UUID and id, and the same inventory, abilities,
 * persistent data and message lists (shared objects); position, rotation, motion, ground, sneak, tick count,
 * health and removal are copied from the server player by syncStandIn() at every client tick.
 */
public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.m_20183_(), server.m_146908_(), server.m_36316_());
        this.server = server;
        m_20234_(server.m_19879_());
        inventory = server.m_150109_();
        abilities = server.m_150110_();
        persistentData = server.getPersistentData();
        chatMessages = server.chatMessages;
        actionBarMessages = server.actionBarMessages;
        syncStandIn();
    }

    public void syncStandIn() {
        copyStateStandIn(server);
        health = server.m_21223_();
    }
}
