/**
 * Shared display settings; gap is the reading speed in words per minute.
 */
final class ColorScheme {
    boolean changed;
    int gap;
    int mode;
    int textRed;
    int textGreen;
    int textBlue;
    int backRed;
    int backGreen;
    int backBlue;
    int highlightRed;
    int highlightGreen;
    int highlightBlue;

    /**
     * Makes the highlight colour equal to the text colour.
     */
    void syncHighlight() {
        highlightRed = textRed;
        highlightGreen = textGreen;
        highlightBlue = textBlue;
    }
}
