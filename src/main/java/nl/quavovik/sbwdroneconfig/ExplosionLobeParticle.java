/*
 * A billboard particle for explosion lobes whose position is recomputed each tick from a fixed
 * origin rather than integrated. The initial velocity serves as a direction that is scaled by an
 * easing expansion, plus a sideways curl. kind picks the behaviour: 0 expands fast and rises
 * quadratically, 3 stays full size at a fixed height and full brightness, and the other kinds grow
 * slowly as plumes. deadline and structural are only stored here; coverage and fadeOut let other
 * code rank and retire particles.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class ExplosionLobeParticle extends TextureSheetParticle {
    private final SpriteSet frames;
    private final int kind;
    private final float size;
    private final float spin;
    private final float drift;
    private final double originX;
    private final double originY;
    private final double originZ;
    /**
     * -1 means no forced fade. fadeOut sets it to 12; it then counts down, scaling alpha by
     * forcedFade/12, and the particle is removed at 0. A second call does not restart it.
     */
    private int forcedFade = -1;
    long deadline;
    boolean structural;

    /** Squared distance from the particle to the camera. */
    double distanceSquared(Vec3 camera) {
        double dx = f_107212_ - camera.f_82479_, dy = f_107213_ - camera.f_82480_, dz = f_107214_ - camera.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Rough screen-coverage estimate from size, alpha and distance. */
    double coverage(Vec3 camera) {
        // The distance is floored at 1 so a nearby particle cannot produce a huge value; with
        // f_107663_ = 2, alpha 0.5 and 10 blocks, the result is 4·4·0.5/100 = 0.08.
        return Math.min(1.0, 4 * f_107663_ * f_107663_ * f_107230_ / Math.max(1.0, distanceSquared(camera)));
    }

    ExplosionLobeParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double vx,
            double vy,
            double vz,
            float size,
            int life,
            int kind,
            float rotation,
            float spin,
            SpriteSet frames) {
        super(level, x, y, z);
        this.originX = x;
        this.originY = y;
        this.originZ = z;
        this.frames = frames;
        this.kind = kind;
        this.size = size;
        f_107225_ = life;
        f_107215_ = vx;
        f_107216_ = vy;
        f_107217_ = vz;
        f_107231_ = rotation;
        f_107204_ = rotation;
        this.spin = spin;
        this.drift = rotation;
        f_107219_ = false;
        // Only kind 3 is visible at once; the other kinds start transparent and fade in.
        f_107230_ = kind == 3 ? .92f : 0;
        f_107663_ = size * .35f;
        m_108337_(frames.m_5819_(0, 15));
    }

    public void fadeOut() {
        if (forcedFade < 0)
            forcedFade = 12;
    }

    @Override
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        f_107204_ = f_107231_;
        f_107224_++;
        if (f_107224_ >= f_107225_ || forcedFade == 0) {
            m_107274_();
            return;
        }
        if (forcedFade > 0)
            forcedFade--;
        float t = (float) f_107224_ / f_107225_;
        // For kind 0 the time constant is 6 ticks, so expansion reaches about 0.63 at age 6; the
        // other kinds use 100 ticks.
        float expansion = 1 - (float) Math.exp(-f_107224_ / (kind == 0 ? 6f : 100f));
        float rise = kind == 0 ? t * t : kind == 3 ? 0 : 1 - (float) Math.exp(-f_107224_ / 120f);
        double radial = size * (kind == 0 ? .65 : .60) * expansion;
        double curl = Math.sin(f_107224_ * .025 + drift) * size * .12 * expansion;
        f_107212_ = originX + f_107215_ * radial + Math.cos(drift + f_107224_ * .012) * curl;
        f_107214_ = originZ + f_107217_ * radial + Math.sin(drift + f_107224_ * .012) * curl;
        f_107213_ = originY + f_107216_ * rise;
        // The spin rate falls linearly to zero at the end of the particle's life.
        f_107231_ += spin * (1 - t);
        f_107663_ = size * (kind == 0 ? .30f + .70f * expansion : kind == 3 ? 1 : .35f + .85f * expansion);
        // Kinds 0 and 3 fade in over 1 tick, the other kinds over 25 ticks.
        float fadeIn = Mth.m_14036_(
                f_107224_ / (kind == 0 || kind == 3 ? 1f : 25f),
                0,
                1);
        // The fade-out spans the last 32% of life for kinds 0 and 3, and the last 42% for the
        // rest. Kind 1 at t = 0.8 gets 0.2/0.42 ≈ 0.476, so its alpha is about 0.29.
        float fadeOut = Mth.m_14036_(
                (1 - t)
                        / (kind == 0 || kind == 3 ? .32f : .42f),
                0,
                1);
        float peakAlpha = kind == 0 || kind == 3 ? .92f : kind == 1 ? .6f : .3f;
        f_107230_ = peakAlpha * fadeIn * fadeOut;
        if (forcedFade >= 0)
            f_107230_ *= forcedFade / 12f;
        // Kind 3 holds frame 0, kind 0 steps through frames 0 to 15 over its life, and the other
        // kinds move from frame 5 to frame 15.
        m_108337_(frames.m_5819_(kind == 3 ? 0 : Math.min(15, kind == 0 ? (int) (t * 16) : 5 + (int) (t * 11)), 15));
    }

    @Override
    public int m_6355_(float partialTick) {
        // Kinds 0 and 3 return a constant full-bright packed light value instead of the world
        // light.
        return kind == 0 || kind == 3 ? 0xF000F0 : super.m_6355_(partialTick);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107434_;
    }
}
