// Stand-in of GeckoLib 4: a plain replacement so the mod runs here; not the real code.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The per-animatable cache; no animations are run here, so it only knows its owner. */
public class AnimatableInstanceCache {
    protected final GeoAnimatable animatable;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }
}
