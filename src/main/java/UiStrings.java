/**
 * Gathers the program's fixed text as compile-time constants: the application and book titles,
 * menu and dialog labels, softkey captions, reading-mode prompts, the about text and the key help
 * text. The options screen draws QUICK_MODE_LABEL, SCROLL_MODE_LABEL, TEXT_COLOR and
 * BACKGROUND_COLOR as its row captions. Multi-line messages use \n for line breaks, and in
 * HELP_TEXT the doubled backslash yields one backslash that separates alternative actions, each
 * followed by its key digits. The constants also name the image resources, the text and PNG
 * extensions, the chapter file prefix and the record store used for saved data. ABOUT_TEXT begins
 * with APP_TITLE through constant concatenation.
 */
final class UiStrings {
    static final String APP_TITLE = "RunReader(tm)";
    static final String BOOK_TITLE = "Poe Stories v2.";
    static final String LOADING_TEXT = "loading text ...";

    static final String LOW_MEMORY_MESSAGE = "LOW MEMORY. Unable to access data";

    static final String CONTENTS_MENU = "Contents";
    static final String CONTINUE_MENU = "Continue";
    static final String READ_BOOKMARK = "Read from bookmark";
    static final String READ_BEGINNING = "Read from beginning";

    static final String CONTENTS_LABEL = "Contents";

    static final String OPTIONS_MENU = "Options";
    static final String ABOUT_MENU = "About";
    static final String EXIT_MENU = "Exit";

    static final String OPTIONS_LABEL = "Options";
    static final String READING_MODE_MENU = "Reading mode";
    static final String READING_SPEED_MENU = "Speed of reading";
    static final String FONT_COLOR_MENU = "Font color";
    static final String TEXT_COLOR = "Text color";
    static final String BACKGROUND_COLOR = "Background color";

    // Quick reading options.
    static final String SPEED = "Speed";
    static final String QUICK_MODE_LABEL = "Quick Mode: ";
    static final String SCROLL_MODE_LABEL = "Scroll Mode: ";

    static final String COLOR = "Color";
    static final String WHITE_ON_BLACK = "White text\nBlack screen";
    static final String BLACK_ON_WHITE = "Black text\nWhite screen";

    // modes
    static final String QUICK = "Quick";
    static final String SCROLL = "Scroll";

    static final String READING_MODE_LABEL = "Reading mode:";
    static final String END_TEXT = "The end.";
    static final String PRESS_5_TO_READ = "Press <5> to read.";
    static final String PRESS_5_TO_PAUSE = "Press <5> to pause.";
    static final String SPEED_LABEL = "Speed ";
    static final String USE_KEYS_LINE1 = "Use <UP>/<DOWN> to";
    static final String USE_KEYS_LINE2 = "change reading speed.";

    static final String OK = "OK";
    static final String CANCEL = "CANCEL";
    static final String EXIT = "EXIT";
    static final String SPACE = " ";
    static final String MENU = "MENU";
    static final String HELP = "HELP";

    static final String SELECT = "SELECT";
    static final String BACK = "BACK";

    static final String ABOUT_LABEL = "About";
    static final String ABOUT_TEXT = APP_TITLE + "\nVersion 1.1.25" +
                                     "\nCOPYRIGHT \u00A9 2002 Larkspur Corporation. " +
                                     "Published and distributed under license by Larkspur Corporation. " +
                                     "Larkspur (tm) and RunReader (tm) are trademarks of Larkspur Corporation. " +
                                     "All rights reserved.";

    static final String HELP_LABEL = "Help";
    static final String HELP_TEXT =
        "RUNREADER\n" +
        "Helps you to read faster one word at a time." +
        "\n\nSTART\\PAUSE\\RESUME READING\n5" +
        "\n\nCHANGE TEXT COLOR\n1" +
        "\n\nCHANGE BACKGROUND COLOR\n7" +
        "\n\nSCROLL\\QUICK MODE\n3" +
        "\n\nPREVIOUS WORD (Quick mode)\\PAGE (Scroll mode)\n4" +
        "\n\nNEXT WORD (Quick mode)\\PAGE (Scroll mode)\n6" +
        "\n\nINCREASE\\DECREASE READING SPEED (Quick mode)\n" +
        "Up\\Down Navigation Keys\n2,8" +
        "\n\nNEXT\\PREVIOUS LINE (Scroll mode)\n" +
        "Up\\Down Navigation Keys\n2,8";

    static final String SLASH = "/";

    static final String LOGO_IMAGE_PATH = "cybiko.png";
    static final String INTRO_IMAGE_PATH = "intro.png";
    static final String PROGRESS_IMAGE_PATH = "progress.png";

    static final String CONTENTS_IMAGE_PATH = "contents.png";
    /**
     * This name has no extension. Callers add the frame number and PNG_EXTENSION.
     */
    static final String CONTENTS_CURSOR_PATH = "contcursor";

    static final String CHAPTER_PATH = "chapter";
    static final String KEYBAR_IMAGE_PATH = "keybar.png";

    static final String TEXT_EXTENSION = ".txt";
    static final String PNG_EXTENSION = ".png";

    static final String RECORD_STORE_NAME = "runreader";

}
