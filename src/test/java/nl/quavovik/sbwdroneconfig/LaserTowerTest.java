/*
 * Checks the laser tower's choice of drone target, its gamertag whitelist edited through a wrench
 * screen or through network messages, and the stacking rules for listed host-mod items. There is
 * no after-each hook here. Entity tests discard what they spawn in finally blocks, and besideTower
 * saves and restores the player's position, held stack and open screen around each body.
 */
package nl.quavovik.sbwdroneconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInHost;
import org.junit.jupiter.api.Test;

class LaserTowerTest {
    private final StandInHost host = TestHost.get();
    private final ServerPlayer player = host.player();
    private final ServerLevel level = host.level();

    /**
     * Sets the new entity's position before adding it to the level, so it enters the level at the
     * given coordinates.
     */
    private Entity spawn(EntityType<?> type, double x, double y, double z) {
        Entity entity = type.m_20615_(level);
        entity.m_6034_(x, y, z);
        level.m_7967_(entity);
        return entity;
    }

    @Test
    void aTowerTargetsTheNearestVisibleDroneNotOnItsWhitelistWithinTheDroneRange() {
        // Tower at x 750.5. friendly is 5 east and named "Friendly", hidden is 10 west behind a
        // stone wall at x 745, target is 40 toward positive z and farther is 50 toward negative z.
        Entity tower = spawn(ModEntities.LASER_TOWER.get(), 750.5, 64, 0.5);
        Entity friendly = spawn(ModEntities.DRONE.get(), 755.5, 65, 0.5);
        friendly.m_6593_(Component.m_237113_("Friendly"));
        Entity hidden = spawn(ModEntities.DRONE.get(), 740.5, 65, 0.5);
        Entity target = spawn(ModEntities.DRONE.get(), 750.5, 65, 40.5);
        Entity farther = spawn(ModEntities.DRONE.get(), 750.5, 65, -49.5);
        BlockPos wall = new BlockPos(745, 65, 0);
        level.m_7731_(wall, Blocks.f_50069_.m_49966_(), 3);
        try {
            // "@friendly" exempts the drone named "Friendly", so a leading @ and letter case must
            // not matter in the match.
            LaserTowerDroneDefenseSystem.addWhitelistedGamertag(tower, "@friendly");
            // The seek range of 32 doubles to 64 for a tower and stays 32 for a drone.
            assertEquals(64.0, LaserTowerDroneDefenseSystem.extendSeekRange(tower, 32.0));
            assertEquals(32.0, LaserTowerDroneDefenseSystem.extendSeekRange(target, 32.0));
            Vec3 eye = tower.m_146892_();
            // friendly is whitelisted and hidden is behind the wall, so target at 40 is chosen;
            // once it is gone, farther at 50 is chosen. Both lie beyond the 32 passed in, so the
            // range used must be the extended one.
            assertSame(target, LaserTowerDroneDefenseSystem.findDroneTarget(tower, eye, -90, 90, 1, 32, 0.1));
            target.m_146870_();
            assertSame(farther, LaserTowerDroneDefenseSystem.findDroneTarget(tower, eye, -90, 90, 1, 32, 0.1));
            // With a drone as the searcher there must be no target.
            assertNull(LaserTowerDroneDefenseSystem.findDroneTarget(farther, farther.m_20182_(), -90, 90, 1, 32, 0.1));
        } finally {
            level.m_7731_(wall, Blocks.f_50016_.m_49966_(), 3);
            for (Entity e : List.of(tower, friendly, hidden, target, farther)) e.m_146870_();
        }
    }

    /** Runs the body with the player beside a tower at x 760 holding the given stack, then puts everything back. */
    private void besideTower(ItemStack held, Consumer<Entity> body) {
        Vec3 home = player.m_20182_();
        ItemStack before = player.m_21120_(InteractionHand.MAIN_HAND);
        Entity tower = spawn(ModEntities.LASER_TOWER.get(), 760.5, 64, 5.5);
        // The player stands 5 blocks from the tower along z, so its interaction reaches the tower.
        player.m_6034_(760.5, 64, 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        player.actionBarMessages.clear();
        try {
            body.accept(tower);
        } finally {
            tower.m_146870_();
            player.m_21008_(InteractionHand.MAIN_HAND, before);
            player.m_6034_(home.f_82479_, home.f_82480_, home.f_82481_);
            // Closing the screen keeps a screen opened by the body from leaking into later tests.
            host.client().m_91152_(null);
        }
    }

    private static List<String> drawn(LaserTowerWhitelistScreen screen) {
        // The graphics are sized to the screen, and only the text strings drawn are returned.
        GuiGraphics graphics = new GuiGraphics(screen.f_96543_, screen.f_96544_);
        screen.m_88315_(graphics, 0, 0, 1.0F);
        return graphics.strings.stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void theWrenchOpensTheWhitelistScreenWhoseEditsTheServerAppliesAndSendsBack() {
        besideTower(new ItemStack(AddonItems.LASER_TOWER_WRENCH.get()), tower -> {
            LaserTowerDroneDefenseSystem.addWhitelistedGamertag(tower, "Bob");
            // The player interacts with the tower while holding the wrench, which must open the
            // whitelist screen.
            player.m_36157_(tower, InteractionHand.MAIN_HAND);
            LaserTowerWhitelistScreen screen = assertInstanceOf(LaserTowerWhitelistScreen.class, host.client().f_91080_);
            assertTrue(drawn(screen).contains("- Bob"));

            ((EditBox) screen.widgets.get(0)).m_94144_("Alice");
            ((Button) screen.widgets.get(1)).m_5691_();
            // Widget 0 is the name box and widget 1 the add button. New names are appended after
            // existing ones, with case kept.
            assertEquals(List.of("Bob", "Alice"), LaserTowerDroneDefenseSystem.getWhitelistedGamertags(tower));
            assertEquals("Added Alice to the laser tower whitelist", player.actionBarMessages.get(0).getString());
            // An edit replaces the open screen, so the current screen is fetched again before
            // drawing.
            screen = (LaserTowerWhitelistScreen) host.client().f_91080_;
            assertTrue(drawn(screen).contains("- Alice"));

            ((EditBox) screen.widgets.get(0)).m_94144_("bob");
            ((Button) screen.widgets.get(2)).m_5691_();
            // Widget 2 removes the name. "bob" removes "Bob", so removal ignores case, while the
            // message repeats the name as typed.
            assertEquals(List.of("Alice"), LaserTowerDroneDefenseSystem.getWhitelistedGamertags(tower));
            assertEquals("Removed bob from the laser tower whitelist", player.actionBarMessages.get(1).getString());
        });
    }

    @Test
    void theServerRefusesEditsWithoutTheWrenchAndReportsRejectedNames() {
        besideTower(ItemStack.f_41583_, tower -> {
            // With an empty hand the add request must change nothing and send no message.
            AddonNetwork.updateLaserTowerWhitelist(new UpdateLaserTowerWhitelistMessage(tower.m_19879_(), "Mallory", false));
            assertTrue(LaserTowerDroneDefenseSystem.getWhitelistedGamertags(tower).isEmpty());
            assertTrue(player.actionBarMessages.isEmpty());
        });
        besideTower(new ItemStack(AddonItems.LASER_TOWER_WRENCH.get()), tower -> {
            String longName = "x".repeat(40);
            // A 40-character name is cut to its first 36 characters.
            AddonNetwork.updateLaserTowerWhitelist(new UpdateLaserTowerWhitelistMessage(tower.m_19879_(), longName, false));
            assertEquals(List.of("x".repeat(36)), LaserTowerDroneDefenseSystem.getWhitelistedGamertags(tower));
            // Upper-case X's match the stored entry ignoring case, so this add fails. Removing
            // "Nobody", a name never added, fails as well.
            AddonNetwork.updateLaserTowerWhitelist(new UpdateLaserTowerWhitelistMessage(tower.m_19879_(), "X".repeat(36), false));
            AddonNetwork.updateLaserTowerWhitelist(new UpdateLaserTowerWhitelistMessage(tower.m_19879_(), "Nobody", true));
            List<Component> told = player.actionBarMessages;
            // Three messages are sent: the success for the long name and one refusal for each
            // failed edit.
            assertEquals(3, told.size());
            assertEquals("That name could not be added or removed", told.get(1).getString());
            assertEquals("That name could not be added or removed", told.get(2).getString());
        });
    }

    private static ItemStack monitor(CompoundTag tag) {
        ItemStack stack = new ItemStack(ModItems.MONITOR.get());
        // A null tag leaves the stack with no tag, as the plain monitor in the tests below.
        stack.m_41751_(tag);
        return stack;
    }

    @Test
    void listedHostItemsStackTo64AndMergeWhenOnlyHarmlessKeysDiffer() {
        ItemStack plain = monitor(null);
        // A plain monitor must stack to 64.
        assertEquals(64, SbwItemStackingRules.getMaxStackSize(plain));
        CompoundTag unlinked = new CompoundTag();
        // Linked false, LinkedDrone "none" and PosX 0 are the keys that must not block a merge
        // with an untagged stack.
        unlinked.m_128379_("Linked", false);
        unlinked.m_128359_("LinkedDrone", "none");
        unlinked.m_128347_("PosX", 0.0);
        assertTrue(SbwItemStackingRules.canMergeStackableSbwItems(monitor(unlinked), plain));
    }

    @Test
    void linkedOrChargedOrUnlistedStacksKeepTheirOwnRules() {
        CompoundTag linked = new CompoundTag();
        linked.m_128379_("Linked", true);
        // Linked true, or an Energy value of 5, must each prevent a merge.
        assertFalse(SbwItemStackingRules.canMergeStackableSbwItems(monitor(linked), monitor(null)));
        CompoundTag charged = new CompoundTag();
        charged.m_128347_("Energy", 5.0);
        assertFalse(SbwItemStackingRules.canMergeStackableSbwItems(monitor(charged), monitor(null)));
        ItemStack crowbar = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("superbwarfare", "crowbar")));
        // -1 is returned for items outside the list, both a host-mod crowbar and this mod's
        // wrench.
        assertEquals(-1, SbwItemStackingRules.getMaxStackSize(crowbar));
        assertEquals(-1, SbwItemStackingRules.getMaxStackSize(new ItemStack(AddonItems.LASER_TOWER_WRENCH.get())));
    }
}
