/*
 * Draws all live explosion lobes in one blended pass with a custom soft shader. register loads the
 * shader, and captureFog must run at the particle stage of the same frame before draw, since draw
 * reapplies that fog. draw collects particles whose m_107276_ is true, sorts them farthest first,
 * swaps in its own shader, fog, depth and model-view state, writes every lobe into a single quad
 * buffer and restores the previous state in a finally block.
 */
package nl.quavovik.sbwdroneconfig;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;

public final class ExplosionVfxRender {
    private static ShaderInstance shader;
    /**
     * Reused each frame, sized for the client's particle ceiling and emptied after every draw so
     * it holds no particles between frames.
     */
    private static final ArrayList<ExplosionLobeParticle> SORTED = new ArrayList<>(ExplosionVfxClient.MAX_PARTICLES);
    private static float fogStart, fogEnd; private static final float[] fogColor = new float[4]; private static FogShape fogShape;

    private ExplosionVfxRender() {}
    public static void register(RegisterShadersEvent event) {
        // The shader's vertex format must match the one draw builds its buffer with; a load
        // failure is rethrown unchecked, and until the callback stores the shader, draw does
        // nothing.
        try { event.registerShader(new ShaderInstance(event.getResourceProvider(), new ResourceLocation("sbwdroneconfig", "explosion_soft"), DefaultVertexFormat.f_85813_), s -> shader = s); }
        catch (IOException e) { throw new UncheckedIOException("Could not load Drone Warfare soft explosion renderer", e); }
    }
    /**
     * The fog colour is copied into the owned array because draw needs these values later, after
     * other stages may have changed the render system's fog.
     */
    public static void captureFog() { fogStart = RenderSystem.getShaderFogStart(); fogEnd = RenderSystem.getShaderFogEnd(); System.arraycopy(RenderSystem.getShaderFogColor(), 0, fogColor, 0, 4); fogShape = RenderSystem.getShaderFogShape(); }

    public static void draw(List<ExplosionLobeParticle> particles, Camera camera, float partial, Matrix4f view) {
        SORTED.clear(); for (ExplosionLobeParticle p : particles) if (p.m_107276_()) SORTED.add(p); if (SORTED.isEmpty() || shader == null) return;
        // Sorting by descending squared distance paints far lobes first, so nearer translucent
        // lobes blend over them.
        Vec3 eye = camera.m_90583_(); SORTED.sort((a, b) -> Double.compare(b.distanceSquared(eye), a.distanceSquared(eye)));
        // The previous shader and fog are saved so the finally block can restore them even if
        // writing a particle throws.
        Minecraft mc = Minecraft.m_91087_(); ShaderInstance oldShader = RenderSystem.getShader(); float oldStart = RenderSystem.getShaderFogStart(), oldEnd = RenderSystem.getShaderFogEnd(); float[] oldColor = RenderSystem.getShaderFogColor().clone(); FogShape oldShape = RenderSystem.getShaderFogShape();
        // The captured view matrix goes onto a pushed model-view stack, which the finally block
        // pops and reapplies.
        PoseStack modelView = RenderSystem.getModelViewStack(); modelView.m_85836_(); modelView.m_166856_(); modelView.m_252931_(view); RenderSystem.applyModelViewMatrix();
        try {
            // Draw back to front, depth-tested but without depth writes, blended, using the
            // fog captured at the particle stage.
            mc.m_91385_().m_83947_(false); mc.f_91063_.m_109154_().m_109896_(); RenderSystem.enableDepthTest(); RenderSystem.depthMask(false); RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.setShader(() -> shader); RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_); RenderSystem.setShaderFogStart(fogStart); RenderSystem.setShaderFogEnd(fogEnd); RenderSystem.setShaderFogColor(fogColor[0], fogColor[1], fogColor[2], fogColor[3]); if (fogShape != null) RenderSystem.setShaderFogShape(fogShape); Tesselator tess = Tesselator.m_85913_(); BufferBuilder buffer = tess.m_85915_(); buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_); for (ExplosionLobeParticle p : SORTED) p.m_5744_(buffer, camera, partial); tess.m_85914_();
        } finally { RenderSystem.depthMask(true); RenderSystem.disableBlend(); mc.f_91063_.m_109154_().m_109891_(); RenderSystem.setShaderFogStart(oldStart); RenderSystem.setShaderFogEnd(oldEnd); RenderSystem.setShaderFogColor(oldColor[0], oldColor[1], oldColor[2], oldColor[3]); RenderSystem.setShaderFogShape(oldShape); RenderSystem.setShader(() -> oldShader); modelView.m_85849_(); RenderSystem.applyModelViewMatrix(); SORTED.clear(); }
    }
}
