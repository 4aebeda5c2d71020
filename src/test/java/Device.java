import java.io.File;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator in this JVM and drives it as the device does.
 */
class Device
{
	/** Ends the running program and deletes its record store, so the next start is a first one. */
	static void wipe()
	{
		Device.stop();
		// Deleting this folder removes the saved record, so the next start finds no bookmark.
		Device.delete( new File( System.getProperty( "user.home" ), ".microemulator" ) );
	}

	private static void delete( File file )
	{
		File[] children = file.listFiles();

		if( children != null )
			for( File child : children )
				Device.delete( child );

		// Children are removed first, because File.delete fails on a folder that isn't empty.
		file.delete();
	}

	/** Ends a running program as its Exit does, and stops its reader's threads. */
	static void stop()
	{
		// Exit runs only while this MIDlet is still current, so a program that has already quit is
		// not saved or destroyed a second time.
		if( AppState.midlet != null && MIDletBridge.getCurrentMIDlet() == AppState.midlet )
			AppState.exit();

		if( AppState.readerCanvas != null )
			AppState.readerCanvas.release();

		AppState.readerCanvas = null;
	}

	/** Starts the program as a new VM would, and waits for its main menu. */
	static void start()
	{
		Device.launch();
		Device.waitFor( () -> AppState.mainMenu != null && Device.shown( AppState.mainMenu ) );
	}

	/**
	 * Starts the program with the event thread held, so the splash stops at its next step; the
	 * returned task lets the event thread go.
	 */
	static Runnable startHeld()
	{
		Device.launch();

		Object lock = new Object();
		boolean[] state = new boolean[2];

		// This task holds the event thread until the returned task sets state[1]. The loop guards
		// against wakeups that arrive before it is set.
		AppState.display.callSerially( () -> {
			synchronized( lock )
			{
				state[0] = true;

				while( !state[1] )
					try
					{
						lock.wait();
					}
					catch( InterruptedException e )
					{
					}
			}
		} );
		// Returns only once the event thread is really blocked.
		Device.waitFor( () -> state[0] );

		return () -> {
			synchronized( lock )
			{
				state[1] = true;
				lock.notifyAll();
			}
		};
	}

	static void launch()
	{
		Device.stop();

		// What a new VM would not hold.
		AppState.mainCanvas = null;
		AppState.mainMenu = null;
		AppState.contents = null;
		AppState.readerCanvas = null;
		AppState.loadingCanvas = null;
		AppState.errorScreen = null;
		AppState.startOnly = false;
		AppState.bookmark = 0;
		AppState.textIndex = 0;
		AppState.startPosition = 0;
		AppState.texts = new String[3];

		// With the system class loader, the MIDlet writes the same AppState statics these tests
		// read.
		Headless.main( new String[] { "--appclassloader", "system", "--rms", "file", "RunReader" } );
	}

	static MIDletAccess device()
	{
		return MIDletBridge.getMIDletAccess( AppState.midlet );
	}

	/** Moves a resource of the program out of reach; the returned task puts it back. */
	static Runnable hide( String name )
	{
		File file = new File( "target/classes", name );
		File hidden = new File( "target/classes", name + ".hidden" );

		// Fails the test at once if the resource could not be moved.
		assertTrue( file.renameTo( hidden ) );

		return () -> hidden.renameTo( file );
	}

	static boolean shown( Displayable screen )
	{
		return AppState.display.getCurrent() == screen;
	}

	static void waitFor( BooleanSupplier condition )
	{
		// Polls every 20 ms and fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;

		while( !condition.getAsBoolean() )
		{
			assertTrue( "timed out", System.currentTimeMillis() < end );
			Device.sleep( 20 );
		}
	}

	static void waitShown( Displayable screen )
	{
		Device.waitFor( () -> Device.shown( screen ) );
	}

	static void sleep( long ms )
	{
		try
		{
			Thread.sleep( ms );
		}
		catch( InterruptedException e )
		{
		}
	}

	static void command( Command command, Displayable screen )
	{
		// Runs on the test thread, not the event thread.
		CommandHandler.getInstance().commandAction( command, screen );
	}

	/** Chooses an item of a menu with 5 and waits for the screen that follows. */
	static void choose( MenuList menu, int index )
	{
		Device.waitShown( menu );
		menu.select( index, true );
		menu.keyPressed( Canvas.KEY_NUM5 );
		Device.waitFor( () -> !Device.shown( menu ) );
	}

	/** Opens a story from the main menu's "Read from beginning" and waits for the reader. */
	static ReaderCanvas read()
	{
		// On a first start the main menu begins with "Read from beginning", so it is item 0.
		Device.choose( AppState.mainMenu, AppState.startOnly ? 0 : 1 );
		Device.waitFor( () -> AppState.readerCanvas != null && Device.shown( AppState.readerCanvas ) );

		return AppState.readerCanvas;
	}

	/** Text minus background, summed over RGB, as the reader's keys 1 and 7 measure it. */
	static int contrast( ColorScheme c )
	{
		// For example, black on white gives 3 * 255 = 765.
		return Math.abs( c.backRed - c.textRed ) + Math.abs( c.backGreen - c.textGreen ) + Math.abs( c.backBlue - c.textBlue );
	}
}
