/*
 * Drives reading on the emulated device: opening stories from the main and reader menus and from
 * Contents, Quick and Scroll keys, speed and hue keys, the help and About screens, and menus
 * without Contents. Each test wipes the record store and starts fresh. Most tests put their own
 * text into AppState.texts before opening a reader, because prepareReader loads a story only into
 * an empty slot. The rows helper gives lines of a fixed width, so a position divides into rows by
 * LINE. A few tests build panels, the scanner or the pager directly and check what they draw or
 * read.
 */
import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.KEY_NUM4;
import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static javax.microedition.lcdui.Canvas.KEY_NUM6;
import static javax.microedition.lcdui.Canvas.KEY_NUM7;
import static javax.microedition.lcdui.Canvas.KEY_NUM8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 2 to 10: reading, from the main menu on.
 */
public class ReadingTest
{
	// A story of our own: one short line a row, so every row starts LINE characters after the last.
	static final int	LINE	= 18;

	/**
	 * Each row is "Row NN of a tale.\n", 18 characters while NN has two digits, which holds for up
	 * to 90 rows; rows( 2 ) gives 36 characters.
	 */
	static String rows( int count )
	{
		StringBuilder text = new StringBuilder();

		for( int i = 10; i < 10 + count; i++ )
			text.append( "Row " ).append( i ).append( " of a tale.\n" );

		return text.toString();
	}

	/**
	 * Each test starts from a first start, with no bookmark and the default settings.
	 */
	@Before
	public void firstStart()
	{
		Device.wipe();
		Device.start();
	}

	@Test
	public void readFromBeginningOpensTheStoryAtItsStartFromEitherMenu()
	{
		ReaderCanvas reader = Device.read();

		// prepareReader derives the file name from textIndex 0.
		assertEquals( "chapter0.txt", AppState.textFile );
		assertEquals( 0, reader.getPosition() );

		// Quick mode, paused on the first word: 6 steps to the second one.
		reader.keyPressed( KEY_NUM6 );
		assertEquals( 4, reader.getPosition() );

		Device.command( CommandHandler.menuCommand, reader );
		Device.waitShown( AppState.readerMenu );
		// Item 1 runs prepareReader again, which releases the old reader and builds a new one.
		Device.choose( AppState.readerMenu, 1 );

		assertNotSame( reader, AppState.readerCanvas );
		assertTrue( Device.shown( AppState.readerCanvas ) );
		assertEquals( 0, AppState.readerCanvas.getPosition() );
	}

	@Test
	public void readFromBeginningUsesTheSavedScrollMode()
	{
		AppState.current.quickMode = false;
		AppState.texts[0] = ReadingTest.rows( 40 );

		ReaderCanvas reader = Device.read();

		assertEquals( 0, reader.getPosition() );
		// Scroll mode: 6 moves the top line down by one row.
		reader.keyPressed( KEY_NUM6 );
		assertEquals( LINE, reader.getPosition() );
	}

	@Test
	public void contentsMovesWithWrapAndOpensTheChosenStory()
	{
		Device.choose( AppState.mainMenu, 1 );
		ContentsCanvas contents = AppState.contents;

		assertTrue( Device.shown( contents ) );
		// The cursor starts on the first of the three stories.
		assertEquals( 0, contents.selectedRow );

		// Moving up from row 0 wraps to the last row, 2, and moving down from there wraps back to
		// 0.
		contents.keyPressed( KEY_NUM2 );
		assertEquals( 2, contents.selectedRow );
		contents.keyPressed( KEY_NUM8 );
		assertEquals( 0, contents.selectedRow );
		contents.keyPressed( KEY_NUM6 );
		contents.keyPressed( KEY_NUM3 );
		assertEquals( 1, contents.selectedRow );

		contents.keyPressed( KEY_NUM5 );
		Device.waitFor( () -> AppState.readerCanvas != null && Device.shown( AppState.readerCanvas ) );

		assertEquals( 1, AppState.textIndex );
		// Slot 1 was empty, so the story was read from its resource.
		assertTrue( AppState.texts[1].startsWith( "The Clock That Ran Backward" ) );
		assertEquals( 0, AppState.readerCanvas.getPosition() );

		// SELECT opens the row under the cursor too, from the reader menu's Contents.
		Device.command( CommandHandler.menuCommand, AppState.readerCanvas );
		Device.choose( AppState.readerMenu, 2 );
		// The contents screen keeps its cursor between openings.
		assertEquals( 1, contents.selectedRow );
		contents.keyPressed( KEY_NUM8 );
		Device.command( CommandHandler.selectCommand, contents );

		// SELECT opened row 2, the row under the cursor after 8.
		assertEquals( 2, AppState.textIndex );
		Device.waitShown( AppState.readerCanvas );
	}

	@Test
	public void contentsBackReturnsToTheMenuItCameFrom()
	{
		// Main menu item 1 is Contents on a first start.
		Device.choose( AppState.mainMenu, 1 );
		Device.command( CommandHandler.backCommand, AppState.contents );
		Device.waitShown( AppState.mainMenu );

		ReaderCanvas reader = Device.read();

		Device.command( CommandHandler.menuCommand, reader );
		Device.choose( AppState.readerMenu, 2 );
		Device.command( CommandHandler.backCommand, AppState.contents );
		Device.waitShown( AppState.readerMenu );
	}

	@Test
	public void quickModeRunsPausesAndStepsWords()
	{
		// Set to the top speed so that the run passes position 30 quickly.
		AppState.current.wordsPerMinute = 700;
		ReaderCanvas reader = Device.read();

		reader.keyPressed( KEY_NUM5 );
		Device.waitFor( () -> reader.getPosition() > 30 );

		// While running, the first 6 only pauses.
		reader.keyPressed( KEY_NUM6 );
		// The wait lets a word already in progress finish before the position is sampled.
		Device.sleep( 150 );
		int at = reader.getPosition();
		Device.sleep( 300 );
		assertEquals( at, reader.getPosition() );

		// While paused, 6 steps one word forward and 4 steps one word back.
		reader.keyPressed( KEY_NUM6 );
		int next = reader.getPosition();
		assertTrue( next > at );
		reader.keyPressed( KEY_NUM4 );
		assertEquals( at, reader.getPosition() );
	}

	@Test
	public void quickModeSpeedKeysStayWithinLimitsAndResumeWhenPaused()
	{
		ReaderCanvas reader = Device.read();

		// 5 starts the run; while it runs, 2 adds 20 words per minute.
		reader.keyPressed( KEY_NUM5 );
		reader.keyPressed( KEY_NUM2 );
		assertEquals( Constants.SPEED_DEFAULT + 20, AppState.current.wordsPerMinute );

		for( int i = 0; i < 40; i++ )
			reader.keyPressed( KEY_NUM8 );
		// The speed keys hold the speed between 10 and 700.
		assertEquals( 10, AppState.current.wordsPerMinute );

		for( int i = 0; i < 40; i++ )
			reader.keyPressed( KEY_NUM2 );
		assertEquals( 700, AppState.current.wordsPerMinute );

		// Paused, DOWN resumes reading instead of changing the speed.
		reader.keyPressed( KEY_NUM5 );
		Device.sleep( 150 );
		int at = reader.getPosition();
		reader.keyPressed( KEY_NUM8 );
		assertEquals( 700, AppState.current.wordsPerMinute );
		Device.waitFor( () -> reader.getPosition() > at );
	}

	@Test
	public void quickModeStopsAtTheEndOfAStory()
	{
		// In this text the last word, "here.", starts at 25.
		AppState.texts[0] = "A story of ours. It ends here.";
		ReaderCanvas reader = Device.read();

		while( reader.getPosition() < reader.getLastWordPosition() )
			reader.keyPressed( KEY_NUM6 );
		assertEquals( "A story of ours. It ends ".length(), reader.getPosition() );

		// At the end 5 no longer resumes, so UP still counts as a resume and leaves the speed.
		reader.keyPressed( KEY_NUM5 );
		reader.keyPressed( KEY_NUM2 );
		assertEquals( Constants.SPEED_DEFAULT, AppState.current.wordsPerMinute );

		// A story that ends in a newline ends at the same word.
		AppState.texts[0] = "A story of ours. It ends here.\n";
		// Reader menu item 1 rebuilds the reader from the replaced slot, since that slot is not
		// null.
		Device.command( CommandHandler.menuCommand, reader );
		Device.choose( AppState.readerMenu, 1 );
		assertEquals( "A story of ours. It ends ".length(), AppState.readerCanvas.getLastWordPosition() );
	}

	@Test
	public void aStoryWithAccentedLettersReadsInBothModes()
	{
		// The escapes stand for é and è, so the text is not plain ASCII.
		AppState.texts[0] = "Caf\u00e9 au lait and cr\u00e8me for the whole town.\n";
		ReaderCanvas reader = Device.read();

		reader.keyPressed( KEY_NUM6 );
		// "Café " is 5 characters, so the second word begins at 5.
		assertEquals( 5, reader.getPosition() );
		// 3 switches to Scroll mode, whose top line is the only row, at 0.
		reader.keyPressed( KEY_NUM3 );
		assertEquals( 0, reader.getPosition() );
	}

	@Test
	public void theScannerAndThePagerReadTheTextTheyAreGiven()
	{
		// The main menu has loaded no story yet.
		String text = "Words of our own.";
		// Built directly with the width tables as they stand after start, because no reader exists
		// yet.
		WordScanner words = new WordScanner( text, text.length(), 0, AppState.largeCharWidths, 100, Constants.NONE );
		TextPaginator pages = new TextPaginator( text, text.length(), 0, AppState.smallCharWidths, 176, 200 );
		ContentEntry line = new ContentEntry();

		words.nextWord();
		assertEquals( "Words", words.getWord() );
		pages.fillLine( line );
		// The whole short text fits one line.
		assertEquals( text, line.title );
	}

	@Test
	public void scrollModeAutoScrollsAndMovesByLineAndPage()
	{
		AppState.current.quickMode = false;
		AppState.current.scrollSpeed = 10;
		AppState.texts[0] = ReadingTest.rows( 60 );
		ReaderCanvas reader = Device.read();

		// One 6 scrolls down one row and 2 scrolls back.
		reader.keyPressed( KEY_NUM6 );
		assertEquals( LINE, reader.getPosition() );
		reader.keyPressed( KEY_NUM2 );
		assertEquals( 0, reader.getPosition() );
		// 4 goes forward a page of more than five rows, and 8 goes back to the start.
		reader.keyPressed( KEY_NUM4 );
		int page = reader.getPosition();
		assertTrue( page > 5 * LINE );
		reader.keyPressed( KEY_NUM8 );
		assertEquals( 0, reader.getPosition() );

		// 5 starts the auto scroll and a second 5 stops it; the stop lands on a row start, a
		// multiple of 18.
		reader.keyPressed( KEY_NUM5 );
		Device.waitFor( () -> reader.getPosition() >= 2 * LINE );
		reader.keyPressed( KEY_NUM5 );
		int at = reader.getPosition();
		Device.sleep( 400 );
		assertEquals( at, reader.getPosition() );
		assertEquals( 0, at % LINE );
	}

	@Test
	public void key3SwitchesModeAtTheSamePosition()
	{
		ReaderCanvas reader = Device.read();

		for( int i = 0; i < 12; i++ )
			reader.keyPressed( KEY_NUM6 );
		int word = reader.getPosition();

		reader.keyPressed( KEY_NUM3 );
		assertFalse( AppState.current.quickMode );
		int top = reader.getPosition();
		// Scroll mode shows the start of the line that holds the word, less than 40 characters
		// back.
		assertTrue( top <= word && word - top < 40 );

		reader.keyPressed( KEY_NUM3 );
		assertTrue( AppState.current.quickMode );
		assertEquals( top, reader.getPosition() );
	}

	@Test
	public void keys1And7StepTheHuesAndTheShownColoursFollow()
	{
		ReaderCanvas reader = Device.read();
		OptionsCanvas hues = AppState.settingsForm;
		int text = hues.textHue, background = hues.backgroundHue;

		reader.keyPressed( KEY_NUM1 );
		// Key 1 moves the text hue in steps of 3, and the text colour follows hueColor.
		assertEquals( 0, ( hues.textHue - text ) % 3 );
		assertNotEquals( text, hues.textHue );
		assertEquals( hues.hueColor( hues.textHue ), AppState.current.textRed << 16 | AppState.current.textGreen << 8 | AppState.current.textBlue );
		// The highlight follows the text colour.
		assertEquals( AppState.current.textRed, AppState.current.highlightRed );

		reader.keyPressed( KEY_NUM7 );
		assertNotEquals( background, hues.backgroundHue );
		assertEquals( hues.hueColor( hues.backgroundHue ), AppState.current.backRed << 16 | AppState.current.backGreen << 8 | AppState.current.backBlue );
		// Key 7 still leaves a contrast of at least 255 over the three parts.
		assertTrue( Device.contrast( AppState.current ) >= 255 );
	}

	@Test
	public void key1StepsOnUntilTheTextStandsOutFromTheBackground()
	{
		ReaderCanvas reader = Device.read();
		OptionsCanvas hues = AppState.settingsForm;

		// Black text on a dark grey: each step of 3 alone would stay too dark.
		hues.backgroundHue = hues.textHue + 9;
		AppState.updateColors();
		int text = hues.textHue;

		reader.keyPressed( KEY_NUM1 );
		assertTrue( Device.contrast( AppState.current ) >= 255 );
		// A single step of 3 was not enough, so key 1 went further.
		assertTrue( hues.textHue != text + 3 );
	}

	@Test
	public void menuPausesTheReaderAndContinueOrBackReturnsWhereItWas()
	{
		AppState.current.wordsPerMinute = 700;
		ReaderCanvas reader = Device.read();

		reader.keyPressed( KEY_NUM5 );
		Device.waitFor( () -> reader.getPosition() > 20 );
		Device.command( CommandHandler.menuCommand, reader );
		Device.waitShown( AppState.readerMenu );
		// Six items: Continue, Read from beginning, Contents, Options, About and Exit.
		assertEquals( 6, AppState.readerMenu.items.length );
		int at = reader.getPosition();
		// Position unchanged after 300 ms shows the menu paused the reader.
		Device.sleep( 300 );
		assertEquals( at, reader.getPosition() );

		Device.choose( AppState.readerMenu, 0 );
		assertTrue( Device.shown( reader ) );
		assertEquals( at, reader.getPosition() );

		Device.command( CommandHandler.menuCommand, reader );
		Device.waitShown( AppState.readerMenu );
		Device.command( CommandHandler.backCommand, AppState.readerMenu );
		Device.waitShown( reader );
		assertEquals( at, reader.getPosition() );
	}

	@Test
	public void helpScrollsAndBackResumesTheReader()
	{
		ReaderCanvas reader = Device.read();

		Device.command( CommandHandler.helpCommand, reader );
		Device.waitShown( AppState.helpScreen );
		// 8 scrolls down by one line.
		AppState.helpScreen.keyPressed( KEY_NUM8 );
		assertEquals( 1, AppState.helpScreen.topLine );
		AppState.helpScreen.keyPressed( KEY_NUM6 );
		AppState.helpScreen.keyPressed( KEY_NUM2 );
		// After 6 and then 2, the top line sits at one less than the visible line count.
		assertEquals( AppState.helpScreen.visibleLines - 1, AppState.helpScreen.topLine );

		Device.command( CommandHandler.backCommand, AppState.helpScreen );
		Device.waitShown( reader );
	}

	@Test
	public void aboutBackReturnsToTheMenuItCameFrom()
	{
		// Main menu item 3 is About on a first start; in the reader menu it is item 4.
		Device.choose( AppState.mainMenu, 3 );
		assertTrue( Device.shown( AppState.infoScreen ) );
		Device.command( CommandHandler.backCommand, AppState.infoScreen );
		Device.waitShown( AppState.mainMenu );

		ReaderCanvas reader = Device.read();

		Device.command( CommandHandler.menuCommand, reader );
		Device.choose( AppState.readerMenu, 4 );
		assertTrue( Device.shown( AppState.infoScreen ) );
		Device.command( CommandHandler.backCommand, AppState.infoScreen );
		Device.waitShown( AppState.readerMenu );
	}

	@Test
	public void aPanelTextMayEndInASpace()
	{
		// A trailing space survives line breaking.
		assertEquals( "Two words ", new TextListPanel( "About", "Two words " ).lines.elementAt( 0 ) );
	}

	/**
	 * The panel reports no double buffering, so its paint must cover the whole clip area itself.
	 */
	static TextListPanel unbuffered()
	{
		return new TextListPanel( "Help", "Some help." )
		{
			public boolean isDoubleBuffered()
			{
				return false;
			}
		};
	}

	@Test
	public void withoutDoubleBufferingAPartialRepaintDrawsTheWholeRegion()
	{
		TextListPanel full = ReadingTest.unbuffered(), part = ReadingTest.unbuffered();
		Image whole = Image.createImage( full.getWidth(), full.getHeight() );
		Image region = Image.createImage( full.getWidth(), full.getHeight() );
		Graphics g = region.getGraphics();
		int[] expected = new int[400], drawn = new int[400];

		// The clip is a 20 by 20 square at 10,10; its 400 pixels are compared with the same area
		// of a full paint.
		g.setClip( 10, 10, 20, 20 );
		full.paint( whole.getGraphics() );
		part.paint( g );

		whole.getRGB( expected, 0, 20, 10, 10, 20, 20 );
		region.getRGB( drawn, 0, 20, 10, 10, 20, 20 );
		assertArrayEquals( expected, drawn );
	}

	@Test
	public void menusWithoutContentsMapTheirItemsToTheRightCases()
	{
		// Without contents.png the start leaves Contents out of both menus, as the item counts
		// below show.
		Runnable restore = Device.hide( "contents.png" );

		try
		{
			// The start sits inside try so that the image is put back even if the start times out.
			Device.start();
		}
		finally
		{
			restore.run();
		}

		assertEquals( 3, AppState.mainMenu.items.length );
		// Index 1 becomes 2 because startOnly is set, and 3, Options, because contents is null.
		Device.choose( AppState.mainMenu, 1 );
		assertTrue( Device.shown( AppState.settingsMenu ) );
		Device.command( CommandHandler.backCommand, AppState.settingsMenu );
		Device.waitShown( AppState.mainMenu );

		ReaderCanvas reader = Device.read();

		Device.command( CommandHandler.menuCommand, reader );
		Device.waitShown( AppState.readerMenu );
		assertEquals( 5, AppState.readerMenu.items.length );
		// Reader index 2 becomes 3, Options, because contents is null.
		Device.choose( AppState.readerMenu, 2 );
		assertTrue( Device.shown( AppState.settingsMenu ) );
	}
}
