/*
 * Starts the shared MIDlet and checks that after half a second it waits on the music prompt, state
 * 26, with its engine already built.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest
{
    @Test
    public void midletStartsOnTheMusicPrompt() throws Exception
    {
        GameHarness.start();
        Thread.sleep( 500 );
        assertEquals( 26, GameCanvas.state );
        assertNotNull( GameMIDlet.instance.canvas.engine );
    }
}
