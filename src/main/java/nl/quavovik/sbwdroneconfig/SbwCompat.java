package nl.quavovik.sbwdroneconfig;

import java.util.UUID;
import java.util.stream.Stream;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * The bridge to Superb Warfare. A monitor's link lives in its item tag (Linked, Using, LinkedDrone,
 * PosX/Y/Z); the drone's controller, current item and fire flag go through SbwDroneRuntimeAccess.
 */
public final class SbwCompat {
    private static final String OWNER_UUID = "SbwDroneOwnerUUID";
    private static final String OWNER_NAME = "SbwDroneOwnerName";
    private static final String NET_UPGRADE = "SbwAntiDroneNetUpgrade";

    private SbwCompat() {
    }

    public record DroneOwnerIdentity(UUID uuid, String name) {
        public static final DroneOwnerIdentity UNKNOWN = new DroneOwnerIdentity(null, null);

        public boolean hasUuid() {
            return uuid != null;
        }

        public boolean hasName() {
            return name != null && !name.isBlank();
        }
    }

    public static boolean isDrone(Entity entity) {
        return entity instanceof DroneEntity;
    }

    // Monitor tag

    public static boolean isMonitor(ItemStack stack) {
        return stack != null && !stack.m_41619_() && hasId(stack, "superbwarfare:monitor");
    }

    private static boolean hasId(ItemStack stack, String id) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.toString().equals(id);
    }

    private static CompoundTag monitorTag(ItemStack stack) {
        return isMonitor(stack) ? stack.m_41783_() : null;
    }

    /** The drone a linked monitor points at, or null when the stack is no linked monitor. */
    public static UUID getLinkedDroneUuid(ItemStack stack) {
        CompoundTag tag = monitorTag(stack);
        if (tag == null || !tag.m_128471_("Linked")) return null;
        try {
            return UUID.fromString(tag.m_128461_("LinkedDrone"));
        } catch (IllegalArgumentException notAUuid) {
            return null;
        }
    }

    /** SBW's own flag: the monitor is in use, linked or not. */
    public static boolean isLegacyUsingMonitor(ItemStack stack) {
        CompoundTag tag = monitorTag(stack);
        return tag != null && tag.m_128471_("Using");
    }

    public static boolean isUsingLinkedMonitor(ItemStack stack) {
        return isLegacyUsingMonitor(stack) && getLinkedDroneUuid(stack) != null;
    }

    public static void stopUsingMonitor(ItemStack stack) {
        if (isLegacyUsingMonitor(stack)) stack.m_41783_().m_128379_("Using", false);
    }

    /** Clears the link of a monitor linked to this drone; other monitors stay as they are. */
    public static void unlinkMonitorFromDrone(ItemStack stack, Player player, Entity drone) {
        CompoundTag tag = monitorTag(stack);
        if (tag == null || drone == null || !drone.m_20149_().equals(tag.m_128461_("LinkedDrone"))) return;
        tag.m_128379_("Linked", false);
        tag.m_128379_("Using", false);
        tag.m_128359_("LinkedDrone", "none");
        tag.m_128473_("PosX");
        tag.m_128473_("PosY");
        tag.m_128473_("PosZ");
    }

    // Stacks a player carries: hands first, then the main inventory.
    private static Stream<ItemStack> carried(Player player) {
        return Stream.concat(Stream.of(player.m_21205_(), player.m_21206_()), player.m_150109_().f_35974_.stream());
    }

    /** The linked monitor in use in the main hand, else in the off hand, else the empty stack. */
    public static ItemStack getActiveLinkedMonitor(Player player) {
        return player == null ? ItemStack.f_41583_ : Stream.of(player.m_21205_(), player.m_21206_())
            .filter(SbwCompat::isUsingLinkedMonitor).findFirst().orElse(ItemStack.f_41583_);
    }

    /** The monitor in use, else the first monitor linked to any drone. */
    public static ItemStack getLinkedMonitor(ServerPlayer player) {
        ItemStack active = getActiveLinkedMonitor(player);
        return !active.m_41619_() ? active
            : carried(player).filter(stack -> getLinkedDroneUuid(stack) != null).findFirst().orElse(ItemStack.f_41583_);
    }

    public static Entity findLinkedDrone(ServerPlayer player, ItemStack monitor) {
        UUID id = getLinkedDroneUuid(monitor);
        return id == null ? null : EntityFindUtil.findDrone(player.m_9236_(), id.toString());
    }

    public static Entity findActiveLinkedDrone(ServerPlayer player) {
        return findLinkedDrone(player, getActiveLinkedMonitor(player));
    }

    public static boolean isUsingLinkedMonitorForDrone(Player player, Entity drone) {
        return player != null && drone != null && drone.m_20148_().equals(getLinkedDroneUuid(getActiveLinkedMonitor(player)));
    }

    public static ServerPlayer findLinkedMonitorController(ServerLevel level, Entity drone) {
        for (Player player : level.m_6907_()) {
            if (player instanceof ServerPlayer serverPlayer && isUsingLinkedMonitorForDrone(serverPlayer, drone)) return serverPlayer;
        }
        return null;
    }

    /** Every player in the level viewing this drone through a linked monitor stops using it. */
    public static void disconnectControllersForDrone(ServerLevel level, Entity drone) {
        for (Player player : level.m_6907_()) {
            carried(player).filter(stack -> isUsingLinkedMonitor(stack) && drone.m_20148_().equals(getLinkedDroneUuid(stack)))
                .forEach(SbwCompat::stopUsingMonitor);
        }
    }

    // SBW drone state (reflection in SbwDroneRuntimeAccess)

    public static Player getDroneControllerPlayer(Entity drone) {
        return isDrone(drone) && SbwDroneRuntimeAccess.controller(drone) instanceof Player player ? player : null;
    }

    public static UUID getDroneControllerUuid(Entity drone) {
        Player controller = getDroneControllerPlayer(drone);
        return controller == null ? null : controller.m_20148_();
    }

    public static ItemStack getDroneCurrentItem(Entity drone) {
        return isDrone(drone) ? SbwDroneRuntimeAccess.item(drone) : ItemStack.f_41583_;
    }

    public static void setDroneCurrentItem(Entity drone, ItemStack stack) {
        if (isDrone(drone)) SbwDroneRuntimeAccess.item(drone, stack);
    }

    public static boolean getDroneFire(Entity drone) {
        return isDrone(drone) && SbwDroneRuntimeAccess.fire(drone);
    }

    public static void setDroneFire(Entity drone, boolean fire) {
        if (isDrone(drone)) SbwDroneRuntimeAccess.fire(drone, fire);
    }

    public static void resetDroneInput(Entity drone) {
        if (drone instanceof VehicleEntity vehicle) {
            vehicle.processInput((short) 0);
            vehicle.mouseInput(0.0D, 0.0D);
        }
    }

    // Owner: kept in the drone's persistent data by the item that placed it.

    public static void assignDroneOwner(Entity drone, Player player) {
        if (drone == null || player == null) return;
        drone.getPersistentData().m_128362_(OWNER_UUID, player.m_20148_());
        drone.getPersistentData().m_128359_(OWNER_NAME, player.m_7755_().getString());
    }

    public static UUID getStoredDroneOwnerUuid(Entity drone) {
        CompoundTag data = drone.getPersistentData();
        return data.m_128403_(OWNER_UUID) ? data.m_128342_(OWNER_UUID) : null;
    }

    /** The stored owner; a drone nobody placed through this mod belongs to whoever flies it. */
    public static DroneOwnerIdentity resolveDroneOwner(ServerLevel level, Entity drone) {
        if (drone == null) return DroneOwnerIdentity.UNKNOWN;
        UUID stored = getStoredDroneOwnerUuid(drone);
        if (stored != null) return new DroneOwnerIdentity(stored, drone.getPersistentData().m_128461_(OWNER_NAME));
        Player pilot = getDroneControllerPlayer(drone);
        if (pilot == null) pilot = findLinkedMonitorController(level, drone);
        return pilot == null ? DroneOwnerIdentity.UNKNOWN : new DroneOwnerIdentity(pilot.m_20148_(), pilot.m_7755_().getString());
    }

    // Items

    /** The mod's FPV goggles worn in the head slot, or the empty stack. */
    public static ItemStack getEquippedFpvGoggles(Player player) {
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        return head.m_41720_() instanceof FpvGogglesItem ? head : ItemStack.f_41583_;
    }

    public static boolean hasEquippedFpvGoggles(Player player) {
        return !getEquippedFpvGoggles(player).m_41619_();
    }

    public static boolean isSbwBattery(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.m_135827_().equals("superbwarfare") && key.m_135815_().contains("battery");
    }

    // Vehicles

    public static boolean isSbwVehicle(Entity entity) {
        return entity instanceof VehicleEntity && !isDrone(entity);
    }

    // A vehicle carries the net when its persistent data holds the upgrade flag (set by /data).
    public static boolean hasVehicleAntiDroneNetUpgrade(Entity entity) {
        return isSbwVehicle(entity) && entity.getPersistentData().m_128471_(NET_UPGRADE);
    }

    public static Vec3 getVehicleForwardVector(Entity vehicle, float partialTick) {
        return axis(vehicle, partialTick, 0.0D, 0.0D, 1.0D);
    }

    public static Vec3 getVehicleRightVector(Entity vehicle, float partialTick) {
        return axis(vehicle, partialTick, -1.0D, 0.0D, 0.0D);
    }

    public static Vec3 getVehicleUpVector(Entity vehicle, float partialTick) {
        return axis(vehicle, partialTick, 0.0D, 1.0D, 0.0D);
    }

    // A local axis (+Z forward, +Y up, -X right) turned by yaw, body pitch and roll.
    private static Vec3 axis(Entity entity, float partialTick, double x, double y, double z) {
        VehicleEntity vehicle = entity instanceof VehicleEntity v ? v : null;
        float yaw = vehicle != null ? vehicle.getYaw(partialTick) : entity.m_146908_();
        float pitch = vehicle != null ? vehicle.getBodyPitch(partialTick) : 0.0F;
        float roll = vehicle != null ? vehicle.getRoll(partialTick) : 0.0F;
        Vector3d v = new Quaterniond().rotateY(Math.toRadians(-yaw)).rotateX(Math.toRadians(pitch))
            .rotateZ(Math.toRadians(roll)).transform(new Vector3d(x, y, z));
        return new Vec3(v.x, v.y, v.z);
    }
}
