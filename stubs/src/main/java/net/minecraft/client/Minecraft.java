// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The client half of the single-player game, in the same process as the server. Design:
 * - f_91073_ (ClientLevel) is a view over the server level's own maps of blocks, block entities and
 *   entities, so both sides see one world with no syncing; its m_5776_() is true. Entities exist once
 *   and are ticked once, by the server level; their m_9236_() is the level they were made in.
 * - f_91074_ (LocalPlayer) is a second Player with the server player's UUID and id. It shares the server
 *   player's inventory, abilities, persistent data and message lists, and copies its position, rotation,
 *   motion and health at every client tick; the client level shows it in place of the server player.
 *   Changes made to the LocalPlayer's position are not sent back.
 * Nothing is drawn: screens, gui, fonts and renderers are the stand-in's recording classes.
 */
public class Minecraft {
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Font f_91062_ = new Font();
    public final Gui f_91065_ = new Gui();
    public final MouseHandler f_91067_ = new MouseHandler();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public HitResult f_91077_;
    public Screen f_91080_;
    public Overlay overlay;
    public boolean paused;
    public boolean windowActive = true;
    /** Partial tick of the frame being drawn; 1 (the latest tick) between runs of a frame. */
    public float frameTime = 1.0F;
    private final Window window = new Window(854, 480, 2.0D);
    private RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, f_91002_);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ResourceManager resourceManager = new ResourceManager();
    private Entity cameraEntity;

    public static Minecraft m_91087_() { return instance; }

    /** Makes the client of the given server player: its level view, its LocalPlayer, the camera on it. */
    public static Minecraft startStandIn(ServerPlayer serverPlayer) {
        Minecraft minecraft = new Minecraft();
        instance = minecraft;
        minecraft.f_91073_ = new ClientLevel((ServerLevel) serverPlayer.m_9236_());
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, serverPlayer);
        minecraft.f_91073_.setPlayerStandIn(minecraft.f_91074_);
        minecraft.cameraEntity = minecraft.f_91074_;
        minecraft.pick();
        return minecraft;
    }

    /** One client tick: the local player catches up with the server player, client tickers run, particles and sounds tick, the crosshair target is found. */
    public void tickStandIn() {
        if (f_91074_ != null) f_91074_.syncStandIn();
        if (f_91073_ != null) f_91073_.tickStandIn();
        if (!paused) f_91061_.m_107388_();
        soundManager.m_120389_(paused);
        pick();
    }

    /** The block under the crosshair, within reach (4.5 blocks, 5 when building as in creative). */
    private void pick() {
        if (f_91074_ == null || f_91073_ == null) return;
        Vec3 eye = f_91074_.m_20299_(1.0F);
        double reach = f_91074_.m_150110_().f_35937_ ? 5.0D : 4.5D;
        f_91077_ = f_91073_.m_45547_(new ClipContext(eye, eye.m_82549_(f_91074_.m_20154_().m_82490_(reach)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, f_91074_));
    }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public boolean m_91104_() { return paused; }
    public Overlay m_91265_() { return overlay; }
    public Entity m_91288_() { return cameraEntity; }
    public void m_91118_(Entity entity) { cameraEntity = entity; }
    public float m_91296_() { return frameTime; }
    public boolean m_91302_() { return windowActive; }
    public Window m_91268_() { return window; }
    public RenderTarget m_91385_() { return mainRenderTarget; }
    public SoundManager m_91106_() { return soundManager; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public ResourceManager m_91098_() { return resourceManager; }
}
