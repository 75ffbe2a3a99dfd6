// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The view point: set up at the entity's eyes (moved back 4 blocks when detached), no block collision. */
public class Camera {
    private boolean initialized;
    private Vec3 position = Vec3.f_82478_;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);

    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        initialized = true;
        m_90572_(entity.m_146908_(), entity.m_146909_());
        m_90581_(entity.m_20318_(partialTick).m_82520_(0.0D, entity.m_20192_(), 0.0D));
        if (detached) {
            if (mirrored) m_90572_(yRot + 180.0F, -xRot);
            m_90581_(position.m_82546_(new Vec3(forwards.x(), forwards.y(), forwards.z()).m_82490_(4.0D)));
        }
    }

    protected void m_90572_(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180.0F), xRot * ((float) Math.PI / 180.0F), 0.0F);
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
    }

    protected void m_90581_(Vec3 position) {
        this.position = position;
    }

    public Vec3 m_90583_() { return position; }
    public boolean m_90593_() { return initialized; }
    public Quaternionf m_253121_() { return rotation; }
    public Vector3f m_253058_() { return forwards; }
}
