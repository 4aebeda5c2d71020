/*
 * Keeps a window of text lines taken from a TextPaginator, renders them into a shared back image,
 * and scrolls that image upward two pixels per step on a background thread. paint draws the back
 * image shifted up by scrollOffset. Once the offset passes a line height, the lines array rotates,
 * the pager moves forward one line, and only the new bottom line is redrawn. Page and line key
 * actions move text only while paused; while scrolling they first stop and realign to a whole
 * line. The scroll step and the three drawing methods all lock this object.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LineScroller implements Runnable
{
	private Thread thread;
	/**
	 * This is the base delay in milliseconds between scroll steps, before the speed adjustment in
	 * run.
	 */
	private final int scrollDelay = 40;

	/**
	 * True while no thread is running; start clears it and run sets it on exit.
	 */
	private volatile boolean	stopped		= true;
	/**
	 * stopAndWait sets this, and the run loop checks it before each step.
	 */
	private volatile boolean	stopRequested;
	/**
	 * While this is true, autoScroll does nothing, but the thread keeps looping.
	 */
	private boolean	paused;

	private final ReaderCanvas	screen;
	private ContentEntry[]		lines;
	/**
	 * This holds the pixels by which the back image is drawn above the top; autoScroll wraps it to
	 * 0 once it passes lineHeight - 1.
	 */
	private int					scrollOffset;
	private final int			lineCount;
	private Font				font;
	private int					lineHeight;

	private TextPaginator		pager;

	/**
	 * These images are shared by all instances and created by the first one. backImage holds the
	 * rendered lines; scratchImage is a copy used to shift them up one line.
	 */
	static Image	backImage, scratchImage;

	public void run()
	{
		this.scrollOffset = 0;

		while( !this.stopRequested )
		{
			this.autoScroll();

			try
			{
				// Higher speeds shorten the delay; for example, speed 10 gives 40 ms and speed
				// 5 gives 140 ms per two-pixel step.
				Thread.sleep( this.scrollDelay + 20 * (10 - AppState.current.scrollSpeed) );
			}
			catch( InterruptedException e )
			{
			}
		}

		this.stopped = true;
	}

	/**
	 * Polls every 50 ms until run has exited and set stopped; it returns at once if no loop is
	 * running, since stopped starts true.
	 */
	void stopAndWait()
	{
		this.stopRequested = true;

		while( !this.stopped )
		{
			try
			{
				Thread.sleep( 50L );
			}
			catch( InterruptedException e )
			{
			}
		}
	}

	/**
	 * Stops any running loop, joins its thread, and starts a new thread only if none is alive. The
	 * flags are cleared before the start so that the new loop does not end at once.
	 */
	void start()
	{
		this.stopAndWait();

		if( this.thread != null )
			try
			{
				this.thread.join();
			}
			catch( InterruptedException e )
			{
			}

		if( this.thread == null || !this.thread.isAlive() )
		{
			this.stopRequested = false;
			this.stopped = false;
			this.thread = new Thread( this );
			this.thread.start();
		}
	}

	LineScroller(ReaderCanvas screen, Font font, TextPaginator pager)
	{
		this.screen = screen;
		this.font = font;
		this.lineHeight = this.font.getHeight();
		this.pager = pager;
		// The count is one more than the lines spaced a font height apart in height - 5, and the
		// spacing is then widened to fill it; for example, height 95 and font height 16 give 90/16
		// + 1 = 6 lines and a spacing of 90/5 = 18.
		this.lineCount = ( this.screen.height - 5 ) / this.lineHeight + 1;
		this.lineHeight = (this.screen.height - 5) / (this.lineCount - 1);

		if( backImage == null )
		{
			// The images are one line plus 4 pixels taller than the screen, so the next line can
			// be drawn below the visible area before it scrolls in.
			backImage = Image.createImage( this.screen.width, this.screen.height + this.lineHeight + 4 );
			scratchImage = Image.createImage( this.screen.width, this.screen.height + this.lineHeight + 4 );
		}

		this.lines = new ContentEntry[this.lineCount];

		for( int index = 0; index < this.lineCount; ++index )
			this.lines[index] = new ContentEntry();

		this.refresh();
	}

	synchronized void paint( Graphics g )
	{
		g.drawImage( backImage, 0, -this.scrollOffset, Graphics.TOP | Graphics.LEFT );

		g.setColor( Constants.COLOR_WHITE );
		g.fillRect( 0, this.screen.height, this.screen.width, 12 );

		int scaledPos;

		// A null second title means the text ends at the top line, so the marker goes to the
		// bottom; otherwise pager.scale places it by the top line's text offset.
		if( this.lines[1].title != null )
			scaledPos = this.pager.scale( this.lines[0].index );
		else
			scaledPos = this.screen.height - 8;

		g.setColor( Constants.COLOR_GREY );
		g.fillRect( this.screen.width - 5, scaledPos, 5, 7 );
		g.setColor( 0x000000 );
		g.drawRect( this.screen.width - 5, scaledPos, 5, 7 );
		g.setColor( 0x000000 );
		g.drawRect( 0, 0, this.screen.width - 1, this.screen.height - 1 );
	}

	int getTopOffset()
	{
		return this.lines[0].index;
	}

	void scrollTo( int charIndex )
	{
		this.pager.seekTo( charIndex, false );

		this.refresh();
	}

	void refresh()
	{
		this.fillLines();
		this.scrollOffset = 0;

		this.resetAndRepaint();
	}

	/**
	 * Does nothing when only one line of text is left; pausing also snaps to a whole line.
	 */
	void toggleScroll()
	{
		if( this.lines[1].title == null )
			return;

		this.paused = !this.paused;

		if( this.paused )
			this.resetAndRepaint();
	}

	void resetAndRepaint()
	{
		// If more than half a line has scrolled, the lines roll forward one, so the snap goes to
		// the nearer line.
		if( this.scrollOffset > this.lineHeight / 2 )
			this.rollForward();

		this.scrollOffset = 0;
		this.paused = true;

		this.screen.repaint();
	}

	void previousPage()
	{
		if( this.paused )
		{
			int emptyLines = 0;

			for( int index = 1; index < this.lineCount; ++index )
			{
				if( this.lines[index].title == null )
					++emptyLines;
			}

			// The pager sits on the last filled line, so it steps back over the filled lines after
			// the top and then lineCount - 2 more, stopping early at the start of the text. For
			// example, 6 filled lines give 9 steps, and the top moves up 4 lines.
			for( int index = 0; index < this.lineCount + this.lineCount - 3 - emptyLines; ++index )
			{
				if( !this.pager.movePrev() )
					break;
			}

			this.fillLines();
		}
		else
			this.resetAndRepaint();
	}

	void nextPage()
	{
		if( this.paused )
		{
			boolean fillerFound = false;

			int lineLim, index;

			for( index = 1, lineLim = this.lines.length; index < lineLim; ++index )
			{
				if( this.lines[index].title == null )
				{
					fillerFound = true;
					break;
				}
			}

			// With a full window, the pager steps back one line so that the old second-to-last
			// line becomes the new top. When a blank line shows that the text has ended, filling
			// from the pager's place puts the last text line at the top.
			if( fillerFound || this.pager.movePrev() )
				this.fillLines();
		}
		else
			this.resetAndRepaint();
	}

	void nextLine()
	{
		if( !this.paused )
			this.resetAndRepaint();
		else
			this.rollForward();
	}

	void previousLine()
	{
		if( !this.paused )
			this.resetAndRepaint();
		else
			this.rollBackward();
	}

	private void autoScroll()
	{
		if( !this.paused )
		{
			// When only one line is left, scrolling stops instead of stepping. serviceRepaints
			// draws each step's frame before the sleep.
			if( this.lines[1].title == null )
				this.resetAndRepaint();
			else
			{
				// The same lock as ReaderCanvas's keys, so a scroll key never rolls the lines at
				// the same time.
				synchronized( this )
				{
					this.scrollOffset += 2;
					if( this.scrollOffset > this.lineHeight - 1 )
					{
						this.scrollOffset = 0;
						this.rollForward();
					}
				}

				this.screen.repaint();
				this.screen.serviceRepaints();
			}
		}
	}

	/**
	 * Fills from the pager's current line downward; rows past the end get a null title and index
	 * 0, which the other methods read as blank.
	 */
	private void fillLines()
	{
		this.pager.fillLine( this.lines[0] );

		int lineIndex = 1;

		for( ; lineIndex < this.lines.length; ++lineIndex )
		{
			if( this.pager.moveNext() )
				this.pager.fillLine( this.lines[lineIndex] );
			else
				break;
		}

		for( ; lineIndex < this.lines.length; ++lineIndex )
		{
			this.lines[lineIndex].title = null;
			this.lines[lineIndex].index = 0;
		}

		this.renderToBackImage();
	}

	/**
	 * Steps the pager back once per filled line, which moves the window up one line, then refills.
	 * It returns false if the start of the text cut the steps short.
	 */
	private boolean rollBackward()
	{
		boolean success = true;

		for( int index = 0; index < this.lines.length && this.lines[index].title != null ; ++index )
		{
			if( !this.pager.movePrev() )
			{
				success = false;
				break;
			}
		}

		this.fillLines();

		return success;
	}

	/**
	 * Rotates the array so that the old top object is reused as the new bottom row, then moves the
	 * pager and redraws only that row. It returns false when only the top line has text.
	 */
	private boolean rollForward()
	{
		boolean success = true;

		if( this.lines[1].title == null )
			success = false;
		else
		{
			ContentEntry line = this.lines[0];

			for( int index = 1; index < this.lines.length; ++index )
				this.lines[index - 1] = this.lines[index];

			this.lines[this.lines.length - 1] = line;

			if( this.pager.moveNext() )
				this.pager.fillLine( this.lines[this.lines.length - 1] );
			else
			{
				this.lines[this.lines.length - 1].title = null;
				this.lines[this.lines.length - 1].index = 0;
			}

			this.renderLastLine();
		}

		return success;
	}

	/**
	 * Redraws the whole back image: background, each line at y = 2 + lineIndex * lineHeight, and
	 * the two framed rails of the position bar on the right.
	 */
	synchronized void renderToBackImage()
	{
		int screenWidth = backImage.getWidth(), screenHeight = backImage.getHeight();
		Graphics backGraphics = backImage.getGraphics();
		ColorScheme scheme = AppState.current;

		backGraphics.setColor( scheme.backRed, scheme.backGreen, scheme.backBlue );
		backGraphics.fillRect( 0, 0, screenWidth, screenHeight );

		backGraphics.setColor( scheme.textRed, scheme.textGreen, scheme.textBlue );
		backGraphics.setFont( this.font );

		for( int lineIndex = 0, yOffset = 0; lineIndex < this.lineCount; ++lineIndex, yOffset += this.lineHeight )
		{
			if( this.lines[lineIndex].title != null )
				backGraphics.drawString( this.lines[lineIndex].title, 2, 2 + yOffset, Graphics.TOP | Graphics.LEFT );
		}

		backGraphics.setColor( 0x000000 );
		backGraphics.drawLine( screenWidth - 5, 0, screenWidth - 5, screenHeight );
		backGraphics.drawLine( screenWidth - 1, 0, screenWidth - 1, screenHeight );

		backGraphics.setColor( Constants.COLOR_GREY );
		backGraphics.drawLine( screenWidth - 5 + 1, 0, screenWidth - 5 + 1, screenHeight );
		backGraphics.drawLine( screenWidth - 1 - 1, 0, screenWidth - 1 - 1, screenHeight );
	}

	/**
	 * Shifts the back image up one line by going through scratchImage, since MIDP does not let an
	 * image be drawn onto itself. It then clears from the last row down and draws only that row
	 * and the rail segments below it.
	 */
	synchronized void renderLastLine()
	{
		int screenWidth = backImage.getWidth(), screenHeight = backImage.getHeight();

		Graphics scratchGraphics = scratchImage.getGraphics();
		scratchGraphics.drawImage( backImage, 0, 0, Graphics.TOP | Graphics.LEFT );

		Graphics backGraphics = backImage.getGraphics();
		backGraphics.drawImage( scratchImage, 0, -this.lineHeight, Graphics.TOP | Graphics.LEFT );

		ColorScheme scheme = AppState.current;

		backGraphics.setColor( scheme.backRed, scheme.backGreen, scheme.backBlue );

		// For example, 6 lines at spacing 18 give 2 + 5 * 18 = 92.
		int lastLineOffset = 2 + (this.lineCount - 1) * this.lineHeight;

		backGraphics.fillRect( 0, lastLineOffset, screenWidth, screenHeight - lastLineOffset );

		backGraphics.setColor( scheme.textRed, scheme.textGreen, scheme.textBlue );
		backGraphics.setFont( this.font );

		if( this.lines[this.lineCount - 1].title != null )
			backGraphics.drawString( this.lines[this.lineCount - 1].title, 2, lastLineOffset, Graphics.TOP | Graphics.LEFT );

		backGraphics.setColor( 0x000000 );
		backGraphics.drawLine( screenWidth - 5, lastLineOffset, screenWidth - 5, screenHeight );
		backGraphics.drawLine( screenWidth - 1, lastLineOffset, screenWidth - 1, screenHeight );

		backGraphics.setColor( Constants.COLOR_GREY );
		backGraphics.drawLine( screenWidth - 5 + 1, lastLineOffset, screenWidth - 5 + 1, screenHeight );
		backGraphics.drawLine( screenWidth - 1 - 1, lastLineOffset, screenWidth - 1 - 1, screenHeight );
	}
}
