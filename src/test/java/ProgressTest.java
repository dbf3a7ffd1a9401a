/*
 * Checks the level end and what follows it: the result screen, best scores, unlocking, the saved
 * record, the fourth level's ending, rank letters, the continue prompt after death, and reading
 * saved progress back. clearLevel reaches the result screen, state 30, by holding the loop in
 * state 9, setting the level, moving the frame to 1705 past the boss and emptying the sprites, so
 * play ends as soon as it resumes. The record checks open the record store kbz directly and read
 * its first record field by field.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ProgressTest
{
    /** Plays level `level` from its start screen to the frame after the boss with no enemy left. */
    static GameEngine clearLevel( int level ) throws Exception
    {
        GameEngine engine = GameHarness.quietPlay();
        GameCanvas.state = 9;
        engine.state = level;
        GameEngine.frame = 1705;
        engine.sprites.removeAllElements();
        GameCanvas.state = 7;
        GameHarness.waitState( 30 );
        return engine;
    }

    @Test
    public void levelEndShowsTheResultThenKeepsTheBestScoreUnlocksSavesAndStartsTheNextLevel() throws Exception
    {
        GameEngine engine = clearLevel( 0 );
        // Zeroing the level's best score makes any score beat it.
        GameCanvas.bestScores[0] = 0;
        int score = GameEngine.score;
        // Fire must be ignored on the result screen.
        GameHarness.press( GameHarness.FIRE );
        assertEquals( "only the right soft key leaves the result", 30, GameCanvas.state );
        GameHarness.press( GameHarness.SOFT_RIGHT );
        // State 15 must lead to the next level's start screen, state 1, with engine.state now 1.
        assertEquals( 15, GameCanvas.state );
        GameHarness.waitState( 1 );
        assertEquals( 1, engine.state );
        assertEquals( score, GameCanvas.bestScores[0] );
        assertEquals( 1, GameCanvas.levelUnlocked[1] );
        // Record 1 starts with level 0's best score; three ints follow, then one byte per level, 1
        // where the level is unlocked, so levels 0 and 1 read 1.
        RecordStore store = RecordStore.openRecordStore( "kbz", false );
        DataInputStream record = new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) );
        store.closeRecordStore();
        assertEquals( score, record.readInt() );
        record.readInt();
        record.readInt();
        record.readInt();
        byte[] cleared = new byte[4];
        record.readFully( cleared );
        assertArrayEquals( new byte[] { 1, 1, 0, 0 }, cleared );
        // The next level must start with full health, 100.
        GameHarness.waitState( 7 );
        assertEquals( 100, engine.player.health );
    }

    @Test
    public void bestScoreIsKeptOnlyWhenBeaten() throws Exception
    {
        clearLevel( 1 );
        // A best score of 999999 is not beaten, so it must survive the level end.
        GameCanvas.bestScores[1] = 999999;
        GameHarness.press( GameHarness.SOFT_RIGHT );
        GameHarness.waitState( 1 );
        assertEquals( 999999, GameCanvas.bestScores[1] );
    }

    @Test
    public void theFourthLevelEndsInTheClearScreenAndTheMenu() throws Exception
    {
        // After level index 3, play must pass through state 18 and then reach the main menu
        // instead of another level start.
        clearLevel( 3 );
        GameHarness.press( GameHarness.SOFT_RIGHT );
        GameHarness.waitState( 18 );
        GameHarness.waitState( 2 );
    }

    @Test
    public void rankLettersFollowKillsTimesHealth() throws Exception
    {
        GameHarness.start();
        GameCanvas canvas = GameMIDlet.instance.canvas;
        // Pairs of score and expected rank index: 90 and above give 0, each ten points lower gives
        // the next index, and anything below 40, negatives included, gives 6.
        byte[][] bounds = { { 90, 0 }, { 89, 1 }, { 80, 1 }, { 70, 2 }, { 60, 3 }, { 50, 4 }, { 40, 5 }, { 39, 6 }, { -5, 6 } };
        for ( byte[] bound : bounds )
            assertEquals( "score " + bound[0], bound[1], canvas.rankFromScore( bound[0] ) );
        GameEngine engine = clearLevel( 0 );
        // With 8 of 10 kills and 50 health, the result's rank text must become E.
        GameCanvas.enemiesKilled = 8;
        GameCanvas.totalEnemies = 10;
        engine.player.health = 50;
        GameHarness.waitFor( "the result is ranked E", () -> "E".equals( canvas.rankText ) );
        // Returns to the menu so that later tests do not start on the result screen.
        GameHarness.toMainMenu();
    }

    @Test
    public void deathAsksToContinueAndYesResumesTheLevel() throws Exception
    {
        GameEngine engine = GameHarness.quietPlay();
        int level = engine.state;
        // With no lives and no rockets left, zero health must lead to the continue prompt, state
        // 32.
        GameEngine.lives = 0;
        GameEngine.rocketCount = 0;
        engine.player.health = 0;
        GameHarness.waitState( 32 );
        // Left and right move the prompt's choice between 1 and 0; fire on 0 continues.
        GameHarness.press( GameHarness.LEFT );
        assertEquals( 1, GameCanvas.frame );
        GameHarness.press( GameHarness.RIGHT );
        assertEquals( 0, GameCanvas.frame );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 7, GameCanvas.state );
        // Continuing must keep the level and restore 100 health, 3 lives and 3 rockets.
        assertEquals( level, engine.state );
        assertEquals( 100, engine.player.health );
        assertEquals( 3, GameEngine.lives );
        assertEquals( 3, GameEngine.rocketCount );
        int at = engine.player.x - TileMap.scrollX;
        // The crosshair must take keys again, and the player must be firing, state 10, as before
        // the death.
        GameHarness.press( GameHarness.DOWN );
        assertTrue( "the crosshair moves again", engine.player.x - TileMap.scrollX > at );
        GameHarness.waitFrames( 2 );
        assertEquals( "and fires", 10, engine.player.state );
        GameHarness.waitMusic();
    }

    @Test
    public void deathAnsweredNoWipesToTheMenuWithItsTrack() throws Exception
    {
        GameEngine engine = GameHarness.quietPlay();
        engine.player.health = 0;
        GameHarness.waitState( 32 );
        // Choice 1 answers no: fire must lead through state 15 to the main menu, whose track must
        // then play.
        GameHarness.press( GameHarness.LEFT );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 15, GameCanvas.state );
        GameHarness.waitState( 2 );
        GameHarness.waitMusic();
    }

    @Test
    public void savedProgressIsReadBackAndContinueStartsTheHighestOpenLevel() throws Exception
    {
        GameHarness.toMainMenu();
        GameEngine engine = GameMIDlet.instance.canvas.engine;
        // Saves three opened levels with their scores, then resets the arrays to the defaults
        // before loading them back.
        GameCanvas.bestScores = new int[] { 100, 200, 300, 0 };
        GameCanvas.levelUnlocked = new byte[] { 1, 1, 1, 0 };
        engine.saveRecords();
        // as after a restart: the defaults, then the menu loading reads the records
        GameCanvas.bestScores = new int[] { 0, 0, 0, 0 };
        GameCanvas.levelUnlocked = new byte[] { 1, 0, 0, 0 };
        // loadRecords must report success and restore both arrays.
        assertTrue( GameEngine.loadRecords() );
        assertArrayEquals( new int[] { 100, 200, 300, 0 }, GameCanvas.bestScores );
        assertArrayEquals( new byte[] { 1, 1, 1, 0 }, GameCanvas.levelUnlocked );
        // Continue, entry 1, must start the highest open level, index 2.
        GameHarness.select( 1 );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 1, GameCanvas.state );
        assertEquals( 2, engine.state );
        GameHarness.waitState( 7 );
        // Loading that level must print no exception.
        assertFalse( GameHarness.errors.toString(), GameHarness.errors.length() > 0 );
    }
}
