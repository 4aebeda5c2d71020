/**
 * Shared integer constants; in the shown code WordScanner uses the buffer and word sizes and the
 * small integers, and MainCanvas clears its screen with the white color.
 */
final class Constants {

    static final int STATE_START = 1;

    static final int LINE_HEIGHT = 12;


    static final int PADDING = 5;

    static final int STEP_ONE = 1;

    static final int LEVEL_MAX = 95;

    static final int SPEED_DEFAULT = 43;

    static final int SPEED_STEP = 37;

    static final int FONT_SIZE = 18;

    static final int COUNT_SMALL = 3;

    static final int WEIGHT_LIMIT = 4;

    static final int TIMEOUT_SHORT = 100;
    static final int HALF_SCALE = 50;

    static final int MODE_QUICK = 1;

    static final int SCROLL_SPEED_DEFAULT = 7;

    static final int MARGIN = 5;

    static final int WORD_LIMIT = 300;

    static final int ITEM_LIMIT = 700;

    static final int BUTTON_SIZE = 10;

    static final int QUEUE_SIZE = 10;

    /**
     * Longest word WordScanner copies; its word buffer has one extra byte for the closing zero.
     */
    static final int TEXT_LIMIT = 100;

    /**
     * Characters WordScanner loads per chunk; its buffer has one extra byte so each chunk ends in
     * a zero.
     */
    static final int BUFFER_SIZE = 500;

    static final int DEPTH = 5;

    static final int MODE_ONE = 1;

    static final int MODE_TWO = 2;

    static final int TIMEOUT_LONG = 60000;

    static final int PAGE_LIMIT = 1000;

    static final int OFFSET = 10;

    static final int PERCENT_HALF = 50;

    static final int CHUNK_SIZE = 1024;
    static final int NONE = -1;

    static final int COUNT_THREE = 3;

    static final int DELAY = 30;

    static final int RETRY_LIMIT = 10;

    static final int COLUMN_TWO = 2;

    static final int COLUMN_ONE = 2;
    static final int CAPACITY = 3000;

    static final int LONG_GAP = 10;

    static final int CACHE_SIZE = 1024 * 10;

    static final int ZERO = 0;

    static final int ZERO_ALT = 0;

    static final int ONE_ALT = 1;

    static final int TWO = 2;

    /**
     * WordScanner scores . ! ? as THREE and other punctuation as TWO, and steps back TWO words in
     * moveBackWords.
     */
    static final int THREE = 3;

    static final int FOUR = 4;

    static final int FIVE = 5;

    static final int THREE_ALT = 3;
    static final int COLOR_WHITE = 0xffffff;
    /**
     * Zero byte ending WordScanner buffers.
     */
    static final int ZERO_INDEX = 0;

    static final int COLOR_GREY = 0xafafaf;
    static final int COLOR_DARK = 0x404040;
}
