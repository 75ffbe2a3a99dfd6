/*
 * Maps an explosion radius to fireball scale, smoke density, smoke lifetime, a heavy flag and the
 * smoke emission window, from which fireDiameter and plumeHeight are derived; the radius is
 * clamped to 0..64 and non-finite input counts as 0.
 */
package nl.quavovik.sbwdroneconfig;

/** Visual parameters derived from an explosion's radius. */
public record ExplosionVfxProfile(float scale, float smokeDensity, int smokeLife, boolean heavy,
        int emissionTicks) {

    public float fireDiameter() {
        return scale * 2.0F;
    }

    public float plumeHeight() {
        return 8.0F + scale * 3.2F;
    }

    public static ExplosionVfxProfile of(float radius, int profile) {
        float r = Float.isFinite(radius) ? Math.max(0F, Math.min(64F, radius)) : 0F;
        // Fireball diameter grows piecewise-linearly with the radius and is capped at 64 blocks.
        float diameter;
        // Example: radius 4 falls in the second piece, diameter 6 + 2 * 4.5 = 15, scale 7.5, plume
        // height 32; density .81, smoke life 300, not heavy, 60 emission ticks. The pieces meet at
        // 2, 6 and 17.
        if (r <= 2F) { diameter = 3F + r * 1.5F; }
        else if (r <= 6F) { diameter = 6F + (r - 2F) * 4.5F; }
        else if (r <= 17F) { diameter = 24F + (r - 6F) * 24F / 11F; }
        else { diameter = 48F + Math.min(16F, (r - 17F) * 16F / 41F); }
        boolean heavy = r >= 6F;
        float scale = diameter / 2F;
        return new ExplosionVfxProfile(
                scale,
                Math.min(2.5F, 0.65F + r * 0.04F),
                heavy ? 420 : r >= 2F ? 300 : 180,
                heavy,
                heavy ? 100 : 60);
    }
}
