/*
 * Drives Quick mode reading. A WordScanner supplies words, loadNextLines groups up to four of
 * them, and drawPage centres the group on the canvas, with hints while paused or after a speed
 * change. The run() loop calls tick() each time pageDelay, plus the previous group's weighted
 * extra time, has passed. tick repaints, advances the scanner and keeps the TextPaginator in step
 * with the scanner position. ReaderCanvas key handlers call togglePause, speedUp, slowDown,
 * nextWord and previousWord, which share the paused flag, pageDelay and the scanner with that
 * thread.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Speed-reading view that shows one to four words centred on the canvas and advances them on its
 * own thread at a rate set by AppState.current.wordsPerMinute.
 */
final class PageReaderView implements Runnable
{

    
    /**
     * Does nothing once the scanner reports its end. Unpausing sets speedNotice, so the next ten
     * paints show the pause hint and the speed.
     */
    void togglePause()
    {
        if(!pageSource.isAtEnd()) {
            paused = !paused;
            if(paused){
                pause();
            } else
                speedNotice = 10;
        }
        
    }
    
     private WordScanner pageSource;
     private TextPaginator pager;
     private final ReaderCanvas canvas;
     private final int canvasHeight;
     private final int canvasWidth;
     private final int midY;
     private final Font font;
     private final int fontHeight;
     private final Font smallFont;
     private final int smallFontHeight;
     private final int lineSpacing;
     private String lines[];
     private int lineCountShown;
     private final int pageBreakIndex;
     private volatile boolean stopRequested;
     private volatile boolean stopped = true;
     private boolean paused;
    private Thread thread;
    String label="0";
    /**
     * pauseWeight holds the scanner's punctuation weight for the group now loaded, raised to 3
     * when the group has more than one word.
     */
    private int pauseWeight;
    private int lastPauseWeight;
    /**
     * Set by run() to true when a tick comes at least 10 ms late.
     */
    boolean pageAdvancing;
    long timer;
    /**
     * Time of the last tick in ms. It starts at 0, so the first pass of run() ticks immediately.
     */
    long lastTickTime;
    long pageDelay;
    int lastIndex;

    /**
     * The number of further paints that show the pause hint and speed. drawPage counts it down
     * while reading and clears it while paused.
     */
    private int speedNotice;

    /**
     * Fills lines[] from the current word onward; more words are pulled in only while the source
     * reports overflow, and never beyond four. lastPauseWeight keeps the previous pauseWeight, which
     * run() uses to lengthen the delay.
     */
    private void loadNextLines()
    {
        // Takes the scanner's current word without advancing; callers advance or step back before
        // calling this.
        lines[0] = pageSource.getWord();
            lineCountShown = 1;
            lastPauseWeight = pauseWeight;
            pauseWeight = pageSource.punctuationWeight;
            // Slots past lineCountShown keep words from earlier groups, but drawPage reads only
            // the first lineCountShown entries.
            for(int i = 1; i < lines.length && pageSource.isOverflow(); i++)
                if(pageSource.nextWord() != 0)
                {
                    lines[i] = pageSource.getWord();
                    lineCountShown++;
                    pauseWeight=3;
                }        
    }
    /**
     * Builds the view and shows the first page paused. pageBreakIndex is the position at or past
     * which seekTo backs up one word instead of scanning forward.
     */
    PageReaderView(ReaderCanvas canvas, Font font, Font smallFont, WordScanner pageSource,
            TextPaginator pager, int pageBreakIndex)
    {
        lineSpacing = 4;
        this.pageBreakIndex = pageBreakIndex;
        this.canvas = canvas;
        canvasWidth = canvas.width;
        canvasHeight = canvas.height;
        // The vertical centre that drawPage balances the word group around.
        midY = canvasHeight / 2;
        this.font = font;
        fontHeight = font.getHeight();
        this.smallFont = smallFont;
        smallFontHeight = smallFont.getHeight();
        
        this.pageSource = pageSource;
        this.pager = pager;
        lineCountShown = 0;
        lines = new String[4];
        // Empty strings, so lines holds no null before the first load.
        for(int i = 0; i < lines.length; i++)
            lines[i] = new String();
        
        // Words per minute to milliseconds per word, e.g. 300 gives 60000 / 300 = 200 ms. It
        // must not be zero here.
        pageDelay = 60000 / AppState.current.wordsPerMinute;
        // Loads the first word and leaves the view paused. Passing false for tracking leaves the
        // paginator where it is.
        showPage(true,false);
    } 
    
    void drawPage(Graphics g)
    {
        ColorScheme cs = AppState.current;
        g.setColor(cs.backRed, cs.backGreen, cs.backBlue);
        // Fills the area inside the one-pixel frame drawn at the end.
        g.fillRect(1, 1, canvas.width - 1, canvas.height - 1);
        g.setColor(cs.textRed, cs.textGreen, cs.textBlue);
        g.setFont(font);
        // Each case centres the group on midY. With a 20-pixel font and midY 100, one line is
        // drawn at y 90, two at 80 and 100, three at 70, 90 and 110, and four at 60, 80, 100 and
        // 120.
        switch(lineCountShown)
        {
        case 1: 
            g.drawString(lines[0], canvasWidth / 2, midY - fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
            break;

        case 2: 
            g.drawString(lines[0], canvasWidth / 2, midY - fontHeight, Graphics.TOP | Graphics.HCENTER);
            g.drawString(lines[1], canvasWidth / 2, midY, Graphics.TOP | Graphics.HCENTER);
            break;

        case 3: 
            g.drawString(lines[0], canvasWidth / 2, midY - fontHeight - fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString(lines[1], canvasWidth / 2, midY - fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
            g.drawString(lines[2], canvasWidth / 2, midY + fontHeight/2, Graphics.TOP | Graphics.HCENTER);
            break;

        case 4: 
            g.drawString(lines[0], canvasWidth / 2, midY - fontHeight - fontHeight, Graphics.TOP | Graphics.HCENTER);
            g.drawString(lines[1], canvasWidth / 2, midY - fontHeight, Graphics.TOP | Graphics.HCENTER);
            g.drawString(lines[2], canvasWidth / 2, midY, Graphics.TOP | Graphics.HCENTER);
            g.drawString(lines[3], canvasWidth / 2, midY + fontHeight, Graphics.TOP | Graphics.HCENTER);
            break;
        }
        if(paused) {
            // Pausing cancels any remaining speed notice.
            speedNotice = 0;
            g.setColor(cs.highlightRed, cs.highlightGreen, cs.highlightBlue);
            g.setFont(smallFont);
            // At the end of the text only the end message is shown; otherwise the start hint and
            // the two key hint lines.
            if(pageSource.isAtEnd())
                g.drawString(UiStrings.END_TEXT, canvasWidth / 2, canvasHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
            else {
                g.drawString(UiStrings.PRESS_5_TO_READ, canvasWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                g.drawString(UiStrings.USE_KEYS_LINE1, canvasWidth / 2, canvasHeight - smallFont.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString(UiStrings.USE_KEYS_LINE2, canvasWidth / 2, canvasHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
            else
                if(speedNotice > 0) {
                    g.setColor(cs.highlightRed, cs.highlightGreen, cs.highlightBlue);
                    g.setFont(smallFont);
                    g.drawString(UiStrings.PRESS_5_TO_PAUSE, canvasWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                    // The figure shown is wordsPerMinute multiplied by 5, so 300 is shown as 1500.
                    g.drawString(UiStrings.SPEED_LABEL + AppState.current.wordsPerMinute*5 + ".", canvasWidth / 2, canvasHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
                    speedNotice--;
                }
        // Black one-pixel frame around the whole canvas.
        g.setColor(0);
        g.drawRect(0, 0, canvas.width - 1, canvas.height - 1);
        
    }
    
    /**
     * While reading, lowers the rate by 20 with a floor of 10, which keeps the division nonzero;
     * 300 becomes 280 and the delay 60000 / 280 = 214 ms. While paused, the key resumes reading
     * instead.
     */
    void slowDown()
    {
        if(!paused){
            AppState.current.wordsPerMinute -= 20;
            if(AppState.current.wordsPerMinute < 10)
                AppState.current.wordsPerMinute = 10;
            pageDelay = 60000 / AppState.current.wordsPerMinute;
            speedNotice = 10;
            canvas.repaint();
        }
        else
            togglePause();
    }
    
    /**
     * Raises the rate by 20 up to 700, where pageDelay becomes 60000 / 700 = 85 ms. While paused,
     * the key only resumes reading.
     */
    void speedUp()
    {
        if(!paused){
            AppState.current.wordsPerMinute += 20;
            if(AppState.current.wordsPerMinute > 700)
                AppState.current.wordsPerMinute = 700;
            pageDelay = 60000 / AppState.current.wordsPerMinute;
            speedNotice = 10;
            canvas.repaint();
        }
        else
            togglePause();
    }
    
    /**
     * The first press while reading only pauses. After that, each press steps one word group
     * forward and moves the paginator to match.
     */
    void nextWord()
    {
        if(!paused) {
            pause();
        }
        else {
            loadNext();
            pager.seekTo(pageSource.getPosition(), false);
            canvas.repaint();
        }
    }
    
    /**
     * Moves the scanner back and reloads the group from there; the result of moveBackWords is not
     * checked. The paginator then follows the new position.
     */
    void previousWord()
    {
        if(!paused) {
            pause();
        }
        else {
            pageSource.moveBackWords();
            loadNextLines();
            pager.seekTo(pageSource.getPosition(), false);
            canvas.repaint();
        }
    }
    
    /**
     * Returns the text offset where the shown word starts: position minus word length when the
     * scanner is not at a break, so position 120 and a 7-letter word give 113. At a break the
     * scanner is moved back, twice if it then reports overflow, and 0 is returned when that second
     * step did not change the position.
     */
    int getPageOffset()
    {
        int offset = 0;
        if(!pageSource.isBreak())
            offset = pageSource.getPosition() - pageSource.getWord().length();
        else
            if(pageSource.moveBackWords())
            {
                if(pageSource.isOverflow())
                {
                    int i = pageSource.getPosition();
                    pageSource.moveBackWords();
                    offset = pageSource.getPosition();
                    if(i == offset)
                        offset = 0;
                } else
                    offset = pageSource.getPosition();
            }
        return offset;
    }
    
    boolean seekTo(int position, boolean fullload)
    {
        boolean advance=true;
        pageSource.seekTo(position);
        // ReaderCanvas passes the text length as pageBreakIndex, so a position at or past the end
        // backs up one word and steps forward again to land on a word.
        if(position >= pageBreakIndex) {
            pageSource.moveBackWords();
            pageSource.nextWord();
        } else if(fullload) {
            advance=false;
            if(pageSource.nextWord() != 0)
            {
                // Starts one word back and steps forward until the scanner position exceeds the
                // target or no word is left.
                for(pageSource.moveBackWords(); pageSource.getPosition() <= position && pageSource.nextWord() != 0;);
            } else {
                pageSource.moveBackWords();
                pageSource.nextWord();
            }
        }
        // A full load already sits on the wanted word, so it is shown without advancing; every
        // other path advances one more word in showPage.
        if(advance)
            showPage(true, true);
        else
            showPage(false, true);
        
        return true;
    }

    /**
     * Advances one word. When nextWord returns zero or less, the view pauses and paints at once,
     * and drawPage shows the end message if the scanner reports its end.
     */
    private void loadNext()
    {
                if(pageSource.nextWord()>0)
                    loadNextLines();
                else {
                    pause();
                    canvas.repaint();
                    canvas.serviceRepaints();
                }
        
    }
    /**
     * iTrack moves the paginator to the scanner position before loading, and iNextWord chooses
     * between advancing a word and reloading the current one. Every call leaves the view paused.
     */
    private void showPage(boolean iNextWord, boolean iTrack)
    {
        if(iTrack)
            pager.seekTo(pageSource.getPosition(), false);
        if(iNextWord)
            loadNext();
        else
            loadNextLines();
        pause();
        canvas.repaint();
    }
    
    /**
     * Paints the group now loaded before advancing, so each group stays on screen for a full
     * interval. serviceRepaints is skipped once a stop is requested, so the loop can end without
     * waiting for a paint.
     */
    private void tick()
    {
        if(!paused) {
            canvas.repaint();
            if(!stopRequested)
                canvas.serviceRepaints();
            
            loadNext();
            pager.seekTo(pageSource.getPosition(), false);
        }
             
    }
    
    /**
     * Sleeps in steps of at most 30 ms so stop() is noticed quickly. The extra lastPauseWeight term
     * adds lastPauseWeight word intervals to the group shown before.
     */
    public void run()
    {
        long delay;
        long now;
        do
        {
            do
            {
                now = System.currentTimeMillis();
                // a page shown with several lines stays longer by one more word interval
                delay = pageDelay - (now - lastTickTime)+lastPauseWeight * 60000 / AppState.current.wordsPerMinute;
                if(delay > 0L)
                { long sleep = 30L;
                    // Sleeps only the remaining delay when it is under 30 ms.
                    if(sleep > delay)
                        sleep = delay;
                    try
                    {
                        Thread.sleep(sleep);
                    }
                    catch(InterruptedException e) { }
                    
                } else {
                    
                    if(delay > -10)
                        pageAdvancing=false;
                    else
                        pageAdvancing=true;
                    // Taken before tick() runs, so the time spent painting and loading counts
                    // toward the next interval.
                    lastTickTime = now;
                    tick();
                    // Leaving the inner loop only enters it again; both loops end only when
                    // stopRequested is set.
                    break;
                }
            } while(!stopRequested);
        } while(!stopRequested);
        // Set after both loops end, so stop() returns only once this thread has finished.
        stopped = true;
    }
    
    /**
     * Only sets the flag: the thread keeps running, and tick() does nothing until paused is
     * cleared.
     */
    void pause(){
        paused = true;
    }
    
    
    /**
     * Blocks, polling every 50 ms, until run() has exited. Because stopped starts true, it returns
     * at once when no thread has been started.
     */
    void stop()
    {
        for(stopRequested = true; !stopped;)
            try
            {
                Thread.sleep(50L);
            }
            catch(InterruptedException e) { }
    }
    
    /**
     * Stops any running loop first and waits for its thread to end, so only one reader thread
     * runs; the flags are set before the new thread starts, so an early stop() is not lost.
     */
    void start()
    {
        stop();
        if(thread != null)
            try
            {
                thread.join();
            }
            catch(InterruptedException e) { }
        if(thread == null || !thread.isAlive())
        {
            stopRequested = false;
            stopped = false;
            thread = new Thread(this);
            thread.start();
        }
    }


}
