import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as MicroEmulator starts it, once per test JVM, and sends keys through the
 * emulator's display, so they reach GameCanvas on the event thread between paints.
 */
public final class GameHarness
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static synchronized void start() throws Exception
    {
        if ( GameMIDlet.instance != null )
            return;
        System.setProperty( "java.awt.headless", "true" );
        Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" } );
        waitFor( "the MIDlet shows its canvas", new Condition() {
            public boolean holds() { return GameMIDlet.instance != null && Display.getDisplay( GameMIDlet.instance ).getCurrent() == GameMIDlet.instance.canvas; }
        } );
    }

    /** Presses and releases a key as the phone's keypad does (codes before the game's remap). */
    static void press( int keyCode ) throws Exception
    {
        MIDletBridge.getMIDletAccess( GameMIDlet.instance ).getDisplayAccess().keyPressed( keyCode );
        Thread.sleep( 150 );
        MIDletBridge.getMIDletAccess( GameMIDlet.instance ).getDisplayAccess().keyReleased( keyCode );
        Thread.sleep( 150 );
    }

    static void hold( int keyCode ) throws Exception
    {
        MIDletBridge.getMIDletAccess( GameMIDlet.instance ).getDisplayAccess().keyPressed( keyCode );
    }

    static void release( int keyCode ) throws Exception
    {
        MIDletBridge.getMIDletAccess( GameMIDlet.instance ).getDisplayAccess().keyReleased( keyCode );
    }

    interface Condition
    {
        boolean holds();
    }

    static void waitFor( String what, Condition condition ) throws Exception
    {
        long end = System.currentTimeMillis() + 60000;
        while ( !condition.holds() )
        {
            if ( System.currentTimeMillis() > end )
                throw new AssertionError( "timed out waiting until " + what + " (state " + GameCanvas.state + ")" );
            Thread.sleep( 20 );
        }
    }

    static void waitState( final int state ) throws Exception
    {
        waitFor( "state " + state, new Condition() {
            public boolean holds() { return GameCanvas.state == state; }
        } );
    }

    /** Music prompt (no music), logo, splash, data loading, "press a key", menu loading, menu. */
    static void toMainMenu() throws Exception
    {
        start();
        waitState( 26 );
        press( SOFT_RIGHT );
        waitState( 17 );
        waitFor( "the press-a-key screen takes keys", new Condition() {
            public boolean holds() { return GameCanvas.frame > 20; }
        } );
        press( FIRE );
        waitState( 2 );
    }
}
