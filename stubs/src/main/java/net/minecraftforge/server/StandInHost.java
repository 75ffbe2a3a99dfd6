// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.server;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * The host's part of a single-player game with the mods of the class path loaded: the loader constructs the mods and
 * fires registration and setup, then one level starts with one player, commands are registered and the player logs in.
 * Each tick posts the Forge tick events around the server's and the client's own tick.
 */
public final class StandInHost {
    public final StandInLoader loader;
    public final MinecraftServer server;
    public final Commands commands = new Commands();

    private StandInHost(StandInLoader loader, MinecraftServer server) {
        this.loader = loader;
        this.server = server;
    }

    public static StandInHost start() {
        StandInLoader loader = StandInLoader.load();
        StandInHost host = new StandInHost(loader, MinecraftServer.startStandIn());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            loader.modBus.post(new RegisterParticleProvidersEvent());
            loader.modBus.post(new RegisterShadersEvent(host.client().m_91098_()));
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(host.commands.m_82094_()));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player()));
        return host;
    }

    public IEventBus modBus() {
        return this.loader.modBus;
    }

    public ServerPlayer player() {
        return this.server.m_6846_().m_11314_().get(0);
    }

    public ServerLevel level() {
        return this.server.m_129783_();
    }

    public Minecraft client() {
        return Minecraft.m_91087_();
    }

    /** Runs a typed command line as the player; a failure is told to the player. */
    public int command(String line) {
        return this.commands.m_230957_(new CommandSourceStack(this.player(), message -> { }), line);
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this.server));
        for (ServerLevel level : this.server.m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
        }
        this.server.tickStandIn();
        for (ServerLevel level : this.server.m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this.server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            this.tick();
        }
    }
}
