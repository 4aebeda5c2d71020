/*
 * Shows a splash screen with a progress bar while a background thread opens the record store,
 * builds the menus, forms and font width tables, and restores saved settings. run reports each
 * step through setProgress, which repaints at once and then calls loader.awaitReady; showNotify
 * and hideNotify set the gate's ready flag, and abort sets failed and readies it so the next check
 * throws and run stops quietly. Once done, the intro image replaces the logo for three seconds
 * before the main menu appears with an item preselected.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class MainCanvas
extends Canvas implements Runnable {

    private boolean failed;
    private boolean loaded;
    private int progress;
    private Image logoImage;
    private Image progressBarImage;
    private boolean buffered;
    private Image bufferImage;
    private Gate loader;

    MainCanvas()  {

        // Without platform double buffering, paint draws into this screen-sized image and copies
        // it in one call.
        if (!isDoubleBuffered()) {
            if (bufferImage == null) {
                bufferImage = Image.createImage(getWidth(), getHeight());
            }
            buffered = true;
        }

        try {
            // The gate and both splash images must exist before the thread starts, since run's
            // first setProgress repaints and uses the gate; if an image fails to load, the error
            // screen is shown and no thread starts.
            loader = new Gate();
            logoImage = loadImage(UiStrings.LOGO_IMAGE_PATH);
            progressBarImage = loadImage(UiStrings.PROGRESS_IMAGE_PATH);
            setCommandListener(CommandHandler.getInstance());
            addCommand(CommandHandler.spaceCommand);
            addCommand(CommandHandler.exitCommand);
            new Thread(this).start();
            AppState.show(this);
        } catch (IOException e) {
            AppState.showError();
        }
    }

    public void run() {
        try {
            setProgress(10);

            AppState.recordStore =
              RecordStore.openRecordStore(UiStrings.RECORD_STORE_NAME, true);

            setProgress(20);

            // Created before restoreState, which writes the reading mode, scroll speed and words
            // per minute into it.
            AppState.current = new ColorScheme();

            setProgress(30);

            createOptionsMenu();

            // Must follow createOptionsMenu, since restoring writes hue values into
            // AppState.settingsForm.
            restoreState();

            setProgress(40);

            loadFonts();

            setProgress(50);

            setProgress(60);

            initScreens();

            setProgress(70);

            createHelpForm();


            setProgress(80);

            createAboutForm();

            setProgress(90);

            // An abort during the last step ends loading here; the bare Exception is swallowed by
            // the final catch.
            if (failed) {
                throw (new Exception());
            }

            // Loaded last and swapped into logoImage once loaded is set, so paint draws it alone,
            // without the bar.
            Image image = loadImage(UiStrings.INTRO_IMAGE_PATH);

            setProgress(100);

            loaded = true;
            removeCommand(CommandHandler.spaceCommand);
            removeCommand(CommandHandler.exitCommand);
            logoImage = image;
            repaint();
            serviceRepaints();

            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
            }

            // Moves on only if this canvas is still the one on display, so a screen chosen
            // meanwhile is not replaced.
            if (isShown() || AppState.display.getCurrent() == this) {
                // startOnly means no bookmark, so with contents present item 1, Contents, is
                // preselected; otherwise item 0, which is the bookmark entry when one exists.
                if (AppState.startOnly && AppState.contents != null) {
                    AppState.mainMenu.select(1, true);
                } else {
                    AppState.mainMenu.select(0, true);
                }
                AppState.show(AppState.mainMenu, false);
            }
        } catch (IOException e) {
            AppState.showError();
        } catch (RecordStoreException e) {
            AppState.showError();
        } catch (Exception e) {
        }
    }


    /**
     * failed is checked both before and after awaitReady, so an abort raised before or during that
     * call stops the next step; serviceRepaints paints the new percentage before work continues.
     */
    void setProgress(int progress) throws Exception {
        this.progress = progress;
        repaint();
        serviceRepaints();

        if (failed) {
            throw (new Exception());
        }

        loader.awaitReady();

        if (failed) {
            throw (new Exception());
        }
    }


    /**
     * Record 1 holds, in order: bookmark, Quick mode flag, text hue, background hue, scroll speed,
     * words per minute, every color value, every RGB value, then position. Fields must be read in
     * exactly the order they were written.
     */
    private void restoreState() {
        RecordStore rs = AppState.recordStore;

        // Without a record store the current values are left untouched and resetState is not
        // called.
        if (rs == null) {
            return;
        }

        try {
            // An empty store means nothing was saved yet, so defaults come from resetState.
            if (rs.getNumRecords() > 0) {
                byte[] record = rs.getRecord(1);

                if (record == null) {
                    throw (new Exception());
                }

                ByteArrayInputStream bais = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bais);

                AppState.bookmark = dis.readInt();
                AppState.current.quickMode = dis.readBoolean();
                AppState.settingsForm.textHue = dis.readInt();
                AppState.settingsForm.backgroundHue = dis.readInt();

                // Colors are refreshed right after both hues are read; the remaining fields follow
                // in write order.
                AppState.updateColors();

                AppState.current.scrollSpeed = dis.readInt();
                AppState.current.wordsPerMinute = dis.readInt();

                for (int i = 0; i < AppState.colorValues.length; i++) {
                    AppState.colorValues[i] = dis.readInt();
                }

                for (int i = 0; i < AppState.rgbValues.length; i++) {
                    AppState.rgbValues[i] = dis.readInt();
                }

                AppState.setPosition(dis.readInt());
            } else {
                AppState.resetState();
            }
        } catch (Exception e) {
            AppState.resetState();
        }
    }

    protected void paint(Graphics g) {
        Graphics dg = g;

        if (buffered) {
            dg = bufferImage.getGraphics();
        }

        dg.setColor(Constants.COLOR_WHITE);
        dg.fillRect(0, 0, getWidth(), getHeight());

        int middleX = getWidth() / 2;

        if (!loaded) {
            dg.drawImage(logoImage, middleX, 0, Graphics.TOP | Graphics.HCENTER);

            // Fill width scales the screen width minus one by the percentage; a 176-pixel screen
            // at 40 gives 70.
            int progressWidth =
              (getWidth() - 1) * progress / 100;
            // Centres the bar vertically on the logo's bottom edge.
            int progressY =
              logoImage.getHeight() - progressBarImage.getHeight() / 2;

            // Reveals the bar image's left part up to the fill width, starting at x 4.
            dg.setClip(4, progressY, progressWidth, progressBarImage.getHeight());
            dg.drawImage(progressBarImage, 4, progressY, Graphics.LEFT | Graphics.TOP);
            // An 8-pixel strip at the fill's tip shows the image drawn shifted so its right end
            // sits there, capping the bar; with a fill of 70 the strip spans x 69 to 76.
            dg.setClip(4 + progressWidth - 5, progressY, 8, progressBarImage.getHeight());
            dg.drawImage(progressBarImage, -progressBarImage.getWidth() + progressWidth + 8, progressY, Graphics.LEFT | Graphics.TOP);
            // Restores the full clip; when unbuffered, dg is the caller's Graphics.
            dg.setClip(0, 0, getWidth(), getHeight());

        } else {
            dg.drawImage(logoImage, middleX, 0, Graphics.TOP | Graphics.HCENTER);
        }

        if (buffered) {
            g.drawImage(bufferImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }


    boolean isLoaded() {
        return loaded;
    }

    void resumeWork() {
        loader.setReady(true);
    }

    void pauseWork() {
        loader.setReady(false);
    }

    /**
     * Shown or hidden, the canvas readies or unreadies the gate that setProgress awaits.
     */
    protected void showNotify() {
        resumeWork();
        super.showNotify();
    }

    protected void hideNotify() {
        pauseWork();
        super.hideNotify();
    }

    /**
     * failed is set before the gate is readied so the check after awaitReady in setProgress sees
     * it.
     */
    void abort() {
        failed = true;
        loader.setReady(true);
    }


    /**
     * Builds the help screen text; the digits and key names under each heading are the keys for
     * that action.
     */
    static void createHelpForm() {

        String text = "RUNREADER\n" +
                      "Helps you to read faster one word at a time.\n\n" +
                      "START\\PAUSE\\RESUME READING\n" +
                      "5\n\n" +
                      "CHANGE TEXT COLOR\n" +
                      "1\n\n" +
                      "CHANGE BACKGROUND COLOR\n" +
                      "7\n\n" +
                      "SCROLL\\QUICK MODE\n" +
                      "3\n\n" +
                      "PREVIOUS WORD (Quick mode)\\PAGE (Scroll mode)\n" +
                      "4\n\n" +
                      "NEXT WORD (Quick mode)\\PAGE (Scroll mode)\n" +
                      "6\n\n" +
                      "INCREASE\\DECREASE READING SPEED (Quick mode)\n" +
                      "Up\\Down Navigation Keys\n" +
                      "2,8\n\n" +
                      "NEXT\\PREVIOUS LINE (Scroll mode)\n" +
                      "Up\\Down Navigation Keys\n" +
                      "2,8";

        // Registered in AppState.helpScreen with the space and back commands.
        TextListPanel form = new TextListPanel("Help", text);

        form.addCommand(CommandHandler.spaceCommand);
        form.addCommand(CommandHandler.backCommand);
        form.setCommandListener(CommandHandler.getInstance());
        AppState.helpScreen = form;
    }


    /**
     * createContents must run first: both menus choose their items by whether AppState.contents is
     * null.
     */
    void initScreens() {
        createContents();
        createMainMenu();
        createReaderMenu();
    }


    void createMainMenu() {

        String[] options = null;

        // Four item lists, chosen by whether contents loaded and whether a bookmark is non-zero;
        // startOnly is set only when there is no bookmark, and nothing here clears it.
        if (AppState.contents != null) {
            if (AppState.bookmark != 0) {
                options = new String[] {
                          "Read from bookmark",
                          "Read from beginning",
                          "Contents",
                          "Options",
                          "About" };
            } else {
                options = new String[] {
                          "Read from beginning",
                          "Contents",
                          "Options",
                          "About" };
                AppState.startOnly = true;
            }
        } else {
            if (AppState.bookmark != 0) {
                options = new String[] {
                          "Read from bookmark",
                          "Read from beginning",
                          "Options",
                          "About" };
            } else {
                options = new String[] {
                          "Read from beginning",
                          "Options",
                          "About" };
                AppState.startOnly = true;
            }
        }

        MenuList menu = new MenuList("Poe Stories v2.", options);

        menu.addCommand(CommandHandler.selectCommand);
        menu.addCommand(CommandHandler.exitCommand);
        menu.setCommandListener(CommandHandler.getInstance());
        AppState.mainMenu = menu;
    }


    void createReaderMenu() {

        String[] options = null;

        // The Contents item appears only when contents loaded, so items after Read from beginning
        // shift by one index between the two lists.
        if (AppState.contents != null) {
            options = new String[] {
                      "Continue",
                      "Read from beginning",
                      "Contents",
                      "Options",
                      "About",
                      "Exit" };
        } else {
            options = new String[] {
                      "Continue",
                      "Read from beginning",
                      "Options",
                      "About",
                      "Exit" };
        }

        MenuList menu = new MenuList("Poe Stories v2.", options);

        menu.addCommand(CommandHandler.selectCommand);
        menu.addCommand(CommandHandler.backCommand);
        menu.setCommandListener(CommandHandler.getInstance());
        AppState.readerMenu = menu;
    }


    void createContents() {
        try {
            // An IOException leaves contents null, which drops the Contents item from both menus.
            AppState.contents = new ContentsCanvas();
        } catch (IOException ex) {
            AppState.contents = null;
        }
    }


    /**
     * Builds three screens: the options menu, the two-item mode list with Quick at index 0, and
     * the settings canvas.
     */
    void createOptionsMenu() {

        String[] options = new String[] {
                           "Reading mode",
                           "Speed of reading",
                           "Font color" };
        MenuList menu = new MenuList("Options", options);

        menu.addCommand(CommandHandler.selectCommand);
        menu.addCommand(CommandHandler.backCommand);
        menu.setCommandListener(CommandHandler.getInstance());
        AppState.settingsMenu = menu;

        String[] modes = new String[] {
                         "Quick", "Scroll" };

        menu = new MenuList("Reading mode:", modes);

        menu.addCommand(CommandHandler.okCommand);
        menu.addCommand(CommandHandler.cancelCommand);
        menu.setCommandListener(CommandHandler.getInstance());
        AppState.toggleList = menu;

        AppState.settingsForm = new OptionsCanvas();
        AppState.settingsForm.setCommandListener(CommandHandler.getInstance());
        AppState.settingsForm.addCommand(CommandHandler.okCommand);
        AppState.settingsForm.addCommand(CommandHandler.cancelCommand);
    }


    private void createAboutForm() {

        String text = "RunReader(tm)\n" +
                      "Version 1.1.25\n" +
                      "COPYRIGHT © 2002 Sample Works Ltd. Published " +
                      "and distributed under license by Sample Works Ltd. " +
                      "Sample Works (tm) and RunReader (tm) are trademarks of " +
                      "Sample Works Ltd. All rights reserved.";

        TextListPanel form = new TextListPanel("About", text);

        form.addCommand(CommandHandler.spaceCommand);
        form.addCommand(CommandHandler.backCommand);
        form.setCommandListener(CommandHandler.getInstance());
        AppState.infoScreen = form;
    }


    private void loadFonts() {

        // smallFont:

        Font font = Font.getFont(
            Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL
        );
        // Caches charWidth for character codes 0 to 255 in each font, small plain and large bold;
        // codes above 255 have no entry.
        int[] widthArray = new int[256];

        for (char ch = 0; ch < widthArray.length; ch++) {
            widthArray[ch] = font.charWidth(ch);
        }

        AppState.smallFont = font;
        AppState.smallCharWidths = widthArray;

        // largeFont:

        font = Font.getFont(
            Font.FACE_PROPORTIONAL,
            Font.STYLE_BOLD,
            Font.SIZE_LARGE
        );
        widthArray = new int[256];

        for (char ch = 0; ch < widthArray.length; ch++) {
            widthArray[ch] = font.charWidth(ch);
        }

        AppState.largeFont = font;
        AppState.largeCharWidths = widthArray;

        AppState.textFont = AppState.smallFont;
    }

    static Image loadImage(String imageName)
      throws IOException {

        Image image = null;
        // Resource names are made absolute so they resolve from the root of the application
        // archive.
        imageName = "/" + imageName;

        // Up to ten attempts swallow IOExceptions; if all fail, one last call lets its IOException
        // reach the caller.
        for (int i = 0; image == null && i < 10; i++) {
            try {
                image = Image.createImage(imageName);
            } catch (IOException ex) {
            }
        }

        if (image == null) {
            image = Image.createImage(imageName);
        }

        return image;
    }
}
