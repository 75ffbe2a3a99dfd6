// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's level: the server level's blocks, block entities and entities, with the local player in place of its server player. */
public class ClientLevel extends Level {
    private LocalPlayer player;

    public void setPlayerStandIn(LocalPlayer player) { this.player = player; }

    public ClientLevel(ServerLevel server) {
        super(server);
    }

    @Override
    protected Entity view(Entity entity) {
        return player != null && entity != player && entity.m_20148_().equals(player.m_20148_()) ? player : entity;
    }

    public Iterable<Entity> m_104735_() { return all(); }
}
