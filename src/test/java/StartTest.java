/*
 * Checks a first start's main menu, and that Exit on the splash quits while loading is held and
 * leaves loading unfinished.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest
{
	@Test
	public void firstStartShowsMainMenuWithContentsSelected()
	{
		Device.wipe();
		Device.start();

		assertArrayEquals( new String[] { "Read from beginning", "Contents", "Options", "About" }, AppState.mainMenu.items );
		// Index 1 is Contents.
		assertEquals( 1, AppState.mainMenu.getSelectedIndex() );
	}

	@Test
	public void exitOnTheSplashStopsLoadingAndQuits()
	{
		Device.wipe();
		// The event thread is blocked, so the splash cannot finish before Exit.
		Runnable release = Device.startHeld();
		MainCanvas splash = AppState.mainCanvas;

		Device.command( CommandHandler.exitCommand, splash );
		release.run();

		// AppState.exit called notifyDestroyed, so this MIDlet is no longer current.
		assertNotSame( AppState.midlet, MIDletBridge.getCurrentMIDlet() );
		Device.sleep( 500 );
		assertFalse( splash.isLoaded() );
	}
}
