/*
 * Hosts the reading screen in one of two modes. Mode 2 shows scrolled text through a LineScroller
 * over a TextPaginator; mode 1 shows word groups through PageReaderView over a WordScanner. Both
 * readers are built from the same AppState text and start position. switchMode carries the
 * position across, so changing mode keeps the place, and refresh stops the inactive mode's thread
 * and starts the active one. Keys 3, 1 and 7 switch mode and step the text and background colours;
 * the other keys go to the active mode while its object is locked.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ReaderCanvas extends Canvas{
    /**
     * height is 12 pixels less than the canvas height and is the area both readers lay out in.
     */
    int width;
    int height;
    /**
     * Starts true, so the first resume() runs refresh() and starts the active mode's thread.
     */
    private boolean paused;
    /**
     * Static, and the image is created only while still null, so later ReaderCanvas instances
     * reuse the same offscreen image.
     */
    static boolean useOffscreen;
    /**
     * 1 is Quick mode with word groups and 2 is the scrolling mode, chosen from
     * AppState.current.quickMode.
     */
    private int mode;

    static Image offscreenImage;
    static boolean pointerEvents;


    TextPaginator pager;
    LineScroller scroller;
    private WordScanner scanner;
    private PageReaderView reader;

    int lastKey=-1;
    
    ReaderCanvas() {
        paused = true;
        pointerEvents = hasPointerEvents();
        if (!isDoubleBuffered()) {
            if(offscreenImage == null)
                offscreenImage = Image.createImage(getWidth(),getHeight());
                useOffscreen = true;

        }
        
        width = getWidth();
        height = getHeight() - 12;
        // The paginator measures with the small character widths at full width; the scanner uses
        // the large widths at two pixels less.
        pager = new TextPaginator(AppState.texts[AppState.textIndex], AppState.textLength, AppState.startPosition, AppState.smallCharWidths, width, height);
        scanner = new WordScanner(AppState.texts[AppState.textIndex], AppState.textLength, AppState.startPosition,
                AppState.largeCharWidths, width - 2, AppState.scannerLimit);
        scroller = new LineScroller(this, AppState.textFont, pager);
        // pageBreakIndex is the text length, which makes seeks to the end back up one word.
        reader = new PageReaderView(this, AppState.largeFont, AppState.smallFont, scanner, pager,
                AppState.textLength);
        if(AppState.current.quickMode)
            mode = 1;
        else
            mode = 2;
        addCommand(CommandHandler.menuCommand);
        addCommand(CommandHandler.helpCommand);
        setCommandListener(CommandHandler.getInstance());
    }

    /**
     * Waits for both worker threads to end before dropping the references; neither reader can be
     * used afterwards.
     */
    void release() {
        scroller.stopAndWait();
        reader.stop();
        scroller = null;
        reader = null;

    }

    /**
     * paused is set so the next resume(boolean) calls refresh(); both worker threads are
     * stopped first.
     */
    void pause() {
        if (!paused) {
            paused = true;
            scroller.resetAndRepaint();
            scroller.stopAndWait();
            reader.pause();
            reader.stop();
            
        }
        // Repaints even when the canvas was already paused.
        repaint();
    }



    /**
     * Only the first call after a pause restarts the active mode. show also makes this the current
     * screen, and serviceRepaints paints it before returning.
     */
    void resume(boolean show) {

        if (paused) {
            paused = false;
            refresh();
        }
        if (show){
            AppState.show(this);
        }
        repaint();
        serviceRepaints();
    }

    /**
     * AppState.current.quickMode stores the mode, true meaning Quick mode. The outgoing mode is stopped
     * before the incoming one is placed at the same text position.
     */
    void switchMode(boolean toQuick) {
        // Returns at once when the requested mode is already active.
        if (toQuick == (mode == 1))
            return;
        if (mode == 2) {
            scroller.resetAndRepaint();
            scroller.stopAndWait();
            AppState.current.quickMode = true;
            mode = 1;
        } else {
            reader.stop();
            // When leaving Quick mode, the paginator is moved to the scanner position, so the
            // scroller opens where reading stopped.
            pager.seekTo(scanner.getPosition(), false);
            AppState.current.quickMode = false;
            mode = 2;
        }
        
        if (mode == 1) {
            // When entering Quick mode, the reader does a full load at the scroller's top offset,
            // so the group starts at the first text that was visible.
            reader.seekTo(scroller.getTopOffset(), true);
        } else {
            scroller.refresh();
        }
        // refresh then stops the other mode's thread and starts this one's.
        refresh();
    }

    /**
     * Returns the reading offset of the active mode. In Quick mode, getPageOffset may move the
     * scanner back.
     */
    int getPosition() {
        int p = 0;
        if (mode == 2) {
            p = scroller.getTopOffset();
        } else if (mode == 1) {
            p = reader.getPageOffset();
        }
        return p;
    }

    int getLastWordPosition() {
        return scanner.getLastWordPosition();
    }
    
    protected void keyPressed(int keyCode) {
        {
            int action = 0;
            
                // Key 3 toggles the mode and consumes the key.
                if (keyCode == KEY_NUM3) {
                    switchMode(!AppState.current.quickMode);
                    repaint();
                    return;
                }
                
                if (keyCode == KEY_NUM1) {
                    OptionsCanvas picker = AppState.settingsForm;
                    ColorScheme cs = AppState.current;
                    // Steps the text hue by 3, wrapping at the bar width, until the summed RGB
                    // difference from the background reaches 255. steps starts at 0, so at least
                    // one step is taken. Against a white background, text (100,100,100) gives 465
                    // and stops, while (200,200,200) gives 165 and keeps stepping.
                    int steps=0;
                    while(steps==0 || Math.abs(cs.backRed - cs.textRed)
                    + Math.abs(cs.backGreen - cs.textGreen)
                    + Math.abs(cs.backBlue - cs.textBlue) < 255)
                    {
                        picker.textHue += 3;
                        steps++;
                        picker.textHue %= picker.barWidth;
                    AppState.updateColors();}
                    // In scrolling mode, the scroller's back image is rendered again with the new
                    // colours.
                    if(!AppState.current.quickMode)
                        scroller.renderToBackImage();
                    repaint();
                    
                    return;
                }
                
                if (keyCode == KEY_NUM7) {
                    OptionsCanvas picker = AppState.settingsForm;
                    int steps=0;
                    // The same search for the background hue, but the difference is read from the
                    // picker's own colour fields rather than from AppState.current.
                    while(steps==0 || Math.abs(picker.backgroundRed - picker.textRed)
                    + Math.abs(picker.backgroundGreen - picker.textGreen)
                    + Math.abs(picker.backgroundBlue - picker.textBlue) < 255) {
                        picker.backgroundHue += 3;
                        steps++;
                    picker.backgroundHue %= picker.barWidth;
                    AppState.updateColors();
                    }
                    if(!AppState.current.quickMode)
                        scroller.renderToBackImage();
                    
                    repaint();
                    
                    
                    return;
                }
            // Digits are matched by raw code and other keys through getGameAction. Unmatched keys
            // reach a default case that returns without repainting.
            if (keyCode == KEY_NUM2 || keyCode == KEY_NUM4 || keyCode == KEY_NUM5
                    || keyCode == KEY_NUM6 || keyCode == KEY_NUM8
                    ) {
                action = keyCode;
            } else {
                try {
                    action = getGameAction(keyCode);
                } catch (Exception e) {
                }
            }

            if (mode == 2) {
                // The scroller's monitor is held for the whole step and its repaint request.
                synchronized (scroller) {
                    switch (action) {
                        
                    // In scrolling mode, 8 or down pages back, 4 or left pages forward, 2 and 6
                    // move one line back or forward, and 5 toggles scrolling.
                    case DOWN:
                    case KEY_NUM8:
                        scroller.previousPage();
                        break;
                    case UP:
                    case KEY_NUM2:
                        scroller.previousLine();
                        break;
                    case LEFT:
                    case KEY_NUM4:
                        scroller.nextPage();
                        break;
                    case RIGHT:
                    case KEY_NUM6:
                        scroller.nextLine();
                        
                        break;
                    case KEY_NUM5:
                        scroller.toggleScroll();
                        break;
                    default:
                        return;
                    }
                    repaint();
                }
            } else if (mode == 1) {
                synchronized (reader) {
                    switch (action) {
                    // In Quick mode, 2 and 8 change speed, 4 and 6 step one word group, and 5
                    // pauses or resumes.
                    case UP:
                    case KEY_NUM2:
                        reader.speedUp();
                        break;
                    case LEFT:
                    case KEY_NUM4:
                        reader.previousWord();
                        break;
                    case RIGHT:
                    case KEY_NUM6:
                        reader.nextWord();
                        break;
                    case DOWN:
                    case KEY_NUM8:
                        reader.slowDown();
                        break;
                    case KEY_NUM5:
                        reader.togglePause();
                        break;
                    default:
                        return;
                    }
                    repaint();
                }
            }
        }
    }
    
    protected void paint(Graphics g) {
        // Resets the clip to the whole canvas before either mode draws.
        g.setClip(0, 0, getWidth(), getHeight());
        if (mode == 2) {
            scroller.paint(g);
        } else if (mode == 1) {
            Graphics gg = g;
            
            // Quick mode draws into the shared offscreen image when the platform does not
            // double-buffer, then copies it to the screen in one drawImage.
            if (useOffscreen) {
                gg = offscreenImage.getGraphics();
            }
            reader.drawPage(gg);
            if (useOffscreen) {
                g.drawImage(offscreenImage, 0, 0, Graphics.TOP
                        | Graphics.LEFT);
            }
        }
    }

    /**
     * Pauses the reader and resets the scroller first. The inactive mode's thread is then stopped
     * and waited for before the active one starts.
     */
    private void refresh() {
        reader.pause();
        scroller.resetAndRepaint();
        if (mode == 2) {
            reader.stop();
            scroller.start();
        } else if (mode == 1) {
            scroller.stopAndWait();
            reader.start();
        }
    }
    
    protected void showNotify() {
        // Repaints on becoming visible, so the current mode's content is drawn.
        repaint();
        super.showNotify();
    }
    protected void hideNotify() {
        super.hideNotify();
    }
}
