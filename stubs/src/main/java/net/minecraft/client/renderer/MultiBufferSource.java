// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /**
     * Records by render type: vertices still open are in {@link #pending}; endBatch moves them to
     * {@link #drawn}, the list a run reads to see what was drawn.
     */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();
        public final Map<RenderType, List<BufferBuilder.Vertex>> drawn = new LinkedHashMap<>();

        public VertexConsumer m_6299_(RenderType type) {
            return pending.computeIfAbsent(type, t -> {
                BufferBuilder builder = new BufferBuilder();
                builder.mode = t.mode();
                return builder;
            });
        }

        public void m_109912_(RenderType type) {
            BufferBuilder builder = pending.remove(type);
            if (builder != null && !builder.vertices.isEmpty()) {
                drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(builder.vertices);
            }
        }

        public void m_109911_() {
            for (RenderType type : List.copyOf(pending.keySet())) m_109912_(type);
        }
    }
}
