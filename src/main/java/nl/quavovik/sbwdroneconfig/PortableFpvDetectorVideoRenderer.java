/*
 * Renders a live view from a drone entity into an offscreen texture and draws that texture as a
 * quad inside a GUI rectangle. The public render call checks the target and client state, and
 * reuses or recreates the cached offscreen target. It then points the camera at the drone and
 * swaps Minecraft's main render target field, found by reflection, to the offscreen target so the
 * world render lands there. Nested finally blocks restore the field, the camera and GL state
 * before the texture is drawn. All state is static: the target and its size, a reentrancy flag,
 * the cached reflective field and a timestamp that throttles failure logging.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

final class PortableFpvDetectorVideoRenderer {
    private static RenderTarget videoTarget;
    private static int targetWidth;
    private static int targetHeight;
    /**
     * True only while an offscreen pass runs, so any call made during that pass returns false at
     * once instead of nesting a second pass into the same target.
     */
    private static boolean rendering;
    /**
     * Starts at 0, so the first failure is logged because now minus 0 is far above the 5000 ms
     * window.
     */
    private static long lastFailureMillis;
    private static Field mainRenderTargetField;
    /**
     * Set after one full scan finds no matching field, so the reflective scan runs at most once on
     * failure; from then on every swap is inactive and render returns false.
     */
    private static boolean mainRenderTargetFieldMissing;

    private PortableFpvDetectorVideoRenderer() {
    }

    static boolean render(
            GuiGraphics guiGraphics,
            PortableFpvDetectorTarget target,
            int x,
            int y,
            int width,
            int height,
            float partialTick
    ) {
        // Reads the video switch from the latest scan and delegates to the full overload.
        return render(guiGraphics, target, x, y, width, height, partialTick, DroneJammerClient.latestScan().videoEnabled());
    }

    static boolean render(
            GuiGraphics guiGraphics,
            PortableFpvDetectorTarget target,
            int x,
            int y,
            int width,
            int height,
            float partialTick,
            boolean videoEnabled
    ) {
        if (rendering || target == null || !target.cameraAvailable() || !videoEnabled) {
            return false;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null
                || minecraft.f_91074_ == null
                || minecraft.f_91063_ == null
                || minecraft.m_91385_() == null) {
            return false;
        }

        // The entity is looked up by numeric id, then its UUID must equal the scanned drone id, so
        // an id now held by another entity is rejected.
        Entity drone = minecraft.f_91073_.m_6815_(target.entityId());
        if (drone == null
                || !drone.m_6084_()
                || !target.droneId().equals(drone.m_20148_())
                || !SbwCompat.isDrone(drone)) {
            return false;
        }

        // Sizes are clamped to at least 16 pixels, so a 10x40 request renders and draws as 16x40,
        // and the scissor and quad below use the clamped size.
        width = Math.max(16, width);
        height = Math.max(16, height);
        ensureTarget(width, height);

        RenderTarget mainTarget = minecraft.m_91385_();
        // Camera entity and camera type are captured before being changed, so the finally block
        // can put them back.
        Entity previousCameraEntity = minecraft.m_91288_();
        CameraType previousCameraType = minecraft.f_91066_.m_92176_();
        guiGraphics.m_280262_();
        rendering = true;
        PortableFpvDetectorRenderContext.beginOffscreenRender();
        // Starts inactive so the finally block can call close() even when the swap is never
        // reached or throws.
        MainRenderTargetSwap mainTargetSwap = MainRenderTargetSwap.inactive();
        try {
            RenderSystem.backupProjectionMatrix();
            minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);
            minecraft.m_91118_(drone);
            DroneClientViewContext.beginReadOnlyCameraIntercept(drone.m_20148_());
            minecraft.f_91063_.m_172736_(false);
            minecraft.f_91063_.m_172775_(false);
            // Render the drone's view into the offscreen target by temporarily replacing the main render target.
            mainTargetSwap = MainRenderTargetSwap.swap(minecraft, mainTarget, videoTarget);
            // Without the field, no offscreen pass happens; the finally block still restores
            // camera, target binding and render state.
            if (!mainTargetSwap.active()) {
                return false;
            }

            videoTarget.m_83954_(Minecraft.f_91002_);
            videoTarget.m_83947_(true);
            RenderSystem.disableScissor();
            RenderSystem.viewport(0, 0, width, height);
            minecraft.f_91063_.m_109089_(partialTick, System.nanoTime(), new PoseStack());
            // Ends the batched buffers while the offscreen target is still the main target, so
            // buffered geometry from the world render is drawn there and not into the next main
            // frame.
            flushLevelRenderBuffers(minecraft);
        } catch (RuntimeException exception) {
            maybeLogFailure(exception);
            return false;
        } finally {
            try {
                videoTarget.m_83970_();
                // The main target field is written back before the camera is restored, so later
                // rendering goes to the real framebuffer again.
                mainTargetSwap.close();
                DroneClientViewContext.endReadOnlyCameraIntercept();
                // Falls back to the local player when no camera entity was set before the pass.
                Entity restoredCameraEntity = previousCameraEntity == null
                        ? minecraft.f_91074_
                        : previousCameraEntity;
                minecraft.m_91118_(restoredCameraEntity);
                minecraft.f_91066_.m_92157_(previousCameraType);
                // Camera setup is recomputed for the restored entity and camera type, so the main
                // frame does not keep the drone's camera position.
                if (minecraft.f_91073_ != null && restoredCameraEntity != null) {
                    minecraft.f_91063_.m_109153_()
                            .m_90575_(
                                    minecraft.f_91073_,
                                    restoredCameraEntity,
                                    !previousCameraType.m_90612_(),
                                    previousCameraType.m_90613_(),
                                    partialTick
                            );
                }
                minecraft.f_91063_.m_172736_(true);
                minecraft.f_91063_.m_172775_(true);
                mainTarget.m_83947_(true);
                RenderSystem.restoreProjectionMatrix();
                RenderSystem.viewport(0, 0, minecraft.m_91268_().m_85441_(), minecraft.m_91268_().m_85442_());
                RenderSystem.disableScissor();
                RenderSystem.disableBlend();
                RenderSystem.enableDepthTest();
                RenderSystem.setShaderColor(1, 1, 1, 1);
            } finally {
                PortableFpvDetectorRenderContext.endOffscreenRender();
                rendering = false;
            }
        }

        // The scissor limits drawing to the clamped rectangle and is popped in a finally block
        // even if drawing throws.
        guiGraphics.m_280588_(x, y, x + width, y + height);
        try {
            drawTargetTexture(guiGraphics, x, y, width, height);
        } finally {
            guiGraphics.m_280618_();
        }
        return true;
    }

    /**
     * Calling it with no target does nothing; zeroing the size makes the next ensureTarget build a
     * fresh target.
     */
    static void release() {
        if (videoTarget != null) {
            videoTarget.m_83930_();
            videoTarget = null;
            targetWidth = 0;
            targetHeight = 0;
        }
    }

    /**
     * Reuses the target only on an exact size match: 200x120 then 200x120 keeps it, while 201x120
     * releases it and allocates a new one.
     */
    private static void ensureTarget(int width, int height) {
        if (videoTarget != null && targetWidth == width && targetHeight == height) {
            return;
        }

        release();
        videoTarget = new TextureTarget(width, height, true, Minecraft.f_91002_);
        videoTarget.m_83931_(0.0f, 0.015f, 0.0f, 1.0f);
        targetWidth = width;
        targetHeight = height;
    }

    /**
     * Texture v runs from 0 at the bottom vertex to 1 at the top, because the framebuffer stores
     * rows bottom-up; blend and depth state are reset afterwards.
     */
    private static void drawTargetTexture(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, videoTarget.m_83975_());
        RenderSystem.setShaderColor(1, 1, 1, 1);

        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_252986_(matrix, x, y + height, 0.0f).m_7421_(0.0f, 0.0f).m_5752_();
        buffer.m_252986_(matrix, x + width, y + height, 0.0f).m_7421_(1.0f, 0.0f).m_5752_();
        buffer.m_252986_(matrix, x + width, y, 0.0f).m_7421_(1.0f, 1.0f).m_5752_();
        buffer.m_252986_(matrix, x, y, 0.0f).m_7421_(0.0f, 1.0f).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());

        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
    }

    private static void flushLevelRenderBuffers(Minecraft minecraft) {
        minecraft.m_91269_().m_110104_().m_109911_();
        minecraft.m_91269_().m_110108_().m_109911_();
    }

    // Locates the Minecraft field that currently holds the main render target; the result is cached.
    private static Field mainRenderTargetField(Minecraft minecraft, RenderTarget expectedMainTarget) {
        if (mainRenderTargetField != null) {
            return mainRenderTargetField;
        }
        if (mainRenderTargetFieldMissing) {
            return null;
        }

        // A field matches only when it holds the same object as the current main target, and
        // fields that cannot be read are skipped.
        for (Field field : Minecraft.class.getDeclaredFields()) {
            if (!RenderTarget.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                field.setAccessible(true);
                if (field.get(minecraft) == expectedMainTarget) {
                    mainRenderTargetField = field;
                    return field;
                }
            } catch (ReflectiveOperationException | SecurityException ignored) {
            }
        }

        mainRenderTargetFieldMissing = true;
        return null;
    }

    /**
     * Holds the field and the original target, so close() can write the original back; the shared
     * inactive instance makes close() do nothing.
     */
    private static final class MainRenderTargetSwap implements AutoCloseable {
        private static final MainRenderTargetSwap INACTIVE = new MainRenderTargetSwap(null, null, null, false);
        private final Minecraft minecraft;
        private final Field field;
        private final RenderTarget original;
        private final boolean active;

        private MainRenderTargetSwap(Minecraft minecraft, Field field, RenderTarget original, boolean active) {
            this.minecraft = minecraft;
            this.field = field;
            this.original = original;
            this.active = active;
        }

        static MainRenderTargetSwap inactive() {
            return INACTIVE;
        }

        static MainRenderTargetSwap swap(Minecraft minecraft, RenderTarget original, RenderTarget replacement) {
            Field field = mainRenderTargetField(minecraft, original);
            if (field == null) {
                return inactive();
            }
            try {
                field.set(minecraft, replacement);
                return new MainRenderTargetSwap(minecraft, field, original, true);
            } catch (ReflectiveOperationException | SecurityException exception) {
                // The reflective write failed, so an inactive swap is returned and render gives up
                // before drawing.
                maybeLogFailure(new IllegalStateException("Unable to route portable FPV detector render target.", exception));
                return inactive();
            }
        }

        boolean active() {
            return active;
        }

        @Override
        public void close() {
            if (!active) {
                return;
            }
            try {
                field.set(minecraft, original);
            } catch (ReflectiveOperationException | SecurityException exception) {
                maybeLogFailure(new IllegalStateException("Unable to restore Minecraft main render target.", exception));
            }
        }
    }

    /**
     * Logs at most one failure per 5 seconds, for example at 10000 ms logged, at 12000 ms skipped,
     * at 15000 ms logged again.
     */
    private static void maybeLogFailure(RuntimeException exception) {
        long now = System.currentTimeMillis();
        if (now - lastFailureMillis < 5000L) {
            return;
        }
        lastFailureMillis = now;
        SbwDroneRangeConfig.LOGGER.warn("Portable FPV detector video render failed safely.", exception);
    }
}
