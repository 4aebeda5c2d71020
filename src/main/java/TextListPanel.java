import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Screen that shows wrapped text and adds a scrollbar when the text
// doesn't fit on one page
class TextListPanel extends Button {

    // Colors
    static final int creamColor = 0x00FEF0C5;
    static final int blackColor = 0x00000000;
    static final int grayColor = 0x0087000A;
    static final int whiteColor = 0x00FFFFFF;
    static final int borderColor = 0x005A5DCE;
    static final int inactiveColor = grayColor;
    static final int activeThumbColor = 0x00404040;
    static final int panelColor = 0x00FFFFFF;
    static final int highlightColor = whiteColor;

    // Pressed parts of the scrollbar
    static final int pressedNone = 0;
    static final int pressedThumb = 5;
    static final int pressedUpArrow = 1;
    static final int pressedDownArrow = 2;
    static final int pressedTrackAbove = 3;
    static final int pressedTrackBelow = 4;

    // Font
    Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Text list in the middle of the screen and scrollbar on the right
    Vector lines;
    /**
     * Field initializers run after the Button constructor, so innerHeight and barHeight are
     * already set here; this is the height of the text area below the title bar.
     */
    int panelHeight = innerHeight - barHeight;      
    int wrapWidth = innerWidth - 10;    
    int lineHeight;
    /**
     * Keeps a 10 pixel margin and counts whole font lines only; a partial line at the bottom is
     * never shown.
     */
    int visibleLines = (panelHeight - 10) / textFont.getHeight();
    int topLine;
    boolean overflowed;

    int scrollbarWidth;
    int arrowHeight, arrowWidth;
    int pressedPart;
    int trackTop, trackBottom;
    int thumbTop, savedThumbTop, thumbHeight;
    int dragStart;

    boolean repeating;
    int lastKey;

    // Constructor builds a scrolling text list with proper wrapping
    TextListPanel(String title, String text) {
        super(title, 0, 0, 0, 12);                

        // Line height
        lineHeight = (panelHeight - 10) / visibleLines ;       
        
        // Scrollbar submetrics
        scrollbarWidth = arrowHeight = lineHeight;
        // Always an odd arrow width, so the arrow rows narrow by 2 down to a one-pixel tip. A
        // width of 14 gives 6 and a width of 13 gives 6.
        arrowWidth = (scrollbarWidth % 2) == 0 ? 
            scrollbarWidth / 2 - 1 : scrollbarWidth / 2;
        // A negative dragStart means no thumb drag is in progress.
        dragStart = -1;
        thumbHeight = arrowHeight;
        trackTop = arrowHeight + barHeight - 1;
        // This is the largest thumbTop, so the whole thumb stays above the down arrow.
        trackBottom = innerHeight - arrowHeight - thumbHeight;

        // Wrap text        
        lines = new Vector();                
        wrapText(text);
    }

    // Reset scrolling
    void resetScroll() {
        topLine = 0;
        dragStart = -1;
        thumbTop = trackTop;

        repeating = false;
        pressedPart = pressedNone;
    }

    private boolean canScrollUp() {
        return topLine > 0;
    }

    private boolean canScrollDown() {
        return topLine < lines.size() - visibleLines;
    }

    /**
     * Leaving the screen cancels any press. An unfinished drag puts the thumb back where it was
     * before the drag started.
     */
    protected void hideNotify() {
        repeating = false;
        pressedPart = pressedNone;
        if (dragStart >= 0) {
            dragStart = -1;
            thumbTop = savedThumbTop;
        }
        super.hideNotify();
    }

    // Wrap the text to fit into the inner width below the titlebar.
    // If the text runs too long, it is re-wrapped next to a scrollbar
    void wrapText(String text){

        // Compute the wrapping for each line
        int start = 0;
        int end;
        int pos;
        boolean lastWasSpace = false;
        int textLength = text.length();

        lines.removeAllElements();
        topLine = 0;
        thumbTop = trackTop;

        // Each pass produces one display line that starts at start.
        while (start < textLength) {
            // Initialize runtime variables
            end = 0;
            char c;
            boolean wasSpace = false;
            boolean isCR;
            int length = 0;
            pos = -1;
            
            // Advance wrap point to the right by one character
            for (;;) {
                // The pre-increment makes the first character checked the one at start.
                c = text.charAt(start + ++pos);
              
                // If we hit a space character, remember its position in
                // case we have to break the line at it later
                if (c ==' ') {
                    end = pos;
                    wasSpace = true;
                    lastWasSpace = true;
                    // A space as the last character also ends the line.
                    if (pos == textLength - start - 1) {
                        end = pos + 1;
                        break;
                    }
                } else {

                    // A newline, a NUL or the last character of the text
                    // ends the line
                    isCR = (c == '\n') || (c == 0);
                    // A newline, a NUL or the last character is kept inside the line, so start
                    // moves past it.
                    if (isCR || (pos == textLength - start - 1)) {
                        end = pos + 1;
                        break;
                    }

                    // If the last character was a space, the next break
                    // point is after that space
                    if (lastWasSpace) {
                        // The break point sits before the first character of a word, so a wrapped
                        // word keeps its trailing space on the line above.
                        end = pos;
                        wasSpace = false;
                    }
                    lastWasSpace = false;
                }

                // Add the width of the character; only a non-space
                // character that doesn't fit forces a break
                length += textFont.charWidth(c);
                // Spaces never force a break, so trailing spaces may hang past wrapWidth instead
                // of starting the next line.
                if ((length > wrapWidth) && (c != ' ')) {

                    // Wrap in the middle of a word if there was no
                    // break point
                    if (end == 0) {
                        end = pos;
                    }
                    break;
                }                    
            } 

            // Clamp the line to the end of the text
            if (start + end > textLength) {
                end = textLength - start;
            }

            // Pull out the substring
            String token = text.substring(start, start + end);

            // If the text needs more lines than fit, make room for the
            // scrollbar and re-wrap the text
            if (!overflowed && lines.size() == visibleLines) {
                overflowed = true;
                // The narrower width leaves room for the scrollbar on the right.
                wrapWidth -= scrollbarWidth;
                wrapText(text);
                return;
            }

            // Add the line and advance to the next one
            lines.addElement(token);
            start += end;
        }
    }

    // Handle virtual keys
    protected void keyPressed(int key) {
        lastKey = key;
        // Without a scrollbar there is nothing to scroll. The key is still recorded in lastKey.
        if (!overflowed) {
            return;
        }

        // Number keys are used directly, other keys map to game actions
        int action = 0;
        // These digits are matched before getGameAction, so they always scroll even where the
        // device maps them to other actions.
        if ((key == '5') || (key == '2') || (key == '4') || 
                (key == '6') || (key == '8')) {
            action = key;
        } else {
            try {
                // An invalid key code makes getGameAction throw. action then stays 0, and 0
                // matches no case.
                action = getGameAction(key);
            } catch (Exception ex) {
            }
        }

        // Scroll up/down various amounts
        switch (action) {
            case Canvas.UP:
            case '2':
                scrollUpLines(1);
                break;
            case Canvas.LEFT:
            case '4':
                // Paging moves one line less than a full page, so one line of context stays on
                // screen.
                scrollUpLines(visibleLines - 1);
                break;
            case Canvas.RIGHT:
            case '6':
                scrollDownLines(visibleLines - 1);
                break;
            case Canvas.DOWN:
            case '8':
                scrollDownLines(1);
                break;
        }
    }

    protected void onPointerDrag(int x, int y) {
    }

    // Scroll up X lines
    void scrollUpLines(int lines) {
        // Each step is checked on its own, so a large count stops at the top instead of
        // overshooting.
        while (lines > 0) {
            if (canScrollUp()) {
                topLine--;
            }
            lines--;
        }
        updateThumbPosition();
        repaint();
    }

    // Scroll down X lines
    void scrollDownLines(int lines) {
        // Stops at the last full page, so topLine never goes past lines.size() - visibleLines.
        while (lines > 0) {
            if (canScrollDown()) {
                topLine++;
            }
            lines--;
        }
        updateThumbPosition();
        repaint();
    }

    // Update the thumb position after top line change
    void updateThumbPosition() {
        int maxTop = lines.size() - visibleLines;
        int trackLength =  trackBottom - trackTop;

        // During a drag the thumb follows the pointer, so it is not recomputed from topLine.
        if (dragStart < 0) {
            // Both ends are pinned exactly, so rounding can never leave the thumb short of the
            // track ends.
            if (!canScrollUp()) {
                thumbTop = trackTop;
            } else if (!canScrollDown()) {
                thumbTop = trackBottom;
            } else {
                // Proportional position. With trackLength 100, maxTop 20 and topLine 5, the thumb
                // sits 25 pixels below trackTop.
                thumbTop = trackTop + (trackLength * topLine / maxTop);
            }
        }
    }

    // Update the top line after a thumb shift
    void updateTopLineFromThumb() {
        int maxTop = lines.size() - visibleLines;
        int trackLength =  trackBottom - trackTop;
        // The ends of the track map exactly to the first and last page.
        if (thumbTop == trackTop) {
            topLine = 0;
	} else if (thumbTop == trackBottom) {
            topLine = maxTop;
        } else {
            // This is the inverse of updateThumbPosition. With a thumb 25 pixels into a 100 pixel
            // track and maxTop 20, topLine becomes 5.
            topLine = (thumbTop - trackTop) * maxTop / trackLength;
        }
    }

    // Draw the widget
    protected void paint(Graphics graphics) {        
    
        // Draw into the buffered surface
        Graphics g = beginPaint(graphics);
        drawButton(g);            
    
        
        // Draw the text
        int y;
        g.setColor(blackColor);
        g.setFont(textFont);
        y = barHeight + 5;

        // Only draw as many lines as will fit
        for (int j=0; (j < visibleLines) && (topLine + j < lines.size()); j++) {
            String item = (String)lines.elementAt(topLine + j);

            // Draw line
            g.drawString(item, 
                5,
                y, 
                Graphics.LEFT | Graphics.TOP);
            y += lineHeight;
        }

        // If we have text that doesn't fit, draw the scrollbar
        if (overflowed) {

             // Clear the scrollbar
            g.setColor(panelColor);
            g.fillRect(innerWidth -scrollbarWidth, barHeight - 1, 
                scrollbarWidth - 1, innerHeight - barHeight);
            g.setColor(borderColor);          
            g.fillRect(innerWidth -scrollbarWidth, barHeight - 1, 
                scrollbarWidth - 1, arrowHeight);
            g.setColor(borderColor);
            g.drawRect(innerWidth -scrollbarWidth, barHeight - 1, 
                scrollbarWidth - 1, arrowHeight);

            // Draw the up arrow
            int center = innerWidth - scrollbarWidth + arrowWidth / 2;
            y = barHeight + arrowHeight / 2;
            int size = arrowWidth;
            g.setColor(pressedPart == pressedUpArrow ? 
                highlightColor : inactiveColor);
            // Each row is 2 pixels shorter and starts 1 pixel further right, which draws a centred
            // triangle with its tip upward.
            while (size > 0) {
                g.drawLine(center, y, center + size, y);
		center++;
                y--;
                size -= 2;
            }
    
            // Draw the down arrow
            g.setColor(borderColor);
            g.fillRect(innerWidth -scrollbarWidth, innerHeight - arrowHeight, 
                scrollbarWidth - 1, arrowHeight);
            g.setColor(borderColor);
            g.drawRect(innerWidth -scrollbarWidth, innerHeight - arrowHeight - 1, 
                scrollbarWidth - 1, arrowHeight);
            center = innerWidth - scrollbarWidth + arrowWidth / 2;
            y = innerHeight - arrowHeight + arrowHeight / 2;
            size = arrowWidth;
            g.setColor(pressedPart == pressedDownArrow ? 
                highlightColor : inactiveColor);
            // Same as the up arrow, but the rows step downward so the tip points down.
            while (size > 0) {
                g.drawLine(center, y, center + size, y);     
                center++;
                y++;
                size -= 2;
            }      

            // Draw the track above the thumb when pressed
            if (pressedPart == pressedTrackAbove) {
                g.setColor(blackColor);
                g.fillRect(innerWidth - scrollbarWidth , trackTop, 
                    scrollbarWidth - 1, thumbTop - trackTop);
            }

            // Draw the track below the thumb when pressed
            else if (pressedPart == pressedTrackBelow) {
                g.setColor(blackColor);
                g.fillRect(innerWidth - scrollbarWidth ,thumbTop + thumbHeight, 
                    scrollbarWidth - 1, trackBottom - thumbTop);
            }

            // Draw the grab handle
            g.setColor(borderColor);
            g.drawRect(innerWidth - scrollbarWidth , thumbTop, 
                scrollbarWidth - 1, thumbHeight);
            // The thumb is darker only while it is being dragged.
            if (dragStart >= 0) {
                g.setColor(activeThumbColor);
            } else {
                g.setColor(inactiveColor);
            }
            g.fillRect(innerWidth - scrollbarWidth + 1, thumbTop + 1, 
                scrollbarWidth - 2, thumbHeight - 1);

            // Draw the border
            g.setColor(borderColor);
            g.drawRect(innerWidth -scrollbarWidth, barHeight - 1, 
                scrollbarWidth - 1, innerHeight - barHeight); 
        } 

        // The buffered drawing becomes visible only here, after every part has been drawn.
        paintBuffer(graphics);
    }
}
