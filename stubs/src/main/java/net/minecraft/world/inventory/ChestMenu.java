// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/** A chest menu over a container of rows x 9 slots; no slots or screen are built here. */
public class ChestMenu extends AbstractContainerMenu {
    public final Inventory playerInventory;
    public final Container container;
    public final int rows;

    public ChestMenu(int containerId, Inventory playerInventory, Container container, int rows) {
        super(containerId);
        this.playerInventory = playerInventory;
        this.container = container;
        this.rows = rows;
    }

    public static ChestMenu m_39237_(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(containerId, playerInventory, container, 3);
    }
}
