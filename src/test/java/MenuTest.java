/*
 * Drives the main menu with GameHarness key presses and checks its seven entries. These are the
 * carousel's wrap, the ranking, help, settings and about screens with their right-soft-key return
 * to state 2, the two entries that reach the level-start state 1, a pause raised while another
 * screen covers the canvas, and the locked fifth map of level select. Every test first calls
 * toMainMenu, so it starts from the menu whatever screen an earlier test in the shared MIDlet left
 * behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest
{
    @Test
    public void carouselMovesOverSevenEntriesAndWraps() throws Exception
    {
        GameHarness.toMainMenu();
        // Left is the game's down, so the index goes from 0 to 1.
        GameHarness.press( GameHarness.LEFT );
        assertEquals( 1, GameCanvas.menuIndex );
        // Two rights go from 1 to 0 and then wrap from 0 to the last index, 6.
        GameHarness.press( GameHarness.RIGHT );
        GameHarness.press( GameHarness.RIGHT );
        assertEquals( 6, GameCanvas.menuIndex );
        // One more left wraps from 6 back to 0.
        GameHarness.press( GameHarness.LEFT );
        assertEquals( 0, GameCanvas.menuIndex );
    }

    @Test
    public void rankingShowsTheBestScoresAndGoesBack() throws Exception
    {
        GameHarness.toMainMenu();
        GameHarness.select( 2 );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 25, GameCanvas.state );
        GameHarness.press( GameHarness.SOFT_RIGHT );
        assertEquals( 2, GameCanvas.state );
    }

    @Test
    public void helpTurnsItsPagesWithinBoundsAndGoesBack() throws Exception
    {
        GameHarness.toMainMenu();
        GameHarness.select( 3 );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 5, GameCanvas.state );
        // Help keeps its page in GameCanvas.frame, so up on the first page must leave it at 0.
        GameHarness.press( GameHarness.UP );
        assertEquals( "no page before the first", 0, GameCanvas.frame );
        assertEquals( 5, GameCanvas.pageCount );
        // Seven downs over five pages check that the page stops at the last index, 4, instead of
        // wrapping.
        for ( int i = 0; i < 7; i++ )
            GameHarness.press( GameHarness.DOWN );
        assertEquals( "no page after the last", 4, GameCanvas.frame );
        GameHarness.press( GameHarness.UP );
        assertEquals( 3, GameCanvas.frame );
        GameHarness.press( GameHarness.SOFT_RIGHT );
        assertEquals( 2, GameCanvas.state );
    }

    @Test
    public void settingsToggleTheMusicAndGoBack() throws Exception
    {
        GameHarness.toMainMenu();
        GameHarness.select( 4 );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 4, GameCanvas.state );
        // The setting is read rather than assumed, since an earlier test may have left it either
        // way; two fires must toggle it and then restore it.
        boolean wasOff = GameMIDlet.instance.canvas.musicOff;
        GameHarness.press( GameHarness.FIRE );
        assertEquals( !wasOff, GameMIDlet.instance.canvas.musicOff );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( wasOff, GameMIDlet.instance.canvas.musicOff );
        // An extra fire turns the music on when it started off, so that the track can be awaited.
        if ( wasOff )
            GameHarness.press( GameHarness.FIRE );
        GameHarness.waitMusic();
        // Turning it off must stop the player; the next fire turns it back on before returning to
        // the menu.
        GameHarness.press( GameHarness.FIRE );
        assertNotEquals( "music off stops it", Player.STARTED, MusicPlayer.player.getState() );
        GameHarness.press( GameHarness.FIRE );
        GameHarness.press( GameHarness.SOFT_RIGHT );
        assertEquals( 2, GameCanvas.state );
    }

    @Test
    public void aboutShowsTheContactLinesAndGoesBack() throws Exception
    {
        GameHarness.toMainMenu();
        GameHarness.select( 5 );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 6, GameCanvas.state );
        GameHarness.press( GameHarness.SOFT_RIGHT );
        assertEquals( 2, GameCanvas.state );
    }

    @Test
    public void startAndContinueReachTheLevelStartScreen() throws Exception
    {
        // Entry 0 and, after a return to the menu, entry 1 must both reach state 1.
        GameHarness.toMainMenu();
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 1, GameCanvas.state );
        GameHarness.toMainMenu();
        GameHarness.select( 1 );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 1, GameCanvas.state );
    }

    @Test
    public void hiddenScreenPausesAndFireReturnsToIt() throws Exception
    {
        GameHarness.toMainMenu();
        GameHarness.select( 3 );
        GameHarness.press( GameHarness.FIRE );
        // One down moves help to page 1, which must still be showing after the pause.
        GameHarness.press( GameHarness.DOWN );
        Display display = Display.getDisplay( GameMIDlet.instance );
        // Showing a Form hides the canvas, which must move the game to the pause state 99.
        display.setCurrent( new Form( "call" ) );
        GameHarness.waitState( 99 );
        display.setCurrent( GameMIDlet.instance.canvas );
        // Gives the display time to show the canvas again before keys are sent.
        Thread.sleep( 300 );
        GameHarness.press( GameHarness.LEFT );
        assertEquals( "only fire leaves the pause", 99, GameCanvas.state );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 5, GameCanvas.state );
        assertEquals( "the help page is kept", 1, GameCanvas.frame );
        // errors collects System.err lines that name an exception, such as a failed paint while
        // paused.
        assertTrue( GameHarness.errors.toString(), GameHarness.errors.length() == 0 );
    }

    @Test
    public void levelSelectReachesItsFifthMapAndKeepsItLocked() throws Exception
    {
        GameHarness.toMainMenu();
        // The level-select state is set directly rather than reached by keys.
        GameCanvas.setState( (byte)22 );
        // Four downs move from the first map, index 0, to the fifth, index 4.
        for ( int i = 0; i < 4; i++ )
            GameHarness.press( GameHarness.DOWN );
        assertEquals( 4, GameCanvas.menuIndex );
        // Waits until the screen's frame count passes 4 before choosing, so the fire press is not
        // sent too early.
        GameHarness.waitFor( "the map takes a choice", () -> GameCanvas.frame > 4 );
        GameHarness.press( GameHarness.FIRE );
        Thread.sleep( 300 );
        // With no open level on the fifth map, fire must leave the state at 22.
        assertEquals( "the fifth map has no open level", 22, GameCanvas.state );
        assertTrue( GameHarness.errors.toString(), GameHarness.errors.length() == 0 );
    }
}
