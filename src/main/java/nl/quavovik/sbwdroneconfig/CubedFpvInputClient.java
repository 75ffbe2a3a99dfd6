/*
 * At the end of every client tick it sends the server the held movement keys and a smoothed mouse
 * delta for the drone linked to the active monitor. Sending happens only while a player and a
 * level exist, the monitor is in use, and the active drone is a CubedFpvDroneEntity or cannot be
 * resolved. In every other case the shared mouse state is cleared instead. The previous cursor
 * position and two smoothed speeds are kept in static fields across ticks, so each delta depends
 * on earlier ticks. init must run on the mod bus, and its setup listener then registers the tick
 * handler on the Forge bus.
 */
package nl.quavovik.sbwdroneconfig;

import com.atsuishio.superbwarfare.event.ClientEventHandler;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.Options;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.lwjgl.glfw.GLFW;

public final class CubedFpvInputClient {
    // Fallback sensitivity when the active drone entity is not a known CubedFPV drone.
    private static final double DEFAULT_DRONE_MOUSE_SENSITIVITY = 0.4D;
    private static final double LERP_FACTOR = 0.3D;
    /**
     * Used as a symmetric bound, with its negation, on the raw per-tick cursor movement of each
     * axis.
     */
    private static final float MAX_MOUSE_DELTA = 256.0F;

    /**
     * Goes up by one for every message sent and is never reset, including by resetMouse.
     */
    private static int sequence;
    private static Vec2 previousMousePos;
    private static double lerpSpeedX;
    private static double lerpSpeedY;

    private CubedFpvInputClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(CubedFpvInputClient::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(CubedFpvInputClient.class);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase sends exactly one message per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            resetMouse();
            return;
        }

        ItemStack stack = DroneClientViewContext.activeMonitor(minecraft);
        UUID droneUuid = SbwCompat.getLinkedDroneUuid(stack);
        if (droneUuid == null || !SbwCompat.isUsingLinkedMonitor(stack)) {
            resetMouse();
            return;
        }

        Entity activeDrone = DroneClientViewContext.activeDroneEntity(minecraft);
        if (activeDrone instanceof GlideBombEntity) {
            resetMouse();
            return;
        }

        // A null drone is let through, so input still goes out while the drone cannot be resolved,
        // and readMouseDelta then uses the default sensitivity.
        if (activeDrone != null && !(activeDrone instanceof CubedFpvDroneEntity)) {
            resetMouse();
            return;
        }

        // Outside the game, keys are still sent with a zero mouse delta. The smoothing is kept,
        // but the baseline is dropped, so the cursor re-centred on returning is not movement.
        boolean notInGame = notInGame(minecraft);
        if (notInGame) {
            previousMousePos = null;
        }
        MouseDelta mouseDelta = notInGame
                ? MouseDelta.ZERO
                : readMouseDelta(minecraft, activeDrone);
        AddonNetwork.sendCubedFpvInput(new CubedFpvInputMessage(
                droneUuid,
                readMovementKeys(minecraft),
                mouseDelta.x(),
                mouseDelta.y(),
                sequence++));
    }

    /**
     * Each pressed mapping sets its own bit, 0x0001 through 0x0020 plus 0x0100. For example,
     * holding the first and third mappings gives 0x0005.
     */
    private static short readMovementKeys(Minecraft minecraft) {
        short keys = 0;
        Options options = minecraft.f_91066_;
        if (options.f_92086_.m_90857_()) keys |= 0x0001;
        if (options.f_92088_.m_90857_()) keys |= 0x0002;
        if (options.f_92085_.m_90857_()) keys |= 0x0004;
        if (options.f_92087_.m_90857_()) keys |= 0x0008;
        if (options.f_92089_.m_90857_()) keys |= 0x0010;
        if (options.f_92090_.m_90857_()) keys |= 0x0020;
        if (options.f_92091_.m_90857_()) keys |= 0x0100;
        return keys;
    }

    private static MouseDelta readMouseDelta(Minecraft minecraft, Entity activeDrone) {
        Vec2 currentMousePos = currentMousePos(minecraft);
        // After a reset, the first sample only records a baseline and reports zero, so a stale or
        // re-centred cursor position never counts as movement.
        if (previousMousePos == null) {
            previousMousePos = currentMousePos;
            return MouseDelta.ZERO;
        }

        float lastMovedX = Mth.m_14036_(
                currentMousePos.f_82470_ - previousMousePos.f_82470_,
                -MAX_MOUSE_DELTA,
                MAX_MOUSE_DELTA);
        float lastMovedY = Mth.m_14036_(
                currentMousePos.f_82471_ - previousMousePos.f_82471_,
                -MAX_MOUSE_DELTA,
                MAX_MOUSE_DELTA);
        previousMousePos = currentMousePos;

        // A non-positive FOV value is treated as 1 to avoid dividing by zero. For example,
        // sensitivity 0.4, FOV 2 and 50 pixels moved give a target of 10.
        double fov = ClientEventHandler.droneFovLerp <= 0.0D ? 1.0D : ClientEventHandler.droneFovLerp;
        double sensitivity = activeDrone instanceof CubedFpvDroneEntity
                ? ((CubedFpvDroneEntity) activeDrone).getMouseSensitivity()
                : DEFAULT_DRONE_MOUSE_SENSITIVITY;
        double targetX = sensitivity / fov * lastMovedX;
        double targetY = sensitivity / fov * lastMovedY;
        // The smoothed speeds stay in static fields, so each tick's result moves from the previous
        // speed toward the new target by LERP_FACTOR.
        lerpSpeedX = Mth.m_14139_(LERP_FACTOR, lerpSpeedX, targetX);
        lerpSpeedY = Mth.m_14139_(LERP_FACTOR, lerpSpeedY, targetY);
        return new MouseDelta(lerpSpeedX, lerpSpeedY);
    }

    private static boolean notInGame(Minecraft minecraft) {
        // Any one of four client conditions is enough to count as not in game.
        return minecraft.m_91265_() != null
                || minecraft.f_91080_ != null
                || !minecraft.f_91067_.m_91600_()
                || !minecraft.m_91302_();
    }

    private static Vec2 currentMousePos(Minecraft minecraft) {
        MouseHandler mouseHandler = minecraft.f_91067_;
        // If the mouse handler check passes, its stored position is used. Otherwise GLFW is asked
        // directly for the cursor position in the window.
        if (mouseHandler.m_91600_()) {
            return new Vec2((float) mouseHandler.m_91589_(), (float) mouseHandler.m_91594_());
        }

        double[] x = new double[1];
        double[] y = new double[1];
        GLFW.glfwGetCursorPos(minecraft.m_91268_().m_85439_(), x, y);
        return new Vec2((float) x[0], (float) y[0]);
    }

    private static void resetMouse() {
        previousMousePos = null;
        lerpSpeedX = 0.0D;
        lerpSpeedY = 0.0D;
    }

    private record MouseDelta(double x, double y) {
        private static final MouseDelta ZERO = new MouseDelta(0.0D, 0.0D);
    }
}
