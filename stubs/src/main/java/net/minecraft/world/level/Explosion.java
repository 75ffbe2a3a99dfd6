// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** An explosion: hurts and pushes the entities within twice its radius; blocks are left standing here. */
public class Explosion {
    public final Level f_46012_;
    public final double f_46013_, f_46014_, f_46015_;
    public final Entity f_46016_;
    public final float f_46017_;
    public final BlockInteraction blockInteraction;
    public final List<Entity> hurtEntities = new ArrayList<>();

    public enum BlockInteraction { KEEP, DESTROY }

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this.f_46012_ = level;
        this.f_46016_ = source;
        this.f_46013_ = x;
        this.f_46014_ = y;
        this.f_46015_ = z;
        this.f_46017_ = radius;
        this.blockInteraction = interaction;
    }

    /** Damage falls off with distance as in the game ((i*i+i)/2*7*d+1, i the closeness); no block shields. */
    public void m_46061_() {
        double d = f_46017_ * 2.0D;
        AABB area = new AABB(f_46013_ - d - 1, f_46014_ - d - 1, f_46015_ - d - 1, f_46013_ + d + 1, f_46014_ + d + 1, f_46015_ + d + 1);
        for (Entity entity : f_46012_.m_6249_(null, area, e -> true)) {
            double dist = Math.sqrt(entity.m_20275_(f_46013_, f_46014_, f_46015_)) / d;
            if (dist > 1.0D) continue;
            double closeness = 1.0D - dist;
            if (entity.m_6469_(f_46012_.m_269111_().m_269036_(f_46016_, f_46016_), (float) ((closeness * closeness + closeness) / 2.0D * 7.0D * d + 1.0D))) {
                hurtEntities.add(entity);
            }
            Vec3 push = entity.m_146892_().m_82546_(new Vec3(f_46013_, f_46014_, f_46015_));
            if (push.m_82553_() > 0.0D) entity.m_20256_(entity.m_20184_().m_82549_(push.m_82541_().m_82490_(closeness)));
        }
    }

    /** The bang: heard by a client level (a server level keeps no client sounds). */
    public void m_46075_(boolean particles) {
        f_46012_.m_7785_(f_46013_, f_46014_, f_46015_, SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F, 0.7F, false);
    }
}
