/*
 * Each client tick, sends smoothed mouse movement to the server while the player holds a monitor
 * that the legacy check accepts, whose LinkedDrone tag is set but whose drone is not found in the
 * client level. init hooks client setup, and client setup registers the tick handler on the Forge
 * bus. Each end-of-tick compares the cursor with its position on the previous tick, scales the
 * difference by sensitivity over the drone FOV value, and blends it into the running speeds before
 * sending them. The static state shared between ticks is cleared whenever any precondition fails.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.SuperbWarfare;
import com.atsuishio.superbwarfare.event.ClientEventHandler;
import com.atsuishio.superbwarfare.network.message.send.MouseMoveMessage;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.lwjgl.glfw.GLFW;

public final class MonitorMouseInputClient {
    private static final double DEFAULT_DRONE_MOUSE_SENSITIVITY = 0.4D;
    private static final double LERP_FACTOR = 0.3D;
    private static final float MAX_MOUSE_DELTA = 256.0f;

    /**
     * Shared between ticks; null means the next active tick only records a baseline.
     */
    private static Vec2 previousMousePos;
    private static double lerpSpeedX;
    private static double lerpSpeedY;

    private MonitorMouseInputClient() {
    }

    /**
     * Registration on the Forge bus is deferred until client setup fires on the given mod bus.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(MonitorMouseInputClient::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(MonitorMouseInputClient.class);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (player == null || level == null) {
            reset();
            return;
        }

        ItemStack monitor = player.m_21205_();
        if (!SbwCompat.isLegacyUsingMonitor(monitor)) {
            reset();
            return;
        }

        CompoundTag tag = AddonStackTags.get(monitor);
        String linkedDrone = tag.m_128461_("LinkedDrone");
        if (linkedDrone.isBlank()) {
            reset();
            return;
        }

        // The handler only acts when the linked drone cannot be found; if it is found, state is
        // cleared and nothing is sent.
        if (EntityFindUtil.findDrone(level, linkedDrone) != null) {
            reset();
            return;
        }

        // An explicit zero message is sent on every such tick so the server receives no leftover
        // motion.
        if (notInGame(minecraft)) {
            reset();
            SuperbWarfare.PACKET_HANDLER.sendToServer(new MouseMoveMessage(0, 0));
            return;
        }

        Vec2 currentMousePos = currentMousePos(minecraft);
        // The first sample only seeds the baseline, so the cursor's starting position never counts
        // as a movement.
        if (previousMousePos == null) {
            previousMousePos = currentMousePos;
            return;
        }

        // Each per-tick delta is held within plus or minus MAX_MOUSE_DELTA.
        float moveSpeedX = Mth.m_14036_(currentMousePos.f_82470_ - previousMousePos.f_82470_, -MAX_MOUSE_DELTA, MAX_MOUSE_DELTA);
        float moveSpeedY = Mth.m_14036_(currentMousePos.f_82471_ - previousMousePos.f_82471_, -MAX_MOUSE_DELTA, MAX_MOUSE_DELTA);
        previousMousePos = currentMousePos;

        // Zero or negative FOV values fall back to 1, which avoids dividing by zero. For example,
        // fov 2 and a delta of 10 give 0.4 / 2 * 10 = 2.0.
        double fov = ClientEventHandler.droneFovLerp <= 0 ? 1 : ClientEventHandler.droneFovLerp;
        double speedX = DEFAULT_DRONE_MOUSE_SENSITIVITY / fov * moveSpeedX;
        double speedY = DEFAULT_DRONE_MOUSE_SENSITIVITY / fov * moveSpeedY;
        // Blends 30% of the way toward the new speed, so 0 toward 2.0 gives 0.6 on the first tick.
        lerpSpeedX = Mth.m_14139_(LERP_FACTOR, lerpSpeedX, speedX);
        lerpSpeedY = Mth.m_14139_(LERP_FACTOR, lerpSpeedY, speedY);
        SuperbWarfare.PACKET_HANDLER.sendToServer(new MouseMoveMessage(lerpSpeedX, lerpSpeedY));
    }

    /**
     * Any one of the four checks counts as out of game.
     */
    private static boolean notInGame(Minecraft minecraft) {
        return minecraft.m_91265_() != null
                || minecraft.f_91080_ != null
                || !minecraft.f_91067_.m_91600_()
                || !minecraft.m_91302_();
    }

    /**
     * The grabbed check picks the source, and it is the same check used in notInGame.
     */
    private static Vec2 currentMousePos(Minecraft minecraft) {
        MouseHandler mouseHandler = minecraft.f_91067_;
        if (mouseHandler.m_91600_()) {
            return new Vec2((float) mouseHandler.m_91589_(), (float) mouseHandler.m_91594_());
        }

        // Read the cursor straight from GLFW when the mouse isn't grabbed
        double[] x = new double[1];
        double[] y = new double[1];
        GLFW.glfwGetCursorPos(minecraft.m_91268_().m_85439_(), x, y);
        return new Vec2((float) x[0], (float) y[0]);
    }

    /**
     * Speeds restart from zero, so smoothing never carries over from an earlier session.
     */
    private static void reset() {
        previousMousePos = null;
        lerpSpeedX = 0;
        lerpSpeedY = 0;
    }
}
