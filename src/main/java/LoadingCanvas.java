/*
 * Shows a plain loading message while a background thread moves the paginator to a saved text
 * position, then hands over to the reader canvas. The constructor displays the screen and starts
 * that thread straight away. showNotify and hideNotify open and close pager.seekGate while this
 * screen is visible. cancel() sets the pager's aborted flag while the gate is closed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LoadingCanvas extends Canvas implements Runnable
{	
    /**
     * Clears AppState.loadingCanvas before activating the reader, so the reader does not see this
     * screen as still loading.
     */
    public void run()
    {
        // Runs on the thread started in the constructor, so the space and cancel commands stay
        // usable while the seek is in progress.
        pager.seekTo(position, true);
        AppState.loadingCanvas = null;
        // The scroller is refreshed at the new pager position before resume(true) makes the reader
        // canvas current.
        AppState.readerCanvas.scroller.refresh();
        AppState.readerCanvas.resume(true);
    }

    TextPaginator pager;
    int position;
    
    LoadingCanvas(TextPaginator pager, int position)
    {
        this.pager = pager;
        this.position = position;
        setCommandListener(CommandHandler.getInstance());
        addCommand(CommandHandler.spaceCommand);
        addCommand(CommandHandler.cancelCommand);        
        AppState.show(this);
        // Started last, after the pager and position fields that run() reads have been set.
        new Thread(this).start();
       
    }
      
    protected void hideNotify()
    {
        pager.seekGate.setReady(false);
        super.hideNotify();
    }
    
    protected void showNotify()
    {
        pager.seekGate.setReady(true);
        super.showNotify();
    }
    
    protected void paint(Graphics g)
    {
        // White background with bold small black text, centred 40 pixels from the top.
        g.setGrayScale(255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setGrayScale(0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(UiStrings.LOADING_TEXT, getWidth() / 2, 40, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Sets aborted between closing and opening the seek gate, so the gate is left open.
     */
    void cancel()
    {
        pager.seekGate.setReady(false);
        pager.aborted=true;
        pager.seekGate.setReady(true);

    }
    
}
