/*
 * Picks the last main-menu entry and checks that the program does not close at once: its MIDlet
 * stays alive at first and is destroyed only after more than ten canvas frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest
{
    @Test
    public void exitClosesTheProgramAfterTenFrames() throws Exception
    {
        GameHarness.toMainMenu();
        GameHarness.select( 6 );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 21, GameCanvas.state );
        assertNotNull( "still open on the first frames", GameMIDlet.instance );
        GameHarness.waitFor( "the MIDlet is destroyed", () -> GameMIDlet.instance == null );
        assertTrue( GameCanvas.frame > 10 );
    }
}
