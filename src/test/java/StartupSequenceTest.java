/*
 * Answers the music prompt with fire and logs each state the start-up passes through until the
 * main menu, pressing fire on the key screen once it takes keys. It then checks the frame tables
 * read on the way, that music is on and playing, and that no exception was printed. The test needs
 * the prompt still showing, so it can pass only if no earlier test in the JVM has answered it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupSequenceTest
{
    @Test
    public void yesRunsLogoSplashLoadingKeyScreenAndMenuLoadingIntoTheMenuWithItsTrack() throws Exception
    {
        GameHarness.start();
        GameHarness.waitState( 26 );
        GameHarness.press( GameHarness.FIRE );
        StringBuffer seen = new StringBuffer();
        int last = -1;
        long end = System.currentTimeMillis() + 60000;
        // Polling every 10 ms logs each state change once, with a 60-second limit.
        while ( GameCanvas.state != 2 && System.currentTimeMillis() < end )
        {
            if ( GameCanvas.state != last )
            {
                last = GameCanvas.state;
                seen.append( last ).append( ' ' );
            }
            // The key screen, state 17, gets a fire press only after frame 20.
            if ( GameCanvas.state == 17 && GameCanvas.frame > 20 )
                GameHarness.press( GameHarness.FIRE );
            Thread.sleep( 10 );
        }
        assertEquals( "31 12 23 17 24 ", seen.toString() );
        GameHarness.waitState( 2 );
        // the loading screen read the frame tables, the menu loading the (empty) record store
        assertEquals( 20, GameEngine.enemy1BigFrame.length );
        assertNotNull( GameEngine.boss1Clip );
        assertFalse( GameMIDlet.instance.canvas.musicOff );
        GameHarness.waitMusic();
        assertTrue( GameHarness.errors.toString(), GameHarness.errors.length() == 0 );
    }
}
