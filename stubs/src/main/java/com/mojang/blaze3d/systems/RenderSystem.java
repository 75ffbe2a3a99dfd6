// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

/** Render state kept in plain fields; nothing reaches a GPU. */
public class RenderSystem {
    public static boolean blend, depthTest = true, depthMask = true, cull = true, scissor, projectionBackedUp;
    public static int[] viewport = new int[4];
    public static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    public static final Map<Integer, Object> shaderTextures = new HashMap<>();
    private static ShaderInstance shader;
    private static float fogStart, fogEnd = 1.0F;
    private static float[] fogColor = {0.0F, 0.0F, 0.0F, 0.0F};
    private static FogShape fogShape = FogShape.SPHERE;
    private static final PoseStack MODEL_VIEW = new PoseStack();

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /**
     * Does nothing in this stub, while Minecraft's RenderSystem sets the usual source-alpha,
     * one-minus-source-alpha blend function here.
     */
    public static void defaultBlendFunc() { }
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static void depthMask(boolean mask) { depthMask = mask; }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static void disableScissor() { scissor = false; }
    public static void viewport(int x, int y, int width, int height) { viewport = new int[] {x, y, width, height}; }
    /**
     * Only raises a flag in this stub, while Minecraft's call saves the projection matrix, so
     * restoreProjectionMatrix here brings nothing back.
     */
    public static void backupProjectionMatrix() { projectionBackedUp = true; }
    public static void restoreProjectionMatrix() { projectionBackedUp = false; }
    /**
     * Empty in this stub, while Minecraft's call applies the model-view stack's current matrix to
     * the shader state.
     */
    public static void applyModelViewMatrix() { }
    public static PoseStack getModelViewStack() { return MODEL_VIEW; }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }
    public static void setShaderTexture(int unit, Object texture) { shaderTextures.put(unit, texture); }
    public static void setShaderFogStart(float start) { fogStart = start; }
    public static float getShaderFogStart() { return fogStart; }
    public static void setShaderFogEnd(float end) { fogEnd = end; }
    public static float getShaderFogEnd() { return fogEnd; }
    public static void setShaderFogColor(float red, float green, float blue, float alpha) { fogColor = new float[] {red, green, blue, alpha}; }
    public static float[] getShaderFogColor() { return fogColor; }
    public static void setShaderFogShape(FogShape shape) { fogShape = shape; }
    public static FogShape getShaderFogShape() { return fogShape; }
}
