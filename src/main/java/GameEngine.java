/*
 * Runs the gameplay of one level in a MIDP game. tick advances a shared frame counter, spawns
 * Camera entities from a per-level timetable, and moves the sprites, the player and the scroll.
 * paint queues every draw through SpriteRenderer and also runs the collision, pickup and shot
 * checks. Pickups, effects and enemy shots are Vectors of small int arrays whose slots each method
 * reads by position, and the static addSpawn and addEffect let any code add to the shared pickup
 * and effect lists. handleEvent performs numbered setup steps: event 3 resets the run and creates
 * the shot lists, and event 8 builds the spawn table that spawnForFrame reads, so both must run
 * before play; best scores and unlocked levels go to and from a RecordStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * One engine per game, stored by the constructor in the static instance field. The pickup and
 * effect lists, the frame counter, score, lives, rockets and the shake timer are static, so static
 * helpers such as addSpawn and addEffect work without an engine reference.
 */
public final class GameEngine {

    /**
     * Reads GameCanvas.instance, so the canvas must already exist, and publishes itself in
     * instance before building the TileMap and the player Camera, both of which receive this
     * engine. Only sprites is created here; the shot lists stay null until handleEvent(3). drawHud
     * shows timeLeft divided by ten, so the starting 300 would read as 30.
     */
    public GameEngine() {
        sprites = new Vector();
        state = 0;
        spawnPending = false;
        charCounter = 0;
        hitFlag = false;
        timeLeft = 300;
        ready = false;
        keyLatched = false;
        targetPos = 0;
        targetY = 140;
        maxSpeed = 5;
        knifeActive = false;
        knifeStep = 0;
        blastStep = 0;
        c4Throw = new short[9];
        powerupTimer = 0;
        powerupLevel = 9;
        triggerActive = false;
        instance = this;
        canvas = GameCanvas.instance;
        screen = new TileMap(320, 240, this);
        player = new Camera(this);
    }

    /**
     * Both key entry points pass straight to the player Camera; the engine keeps only keyLatched
     * itself, which handleEvent clears.
     */
    public void releaseKey() {
        player.releaseKey();
    }

    public void handleCommand(int command) {
        player.onKey(command);
    }

    /**
     * tick calls this once per advanced frame with the level index, after incrementing frame, so
     * the first call sees frame 1. Three sources fill sprites: a periodic spawn every 120 frames,
     * any timetable row whose first column equals the frame, and level-specific late spawns from
     * frame 1700 on. A second switch then drops pickup crates and sets player.phase at fixed
     * frames for levels 0 to 5. spawnTable must already have been built by loadLevelData.
     */
    public void spawnForFrame(int level) {
        // Fires at frames 120, 240, 360 and so on. Each such spawn also sets spawnPending, which
        // updateKnife checks at its fourth step, and adds one to the canvas enemy total.
        if(frame % 120 == 0) {
            spawnPending = true;
            // Placed at the current scroll x and 80 pixels below the bottom of the 240-pixel view.
            sprites.addElement(new Camera(TileMap.scrollX, TileMap.scrollY + 240 + 80, 34, 1, 5, (byte)25));
            canvas.totalEnemies++;
        }
        // Scans every row on every frame, so rows may appear in any order and two rows with the
        // same frame both spawn. Columns 1 to 6 go straight to the Camera constructor. The x
        // column was computed from TileMap.scrollX when loadLevelData built the table, not when
        // the row fires.
        for(int row = 0; row < spawnTable.length; row++)
            if(frame == spawnTable[row][0])
                sprites.addElement(new Camera(spawnTable[row][1], spawnTable[row][2], spawnTable[row][3], spawnTable[row][4], spawnTable[row][5], (byte)spawnTable[row][6]));

        switch(level) {
        case 0:
            // One larger entity arrives at frame 1700, 10 pixels past the right edge of the view.
            // Frame 1700 is also when checkWinLose starts waiting for an empty sprite list.
            if(frame == 1700)
                sprites.addElement(new Camera(TileMap.scrollX + 320 + 10, 1, 19, 2777, -1, (byte)25));
            // Because the test is frame > 1700, frame 1700 itself is excluded, so the pairs arrive
            // at 1800, 2000, 2200 and so on.
            if(frame > 1700 && frame % 200 == 0) {
                sprites.addElement(new Camera(TileMap.scrollX + 320 + 10, 1, 5, 200, -1, (byte)25));
                sprites.addElement(new Camera(TileMap.scrollX + 320 + 10, 1, 5, 200, 1, (byte)25));
                canvas.totalEnemies += 2;
            }
            break;

        case 1:
            if(frame == 1700)
                sprites.addElement(new Camera(TileMap.scrollX + 320 + 10, 2, 25, 2500, -1, (byte)25));
            // As in level 0, two entities moving in opposite directions are added every 200
            // frames after frame 1700.
            if(frame > 1700 && frame % 200 == 0) {
                sprites.addElement(new Camera(TileMap.scrollX + 320 + 10, 2, 7, 111, -1, (byte)25));
                sprites.addElement(new Camera(TileMap.scrollX + 320 + 10, 2, 7, 111, 1, (byte)25));
                canvas.totalEnemies += 2;
            }
            break;

        case 2:
            // Level 2 sends two at once from opposite sides: one 10 pixels past the right edge
            // with direction -1, and one 10 pixels inside the left edge with direction 1.
            if(frame == 1700) {
                sprites.addElement(new Camera(TileMap.scrollX + 320 + 10, 1, 19, 1777, -1, (byte)25));
                sprites.addElement(new Camera(TileMap.scrollX + 10, 1, 19, 1777, 1, (byte)25));
                canvas.totalEnemies += 2;
            }
            break;

        case 3:
            if(frame == 1700) {
                sprites.addElement(new Camera(TileMap.scrollX + 320 + 10, 2, 24, 5555, -1, (byte)25));
                canvas.totalEnemies += 2;
            }
            break;
        }
        // Pickup script shared by levels 0 to 5. Each listed frame drops one crate at a random x
        // 160 to 239 pixels into the view, 10 pixels above its top. Type 1 is the falling crate,
        // which drawPowerupSlot opens into a pickup whose type is the last argument. For example,
        // value 2 becomes an extra life worth 500 points, and value 5 switches the player to form
        // 2.
        switch(level) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            switch(frame) {
            case 20:
            case 400:
            case 800:
            case 1000:
                addSpawn(TileMap.scrollX + randomRange(160, 240), TileMap.scrollY - 10, 20, 17, 0, 1, 0, 2);
                break;

            case 40:
            case 500:
            case 900:
            case 1100:
                addSpawn(TileMap.scrollX + randomRange(160, 240), TileMap.scrollY - 10, 20, 17, 0, 1, 0, 0);
                break;

            case 100:
                player.phase = 0;
                break;

            case 150:
            case 1010:
            case 2100:
                addSpawn(TileMap.scrollX + randomRange(160, 240), TileMap.scrollY - 10, 20, 17, 0, 1, 0, 5);
                break;

            case 300:
                player.phase = 2;
                break;

            case 410:
            case 810:
            case 1910:
            case 2400:
                addSpawn(TileMap.scrollX + randomRange(160, 240), TileMap.scrollY - 10, 20, 17, 0, 1, 0, 4);
                break;

            case 510:
            case 1030:
            case 1700:
                // Type 8 is not a crate. drawPowerupSlot flies it straight toward the bottom-left
                // and then adds half of maxEnergy, with no touch needed.
                addSpawn(TileMap.scrollX + randomRange(160, 240), TileMap.scrollY - 10, 20, 17, 0, 8, 0, 2);
                break;

            case 1280:
            case 2500:
                player.phase = 0;
                addSpawn(TileMap.scrollX + randomRange(160, 240), TileMap.scrollY - 10, 20, 17, 0, 1, 0, 6);
                break;

            case 1300:
            case 1500:
            case 1900:
            case 2200:
            case 2600:
            case 3200:
            case 3700:
                // These crates use a 25 by 22 box instead of 20 by 17, and they open into type 7,
                // which refills energy to maxEnergy.
                addSpawn(TileMap.scrollX + randomRange(160, 240), TileMap.scrollY - 10, 25, 22, 0, 1, 0, 7);
                break;
            }
            break;
        }
    }

    /**
     * Updates every sprite in list order. Removal is left to cullSprites during paint, so a sprite
     * that reaches state 12 here stays listed until the next paint.
     */
    public void updateSprites() {
        for(int i = 0; i < sprites.size(); i++) {
            Camera camera = (Camera)sprites.elementAt(i);
            camera.onUpdate();
        }

    }

    /**
     * Walks the list from the end so that removeElementAt(i) never shifts an entry still to be
     * visited. A sprite in state 12 is dropped without being drawn. The others are drawn before
     * the off-screen test, so a sprite is still drawn on the frame it leaves.
     */
    public void cullSprites(Graphics g) {
        Camera camera;
        for(int i = sprites.size() - 1; i >= 0; i--) {
            camera = (Camera)sprites.elementAt(i);
            if(camera.state == 12) {
                sprites.removeElementAt(i);
                continue;
            }
            camera.draw();
            // Kinds 20..25 are never culled for leaving the view; the others are removed once
            // fully past the left edge while moving left, or past the right edge (scrollX + 320)
            // otherwise. Kind 25 walks right while facing, so the test below would drop it at once.
            switch(camera.kind2) {
            case 25:
            case 21:
            case 20:
            case 22:
            case 23:
            case 24:
                continue;

            default:
                // With scrollX 500, a left-moving sprite at x 470 with offsetRight 5 and boxW 20
                // ends at 495, which is below 500, so it is removed. A right-moving one goes once
                // its x exceeds 820.
                if(camera.facing && camera.x + camera.offsetRight + camera.boxW < TileMap.scrollX) {
                    sprites.removeElementAt(i);
                    continue;
                }
                if(!camera.facing && camera.x > TileMap.scrollX + 320)
                    sprites.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * Queued at view point (160, 120) with 9999 as the last argument. paint calls it only during
     * the first 20 frames of level index 0.
     */
    public void showHint() {
        SpriteRenderer.queueImageRegion(33, TileMap.scrollX + 160, TileMap.scrollY + 120, 3, (byte)0, 9999);
    }

    /**
     * Runs once per frame and mixes drawing with game logic. Besides queuing draws, it moves
     * shots, pickups and effects, runs every collision check through updateAll, and steps the C4
     * sequence. Order matters here: triggerAnim arms a throw before updateC4Throw moves it.
     * updateC4Throw also runs before updateC4Blast, so the frame a throw ends it sets blastStep to
     * 1, and the blast call raises it to 2 in that same frame.
     */
    public void paint(Graphics g, boolean flag) {
        screen.paint(g);
        // An exception from the player's draw is swallowed so the rest of the frame still runs.
        try
        {
            player.draw();
        }
        catch(Exception exception) { }
        updateTimeline();
        noopFrame();
        drawPowerupSlot(g);
        cullSprites(g);
        drawHud(TileMap.scrollX, TileMap.scrollY);
        updateEffects(g);
        updateAll();
        updateBonus();
        triggerAnim(TileMap.scrollX + TileMap.viewWidth / 2, TileMap.scrollY + TileMap.viewHeight);
        updateC4Throw();
        updateC4Blast();
        updateKnife();
        if(frame < 20 && state == 0)
            showHint();
        if(player.invulnTimer % 2 == 0 && player.invulnTimer > 0) {
        }
        drawPowerup(TileMap.scrollX + 40, TileMap.scrollY + 60);
    }

    /**
     * Levels 0 to 5 end, by setting canvas state 30, once frame passes 1700 and every sprite has
     * been culled. Level 7 waits for frame 2500 with an empty list, but ends at frame 2801
     * regardless. Level 6 and any other index never end here. Nothing latches the result, so
     * setState(30) is repeated on every tick while the test holds.
     */
    public void checkWinLose() {
        switch(state) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            if(frame > 1700 && sprites.size() == 0)
                canvas.setState((byte)30);
            break;

        case 6:
        default:
            break;

        case 7:
            if(frame > 2500 && sprites.size() == 0)
                canvas.setState((byte)30);
            if(frame > 2800)
                canvas.setState((byte)30);
            break;
        }
    }

    /**
     * frame and spawning advance only while the canvas is in state 7, but the sprite, player and
     * scroll updates run on every tick. Sprites update before the player. clampScroll receives the
     * player's centre x, its y and its facing. shakeScreen runs after it, so the shake offset is
     * applied on top of the clamped scroll.
     */
    public void tick()
    {
        if(canvas.state == 7) {
            frame++;
            spawnForFrame(state);
        }
        updateSprites();
        clearList(leftShots);
        clearList(extraShots);
        player.onUpdate();
        screen.clampScroll(player, player.x + player.boxW / 2, player.y, player.facing);
        shakeScreen();
        checkWinLose();
    }

    /**
     * Rewinds the GameCanvas story reveal counters to the start, records the chapter, sets the
     * player type to 9 and switches the canvas to state 10.
     */
    public void startLevel(int chapter) {
        GameCanvas.storyLine = 0;
        GameCanvas.storyPart = 0;
        GameCanvas.revealTick = 0;
        GameCanvas.charsRevealed = 0;
        GameCanvas.storyChapter = (byte)chapter;
        GameCanvas.storyEnded = true;
        player.setType((byte)9);
        canvas.setState((byte)10);
    }

    /**
     * Tests the player's box against each sprite, walking from the end. Sprites with no health, a
     * running invulnTimer, or state 7 or 12 are skipped. While the player is in state 10, each
     * overlapping sprite takes player.attackPower with the player's kind2 on every frame of the
     * overlap. The impact image is queued only on even tickCount values, and only for kind2 0
     * (image 62) or 1 (image 63).
     */
    public void checkCollisions() {
        for(int i = sprites.size() - 1; i >= 0; i--) {
            Camera camera = (Camera)sprites.elementAt(i);
            // The sprite's box width adds both offsets to boxW. For example, boxW 30 with
            // offsetRight 4 and offsetLeft 6 gives a 40-pixel box.
            if(camera.health <= 0 || camera.invulnTimer > 0 || camera.state == 7 || camera.state == 12 || !SpriteRenderer.overlaps(player.renderX, player.renderY, player.hitWidth, player.hitHeight, camera.renderX, camera.renderY, camera.boxW + camera.offsetRight + camera.offsetLeft, camera.boxH))
                continue;
            hitFlag = false;
            if(!hitFlag && player.state == 10) {
                camera.takeHit(player.attackPower, player.kind2);
                // On odd tickCount values the hit has already been applied; continue only skips
                // the spark image.
                if(player.tickCount % 2 != 0)
                    continue;
                switch(player.kind2) {
                case 0:
                    SpriteRenderer.queueImageRegion(62, player.renderX + player.hitWidth / 2 + 2, (player.renderY - player.hitHeight / 2) + 1, 3, (byte)0, camera.y + 1);
                    break;

                case 1:
                    SpriteRenderer.queueImageRegion(63, player.renderX + player.hitWidth / 2 + 2, (player.renderY - player.hitHeight / 2) + 1, 3, (byte)0, camera.y + 1);
                    break;
                }
            }
        }

    }

    private void onIdle() {
    }

    public boolean isKeyHandled(int key) {
        return false;
    }

    /**
     * Called from paint after effects are queued. Runs the sprite hits, the crate touches, the
     * TileMap object hits and the enemy shot checks, in that order.
     */
    public void updateAll() {
        onIdle();
        checkCollisions();
        checkPickups();
        checkBlocks();
        updateLeftShots();
    }

    /**
     * Checks all three enemy shot lists against the player's box, reading x from [0] and y from
     * [1] of each int[] record. A shot that touches the player is removed after effect 18 is
     * queued at its position. That removal also stops updateJumpers and updateLasers from ever
     * reaching their applyDamage step for that shot. Null lists are skipped; they stay null until
     * handleEvent(3) creates them.
     */
    public void updateLeftShots()
    {
        // Indexed like the C4 and jumper tables: index i is the shot's step [3] for steps 0 to 2,
        // then alternates 2 and 1 from step 3 (3 % 2 + 1 = 2, 4 % 2 + 1 = 1).
        byte jitter[][] = {
            {
                -5, -5, -4, -3
            }, {
                5, 4, 4, 3
            }
        };
        if(upShots != null)
        {
            for(int i = upShots.size() - 1; i >= 0; i--)
            {
                int shot[] = (int[])upShots.elementAt(i);
                // Lasers only count from age 5 on (shot[4] > 4). The test uses a fixed 13 by 13
                // box at the shot's position.
                if(shot[4] > 4 && SpriteRenderer.overlaps(player.renderX, player.renderY, player.hitWidth, player.hitHeight, shot[0], shot[1], 13, 13))
                {
                    addEffect(shot[0], shot[1], 18, 0);
                    upShots.removeElementAt(i);
                }
            }

        }
        if(rightShots != null)
        {
            for(int i = rightShots.size() - 1; i >= 0; i--)
            {
                int shot[] = (int[])rightShots.elementAt(i);
                // Right shots are queued each frame as a 13 by 13 filled shape in white (0xffffff)
                // before their touch test.
                SpriteRenderer.queueShapeFilled((byte)1, shot[0], shot[1], 13, 13, false, 36, 0xffffff, 1111);
                if(SpriteRenderer.overlaps(player.renderX, player.renderY, player.hitWidth, player.hitHeight, shot[0], shot[1], 13, 13))
                {
                    addEffect(shot[0], shot[1], 18, 0);
                    rightShots.removeElementAt(i);
                }
            }

        }
        if(leftShots != null)
        {
            for(int i = leftShots.size() - 1; i >= 0; i--)
            {
                int shot[] = (int[])leftShots.elementAt(i);
                // A jumper can only touch the player once its vertical speed shot[6] has risen
                // above -5; updateJumpers adds 1 to that speed on each step. The test box is
                // shifted by this method's jitter and lifted 5 pixels. The effect is placed with
                // the jitter but without the lift.
                if(shot[6] > -5 && SpriteRenderer.overlaps(player.renderX, player.renderY, player.hitWidth, player.hitHeight, shot[0] + jitter[0][shot[3] <= 2 ? shot[3] : shot[3] % 2 + 1], shot[1] + jitter[1][shot[3] <= 2 ? shot[3] : shot[3] % 2 + 1] - 5, 13, 13))
                {
                    addEffect(shot[0] + jitter[0][shot[3] <= 2 ? shot[3] : shot[3] % 2 + 1], shot[1] + jitter[1][shot[3] <= 2 ? shot[3] : shot[3] % 2 + 1], 18, 0);
                    shot = new int[9];
                    leftShots.removeElementAt(i);
                }
            }

        }
    }

    /**
     * Strict point-in-box test, with the box given by its left x and bottom y. For example, left
     * 100, bottom 50, width 21 and height 17 accept x 101 to 120 and y 34 to 49; points on an edge
     * count as outside.
     */
    public boolean overlaps(int px, int py, int left, int bottom, int width, int height) {
        return px < left + width && px > left && py < bottom && py > bottom - height;
    }

    /**
     * For each TileMap object array that is present, counts the frames in which the player, in
     * state 10, has the point (renderX + hitWidth/2, renderY - hitHeight/2) inside the object's
     * box. The first such frame spawns a type-10 pickup worth 50 points. The counter is then held
     * at its cap of 10 or 20, so it never returns to 1 and the spawn never repeats; blade objects
     * count but spawn nothing. Each object's box is offset from its stored point: a crate at (200,
     * 100) is hit inside left 205, bottom 96, 21 by 17.
     */
    public void checkBlocks() {
        if(screen.crates != null) {
            for(int i = 0; i < screen.crates.length; i++)
                if(player.state == 10 && overlaps(player.renderX + player.hitWidth / 2, player.renderY - player.hitHeight / 2, screen.crates[i][0] + 5, screen.crates[i][1] - 4, 21, 17))
                {
                    screen.cloudState[i]++;
                    if(screen.cloudState[i] == 1)
                        addSpawn(screen.crates[i][0] + 20, screen.crates[i][1] - 4, 20, 17, 0, 10, 1, 10);
                    if(screen.cloudState[i] > 10)
                        screen.cloudState[i] = 10;
                }

        }
        if(screen.ghostPos != null)
        {
            for(int i = 0; i < screen.ghostPos.length; i++)
                if(player.state == 10 && overlaps(player.renderX + player.hitWidth / 2, player.renderY - player.hitHeight / 2, screen.ghostPos[i][0] + 2, screen.ghostPos[i][1] - 2, 18, 20))
                {
                    screen.ghostState[i]++;
                    if(screen.ghostState[i] == 1)
                        addSpawn(screen.ghostPos[i][0] + 44, screen.ghostPos[i][1] - 4, 20, 17, 0, 10, 1, 10);
                    if(screen.ghostState[i] > 10)
                        screen.ghostState[i] = 10;
                }

        }
        if(screen.birdPos != null)
        {
            for(int i = 0; i < screen.birdPos.length; i++)
                if(player.state == 10 && overlaps(player.renderX + player.hitWidth / 2, player.renderY - player.hitHeight / 2, screen.birdPos[i][0] + 14, screen.birdPos[i][1] - 7, 76, 28))
                {
                    screen.birdState[i]++;
                    if(screen.birdState[i] == 1)
                        addSpawn(screen.birdPos[i][0] + 20, screen.birdPos[i][1] - 4, 20, 17, 0, 10, 1, 10);
                    if(screen.birdState[i] > 20)
                        screen.birdState[i] = 20;
                }

        }
        if(screen.fishPos != null)
        {
            for(int i = 0; i < screen.fishPos.length; i++)
                if(player.state == 10 && overlaps(player.renderX + player.hitWidth / 2, player.renderY - player.hitHeight / 2, screen.fishPos[i][0], screen.fishPos[i][1] - 74, 37, 23))
                {
                    screen.fishState[i]++;
                    if(screen.fishState[i] == 1)
                        addSpawn(screen.fishPos[i][0] + 20, screen.fishPos[i][1] - 4, 20, 17, 0, 10, 1, 10);
                    if(screen.fishState[i] > 20)
                        screen.fishState[i] = 20;
                }

        }
        if(screen.bladePos != null)
        {
            for(int i = 0; i < screen.bladePos.length; i++)
                if(player.state == 10 && overlaps(player.renderX + player.hitWidth / 2, player.renderY - player.hitHeight / 2, screen.bladePos[i][0], screen.bladePos[i][1], 34, 30))
                {
                    screen.bladeState[i]++;
                    if(screen.bladeState[i] > 20)
                        screen.bladeState[i] = 20;
                }

        }
        if(screen.bannerPos != null)
        {
            for(int i = 0; i < screen.bannerPos.length; i++)
                if(player.state == 10 && overlaps(player.renderX + player.hitWidth / 2, player.renderY - player.hitHeight / 2, screen.bannerPos[i][0], screen.bannerPos[i][1], 24, 35))
                {
                    screen.flagState[i]++;
                    if(screen.flagState[i] == 1)
                        addSpawn(screen.bannerPos[i][0] + 20, screen.bannerPos[i][1] - 4, 20, 17, 0, 10, 1, 10);
                    if(screen.flagState[i] > 20)
                        screen.flagState[i] = 20;
                }

        }
    }

    /**
     * While shakeTimer is positive, each tick decrements it and then moves scrollY by 2 pixels: +2
     * when the remaining count is even, -2 when it is odd. Starting from 5, the moves are +2, -2,
     * +2, -2, +2.
     */
    public void shakeScreen() {
        if(shakeTimer > 0) {
            shakeTimer--;
            screen.scrollY = (short)(shakeTimer % 2 != 0 ? screen.scrollY - 2 : screen.scrollY + 2);
        }
    }

    /**
     * Only pickups inside a window 50 pixels wider than the view on every side are tested, and
     * only type 1 crates react. A player in state 10 touching one sets its flag [6] to 1, which
     * makes drawPowerupSlot start opening it. Later touches change nothing because the flag is
     * already set. Every other pickup type resolves itself in drawPowerupSlot without any touch.
     */
    public void checkPickups() {
        for(int i = spawns.size() - 1; i >= 0; i--) {
            int spawn[] = (int[])spawns.elementAt(i);
            // With scrollX 400, the window accepts x from 350 to 770.
            if(spawn[0] >= TileMap.scrollX - 50 && spawn[0] <= TileMap.scrollX + 320 + 50 && spawn[1] >= TileMap.scrollY - 50 && spawn[1] <= TileMap.scrollY + 240 + 50) {
                if(player.state == 10 && SpriteRenderer.overlaps(player.renderX, player.renderY, player.hitWidth, player.hitHeight, spawn[0], spawn[1], spawn[2], spawn[3])) {
                    switch(spawn[5]) {
                    case 1:
                        if(spawn[6] == 0) {
                            spawn[6] = 1;
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Queues the HUD at the scroll origin with 333 as the last argument: frame, health bar, energy
     * bar, score panel, six-digit score and rocket count. Bar widths scale with the ratio: health
     * 30 of maxHealth 60 draws 45 * 30 / 60 = 22 pixels of the 45-pixel strip. While the player's
     * kind2 is nonzero, it also counts timeLeft down once per call and calls setForm(0) when it
     * reaches 0, so that timer runs at the paint rate.
     */
    private void drawHud(int x, int y) {
        byte anchor = 20;
        // Each row is {x, y, width, height} within image 70: the frame, the energy strip and the
        // health strip.
        int clips[][] = {
            {
                0, 0, 155, 37
            }, {
                0, 40, 104, 6
            }, {
                0, 46, 45, 6
            }
        };
        SpriteRenderer.queueImageInts(70, x, y, clips[0], anchor, (byte)0, 333);
        SpriteRenderer.queueImageSubRegion(70, x + 47, y + 22, clips[2][0], clips[2][1], (clips[2][2] * player.health) / player.maxHealth, clips[2][3], anchor, (byte)0, 333);
        SpriteRenderer.queueImageSubRegion(70, x + 45, y + 6, clips[1][0], clips[1][1], (clips[1][2] * player.energy) / player.maxEnergy, clips[1][3], anchor, (byte)0, 333);
        SpriteRenderer.queueImageRegion(95, x + 176, y, anchor, (byte)0, 333);
        drawDigits((byte)91, score, x + 179 + 8, y + 10, 5, 8, anchor, 333);
        drawNumber((byte)92, rocketCount, x + 134, y + 23, 4, 7, anchor, 333);
        if(player.kind2 != 0 && timeLeft > 0) {
            drawCounter(x + 2, y + 240 - 2, player.kind2);
            // The form timer is shown in tenths, so timeLeft 300 reads 30 and lasts 300 paints.
            drawNumber((byte)93, timeLeft / 10, x + 60, y + 240 - 2, 7, 11, 36, 333);
            timeLeft--;
            if(timeLeft <= 0)
                player.setForm(0);
        }

    }

    /**
     * Maps a player form number to a row of clips in image 76. Forms 1 and 3, and any other value,
     * use row 0; form 2 uses row 1 and form 4 uses row 2. drawPowerupSlot uses it for the flying
     * form pickups, and drawHud for the active-form badge at the bottom-left.
     */
    public void drawCounter(int x, int y, int kind)
    {
        int clips[][] = {
            {
                0, 20, 50, 20
            }, {
                0, 0, 50, 20
            }, {
                0, 39, 50, 11
            }, {
                0, 39, 50, 11
            }
        };
        switch(kind)
        {
        case 1:
            kind = 0;
            break;

        case 2:
            kind = 1;
            break;

        case 3:
            kind = 0;
            break;

        case 4:
            kind = 2;
            break;

        default:
            kind = 0;
            break;
        }
        SpriteRenderer.queueImageInts(76, x, y, clips[kind], 36, (byte)0, 2000);
    }

    /**
     * Builds spawnTable for the level and sets the canvas enemy total to its row count, which
     * spawnForFrame's periodic and late spawns then add to. Levels 0, 1, 4 and 5 share one table,
     * and 2 and 3 share another; any other level keeps whatever table was there. Each row's frame
     * is below 1700, so every row has spawned before checkWinLose starts testing for an empty
     * list. The x columns read TileMap.scrollX at build time, so they are relative to where the
     * view is when event 8 runs.
     */
    public void loadLevelData(int level)
    {
        switch(level)
        {
        case 0:
        case 1:
        case 4:
        case 5:
            // each row: frame, x, y, type, value, direction, flags
            spawnTable = (new int[][] {
                {20, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {30, TileMap.scrollX + 320 + 10, 0, 9, 180, -1, 25},
                {40, TileMap.scrollX + 320 + 10, 0, 9, 180, -1, 25},
                {50, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {60, TileMap.scrollX - 20, 2, 8, 10, 1, 25},
                {70, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {80, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {90, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {110, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {120, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {140, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {150, TileMap.scrollX - 20, 0, 11, 180, 1, 25},
                {160, TileMap.scrollX - 20, 0, 11, 180, 1, 25},
                {180, TileMap.scrollX + 320 + 10, 0, 11, 180, -1, 25},
                {200, TileMap.scrollX - 20, 0, 9, 10, 1, 25},
                {220, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {230, TileMap.scrollX - 20, 2, 30, 10, 1, 25},
                {250, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {270, TileMap.scrollX + 320 + 10, 1, 33, 180, -1, 25},
                {290, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {300, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {310, TileMap.scrollX - 20, 2, 30, 10, 1, 25},
                {330, TileMap.scrollX - 20, 0, 11, 10, 1, 25},
                {340, TileMap.scrollX - 20, 2, 8, 180, 1, 25},
                {360, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {370, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {380, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {400, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {420, TileMap.scrollX + 320 + 10, 2, 30, 180, -1, 25},
                {440, TileMap.scrollX + 320 + 10, 0, 11, 180, -1, 25},
                {450, TileMap.scrollX + 320 + 10, 0, 11, 180, -1, 25},
                {460, TileMap.scrollX + 320 + 10, 0, 11, 180, -1, 25},
                {470, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {510, TileMap.scrollX + 320 + 10, 2, 8, 180, -1, 25},
                {525, TileMap.scrollX - 20, 2, 30, 10, 1, 25},
                {540, TileMap.scrollX - 20, 1, 10, 10, 1, 25},
                {580, TileMap.scrollX + 320 + 10, 1, 33, 180, -1, 25},
                {600, TileMap.scrollX - 20, 2, 30, 180, 1, 25},
                {620, TileMap.scrollX + 320 + 10, 0, 9, 10, -1, 25},
                {630, TileMap.scrollX + 320 + 10, 0, 9, 10, -1, 25},
                {640, TileMap.scrollX + 320 + 10, 0, 9, 10, -1, 25},
                {650, TileMap.scrollX - 20, 0, 33, 10, 1, 25},
                {665, TileMap.scrollX - 20, 0, 11, 10, 1, 25},
                {680, TileMap.scrollX + 320 + 10, 0, 11, 10, -1, 25},
                {710, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {720, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {730, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {740, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {750, TileMap.scrollX - 20, 0, 11, 10, 1, 25},
                {760, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {770, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {780, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {790, TileMap.scrollX - 20, 0, 9, 10, 1, 25},
                {800, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {820, TileMap.scrollX + 320 + 10, 2, 30, 180, -1, 25},
                {835, TileMap.scrollX - 20, 2, 30, 180, -1, 25},
                {850, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {870, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {880, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {890, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {900, TileMap.scrollX - 20, 0, 9, 10, 1, 25},
                {910, TileMap.scrollX - 20, 0, 9, 10, 1, 25},
                {930, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {950, TileMap.scrollX - 20, 2, 30, 10, 1, 25},
                {970, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {980, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {990, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {1000, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {1040, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1070, TileMap.scrollX - 20, 0, 11, 10, 1, 25},
                {1080, TileMap.scrollX - 20, 0, 11, 10, 1, 25},
                {1090, TileMap.scrollX - 20, 0, 11, 10, 1, 25},
                {1100, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {1130, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {1150, TileMap.scrollX - 20, 2, 30, 10, 1, 25},
                {1155, TileMap.scrollX - 20, 2, 8, 10, 1, 25},
                {1160, TileMap.scrollX - 20, 2, 8, 10, 1, 25},
                {1180, TileMap.scrollX + 320 + 10, 0, 11, 180, -1, 25},
                {1200, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1230, TileMap.scrollX + 320 + 10, 0, 9, 180, -1, 25},
                {1240, TileMap.scrollX + 320 + 10, 0, 9, 180, -1, 25},
                {1255, TileMap.scrollX + 320 + 10, 2, 30, 180, -1, 25},
                {1265, TileMap.scrollX - 20, 2, 30, 180, 1, 25},
                {1280, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {1290, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {1300, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {1320, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1330, TileMap.scrollX - 20, 2, 30, 180, 1, 25},
                {1360, TileMap.scrollX + 320 + 10, 2, 30, 180, -1, 25},
                {1400, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1420, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1440, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1460, TileMap.scrollX + 320 + 10, 0, 32, 180, -1, 25},
                {1500, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1510, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1520, TileMap.scrollX - 20, 2, 30, 180, 1, 25},
                {1550, TileMap.scrollX - 20, 1, 10, 180, 1, 25},
                {1560, TileMap.scrollX - 20, 1, 10, 180, 1, 25},
                {1550, TileMap.scrollX - 20, 1, 10, 180, 1, 25},
                {1580, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {1585, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {1590, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {1600, TileMap.scrollX + 320 + 10, 0, 32, 180, -1, 25},
                {1610, TileMap.scrollX - 20, 2, 7, 180, 1, 25},
                {1620, TileMap.scrollX - 20, 2, 7, 180, 1, 25},
                {1635, TileMap.scrollX - 20, 2, 8, 180, 1, 25}
            });
            break;

        case 2:
        case 3:
            spawnTable = (new int[][] {
                {30, TileMap.scrollX + 320 + 10, 0, 11, 180, -1, 25},
                {40, TileMap.scrollX - 20, 0, 11, 180, 1, 25},
                {50, TileMap.scrollX - 20, 0, 5, 10, 1, 25},
                {60, TileMap.scrollX - 20, 2, 31, 10, 1, 25},
                {80, TileMap.scrollX + 320 + 10, 2, 31, 180, -1, 25},
                {90, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {110, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {120, TileMap.scrollX - 20, 1, 10, 180, 1, 25},
                {140, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {150, TileMap.scrollX - 20, 0, 11, 180, 1, 25},
                {160, TileMap.scrollX - 20, 0, 11, 180, 1, 25},
                {180, TileMap.scrollX + 320 + 10, 0, 5, 180, -1, 25},
                {200, TileMap.scrollX - 20, 0, 5, 10, 1, 25},
                {220, TileMap.scrollX + 320 + 10, 1, 7, 180, -1, 25},
                {230, TileMap.scrollX - 20, 2, 31, 10, 1, 25},
                {250, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {270, TileMap.scrollX + 320 + 10, 2, 31, 180, -1, 25},
                {290, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {300, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {310, TileMap.scrollX - 20, 2, 31, 10, 1, 25},
                {330, TileMap.scrollX - 20, 0, 5, 10, 1, 25},
                {340, TileMap.scrollX - 20, 2, 31, 180, 1, 25},
                {370, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {370, TileMap.scrollX - 20, 1, 10, 180, 1, 25},
                {400, TileMap.scrollX + 320 + 10, 0, 32, 10, -1, 25},
                {420, TileMap.scrollX + 320 + 10, 0, 32, 180, -1, 25},
                {440, TileMap.scrollX + 320 + 10, 0, 11, 180, -1, 25},
                {450, TileMap.scrollX + 320 + 10, 0, 11, 180, -1, 25},
                {460, TileMap.scrollX + 320 + 10, 0, 5, 180, -1, 25},
                {470, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {525, TileMap.scrollX - 20, 2, 31, 10, 1, 25},
                {540, TileMap.scrollX - 20, 1, 10, 10, 1, 25},
                {580, TileMap.scrollX + 320 + 10, 1, 7, 180, -1, 25},
                {600, TileMap.scrollX - 20, 2, 7, 180, 1, 25},
                {620, TileMap.scrollX - 20, 0, 5, 10, 1, 25},
                {630, TileMap.scrollX + 320 + 10, 0, 5, 10, -1, 25},
                {640, TileMap.scrollX + 320 + 10, 0, 32, 10, -1, 25},
                {650, TileMap.scrollX + 320 + 10, 0, 32, 10, 1, 25},
                {665, TileMap.scrollX - 20, 0, 11, 10, 1, 25},
                {665, TileMap.scrollX + 320 + 10, 0, 11, 10, -1, 25},
                {680, TileMap.scrollX + 320 + 10, 0, 5, 10, -1, 25},
                {710, TileMap.scrollX + 320 + 10, 1, 7, 180, -1, 25},
                {730, TileMap.scrollX + 320 + 10, 1, 7, 180, -1, 25},
                {740, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {750, TileMap.scrollX - 20, 0, 11, 10, 1, 25},
                {760, TileMap.scrollX + 320 + 10, 2, 31, 180, -1, 25},
                {770, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {780, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {790, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {810, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {830, TileMap.scrollX + 320 + 10, 2, 31, 180, -1, 25},
                {830, TileMap.scrollX - 20, 2, 31, 180, -1, 25},
                {850, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {870, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {880, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {890, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {900, TileMap.scrollX - 20, 0, 5, 10, 1, 25},
                {930, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {950, TileMap.scrollX - 20, 2, 31, 10, 1, 25},
                {970, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {980, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {990, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {1000, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {1040, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1070, TileMap.scrollX - 20, 0, 11, 10, 1, 25},
                {1080, TileMap.scrollX + 320 + 10, 0, 11, 10, -1, 25},
                {1090, TileMap.scrollX - 20, 0, 11, 10, 1, 25},
                {1100, TileMap.scrollX + 320 + 10, 1, 7, 180, -1, 25},
                {1130, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {1150, TileMap.scrollX - 20, 2, 31, 10, 1, 25},
                {1155, TileMap.scrollX - 20, 0, 32, 10, 1, 25},
                {1160, TileMap.scrollX + 320 + 10, 2, 31, 10, -1, 25},
                {1180, TileMap.scrollX + 320 + 10, 0, 11, 180, -1, 25},
                {1200, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1230, TileMap.scrollX + 320 + 10, 0, 5, 180, -1, 25},
                {1240, TileMap.scrollX + 320 + 10, 0, 5, 180, -1, 25},
                {1255, TileMap.scrollX + 320 + 10, 2, 31, 180, -1, 25},
                {1255, TileMap.scrollX - 20, 2, 31, 180, 1, 25},
                {1280, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1290, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1300, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1320, TileMap.scrollX + 320 + 10, 1, 7, 180, -1, 25},
                {1350, TileMap.scrollX - 20, 2, 31, 180, 1, 25},
                {1350, TileMap.scrollX + 320 + 10, 2, 31, 180, -1, 25},
                {1400, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1420, TileMap.scrollX + 320 + 10, 1, 33, 180, -1, 25},
                {1440, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1460, TileMap.scrollX + 320 + 10, 0, 32, 180, -1, 25},
                {1500, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1510, TileMap.scrollX + 320 + 10, 1, 10, 180, -1, 25},
                {1520, TileMap.scrollX - 20, 2, 31, 180, 1, 25},
                {1550, TileMap.scrollX - 20, 1, 10, 180, 1, 25},
                {1560, TileMap.scrollX - 20, 1, 10, 180, 1, 25},
                {1550, TileMap.scrollX - 20, 1, 10, 180, 1, 25},
                {1580, TileMap.scrollX + 320 + 10, 1, 7, 180, -1, 25},
                {1580, TileMap.scrollX - 20, 1, 7, 180, 1, 25},
                {1590, TileMap.scrollX + 320 + 10, 1, 8, 180, -1, 25},
                {1600, TileMap.scrollX + 320 + 10, 0, 32, 180, -1, 25},
                {1610, TileMap.scrollX - 20, 2, 7, 180, 1, 25},
                {1620, TileMap.scrollX - 20, 2, 7, 180, 1, 25},
                {1635, TileMap.scrollX - 20, 2, 7, 180, 1, 25},
                {1650, TileMap.scrollX + 320 + 10, 0, 32, 180, -1, 25},
                {1670, TileMap.scrollX - 20, 2, 31, 180, 1, 25}
            });
            break;

        default:
            break;
        }
        canvas.totalEnemies = spawnTable.length;
    }

    /**
     * Performs one numbered setup or save step. It returns true only for event 16, and unknown
     * numbers do nothing. Events 4, 5, 8 and 14 act on the current level index in state. Event 3
     * zeroes GameCanvas.totalEnemies and event 8 sets it from the new table, so 8 must follow 3
     * for the count to stand.
     */
    public boolean handleEvent(int event) {
        switch(event) {
        case 0:
            keyLatched = false;
            break;

        // Resets the run: frame, score, the enemy counters, 3 lives and 3 rockets, the player's
        // phase and form. It empties the shared effects and spawns lists and every cached image,
        // and creates fresh sprite and shot lists. Setting timeLeft to 0 stops drawHud's form
        // countdown.
        case 3:
            GameCanvas.enemiesKilled = 0;
            GameCanvas.totalEnemies = 0;
            frame = 0;
            score = 0;
            player.phase = 2;
            player.setForm(0);
            effects.removeAllElements();
            spawns.removeAllElements();
            SpriteRenderer.clearAllImages();
            GameCanvas.enemiesOnScreen = 0;
            timeLeft = 0;
            sprites = new Vector();
            leftShots = new Vector();
            rightShots = new Vector();
            upShots = new Vector();
            extraShots = new Vector();
            score = 0;
            lives = 3;
            rocketCount = 3;
            break;

        case 4:
            player.reset(state);
            break;

        case 5:
            screen.loadLevel(state);
            break;

        case 7:
            SpriteRenderer.getImage(59);
            SpriteRenderer.getImage(16);
            SpriteRenderer.getImage(17);
            break;

        case 8:
            loadLevelData(state);
            keyLatched = false;
            player.idle = false;
            break;

        case 10:
            SpriteRenderer.getImage(77);
            SpriteRenderer.getImage(0);
            SpriteRenderer.getImage(1);
            SpriteRenderer.getImage(2);
            SpriteRenderer.getImage(3);
            SpriteRenderer.getImage(4);
            break;

        case 14:
            loadSprites();
            break;

        // Save failures are swallowed here; saveRecords itself lets them propagate.
        case 16:
            try {
                saveRecords();
            } catch (Exception e) {}
            return true;

        default:
            break;
        }
        return false;
    }

    /**
     * Requests the shared HUD, effect and pickup images, then a pair chosen by level index: 6 and
     * 7 for levels 0 and 6, 8 and 9 for 1, 4 and 7, and 10 and 11 for 2, 3, 5 and 8. Any other
     * index gets only the shared set.
     */
    public void loadSprites() {
        SpriteRenderer.getImage(70);
        SpriteRenderer.getImage(77);
        SpriteRenderer.getImage(60);
        SpriteRenderer.getImage(62);
        SpriteRenderer.getImage(63);
        SpriteRenderer.getImage(74);
        SpriteRenderer.getImage(75);
        SpriteRenderer.getImage(76);
        SpriteRenderer.getImage(0);
        switch(state)
        {
        case 0:
            SpriteRenderer.getImage(6);
            SpriteRenderer.getImage(7);
            break;

        case 1:
            SpriteRenderer.getImage(8);
            SpriteRenderer.getImage(9);
            break;

        case 2:
        case 3:
            SpriteRenderer.getImage(10);
            SpriteRenderer.getImage(11);
            break;

        case 4:
            SpriteRenderer.getImage(8);
            SpriteRenderer.getImage(9);
            break;

        case 5:
            SpriteRenderer.getImage(10);
            SpriteRenderer.getImage(11);
            break;

        case 6:
            SpriteRenderer.getImage(6);
            SpriteRenderer.getImage(7);
            break;

        case 7:
            SpriteRenderer.getImage(8);
            SpriteRenderer.getImage(9);
            break;

        case 8:
            SpriteRenderer.getImage(10);
            SpriteRenderer.getImage(11);
            break;
        }
    }

    /**
     * Appends an 8-slot pickup record {x, y, width, height, timer, type, flag, value} to the
     * shared spawns list. drawPowerupSlot animates it by type, and checkPickups tests it for
     * touch. The value slot only matters for type 1 crates, which turn into a pickup of type value
     * when opened.
     */
    public static void addSpawn(int x, int y, int width, int height, int timer, int type, int flag, int value) {
        int spawn[] = new int[8];
        spawn[0] = x;
        spawn[1] = y;
        spawn[2] = width;
        spawn[3] = height;
        spawn[4] = timer;
        spawn[5] = type;
        spawn[6] = flag;
        spawn[7] = value;
        spawns.addElement(spawn);
    }

    /**
     * Animates and resolves every pending pickup once per frame, walking spawns from the end.
     * Removals do not disturb the walk, and pickups appended during it land past index i, so they
     * are first handled next frame. Every type except 1 flies toward a HUD corner, covering a
     * quarter of the remaining distance per frame through computeStep. On its sixth frame it is
     * removed and applied wherever it is. Score and rocket pickups head for (scrollX + 295,
     * scrollY); form and energy pickups head for (scrollX, scrollY + 270).
     */
    public void drawPowerupSlot(Graphics g) {
        for(int i = spawns.size() - 1; i >= 0; i--) {
            int spawn[] = (int[])spawns.elementAt(i);
            switch(spawn[5]) {
            case 0:
                SpriteRenderer.queueImageSubRegion(75, spawn[0], spawn[1], 0, 0, 35, 14, 36, (byte)0, 2999);
                // With the scroll at 0, a pickup at (100, 200) moves by (48, -50) to (148, 150),
                // then by (36, -37). After six frames it is near its target but not always on it.
                int step0[] = computeStep(spawn[0], spawn[1], TileMap.scrollX + 320 - 25, TileMap.scrollY, 4);
                spawn[0] = spawn[0] + step0[0];
                spawn[1] = spawn[1] + step0[1];
                spawn[4]++;
                if(spawn[4] == 6) {
                    spawn[4] = 0;
                    addEffect(TileMap.scrollX + 320 - 40, TileMap.scrollY + 15, 11, 0);
                    spawns.removeElementAt(i);
                    score += 1000;
                    rocketCount++;
                }
                break;

            // A closed crate (flag 0) falls 2 pixels a frame and drifts sideways by
            // randomRange(-3, 3), that is -3 to 2 pixels. Once checkPickups sets the flag, it
            // counts frames in [4] and is drawn only on even counts, so it blinks. On count 5 it
            // is replaced by a 27 by 29 pickup of type value, with value -1.
            case 1:
                if(spawn[6] == 0) {
                    spawn[1] = spawn[1] + 2;
                    spawn[0] = spawn[0] + randomRange(-3, 3);
                    SpriteRenderer.queueImageSubRegion(74, spawn[0], spawn[1], 6, 37, 27, 33, 36, (byte)0, 499);
                    SpriteRenderer.queueImageSubRegion(74, spawn[0] - 5, spawn[1] - 17, 0, 0, 39, 38, 36, (byte)0, 499);
                    break;
                }
                spawn[4]++;
                if(spawn[4] % 2 == 0) {
                    SpriteRenderer.queueImageSubRegion(74, spawn[0], spawn[1], 10, 33, 20, 17, 36, (byte)0, 499);
                    SpriteRenderer.queueImageSubRegion(74, spawn[0] - 10, spawn[1] - 17, 0, 0, 40, 33, 36, (byte)0, 499);
                }
                if(spawn[4] == 5) {
                    addSpawn(spawn[0], spawn[1], 27, 29, 0, spawn[7], 0, -1);
                    spawns.removeElementAt(i);
                }
                break;

            case 2:
                SpriteRenderer.queueImageSubRegion(75, spawn[0], spawn[1], 0, 14, 35, 14, 36, (byte)0, 4999);
                int step2[] = computeStep(spawn[0], spawn[1], TileMap.scrollX + 320 - 25, TileMap.scrollY, 4);
                spawn[0] = spawn[0] + step2[0];
                spawn[1] = spawn[1] + step2[1];
                spawn[4]++;
                if(spawn[4] == 6) {
                    spawn[4] = 0;
                    addEffect(TileMap.scrollX + 320 - 40, TileMap.scrollY + 15, 11, 0);
                    spawns.removeElementAt(i);
                    score += 500;
                    lives++;
                }
                break;

            case 3:
                SpriteRenderer.queueImageSubRegion(75, spawn[0], spawn[1], 0, 28, 35, 14, 36, (byte)0, 4999);
                int step3[] = computeStep(spawn[0], spawn[1], TileMap.scrollX + 320 - 25, TileMap.scrollY, 4);
                spawn[0] = spawn[0] + step3[0];
                spawn[1] = spawn[1] + step3[1];
                spawn[4]++;
                if(spawn[4] == 6) {
                    spawn[4] = 0;
                    addEffect(TileMap.scrollX + 320 - 40, TileMap.scrollY + 15, 11, 0);
                    spawns.removeElementAt(i);
                    score += 200;
                    rocketCount++;
                }
                break;

            case 4:
                drawCounter(spawn[0], spawn[1], 1);
                int step4[] = computeStep(spawn[0], spawn[1], TileMap.scrollX, TileMap.scrollY + 240 + 30, 4);
                spawn[0] = spawn[0] + step4[0];
                spawn[1] = spawn[1] + step4[1];
                spawn[4]++;
                if(spawn[4] == 6) {
                    spawn[4] = 0;
                    addEffect(TileMap.scrollX + 7, TileMap.scrollY - 2, 11, 0);
                    spawns.removeElementAt(i);
                    player.setForm(1);
                }
                break;

            case 5:
                drawCounter(spawn[0], spawn[1], 2);
                int step5[] = computeStep(spawn[0], spawn[1], TileMap.scrollX, TileMap.scrollY + 240 + 30, 4);
                spawn[0] = spawn[0] + step5[0];
                spawn[1] = spawn[1] + step5[1];
                spawn[4]++;
                if(spawn[4] == 6) {
                    spawn[4] = 0;
                    spawns.removeElementAt(i);
                    player.setForm(2);
                }
                break;

            case 6:
                drawCounter(spawn[0], spawn[1], 4);
                int step6[] = computeStep(spawn[0], spawn[1], TileMap.scrollX, TileMap.scrollY + 240 + 30, 4);
                spawn[0] = spawn[0] + step6[0];
                spawn[1] = spawn[1] + step6[1];
                spawn[4]++;
                if(spawn[4] == 6) {
                    spawn[4] = 0;
                    spawns.removeElementAt(i);
                    player.setForm(4);
                }
                break;

            // Types 7 and 8 share image 73. Type 7 uses the 25-pixel clip at x 0 and refills
            // energy to maxEnergy. Type 8 uses the 18-pixel clip at x 25 and adds half of
            // maxEnergy.
            case 7:
            case 8:
                SpriteRenderer.queueImageSubRegion(73, spawn[0], spawn[1], spawn[5] != 7 ? 25 : 0, 0, spawn[5] != 7 ? 18 : 25, 22, 36, (byte)0, 4999);
                int step8[] = computeStep(spawn[0], spawn[1], TileMap.scrollX, TileMap.scrollY + 240 + 30, 4);
                spawn[0] = spawn[0] + step8[0];
                spawn[1] = spawn[1] + step8[1];
                spawn[4]++;
                if(spawn[4] == 6) {
                    spawn[4] = 0;
                    spawns.removeElementAt(i);
                    // With maxEnergy 100 and energy 70, type 8 gives 70 + 50 = 120, which is
                    // clamped back to 100 below.
                    if(spawn[5] == 7)
                        player.energy = player.maxEnergy;
                    else
                        player.energy += player.maxEnergy / 2;
                    if(player.energy > player.maxEnergy)
                        player.energy = player.maxEnergy;
                }
                break;

            // Score pops draw their amount with image 64 and add that same amount to score: 30,
            // 50, 60, 80 or 100 for types 9 to 13.
            case 9:
                drawNumber((byte)64, 30, spawn[0], spawn[1], 10, 13, 36, 4999);
                int step9[] = computeStep(spawn[0], spawn[1], TileMap.scrollX + 320 - 25, TileMap.scrollY, 4);
                spawn[0] = spawn[0] + step9[0];
                spawn[1] = spawn[1] + step9[1];
                spawn[4]++;
                if(spawn[4] == 6) {
                    spawn[4] = 0;
                    addEffect(TileMap.scrollX + 320 - 40, TileMap.scrollY + 15, 11, 0);
                    spawns.removeElementAt(i);
                    score += 30;
                }
                break;

            case 10:
                drawNumber((byte)64, 50, spawn[0], spawn[1], 10, 13, 36, 4999);
                int step10[] = computeStep(spawn[0], spawn[1], TileMap.scrollX + 320 - 25, TileMap.scrollY, 4);
                spawn[0] = spawn[0] + step10[0];
                spawn[1] = spawn[1] + step10[1];
                spawn[4]++;
                if(spawn[4] == 6) {
                    spawn[4] = 0;
                    addEffect(TileMap.scrollX + 320 - 40, TileMap.scrollY + 15, 11, 0);
                    spawns.removeElementAt(i);
                    score += 50;
                }
                break;

            case 11:
                drawNumber((byte)64, 60, spawn[0], spawn[1], 10, 13, 36, 4999);
                int step11[] = computeStep(spawn[0], spawn[1], TileMap.scrollX + 320 - 25, TileMap.scrollY, 4);
                spawn[0] = spawn[0] + step11[0];
                spawn[1] = spawn[1] + step11[1];
                spawn[4]++;
                if(spawn[4] == 6) {
                    spawn[4] = 0;
                    addEffect(TileMap.scrollX + 320 - 40, TileMap.scrollY + 15, 11, 0);
                    spawns.removeElementAt(i);
                    score += 60;
                }
                break;

            case 12:
                drawNumber((byte)64, 80, spawn[0], spawn[1], 10, 13, 36, 4999);
                int step12[] = computeStep(spawn[0], spawn[1], TileMap.scrollX + 320 - 25, TileMap.scrollY, 4);
                spawn[0] = spawn[0] + step12[0];
                spawn[1] = spawn[1] + step12[1];
                spawn[4]++;
                if(spawn[4] == 6) {
                    spawn[4] = 0;
                    addEffect(TileMap.scrollX + 320 - 40, TileMap.scrollY + 15, 11, 0);
                    spawns.removeElementAt(i);
                    score += 80;
                }
                break;

            case 13:
                drawNumber((byte)64, 100, spawn[0], spawn[1], 10, 13, 36, 4999);
                int step13[] = computeStep(spawn[0], spawn[1], TileMap.scrollX + 320 - 25, TileMap.scrollY, 4);
                spawn[0] = spawn[0] + step13[0];
                spawn[1] = spawn[1] + step13[1];
                spawn[4]++;
                if(spawn[4] == 6) {
                    spawn[4] = 0;
                    addEffect(TileMap.scrollX + 320 - 40, TileMap.scrollY + 15, 11, 0);
                    spawns.removeElementAt(i);
                    score += 100;
                }
                break;

            default:
                break;
            }
        }

    }

    /**
     * Gives one step toward the target by integer division, truncating toward zero. With divisor
     * 4, going from (100, 200) to (295, 0) gives (48, -50). When both parts truncate to 0, meaning
     * the target is within divisor - 1 pixels on each axis, it returns (10, 10) instead. The
     * callers here therefore end a flight by counting six steps, not by testing arrival.
     */
    public static int[] computeStep(int fromX, int fromY, int toX, int toY, int divisor) {
        int step[] = new int[2];
        step[0] = (toX - fromX) / divisor;
        step[1] = (toY - fromY) / divisor;
        if(step[0] == 0 && step[1] == 0) {
            step[0] = 10;
            step[1] = 10;
        }
        return step;
    }

    /**
     * Advances every queued effect by one frame per call. Each record is {x, y, step, type,
     * direction}: the type picks a clip table and often a sequence of clip indices, and step
     * indexes it and advances by one. Most types remove the record when step reaches their
     * sequence length. Walking from the end keeps removals in place. Effects added during the
     * pass, such as the blast created when a type-17 effect ends, land past index i and are first
     * drawn next frame.
     */
    public void updateEffects(Graphics g) {
        for(int i = effects.size() - 1; i >= 0; i--) {
            int effect[] = (int[])effects.elementAt(i);
            int defaultImage = -1;
            byte defaultSequence[] = null;
            Object defaultClips[] = null;
            byte defaultOffsetY[] = null;
            byte defaultOffsetX[] = null;
            byte defaultMirroredX[] = null;
            switch(effect[3]) {
            case 0:
            {
                // Type 0 draws only its first clip, for 10 frames. updateLasers and updateJumpers
                // place it at the view centre when a shot completes.
                short clips[][] = {
                    {0, 0, 105, 90}, {0, 92, 91, 68}, {0, 163, 60, 59}
                };
                SpriteRenderer.queueImageShorts(60, effect[0], effect[1], clips[0], 3, (byte)0, 50);
                effect[2]++;
                if(effect[2] == 10)
                    effects.removeElementAt(i);
                break;
            }

            case 1:
            {
                short clips[][] = {
                    {0, 0, 91, 45}, {0, 46, 74, 41}, {0, 86, 63, 38}
                };
                byte sequence[] = {0, 1, 2};
                // Type 1, played by updateKnife, shows its three clips one per frame, with the
                // sort value tied to y plus 2222.
                SpriteRenderer.queueImageShorts(81, effect[0], effect[1], clips[sequence[effect[2]]], 36, (byte)0, effect[1] + 2222);
                effect[2]++;
                if(effect[2] >= sequence.length)
                    effects.removeElementAt(i);
                break;
            }

            case 2:
            {
                short clips[][] = {
                    {0, 0, 96, 35}, {0, 36, 96, 38}, {0, 73, 102, 33}
                };
                // Repeating each index holds every clip for two frames, so three clips last six
                // frames.
                byte sequence[] = {0, 0, 1, 1, 2, 2};
                SpriteRenderer.queueImageShorts(12, effect[0], effect[1], clips[sequence[effect[2]]], 36, (byte)0, effect[1] + 2222);
                effect[2]++;
                if(effect[2] >= sequence.length)
                    effects.removeElementAt(i);
                break;
            }

            case 5:
            {
                short clips[][] = {
                    {0, 16, 47, 39}, {46, 0, 42, 55}, {88, 0, 42, 55}, {129, 12, 34, 43}, {162, 7, 25, 47}
                };
                byte sequence[] = {0, 1, 2, 3, 4};
                byte offsetX[] = {-15, -11, -12, -6, -6};
                byte offsetY[] = {0, -3, -7, -20, -20};
                // Each of the five frames has its own shift; frame 3, for example, draws clip 3 at
                // (x - 6, y - 20).
                SpriteRenderer.queueImageShorts(18, effect[0] + offsetX[effect[2]], effect[1] + offsetY[effect[2]], clips[sequence[effect[2]]], 0x20 | 4, (byte)0, 2222);
                effect[2]++;
                if(effect[2] == sequence.length)
                    effects.removeElementAt(i);
                break;
            }

            case 8:
                // Types 8 and 9 are single-frame sparks, queued once and removed in the same call.
                SpriteRenderer.queueImageRegion(63, effect[0], effect[1], 3, (byte)0, 50);
                effects.removeElementAt(i);
                break;

            case 9:
                SpriteRenderer.queueImageRegion(62, effect[0], effect[1], 3, (byte)0, 50);
                effects.removeElementAt(i);
                break;

            case 11:
            {
                short clips[][] = {
                    {0, 0, 10, 12}, {10, 0, 16, 20}, {26, 0, 20, 25}, {0, 21, 20, 19}
                };
                // drawPowerupSlot adds type 11 where a pickup is collected. Its sequence skips
                // clip 2, showing clips 0, 1 and 3 with the matching offsets.
                byte sequence[] = {0, 1, 3};
                byte offsetX[] = {0, -4, -5};
                byte offsetY[] = {0, 3, 4};
                SpriteRenderer.queueImageShorts(77, effect[0] + offsetX[effect[2]], effect[1] + offsetY[effect[2]], clips[sequence[effect[2]]], 36, (byte)0, 6000);
                effect[2]++;
                if(effect[2] == sequence.length)
                    effects.removeElementAt(i);
                break;
            }

            case 12:
            {
                byte sequence[] = {0, 1, 2};
                // Type 12 cuts its frames side by side from image 104, 20 pixels apart, so step 2
                // uses x 40. Type 14 below uses the row at y 22 with 22-pixel spacing, so its step
                // 2 cuts at x 44.
                SpriteRenderer.queueImageSubRegion(104, effect[0], effect[1], effect[2] * 20, 0, 20, 22, 33, (byte)0, 60);
                effect[2]++;
                if(effect[2] == sequence.length)
                    effects.removeElementAt(i);
                break;
            }

            case 13:
                break;

            case 14:
            {
                byte sequence[] = {0, 1, 2};
                SpriteRenderer.queueImageSubRegion(104, effect[0], effect[1], effect[2] * 22, 22, 20, 22, 33, (byte)0, 60);
                effect[2]++;
                if(effect[2] == sequence.length)
                    effects.removeElementAt(i);
                break;
            }

            case 15:
            {
                short clips[][] = {
                    {0, 0, 43, 52}, {44, 0, 41, 55}, {86, 0, 34, 57}, {0, 52, 34, 57},
                    {36, 56, 35, 35}, {72, 58, 34, 28}, {36, 92, 32, 24}, {73, 88, 32, 24}
                };
                byte sequence[] = {
                    0, 0, 1, 1, 2, 2, 3, 3, 4, 4,
                    4, 5, 5, 6, 6, 7, 7, 7
                };
                // For the first eight steps (sequence index below 4), the effect slides
                // randomRange(4, 8) times direction [4] per frame, that is 4 to 7 pixels.
                // Direction -1 moves it left, and 0 keeps it in place. From index 4 on, offsetY
                // lowers the clips by up to 28 pixels.
                if(sequence[effect[2]] < 4)
                    effect[0] += randomRange(4, 8) * effect[4];
                byte offsetY[] = {0, 0, 0, 0, 17, 24, 28, 28};
                SpriteRenderer.queueImageShorts(25, effect[0], effect[1] + offsetY[sequence[effect[2]]], clips[sequence[effect[2]]], 36, (byte)0, effect[1]);
                effect[2]++;
                if(effect[2] == sequence.length)
                    effects.removeElementAt(i);
                break;
            }

            case 16:
            {
                int clips[][] = {
                    {0, 0, 26, 42}, {27, 0, 87, 61}, {0, 61, 75, 63},
                    {77, 61, 79, 54}, {0, 123, 68, 33}, {77, 117, 78, 38}
                };
                byte sequence[] = {0, 1, 2, 3, 4, 5};
                byte offsetX[] = {0, -18, -12, -12, -12, -9};
                byte offsetY[] = {0, 0, 0, -11, -32, -38};
                // On steps 0 and 3, every sprite takes 200 of kind 1 through takeHit. A single
                // type-16 effect therefore strikes each sprite twice over its six frames; this is
                // where the damage of updateC4Blast and of each type-17 landing comes from.
                if(effect[2] == 0 || effect[2] == 3)
                {
                    for(int s = 0; s < sprites.size(); s++)
                        ((Camera)sprites.elementAt(s)).takeHit(200, 1);

                }
                switch(sequence[effect[2]])
                {
                case 0:
                    // The first frame draws clip 0 plus a copy with transform 1, placed clip 0's
                    // width (26 pixels) to the right.
                    SpriteRenderer.queueImageInts(16, effect[0] + offsetX[sequence[effect[2]]], effect[1] + offsetY[sequence[effect[2]]], clips[0], 36, (byte)0, 2222);
                    SpriteRenderer.queueImageInts(16, effect[0] + clips[0][2] + offsetY[sequence[effect[2]]], effect[1] + offsetY[sequence[effect[2]]], clips[0], 36, (byte)1, 2222);
                    break;

                case 1:
                case 2:
                    SpriteRenderer.queueImageInts(16, effect[0] + offsetX[sequence[effect[2]]], effect[1] + offsetY[sequence[effect[2]]], clips[sequence[effect[2]]], 36, (byte)0, 2222);
                    break;

                case 3:
                    SpriteRenderer.queueImageInts(16, effect[0] + offsetX[3], effect[1] + offsetY[3], clips[sequence[effect[2]]], 36, (byte)0, 2222);
                    break;

                case 4:
                case 5:
                    SpriteRenderer.queueImageInts(16, effect[0] + offsetX[sequence[effect[2]]], effect[1] + offsetY[sequence[effect[2]]], clips[sequence[effect[2]]], 36, (byte)0, 2222);
                    break;

                default:
                    break;
                }
                effect[2]++;
                if(effect[2] == sequence.length)
                    effects.removeElementAt(i);
                break;
            }

            case 17:
            {
                short clips[][] = {
                    {0, 0, 10, 18}, {10, 0, 12, 18}, {22, 0, 12, 18}
                };
                byte sequence[] = {
                    1, 0, 2, 0, 1, 0, 2, 0, 1, 0,
                    2, 0, 1, 0
                };
                // The offsets run from (52, -127) down to (0, 0) over 14 frames, so the sprite
                // descends 127 pixels onto (x, y) while closing 52 pixels from the right, cycling
                // clips 1, 0, 2, 0. On its last frame it adds a type-16 effect at x + 5, which
                // deals the damage.
                byte offsetX[] = {
                    52, 48, 44, 40, 36, 32, 28, 24, 20, 16,
                    12, 8, 4, 0
                };
                byte offsetY[] = {
                    -127, -120, -110, -100, -90, -80, -70, -60, -50, -40,
                    -30, -20, -10, 0
                };
                SpriteRenderer.queueImageShorts(13, effect[0] + offsetX[effect[2]], effect[1] + offsetY[effect[2]], clips[sequence[effect[2]]], 36, (byte)0, effect[1]);
                effect[2]++;
                if(effect[2] >= sequence.length)
                {
                    addEffect(effect[0] + 5, effect[1], 16, 0);
                    effects.removeElementAt(i);
                }
                break;
            }

            case 18:
            {
                short clips[][] = {
                    {0, 0, 20, 22}, {20, 0, 29, 25}, {49, 0, 34, 29},
                    {83, 2, 46, 39}, {0, 29, 50, 53}, {50, 42, 53, 53}
                };
                // updateLeftShots creates type 18 when a shot touches the player. It holds clip 0
                // for two frames, then shows clips 1 to 4.
                byte sequence[] = {0, 0, 1, 2, 3, 4};
                SpriteRenderer.queueImageShorts(14, effect[0], effect[1], clips[sequence[effect[2]]], 3, (byte)0, effect[1] + 2222);
                effect[2]++;
                if(effect[2] >= sequence.length)
                    effects.removeElementAt(i);
                break;
            }

            case 19:
            {
                short clips[][] = {
                    {0, 0, 20, 23}, {0, 23, 36, 38}, {35, 0, 43, 51}, {80, 0, 42, 49}, {120, 0, 19, 46}
                };
                byte sequence[] = {0, 1, 2, 3, 4, 4};
                SpriteRenderer.queueImageShorts(15, effect[0], effect[1], clips[sequence[effect[2]]], 36, (byte)0, effect[1] + 2222);
                effect[2]++;
                if(effect[2] >= sequence.length)
                    effects.removeElementAt(i);
                break;
            }

            case 22:
            {
                short clips[][] = {
                    {0, 0, 34, 42}, {35, 0, 33, 44}, {69, 0, 27, 46}, {0, 43, 28, 46},
                    {29, 44, 28, 28}, {58, 47, 27, 22}, {59, 72, 25, 19}, {31, 73, 25, 19}
                };
                byte sequence[] = {
                    0, 0, 1, 1, 2, 2, 3, 3, 4, 4,
                    4, 5, 5, 6, 6, 7, 7, 7
                };
                if(sequence[effect[2]] < 4)
                    effect[0] += randomRange(4, 8) * effect[4];
                byte offsetY[] = {0, 0, 0, 0, 14, 20, 23, 23};
                SpriteRenderer.queueImageShorts(26, effect[0], effect[1] + offsetY[sequence[effect[2]]], clips[sequence[effect[2]]], 36, (byte)0, effect[1]);
                effect[2]++;
                if(effect[2] == sequence.length)
                    effects.removeElementAt(i);
                break;
            }

            default:
                SpriteRenderer.queueImageShorts(defaultImage, effect[0] + (effect[4] == 0 ? defaultOffsetX[effect[2]] : defaultMirroredX[effect[2]]), effect[1] + defaultOffsetY[effect[2]], (short[])defaultClips[defaultSequence[effect[2]]], 0x20 | 4, effect[4] == 0 ? (byte)0 : (byte)1, 50);
                effect[2]++;
                if(effect[2] == defaultSequence.length)
                    effects.removeElementAt(i);
                break;
            }
        }

    }

    /**
     * Appends {x, y, 0, type, direction} to the shared effects list. Step starts at 0, so
     * updateEffects plays the type from its first frame. Being static, it can be called from any
     * class.
     */
    public static void addEffect(int x, int y, int type, int direction) {
        effects.addElement(new int[] {
            x, y, 0, type, direction
        });
    }

    /**
     * Appends a 9-slot int record to the given list; the shot methods read its slots by position.
     * For example, updateJumpers uses [0] x, [1] y, [2] active, [3] step, [4] clip, [5] and [6]
     * speeds, and [7] target x.
     */
    public void addToList(int v0, int v1, int v2, int v3, int v4, int v5, int v6, int v7, int v8, Vector vector) {
        int entry[] = new int[9];
        entry[0] = v0;
        entry[1] = v1;
        entry[2] = v2;
        entry[3] = v3;
        entry[4] = v4;
        entry[5] = v5;
        entry[6] = v6;
        entry[7] = v7;
        entry[8] = v8;
        vector.addElement(entry);
    }

    /**
     * Moves and draws the shots that finish on their own: leftShots as arcing jumpers and upShots
     * as lasers. Both lists must already exist, so handleEvent(3) has to run first.
     */
    public void updateTimeline() {
        updateJumpers(leftShots);
        updateLasers(upShots);
    }

    /**
     * Each laser keeps its age in [4] and its clip in [3]. From age 0 to 25 it rises 5 pixels a
     * frame through clips 0 to 4 (ages 0-4, 5-9, 10-15, 16-19, 20-25). From age 26 it falls 5
     * pixels a frame, alternating clip 5 on even ages and clip 6 on odd ones. After age 65 it is
     * removed, effect 0 appears at the view centre and the player takes 5 damage.
     */
    public void updateLasers(Vector vector) {
        int clips[][] = {
            {
                24, 45, 8, 9
            }, {
                40, 0, 8, 26
            }, {
                40, 26, 8, 33
            }, {
                32, 0, 8, 43
            }, {
                24, 0, 8, 44
            }, {
                14, 0, 10, 57
            }, {
                0, 0, 14, 61
            }
        };
        for(int i = vector.size() - 1; i >= 0; i--) {
            int laser[] = (int[])vector.elementAt(i);
            if(laser[4] < 5)
            {
                laser[3] = 0;
                laser[1] = laser[1] - 5;
            }
            if(laser[4] >= 5 && laser[4] < 10)
            {
                laser[3] = 1;
                laser[1] = laser[1] - 5;
            }
            if(laser[4] >= 10 && laser[4] <= 15)
            {
                laser[3] = 2;
                laser[1] = laser[1] - 5;
            }
            if(laser[4] > 15 && laser[4] < 20)
            {
                laser[3] = 3;
                laser[1] = laser[1] - 5;
            }
            if(laser[4] >= 20 && laser[4] <= 25)
            {
                laser[3] = 4;
                laser[1] = laser[1] - 5;
            }
            if(laser[4] > 25)
            {
                if(laser[4] % 2 == 0)
                    laser[3] = 5;
                else
                    laser[3] = 6;
                laser[1] = laser[1] + 5;
            }
            if(laser[4] > 65)
            {
                vector.removeElementAt(i);
                addEffect(TileMap.scrollX + 160, TileMap.scrollY + 120, 0, 0);
                player.applyDamage(5);
            }
            laser[4]++;
            SpriteRenderer.queueImageSubRegion(22, laser[0], laser[1], clips[laser[3]][0], clips[laser[3]][1], clips[laser[3]][2], clips[laser[3]][3], 36, (byte)0, 2400);
        }

    }

    /**
     * Flies each active jumper (flag [2] nonzero) on an arc toward x [7] and the absolute y 140.
     * On step 0 the speeds are computed from computeFrames, computeSpeedX and computeSpeedY. Each
     * later step adds [5] to x and [6] to y, then adds 1 to [6], a pull of one pixel per frame per
     * frame. When the step count reaches frames + 2, the jumper is removed, effect 0 appears at
     * the view centre and the player takes 5 damage.
     */
    public void updateJumpers(Vector vector) {
        byte clips[][] = {
            {
                0, 0, 14, 18
            }, {
                14, 0, 15, 10
            }, {
                15, 11, 12, 7
            }, {
                28, 10, 7, 8
            }
        };
        byte frameIndex[] = {
            3, 3, 3, 3, 3, 3, 2, 2, 2, 2,
            2, 2, 1, 1, 1, 1, 1, 1, 1, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0
        };
        byte jitter[][] = {
            {
                -2, -2, -1, -1
            }, {
                2, 2, 1, 1
            }
        };
        for(int i = vector.size() - 1; i >= 0; i--)
        {
            int jumper[] = (int[])vector.elementAt(i);
            // Entries with [2] = 0 are skipped and stay in the list.
            if(jumper[2] != 0)
            {
                // targetPos and targetY are scratch fields overwritten for every jumper; the y
                // target is always 140.
                targetPos = jumper[7];
                targetY = 140;
                // frames is recomputed on every call from the jumper's current x, so the end
                // threshold moves as it flies. With maxSpeed 5, a jumper 300 pixels away gets 300
                // / 5 + 1 = 61. Once it is under 100 pixels away the value is 23, so it ends as
                // soon as its step count reaches 25.
                byte frames = (byte)computeFrames(jumper[0], targetPos);
                // The clip comes from frameIndex by step: 3 for steps 0 to 5, 2 for 6 to 11, 1 for
                // 12 to 18 and 0 from 19. Past step 25 the index wraps to step % 25 + 1.
                jumper[4] = frameIndex[jumper[3] <= 25 ? jumper[3] : jumper[3] % 25 + 1];
                if(jumper[3] == 0)
                {
                    // From x 100 to 400 over 61 frames, the x speed is 300 / 61 = 4, under the cap
                    // of 5. For y from 200 to 140, computeSpeedY gives (3721 + 120) / 122 = 31,
                    // which is negated to -31.
                    jumper[5] = (short)computeSpeedX(jumper[0], targetPos, frames);
                    jumper[6] = (short)(computeSpeedY(jumper[1], targetY, frames) * -1);
                }
                // Limits the opening climb to 11 pixels per frame, so a jumper rises at most 11 +
                // 10 + ... + 1 = 66 pixels before it starts to fall.
                if(jumper[6] < -11)
                    jumper[6] = -11;
                if(jumper[3] > 0)
                {
                    jumper[0] = jumper[0] + jumper[5];
                    jumper[1] = jumper[1] + jumper[6];
                    jumper[6]++;
                }
                jumper[3]++;
                if(jumper[3] >= frames + 2)
                {
                    jumper = new int[9];
                    vector.removeElementAt(i);
                    addEffect(TileMap.scrollX + 160, TileMap.scrollY + 120, 0, 0);
                    player.applyDamage(5);
                    // A shake already running is not restarted, so overlapping landings do not
                    // lengthen it.
                    if(shakeTimer == 0)
                        shakeTimer = 5;
                }
                // Drawn with this method's own jitter: the x shift is -2, -2, -1 for steps 0 to 2,
                // then alternates -1 and -2 by the step % 2 + 1 indexing.
                SpriteRenderer.queueImageBytes(106, jumper[0] + jitter[0][jumper[3] <= 2 ? jumper[3] : jumper[3] % 2 + 1], jumper[1] + jitter[1][jumper[3] <= 2 ? jumper[3] : jumper[3] % 2 + 1], clips[jumper[4]], 36, (byte)0, 9999);
            }
        }

    }

    public void noopFrame() {
    }

    public void clearList(Vector vector) {
    }

    /**
     * Reads /dat/<name>: a two-byte big-endian count, then four bytes per entry. Each byte goes
     * through SpriteRenderer.toUnsigned and is stored as a short, giving count rows of four values
     * in the same layout as the inline clip tables here. On an IOException it prints the name and
     * returns what it has: null if the count was not read, otherwise the partly filled array.
     */
    public short[][] readShortTable(String name) {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/dat/" + name));
        short clips[][] = (short[][])null;
        try
        {
            int count = input.readShort();
            clips = new short[count][4];
            for(int k = 0; k < count; k++)
            {
                clips[k][0] = (short)SpriteRenderer.toUnsigned(input.readByte());
                clips[k][1] = (short)SpriteRenderer.toUnsigned(input.readByte());
                clips[k][2] = (short)SpriteRenderer.toUnsigned(input.readByte());
                clips[k][3] = (short)SpriteRenderer.toUnsigned(input.readByte());
            }

            input.close();
        }
        catch(IOException ioexception)
        {
            System.out.println("readClipData:" + name);
            ioexception.printStackTrace();
        }
        return clips;
    }

    /**
     * Uses the same layout as readShortTable but keeps each of the four bytes signed as read, so a
     * stored 200 comes back as -56.
     */
    public byte[][] readByteTable(String name) {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/dat/" + name));
        byte clips[][] = (byte[][])null;
        try
        {
            int count = input.readShort();
            clips = new byte[count][4];
            for(int k = 0; k < count; k++)
            {
                clips[k][0] = input.readByte();
                clips[k][1] = input.readByte();
                clips[k][2] = input.readByte();
                clips[k][3] = input.readByte();
            }

            input.close();
        }
        catch(IOException ioexception)
        {
            System.out.println("readClipData:" + name);
            ioexception.printStackTrace();
        }
        return clips;
    }

    /**
     * Reads a one-byte row count, which is signed and so allows at most 127 rows. Each row is an
     * unsigned length byte followed by that many bytes. Any exception is printed, and the array is
     * returned with unread rows left null.
     */
    public byte[][] readVariableTable(String name)
    {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/dat/" + name));
        byte rows[][] = (byte[][])null;
        try
        {
            rows = new byte[input.readByte()][];
            for(int i = 0; i < rows.length; i++)
            {
                rows[i] = new byte[SpriteRenderer.toUnsigned(input.readByte())];
                for(int j = 0; j < rows[i].length; j++)
                    rows[i][j] = input.readByte();

            }

            input.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return rows;
    }

    /**
     * Reads a one-byte frame count. Each frame is a byte n followed by n groups of five bytes, the
     * same five-value stride that drawSprites walks in its parts. A failure prints the name and
     * returns whatever was read.
     */
    public byte[][] readFrameTable(String name)
    {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/dat/" + name));
        byte frames[][] = (byte[][])null;
        try
        {
            int count = input.readByte();
            frames = new byte[count][];
            for(int i = 0; i < frames.length; i++)
            {
                frames[i] = new byte[input.readByte() * 5];
                for(int k = 0; k < frames[i].length; k++)
                    frames[i][k] = input.readByte();

            }

            byte pairs[][] = new byte[count][2];
            for(int i = 0; i < pairs.length; i++)
            {
                pairs[i][0] = input.readByte();
                pairs[i][1] = input.readByte();
            }

            input.close();
        }
        catch(Exception exception)
        {
            System.out.println("readFrameData_2:" + name);
        }
        return frames;
    }

    /**
     * Opens the game's record store into the static recordStore, creating it if absent as
     * openRecordStore(name, true) does. A failure is only printed.
     */
    private static void openRecords()
    {
        try
        {
            recordStore = RecordStore.openRecordStore("kbz", true);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Writes each GameCanvas.bestScores entry as a four-byte int, followed by the raw
     * levelUnlocked bytes. With 5 scores and 6 level flags, for example, the record is 26 bytes.
     * Opens the store first and closes it in the finally block; any other exception propagates to
     * the caller.
     */
    public void saveRecords() throws Exception {
        openRecords();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        for(int i = 0; i < GameCanvas.bestScores.length; i++)
            output.writeInt(GameCanvas.bestScores[i]);

        output.write(GameCanvas.levelUnlocked);
        byte record[] = bytes.toByteArray();
        bytes.close();
        output.close();
        try
        {
            // Record 1 holds every best score followed by the levelUnlocked bytes; on the first
            // save setRecord fails and the catch adds the record instead, which then becomes
            // record 1.
            recordStore.setRecord(1, record, 0, record.length);
        }
        catch(Exception exception)
        {
            recordStore.addRecord(record, 0, record.length);
        }
        finally
        {
            recordStore.closeRecordStore();
        }
    }

    /**
     * Opens the store. If it has no records, closes it and returns true, leaving the GameCanvas
     * defaults untouched. Otherwise it reads record 1, in the layout saveRecords writes, back into
     * bestScores and levelUnlocked and returns true. Any exception is printed and false is
     * returned.
     */
    public static boolean loadRecords() {
        openRecords();
        try
        {
            if(recordStore.getNumRecords() < 1)
            {
                recordStore.closeRecordStore();
                return true;
            }
            // Record 1 must hold at least bestScores.length ints; a shorter one makes readInt
            // throw, and the method then returns false.
            ByteArrayInputStream bytes = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream input = new DataInputStream(bytes);
            for(int i = 0; i < GameCanvas.bestScores.length; i++)
                GameCanvas.bestScores[i] = input.readInt();

            // Reads at most levelUnlocked.length bytes; a shorter record leaves the trailing
            // entries unchanged.
            input.read(GameCanvas.levelUnlocked);
            bytes.close();
            input.close();
            recordStore.closeRecordStore();
            return true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return false;
    }

    // draws only as many digits as the value has
    public static void drawNumber(byte imageId, int value, int x, int y, int digitWidth, int digitHeight, int anchor, int z)
    {
        // Digits are collected least significant first and drawn most significant first. 305 fills
        // {5, 0, 3} and draws 3, 0, 5 at x, x + spacing and x + 2 * spacing, each cut from the
        // strip at digit * digitWidth. The do-while still draws a single 0 for value 0, and ten
        // slots cover any int.
        int spacing = digitWidth + 2;
        int count = 0;
        int digits[] = new int[10];
        do
        {
            digits[count] = value % 10;
            value /= 10;
            count++;
        } while(value > 0);
        for(int d = 0; d < count; d++)
            SpriteRenderer.queueImageSubRegion(imageId, x + d * spacing, y, digits[count - 1 - d] * digitWidth, 0, digitWidth, digitHeight, anchor, (byte)0, z);

    }

    // always draws six digits, padded with zeros
    public static void drawDigits(byte imageId, int value, int x, int y, int digitWidth, int digitHeight, int anchor, int z)
    {
        // Fills the six places from the rightmost leftward, with digits digitWidth + 1 apart. 1234
        // draws as 001234, and only the lowest six digits of a larger value show: 1234567 appears
        // as 234567.
        int spacing = digitWidth + 1;
        int digits[] = new int[6];
        for(int d = digits.length - 1; d >= 0; d--)
        {
            digits[d] = value % 10;
            value /= 10;
            SpriteRenderer.queueImageSubRegion(imageId, x + d * spacing, y, digits[d] * digitWidth, 0, digitWidth, digitHeight, anchor, (byte)0, z);
        }

    }

    /**
     * Returns true with roughly percent-in-100 odds. The unsigned shift makes the random value
     * non-negative before % 100. percent is clamped to 99, so even 100 fails about once in 100,
     * and anything below 1 becomes 0 and never succeeds.
     */
    public static boolean chance(int percent)
    {
        if(percent > 99)
            percent = 99;
        if(percent < 1)
            percent = 0;
        return (random.nextInt() >>> 1) % 100 < percent;
    }

    /**
     * Gives 0 to bound - 1 for a positive bound, using the same non-negative shift as chance.
     */
    public static int randomBelow(int bound)
    {
        return (random.nextInt() >>> 1) % bound;
    }

    /**
     * Returns a value from the lower bound up to, but not including, the upper bound, whichever
     * order the arguments come in. (160, 240) gives 160 to 239, and (5, 2) gives 2 to 4; equal
     * bounds return that bound.
     */
    public static int randomRange(int low, int high)
    {
        if(high == low)
            return high;
        else if(high < low)
            return (random.nextInt() >>> 1) % (low - high) + high;
        else
            return (random.nextInt() >>> 1) % (high - low) + low;
    }

    /**
     * Gives the per-frame x speed that covers to - from in frames steps, truncated toward zero and
     * clamped to ±maxSpeed. 300 pixels over 61 frames gives 4; -600 over 61 gives -9, clamped to
     * -5.
     */
    public int computeSpeedX(int from, int to, int frames)
    {
        int speed = (to - from) / frames;
        if(speed > maxSpeed)
            speed = maxSpeed;
        if(speed < -maxSpeed)
            speed = -maxSpeed;
        return speed;
    }

    /**
     * Gives the starting climb speed for an arc whose downward speed the callers raise by one each
     * frame: (frames * frames - 2 * (to - from)) / (2 * frames). With updateC4Throw's 14 frames,
     * going from y 230 to 155 gives (196 + 150) / 28 = 12, and the caller negates it to start at
     * -12.
     */
    public int computeSpeedY(int from, int to, int frames)
    {
        return (frames * frames - (to - from) * 2) / (2 * frames);
    }

    /**
     * Gives the flight length in frames. A distance whose |d| / 20 is below maxSpeed (under 100
     * pixels with maxSpeed 5) takes a fixed 23 frames. Longer ones take |d| / maxSpeed + 1, so 300
     * pixels gives 61.
     */
    public int computeFrames(int from, int to)
    {
        int frames;
        if(Math.abs((to - from) / 20) < maxSpeed)
            frames = 23;
        else
            frames = Math.abs(to - from) / maxSpeed + 1;
        return frames;
    }

    /**
     * Queues one clip per five-value part. parts[p] picks the clip, parts[p + 1] is the x offset
     * (parts[p + 3] when mirrored), parts[p + 2] is the y offset, and parts[p + 4] is the
     * transform byte, whose lowest bit is flipped when mirrored.
     */
    public static void drawSprites(short imageId, short parts[], short clips[][], int x, int y, int layer, boolean mirrored, int z)
    {
        for(int p = 0; p < parts.length; p += 5)
            SpriteRenderer.queueImageShorts(imageId, x + parts[p + (!mirrored ? 1 : 3)], y + parts[p + 2], clips[parts[p]], 36, (byte)(mirrored ? parts[p + 4] ^ 1 : parts[p + 4]), z);

    }

    /**
     * Runs a timed sweep while bonusTimer is positive. Each call decrements the timer and queues
     * image 17 16 pixels further right. On every count divisible by three it adds a type-17 effect
     * at a random height 94 to 27 pixels above the view bottom. Starting from 30, the first effect
     * comes at count 27 at scrollX + 18, then count 24 at scrollX + 36, up to scrollX + 180 at
     * count 0. Each one lands as a type-16 blast that hits every sprite.
     */
    void updateBonus()
    {
        if(bonusTimer <= 0)
            return;
        bonusTimer--;
        SpriteRenderer.queueImageRegion(17, (TileMap.scrollX - 160) + (30 - bonusTimer) * 16, (TileMap.scrollY + TileMap.viewHeight) - 10, 36, (byte)0, 11);
        if(bonusTimer % 3 == 0)
            addEffect(TileMap.scrollX + (10 - bonusTimer / 3) * 18, (TileMap.scrollY + TileMap.viewHeight) - 94 + randomBelow(68), 17, 0);
    }

    /**
     * Moves each point one slot toward index 0, dropping the first. The last slot keeps its value,
     * so that point now appears twice.
     */
    public static void shiftHistory()
    {
        for(int i = 0; i < historyPoints.length - 1; i++)
        {
            historyPoints[i][0] = historyPoints[i + 1][0];
            historyPoints[i][1] = historyPoints[i + 1][1];
        }

    }

    public static void drawHistory(Graphics g)
    {
        shiftHistory();
        for(int i = 0; i < historyPoints.length; i++)
        {
            g.setColor(0xeeeeee);
            g.setClip(0, 0, 176, 208);
        }

    }

    /**
     * Runs while knifeActive is set, drawing image 80 along the bottom of the view. Steps 0 and 2
     * use clips 0 and 1 at 50 pixels left of centre, and step 4 uses clip 2 moved 110 pixels
     * right.
     */
    public void updateKnife()
    {
        if(!knifeActive)
            return;
        int clips[][] = {
            {
                0, 27, 120, 35
            }, {
                0, 62, 120, 42
            }, {
                0, 0, 50, 27
            }
        };
        int clipIndex[] = {
            0, 0, 1, 1, 2, 2
        };
        int offsetX[] = {
            0, 0, 0, 0, 110, 110
        };
        SpriteRenderer.queueImageInts(80, (TileMap.scrollX + 160) - 50 + offsetX[knifeStep], TileMap.scrollY + 240 - 10, clips[clipIndex[knifeStep]], 36, (byte)0, 555);
        // On step 4, if spawnPending has been set by a 120-frame spawn, effect 1 is played and
        // every sprite of kind2 34 or 35 has its health set to 0.
        if(knifeStep == 4 && spawnPending)
        {
            addEffect((TileMap.scrollX + 160) - 50, TileMap.scrollY + 240 - 10, 1, 0);
            for(int i = 0; i < sprites.size(); i++)
            {
                Camera camera = (Camera)sprites.elementAt(i);
                if(camera.kind2 == 34 || camera.kind2 == 35)
                    ((Camera)sprites.elementAt(i)).health = 0;
            }

        }
        // Advances two steps per call, so the knife shows clips at steps 0, 2 and 4 and ends after
        // three calls.
        knifeStep++;
        knifeStep++;
        if(knifeStep > clipIndex.length - 1)
        {
            knifeStep = 0;
            knifeActive = false;
        }
    }

    /**
     * Runs a timeline driven by blastStep, which updateC4Throw sets to 1 and paint advances once
     * per frame. Step 3 adds a type-16 blast at the target and a 20-tick shake. Step 8 adds two
     * more, 60 pixels either side of the view centre at y 155. Steps 13 to 19 scatter smaller
     * type-5 effects, and after step 35 blastStep returns to 0 and the timeline stops. Each
     * type-16 effect hits every sprite twice, so one throw deals six hits of 200.
     */
    public void updateC4Blast()
    {
        if(blastStep == 0)
        {
            return;
        } else
        {
            blastStep++;
            if(blastStep == 3)
            {
                addEffect(c4TargetX, c4TargetY, 16, 0);
                shakeTimer = 20;
            }
            if(blastStep == 8)
            {
                addEffect(TileMap.scrollX + 160 + 60, TileMap.scrollY + 155, 16, 0);
                addEffect((TileMap.scrollX + 160) - 60, TileMap.scrollY + 155, 16, 0);
            }
            if(blastStep == 13)
            {
                addEffect(TileMap.scrollX + 160 + 30, TileMap.scrollY + 155 + 40, 5, 0);
                addEffect((TileMap.scrollX + 160) - 20, TileMap.scrollY + 155 - 40, 5, 0);
            }
            if(blastStep == 15)
            {
                addEffect((TileMap.scrollX + 160) - 60, TileMap.scrollY + 155 + 23, 5, 0);
                addEffect(TileMap.scrollX + 160 + 60, TileMap.scrollY + 155 - 12, 5, 0);
            }
            if(blastStep == 17)
            {
                addEffect((TileMap.scrollX + 160) - 80, TileMap.scrollY + 155 + 23, 5, 0);
                addEffect(TileMap.scrollX + 160 + 80, TileMap.scrollY + 155 - 12, 5, 0);
            }
            if(blastStep == 19)
            {
                addEffect((TileMap.scrollX + 160) - 100, TileMap.scrollY + 155 + 23, 5, 0);
                addEffect(TileMap.scrollX + 160 + 100, TileMap.scrollY + 155 - 12, 5, 0);
                addEffect((TileMap.scrollX + 160) - 76, TileMap.scrollY + 155 + 88, 5, 0);
                addEffect(TileMap.scrollX + 160 + 88, TileMap.scrollY + 155 - 20, 5, 0);
            }
            if(blastStep > 35)
                blastStep = 0;
            return;
        }
    }

    /**
     * Moves the thrown charge while c4Throw[2] is set, using the layout {x, y, active, step, clip,
     * vx, vy}. The first call computes speeds toward view point (160, 155) over 14 frames. Later
     * calls add vx and vy, then add 1 to vy, so the charge rises and then falls. Calls 2 to 16
     * move it; on the 16th the record is reset, which clears [2] and ends the throw.
     */
    private void updateC4Throw()
    {
        if(c4Throw[2] == 0)
            return;
        byte clips[][] = {
            {
                58, 0, 8, 16
            }, {
                42, 0, 15, 14
            }, {
                23, 0, 20, 19
            }, {
                0, 0, 23, 20
            }
        };
        byte frameIndex[] = {
            0, 1, 2, 3
        };
        byte jitter[][] = {
            {
                -5, -5, -4, -3
            }, {
                5, 4, 4, 3
            }
        };
        int frames = 14;
        // The clip follows the step: 0, 1, 2, then alternating 2 and 1 from step 3 (3 % 2 + 1 = 2,
        // 4 % 2 + 1 = 1). The jitter below uses the same indexing.
        c4Throw[4] = frameIndex[c4Throw[3] <= 2 ? c4Throw[3] : c4Throw[3] % 2 + 1];
        if(c4Throw[3] == 0)
        {
            c4Throw[5] = (short)computeSpeedX(c4Throw[0], TileMap.scrollX + 160, frames);
            c4Throw[6] = (short)(computeSpeedY(c4Throw[1], TileMap.scrollY + 155, frames) * -1);
        }
        if(c4Throw[3] > 0)
        {
            c4Throw[0] += c4Throw[5];
            c4Throw[1] += c4Throw[6];
            c4Throw[6]++;
        }
        c4Throw[3]++;
        // When the arc ends, it is put on the target point and blastStep = 1 hands over to
        // updateC4Blast.
        if(c4Throw[3] >= frames + 2)
        {
            c4Throw[0] = c4TargetX;
            c4Throw[1] = c4TargetY;
            blastStep = 1;
            c4Throw = new short[9];
        }
        SpriteRenderer.queueImageBytes(27, c4Throw[0] + jitter[0][c4Throw[3] <= 2 ? c4Throw[3] : c4Throw[3] % 2 + 1], c4Throw[1] + jitter[1][c4Throw[3] <= 2 ? c4Throw[3] : c4Throw[3] % 2 + 1], clips[c4Throw[4]], 36, (byte)0, 9999);
    }

    /**
     * Shows the count built by addPower while powerupTimer runs, which lasts 25 paints after the
     * latest addPower. The digit image and size step up with the count: image 64 at 10 by 13 below
     * 10, 65 at 16 by 18 below 20, and 66 at 19 by 22 from 20. When the timer runs out the count
     * resets to 0, so only calls made within 25 paints of each other accumulate. The constructor's
     * level of 9 is cleared on the first paint, because powerupTimer starts at 0.
     */
    public void drawPowerup(int x, int y)
    {
        if(powerupTimer > 0)
        {
            powerupTimer--;
            if(powerupLevel < 10)
            {
                GameCanvas.drawDigits((byte)64, powerupLevel, x + 3, y + 5, 10, 13, 13, 20, 1000);
                SpriteRenderer.queueImageRegion(67, x + 20, y, 20, (byte)0, 1000);
            } else
            if(powerupLevel < 20)
            {
                GameCanvas.drawDigits((byte)65, powerupLevel, x - 17, y + 5, 16, 18, 17, 20, 1000);
                SpriteRenderer.queueImageRegion(68, x + 20, y, 20, (byte)0, 1000);
            } else
            {
                GameCanvas.drawDigits((byte)66, powerupLevel, x - 20, y + 5, 19, 22, 20, 20, 1000);
                SpriteRenderer.queueImageRegion(69, x + 20, y, 20, (byte)0, 1000);
            }
        } else
        {
            powerupLevel = 0;
        }
    }

    /**
     * Each call raises the count and restarts the 25-paint window; three calls inside that window
     * show 3.
     */
    public void addPower()
    {
        powerupLevel++;
        powerupTimer = 25;
    }

    /**
     * paint calls this with the bottom centre of the view. With triggerStep starting at 0, an
     * active trigger takes two calls. The first only advances the step. The second fills c4Throw
     * starting 14 pixels left of and 31 pixels above that point, fixes the blast target at view
     * point (160, 155), and clears the trigger.
     */
    void triggerAnim(int x, int y)
    {
        if(!triggerActive)
            return;
        // Arms the C4 arc on the first step and turns the trigger off on the next.
        if(triggerStep == 1)
        {
            c4Throw = new short[9];
            c4Throw[0] = (short)(x - 14);
            c4Throw[1] = (short)(y - 31);
            c4Throw[2] = 1;
            c4TargetX = (short)(TileMap.scrollX + 160);
            c4TargetY = (short)(TileMap.scrollY + 155);
        }
        triggerStep++;
        if(triggerStep >= 2)
        {
            triggerStep = 0;
            triggerActive = false;
        }
    }

    GameCanvas canvas;
    TileMap screen;
    Camera player;
    /**
     * Rows from loadLevelData; null until event 8 has run, and spawnForFrame scans it every
     * advanced frame.
     */
    int spawnTable[][];
    /**
     * Enemy shot lists of int[] records, null until handleEvent(3). leftShots holds the arcing
     * jumpers moved by updateJumpers, and upShots the lasers moved by updateLasers. All three
     * lists are tested against the player in updateLeftShots.
     */
    Vector leftShots;
    Vector rightShots;
    Vector upShots;
    Vector extraShots;
    /**
     * Live enemy Cameras. spawnForFrame adds them, tick updates them, cullSprites draws and
     * removes them, and an empty list lets checkWinLose end the level.
     */
    Vector sprites;
    /**
     * Level index: picks the timetable, the images, the scripted pickups and the end rule.
     */
    int state;
    static Random random = new Random();
    /**
     * Frames elapsed in the level. tick advances it only in canvas state 7, and handleEvent(3)
     * resets it. Every spawn and end timing compares against it.
     */
    static int frame = 0;
    static GameEngine instance;
    public static final byte MODE_IDLE = 0;
    public static final byte MODE_RUN = 1;
    public static final byte MODE_OVER = 2;
    /**
     * Set by each 120-frame spawn; gates the kind2 34 and 35 clear in updateKnife.
     */
    boolean spawnPending;
    int charCounter;
    byte difficulty;
    boolean hitFlag;
    /**
     * Ticks of screen shake left. updateC4Blast sets it to 20, and a landing jumper sets it to 5
     * when no shake is running.
     */
    static byte shakeTimer = 0;
    static int scoreTemp = 0;
    /**
     * Run totals changed by the pickups in drawPowerupSlot and reset by handleEvent(3).
     */
    static int score = 0;
    static int lives = 3;
    static int rocketCount = 3;
    /**
     * Paints left in the current form, counted down by drawHud while the player's kind2 is
     * nonzero.
     */
    int timeLeft;
    /**
     * Values 0 to 13, the same range as the pickup types that drawPowerupSlot handles.
     */
    public static final byte tableIdxA = 0;
    public static final byte tableIdxB = 1;
    public static final byte tableIdxC = 2;
    public static final byte tableIdxD = 3;
    public static final byte tableIdxE = 4;
    public static final byte tableIdxF = 5;
    public static final byte tableIdxG = 6;
    public static final byte tableIdxH = 7;
    public static final byte tableIdxI = 8;
    public static final byte tableIdxJ = 9;
    public static final byte tableIdxK = 10;
    public static final byte tableIdxL = 11;
    public static final byte tableIdxM = 12;
    public static final byte tableIdxN = 13;
    /**
     * Shared pickup records from addSpawn, drawn and resolved by drawPowerupSlot and touched
     * through checkPickups.
     */
    public static Vector spawns = new Vector();
    /**
     * Byte values from 0 to 24 that include each case label in updateEffects.
     */
    public static final byte effectA = 0;
    public static final byte effectB = 1;
    public static final byte effectC = 2;
    public static final byte effectD = 3;
    public static final byte effectE = 5;
    public static final byte effectF = 8;
    public static final byte effectG = 9;
    public static final byte effectH = 11;
    public static final byte effectI = 12;
    public static final byte effectJ = 13;
    public static final byte effectK = 14;
    public static final byte effectL = 15;
    public static final byte effectM = 16;
    public static final byte effectN = 17;
    public static final byte effectO = 18;
    public static final byte effectP = 19;
    public static final byte effectQ = 20;
    public static final byte effectR = 21;
    public static final byte effectS = 22;
    public static final byte effectT = 23;
    public static final byte effectU = 24;
    /**
     * Shared effect records {x, y, step, type, direction} from addEffect, played by updateEffects.
     */
    public static Vector effects = new Vector();
    boolean ready;
    static final int PERCENT_BASE = 100;
    static final int MAX_CHANCE = 99;
    boolean keyLatched;
    /**
     * Scratch target for the jumper being processed; updateJumpers overwrites both fields for
     * every jumper.
     */
    int targetPos;
    int targetY;
    static RecordStore recordStore;
    /**
     * Speed cap for computeSpeedX and the divisor in computeFrames; the constructor sets it to 5.
     */
    byte maxSpeed;

    /**
     * Typed to hold the byte[][] and short[][] results of the read*Table methods.
     */
    static byte carBigFrame[][];
    static byte carBigClip[][];
    static byte carSmallFrame[][];
    static byte enemy1BigFrame[][];
    static byte enemy1BigClip[][];
    static byte enemy1SmallFrame[][];
    static byte enemy2BigFrame[][];
    static byte enemy2BigClip[][];
    static byte enemy2SmallFrame[][];
    static byte enemy3BigFrame[][];
    static byte enemy3BigClip[][];
    static byte enemy3SmallFrame[][];
    static short carSmallClip[][];
    static byte enemy3SmallClip[][];
    static short enemy1SmallClip[][];
    static byte enemy4Frame[][];
    static byte enemy4Clip[][];
    static byte enemy5Frame[][];
    static byte enemy5Clip[][];
    static byte enemy6Frame[][];
    static byte enemy6Clip[][];
    static byte boss1Frame[][];
    static byte boss4Frame[][];
    static byte boss5Frame[][];
    static byte boss5Clip[][];
    static byte boss6Frame[][];
    static byte boss6Clip[][];
    static byte byteTable26[][];
    static byte byteTable27[][];
    static byte byteTable28[][];
    static short enemy2SmallClip[][];
    static byte byteTable29[][];
    static byte byteTable30[][];
    static byte byteTable31[][];
    static byte byteTable32[][];
    static byte byteTable33[][];
    static byte byteTable34[][];
    static byte byteTable35[][];
    static short boss1Clip[][];
    static byte byteTable36[][];
    static byte byteTable37[][];
    static byte byteTable38[][];
    static byte byteTable39[][];
    static byte byteTable40[][];
    static short boss4Clip[][];
    static byte byteTable41[][];
    static byte byteTable42[][];
    static byte byteTable43[][];
    static byte byteTable44[][];
    static byte byteTable45[][];
    static byte byteTable46[][];
    static byte byteTable47[][];
    static byte byteTable48[][];
    static byte byteTable49[][];

    /**
     * Countdown for updateBonus; the sweep runs while it is positive.
     */
    short bonusTimer;
    /**
     * Twenty {x, y} pairs that shiftHistory moves one slot toward the front.
     */
    static int historyPoints[][] = new int[20][2];
    /**
     * knifeActive starts updateKnife, and knifeStep moves 0, 2, 4 through it before both reset.
     */
    boolean knifeActive;
    int knifeStep;
    /**
     * 0 when idle; 1 to 35 while updateC4Blast runs its timeline.
     */
    int blastStep;
    /**
     * The 9-short throw record read by updateC4Throw; it is replaced with a zeroed array when a
     * throw ends, which clears its active slot.
     */
    short c4Throw[];
    /**
     * Blast point that triggerAnim sets at view point (160, 155); updateC4Blast places its first
     * type-16 effect there.
     */
    short c4TargetX;
    short c4TargetY;
    /**
     * powerupTimer counts the paints left to show the count in powerupLevel.
     */
    int powerupTimer;
    int powerupLevel;
    /**
     * triggerActive starts the two-call arming sequence in triggerAnim, and triggerStep counts
     * those calls.
     */
    byte triggerStep;
    boolean triggerActive;
    /**
     * Shared by the enemies: busy is cleared when a kind-34 or kind-35 drop ends its fall,
     * bossActive is held by the kind-19 instance that is winding up, rallyX is where kind 24
     * handed over to its kind-23 partner.
     */
    boolean busy;
    boolean bossActive;
    int rallyX;

}
