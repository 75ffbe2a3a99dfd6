/*
 * Registers the mod's sound events through one deferred register. Fixed engine, loop and beep
 * sounds come first, then a static block registers layered explosion variants into a lookup map.
 * Every event's id is its registry name in the "sbwdroneconfig" namespace.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AddonSounds {
    /**
     * Static fields initialize in textual order. This register must stay above every field that
     * calls sound(), or those calls would find it null.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "sbwdroneconfig");
    public static final RegistryObject<SoundEvent> CUBED_FPV_DRONE_ENGINE_NEAR = sound("cubed_fpv_drone_engine_near");
    public static final RegistryObject<SoundEvent> CUBED_FPV_DRONE_ENGINE_MID = sound("cubed_fpv_drone_engine_mid");
    public static final RegistryObject<SoundEvent> CUBED_FPV_DRONE_ENGINE_FAR = sound("cubed_fpv_drone_engine_far");
    public static final RegistryObject<SoundEvent> LUCAS_DRONE_ENGINE_NEAR = sound("lucas_drone_engine_near");
    public static final RegistryObject<SoundEvent> LUCAS_DRONE_ENGINE_MID = sound("lucas_drone_engine_mid");
    public static final RegistryObject<SoundEvent> LUCAS_DRONE_ENGINE_FAR = sound("lucas_drone_engine_far");
    public static final RegistryObject<SoundEvent> DELIVERY_DRONE_ENGINE = sound("delivery_drone_engine");
    public static final RegistryObject<SoundEvent> GLIDE_BOMB_ENGINE = sound("glide_bomb_engine");
    public static final RegistryObject<SoundEvent> RADAR_JAMMER_TOWER_LOOP = sound("radar_jammer_tower_loop");
    public static final RegistryObject<SoundEvent> DRONE_RADAR_BEEP = sound("drone_radar_beep");
    /** Layered explosion sounds by key "{small,heavy}_{near,mid,far,veryfar}_{0,1,2}". */
    public static final Map<String, RegistryObject<SoundEvent>> EXPLOSION_AUDIO = new HashMap<>();

    static {
        // Two banks by four layers by three variants gives 24 entries. For example, bank "heavy",
        // layer "far", variant 2 stores key "heavy_far_2" for the event registered as
        // "explosion_heavy_far_2". The map holds RegistryObjects, whose get() only works once
        // registration has run.
        for (String bank : new String[] {"small", "heavy"}) {
            for (String layer : new String[] {"near", "mid", "far", "veryfar"}) {
                for (int variant = 0; variant < 3; variant++) {
                    String key = bank + "_" + layer + "_" + variant;
                    EXPLOSION_AUDIO.put(key, sound("explosion_" + key));
                }
            }
        }
    }

    /**
     * Uses the same name for the registry entry and for the ResourceLocation given to
     * SoundEvent.m_262824_, so the two ids always match.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("sbwdroneconfig", name)));
    }

    private AddonSounds() {
    }
}
