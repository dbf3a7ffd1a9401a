import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as MicroEmulator starts it, once per test JVM, and sends keys through the
 * emulator's display, so they reach GameCanvas on the event thread between paints.
 */
public final class GameHarness
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_0 = 48, KEY_7 = 55, KEY_9 = 57;

    /** Lines the program printed to System.err that name an exception, such as a failed paint. */
    static final StringBuffer errors = new StringBuffer();

    static synchronized void start() throws Exception
    {
        if ( GameMIDlet.instance != null )
            return;
        final PrintStream err = System.err;
        System.setErr( new PrintStream( new OutputStream() {
            StringBuffer line = new StringBuffer();
            public void write( int b )
            {
                err.write( b );
                if ( b != '\n' )
                    line.append( (char)b );
                else
                {
                    if ( line.indexOf( "Exception" ) >= 0 || line.indexOf( "Error" ) >= 0 )
                        errors.append( line ).append( '\n' );
                    line.setLength( 0 );
                }
            }
        }, true ) );
        System.setProperty( "java.awt.headless", "true" );
        Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" } );
        waitFor( "the MIDlet shows its canvas",
                () -> GameMIDlet.instance != null && Display.getDisplay( GameMIDlet.instance ).getCurrent() == GameMIDlet.instance.canvas );
    }

    /** Presses and releases a key as the phone's keypad does (codes before the game's remap). */
    static void press( int keyCode ) throws Exception
    {
        hold( keyCode );
        Thread.sleep( 150 );
        release( keyCode );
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
        waitFor( "state " + state, () -> GameCanvas.state == state );
    }

    /** A new track is loaded before it starts, so the player is looked at until it plays. */
    static void waitMusic() throws Exception
    {
        waitFor( "a track plays", () -> MusicPlayer.player.getState() == Player.STARTED );
    }

    static void waitFrames( int frames ) throws Exception
    {
        final int end = GameEngine.frame + frames;
        waitFor( "frame " + end, () -> GameEngine.frame >= end );
    }

    static void select( int index ) throws Exception
    {
        // the carousel moves down with the game's "down", which is the phone's left key
        while ( GameCanvas.menuIndex != index )
            press( LEFT );
    }

    /** From the main menu, picks 开始游戏 and waits for play to begin. */
    static GameEngine play() throws Exception
    {
        toMainMenu();
        press( FIRE );
        waitState( 7 );
        return GameMIDlet.instance.canvas.engine;
    }

    /**
     * Play goes on with no enemy, shot or item left and none to come from the spawn table, so a
     * test sees only what it adds. The frame is set just past a timed drop.
     */
    static GameEngine quietPlay() throws Exception
    {
        start();
        final GameEngine engine = GameCanvas.state == 7 ? GameMIDlet.instance.canvas.engine : play();
        GameCanvas.state = 9;
        Thread.sleep( 250 );
        engine.spawnTable = new int[0][];
        engine.sprites.removeAllElements();
        engine.leftShots.removeAllElements();
        engine.upShots.removeAllElements();
        GameEngine.spawns.removeAllElements();
        GameEngine.frame = 121;
        engine.player.health = 100;
        engine.player.invulnTimer = 0;
        GameCanvas.state = 7;
        return engine;
    }

    /** Puts an enemy made as the spawn table makes it on the crosshair's spot, standing on y. */
    static Camera enemyAtCrosshair( GameEngine engine, int kind ) throws Exception
    {
        Camera player = engine.player;
        Camera enemy = new Camera( 0, player.renderY + 10, kind, 100, 5, (byte)25 );
        enemy.x = player.renderX;
        enemy.speed = 0;
        engine.sprites.addElement( enemy );
        return enemy;
    }

    /**
     * The main menu: through the start-up sequence (music prompt answered 是) on the first call,
     * straight back to it from whatever screen a test left afterwards.
     */
    static void toMainMenu() throws Exception
    {
        start();
        if ( GameCanvas.state != 26 )
        {
            GameCanvas.setState( (byte)2 );
            waitState( 2 );
            return;
        }
        press( FIRE );
        waitState( 17 );
        waitFor( "the press-a-key screen takes keys", () -> GameCanvas.frame > 20 );
        press( FIRE );
        waitState( 2 );
    }
}
