/*
 * Draws a titled list of menu items on a button-style canvas and moves a selection through it with
 * the arrow or digit keys, wrapping at both ends. Each item has a flash counter that is set to
 * three when the selection lands on it. run() waits 80 ms, counts down the counters of the
 * unselected items once and repaints. Fire or key 5 forwards List.SELECT_COMMAND to the shared
 * command handler. hasSelectionChanged and acknowledgeSelection let callers notice a new choice.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public class MenuList extends Button implements Runnable {

    /**
     * Colours are packed 0xRRGGBB integers, as Graphics.setColor(int) takes them.
     */
    static final int textColor = 16580563;
    static final int selectedTextColor = 1584;
    static final int selectedBackground = 16771967;
    static final int borderColor = 0xded0a5;
    static final int lineColor = 0xded095;
    static final int dimBackground = 0xbeb065;
    static final int refreshDelayMs = 80;
    /**
     * The number of run() passes an item keeps its flash count after it has been selected.
     */
    static final int highlightDuration = 3;

    String[] items;

    final Font itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    /**
     * One counter per item, indexed like items.
     */
    int[] flashCounters;

    int selectedIndex;

    /**
     * Compared with selectedIndex in hasSelectionChanged. Both start at 0, so no change is
     * reported until the selection moves.
     */
    int lastSelectedIndex;

    MenuList(String title, String[] items) {
        super(title, 0, 0, 0, 12);
        this.items = items;
        flashCounters = new int[items.length];
        // Runs before the canvas is shown, so it only resets the counters and does not repaint.
        select(0, true);
    }

    boolean hasSelectionChanged() {
        return lastSelectedIndex != selectedIndex;
    }

    void acknowledgeSelection() {
        lastSelectedIndex = selectedIndex;
    }

    protected void paint(Graphics screen) {
        Graphics g = beginPaint(screen);
        drawButton(g);
        g.setColor(textColor);
        g.setFont(itemFont);
        // Items start two pixels below the title bar and each takes one font height. For example,
        // with a 12-pixel bar and a 14-pixel font, the third item starts at 12 + 2 + 28 = 42.
        int y = super.barHeight + 2;
        int dy = itemFont.getHeight();
        int yc = 0;
        for (int i = 0; i < items.length; i++) {
            if (i == selectedIndex) {
                g.setColor(selectedBackground);
                // The highlight spans the inner width less 3 pixels on each side.
                g.fillRect(3, y, innerWidth - 6, dy);
                g.setColor(selectedTextColor);
            } else if (flashCounters[i] > 0) {
                g.setColor(COLOR_BAR);
                g.fillRect(centerX, y, 1, 1);
                g.setColor(textColor);
            } else {
                g.setColor(COLOR_BAR);
                g.fillRect(centerX, y, 1, 1);
                g.setColor(textColor);
            }
            g.drawString(items[i], centerX, y, Graphics.TOP | Graphics.HCENTER);
            y += dy;
        }
        paintBuffer(screen);
    }

    public void run() {
        {
            // A single pass, not a loop: each run gives one 80 ms delay, one countdown step and
            // one repaint.
            try {
                Thread.sleep(refreshDelayMs);
            } catch (InterruptedException e) {
            }
            for (int i = 0; i < flashCounters.length; i++)
            {
                // The selected item's counter is skipped, so it stays at highlightDuration for as
                // long as the item is selected.
                if (i == selectedIndex) continue;
                if (flashCounters[i] > 0) {
                    flashCounters[i]--;
                }
            }

            if (isShown()) {
                repaint();
                // Forces the pending paint to finish before run() returns.
                serviceRepaints();
            }
        }
    }

    protected void keyPressed(int keyCode) {

        int action = 0;
        // Digits are taken by raw code and other keys through getGameAction. A failed translation
        // leaves 0, which matches no case.
        if (keyCode == KEY_NUM2 || keyCode == KEY_NUM4 || keyCode == KEY_NUM5
                || keyCode == KEY_NUM6 || keyCode == KEY_NUM8) {
            action = keyCode;
        } else {
            try {
                action = getGameAction(keyCode);
            } catch (Exception e) {
            }
        }

        switch (action) {
        case UP:
        case LEFT:
        case KEY_NUM2:
        case KEY_NUM4:
            selectedIndex--;
            // Wraps from the first item to the last; with 5 items, index -1 becomes 4.
            if (selectedIndex < 0) selectedIndex = items.length - 1;
            flashCounters[selectedIndex] = highlightDuration;
            repaint();

            break;
        case RIGHT:
        case DOWN:
        case KEY_NUM6:
        case KEY_NUM8:
            selectedIndex++;
            if (selectedIndex >= items.length) selectedIndex = 0;
            flashCounters[selectedIndex] = highlightDuration;
            repaint();
            break;
        case FIRE:
        case KEY_NUM5:
            // The handler receives the standard List select command, with this canvas as the
            // source.
            CommandHandler.getInstance().commandAction(List.SELECT_COMMAND, this);
            repaint();
            break;
        }
        // Flushes any pending repaint before the key handler returns.
        serviceRepaints();
    }

    protected void hideNotify() {
        super.hideNotify();
        // Re-selecting the current index when the menu is hidden resets every flash counter, so no
        // flash is left over when the menu is shown again.
        select(selectedIndex, true);
    }

    void select(int i, boolean callRepaint) {

        // Out-of-range indices are ignored and the selection stays as it was; this also covers an
        // empty items array.
        if (i < 0 || i >= items.length)
            return;
        this.selectedIndex = i;
        for (int a = 0; a < flashCounters.length; a++) {
            // Only the new selection keeps a flash count; every other counter is cleared.
            flashCounters[a] = (a == i) ? highlightDuration : 0;
        }
        if (isShown()) {
            repaint();
        }
    }

    int getSelectedIndex() {
        return selectedIndex;
    }
}
