/**
 * Shared display settings: the reading mode, the speeds of both modes and the colours.
 */
final class ColorScheme {
    boolean quickMode;
    int wordsPerMinute;
    int scrollSpeed;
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
