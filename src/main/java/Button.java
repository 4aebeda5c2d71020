/*
 * Paints a framed panel: a solid body, a title strip one font line tall shaded in nested bands
 * from blue at its edges to violet at its centre, a centred label and two borders. Subclasses
 * supply the inherited innerWidth, innerHeight and centerX and call drawButton.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Abstract base class for framed panels with a gradient title bar.
//
abstract class Button
extends BufferedCanvas {

    String label;
    final Font font = Font.getFont(
        Font.FACE_PROPORTIONAL,
        Font.STYLE_PLAIN,
        Font.SIZE_MEDIUM);
    final int barHeight = font.getHeight();

    Button(String label, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.label = label;
    }


    // Draws the button.
    void drawButton(Graphics g) {
        // Fill the area below the title bar
        g.setColor(Button.COLOR_BAR);
        g.fillRect(0, barHeight, innerWidth, innerHeight - barHeight);

        // blue

        int red1 = 90;
        int green1 = 93;
        int blue1 = 206;

        // violet

        int red2 = 97;
        int green2 = 20;
        int blue2 = 174;

        // Bands per side, half the bar height rounded up minus one; a 15-pixel bar gives 7 and
        // integer steps of 1, -10 and -4.
        int total = barHeight / 2 + barHeight % 2 - 1;
        int redStep = (red2 - red1) / total;
        int greenStep = (green2 - green1) / total;
        int blueStep = (blue2 - blue1) / total;

        // top blue bar
        g.setColor(red1, green1, blue1);
        g.fillRect(0, 0, innerWidth, barHeight);
        total--;

        // blue-violet gradient
        int position;

        // Each band is inset by position at top and bottom, so later bands nest inside earlier
        // ones.
        for (position = 1; position < total; position++) {
            g.setColor(
                red1 + redStep * position,
                green1 + greenStep * position,
                blue1 + blueStep * position);
            g.fillRect(
                0, position,
                innerWidth, barHeight - position - position);
        }

        // bottom violet bar
        g.setColor(red2, green2, blue2);
        // position ends one past the last band, so violet fills the remaining centre rows; 3 rows
        // for a 15-pixel bar.
        g.fillRect(0, position, innerWidth, barHeight - position - position);

        // Draw button label
        g.setFont(font);
        g.setColor(Button.COLOR_TEXT);
        g.drawString(label, centerX, 0, Graphics.HCENTER | Graphics.TOP);

        // Draw border
        g.setColor(Button.COLOR_BORDER_ALT);
        g.drawRect(0, 0, innerWidth - 1, innerHeight - 1);
        g.drawRect(0, 0, innerWidth - 1, barHeight - 1);
    }


    static final int COLOR_BORDER = 0x5a5dce;
    static final int COLOR_GRAD_TOP = 0x6114ae;
    static final int COLOR_TEXT = 0xf9ff9f;
    static final int COLOR_BAR = 0x6300a5;
    static final int COLOR_BORDER_ALT = 0x5a5dce;
}
