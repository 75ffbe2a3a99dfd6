/*
 * Sets up one Forge SimpleChannel, registers every message type with a fixed direction, and offers
 * thin send helpers. Server-side helpers reach one ServerPlayer or the players tracking an entity.
 * Client-side helpers send to the server. Each message class supplies static encode, decode and
 * handle methods, passed here as method references. register() has to run before any send. It must
 * list the messages in the same order on both sides, because each id comes from a counter.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's one channel: every message is registered here, with the senders the code calls. */
public final class AddonNetwork {
    /**
     * Both acceptance predicates are equals on this string, so a client and server connect only
     * when both report exactly "1". Changing it cuts off peers that still have the old value.
     */
    private static final String PROTOCOL_VERSION = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("sbwdroneconfig", "main"), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    /**
     * Discriminator counter: the first registration gets 0 and each toServer or toClient call
     * takes the next value. Inserting a message in the middle of register() therefore shifts the
     * id of every later message.
     */
    private static int nextId;

    private AddonNetwork() {
    }

    /**
     * There are twenty-three registrations, so the ids run from 0 to 22. For example,
     * DropMortarPayloadMessage gets 0, UpdateJammerRangeMessage gets 2 and ExplosionVfxMessage
     * gets 22.
     */
    public static void register() {
        toServer(DropMortarPayloadMessage.class, DropMortarPayloadMessage::encode, DropMortarPayloadMessage::decode, DropMortarPayloadMessage::handle);
        toClient(OpenJammerConfigMessage.class, OpenJammerConfigMessage::encode, OpenJammerConfigMessage::decode, OpenJammerConfigMessage::handle);
        toServer(UpdateJammerRangeMessage.class, UpdateJammerRangeMessage::encode, UpdateJammerRangeMessage::decode, UpdateJammerRangeMessage::handle);
        toServer(UpdateJammerWhitelistMessage.class, UpdateJammerWhitelistMessage::encode, UpdateJammerWhitelistMessage::decode, UpdateJammerWhitelistMessage::handle);
        toClient(DroneBatteryMessage.class, DroneBatteryMessage::encode, DroneBatteryMessage::decode, DroneBatteryMessage::handle);
        toClient(DroneJamMessage.class, DroneJamMessage::encode, DroneJamMessage::decode, DroneJamMessage::handle);
        toClient(PortableFpvDetectorScanMessage.class, PortableFpvDetectorScanMessage::encode, PortableFpvDetectorScanMessage::decode, PortableFpvDetectorScanMessage::handle);
        toServer(PortableFpvDetectorSelectMessage.class, PortableFpvDetectorSelectMessage::encode, PortableFpvDetectorSelectMessage::decode, PortableFpvDetectorSelectMessage::handle);
        toServer(CubedFpvInputMessage.class, CubedFpvInputMessage::encode, CubedFpvInputMessage::decode, CubedFpvInputMessage::handle);
        toServer(DeliveryCrateDeployMessage.class, DeliveryCrateDeployMessage::encode, DeliveryCrateDeployMessage::decode, DeliveryCrateDeployMessage::handle);
        toServer(DeliveryCratePickupMessage.class, DeliveryCratePickupMessage::encode, DeliveryCratePickupMessage::decode, DeliveryCratePickupMessage::handle);
        toServer(FiberCableCutRequestMessage.class, FiberCableCutRequestMessage::encode, FiberCableCutRequestMessage::decode, FiberCableCutRequestMessage::handle);
        toServer(AbandonedFiberCableCutRequestMessage.class, AbandonedFiberCableCutRequestMessage::encode, AbandonedFiberCableCutRequestMessage::decode, AbandonedFiberCableCutRequestMessage::handle);
        toClient(FiberCableCutEffectMessage.class, FiberCableCutEffectMessage::encode, FiberCableCutEffectMessage::decode, FiberCableCutEffectMessage::handle);
        toClient(FiberRouteSnapshotMessage.class, FiberRouteSnapshotMessage::encode, FiberRouteSnapshotMessage::decode, FiberRouteSnapshotMessage::handle);
        toClient(FiberRouteAppendMessage.class, FiberRouteAppendMessage::encode, FiberRouteAppendMessage::decode, FiberRouteAppendMessage::handle);
        toClient(FiberRouteClearMessage.class, FiberRouteClearMessage::encode, FiberRouteClearMessage::decode, FiberRouteClearMessage::handle);
        toClient(AbandonedFiberCableSyncMessage.class, AbandonedFiberCableSyncMessage::encode, AbandonedFiberCableSyncMessage::decode, AbandonedFiberCableSyncMessage::handle);
        toServer(UpdateLaserTowerWhitelistMessage.class, UpdateLaserTowerWhitelistMessage::encode, UpdateLaserTowerWhitelistMessage::decode, UpdateLaserTowerWhitelistMessage::handle);
        toClient(OpenLaserTowerWhitelistMessage.class, OpenLaserTowerWhitelistMessage::encode, OpenLaserTowerWhitelistMessage::decode, OpenLaserTowerWhitelistMessage::handle);
        toServer(NetBulkPlacementConfirmMessage.class, NetBulkPlacementConfirmMessage::encode, NetBulkPlacementConfirmMessage::decode, NetBulkPlacementConfirmMessage::handle);
        toClient(VehicleAntiDroneNetStateMessage.class, VehicleAntiDroneNetStateMessage::encode, VehicleAntiDroneNetStateMessage::decode, VehicleAntiDroneNetStateMessage::handle);
        toClient(ExplosionVfxMessage.class, ExplosionVfxMessage::encode, ExplosionVfxMessage::decode, ExplosionVfxMessage::handle);
    }

    /**
     * Reaches only the one player passed in, not everyone near the explosion.
     */
    public static void sendExplosionVfx(ServerPlayer player, ExplosionVfxMessage message) {
        sendTo(player, message);
    }

    /**
     * Called on the client; it sends the confirmation to the server.
     */
    public static void sendNetBulkPlacementConfirm(NetBulkPlacementConfirmMessage message) {
        CHANNEL.sendToServer(message);
    }

    public static void sendVehicleAntiDroneNetState(ServerPlayer player, VehicleAntiDroneNetStateMessage message) {
        sendTo(player, message);
    }

    /**
     * Ties the message to client-to-server play traffic and consumes the next id.
     */
    private static <M> void toServer(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                     BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        CHANNEL.registerMessage(nextId++, type, encoder, decoder, handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * The server-to-client counterpart of toServer; it takes its id from the same counter.
     */
    private static <M> void toClient(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                     BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        CHANNEL.registerMessage(nextId++, type, encoder, decoder, handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void openLaserTowerWhitelist(ServerPlayer player, OpenLaserTowerWhitelistMessage message) {
        sendTo(player, message);
    }

    /**
     * Despite its name, this only sends the whitelist update from the client to the server.
     */
    public static void updateLaserTowerWhitelist(UpdateLaserTowerWhitelistMessage message) {
        CHANNEL.sendToServer(message);
    }

    public static void sendFiberCableCutRequest(FiberCableCutRequestMessage message) {
        CHANNEL.sendToServer(message);
    }

    public static void sendAbandonedFiberCableCutRequest(AbandonedFiberCableCutRequestMessage message) {
        CHANNEL.sendToServer(message);
    }

    public static void sendAbandonedFiberCables(ServerPlayer player, AbandonedFiberCableSyncMessage message) {
        sendTo(player, message);
    }

    /** To the players that see the entity: its fibre route and cut messages. */
    public static void sendToTracking(Entity entity, Object message) {
        // Uses TRACKING_ENTITY rather than the variant that adds the entity itself, so when the
        // entity is a player, that player is not included.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), message);
    }

    public static void sendCubedFpvInput(CubedFpvInputMessage message) {
        CHANNEL.sendToServer(message);
    }

    /**
     * The message is built here with no arguments, so the request carries nothing but its type.
     */
    public static void deployDeliveryCrate() {
        CHANNEL.sendToServer(new DeliveryCrateDeployMessage());
    }

    /**
     * Like the deploy request, this pickup request carries no fields.
     */
    public static void pickupDeliveryCrate() {
        CHANNEL.sendToServer(new DeliveryCratePickupMessage());
    }

    public static void openJammerConfig(ServerPlayer player, OpenJammerConfigMessage message) {
        sendTo(player, message);
    }

    public static void updateJammerRange(UpdateJammerRangeMessage message) {
        CHANNEL.sendToServer(message);
    }

    public static void updateJammerWhitelist(UpdateJammerWhitelistMessage message) {
        CHANNEL.sendToServer(message);
    }

    public static void sendPortableFpvDetectorScan(ServerPlayer player, PortableFpvDetectorScanMessage message) {
        sendTo(player, message);
    }

    public static void selectPortableFpvDetectorTarget(PortableFpvDetectorSelectMessage message) {
        CHANNEL.sendToServer(message);
    }

    public static void sendDroneBattery(ServerPlayer player, DroneBatteryMessage message) {
        sendTo(player, message);
    }

    /**
     * An argument-free request from the client, like the crate messages.
     */
    public static void dropMortarPayload() {
        CHANNEL.sendToServer(new DropMortarPayloadMessage());
    }

    /**
     * The supplier captures the argument, so the packet goes to that player alone.
     */
    private static void sendTo(ServerPlayer player, Object message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
