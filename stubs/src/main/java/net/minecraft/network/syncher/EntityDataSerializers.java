// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;

/**
 * Registers empty serializers that encode nothing, unlike Minecraft's, which write and read
 * values.
 */
public class EntityDataSerializers {
    private static final List<EntityDataSerializer<?>> REGISTERED = new ArrayList<>();
    public static final EntityDataSerializer<Integer> f_135028_ = register();
    public static final EntityDataSerializer<Float> f_135029_ = register();
    public static final EntityDataSerializer<String> f_135030_ = register();
    public static final EntityDataSerializer<Boolean> f_135035_ = register();
    public static final EntityDataSerializer<CompoundTag> f_135042_ = register();

    private static <T> EntityDataSerializer<T> register() {
        EntityDataSerializer<T> serializer = new EntityDataSerializer<>() {};
        m_135050_(serializer);
        return serializer;
    }

    public static void m_135050_(EntityDataSerializer<?> serializer) { REGISTERED.add(serializer); }
}
