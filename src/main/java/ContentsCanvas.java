/*
 * Shows a three-row contents screen: a background image with an animated cursor drawn beside the
 * selected row. A worker thread started in showNotify and stopped in hideNotify steps through four
 * cursor frames every 100 ms and repaints. Keys move the selection with wraparound, and key 5
 * opens the chosen text through AppState.openText. When the platform does not double-buffer, each
 * frame is composed in an offscreen image first.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ContentsCanvas extends Canvas implements Runnable {

    private boolean useOffscreen;
    private Image offscreenImage;

    Image[] cursorImages;
    Image backgroundImage;

    int selectedRow;
    int cursorFrame;

    /**
     * Throws IOException if any of the five images fails to load. The cursor frames come from the
     * cursor path with the frame number 0 to 3 appended before the extension.
     */
    ContentsCanvas() throws IOException {
        backgroundImage = MainCanvas.loadImage(UiStrings.CONTENTS_IMAGE_PATH);
        cursorImages = new Image[4];
        for (int i = 0; i < cursorImages.length; i++) {
            cursorImages[i] = MainCanvas.loadImage(UiStrings.CONTENTS_CURSOR_PATH + i + UiStrings.PNG_EXTENSION);
        }

        addCommand(CommandHandler.selectCommand);
        addCommand(CommandHandler.backCommand);
        setCommandListener(CommandHandler.getInstance());

        // Without platform double buffering, background and cursor are drawn into offscreenImage
        // and copied to the screen in one drawImage, not drawn on screen in two steps.
        if (!isDoubleBuffered()) {
            if (offscreenImage == null)
                offscreenImage = Image.createImage(getWidth(), getHeight());
            useOffscreen = true;
        }
    }

    protected void showNotify() {
        start();
        super.showNotify();
    }

    protected void hideNotify() {
        stop();
        super.hideNotify();
    }

    protected void paint(Graphics g) {

        Graphics gg = g;
        if (useOffscreen)
            gg = offscreenImage.getGraphics();
        gg.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Cursor rows are 18 pixels apart starting at y 43, so row 2 is drawn at 43 + 36 = 79.
        gg.drawImage(cursorImages[cursorFrame], 95, 43 + 18 * selectedRow, Graphics.TOP | Graphics.LEFT);
        if (useOffscreen)
            g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    }

    protected void keyPressed(int keyCode) {
        int action = 0;
        // Digit keys are taken as their raw codes so the switch sees them whatever getGameAction
        // would map them to. Other keys are translated, and a failed translation leaves action 0,
        // which no case matches.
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
            // Moving up from row 0 wraps to row 2, the last of the three rows.
            selectedRow--;
            if (selectedRow < 0) {
                selectedRow = 2;
            }
            repaint();
            break;
        case RIGHT:
        case DOWN:
        case KEY_NUM6:
        case KEY_NUM8:
            selectedRow++;
            if (selectedRow >= 3) {
                selectedRow = 0;
            }

            repaint();

            break;
        case KEY_NUM5:
            // Opens the text whose index equals the selected row, 0 to 2.
            AppState.openText(selectedRow);
            break;
        }

    }

    /**
     * These three fields form the start/stop handshake with run(). Because stopped starts true,
     * stop() returns at once before the first start().
     */
    private Thread thread;
    private volatile boolean stopRequested;
    private volatile boolean stopped = true;

    public void run() {
        while (!stopRequested) {

            // Advances the animation frame and wraps after the fourth image, so a full cycle takes
            // 4 × 100 = 400 ms.
            if (++cursorFrame >= cursorImages.length)
                cursorFrame = 0;
            repaint();

            try {

                Thread.sleep(100);

            } catch (InterruptedException e) {
            }

        }
        // Set only after the loop has ended, so stop() can wait on it until the thread has
        // finished its last repaint.
        stopped = true;

    }

    /**
     * Blocks the caller, polling every 50 ms, until run() has seen the request and left its loop,
     * so no animation is running once hideNotify returns.
     */
    void stop() {
        stopRequested = true;
        while (!stopped) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Stops any running animation and joins its thread before creating a new one, so at most one
     * animation thread runs. Both flags are reset before the new thread starts.
     */
    void start() {
        stop();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
        if (thread == null || !thread.isAlive()) {
            stopRequested = false;
            stopped = false;
            thread = new Thread(this);
            thread.start();
        }
    }

}
