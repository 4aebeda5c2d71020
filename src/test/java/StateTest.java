/*
 * Tests for saving settings and the bookmark, pausing and resuming, and the error screen, all
 * driven through the Device helper against the emulator. Each test starts from Device.wipe,
 * launches the app, presses keys or sends commands to the shown screens, and then checks fields on
 * AppState. The static helpers open a story, exit through the reader menu, or reopen from the
 * bookmark, and they expect a started app. A test detects an exit when MIDletBridge's current
 * MIDlet is no longer AppState.midlet.
 */
import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.KEY_NUM4;
import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static javax.microedition.lcdui.Canvas.KEY_NUM6;
import static javax.microedition.lcdui.Canvas.KEY_NUM8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Jobs 14 to 16: the saved state, pause and resume by the device, the error screen.
 */
public class StateTest
{
	@Before
	public void firstStart()
	{
		Device.wipe();
	}

	static void exitFromReaderMenu( ReaderCanvas reader )
	{
		Device.command( CommandHandler.menuCommand, reader );
		Device.waitShown( AppState.readerMenu );
		// Row 5 of the reader menu is the entry whose selection the assert below checks as an
		// exit.
		AppState.readerMenu.select( 5, true );
		Device.command( List.SELECT_COMMAND, AppState.readerMenu );
		assertNotSame( AppState.midlet, MIDletBridge.getCurrentMIDlet() );
	}

	/** Opens a story from the main menu's Contents, moving the cursor down to its row. */
	static ReaderCanvas openStory( int row )
	{
		Device.choose( AppState.mainMenu, 1 );

		// Each KEY_NUM8 moves the Contents cursor down one row, so row 2 takes two presses before
		// KEY_NUM5 opens the story.
		for( int i = 0; i < row; i++ )
			AppState.contents.keyPressed( KEY_NUM8 );

		AppState.contents.keyPressed( KEY_NUM5 );
		// Waits for the field to be set as well as shown, because readerCanvas can still be null
		// while the story loads.
		Device.waitFor( () -> AppState.readerCanvas != null && Device.shown( AppState.readerCanvas ) );

		return AppState.readerCanvas;
	}

	static ReaderCanvas readFromBookmark()
	{
		Device.start();
		// A saved bookmark puts READ_BOOKMARK first in the main menu, so item 0 reopens the saved
		// story.
		assertEquals( UiStrings.READ_BOOKMARK, AppState.mainMenu.items[0] );
		Device.choose( AppState.mainMenu, 0 );
		Device.waitShown( AppState.readerCanvas );

		// The loading screen must not come back over the reader.
		Device.sleep( 200 );
		assertTrue( Device.shown( AppState.readerCanvas ) );

		return AppState.readerCanvas;
	}

	@Test
	public void exitSavesAndTheNextStartRestoresSettingsAndTheBookmark()
	{
		Device.start();
		ReaderCanvas reader = StateTest.openStory( 2 );

		for( int i = 0; i < 10; i++ )
			reader.keyPressed( KEY_NUM6 );
		reader.keyPressed( KEY_NUM1 );
		reader.keyPressed( KEY_NUM5 );
		reader.keyPressed( KEY_NUM8 );
		reader.keyPressed( KEY_NUM5 );
		// Set directly rather than by keys, so the restore of scrollSpeed is checked with a known
		// value of 4.
		AppState.current.scrollSpeed = 4;
		// Values are captured before the exit, which saves them, and compared after the next start
		// restores them.
		int position = reader.getPosition(), wordsPerMinute = AppState.current.wordsPerMinute;
		int text = AppState.settingsForm.textHue, background = AppState.settingsForm.backgroundHue;
		StateTest.exitFromReaderMenu( reader );

		reader = StateTest.readFromBookmark();

		assertEquals( 2, AppState.textIndex );
		assertEquals( position, reader.getPosition() );
		assertTrue( AppState.current.quickMode );
		assertEquals( wordsPerMinute, AppState.current.wordsPerMinute );
		assertEquals( 4, AppState.current.scrollSpeed );
		assertEquals( text, AppState.settingsForm.textHue );
		assertEquals( background, AppState.settingsForm.backgroundHue );
		// The restored colour components must equal the colour the settings form derives from the
		// restored textHue.
		assertEquals( AppState.settingsForm.hueColor( text ), OptionsTest.rgb( AppState.current.textRed, AppState.current.textGreen, AppState.current.textBlue ) );
	}

	@Test
	public void aBookmarkInScrollModeSurvivesAnExitFromTheMainMenu()
	{
		Device.start();
		ReaderCanvas reader = StateTest.openStory( 1 );

		reader.keyPressed( KEY_NUM3 );
		reader.keyPressed( KEY_NUM4 );
		int top = reader.getPosition();
		// A position above 0 keeps the bookmark check from passing on a story that never moved.
		assertTrue( top > 0 );
		StateTest.exitFromReaderMenu( reader );

		// Without a reader open, EXIT keeps the bookmark as restored.
		Device.start();
		// This second start restored the bookmark, and the exit from the main menu must save it
		// again unchanged.
		Device.command( CommandHandler.exitCommand, AppState.mainMenu );
		assertNotSame( AppState.midlet, MIDletBridge.getCurrentMIDlet() );

		reader = StateTest.readFromBookmark();

		assertEquals( 1, AppState.textIndex );
		assertFalse( AppState.current.quickMode );
		assertEquals( top, reader.getPosition() );
	}

	@Test
	public void aShortRecordStartsWithTheDefaults() throws Exception
	{
		Device.start();
		AppState.current.wordsPerMinute = 300;
		StateTest.exitFromReaderMenu( Device.read() );

		RecordStore store = RecordStore.openRecordStore( UiStrings.RECORD_STORE_NAME, false );
		byte[] record = store.getRecord( 1 );
		// Rewrites record 1 four bytes shorter, so the next start reads a short record and falls
		// back to defaults.
		store.setRecord( 1, record, 0, record.length - 4 );
		store.closeRecordStore();

		Device.start();

		// Four items with index 1 selected, together with SPEED_DEFAULT instead of the saved 300,
		// show that nothing was restored from the short record.
		assertEquals( 4, AppState.mainMenu.items.length );
		assertEquals( 1, AppState.mainMenu.getSelectedIndex() );
		assertEquals( Constants.SPEED_DEFAULT, AppState.current.wordsPerMinute );
		assertTrue( AppState.current.quickMode );
	}

	@Test
	public void pauseWhileLoadingHoldsTheSplashAndResumeGoesOn() throws Exception
	{
		// The returned Runnable releases the held loading; pausing before release must keep the
		// splash from finishing even 500 ms later.
		Runnable release = Device.startHeld();

		Device.device().pauseApp();
		release.run();
		Device.sleep( 500 );
		assertFalse( AppState.mainCanvas.isLoaded() );

		Device.device().startApp();
		Device.waitFor( () -> AppState.mainMenu != null && Device.shown( AppState.mainMenu ) );
	}

	@Test
	public void pauseStopsTheReaderAndResumeReturnsToIt() throws Exception
	{
		Device.start();

		// Before reading has begun, resume shows the main menu.
		Device.choose( AppState.mainMenu, 3 );
		Device.device().pauseApp();
		Device.device().startApp();
		Device.waitShown( AppState.mainMenu );

		// At 700 words per minute the reader passes position 20 quickly once KEY_NUM5 starts it.
		AppState.current.wordsPerMinute = 700;
		ReaderCanvas reader = Device.read();

		reader.keyPressed( KEY_NUM5 );
		Device.waitFor( () -> reader.getPosition() > 20 );
		Device.device().pauseApp();
		int at = reader.getPosition();
		// The position must not change during 300 ms of pause, which shows the pause stopped the
		// reader.
		Device.sleep( 300 );
		assertEquals( at, reader.getPosition() );

		Device.device().startApp();
		// After resume the reader is shown again but stays at the same position, so resuming does
		// not restart the motion.
		Device.sleep( 300 );
		assertTrue( Device.shown( reader ) );
		assertEquals( at, reader.getPosition() );
	}

	@Test
	public void aMissingStoryShowsTheErrorScreenUntilOkExits()
	{
		Device.start();
		// The finally block restores the hidden file even if a key press throws, so later tests
		// still find it.
		Runnable restore = Device.hide( "chapter1.txt" );

		try
		{
			Device.choose( AppState.mainMenu, 1 );
			AppState.contents.keyPressed( KEY_NUM8 );
			AppState.contents.keyPressed( KEY_NUM5 );
		}
		finally
		{
			restore.run();
		}

		Device.waitFor( () -> AppState.errorScreen != null && Device.shown( AppState.errorScreen ) );
		// The error message spans the first two lines of the error screen, so they are joined
		// before comparing.
		assertEquals( UiStrings.LOW_MEMORY_MESSAGE, AppState.errorScreen.lines.elementAt( 0 ) + "" + AppState.errorScreen.lines.elementAt( 1 ) );

		// A menu command sent to the reader must not replace the error screen.
		Device.command( CommandHandler.menuCommand, AppState.readerCanvas );
		Device.sleep( 300 );
		assertTrue( Device.shown( AppState.errorScreen ) );

		Device.command( CommandHandler.okCommand, AppState.errorScreen );
		assertNotSame( AppState.midlet, MIDletBridge.getCurrentMIDlet() );
	}

	@Test
	public void aMissingPictureOrRecordStoreShowsTheErrorScreen() throws Exception
	{
		// Hiding the picture before launch must make startup show the error screen.
		Runnable restore = Device.hide( "intro.png" );

		try
		{
			Device.launch();
			Device.waitFor( () -> AppState.errorScreen != null && Device.shown( AppState.errorScreen ) );
		}
		finally
		{
			restore.run();
		}

		Device.command( CommandHandler.okCommand, AppState.errorScreen );
		assertNotSame( AppState.midlet, MIDletBridge.getCurrentMIDlet() );

		// A file where the record stores' folder should be.
		try
		{
			Device.wipe();
			// Wiping first lets createNewFile return true; a plain file at this path takes the
			// place of the record stores' folder, and the final wipe removes it.
			assertTrue( new File( System.getProperty( "user.home" ), ".microemulator" ).createNewFile() );
			Device.launch();
			Device.waitFor( () -> AppState.errorScreen != null && Device.shown( AppState.errorScreen ) );
		}
		finally
		{
			Device.wipe();
		}
	}
}
