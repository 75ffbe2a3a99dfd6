// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * A player: profile, inventory (hands read the selected hotbar slot and the off hand), abilities, and the
 * messages shown to it, kept apart as chat lines and action-bar lines.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    protected Inventory inventory = new Inventory(this);
    protected Abilities abilities = new Abilities();
    public List<Component> chatMessages = new ArrayList<>();
    public List<Component> actionBarMessages = new ArrayList<>();
    public final Map<Stat<?>, Integer> stats = new HashMap<>();
    /** The menu the player has open, null when none. */
    public AbstractContainerMenu f_36096_;
    private int containerCounter;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.uuid = profile.getId();
        m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }

    @Override public Component m_7755_() { return Component.m_237113_(profile.getName()); }
    @Override public float m_20192_() { return m_6047_() ? 1.27F : 1.62F; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.armourIndex);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.armourIndex, stack);
        }
    }

    /** Chat line, or action-bar line when actionBar is set. */
    public void m_5661_(Component message, boolean actionBar) {
        (actionBar ? actionBarMessages : chatMessages).add(message);
    }

    public void m_213846_(Component message) { chatMessages.add(message); }

    /** Opens the provider's menu under the next container id. */
    public OptionalInt m_5893_(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        f_36096_ = provider.m_7208_(containerCounter, inventory, this);
        return f_36096_ == null ? OptionalInt.empty() : OptionalInt.of(containerCounter);
    }

    public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack) { return abilities.f_35938_; }

    public void m_36246_(Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }

    /** Throws the stack from just below the eyes along the look (the flag only names the thrower in the game). */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_146892_().f_82480_ - 0.3D, m_20189_(), stack);
        item.m_20256_(m_20154_().m_82490_(0.3D));
        if (!m_9236_().m_5776_()) m_9236_().m_7967_(item);
        return item;
    }

    /** Right-click on an entity: Forge's EntityInteract first (a cancel gives its result), then the entity's own interact. */
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : target.m_6096_(this, hand);
    }

    /** A dead player stays in the level until it respawns. */
    @Override protected void die() {}

    /** Players are moved by their client, not by the server tick (the fall of LivingEntity does not apply). */
    @Override
    public void m_8119_() {
        m_6075_();
    }
}
