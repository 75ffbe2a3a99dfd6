// Stand-in of GeckoLib 4 (host library): a plain replacement so the mod runs here; not the real code.
package software.bernie.geckolib.core.animatable;

public interface GeoAnimatable {
}
