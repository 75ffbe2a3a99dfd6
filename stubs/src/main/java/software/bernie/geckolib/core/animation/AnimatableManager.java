// Stand-in of GeckoLib 4: a plain replacement so the mod runs here; not the real code.
package software.bernie.geckolib.core.animation;

/** No animations run here; the registrar only exists so animatables can declare (no) controllers. */
public class AnimatableManager {
    public static class ControllerRegistrar {
    }
}
