/*
 * Routes commands from the application's screens to actions, picking a branch by comparing the
 * source screen by identity with the screens held in AppState. One shared listener serves all of
 * them. Menu selections prepare or resume the reader, or open the contents, settings and info
 * screens, or exit. The settings branches copy values both ways between AppState.current and the
 * settings form. The form shows speed as words per minute times five and divides it back on OK;
 * the color page saves its hues on opening so that cancel can put them back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class CommandHandler extends AppState implements CommandListener
{
	static final Command	okCommand			= new Command( "OK", 1, 1 );
	static final Command	cancelCommand		= new Command( "CANCEL", 1, 2 );
	static final Command	exitCommand			= new Command( "EXIT", 1, 2 );
	static final Command	spaceCommand		= new Command( " ", 1, 1 );
	static final Command	menuCommand			= new Command( "MENU", 1, 1 );
	static final Command	helpCommand			= new Command( "HELP", 1, 2 );
	static final Command	selectCommand		= new Command( "SELECT", 1, 1 );
	static final Command	backCommand			= new Command( "BACK", 1, 2 );

	/**
	 * This is the only instance, because the constructor is private.
	 */
	private static CommandHandler	instance	= new CommandHandler();
	private static boolean			ready;

	private CommandHandler()
	{
	}

	static CommandListener getInstance()
	{
		return CommandHandler.instance;
	}

	/**
	 * A null screen returns at once; a command that matches no branch for its screen is ignored.
	 */
	public void commandAction( Command command, Displayable screen )
	{
		if( null == screen )
			return;

		if( screen == AppState.loadingCanvas )
		{
			if( command == CommandHandler.cancelCommand )
			{
				AppState.loadingCanvas.cancel();

				AppState.show( AppState.mainMenu, true );
			}
		}
		else if( screen == AppState.errorScreen )
		{
			if( command == CommandHandler.okCommand )
				AppState.exit();
		}
		else if( screen == AppState.mainCanvas )
		{
			if( command == CommandHandler.exitCommand )
				AppState.exit();
		}
		else if( screen == AppState.infoScreen )
		{
			if( command == CommandHandler.backCommand )
				AppState.backToMenu();
		}
		else if( screen == AppState.helpScreen )
		{
			// Leaving help resumes the reader, which was paused before help opened.
			if( command == CommandHandler.backCommand )
				AppState.readerCanvas.resume( true );
		}
		else if( screen == AppState.readerCanvas )
		{
			if( command == CommandHandler.menuCommand )
			{
				AppState.readerCanvas.pause();
				AppState.show( AppState.readerMenu, true );
			}
			else if( command == helpCommand ) {
				AppState.readerCanvas.pause();
				AppState.show( AppState.helpScreen );
			}
		}
		else if( screen == AppState.settingsMenu )
		{
			if( command == CommandHandler.backCommand )
				AppState.backToMenu();
			else if( command == List.SELECT_COMMAND || command == CommandHandler.selectCommand )
			{
				// Settings rows map by position: 0 is the mode toggle, 1 is speed, 2 is colors;
				// any other index does nothing.
				switch( AppState.settingsMenu.getSelectedIndex() )
				{
				case 0:
					this.showToggleSetting();
					break;
				case 1:
					this.showSpeedSettings();
					break;
				case 2:
					this.showColorSettings();
					break;
				}
			}
		}
		else if( screen == AppState.contents )
		{
			if( command == List.SELECT_COMMAND || command == CommandHandler.selectCommand )
				AppState.openText( AppState.contents.selectedRow );
			else if( command == CommandHandler.backCommand )
				AppState.backToMenu();
		}
		else if( screen == AppState.mainMenu )
		{
			if( command == CommandHandler.exitCommand ) {
				AppState.exit();
			}
			else if( command == List.SELECT_COMMAND || command == CommandHandler.selectCommand )
			{
				// Main menu indexes: 0 prepares the reader and builds a loading canvas at the
				// saved start position; 1 restarts reading from offset 0; 2 opens the contents
				// with the current text preselected; 3 opens settings; 4 opens info; 5 exits.
				switch( AppState.mainMenuSelection() )
				{
				case 0:
				{
					AppState.prepareReader();

					// The loading canvas takes the reader's pager, so prepareReader must run
					// first.
					AppState.loadingCanvas = new LoadingCanvas( AppState.readerCanvas.pager, AppState.startPosition );

					break;
				}
				case 1:
					AppState.startPosition = 0;
					AppState.prepareReader();
					AppState.readerCanvas.resume( true );
					break;

				case 2:
					AppState.contents.selectedRow = AppState.textIndex;

					AppState.show( AppState.contents );

					break;

				case 3:
					AppState.show( AppState.settingsMenu, true );

					break;

				case 4:
					AppState.show( AppState.infoScreen );

					break;

				case 5:
					AppState.exit();
					break;
				}
			}
		}
		else if( screen == AppState.readerMenu )
		{
			if( command == CommandHandler.backCommand )
				AppState.readerCanvas.resume( true );
			else if( command == List.SELECT_COMMAND || command == CommandHandler.selectCommand )
			{
				// Index 0 resumes reading; indexes 1 to 5 do what the same main menu indexes do.
				switch( AppState.readerMenuSelection() )
				{
				case 0:
					AppState.readerCanvas.resume( true );
					break;
				case 1:
					AppState.startPosition = 0;
					AppState.prepareReader();
					AppState.readerCanvas.resume( true );
					break;

				case 2:
					AppState.contents.selectedRow = AppState.textIndex;

					AppState.show( AppState.contents );

					break;

				case 3:
					AppState.show( AppState.settingsMenu, true );
					break;
				case 4:
					AppState.show( AppState.infoScreen );
					break;
				case 5:
					AppState.exit();
					break;
				}
			}
		}
		else if( screen == AppState.toggleList )
		{
			if( command == CommandHandler.cancelCommand )
				AppState.show( AppState.settingsMenu, false );
			else if( command == List.SELECT_COMMAND || command == CommandHandler.okCommand )
			{
				// The mode is written only if the selection differs from the one acknowledged when
				// the list opened. Index 0 means quick mode; with a reader present, switchMode
				// applies it there, otherwise only the stored flag changes.
				if( AppState.toggleList.hasSelectionChanged() )
				{
					if( AppState.readerCanvas != null )
						AppState.readerCanvas.switchMode( AppState.toggleList.selectedIndex == 0 );
					else
						AppState.current.quickMode = ( AppState.toggleList.selectedIndex == 0 );
				}

				AppState.show( AppState.settingsMenu, false );
			}
		}
		else if( screen == AppState.settingsForm )
		{
			if( command == CommandHandler.cancelCommand )
			{
				// Cancelling the color page puts back the hues saved when the
				// page opened.
				if( AppState.settingsForm.page == 1 )
				{
					AppState.settingsForm.textHue = AppState.settingsForm.savedTextHue;
					AppState.settingsForm.backgroundHue = AppState.settingsForm.savedBackgroundHue;
				}

				AppState.show( AppState.settingsMenu, false );
			}
			else if( command == CommandHandler.okCommand )
			{
				if( AppState.settingsForm.page == 0 )
				{
					// The form holds speed times five, so it is divided back here; for example,
					// 250 stores 50 and 252 also stores 50, because integer division truncates.
					AppState.current.wordsPerMinute = AppState.settingsForm.quickSpeed / 5;
					AppState.current.scrollSpeed = AppState.settingsForm.scrollSpeed;
				}
				else if( AppState.settingsForm.page == 1 && AppState.settingsForm.colorChanged() )
				{
					// Colors are applied only when the form reports a change, and the reader's
					// back image is then redrawn so that the new colors show at once.
					AppState.updateColors();

					if( AppState.readerCanvas != null )
						AppState.readerCanvas.scroller.renderToBackImage();
				}

				AppState.show( AppState.settingsMenu, false );
			}
		}
	}

	private void showToggleSetting()
	{
		// Index 0 stands for quick mode and 1 for the other mode; acknowledging sets the baseline
		// that hasSelectionChanged compares against.
		AppState.toggleList.selectedIndex = AppState.current.quickMode ? 0 : 1;
		AppState.toggleList.acknowledgeSelection();
		AppState.show( AppState.toggleList );
	}

	private void showColorSettings()
	{
		AppState.settingsForm.label = UiStrings.COLOR;

		AppState.settingsForm.page = 1;
		AppState.settingsForm.itemCount = 1;
		AppState.settingsForm.selected = 0;
		// The current hues are saved so that cancel can put them back.
		AppState.settingsForm.savedTextHue = AppState.settingsForm.textHue;
		AppState.settingsForm.savedBackgroundHue = AppState.settingsForm.backgroundHue;
		// Each channel from the current scheme goes into both the editable value and its cached
		// copy.
		AppState.settingsForm.cachedTextRed = AppState.settingsForm.textRed = AppState.current.textRed;
		AppState.settingsForm.cachedTextGreen = AppState.settingsForm.textGreen = AppState.current.textGreen;
		AppState.settingsForm.cachedTextBlue = AppState.settingsForm.textBlue = AppState.current.textBlue;
		AppState.settingsForm.cachedBackgroundRed = AppState.settingsForm.backgroundRed = AppState.current.backRed;
		AppState.settingsForm.cachedBackgroundGreen = AppState.settingsForm.backgroundGreen = AppState.current.backGreen;
		AppState.settingsForm.cachedBackgroundBlue = AppState.settingsForm.backgroundBlue = AppState.current.backBlue;

		AppState.show( AppState.settingsForm );
	}

	private void showSpeedSettings()
	{
		AppState.settingsForm.label = UiStrings.SPEED;

		AppState.settingsForm.page = 0;
		AppState.settingsForm.itemCount = 1;
		AppState.settingsForm.selected = 0;
		// Speed is shown multiplied by five; for example, 40 words per minute shows as 200.
		AppState.settingsForm.quickSpeed = AppState.current.wordsPerMinute * 5;
		AppState.settingsForm.scrollSpeed = AppState.current.scrollSpeed;

		AppState.show( AppState.settingsForm );
	}
}
