/*
 * Draws inside a canvas inset by four margins, and goes through an offscreen image when the
 * platform does not double buffer. Subclasses call beginPaint to get a Graphics in inner-area
 * coordinates, draw, and then call paintBuffer to copy the image to the screen or undo the
 * translation.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class BufferedCanvas extends Canvas
{
	final int		leftMargin, topMargin, rightMargin, bottomMargin, innerWidth, innerHeight, centerX;
	final boolean	buffered;
	private Image	offscreen;

	BufferedCanvas( int left, int top, int right, int bottom )
	{
		this.leftMargin = left;
		this.topMargin = top;
		this.rightMargin = right;
		this.bottomMargin = bottom;
		// The inner size leaves out both margins on each axis; for example, width 176 with margins
		// 2 and 2 gives 172.
		this.innerWidth = this.getWidth() - this.leftMargin - this.rightMargin;
		this.innerHeight = this.getHeight() - this.topMargin - this.bottomMargin;
		this.centerX = this.innerWidth / 2;

		// An offscreen image the size of the inner area is made only when the platform does not
		// double buffer on its own.
		if( !this.isDoubleBuffered() )
		{
			if( this.offscreen == null )
				this.offscreen = Image.createImage( this.innerWidth, this.innerHeight );

			this.buffered = true;
		}
		else
			this.buffered = false;
	}

	void paintBuffer( Graphics g )
	{
		if( this.buffered )
			g.drawImage( this.offscreen, 0, 0, Graphics.TOP | Graphics.LEFT );
		else
			g.translate( -this.leftMargin, -this.topMargin );
	}

	Graphics beginPaint( Graphics g )
	{
		if( this.buffered )
		{
			Graphics buffer = this.offscreen.getGraphics();

			// The clip is moved into image coordinates; its size stays.
			buffer.setClip( g.getClipX() - this.leftMargin, g.getClipY() - this.topMargin, g.getClipWidth(), g.getClipHeight() );

			return buffer;
		}

		// Without a buffer, drawing goes straight to the screen, shifted so that 0,0 is the inner
		// area's corner.
		g.translate( this.leftMargin, this.topMargin );

		return g;
	}
}
