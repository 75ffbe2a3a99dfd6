// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The integrated server of a single-player game: its levels, players and tick count. startStandIn() makes
 * the overworld with a 32x32 stone floor at y=63, the player "Dev" standing on it at (0.5, 64, 0.5), and
 * the client (see Minecraft); tickStandIn() runs one game tick of every level, then the client's.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public static MinecraftServer startStandIn() {
        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = new ServerLevel(server, Level.f_46428_);
        server.levels.put(Level.f_46428_, overworld);
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) overworld.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        }
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, overworld, new GameProfile(id, "Dev"));
        player.m_7678_(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        player.m_6478_(MoverType.SELF, Vec3.f_82478_);
        overworld.m_7967_(player);
        server.playerList.m_11314_().add(player);
        ServerLifecycleHooks.setCurrentServer(server);
        Minecraft.startStandIn(player);
        return server;
    }

    public void tickStandIn() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tickStandIn();
        Minecraft client = Minecraft.m_91087_();
        if (client != null) client.tickStandIn();
    }

    public PlayerList m_6846_() { return playerList; }
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
}
