/*
 * Splits a text into display lines that fit a pixel width, wrapping it in pages of up to 1024
 * characters and 50 lines. Each line is an Rgb entry whose red, green and blue hold its start in
 * the page buffer, its length and its text offset. The current page lives in buffer and entries.
 * advance and retreat can swap it into a saved or spare set, so that crossing straight back over a
 * page boundary restores that page without wrapping it again. Page start offsets go into a growing
 * vector as pages are wrapped, and seekTo, moveNext and movePrev walk the pages by them.
 */
import java.util.Vector;

final class TextPaginator
{
	Gate	seekGate	= new Gate();

	/**
	 * seekTo clears this; if it is true after a wait on seekGate, seekTo stops where it is.
	 */
	boolean	aborted;

	private final int[]		charWidths;
	private final String	text;
	private final int		maxWidth;
	private final int		scaleFactor;

	private byte[]	buffer;
	private byte[]	spareBuffer;
	private byte[]	backBuffer;

	private Rgb[]	entries;
	private int		entryCount;
	private int		entryIndex;

	private Rgb[]	savedEntries;
	private int		savedCount;
	private boolean	swapped;

	private Rgb[]	spareEntries;
	private int		spareCount;
	private boolean	hasSpare;

	private int	readOffset, lastEnd;

	private Vector	offsets; // Each offset is the text offset of the page's first character.
	private int	pageIndex;
	private final int textLength;
	/**
	 * This is a one-entry cache for lookupOffset; -1 means it is empty.
	 */
	private int cachedIndex = -1;
	private int cachedValue = 0;
	
	/**
	 * Grows the vector with new boxes up to index, so any page index can be read; a page not yet
	 * stored reads a fresh box's value.
	 */
	private int lookupOffset( int index ) {
		if( index != cachedIndex ) {
			for( ; index >= offsets.size(); ) {
				offsets.addElement( new IntBox() );
			}
			cachedIndex = index;
			cachedValue = ((IntBox)offsets.elementAt( index )).value;
		}
		return cachedValue;
	}
	
	/**
	 * Also refreshes the cache, so lookupOffset never returns a stale value for this index.
	 */
	private void storeOffset( int index, int value ) {
		for( ; index >= offsets.size(); ) {
			offsets.addElement( new IntBox() );
		}
		cachedIndex = index;
		((IntBox)offsets.elementAt( index )).value = value;
		cachedValue = value;
	}

	TextPaginator( String text, int textLength, int charIndex, int[] charWidths, int screenWidth, int screenHeight)
	{
		this.charWidths = charWidths;

		this.text = text;
		this.maxWidth = screenWidth - 4 - 5;
		// scale maps text offsets onto 0 to height - 7, so the 7-pixel marker stays on screen; for
		// example, height 100, length 1000 and offset 500 give 500 * 93 / 1000 = 46.
		this.scaleFactor = screenHeight - 7;

		// The 1026 bytes hold 1024 characters plus the two zero bytes fillPage writes after them.
		this.buffer = new byte[1026];
		this.backBuffer = new byte[1026];
		this.spareBuffer = new byte[1026];

		this.entries = new Rgb[50];
		this.savedEntries = new Rgb[50];
		this.spareEntries = new Rgb[50];

		for( int index = 0; index < this.entries.length; ++index )
		{
			this.entries[index] = new Rgb();

			this.savedEntries[index] = new Rgb();
			this.spareEntries[index] = new Rgb();
		}

		this.textLength = textLength;

		// each offset represents first character of a page
		this.offsets = new Vector();

		// Page 0 is wrapped first, then seekTo runs with isLast true, so no pages are set aside on
		// the way.
		if( this.fillPage() ) this.seekTo( charIndex, true );
	}

	void fillLine( ContentEntry line )
	{
		Rgb entry = this.entries[this.entryIndex];

		line.title = new String( this.buffer, entry.red, entry.green);
		line.index = entry.blue;
	}

	/**
	 * Fails on the known last page. Without isLast, the current page moves into the saved set and
	 * the old spare buffer becomes current, which the caller must then fill or restore.
	 */
	private boolean advance( boolean isLast )
	{
		if( this.pageIndex == this.lastPageIndex )
			return false;

		++this.pageIndex;

		if( !isLast )
		{
			byte[] tmp = this.spareBuffer;

			this.spareBuffer = this.buffer;
			this.buffer = tmp;

			this.savedCount = this.entryCount;

			Rgb[] tmpEntries = this.savedEntries;

			this.savedEntries = this.entries;
			this.entries = tmpEntries;

			this.swapped = true;
		}

		return true;
	}

	/**
	 * The mirror of advance: the current page moves into the spare set, for a later step forward
	 * to restore.
	 */
	private boolean retreat( boolean isLast )
	{
		if( this.pageIndex <= 0 )
			return false;

		--this.pageIndex;

		if( !isLast )
		{
			byte[] tmp = this.backBuffer;

			this.backBuffer = this.buffer;
			this.buffer = tmp;

			this.spareCount = this.entryCount;

			Rgb[] tmpEntries = this.spareEntries;

			this.spareEntries = this.entries;
			this.entries = tmpEntries;

			this.hasSpare = true;
		}

		return true;
	}

	private void restoreSpare()
	{
		byte[] tmp = this.buffer;

		this.buffer = this.backBuffer;
		this.backBuffer = tmp;

		this.entryCount = this.spareCount;

		Rgb[] tmpEntries = this.entries;

		this.entries = this.spareEntries;
		this.spareEntries = tmpEntries;

		this.hasSpare = false;
	}

	private void restoreSaved()
	{
		byte[] tmp = this.buffer;

		this.buffer = this.spareBuffer;
		this.spareBuffer = tmp;

		this.entryCount = this.savedCount;

		Rgb[] tmpEntries = this.entries;

		this.entries = this.savedEntries;
		this.savedEntries = tmpEntries;

		this.swapped = false;
	}

	void seekTo( int charIndex, boolean isLast )
	{
		this.aborted = false;
		this.seekGate.setReady( true );

		// enforce limits
		if( charIndex > this.textLength )
			charIndex = 0;
		else if( charIndex == this.textLength )
			--charIndex;

		if( charIndex > this.lookupOffset( this.pageIndex ) )
		{
			for( ;; )
			{
				// The loop stops once charIndex falls before the next page's recorded start.
				if( charIndex < this.lookupOffset( this.pageIndex + 1 ) )
					break;

				this.seekGate.awaitReady();

				if( this.aborted )
					return;

				if( !this.advance( isLast ) )
					break;

				if( this.hasSpare )
					this.restoreSpare();
				else
				{
					if( !this.fillPage() )
						break;
				}
			}
		}
		else
		{
			while( charIndex < this.lookupOffset( this.pageIndex ) )
			{
				this.seekGate.awaitReady();

				if( this.aborted )
					return;

				if( !this.retreat( isLast ) )
					break;

				if( this.swapped )
					this.restoreSaved();
				else
				{
					if( !this.fillPage() )
						break;
				}
			}
		}

		this.entryIndex = 0;

		// Picks the last entry whose offset is at most charIndex; for example, offsets 0, 30 and
		// 62 with charIndex 40 stop at entry 1.
		if( this.entryCount - 1 > 0 )
		{
			for( ;; )
			{
				if( charIndex < this.entries[this.entryIndex + 1].blue )
					break;

				++this.entryIndex;

				if( this.entryIndex == this.entryCount - 1 )
					break;
			}
		}
	}

	/**
	 * Needs at least two entries. A page's last entry starts the next page, because fillPage
	 * stores its offset there, so that entry is crossed by moving to the next page. On the last
	 * page it is reached and true is returned.
	 */
	boolean moveNext()
	{
		if( this.entryCount < 2 )
			return false;

		boolean moved = true;

		++this.entryIndex;

		if( this.entryIndex > this.entryCount - 2 )
		{
			if( this.pageIndex == this.lastPageIndex && this.entryIndex == this.entryCount - 1 )
				return true;

			if( this.hasSpare )
			{
				this.advance( false );
				this.restoreSpare();

				this.entryIndex = 0;
			}
			else
			{
				moved = this.advance( false ) ? this.fillPage() : false;

				// If no next page could be wrapped, the index stays on the last entry and false is
				// returned.
				if( !moved )
					this.entryIndex = this.entryCount - 1;
			}
		}

		return moved;
	}

	boolean movePrev()
	{
		boolean moved = true;

		--this.entryIndex;

		if( this.entryIndex < 0 )
		{
			if( this.swapped )
			{
				this.retreat( false );
				this.restoreSaved();

				// The previous page's last entry repeats this page's first line, so the walk lands
				// on the one before it.
				this.entryIndex = this.entryCount - 2;
			}
			else
			{
				moved = this.retreat( false ) ? this.fillPage() : false;

				// At the start of the text it stays on entry 0 and returns false.
				if( !moved )
					this.entryIndex = 0;
				else
					this.entryIndex = this.entryCount - 2;
			}
		}

		return moved;
	}

	int scale( int input )
	{
		return input * this.scaleFactor / this.textLength;
	}

	/**
	 * Copies the page's characters into buffer as one byte each, then collects lines with
	 * nextToken. The page is the last when the rest of the text fit and fewer than 50 lines were
	 * made; otherwise its last line's offset becomes the next page's start. Returns false when no
	 * line was made.
	 */
	private boolean fillPage()
	{
		int startOffset = this.lookupOffset( this.pageIndex );
		
		if( this.text == null ) {
			AppState.showError();
			this.entryCount = 0;
			this.entryIndex = 0;
			return false;
		}
		
		int length = this.textLength - startOffset;
		boolean isLastPage = true;
		
		if( length > 1024 ) {
			length = 1024;
			isLastPage = false;
		}
		
		for( int index = 0; index < length; ++index )
			this.buffer[index] = (byte) this.text.charAt( index + startOffset );

		// The first zero ends the final line and moves readOffset onto the second, so the next
		// nextToken call returns -1.
		this.buffer[length] = this.buffer[length + 1] = 0;
		this.lastEnd = (this.readOffset = 0);
		this.entryCount = 0;

		for( int lineStart = startOffset;; )
		{
			int wordStart = this.nextToken();

			if( wordStart == -1 || this.entryCount >= this.entries.length )
				break;

			Rgb entry = this.entries[this.entryCount++];

			entry.red = wordStart;
			entry.green = this.lastEnd;
			entry.blue = lineStart;

			// The next entry's text offset is where nextToken left off.
			lineStart = startOffset + this.readOffset;
		}

		this.entryIndex = 0;
		
		if( this.entryCount == this.entries.length )
			isLastPage = false;
		
		if( !isLastPage && this.entryCount != 0 ) {
			this.storeOffset( this.pageIndex + 1, this.entries[this.entryCount - 1].blue );
		}
		else {
			this.lastPageIndex = this.pageIndex;
		}

		return this.entryCount != 0;
	}
	
	/**
	 * This stays -1 until a page is found to be the last; advance will not go past it.
	 */
	private int lastPageIndex = -1;
	
	/**
	 * Sums character widths from readOffset until a newline, a zero or the width limit. Spaces
	 * never cause a break, so they stay at a line's end. Over the width, the line ends at the
	 * current word's start if a space came before it, otherwise mid-word. A newline ends the line
	 * and is skipped. Returns the start in the buffer, or -1 at the end.
	 */
	private int nextToken()
	{
		boolean isWhitespace = false;
		int lineEnd = 0;
		int tokenEnd = 0;
		int currentWidth = 0;

		if( this.buffer[this.readOffset] == 0 )
		{
			this.readOffset = 0;

			return -1;
		}

		char ch;

		for( int charOffset = 0;; ++charOffset )
		{
			ch = (char) ( this.buffer[this.readOffset + charOffset] & 0xff );

			if( ch == ' ' )
			{
				lineEnd = tokenEnd = charOffset;
				isWhitespace = true;
			}
			else
			{
				if( ch == '\n' || ch == '\0' )
				{
					lineEnd = charOffset;
					tokenEnd = charOffset + 1;

					break;
				}

				if( isWhitespace )
					tokenEnd = lineEnd = charOffset;

				isWhitespace = false;
			}

			// The widths table is indexed by byte value, 0 to 255.
			currentWidth += this.charWidths[ch];

			if( currentWidth <= this.maxWidth || ch == ' ' )
				continue;

			if( lineEnd == 0 )
				lineEnd = charOffset;

			if( tokenEnd == 0 )
				tokenEnd = charOffset;

			break;
		}

		int token = this.readOffset;

		this.readOffset += tokenEnd;
		this.lastEnd = lineEnd;

		return token;
	}
}
