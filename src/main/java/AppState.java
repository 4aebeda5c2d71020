import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * State shared by every screen, held in statics; CommandHandler extends it to reach them directly.
 */
class AppState
{
	static RunReader		midlet;
	static Display			display;

	static MainCanvas		mainCanvas;
	static MenuList			mainMenu, readerMenu, settingsMenu, toggleList;
	static OptionsCanvas	settingsForm;
	static TextListPanel	helpScreen, infoScreen, errorScreen;
	static ContentsCanvas	contents;
	static ReaderCanvas		readerCanvas;
	static LoadingCanvas	loadingCanvas;

	static RecordStore		recordStore;
	static ColorScheme		current;

	static Font				textFont, largeFont, smallFont;
	static int[]			smallCharWidths, largeCharWidths;

	// Bookmark is the open story's index plus one, 0 for none.
	static int				bookmark;
	static boolean			startOnly;

	static int				textIndex, textLength, startPosition;
	static String			textFile;
	static String[]			texts			= new String[Constants.COUNT_THREE];
	static int				scannerLimit	= Constants.NONE;

	// Saved copies of current's text, background and highlight parts and of settingsForm's text
	// and background parts.
	static int[]			colorValues		= new int[9];
	static int[]			rgbValues		= new int[6];

	/**
	 * Once the error screen exists, every other screen is ignored here. Only the error screen
	 * itself gets through.
	 */
	static void show( Displayable screen )
	{
		// Once the error screen is up, it stays until its OK.
		if( AppState.errorScreen == null || screen == AppState.errorScreen )
			AppState.display.setCurrent( screen );
	}

	/**
	 * With reset, the first item is selected before the menu is shown.
	 */
	static void show( MenuList menu, boolean reset )
	{
		if( reset )
			menu.select( 0, true );

		AppState.show( menu );
	}

	/**
	 * Synchronized so two threads that fail together build only one error screen. After this call,
	 * show() refuses every other screen.
	 */
	static synchronized void showError()
	{
		if( AppState.errorScreen == null )
		{
			AppState.errorScreen = new TextListPanel( UiStrings.APP_TITLE, UiStrings.LOW_MEMORY_MESSAGE );
			AppState.errorScreen.addCommand( CommandHandler.okCommand );
			AppState.errorScreen.setCommandListener( CommandHandler.getInstance() );
		}

		AppState.show( AppState.errorScreen );
	}

	/**
	 * Works the colours out from settingsForm's two hues and gives them to current.
	 */
	static void updateColors()
	{
		OptionsCanvas form = AppState.settingsForm;
		ColorScheme scheme = AppState.current;

		// The form turns its hues into RGB first, so the copies below read the new values.
		form.updateColors();

		scheme.textRed = form.textRed;
		scheme.textGreen = form.textGreen;
		scheme.textBlue = form.textBlue;
		scheme.backRed = form.backgroundRed;
		scheme.backGreen = form.backgroundGreen;
		scheme.backBlue = form.backgroundBlue;
		// Runs after the text and background are copied, so it sees the new colours.
		scheme.syncHighlight();
	}

	/**
	 * Defaults: no bookmark, Quick mode, black text on a white background.
	 */
	static void resetState()
	{
		AppState.bookmark = 0;
		AppState.startPosition = 0;

		AppState.current.quickMode = true;
		AppState.current.wordsPerMinute = Constants.SPEED_DEFAULT;
		AppState.current.scrollSpeed = Constants.SCROLL_SPEED_DEFAULT;

		// The grey band starts with black at two thirds of the bar and ends near white.
		AppState.settingsForm.textHue = 2 * AppState.settingsForm.barWidth / 3;
		AppState.settingsForm.backgroundHue = AppState.settingsForm.barWidth - 1;

		// Without this, current would keep the colours of the old hues.
		AppState.updateColors();
	}

	/**
	 * Saves record 1 in the order MainCanvas.restoreState reads it, then ends the MIDlet; a failed
	 * save still exits.
	 */
	static void exit()
	{
		// A splash still loading is stopped before the save.
		if( AppState.mainCanvas != null && !AppState.mainCanvas.isLoaded() )
			AppState.mainCanvas.abort();

		try
		{
			ColorScheme scheme = AppState.current;
			OptionsCanvas form = AppState.settingsForm;

			if( AppState.readerCanvas != null )
			{
				// A reader is open, so its story and place become the bookmark.
				AppState.bookmark = AppState.textIndex + 1;
				AppState.startPosition = AppState.readerCanvas.getPosition();
			}

			AppState.colorValues = new int[] { scheme.textRed, scheme.textGreen, scheme.textBlue, scheme.backRed, scheme.backGreen, scheme.backBlue, scheme.highlightRed, scheme.highlightGreen, scheme.highlightBlue };
			AppState.rgbValues = new int[] { form.textRed, form.textGreen, form.textBlue, form.backgroundRed, form.backgroundGreen, form.backgroundBlue };

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream( bytes );

			// Record layout is 4 + 1 + 4 * 4 + 9 * 4 + 6 * 4 + 4 = 85 bytes. Any change here must
			// change MainCanvas.restoreState too.
			out.writeInt( AppState.bookmark );
			out.writeBoolean( scheme.quickMode );
			out.writeInt( form.textHue );
			out.writeInt( form.backgroundHue );
			out.writeInt( scheme.scrollSpeed );
			out.writeInt( scheme.wordsPerMinute );

			for( int i = 0; i < AppState.colorValues.length; i++ )
				out.writeInt( AppState.colorValues[i] );

			for( int i = 0; i < AppState.rgbValues.length; i++ )
				out.writeInt( AppState.rgbValues[i] );

			out.writeInt( AppState.startPosition );

			byte[] record = bytes.toByteArray();

			// In a new store the first added record gets ID 1, which later saves overwrite.
			if( AppState.recordStore.getNumRecords() == 0 )
				AppState.recordStore.addRecord( record, 0, record.length );
			else
				AppState.recordStore.setRecord( 1, record, 0, record.length );
		}
		catch( Exception e )
		{
		}

		// Kept in its own try so the store is closed even when the save failed.
		try
		{
			AppState.recordStore.closeRecordStore();
		}
		catch( Exception e )
		{
		}

		AppState.midlet.notifyDestroyed();
	}

	/**
	 * With a bookmark, textIndex follows it. Without one, textIndex is left as it is.
	 */
	static void setPosition( int position )
	{
		AppState.startPosition = position;

		if( AppState.bookmark != 0 )
			AppState.textIndex = AppState.bookmark - 1;
	}

	/**
	 * Turns the main menu's selection into CommandHandler's cases: 0 bookmark, 1 beginning,
	 * 2 Contents, 3 Options, 4 About.
	 */
	static int mainMenuSelection()
	{
		int index = AppState.mainMenu.getSelectedIndex();

		// Without a bookmark the menu starts at "Read from beginning".
		if( AppState.startOnly )
			index++;

		return AppState.skipContents( index );
	}

	/**
	 * Turns the reader menu's selection into CommandHandler's cases: 0 Continue, 1 beginning,
	 * 2 Contents, 3 Options, 4 About, 5 Exit.
	 */
	static int readerMenuSelection()
	{
		return AppState.skipContents( AppState.readerMenu.getSelectedIndex() );
	}

	// Both menus leave out "Contents" when the contents screen is missing.
	private static int skipContents( int index )
	{
		// Without Contents, the main menu reads Read from beginning, Options, About. With
		// startOnly, Options is index 1, becomes 2, then 3.
		if( AppState.contents == null && index >= 2 )
			index++;

		return index;
	}

	/**
	 * Stops the old reader, loads the story textIndex once and builds a reader at startPosition.
	 */
	static void prepareReader()
	{
		// The old reader is released before it is replaced.
		if( AppState.readerCanvas != null )
			AppState.readerCanvas.release();

		AppState.textFile = UiStrings.CHAPTER_PATH + AppState.textIndex + UiStrings.TEXT_EXTENSION;

		// Each story is read at most once per run. A text already in texts is never reloaded.
		if( AppState.texts[AppState.textIndex] == null )
			AppState.texts[AppState.textIndex] = AppState.loadText( UiStrings.SLASH + AppState.textFile );

		// A missing text stays null; the reader's own code then shows the error screen.
		String text = AppState.texts[AppState.textIndex];

		AppState.textLength = text == null ? 0 : text.length();
		AppState.readerCanvas = new ReaderCanvas();

		// Without the splash, RunReader.startApp resumes the reader.
		AppState.mainCanvas = null;
	}

	private static String loadText( String name )
	{
		try
		{
			// A missing resource gives a null stream. The read then throws, and the method returns
			// null.
			InputStream in = AppState.class.getResourceAsStream( name );
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			for( int b = in.read(); b != -1; b = in.read() )
				bytes.write( b );

			in.close();

			// Bytes are decoded with the platform's default encoding.
			return new String( bytes.toByteArray() );
		}
		catch( Exception e )
		{
			return null;
		}
	}

	static void openText( int index )
	{
		AppState.textIndex = index;
		AppState.startPosition = 0;
		AppState.prepareReader();
		// startPosition is cleared before prepareReader so the new reader opens at the top.
		AppState.readerCanvas.resume( true );
	}

	static void backToMenu()
	{
		// While a reader exists, the reader menu stands in for the main menu.
		AppState.show( AppState.readerCanvas != null ? AppState.readerMenu : AppState.mainMenu );
	}
}
