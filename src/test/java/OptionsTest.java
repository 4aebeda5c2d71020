/*
 * Drives the options pages on the emulated device and checks that OK applies and Cancel reverts
 * the reading mode, both speeds and both hues, including on a reader that is already open. Each
 * test begins with a wiped record store, so it is a first start, and the form is read straight
 * from AppState.settingsForm. The helpers reach a page from the main menu, send a key with its
 * release, and pack colour parts into one int so they can be compared with hueColor and with image
 * pixels.
 */
import static javax.microedition.lcdui.Canvas.KEY_NUM4;
import static javax.microedition.lcdui.Canvas.KEY_NUM6;
import static javax.microedition.lcdui.Canvas.KEY_NUM8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 11 to 13: the options pages, from the main menu and from the reader menu.
 */
public class OptionsTest
{
	/**
	 * The form captured after each start; the tests read and set its fields directly.
	 */
	OptionsCanvas	form;

	/**
	 * Wiping first means no bookmark, so the main menu starts at "Read from beginning" and its
	 * item 2 is Options.
	 */
	@Before
	public void firstStart()
	{
		Device.wipe();
		Device.start();
		this.form = AppState.settingsForm;
	}

	/**
	 * Settings menu pages as used below: 0 reading mode, 1 speeds, 2 font colour.
	 */
	void open( int page )
	{
		Device.choose( AppState.mainMenu, 2 );
		Device.choose( AppState.settingsMenu, page );
	}

	/**
	 * Releasing right after the press ends the hold, so each call makes one step and starts no
	 * repeat.
	 */
	void press( int key )
	{
		this.form.keyPressed( key );
		this.form.keyReleased( key );
	}

	/**
	 * Packs 8-bit parts as 0xRRGGBB, the form hueColor returns; for example rgb( 255, 0, 0 ) gives
	 * 0xff0000.
	 */
	static int rgb( int red, int green, int blue )
	{
		return red << 16 | green << 8 | blue;
	}

	/**
	 * KEY_NUM8 moves the toggle list from Quick at 0 to Scroll at 1; only OK stores it, and
	 * reopening shows the stored choice.
	 */
	@Test
	public void readingModeOkAppliesTheChoiceAndCancelKeepsTheOldOne()
	{
		this.open( 0 );
		MenuList modes = AppState.toggleList;

		Device.waitShown( modes );
		assertEquals( 0, modes.getSelectedIndex() );
		modes.keyPressed( KEY_NUM8 );
		Device.command( CommandHandler.cancelCommand, modes );
		Device.waitShown( AppState.settingsMenu );
		assertTrue( AppState.current.quickMode );

		Device.choose( AppState.settingsMenu, 0 );
		assertEquals( 0, modes.getSelectedIndex() );
		modes.keyPressed( KEY_NUM8 );
		Device.command( CommandHandler.okCommand, modes );
		Device.waitShown( AppState.settingsMenu );
		assertFalse( AppState.current.quickMode );

		Device.choose( AppState.settingsMenu, 0 );
		assertEquals( 1, modes.getSelectedIndex() );
	}

	@Test
	public void readingModeOkSwitchesAnOpenReaderAtOnce()
	{
		// prepareReader loads a story only when its slot is null, so setting slot 0 first makes
		// the reader use these 18-character rows.
		AppState.texts[0] = ReadingTest.rows( 40 );
		ReaderCanvas reader = Device.read();

		// Quick mode on "of" in the second row.
		for( int i = 0; i < 7; i++ )
			reader.keyPressed( KEY_NUM6 );
		// Seven steps pass Row, 10, of, a, tale., Row and 11, landing at 18 + 7 = 25.
		assertEquals( ReadingTest.LINE + 7, reader.getPosition() );

		Device.command( CommandHandler.menuCommand, reader );
		// Reader menu item 3 is Options while Contents is present.
		Device.choose( AppState.readerMenu, 3 );
		Device.choose( AppState.settingsMenu, 0 );
		AppState.toggleList.keyPressed( KEY_NUM8 );
		Device.command( CommandHandler.okCommand, AppState.toggleList );

		// Scroll mode shows that row on top.
		assertFalse( AppState.current.quickMode );
		assertEquals( ReadingTest.LINE, reader.getPosition() );

		Device.command( CommandHandler.backCommand, AppState.settingsMenu );
		// Item 0 is Continue; it must show the same reader object, not a new one.
		Device.choose( AppState.readerMenu, 0 );
		assertTrue( Device.shown( reader ) );
	}

	@Test
	public void speedOkStoresBothSpeedsAndCancelKeepsThem()
	{
		this.open( 1 );
		Device.waitShown( this.form );
		// quickSpeed holds five times the words per minute, so the OK below turns a gain of 20
		// into 4 more words per minute.
		assertEquals( 5 * Constants.SPEED_DEFAULT, this.form.quickSpeed );
		assertEquals( Constants.SCROLL_SPEED_DEFAULT, this.form.scrollSpeed );

		this.press( KEY_NUM6 );
		this.press( KEY_NUM8 );
		this.press( KEY_NUM4 );
		Device.command( CommandHandler.cancelCommand, this.form );
		Device.waitShown( AppState.settingsMenu );
		assertEquals( Constants.SPEED_DEFAULT, AppState.current.wordsPerMinute );
		assertEquals( Constants.SCROLL_SPEED_DEFAULT, AppState.current.scrollSpeed );

		Device.choose( AppState.settingsMenu, 1 );
		// After Cancel the cursor is back on the quick speed row.
		assertEquals( 0, this.form.selected );
		// Each 6 adds 10 to quickSpeed; then 8 moves to the scroll speed and 4 lowers it by one.
		this.press( KEY_NUM6 );
		this.press( KEY_NUM6 );
		this.press( KEY_NUM8 );
		this.press( KEY_NUM4 );
		Device.command( CommandHandler.okCommand, this.form );
		Device.waitShown( AppState.settingsMenu );
		assertEquals( ( 5 * Constants.SPEED_DEFAULT + 20 ) / 5, AppState.current.wordsPerMinute );
		assertEquals( Constants.SCROLL_SPEED_DEFAULT - 1, AppState.current.scrollSpeed );
	}

	@Test
	public void speedsStayWithinTheirRanges()
	{
		this.open( 1 );

		for( int i = 0; i < 30; i++ )
			this.press( KEY_NUM4 );
		// The floor of 50 matches the reader's lowest speed of 10 words per minute.
		assertEquals( 50, this.form.quickSpeed );

		this.press( KEY_NUM8 );
		for( int i = 0; i < 12; i++ )
			this.press( KEY_NUM6 );
		// The scroll speed runs from 1 to 10.
		assertEquals( 10, this.form.scrollSpeed );
		for( int i = 0; i < 12; i++ )
			this.press( KEY_NUM4 );
		assertEquals( 1, this.form.scrollSpeed );

		// A second 8 brings the cursor back to the quick speed, as the change below shows.
		this.press( KEY_NUM8 );
		// From 3490 one step reaches 3500, 700 words per minute, and the second step is held
		// there.
		this.form.quickSpeed = 3490;
		this.press( KEY_NUM6 );
		this.press( KEY_NUM6 );
		assertEquals( 3500, this.form.quickSpeed );
	}

	@Test
	public void aHeldKeyRepeatsFasterOverTimeUntilReleased()
	{
		this.open( 1 );
		Device.waitShown( this.form );

		// Pressed without a release, the key repeats; after 12 repeats one change jumps by more
		// than 10.
		this.form.keyPressed( KEY_NUM6 );
		Device.waitFor( () -> this.form.repeatCount >= 12 );
		int speed = this.form.quickSpeed;
		Device.waitFor( () -> this.form.quickSpeed != speed );
		assertTrue( this.form.quickSpeed - speed > 10 );

		this.form.keyReleased( KEY_NUM6 );
		int held = this.form.quickSpeed;
		// With the key released, 400 ms pass with no further change.
		Device.sleep( 400 );
		assertEquals( held, this.form.quickSpeed );
	}

	@Test
	public void fontColorOkRecoloursTheOpenScrollReader()
	{
		// Set before reading so that the new reader starts in scroll mode and draws with
		// LineScroller.
		AppState.current.quickMode = false;
		ReaderCanvas reader = Device.read();

		Device.command( CommandHandler.menuCommand, reader );
		Device.choose( AppState.readerMenu, 3 );
		Device.choose( AppState.settingsMenu, 2 );
		Device.waitShown( this.form );
		// The font colour entry opens the form on its page 1.
		assertEquals( 1, this.form.page );

		int background = this.form.backgroundHue;
		// 8 moves to the background hue and 4 lowers it by one.
		this.press( KEY_NUM8 );
		this.press( KEY_NUM4 );
		assertEquals( background - 1, this.form.backgroundHue );
		Device.command( CommandHandler.okCommand, this.form );

		int shown = this.form.hueColor( background - 1 );
		assertEquals( shown, OptionsTest.rgb( AppState.current.backRed, AppState.current.backGreen, AppState.current.backBlue ) );

		int[] pixel = new int[1];
		// The top left pixel of the scroller's background image; masking with 0xffffff drops its
		// alpha.
		LineScroller.backImage.getRGB( pixel, 0, 1, 0, 0, 1, 1 );
		assertEquals( shown, pixel[0] & 0xffffff );
	}

	@Test
	public void fontColorCancelPutsTheHuesBack()
	{
		// Cancel must restore both the hue and the colour current already holds.
		this.open( 2 );
		int text = this.form.textHue;
		int colour = OptionsTest.rgb( AppState.current.textRed, AppState.current.textGreen, AppState.current.textBlue );

		this.press( KEY_NUM6 );
		this.press( KEY_NUM6 );
		assertEquals( text + 2, this.form.textHue );
		Device.command( CommandHandler.cancelCommand, this.form );
		Device.waitShown( AppState.settingsMenu );

		assertEquals( text, this.form.textHue );
		assertEquals( colour, OptionsTest.rgb( AppState.current.textRed, AppState.current.textGreen, AppState.current.textBlue ) );
	}
}
