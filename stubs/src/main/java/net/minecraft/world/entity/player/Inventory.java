// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), four armour slots and the off hand. */
public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int f_35977_;
    public int timesChanged;

    public Inventory(Player player) {
    }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /** Merges into stacks of the same item first, then empty slots; the stack keeps what did not fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
                ItemStack slot = f_35974_.get(i);
                if (pass == 0 && !slot.m_41619_() && ItemStack.m_150942_(slot, stack)) {
                    int move = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                    if (move > 0) {
                        slot.m_41769_(move);
                        stack.m_41774_(move);
                    }
                } else if (pass == 1 && slot.m_41619_()) {
                    f_35974_.set(i, stack.m_41777_());
                    stack.m_41764_(0);
                }
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    public void m_6596_() { timesChanged++; }
}
