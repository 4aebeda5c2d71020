/*
 * Handles the MIDlet lifecycle. The first start records the MIDlet and display and creates the
 * main canvas. Later starts resume the main canvas's unfinished work, show the main menu, or
 * resume the reader. Pausing pauses whichever of these is active, and destroying exits through
 * AppState.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class RunReader extends MIDlet
{
	boolean	firstStart	= true;

	protected void startApp()
	{
		if( this.firstStart )
		{
			this.firstStart = false;

			AppState.midlet = this;
			AppState.display = Display.getDisplay( this );

			AppState.mainCanvas = new MainCanvas();
		}
		else if( AppState.mainCanvas != null ) {
			if( !AppState.mainCanvas.isLoaded() ) {
				AppState.mainCanvas.resumeWork();
			}
			else {
				AppState.show( AppState.mainMenu, true );
			}
		}
		else if( AppState.readerCanvas != null ) {
			AppState.readerCanvas.resume( false );
		}
	}

	protected void destroyApp( boolean unconditional )
	{
		AppState.exit();
	}

	protected void pauseApp()
	{
		if( AppState.mainCanvas != null && !AppState.mainCanvas.isLoaded() ) {
			AppState.mainCanvas.pauseWork();
		}
		else {
			if( AppState.readerCanvas != null ) {
				AppState.readerCanvas.pause();
			}
		}
	}
}
