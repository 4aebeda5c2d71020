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
     * Clears App.loadingCanvas before activating the reader, so the reader does not see this
     * screen as still loading.
     */
    public void run()
    {
        controller.seekTo(pageIndex, true);
        App.loadingCanvas = null;
        App.readerCanvas.menu.refresh();
        App.readerCanvas.activate(true);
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
        new Thread(this).start();
        App.show(this);
       
    }
      
    protected void hideNotify()
    {
        controller.pageNavigator.switchMode(false);
        super.hideNotify();
    }
    
    protected void showNotify()
    {
        controller.pageNavigator.switchMode(true);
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
        controller.pageNavigator.switchMode(false);
        controller.aborted=true;
        controller.pageNavigator.switchMode(true);

    }
    
}
