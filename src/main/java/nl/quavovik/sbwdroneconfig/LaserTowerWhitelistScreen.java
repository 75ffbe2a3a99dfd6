/*
 * Client screen for editing a laser tower's whitelist. It shows the list it was opened with and
 * sends add or remove requests for the tower's entity id through AddonNetwork as
 * UpdateLaserTowerWhitelistMessage. The displayed list is a copy fixed at open time and is not
 * refreshed by this class.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class LaserTowerWhitelistScreen extends Screen {
    private final int entityId;
    private final List<String> entries;
    private EditBox input;

    private LaserTowerWhitelistScreen(int entityId, List<String> entries) {
        super(Component.m_237115_("screen.sbwdroneconfig.laser_tower_whitelist.title"));
        this.entityId = entityId;
        // Copies the list so the screen never touches the caller's list.
        this.entries = new ArrayList<>(entries);
    }

    public static void open(int entityId, List<String> entries) {
        Minecraft.m_91087_().m_91152_(new LaserTowerWhitelistScreen(entityId, entries));
    }

    @Override
    protected void m_7856_() {
        // The layout values are repeated in m_88315_; both must change together or the widgets
        // drift off the drawn panel. On a 480-wide screen, left is (480 - 280) / 2 = 100.
        int width = 280;
        int left = (f_96543_ - width) / 2;
        int top = f_96544_ / 2 - 90;

        input = new EditBox(f_96547_, left + 20, top + 60, width - 40, 20,
                Component.m_237115_("screen.sbwdroneconfig.laser_tower_whitelist.input"));
        // The same 36-character cap that sanitize applies to whitelist names.
        input.m_94199_(36);
        m_142416_(input);

        m_142416_(Button.m_253074_(Component.m_237115_("screen.sbwdroneconfig.laser_tower_whitelist.add"),
                        button -> submit(false))
                .m_252987_(left + 20, top + 86, 110, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("screen.sbwdroneconfig.laser_tower_whitelist.remove"),
                        button -> submit(true))
                .m_252987_(left + 150, top + 86, 110, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_())
                .m_252987_(left + 90, top + 150, 100, 20)
                .m_253136_());
    }

    private void submit(boolean remove) {
        // Trims before the empty check so a blank field sends nothing; the remove flag chooses
        // between an add request and a remove request.
        String target = input == null ? "" : input.m_94155_().trim();
        if (!target.isEmpty()) {
            AddonNetwork.updateLaserTowerWhitelist(new UpdateLaserTowerWhitelistMessage(entityId, target, remove));
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 257 is the Enter key
        if (input != null && input.m_93696_() && keyCode == 257) {
            // Enter submits only while the input reports m_93696_ as true, and always as an add,
            // never a remove; returning true ends further key handling.
            submit(false);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int width = 280;
        int left = (f_96543_ - width) / 2;
        int top = f_96544_ / 2 - 90;
        // The panel spans 180 pixels down from top, covering the button rows placed in m_7856_ up
        // to top + 150.
        graphics.m_280509_(left, top, left + width, top + 180, 0xE0101010);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, top + 12, 0xFFFFFF);
        graphics.m_280614_(f_96547_,
                Component.m_237115_("screen.sbwdroneconfig.laser_tower_whitelist.hint"), left + 20, top + 34,
                0xA0C8FF, false);

        int listTop = top + 116;
        if (entries.isEmpty()) {
            graphics.m_280614_(f_96547_,
                    Component.m_237115_("screen.sbwdroneconfig.laser_tower_whitelist.empty"), left + 20, listTop,
                    0xAAAAAA, false);
        } else {
            // At most four rows, 10 pixels apart, are drawn; with six entries, four are listed and
            // the "more" line reports 2.
            int visible = Math.min(entries.size(), 4);
            for (int index = 0; index < visible; index++) {
                graphics.m_280056_(f_96547_, "- " + entries.get(index), left + 20, listTop + index * 10,
                        0xD8FFE0, false);
            }
            if (entries.size() > visible) {
                graphics.m_280614_(f_96547_,
                        Component.m_237110_("screen.sbwdroneconfig.laser_tower_whitelist.more",
                                entries.size() - visible),
                        left + 20, listTop + visible * 10, 0xAAAAAA, false);
            }
        }
        // Called last so the widgets added in m_7856_ are drawn over the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public boolean m_7043_() {
        return false;
    }
}
