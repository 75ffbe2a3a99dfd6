/*
 * Fixed sizes and vertical offsets for a panel screen, with helpers that derive the panel's height
 * and top edge.
 */
package nl.quavovik.sbwdroneconfig;

final class JammerScreenLayout {
    static final int PANEL_WIDTH = 280;
    static final int PANEL_HEIGHT = 196;
    static final int LONG_RANGE_PANEL_EXTRA_HEIGHT = 42;
    static final int PADDING = 10;
    static final int BUTTON_GAP = 8;
    static final int BUTTON_HEIGHT = 20;
    static final int TITLE_Y = 8;
    static final int RANGE_LABEL_Y = 23;
    static final int RANGE_SLIDER_Y = 37;
    static final int TOWER_STATUS_Y = 64;
    static final int TOWER_STATUS_LINE_GAP = 11;
    static final int TOWER_STATUS_SECOND_COLUMN_X = 126;
    static final int WHITELIST_INPUT_LABEL_Y = 61;
    static final int WHITELIST_INPUT_Y = 73;
    static final int WHITELIST_BUTTON_Y = 97;
    static final int WHITELIST_LIST_LABEL_Y = 123;
    static final int WHITELIST_LIST_Y = 135;
    static final int SAVE_BUTTON_Y = 168;

    private JammerScreenLayout() {
    }

    /**
     * Long-range towers get 42 extra rows, so 196 becomes 238.
     */
    static int panelHeight(boolean longRangeTower) {
        return PANEL_HEIGHT + (longRangeTower ? LONG_RANGE_PANEL_EXTRA_HEIGHT : 0);
    }

    /**
     * Centres the panel vertically but never above 2; screen height 200 with a short panel gives
     * (200-196)/2=2, and 150 gives max(2,-23)=2.
     */
    static int panelTop(int screenHeight, boolean longRangeTower) {
        return Math.max(2, (screenHeight - panelHeight(longRangeTower)) / 2);
    }

    /**
     * Two buttons of 126 plus BUTTON_GAP 8 make 260, which is PANEL_WIDTH 280 minus two 10-wide
     * paddings.
     */
    static int pairedButtonWidth() {
        return 126;
    }
}
