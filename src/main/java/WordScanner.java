// WordScanner reads a text word by word and can move
// either forward or backward. The text is loaded in chunks.
//
final class WordScanner {

    // Per-character weights.
    // Used for calculating of weight of a word.
    //
    private final int[] weights;


    // Maximum weight of a word.
    // If word's weight reaches this value the word
    // is cut and continues as the next word.
    //
    private final int weightLimit;


    // Position of the last word of the text.
    // Reading is finished when this position is reached.
    //
    private int lastWordPosition;


    // True - the current word was cut because its weight
    // reached "weightLimit".
    //
    private boolean atLimit;


    // True - the previous word was cut, so the current word
    // is its continuation.
    //
    private boolean atBreak;

    // Highest punctuation weight found in the current word.
    //
    int punctuationWeight;


    // Position in the text following the end of the loaded buffer.
    //
    private int cursor;


    // Chunk of the text currently loaded.
    //
    private byte[] buffer;


    // Copy of a processing word.
    //
    private byte[] wordBuffer;


    // Length of the word in wordBuffer.
    //
    private int wordLength;


    // Original text.
    //
    private final String text;


    // Length of original text.
    //
    private final int textLength;


    // Number of bytes in buffer.
    //
    private int fillCount;


    // Current index in buffer.
    //
    private int index;




    /**
     * A negative lastWord makes the constructor find the last word's position by scanning back from
     * the end of the text. Otherwise the given value is used, letting callers reuse a value they
     * already computed.
     */
    WordScanner(String text,
                int length,
                int position,
                int[] weights,
                int weightLimit,
                int lastWord) {

        this.weights = weights;
        this.weightLimit = weightLimit;

        this.text = text;
        this.textLength = length;

        // One extra byte in each array holds the zero terminator that isSpace treats as
        // whitespace, which stops the word loops.
        buffer = new byte[Constants.BUFFER_SIZE + 1];
        wordBuffer = new byte[Constants.TEXT_LIMIT + 1];

        if (lastWord >= Constants.ZERO) {
            lastWordPosition = lastWord;

        } else {
            init();
        }

        seekTo(position);
    }


    // Returns position where scanner is currently processing words.
    //
    int getPosition() {
        // The absolute text offset is the cursor (end of the loaded chunk), minus the bytes
        // loaded, plus the index into them.
        return getCursor() - fillCount + index;
    }


    // Returns true if scanner has reached the position
    // of the last word.
    //
    boolean isAtEnd() {
        return getPosition() >= lastWordPosition;
    }


    // Returns the position of the last word of the text.
    //
    int getLastWordPosition() {
        return lastWordPosition;
    }


    // Moves scanner to a new position without updating "lastWordPosition".
    //
    void seekTo(int position) {
        boolean refresh = false;

        // Far positions start loading 166 bytes earlier and then set the index forward by 166, so
        // backward moves can find earlier words in the same chunk. For example, position 800 loads
        // from 634 with index 166.
        if (position >= Constants.BUFFER_SIZE) {
            position -= 166;
            refresh = true;
        }

        wordBuffer[Constants.ZERO] = Constants.ZERO_INDEX;
        buffer[Constants.ZERO] = Constants.ZERO_INDEX;
        punctuationWeight = Constants.ZERO;
        atLimit = false;
        atBreak = false;
        cursor = Constants.ZERO;
        wordLength = Constants.ZERO;
        fillCount = Constants.ZERO;
        index = Constants.ZERO;

        // Positions past the end are clamped to the last character.
        if (position >= textLength) {
            position = textLength - Constants.ONE_ALT;
        }

        setCursor(position, true);

        if (refresh) {
            fillBuffer();
            index = 166;
        }
    }


    // Moves scanner to next word in text.
    // The word is placed into "wordBuffer" array and its length is returned.
    //
    int nextWord() {
        do {
            if (skipSpacesForward()) {
                int chunkEnd = fillCount;
                int length = 0;
                int weight = Constants.ZERO;
                int softBreak = 0;
                punctuationWeight = 0;

                atBreak = atLimit;
                atLimit = false;

                wordBuffer[length] = Constants.ZERO_INDEX;

                // A word ends at whitespace, at the zero terminator, or at TEXT_LIMIT bytes,
                // whichever comes first.
                while (!isSpace(buffer[index])
                       && length < Constants.TEXT_LIMIT) {

                    // The mask maps each byte to 0..255, the range weights covers.
                    int symbolWeight = weights[buffer[index] & 0xff];
                    weight += symbolWeight;

                    if (weight >= weightLimit) {
                        atLimit = true;

                        // When the weight limit is hit, the cut falls back to just after the last
                        // punctuation mark seen in this chunk, if there was one, so long words
                        // split at punctuation.
                        if (softBreak != 0
                            && index >= length - softBreak) {

                            index -= length - softBreak;
                            length = softBreak;
                        }
                        break;
                    }

                    wordBuffer[length++] = buffer[index++];

                    int punctWeight = getPunctuationWeight(
                                      wordBuffer[length - 1]);

                    if (punctWeight > Constants.ZERO) {
                        if (punctWeight > punctuationWeight) {
                            punctuationWeight = punctWeight;
                        }

                        if (length > Constants.ONE_ALT) {
                            softBreak = length;
                        }
                    }

                    if (index < chunkEnd) {
                        continue;
                    }
                    // At the end of the chunk the next one is loaded and the word continues.
                    // Resetting softBreak keeps the backtrack from pointing into the replaced buffer.
                    if (fillBuffer() == Constants.ZERO) {
                        break;
                    }
                    chunkEnd = fillCount;
                    softBreak = Constants.ZERO;
                }

                wordBuffer[length] = Constants.ZERO_INDEX;

                wordLength = length;

                // An empty word before the recorded limit means the text ended earlier than
                // expected, so the limit is moved back to here.
                if (wordLength == Constants.ZERO
                    && lastWordPosition > getPosition()) {

                    // Reading finished
                    lastWordPosition = getPosition();
                }

                return length;
            }
        } while (fillBuffer() != Constants.ZERO);

        if (lastWordPosition > getPosition()) {
            // Reading finished
            lastWordPosition = getPosition();
        }
        return 0;
    }


    // Moves scanner two words back, then reads the next word
    // into "wordBuffer".
    //
    // Returns true if both words were successfully passed.
    //
    boolean moveBackWords() {
        boolean status = true;

        for (int i = 0; i < Constants.TWO; i++) {
            if (!moveToPreviousWord()) {
                status = false;
                break;
            }
        }

        // Clearing the cut flags means the word read after moving back is never treated as a
        // continuation.
        atBreak = false;
        atLimit = false;
        nextWord();
        return status;
    }




    // Returns the current word.
    //
    String getWord() {
        return new String(wordBuffer, 0, wordLength);
    }


    // Returns true if the current word was cut.
    //
    boolean isOverflow() {
        return atLimit;
    }


    // Returns true if the current word continues a cut word.
    //
    boolean isBreak() {
        return atBreak;
    }




    // ********
    // Symbols
    // ********

    // Returns true if symbol searching is:
    // space, backslash-t, backslash-n, backslash-r, NULL
    //
    private boolean isSpace(byte symbol) {
        boolean returnValue = false;

        switch (symbol) {
            case Constants.ZERO_INDEX:  // '\0' NULL
                returnValue = true;
                break;
            case 0x0009:  // backslash-t
                returnValue = true;
                break;
            case 0x000a:  // backslash-n
                returnValue = true;
                break;
            case 0x000d:  // backslash-r
                returnValue = true;
                break;
            case 0x0020:  // space
                returnValue = true;
                break;
            default: break;
        }

        return returnValue;
    }


    // Returns 3 when symbol searching is:
    // ., !, ?
    //
    // Returns 2 when symbol searching is:
    // ", ', (, ), ",", -, /, :, ;, backslash, |
    //
    private int getPunctuationWeight(byte symbol) {
        int returnValue = Constants.ZERO;

        switch (symbol) {
            // Symbol weight of three
            case 0x0021:
                returnValue = Constants.THREE;
                break;  // !
            case 0x002e:
                returnValue = Constants.THREE;
                break;  // .
            case 0x003f:
                returnValue = Constants.THREE;
                break;  // ?

                // Symbol weight of two
            case 0x0022:
                returnValue = Constants.TWO;
                break;  // "
            case 0x0027:
                returnValue = Constants.TWO;
                break;  // '
            case 0x0028:
                returnValue = Constants.TWO;
                break;  // (
            case 0x0029:
                returnValue = Constants.TWO;
                break;  // )
            case 0x002c:
                returnValue = Constants.TWO;
                break;  // ,
            case 0x002d:
                returnValue = Constants.TWO;
                break;  // -
            case 0x002f:
                returnValue = Constants.TWO;
                break;  // /
            case 0x003a:
                returnValue = Constants.TWO;
                break;  // :
            case 0x003b:
                returnValue = Constants.TWO;
                break;  // ;
            case 0x005c:
                returnValue = Constants.TWO;
                break;  // backslash
            case 0x007c:
                returnValue = Constants.TWO;
                break;  // |

            default: break;
        }

        return returnValue;
    }




    // *****************
    // Working with text
    // *****************

    // Skips whitespace forward in the buffer.
    // FALSE means the end of the loaded buffer was reached.
    //
    private boolean skipSpacesForward() {
        while (index < fillCount && isSpace(buffer[index])) {
            index++;
        }
        return index < fillCount;
    }


    // Skips whitespace backward in the buffer.
    // FALSE means the beginning of the loaded buffer was passed.
    //
    private boolean skipSpacesBackward() {
        // Stops when index becomes -1, which tells the caller to load the previous chunk.
        while (index >= Constants.ZERO && isSpace(buffer[index])) {
            index--;
        }
        return index >= Constants.ZERO;
    }


    // Moves index back before the previous word,
    // loading earlier parts of the text when needed.
    //
    // FALSE means the beginning of the text was reached.
    //
    private boolean moveToPreviousWord() {

        // Starts false; this is set true once a word start has been found.
        boolean returnValue = false;

        index--;

        do {
            if (skipSpacesBackward()) {

                // Walks back over the word's characters; if no earlier chunk exists, stops at the
                // start of the text.
                while (!isSpace(buffer[index])) {
                    index--;
                    if (index < Constants.ZERO
                        && !loadPrevious()) {

                        break;
                    }
                }

                returnValue = true;
                break;
            }
        } while (loadPrevious());
        return returnValue;
    }


    //***** Reader handling methods *****

    // Returns cursor.
    //
    private int getCursor() {
        return cursor;
    }


    // Sets cursor to position if absolute is true,
    // otherwise moves it by position. Returns the new cursor.
    //
    private int setCursor(int position, boolean absolute) {
        if (absolute) {
            cursor = position;

        } else {
            cursor += position;
        }

        return cursor;
    }


    // Calculates "lastWordPosition" attribute.
    //
    private void init() {
        // Seeks to the end and steps back two words, then reads the last word; its start becomes
        // the reading limit.
        seekTo(textLength);
        moveBackWords();
        nextWord();
        lastWordPosition = getPosition() - wordLength;
    }


    // Fills "buffer" with up to 500 symbols from the text.
    // index is set to start of the buffer.
    //
    private int fillBuffer() {

        // Loads up to BUFFER_SIZE characters from the cursor. Returns 0 at the end of the text,
        // and the caller uses that to stop.
        int loadBuffer = textLength - getCursor();

        if (loadBuffer == Constants.ZERO) {
            return Constants.ZERO;
        }

        if (loadBuffer > Constants.BUFFER_SIZE) {
            loadBuffer = Constants.BUFFER_SIZE;
        }


        int counter = Constants.ZERO;
        if (text == null) {
            AppState.showError();
            index = Constants.ZERO;
            fillCount = Constants.ZERO;
            return Constants.ZERO;
        }

        for (int i = Constants.ZERO; i < loadBuffer; i++) {
            // Characters are narrowed to bytes, so only codes 0..255 keep their value; weight
            // lookups and punctuation checks rely on this.
            buffer[i] = (byte) text.charAt(i + cursor);
        }
        counter = loadBuffer;
        cursor += counter;
        if (counter > Constants.ZERO) {
            buffer[counter] = Constants.ZERO_INDEX;
            index = Constants.ZERO;
            fillCount = counter;
        }

        return counter;
    }


    // Fills "buffer" with data from previous position.
    //
    private boolean loadPrevious() {
        int setPos;
        // First rewinds the cursor to the start of the current chunk.
        if (fillCount != Constants.ZERO) {
            setPos = setCursor(Constants.ZERO - fillCount, false);
        } else {
            setPos = getCursor();
        }

        // At the start of the text nothing earlier exists: the cursor goes back to the end of the
        // current chunk and the index is set to 0.
        if (setPos <= Constants.ZERO) {
            setCursor(fillCount, true);
            index = Constants.ZERO;
            return false;
        }
        boolean chunkOverlap = false;

        // Near the start the chunk is reloaded from offset 0. The index becomes the old chunk
        // start, so it lands on the same text inside the new chunk, which overlaps the old one.
        if (setPos < Constants.BUFFER_SIZE) {
            index = getCursor();
            setCursor(Constants.ZERO, true);
            chunkOverlap = true;
        } else {
            setCursor(-Constants.BUFFER_SIZE, false);
        }

        int loadBuffer = textLength - getCursor();

        if (loadBuffer > Constants.BUFFER_SIZE) {
            loadBuffer = Constants.BUFFER_SIZE;
        }

        int counter = Constants.ZERO;
        if (text == null) {
            AppState.showError();
            index = Constants.ZERO;
            fillCount = Constants.ZERO;
            return false;
        }
        for (int i = Constants.ZERO; i < loadBuffer; i++) {
            buffer[i] = (byte) text.charAt(i + cursor);
        }
        counter = loadBuffer;

        cursor += counter;
        fillCount = counter;
        buffer[counter] = Constants.ZERO_INDEX;

        // Without overlap, the index is set to the last loaded byte so backward scanning continues
        // from the end of the earlier chunk.
        if (!chunkOverlap) {
            if (counter > Constants.ZERO) {
                index = counter - Constants.ONE_ALT;
            } else {
                index = Constants.ZERO;
            }
        }

        return true;
    }
}
