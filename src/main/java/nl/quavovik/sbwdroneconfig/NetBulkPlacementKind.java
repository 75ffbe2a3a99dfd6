/*
 * Lists the three net kinds and links each to its item id in the "sbwdroneconfig" namespace, its
 * item and its block. Stacks and ids are mapped back to a kind by scanning values(); the client
 * sends itemId() in the confirm message, so fromItemId can turn it back into a kind.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

enum NetBulkPlacementKind {
    ANTI_DRONE_NET("anti_drone_net"),
    ANTI_DRONE_NET_PANEL("anti_drone_net_panel"),
    ANTI_DRONE_NET_CARPET("anti_drone_net_carpet");

    private final String id;

    NetBulkPlacementKind(String id) {
        this.id = id;
    }

    String id() {
        return id;
    }

    ResourceLocation itemId() {
        // A new ResourceLocation is built on each call, so comparisons use equals, not identity.
        return new ResourceLocation("sbwdroneconfig", id);
    }

    /**
     * Looks up the item through the registered holder on every call rather than caching it.
     */
    Item item() {
        return switch (this) {
            case ANTI_DRONE_NET -> AddonItems.ANTI_DRONE_NET.get();
            case ANTI_DRONE_NET_PANEL -> AddonItems.ANTI_DRONE_NET_PANEL.get();
            case ANTI_DRONE_NET_CARPET -> AddonItems.ANTI_DRONE_NET_CARPET.get();
        };
    }

    Block block() {
        return switch (this) {
            case ANTI_DRONE_NET -> AddonBlocks.ANTI_DRONE_NET.get();
            case ANTI_DRONE_NET_PANEL -> AddonBlocks.ANTI_DRONE_NET_PANEL.get();
            case ANTI_DRONE_NET_CARPET -> AddonBlocks.ANTI_DRONE_NET_CARPET.get();
        };
    }

    boolean matches(ItemStack stack) {
        return stack != null && stack.m_150930_(item());
    }

    boolean isCarpet() {
        return this == ANTI_DRONE_NET_CARPET;
    }

    /**
     * Null or m_41619_ stacks give empty. Otherwise the first kind in declaration order that
     * matches wins.
     */
    static Optional<NetBulkPlacementKind> fromItemStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return Optional.empty();
        }
        for (NetBulkPlacementKind kind : values()) {
            if (kind.matches(stack)) {
                return Optional.of(kind);
            }
        }
        return Optional.empty();
    }

    /**
     * An id that matches none of the three kinds, or a null id, gives empty rather than an
     * exception.
     */
    static Optional<NetBulkPlacementKind> fromItemId(ResourceLocation itemId) {
        if (itemId == null) {
            return Optional.empty();
        }
        for (NetBulkPlacementKind kind : values()) {
            if (kind.itemId().equals(itemId)) {
                return Optional.of(kind);
            }
        }
        return Optional.empty();
    }
}
