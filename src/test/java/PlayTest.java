/*
 * Tests play itself: loading a level into state 7, moving the crosshair, firing on enemies and
 * enemy shots, scenery, items, powerups, rocket, knife and C4, the boss, the soft keys, and the
 * integer math and image helpers. Most tests start from GameHarness.quietPlay, which empties the
 * field and the spawn table, and then place enemies, shots or drops straight into GameEngine's
 * lists and wait on frames or fields. Where lists or positions are changed from the test thread,
 * GameCanvas.state is first set to 9, in which GameEngine.frame stops advancing, and set back to 7
 * afterwards. Keys are phone codes, so on the turned screen DOWN is the game's right and RIGHT its
 * up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class PlayTest
{
    @Test
    public void levelStartLoadsTheLevelAndFadesIntoPlay() throws Exception
    {
        GameHarness.toMainMenu();
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 1, GameCanvas.state );
        // State 14 lies between the level-start screen and play; by then the level is loaded, so
        // the map and the kill target can be checked.
        GameHarness.waitState( 14 );
        GameEngine engine = GameMIDlet.instance.canvas.engine;
        assertEquals( 200, engine.screen.mapDims[0] );
        // The kill target equals the number of spawn-table rows, and no kill is counted yet.
        assertEquals( engine.spawnTable.length, GameCanvas.totalEnemies );
        assertEquals( 0, GameCanvas.enemiesKilled );
        GameHarness.waitState( 7 );
        assertEquals( 10, engine.player.state );
        assertEquals( 100, engine.player.health );
        int scroll = TileMap.scrollX;
        // Five frames with no key pressed must still move scrollX forward.
        GameHarness.waitFrames( 5 );
        assertTrue( "the view scrolls by itself", TileMap.scrollX > scroll );
    }

    @Test
    public void crosshairMovesWhileHeldStopsOnReleaseAndStaysInTheView() throws Exception
    {
        GameEngine engine = GameHarness.quietPlay();
        Camera player = engine.player;
        // Positions are taken relative to scrollX, because the view scrolls on its own while the
        // key is held.
        int start = player.x - TileMap.scrollX;
        GameHarness.hold( GameHarness.DOWN ); // the game's right on the turned screen
        GameHarness.waitFrames( 3 );
        GameHarness.release( GameHarness.DOWN );
        Thread.sleep( 200 );
        int moved = player.x - TileMap.scrollX;
        // Three held frames must move the crosshair at least 39 pixels further right, which is 13
        // per frame on average.
        assertTrue( "moved right while held", moved >= start + 39 );
        GameHarness.waitFrames( 3 );
        // Three more frames after release must leave the on-screen position unchanged.
        assertEquals( "stopped on release", moved, player.x - TileMap.scrollX );
        GameHarness.hold( GameHarness.DOWN );
        // Twenty-five held frames push the crosshair to the right edge, where its centre must stay
        // at least half its width plus 3 inside the 320-wide view.
        GameHarness.waitFrames( 25 );
        GameHarness.release( GameHarness.DOWN );
        assertTrue( player.renderX <= TileMap.scrollX + 320 - player.hitWidth / 2 - 3 );
        GameHarness.press( GameHarness.RIGHT ); // the game's up
        // After one move up, the crosshair must still be above the view's lower edge at scrollY +
        // 240.
        assertTrue( player.y < TileMap.scrollY + 240 );
    }

    @Test
    public void fireDamagesEveryEnemyUnderTheCrosshairAndKillsPay() throws Exception
    {
        GameEngine engine = GameHarness.quietPlay();
        // One fire press leaves the player in state 10.
        GameHarness.press( GameHarness.FIRE );
        assertEquals( 10, engine.player.state );
        // Energy is zeroed so that the gain from the two kills can be read exactly: 10 after both.
        engine.player.energy = 0;
        int kills = GameCanvas.enemiesKilled;
        int score = GameEngine.score;
        // Both enemies stand on the crosshair's spot, so every shot must damage both.
        Camera first = GameHarness.enemyAtCrosshair( engine, 8 );
        Camera second = GameHarness.enemyAtCrosshair( engine, 9 );
        // The two enemies must reach state 7 together or state 12 together.
        GameHarness.waitFor( "both die", () -> first.state == 7 && second.state == 7 || first.state == 12 && second.state == 12 );
        assertEquals( kills + 2, GameCanvas.enemiesKilled );
        assertEquals( 10, engine.player.energy );
        // The two kills together must add at least 400 to the score.
        assertTrue( GameEngine.score >= score + 400 );
        // Once the dropped items have left the spawns list, at least 60 more must have been
        // scored.
        GameHarness.waitFor( "the dropped items are scored", () -> GameEngine.spawns.size() == 0 );
        assertTrue( GameEngine.score >= score + 400 + 60 );
    }

    @Test
    public void everyEnemyKindWalksAttacksDiesAndIsDrawn() throws Exception
    {
        GameEngine engine = GameHarness.quietPlay();
        // Health is raised so that a long fight with every kind cannot kill the player.
        engine.player.health = engine.player.maxHealth = 100000;
        int[] kinds = { 5, 7, 8, 9, 10, 11, 19, 23, 24, 25, 30, 31, 32, 33, 34 };
        Camera[] enemies = new Camera[kinds.length];
        for ( int i = 0; i < kinds.length; i++ )
        {
            // Each kind gets 300 health at x 0, with y cycling through 0, 1 and 2 and the fifth
            // argument alternating between -1 and 5 by index.
            enemies[i] = new Camera( 0, i % 3, kinds[i], 300, i % 2 == 0 ? -1 : 5, (byte)25 );
            engine.sprites.addElement( enemies[i] );
        }
        // 120 frames let each kind walk and attack before it is killed.
        GameHarness.waitFrames( 120 );
        for ( int i = 0; i < kinds.length; i++ )
            if ( kinds[i] != 24 )
                enemies[i].health = 0;
        // 60 frames are allowed for each death to end in state 12.
        GameHarness.waitFrames( 60 );
        for ( int i = 0; i < kinds.length; i++ )
            assertTrue( "kind " + kinds[i] + " in state " + enemies[i].state, kinds[i] == 24 || enemies[i].state == 12 );
        // Drawing every kind must print no exception to System.err.
        assertTrue( GameHarness.errors.toString(), GameHarness.errors.length() == 0 );
        // Restores normal health so that later tests in the same JVM start from 100.
        engine.player.maxHealth = engine.player.health = 100;
    }

    @Test
    public void shotsAreShotDownUnderTheCrosshairAndHurtWhenTheyLand() throws Exception
    {
        GameEngine engine = GameHarness.quietPlay();
        Camera player = engine.player;
        // Holds the loop while the three shot lists are filled from the test thread.
        GameCanvas.state = 9;
        // One shot per list: an up shot beside the crosshair, a left shot near the view's right
        // side with scrollX + 250 as an argument, and a right shot exactly on the crosshair.
        engine.addToList( player.renderX + 10, player.renderY + 25, 1, 0, 0, 0, 0, 0, 0, engine.upShots );
        engine.addToList( TileMap.scrollX + 300, TileMap.scrollY + 60, 1, 0, 0, 0, 0, TileMap.scrollX + 250, 0, engine.leftShots );
        engine.addToList( player.renderX, player.renderY, 1, 0, 0, 0, 0, 0, 0, engine.rightShots );
        GameCanvas.state = 7;
        // The two shots under the crosshair must be removed without any damage, while the left
        // shot lands away from it and takes 5 health.
        GameHarness.waitFor( "the volley shot is shot down", () -> engine.rightShots.size() == 0 );
        GameHarness.waitFor( "the laser is shot down", () -> engine.upShots.size() == 0 );
        assertEquals( 100, player.health );
        GameHarness.waitFor( "the grenade lands", () -> engine.leftShots.size() == 0 );
        assertEquals( 95, player.health );
        assertTrue( "their bursts play out", GameHarness.errors.length() == 0 );
    }

    @Test
    public void anglesRootsAndTransformedImagesComeOutRight() throws Exception
    {
        GameHarness.start();
        // isqrt rounds down: 141 squared is 19881 and 142 squared is 20164, so the root of 20000
        // is 141.
        assertEquals( 141, GameCanvas.isqrt( 20000 ) );
        // Equal legs of 100 give an angle of 45 degrees.
        assertEquals( 45, GameCanvas.atan2Degrees( 100, 100 ) );
        assertEquals( 141, TileMap.sqrt( 20000 ) );
        // TileMap.sqrt also rounds down: 7 squared is 49, which is under 50.
        assertEquals( 7, TileMap.sqrt( 50 ) );
        Image image = SpriteRenderer.getImage( 0 );
        // Transform 1 must yield a new image, while getImage keeps returning the same loaded
        // object.
        assertNotSame( "a mirrored copy", image, SpriteRenderer.getTransformedImage( 0, 1 ) );
        assertSame( "the loaded image is kept", image, SpriteRenderer.getImage( 0 ) );
    }

    @Test
    public void shotSceneryAndContainersGiveTheirItems() throws Exception
    {
        GameEngine engine = GameHarness.quietPlay();
        Camera player = engine.player;
        // Holds the loop while the scroll and the crosshair are moved onto the first crate.
        GameCanvas.state = 9;
        Thread.sleep( 250 );
        // scrollX is fixed at 100, and the crosshair is placed 2 pixels inside the crate's corner.
        TileMap.scrollX = 100;
        player.x = engine.screen.crates[0][0] + 2;
        player.y = engine.screen.crates[0][1] + 2;
        int score = GameEngine.score;
        GameCanvas.state = 7;
        // A positive cloudState[0] marks the crate as hit.
        GameHarness.waitFor( "the crate is hit", () -> engine.screen.cloudState[0] > 0 );
        // The popup the crate gives must add at least 50 to the score.
        GameHarness.waitFor( "its popup is scored", () -> GameEngine.score >= score + 50 );
        GameHarness.press( GameHarness.LEFT );
        int lives = GameEngine.lives;
        // A container spawned on the crosshair must open into one extra life.
        GameEngine.addSpawn( player.renderX, player.renderY, 20, 17, 0, 1, 0, 2 );
        GameHarness.waitFor( "the container opens into a life", () -> GameEngine.lives == lives + 1 );
    }

    @Test
    public void itemsApplyTheirEffectsAndPowerupsRunOut() throws Exception
    {
        GameEngine engine = GameHarness.quietPlay();
        Camera player = engine.player;
        int rockets = GameEngine.rocketCount;
        // Each spawn here sits on the crosshair, with the item code in the sixth argument; code 3
        // gives one rocket.
        GameEngine.addSpawn( player.renderX, player.renderY, 27, 29, 0, 3, 0, -1 );
        GameHarness.waitFor( "a rocket", () -> GameEngine.rocketCount == rockets + 1 );
        player.energy = 10;
        GameEngine.addSpawn( player.renderX, player.renderY, 27, 29, 0, 8, 0, -1 );
        // Code 8 adds 50 energy, so 10 becomes 60.
        GameHarness.waitFor( "half the rage", () -> player.energy == 60 );
        GameEngine.addSpawn( player.renderX, player.renderY, 27, 29, 0, 8, 0, -1 );
        // A second code 8 would reach 110 but must be capped at 100; the wait is on the spawn list
        // emptying, since the energy value alone cannot show the cap.
        GameHarness.waitFor( "capped", () -> GameEngine.spawns.size() == 0 );
        assertEquals( 100, player.energy );
        // Item codes 4, 5 and 6 must switch the player to forms 1, 2 and 4.
        int[][] powerups = { { 4, 1 }, { 5, 2 }, { 6, 4 } };
        for ( int[] powerup : powerups )
        {
            GameEngine.addSpawn( player.renderX, player.renderY, 27, 29, 0, powerup[0], 0, -1 );
            GameHarness.waitFor( "form " + powerup[1], () -> player.kind2 == powerup[1] );
            // Each powerup must set timeLeft above 250 and keep the player in state 10.
            assertTrue( engine.timeLeft > 250 );
            assertEquals( 10, player.state );
        }
        // Cutting timeLeft to 5 makes the powerup run out, returning form 0 and attack power 10.
        engine.timeLeft = 5;
        GameHarness.waitFor( "the powerup runs out", () -> player.kind2 == 0 );
        assertEquals( 10, player.attackPower );
    }

    @Test
    public void rocketKnifeAndC4() throws Exception
    {
        GameEngine engine = GameHarness.quietPlay();
        Camera player = engine.player;
        // With one rocket, key 7 must switch to form 3 with attack power 200 and use the rocket
        // up.
        GameEngine.rocketCount = 1;
        GameHarness.press( GameHarness.KEY_7 );
        assertEquals( 3, player.kind2 );
        assertEquals( 200, player.attackPower );
        assertEquals( 0, GameEngine.rocketCount );
        GameHarness.waitFor( "the launcher is put away", () -> player.kind2 == 0 );
        // With no rocket left, key 7 must not switch forms.
        GameHarness.press( GameHarness.KEY_7 );
        assertEquals( "no rocket left", 0, player.kind2 );

        // A kind 34 enemy with 1 health is placed 80 below the view's lower edge and spawnPending
        // is set, so key 9's knife has a drop to clear.
        Camera drop = new Camera( TileMap.scrollX, TileMap.scrollY + 240 + 80, 34, 1, 5, (byte)25 );
        engine.sprites.addElement( drop );
        engine.spawnPending = true;
        GameHarness.press( GameHarness.KEY_9 );
        GameHarness.waitFor( "the knife clears the drop", () -> drop.state == 7 || drop.state == 12 );

        // A kind 19 enemy gets 2777 health, the maximum the boss test expects of the boss.
        Camera boss = new Camera( TileMap.scrollX + 200, 1, 19, 2777, -1, (byte)25 );
        engine.sprites.addElement( boss );
        // 49 energy is one short of the 50 that C4 costs, so key 0 must change nothing.
        player.energy = 49;
        GameHarness.press( GameHarness.KEY_0 );
        assertEquals( "C4 needs half the rage", 49, player.energy );
        player.energy = 100;
        GameHarness.press( GameHarness.KEY_0 );
        assertEquals( 50, player.energy );
        // The blast must take at least 200 from the boss's 2777 and start the shake timer.
        GameHarness.waitFor( "the blast hits every enemy", () -> boss.health <= 2777 - 200 );
        assertTrue( "and shakes the view", GameEngine.shakeTimer > 0 );
    }

    @Test
    public void bossComesAtFrame1700WithItsHealthBar() throws Exception
    {
        GameEngine engine = GameHarness.quietPlay();
        // the last level's boss and its partner die together, each kill counted once
        Camera lastBoss = new Camera( 0, 2, 24, 5555, -1, (byte)25 );
        Camera partner = new Camera( 0, 155, 23, 6666, 1, (byte)25 );
        engine.sprites.addElement( lastBoss );
        engine.sprites.addElement( partner );
        int kills = GameCanvas.enemiesKilled;
        int score = GameEngine.score;
        // Only the partner is killed; kind 24 must die with it, and each death must add 2000 to
        // the score only once.
        partner.health = 0;
        GameHarness.waitFor( "both die", () -> lastBoss.state == 12 && partner.state == 12 );
        assertEquals( kills + 2, GameCanvas.enemiesKilled );
        // The exact sum is possible because nothing else scores in the quiet field.
        assertEquals( score + 2000 + 2000, GameEngine.score );
        // Waits for the death blasts to end so that the effects list is empty before the boss
        // arrives.
        GameHarness.waitFor( "its blasts end", () -> GameEngine.effects.size() == 0 );
        // Level 0 and frame 1690 put play ten frames before frame 1700, and 15 frames are waited,
        // which carries play past it.
        engine.state = 0;
        GameEngine.frame = 1690;
        GameHarness.waitFrames( 15 );
        Camera boss = null;
        // The boss is found among the sprites by its kind2 of 19.
        for ( int i = 0; i < engine.sprites.size(); i++ )
            if ( ( (Camera)engine.sprites.elementAt( i ) ).kind2 == 19 )
                boss = (Camera)engine.sprites.elementAt( i );
        assertTrue( boss != null );
        // The boss must arrive with a maximum health of 2777 while play stays in state 7.
        assertEquals( 2777, boss.maxHealth );
        assertEquals( 7, GameCanvas.state );
        // Removes the boss so that it cannot act in later tests.
        engine.sprites.removeAllElements();
    }

    @Test
    public void rightSoftKeyPausesAndResumesWithTheStageTrack() throws Exception
    {
        GameHarness.quietPlay();
        // The right soft key pauses into state 9, where GameEngine.frame must stay still over 400
        // ms and the music must stop.
        GameHarness.press( GameHarness.SOFT_RIGHT );
        assertEquals( 9, GameCanvas.state );
        int frame = GameEngine.frame;
        Thread.sleep( 400 );
        assertEquals( frame, GameEngine.frame );
        assertNotEquals( Player.STARTED, MusicPlayer.player.getState() );
        // A second press must resume state 7 and start the stage track again.
        GameHarness.press( GameHarness.SOFT_RIGHT );
        assertEquals( 7, GameCanvas.state );
        GameHarness.waitMusic();
    }

    @Test
    public void leftSoftKeyOpensTheInGameMenu() throws Exception
    {
        GameHarness.quietPlay();
        // The left soft key opens the in-game menu, state 3. Entries 0 to 3 reach play, help,
        // settings and the return to the main menu, and help and settings go back to state 3 on
        // the right soft key.
        GameHarness.press( GameHarness.SOFT_LEFT );
        assertEquals( 3, GameCanvas.state );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( "继续游戏", 7, GameCanvas.state );
        GameHarness.press( GameHarness.SOFT_LEFT );
        GameHarness.select( 1 );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( "帮助", 5, GameCanvas.state );
        GameHarness.press( GameHarness.SOFT_RIGHT );
        assertEquals( 3, GameCanvas.state );
        GameHarness.select( 2 );
        GameHarness.press( GameHarness.FIRE );
        assertEquals( "设置", 4, GameCanvas.state );
        GameHarness.press( GameHarness.SOFT_RIGHT );
        assertEquals( 3, GameCanvas.state );
        GameHarness.select( 3 );
        GameHarness.press( GameHarness.FIRE );
        // The return passes through state 27 before reaching the main menu.
        assertEquals( "返回菜单", 27, GameCanvas.state );
        GameHarness.waitState( 2 );
        // The settings visit toggled nothing, so music must still be on at the menu.
        assertFalse( GameMIDlet.instance.canvas.musicOff );
    }
}
