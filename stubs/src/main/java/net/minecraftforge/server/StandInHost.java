// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.server;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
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
    /** Forge's vanilla GUI overlays by id, in the order they are drawn. */
    private static final String[] VANILLA_OVERLAYS = {"vignette", "spyglass", "helmet", "frostbite", "portal", "hotbar",
            "crosshair", "boss_event_progress", "player_health", "armor_level", "food_level", "air_level", "mount_health",
            "jump_bar", "experience_bar", "item_name", "sleep_fade", "potion_icons", "debug_text", "fps_graph",
            "record_overlay", "title_text", "subtitles", "scoreboard", "chat_panel", "player_list"};

    /** What one frame drew: the GUI surface, the hands drawn and the vanilla overlays not cancelled. */
    public record Frame(GuiGraphics gui, List<InteractionHand> hands, List<String> overlays) {
    }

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
            loader.modBus.post(new EntityRenderersEvent.RegisterRenderers(host.client().m_91290_()));
            loader.modBus.post(new ModelEvent.RegisterAdditional());
            loader.modBus.post(new RegisterKeyMappingsEvent(host.client().f_91066_));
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

    /** One client frame as Forge draws it: the level, the hands in first person, each vanilla overlay, then RenderGuiEvent.Post. */
    public Frame renderFrame() {
        Minecraft mc = client();
        float partialTick = mc.m_91296_();
        Window window = mc.m_91268_();
        Frame frame = new Frame(new GuiGraphics(window.m_85445_(), window.m_85446_()), new ArrayList<>(), new ArrayList<>());
        mc.f_91063_.m_109089_(partialTick, System.nanoTime(), new PoseStack());
        if (mc.f_91063_.renderHand && mc.f_91066_.m_92176_().m_90612_()) {
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = mc.f_91074_.m_21120_(hand);
                if ((hand == InteractionHand.MAIN_HAND || !stack.m_41619_()) && !MinecraftForge.EVENT_BUS.post(new RenderHandEvent(
                        hand, new PoseStack(), mc.m_91269_().m_110104_(), LightTexture.f_173040_, partialTick, stack))) {
                    frame.hands().add(hand);
                }
            }
        }
        for (String id : VANILLA_OVERLAYS) {
            NamedGuiOverlay overlay = new NamedGuiOverlay(new ResourceLocation("minecraft", id));
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, frame.gui(), partialTick, overlay))) {
                frame.overlays().add(id);
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, frame.gui(), partialTick, overlay));
            }
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, frame.gui(), partialTick));
        return frame;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            this.tick();
        }
    }
}
