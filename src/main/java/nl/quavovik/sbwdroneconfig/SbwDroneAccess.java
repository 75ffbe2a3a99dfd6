/*
 * Defines what a version-specific compat adapter supplies: an adapter name, a version prefix and
 * lists of candidate class names. The default methods recognise monitor items and drone entities
 * by registry id, and read a drone's position, display name and owner. They also clear a monitor's
 * link data. Item and entity lookups go through SbwItemResolver and SbwEntityResolver, and owner
 * lookup goes through SbwCompat. hasAnyClass and classExists look for class files on the class
 * loader, so callers can report which candidate classes are present.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public interface SbwDroneAccess {
    String adapterName();

    String supportedVersionPrefix();

    String[] monitorClassNames();

    String[] droneItemClassNames();

    String[] deployerItemClassNames();

    default boolean isMonitor(ItemStack stack) {
        return SbwItemResolver.stackMatches(stack, "superbwarfare:monitor");
    }

    default boolean isSbwDrone(Entity entity) {
        return SbwEntityResolver.entityTypeMatches(entity, "superbwarfare:drone");
    }

    /**
     * Accepts the superbwarfare drone plus seven sbwdroneconfig entity types, and a match on any
     * one id returns true; a null entity matches none.
     */
    default boolean isSupportedDrone(Entity entity) {
        return SbwEntityResolver.entityTypeMatchesAny(
                entity,
                "superbwarfare:drone",
                "sbwdroneconfig:cubed_fpv_drone",
                "sbwdroneconfig:delivery_drone",
                "sbwdroneconfig:glide_bomb",
                "sbwdroneconfig:geranium_2",
                "sbwdroneconfig:heavy_bomber_drone",
                "sbwdroneconfig:ukrainian_bayraktar_tb2",
                "sbwdroneconfig:lucas_drone"
        );
    }

    default SbwCompat.DroneOwnerIdentity getDroneOwner(ServerLevel level, Entity drone) {
        return SbwCompat.resolveDroneOwner(level, drone);
    }

    default Vec3 getDronePosition(Entity drone) {
        return drone == null ? Vec3.ZERO : drone.position();
    }

    /**
     * Uses the custom name when one is set, otherwise the entity type's description text; a null
     * drone yields an empty string rather than an exception.
     */
    default String getDroneDisplayName(Entity drone) {
        if (drone == null) {
            return "";
        }
        Component customName = drone.getCustomName();
        if (customName != null) {
            return customName.getString();
        }
        return drone.getType().getDescription().getString();
    }

    default Item resolveSbwItem(String id) {
        return SbwItemResolver.resolve(id);
    }

    default EntityType<?> resolveSbwEntityType(String id) {
        return SbwEntityResolver.resolve(id);
    }

    /**
     * Does nothing unless the stack is a monitor. Otherwise it clears Linked and Using, sets
     * LinkedDrone to the literal none, drops PosX, PosY and PosZ, and writes the tag back with
     * AddonStackTags.save.
     */
    default void unlinkMonitor(ItemStack stack, Player player) {
        if (!isMonitor(stack)) {
            return;
        }

        CompoundTag tag = AddonStackTags.getOrCreate(stack);
        tag.putBoolean("Linked", false);
        tag.putBoolean("Using", false);
        tag.putString("LinkedDrone", "none");
        tag.remove("PosX");
        tag.remove("PosY");
        tag.remove("PosZ");
        AddonStackTags.save(stack, tag);
    }

    /**
     * Stops at the first name that classExists finds; a null array, or one holding only null,
     * blank or absent names, yields false.
     */
    default boolean hasAnyClass(String[] classNames) {
        if (classNames == null) {
            return false;
        }
        for (String className : classNames) {
            if (classExists(className)) {
                return true;
            }
        }
        return false;
    }

    default boolean classExists(String className) {
        if (className == null || className.isBlank()) {
            return false;
        }

        // Looks up the class file as a resource, so a.b.C becomes a/b/C.class; getResource finds
        // the file without loading or initialising the class.
        String resourcePath = className.replace('.', '/') + ".class";
        return SbwDroneAccess.class.getClassLoader().getResource(resourcePath) != null;
    }
}
