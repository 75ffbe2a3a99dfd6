// Stand-in of Forge 47 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraftforge.items;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    /** Into the player's inventory; what does not fit is dropped at the player's feet. */
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (stack.m_41619_() || player.m_150109_().m_36054_(stack)) {
            return;
        }
        ItemEntity drop = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), stack);
        player.m_9236_().m_7967_(drop);
    }
}
