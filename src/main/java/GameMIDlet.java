/*
 * Starts the MIDlet, shows one GameCanvas and drives it from a background thread that asks for a
 * repaint every frameDelay milliseconds. The thread starts in the constructor, before startApp
 * puts the canvas on screen. It runs until destroyApp clears the thread field, which is the loop's
 * only stop condition. exitApp reaches the running MIDlet through the static instance set in the
 * constructor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable
{
    //repaint interval in milliseconds
    static short frameDelay = 100;
    static GameMIDlet instance;
    GameCanvas canvas = new GameCanvas();
    Thread thread;

    public GameMIDlet()
    {
        instance = this;
        thread = new Thread( this );
        //启动线程
        thread.start();
    }

    public void startApp()
    {
        Display.getDisplay( this ).setCurrent( canvas );
    }

    public void pauseApp()
    {
    }

    public void destroyApp( boolean unconditional )
    {
        // Ends the repaint loop.
        thread = null;
    }

    public static void exitApp()
    {
        instance.destroyApp( true );
        instance.notifyDestroyed();
        instance = null;//clear instance
    }

    public void run()
    {
        //repaint loop, until destroyApp
        while ( thread != null )
        {
            try
            {
                //refresh screen
                thread.sleep( frameDelay );
                canvas.repaint();
            }
            catch ( Exception ex )
            {
            }
        }
    }
}
