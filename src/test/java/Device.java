import java.io.File;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator in this JVM and drives it as the device does.
 */
class Device
{
	/** Deletes the record store, so the next start is a first start. */
	static void wipe()
	{
		delete( new File( System.getProperty( "user.home" ), ".microemulator" ) );
	}

	private static void delete( File file )
	{
		File[] children = file.listFiles();

		if( children != null )
			for( File child : children )
				delete( child );

		file.delete();
	}

	/** Starts the program as a new VM would, and waits for its main menu. */
	static void start()
	{
		if( AppState.readerCanvas != null )
			AppState.readerCanvas.release();

		AppState.mainCanvas = null;
		AppState.readerCanvas = null;
		AppState.loadingCanvas = null;
		AppState.errorScreen = null;
		AppState.display = null;
		AppState.startOnly = false;
		AppState.bookmark = 0;
		AppState.textIndex = 0;
		AppState.startPosition = 0;
		AppState.texts = new String[3];

		Headless.main( new String[] { "--appclassloader", "system", "--rms", "file", "RunReader" } );
		waitFor( () -> AppState.display != null && AppState.mainMenu != null && shown( AppState.mainMenu ) );
	}

	static boolean shown( Displayable screen )
	{
		return AppState.display.getCurrent() == screen;
	}

	static void waitFor( BooleanSupplier condition )
	{
		long end = System.currentTimeMillis() + 15000;

		while( !condition.getAsBoolean() )
		{
			assertTrue( "timed out", System.currentTimeMillis() < end );
			sleep( 20 );
		}
	}

	static void waitShown( Displayable screen )
	{
		waitFor( () -> shown( screen ) );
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
		CommandHandler.getInstance().commandAction( command, screen );
	}

	/** Chooses item index of a menu with 5. */
	static void choose( MenuList menu, int index )
	{
		menu.select( index, true );
		menu.keyPressed( Canvas.KEY_NUM5 );
	}
}
