import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows a wait screen while a worker thread seeks the pager, then passes control to the reader
 * canvas.
 */
public class LoadingCanvas extends Canvas implements Runnable
{	
    /**
     * Clears AppState.loadingCanvas before activating the reader, so the reader does not see this
     * screen as still loading.
     */
    public void run()
    {
        controller.seekTo(pageIndex, true);
        AppState.loadingCanvas = null;
        AppState.readerCanvas.scroller.refresh();
        AppState.readerCanvas.resume(true);
    }

    TextPaginator controller;
    int pageIndex;
    
    LoadingCanvas(TextPaginator t, int page)
    {
        controller = t;
        pageIndex = page;
        setCommandListener(CommandHandler.getInstance());
        addCommand(CommandHandler.spaceCommand);
        addCommand(CommandHandler.cancelCommand);        
        AppState.show(this);
        new Thread(this).start();
       
    }
      
    protected void hideNotify()
    {
        controller.pageNavigator.setReady(false);
        super.hideNotify();
    }
    
    protected void showNotify()
    {
        controller.pageNavigator.setReady(true);
        super.showNotify();
    }
    
    protected void paint(Graphics g)
    {
        g.setGrayScale(255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setGrayScale(0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("loading text ...", getWidth() / 2, 40, 17);
    }
    
    /**
     * Sets aborted between two mode switches, so the pager's navigator is left in the shown state.
     */
    void reload()
    {
        controller.pageNavigator.setReady(false);
        controller.aborted=true;
        controller.pageNavigator.setReady(true);

    }
    
}
