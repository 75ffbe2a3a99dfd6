/*
 * Builds a client screen from a single OpenJammerConfigMessage and lays its controls out with
 * JammerScreenLayout. For a long-range tower, every control below the range field moves down by
 * the extra height. Save parses the range field, sends UpdateJammerRangeMessage and closes the
 * screen; Add and Remove send UpdateJammerWhitelistMessage and leave the screen open. Drawing
 * reads only the message, so the screen shows the state as it was sent, not live values.
 */
package nl.quavovik.sbwdroneconfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The jammer's settings as the server sent them: range and its bounds, a tower's energy and
 * status, and the whitelist. Saving sends the typed range; the server checks and clamps it. Add and
 * remove send the typed pilot name for the whitelist.
 */
public final class JammerScreen extends Screen {
    /**
     * A fixed snapshot for the screen's lifetime; nothing here updates it.
     */
    private final OpenJammerConfigMessage config;
    private EditBox rangeInput;
    private EditBox whitelistInput;

    private JammerScreen(OpenJammerConfigMessage config) {
        // The title key depends on whether the message is for a long-range tower.
        super(Component.m_237115_(config.longRangeTower() ? "screen.sbwdroneconfig.radar_jammer_tower.title" : "screen.sbwdroneconfig.jammer.title"));
        this.config = config;
    }

    public static void open(OpenJammerConfigMessage message) {
        Minecraft.m_91087_().m_91152_(new JammerScreen(message));
    }

    /**
     * Takes PANEL_WIDTH from f_96543_ and halves the rest, so the panel sits centred.
     */
    private int left() { return (f_96543_ - JammerScreenLayout.PANEL_WIDTH) / 2; }

    private int top() { return JammerScreenLayout.panelTop(f_96544_, config.longRangeTower()); }

    /**
     * Zero for a plain jammer, which leaves unchanged every offset that adds it.
     */
    private int extra() { return config.longRangeTower() ? JammerScreenLayout.LONG_RANGE_PANEL_EXTRA_HEIGHT : 0; }

    @Override
    protected void m_7856_() {
        // All controls start at the same padded x. Each paired button is pairedButtonWidth wide,
        // and the second one is offset by one width plus BUTTON_GAP.
        int x = left() + JammerScreenLayout.PADDING;
        int buttonWidth = JammerScreenLayout.pairedButtonWidth();
        rangeInput = new EditBox(f_96547_, x, top() + JammerScreenLayout.RANGE_SLIDER_Y, JammerScreenLayout.PANEL_WIDTH - 2 * JammerScreenLayout.PADDING,
                JammerScreenLayout.BUTTON_HEIGHT, Component.m_237115_("screen.sbwdroneconfig.jammer.range_input"));
        rangeInput.m_94199_(6);
        // The field starts from the range in the message.
        rangeInput.m_94144_(Integer.toString(config.range()));
        m_142416_(rangeInput);
        // Save and Cancel sit below the tower lines, so they add extra(); the range field above
        // them does not move.
        int saveY = top() + JammerScreenLayout.SAVE_BUTTON_Y + extra();
        m_142416_(Button.m_253074_(Component.m_237115_("screen.sbwdroneconfig.jammer.save"), button -> save())
                .m_252987_(x, saveY, buttonWidth, JammerScreenLayout.BUTTON_HEIGHT).m_253136_());
        // Cancel calls the same m_7379_ as a successful save, but sends nothing.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), button -> m_7379_())
                .m_252987_(x + buttonWidth + JammerScreenLayout.BUTTON_GAP, saveY, buttonWidth, JammerScreenLayout.BUTTON_HEIGHT).m_253136_());
        // The whitelist field and its buttons also shift down by extra().
        whitelistInput = new EditBox(f_96547_, x, top() + JammerScreenLayout.WHITELIST_INPUT_Y + extra(), JammerScreenLayout.PANEL_WIDTH - 2 * JammerScreenLayout.PADDING,
                JammerScreenLayout.BUTTON_HEIGHT, Component.m_237115_("screen.sbwdroneconfig.jammer.whitelist_input"));
        whitelistInput.m_94199_(16);
        m_142416_(whitelistInput);
        int whitelistButtonY = top() + JammerScreenLayout.WHITELIST_BUTTON_Y + extra();
        // Add passes false and Remove passes true as the remove flag.
        m_142416_(Button.m_253074_(Component.m_237115_("screen.sbwdroneconfig.jammer.whitelist_add"), button -> updateWhitelist(false))
                .m_252987_(x, whitelistButtonY, buttonWidth, JammerScreenLayout.BUTTON_HEIGHT).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("screen.sbwdroneconfig.jammer.whitelist_remove"), button -> updateWhitelist(true))
                .m_252987_(x + buttonWidth + JammerScreenLayout.BUTTON_GAP, whitelistButtonY, buttonWidth, JammerScreenLayout.BUTTON_HEIGHT).m_253136_());
    }

    /** Sends the typed name; the server checks it and reopens the screen with the new list. */
    private void updateWhitelist(boolean remove) {
        // Blank input sends nothing. The name is sent trimmed, with its case as typed, and the
        // field is not cleared.
        String name = whitelistInput.m_94155_().trim();
        if (!name.isEmpty()) {
            AddonNetwork.updateJammerWhitelist(new UpdateJammerWhitelistMessage(config.blockPos(), name, remove));
        }
    }

    private void save() {
        try {
            // parseInt accepts negative and out-of-bounds numbers. Those are still sent and the
            // screen closes; only non-numbers are caught.
            AddonNetwork.updateJammerRange(new UpdateJammerRangeMessage(config.blockPos(), Integer.parseInt(rangeInput.m_94155_().trim())));
            m_7379_();
        } catch (NumberFormatException ignored) {
            // Not a number: the screen stays open so the player can type it again.
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int left = left(), top = top(), x = left + JammerScreenLayout.PADDING;
        // The panel's height comes from panelHeight, which also depends on the tower flag.
        graphics.m_280509_(left, top, left + JammerScreenLayout.PANEL_WIDTH, top + JammerScreenLayout.panelHeight(config.longRangeTower()), 0xE0101010);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, top + JammerScreenLayout.TITLE_Y, 0xFFFFFF);
        // Shows the range and bounds from the message, not what is typed in the field.
        graphics.m_280614_(f_96547_, Component.m_237110_("screen.sbwdroneconfig.jammer.range", config.range(), config.minRange(), config.maxRange()),
                x, top + JammerScreenLayout.RANGE_LABEL_Y, 0xD8FFE0, false);
        // Tower-only lines: energy and charging state on one row in two columns, with the
        // operational line below it, green when operational and red when not.
        if (config.longRangeTower()) {
            int y = top + JammerScreenLayout.TOWER_STATUS_Y, second = left + JammerScreenLayout.TOWER_STATUS_SECOND_COLUMN_X;
            graphics.m_280614_(f_96547_, Component.m_237110_("screen.sbwdroneconfig.radar_jammer_tower.energy", config.energy(), config.maxEnergy()), x, y, 0xA0C8FF, false);
            graphics.m_280614_(f_96547_, Component.m_237115_(config.charging() ? "screen.sbwdroneconfig.radar_jammer_tower.charging" : "screen.sbwdroneconfig.radar_jammer_tower.not_charging"),
                    second, y, 0xA0C8FF, false);
            graphics.m_280614_(f_96547_, Component.m_237115_(config.operational() ? "screen.sbwdroneconfig.radar_jammer_tower.operational" : "screen.sbwdroneconfig.radar_jammer_tower.no_power"),
                    x, y + JammerScreenLayout.TOWER_STATUS_LINE_GAP, config.operational() ? 0x63FF7B : 0xFF5B55, false);
        }
        graphics.m_280614_(f_96547_, Component.m_237115_("screen.sbwdroneconfig.jammer.whitelist_input"), x, top + JammerScreenLayout.WHITELIST_INPUT_LABEL_Y + extra(), 0xAAAAAA, false);
        int listY = top + JammerScreenLayout.WHITELIST_LIST_Y + extra();
        graphics.m_280614_(f_96547_, Component.m_237115_("screen.sbwdroneconfig.jammer.whitelist"), x, top + JammerScreenLayout.WHITELIST_LIST_LABEL_Y + extra(), 0xAAAAAA, false);
        // An empty whitelist shows a placeholder; otherwise the names are drawn comma-joined on
        // one line.
        if (config.whitelistedGamertags().isEmpty()) {
            graphics.m_280614_(f_96547_, Component.m_237115_("screen.sbwdroneconfig.jammer.whitelist_empty"), x, listY, 0xAAAAAA, false);
        } else {
            graphics.m_280056_(f_96547_, String.join(", ", config.whitelistedGamertags()), x, listY, 0xD8FFE0, false);
        }
        // The superclass call comes last, so what it draws lands over the panel fill.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
