// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A channel between the one client and the server of this process. Each send encodes the message into a buffer,
 * decodes it again and runs the handler on the other side, so a message's codec runs on every send.
 * A message to a server player other than the client's own is counted in {@link #undelivered} and dropped; each
 * delivered message is kept, as decoded, in {@link #delivered}.
 */
public class SimpleChannel {
    private record Registration<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> registrations = new HashMap<>();
    public final List<Object> undelivered = new ArrayList<>();
    public final List<Object> delivered = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (this.registrations.values().stream().anyMatch(r -> r.id() == id) || this.registrations.containsKey(type)) {
            throw new IllegalArgumentException("Duplicate message " + id + " " + type + " on " + this.name);
        }
        this.registrations.put(type, new Registration<>(id, encoder, decoder, handler, direction));
    }

    /** From the client to the server, sent by the client's own player. */
    public <M> void sendToServer(M message) {
        Minecraft minecraft = Minecraft.m_91087_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (minecraft.f_91074_ == null || server == null) {
            this.undelivered.add(message);
            return;
        }
        ServerPlayer sender = server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
        this.deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft minecraft = Minecraft.m_91087_();
        UUID client = minecraft.f_91074_ == null ? null : minecraft.f_91074_.m_20148_();
        for (ServerPlayer player : target.players()) {
            if (player.m_20148_().equals(client)) {
                this.deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
            } else {
                this.undelivered.add(message);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Registration<M> registration = (Registration<M>) this.registrations.get(message.getClass());
        if (registration == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + this.name);
        }
        if (registration.direction().isPresent() && registration.direction().get() != direction) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " sent the wrong way: " + direction);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.m_130130_(registration.id());
        registration.encoder().accept(message, buffer);
        if (buffer.m_130242_() != registration.id()) {
            throw new IllegalStateException("Bad message id");
        }
        M decoded = registration.decoder().apply(buffer);
        this.delivered.add(decoded);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        registration.handler().accept(decoded, () -> context);
    }
}
