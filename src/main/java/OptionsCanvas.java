/*
 * Shows a two-page options screen: on the quick page two sliders set the quick-mode speed and the
 * scroll-mode speed, and on the colors page two gradient bars pick the text and background colors
 * and show a preview of the result. Up/down (or 2/8) move the focused row and wrap around,
 * left/right (or 4/6) adjust the focused value, and fire/5 forwards a select command. Holding
 * left/right starts a background thread that ticks every 100 ms and replays the held key, and the
 * step grows with the hold time. Every hue change runs updateColors, so the RGB fields read by
 * paint and colorChanged follow textHue and backgroundHue.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class OptionsCanvas extends Button implements Runnable {
    static final int PAGE_QUICK = 0;
    static final int PAGE_COLORS = 1;
    /**
     * Picks what paint draws below the button: PAGE_QUICK for the sliders, PAGE_COLORS for the hue
     * bars. Any other value draws only the button.
     */
    int page;

    static final int PADDING = 3;

    static final int PAGE_READING = 0;

    final static int COLOR_TEXT_LIGHT = 0xFCFFD3;
    final static int COLOR_BORDER_LIGHT = 0xFDF8CE;
    final static int COLOR_BORDER_DARK = 0x5A5DCE;
    final static int COLOR_FILL_DARK = 0x000630;
    final static int COLOR_BAR_OUTER = 0xBDFF91;
    final static int COLOR_BAR_MID = 0x76E58D;
    final static int COLOR_BAR_INNER = 0x45D863;

    private Thread thread;
    private volatile boolean stopRequested;
    /**
     * Starts as true so that stopThread returns at once before any repeat thread has run. run sets
     * it back to true when its loop ends.
     */
    private volatile boolean finished = true;

    final Font pageFont = Font.getFont(Font.FACE_PROPORTIONAL,
                                    Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Index of the focused row. keyPressed wraps it through 0..itemCount, and on both pages 0
     * adjusts the first row while any other value adjusts the second.
     */
    int selected;
    int itemCount;

    /**
     * Kept within 50..3500 by the adjusters and drawn against a 10..3500 slider. scrollSpeed is
     * kept within 1..10.
     */
    int quickSpeed;
    int scrollSpeed;

    int lineCount;
    int wordIndex;
    static final int MARGIN = 3;
    /**
     * Screen width minus both margins and a 2-pixel border on each side, rounded down to a
     * multiple of 3 so hueColor gets three equal thirds. For example, width 176 gives 166/3*3 =
     * 165, which makes each third 55 columns.
     */
    int barWidth = (getWidth() - MARGIN - MARGIN - 4) / 3 * 3;
    /**
     * Column within the gradient, kept in 0..barWidth-1, and fed to hueColor. backgroundHue works
     * the same way.
     */
    int textHue;
    int backgroundHue;
    int savedTextHue;
    int savedBackgroundHue;
    /**
     * Built once, in the constructor, as a gradient of barWidth columns inside a 2-pixel border.
     * drawImageBar then blits it for both color rows.
     */
    private Image gradientImage = Image.createImage(barWidth + 4,
                                                    pageFont.getHeight());

    /**
     * Set only by updateColors from textHue. paint uses these fields for the preview text.
     */
    int textRed;
    int textGreen;
    int textBlue;
    int cachedTextRed;
    int cachedTextGreen;
    int cachedTextBlue;

    int backgroundRed;
    int backgroundGreen;
    int backgroundBlue;
    int cachedBackgroundRed;
    int cachedBackgroundGreen;
    int cachedBackgroundBlue;

    /**
     * Set to KEY_NUM4 or KEY_NUM6 on left/right and cleared to 0 by clearKey. run replays this
     * code while a key is held.
     */
    int heldKey;
    /**
     * Counts 100 ms repeat ticks modulo 100. The adjusters step by 1 + repeatCount/10, so a long
     * hold grows the step up to 10 times.
     */
    int repeatCount;
    boolean keyHeld;

    OptionsCanvas() {
        super(null, 0, 0, 0, 12);

        // Fills the whole image with the border color, then draws one 1-pixel column per hue
        // inside a 2-pixel inset. Column 2+i therefore shows hueColor(i), which is the offset the
        // cursor in drawImageBar uses.
        Graphics g = gradientImage.getGraphics();
        // border
        g.setColor(COLOR_BORDER_DARK);
        int x=0,y=0, w=barWidth + 4, h=pageFont.getHeight();
        g.fillRect(x,y,w,h);

        g.setColor(COLOR_BORDER_DARK);
        x=2;w-=4;h-=4;y=2;
        for (int i = 0; i < barWidth; i++) {
            g.setColor(hueColor(i));
            g.fillRect(x+i,y,1,h);
        }
    }

    // color update
    boolean colorChanged() {
        // True when any shown text or background component differs from its cached copy.
        return
            textRed != cachedTextRed
            || textGreen != cachedTextGreen
            || textBlue != cachedTextBlue
            || backgroundRed != cachedBackgroundRed
            || backgroundGreen != cachedBackgroundGreen
            || backgroundBlue != cachedBackgroundBlue;
    }

    /**
     * Expects each component in 0..255, where the addition gives the same result as OR-ing the
     * shifted bytes.
     */
    private int rgb(int r, int g, int b) {
        return (r << 16) + (g << 8) + b;
    }

    protected void paint(Graphics g1) {
        final Graphics g = beginPaint(g1);

        drawButton(g);

        if (page == PAGE_QUICK) {
            g.setFont(pageFont);

            // Height of one row: a label line and a bar line of font height, each with 3 pixels of
            // spacing, plus 3 more. For example, a 14-pixel font gives 17*2+3 = 37.
            int rowStep = (3 + pageFont.getHeight()) * 2 + 3;
            drawSlider(g, UiStrings.QUICK_MODE_LABEL, 0,
                       MARGIN + barHeight, 0, quickSpeed, 3500, 10);
            drawSlider(g, UiStrings.SCROLL_MODE_LABEL, 0,
                       MARGIN + barHeight + rowStep, 0, scrollSpeed, 10, 1);
            // Outlines only the focused row, at row offset selected*rowStep.
            drawFocusBox(g, MARGIN + barHeight + rowStep*selected, rowStep);
        } else if (page == PAGE_COLORS) {
            g.setFont(pageFont);

            int rowStep = (3 + pageFont.getHeight()) * 2 + 3;

            drawImageBar(g, UiStrings.TEXT_COLOR,
                         MARGIN + barHeight, textHue);
            drawImageBar(g, UiStrings.BACKGROUND_COLOR,
                         MARGIN + barHeight + rowStep, backgroundHue);
            drawFocusBox(g, MARGIN + barHeight + selected*rowStep, rowStep);

            // The preview box starts below both rows and reaches 12 pixels above the bottom
            // margin. Its fill uses the chosen background color, and the centered sample text uses
            // the chosen text color.
            int previewY = MARGIN + barHeight+ rowStep+rowStep+MARGIN;
            g.setColor(backgroundRed, backgroundGreen, backgroundBlue);
            g.fillRect(MARGIN, previewY,
                       getWidth() - MARGIN - MARGIN,
                       getHeight() - previewY - MARGIN - 12);
            g.setFont(AppState.textFont);
            g.setColor(textRed, textGreen, textBlue);
            // Centers the sample text vertically: half of the box height, minus half of the font
            // height.
            int previewTextY = previewY + (getHeight() - previewY - MARGIN -
                                           12)/2-g.getFont().getHeight()/2;
            g.drawString("Example",
                         getWidth()/2, previewTextY, Graphics.TOP | Graphics.HCENTER);

            g.setColor(COLOR_BORDER_DARK);
            g.drawRect(MARGIN, previewY,
                       getWidth() - MARGIN - MARGIN - 1,
                       getHeight() - previewY - MARGIN - 12 - 1);
        }
        paintBuffer(g1);
    }

    /**
     * Stacks three rounded rectangles inset by 0, 2 and 3 pixels across the full width to give a
     * layered edge.
     */
    void drawRoundBox(Graphics g, int y, int h) {
        final int x1 = 0;
        final int x2 = getWidth() - x1;
        final int w = x2 - x1;
        g.setColor(0xFDF89C);
        g.fillRoundRect(x1, y, w, h, h/2, h/2);
        g.setColor(0xFDF8BF);
        g.fillRoundRect(x1+2, y+2, w-4, h-4, h/2, h/2);
        g.setColor(COLOR_BORDER_LIGHT);
        g.fillRoundRect(x1+3, y+3, w-6, h-6, h/2, h/2);
    }

    void drawFocusBox(Graphics g, int y, int h) {
        final int x1 = 1;
        final int x2 = getWidth() - x1;
        final int w = x2 - x1 - 1;
        // Restores the previous stroke afterwards, so later drawing does not come out dotted.
        final int oldStroke = g.getStrokeStyle();
        g.setStrokeStyle(Graphics.DOTTED);
        g.setColor(COLOR_BORDER_LIGHT);
        g.drawRect(x1, y, w, h);
        g.setStrokeStyle(oldStroke);
    }

    /**
     * An x1 of 0 means the left margin, and an x2 of 0 means stretching to the right margin. x2 is
     * used as the bar width, not as an end coordinate. The clip and color are saved here because
     * the fill step narrows the clip.
     */
    void drawSlider(Graphics g, String label, int x1, int y1, int x2, int value, int max, int min) {
        final int prevClipX = g.getClipX();
        final int prevClipY = g.getClipY();
        final int prevClipW = g.getClipWidth();
        final int prevClipH = g.getClipHeight();
        final int prevColor = g.getColor();

        final int midx = x1 == 0 ? MARGIN : x1;
        final int w = (x2 == 0 ? (getWidth() - midx - MARGIN) : x2);

        final int h = g.getFont().getHeight();

        if (label != null) {
            g.setColor(COLOR_BAR);
            g.fillRect(midx, y1, 1, 1);
            g.setColor(COLOR_TEXT_LIGHT);
            g.drawString(label, midx, y1, Graphics.TOP | Graphics.LEFT);

            // Moves the bar below the label by one font line plus MARGIN.
            y1 += MARGIN + h;
        }

        final String valueString = "" + value;

        final int y2 = y1;

        // border
        g.setColor(COLOR_BORDER_DARK);
        g.fillRoundRect(midx, y1, w, h, h/2, h/2);

        // background
        g.setColor(COLOR_FILL_DARK);
        g.fillRoundRect(midx+2, y1+2, w-4, h-4, h/2, h/2);

        // cursor
        g.setColor(0);
        g.fillRect(midx + w/2, y2, 1, 1);
        g.setColor(COLOR_TEXT_LIGHT);
        // First copy of the number, drawn in the light color over the unfilled background.
        g.drawString(valueString,
                     midx + w/2, y2, Graphics.TOP | Graphics.HCENTER);

        // progress bar
        g.clipRect(midx, y2, w * value / (max - min + 1), h);
        g.setColor(COLOR_BAR_OUTER);
        g.fillRoundRect(midx+2, y2+2, w-4, h-4, h / 2, h / 2);
        g.setColor(COLOR_BAR_MID);
        g.fillRoundRect(midx+4, y2+4, w-8, h-8, h / 2, h / 2);
        g.setColor(COLOR_BAR_INNER);
        g.fillRoundRect(midx+6, y2+6, w-12, h-12, h / 2, h / 2);

        // value
        g.setColor(COLOR_TEXT_LIGHT);
        g.fillRect(midx + w/2, y2, 1, 1);
        g.setColor(0);
        // Second copy of the number, drawn dark. Only the part inside the fill clip shows, so the
        // number reads dark over the filled part and light over the rest.
        g.drawString(valueString,
                     midx + w/2, y2, Graphics.TOP | Graphics.HCENTER);

        // done
        g.setColor(prevColor);
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    /**
     * Splits barWidth into thirds. Portion 0 sweeps the hue at full brightness, portion 1 repeats
     * the sweep at about two thirds brightness, and portion 2 is a grey ramp. offset maps the
     * phase to 0..1535 across six 256-wide sectors, and ramp is the position inside the sector.
     * For example, third=55 and phase=20 give offset 558, which lies in the green-blue sector with
     * g=255 and b=46.
     */
    int hueColor(int i) {
        final int third = barWidth/3;
        final int phase = i%third;
        final int offset=256*6*phase/third;
        final int ramp=offset & 0xFF;
        int r,g,b;
        r = g = b = 0;

        final int portion = i/third;
        final int neutral=2;
        if (portion==neutral) {
            // shades of grey
            r = g = b = 256*phase/third & 0xFF;
        } else {
            // hue sweep in six sectors

            // red-yellow
            if (offset < 256) {
                r = 255;
                g = ramp;
            }
            // green-yellow
            else if (offset < 2*256) {
                r = 255-ramp;
                g = 255;
            }
            // green-blue
            else if (offset < 3*256) {
                g = 255;
                b = ramp;
            }
            // blue
            else if (offset < 4*256) {
                g = 255-ramp;
                b = 255;
            }
            // blue-red
            else if (offset < 5*256) {
                b = 255;
                r = ramp;
            }
            // red
            else if (offset < 6*256) {
                r = 255;
                b = 255-ramp;
            }

            // brightness
            if (portion>0 && portion!=neutral) {
                // Only portion 1 reaches this point, so each component becomes c/3*2. For example,
                // 255 becomes 170.
                r=r/3*(3-portion);
                g=g/3*(3-portion);
                b=b/3*(3-portion);
            }
        }
        return rgb(r,g,b);
    }

    // color update
    void updateColors() {
        // Calculate values for shown colors.
        {
            // Unpacks the packed color by masking and shifting each byte.
            final int c = hueColor(textHue);
            textRed = (c&0xFF0000)>>16;
            textGreen = (c&0x00FF00)>>8;
            textBlue = (c&0x0000FF);
        }
        {
            final int c = hueColor(backgroundHue);
            backgroundRed = (c&0xFF0000)>>16;
            backgroundGreen = (c&0x00FF00)>>8;
            backgroundBlue = (c&0x0000FF);
        }
    }

    // draw color slider
    void drawImageBar(Graphics g, String label, int y, int hue) {
        // remember old values
        final int prevClipX = g.getClipX();
        final int prevClipY = g.getClipY();
        final int prevClipW = g.getClipWidth();
        final int prevClipH = g.getClipHeight();
        final int prevColor = g.getColor();

        // calculate
        final int w = barWidth + 4;
        // Centers the bordered bar horizontally, so the hue column sits at x+2+hue.
        final int x = (getWidth() - w) / 2;
        final int h = g.getFont().getHeight();
        if (label !=null) {
            g.setColor(COLOR_BAR);
            g.fillRect(x, y, 1, 1);
            g.setColor(COLOR_TEXT_LIGHT);
            g.drawString(label, x, y,
                         Graphics.TOP | Graphics.LEFT);
            y += h + MARGIN;
        }
        // draw image
        g.drawImage(gradientImage, x, y,
                    Graphics.TOP | Graphics.LEFT);
        // cursor
        g.setColor(COLOR_BORDER_LIGHT);
        // Draws two triangles pointing at the hue column, with rows 1, 3, 5 and 7 pixels wide, one
        // growing upward above the image and one growing downward below it.
        for (int i = 0; i < 4; i++) {
            g.fillRect(x+2 + hue-i, y-1-i, i+i+1, 1);
            g.fillRect(x+2 + hue-i, y+h+ i, i+i+1, 1);
        }

        // done
        g.setColor(prevColor);
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    void increaseHue() {
        if (selected==0) {
            // For example, repeatCount 25 gives a step of 3. The clamp keeps the cursor on the
            // last gradient column.
            textHue += 1 + repeatCount / 10;
            if (textHue >= barWidth) {
                textHue = barWidth-1;
            }
        } else {
            backgroundHue += 1 + repeatCount / 10;
            if (backgroundHue >= barWidth) {
                backgroundHue = barWidth-1;
            }
        }
        // Recomputes the RGB fields so the preview matches the new hue.
        updateColors();
    }

    void decreaseHue() {
        if (selected==0) {
            textHue -= 1 + repeatCount / 10;
            if (textHue < 0) {
                textHue = 0;
            }
        } else {
            backgroundHue -= 1 + repeatCount / 10;
            if (backgroundHue < 0) {
                backgroundHue = 0;
            }
        }
        updateColors();
    }

    void increaseSetting() {
        if (selected==0) {
            // Steps by multiples of 10. For example, repeatCount 37 gives +40. scrollSpeed below
            // always moves by exactly 1.
            quickSpeed += 10*(1 + repeatCount / 10);
            if (quickSpeed > 3500) {
                quickSpeed = 3500;
            }
        }
        else {
            scrollSpeed++;
            if (scrollSpeed > 10) {
                scrollSpeed = 10;
            }
        }
    }

    void decreaseSetting() {
        if (selected==0) {
            quickSpeed -= 10*(1 + repeatCount / 10);
            // The floor is 50, even though the slider is drawn from a minimum of 10.
            if (quickSpeed < 50) {
                quickSpeed = 50;
            }
        }
        else {
            scrollSpeed--;
            if (scrollSpeed < 1) {
                scrollSpeed = 1;
            }
        }
    }

    protected void keyPressed(int keyCode) {
        int action = 0;
        // Digit keys are used as the action directly, and other keys go through getGameAction.
        // MIDP game action codes and digit key codes do not overlap, so one switch can handle
        // both. A failed lookup leaves action 0, which is ignored.
        switch (keyCode) {
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM5:
        case Canvas.KEY_NUM6:
        case Canvas.KEY_NUM8:
            action = keyCode;
            break;
        default:
            try {
                action = getGameAction(keyCode);
            }
            catch (Exception e) {}
        }

        switch (action) {
        case Canvas.UP:
        case Canvas.KEY_NUM2:
            selected--;
            if (selected < 0) {
                // Wraps from the top to the last index, itemCount.
                selected = itemCount;
            }
            repaint();
            break;

        case Canvas.LEFT:
        case Canvas.KEY_NUM4:
            // Records the key before adjusting, so the repeat thread replays it as the digit code.
            heldKey = Canvas.KEY_NUM4;
            if (page == PAGE_QUICK) {
                decreaseSetting();
            } else if (page == PAGE_COLORS) {
                decreaseHue();
            }
            startRepeat();
            repaint();
            break;

        case Canvas.RIGHT:
        case Canvas.KEY_NUM6:
            heldKey = Canvas.KEY_NUM6;
            if (page == PAGE_QUICK) {
                increaseSetting();
            } else if (page == PAGE_COLORS) {
                increaseHue();
            }
            startRepeat();
            repaint();
            break;

        case Canvas.DOWN:
        case Canvas.KEY_NUM8:
            selected++;
            if (selected > itemCount) {
                selected = 0;
            }
            repaint();
            break;

        case Canvas.FIRE:
        case Canvas.KEY_NUM5:
            // Passes the list select command with this canvas as its source. The dispatcher
            // decides the effect.
            CommandHandler.getInstance().commandAction(List.SELECT_COMMAND,
                                           this);
            repaint();
            break;

        default:
            break;
        }
    }

    protected void keyReleased(int i) {
        // Clears the key first, so the repeat loop stops acting on it, then waits for the thread
        // to end.
        clearKey();
        stopRepeat();
    }

    void clearKey() {
        heldKey = 0;
        repeatCount = 0;
    }

    void stopRepeat() {
        keyHeld = false;
        stopThread();
    }

    void startRepeat() {
        // The repeat thread's own replay after a release must not start a thread: it would wait
        // for itself to finish.
        if (!keyHeld && Thread.currentThread() != thread) {
            keyHeld = true;
            startThread();
        }
    }

    public void run() {
        // Each 100 ms tick counts the hold, but only from the sixth tick (repeatCount > 5, about
        // 600 ms) does it replay the key. This gives an initial delay before auto-repeat starts.
        while (!stopRequested) {
            if (keyHeld && heldKey != 0) {
                repeatCount++;
                repeatCount %= 100;
                if (repeatCount > 5) {
                    // The replay runs on this thread. startRepeat ignores it because keyHeld is
                    // set and the caller is the repeat thread.
                    keyPressed(heldKey);
                }
                repaint();
            }

            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {}
        }
        finished = true;
    }

    void stopThread() {
        // Polls every 50 ms until run reports that it has finished. The caller blocks for up to
        // one 100 ms sleep.
        stopRequested = true;
        while (!finished) {
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException e) {}
        }
    }

    void startThread() {
        // Stops and joins any earlier thread, then resets both flags before starting a new one, so
        // stopThread waits for the new run loop.
        stopThread();
        if (thread != null) {
            try {
                thread.join();
            }
            catch (InterruptedException e) {}
        }
        if (thread == null || !thread.isAlive()) {
            stopRequested = false;
            finished = false;
            thread = new Thread(this);
            thread.start();
        }
    }

    protected void showNotify() {
        // Resumes repeating if a key was still held when the screen was hidden. hideNotify leaves
        // keyHeld unchanged for this reason.
        if (keyHeld) {
            startThread();
        }
        super.showNotify();
    }

    protected void hideNotify() {
        // Stops the repeat thread so that no key replays happen while the screen is hidden.
        stopThread();
        super.hideNotify();
    }
}
