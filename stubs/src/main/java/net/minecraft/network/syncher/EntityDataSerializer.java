// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.network.syncher;

import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.network.FriendlyByteBuf;

/** How a synched value would go over the wire. Client and server share one entity here, so nothing is encoded. */
public interface EntityDataSerializer<T> {
    static <T> EntityDataSerializer<T> m_238095_(BiConsumer<FriendlyByteBuf, T> writer, Function<FriendlyByteBuf, T> reader) {
        return new EntityDataSerializer<>() {};
    }
}
