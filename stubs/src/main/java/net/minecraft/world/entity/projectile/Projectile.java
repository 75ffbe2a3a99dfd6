// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A shot entity with an owner; subclasses move it. */
public abstract class Projectile extends Entity {
    private UUID ownerUuid;
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.m_20148_();
    }

    public Entity m_19749_() {
        if (owner == null && ownerUuid != null && m_9236_() instanceof ServerLevel level) owner = level.m_8791_(ownerUuid);
        return owner;
    }

    /** Sets the motion along (x, y, z) at the given speed, spread by inaccuracy, and turns to face it. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        java.util.Random random = new java.util.Random();
        dir = dir.m_82520_(random.nextGaussian() * 0.0075D * inaccuracy, random.nextGaussian() * 0.0075D * inaccuracy,
                random.nextGaussian() * 0.0075D * inaccuracy).m_82490_(velocity);
        m_20256_(dir);
        m_146922_((float) Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(dir.f_82480_, dir.m_165924_())));
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUuid != null) tag.m_128362_("Owner", ownerUuid);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            ownerUuid = tag.m_128342_("Owner");
            owner = null;
        }
    }
}
