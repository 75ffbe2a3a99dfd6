// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A camera-facing quad of size f_107663_ textured with its sprite. */
public abstract class TextureSheetParticle extends Particle {
    protected TextureAtlasSprite f_108321_;
    protected float f_107663_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        f_107663_ = 0.1F * (float) (Math.random() * 0.5D + 0.5D) * 2.0F;
    }

    protected void m_108337_(TextureAtlasSprite sprite) {
        f_108321_ = sprite;
    }

    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 eye = camera.m_90583_();
        float x = (float) (f_107209_ + (f_107212_ - f_107209_) * partialTick - eye.f_82479_);
        float y = (float) (f_107210_ + (f_107213_ - f_107210_) * partialTick - eye.f_82480_);
        float z = (float) (f_107211_ + (f_107214_ - f_107211_) * partialTick - eye.f_82481_);
        Quaternionf rotation = new Quaternionf(camera.m_253121_());
        if (f_107231_ != 0.0F) rotation.rotateZ(f_107204_ + (f_107231_ - f_107204_) * partialTick);
        // With no sprite set, this stub draws the quad over the whole 0 to 1 texture range, while
        // Minecraft reads the sprite directly and fails on null.
        float u0 = f_108321_ == null ? 0 : f_108321_.m_118409_(), u1 = f_108321_ == null ? 1 : f_108321_.m_118410_();
        float v0 = f_108321_ == null ? 0 : f_108321_.m_118411_(), v1 = f_108321_ == null ? 1 : f_108321_.m_118412_();
        float[][] corners = {{-1, -1, u1, v1}, {-1, 1, u1, v0}, {1, 1, u0, v0}, {1, -1, u0, v1}};
        int light = m_6355_(partialTick);
        for (float[] c : corners) {
            // Size comes straight from the field, not from Minecraft's per-frame quad-size method.
            Vector3f p = new Vector3f(c[0], c[1], 0.0F).rotate(rotation).mul(f_107663_).add(x, y, z);
            consumer.m_5483_(p.x(), p.y(), p.z()).m_7421_(c[2], c[3]).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_)
                    .m_85969_(light).m_5752_();
        }
    }
}
