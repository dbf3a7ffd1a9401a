/*
 * Drives both the player-controlled avatar and every enemy kind as one entity type, chosen by
 * kind2: values 0 to 4 are player forms and larger values are enemy kinds. Each frame, onUpdate
 * handles death, refreshes hitbox sizes through loadFrameSize and hands off to a per-kind update
 * method. Each of those methods is a state machine on state, in which tickCount counts frames
 * since the last setType call and indexes frame tables into spriteFrame. draw then queues sprites
 * through SpriteRenderer from the same spriteFrame, kind2 and hitbox offsets. Player movement
 * comes in through onKey, handleInput and releaseKey, which set mode, while clampToView applies
 * mode and keeps the drawn position inside the view; all instances share the static game
 * reference.
 */
import java.util.Vector;

public final class Camera extends Entity
{
    /**
     * Builds the entity the engine controls directly. It stores engine in the static game field
     * that every instance reads, and leaves kind2 at 0, the first player form, with position and
     * state left for reset and setForm to set. The enemy constructor reads game.screen, so this
     * constructor must run before any enemy is built.
     */
    public Camera(GameEngine engine)
    {
        facingLeft2 = false;
        children = new Vector();
        hp = 4;
        invulnTimer = 0;
        dead = 0;
        idle = false;
        scrollSpeed = 2;
        drawX = 0;
        drawY = 0;
        frameIndex = 0;
        phase = 0;
        riseOffset = 0;
        offsetsX = null;
        offsetsY = null;
        randomDelay = 5;
        counter = 5;
        firstSpawn = true;
        busy = false;
        frameCursor = 0;
        dirY = 2;
        dirY2 = 2;
        // Each row is passed whole to queueImageShorts in draw, and loadFrameSize reads entries 2
        // and 3 as hitWidth and hitHeight. The draw offsets use rows in pairs per player form: 0
        // to 1 for form 0, 4 to 5 for form 1, 6 to 7 for form 2, 8 to 9 for form 3 and 10 to 11
        // for form 4, with the second row of a pair chosen when spriteFrame is 1.
        frameTable = new short[][] {
            { 0, 0, 21, 21 }, { 21, 2, 17, 17 }, { 0, 0, 42, 42 }, { 42, 0, 42, 42 }, { 0, 0, 42, 32 }, { 42, 0, 40, 32 }, { 0, 0, 29, 29 }, { 29, 4, 21, 21 }, { 0, 0, 42, 42 }, { 42, 0, 42, 42 }, 
            { 0, 0, 42, 42 }, { 42, 0, 42, 42 }
        };
        flagB = false;
        lives = 5;
        // Assigning the static field here changes the engine reference seen by every instance,
        // including enemies created before this call.
        game = engine;
    }

    /**
     * Puts the player back into state 10 with full health and energy and no held movement: mode 5
     * matches no case in applyMoveInput, so nothing moves until a direction key is pressed. When i
     * is 0 to 8 it also moves to the centre of the current view; with scrollX 640 and scrollY 0 it
     * lands at (800, 120). Any other i leaves x and y unchanged.
     */
    public void reset(int i)
    {
        mode = 5;
        // setType runs before state is assigned so that tickCount is cleared and prevState records
        // the state held before the reset. When kind2 is at most 4, setType adds no kill bonus.
        setType((byte)10);
        state = 10;
        attackPower = 10;
        idle = false;
        stateTimer = 0;
        invulnTimer = 0;
        hp = 4;
        switch(i)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            // 320 and 240 are the width and height this class uses for the visible area
            // throughout, so halving them gives the view centre.
            x = game.screen.scrollX + 320 / 2;
            y = game.screen.scrollY + 240 / 2;
            maxHealth = 200;
            break;
        }
        maxHealth = 100;
        health = 100;
        maxEnergy = 100;
        energy = 100;
        flagH = 0;
        flagE = 100;
        facing = true;
    }

    public void clearRange()
    {
    }

    // Walks a patrolling entity between patrolLeft and patrolLeft + patrolRange.
    public void updatePlatform(Entity entity, Entity other, int i)
    {
        // An entity with no health left stays where it is. Only state 25 walks; in every other
        // state the method returns without changing anything.
        if(entity.health <= 0)
            return;
        int centerX = entity.x + entity.boxW / 2;
        int otherCenterX = other.x + other.boxW / 2;
        switch(entity.state)
        {
        case 25:
            if(entity.facing)
            {
                // The turn happens on the frame the centre crosses a bound, and the entity does
                // not move on that frame. With patrolLeft 100 and patrolRange 60, it turns right
                // once its centre drops below 100 and turns left once the centre passes 160.
                if(centerX < entity.patrolLeft)
                    entity.facing = false;
                else
                {
                    moveHorizontally(entity, -entity.speed, 0);
                }
            } else
            if(centerX > entity.patrolLeft + entity.patrolRange)
                entity.facing = true;
            else
            {
                moveHorizontally(entity, entity.speed, 0);
            }
            break;
        }
    }

    /**
     * Probes the map one step ahead of the leading edge, 5 pixels above y. When dx is zero or
     * positive it tests the right edge (x + dx + boxW); otherwise it tests the left edge (x + dx).
     * With x 100, boxW 20 and dx 4, it tests column 124. A passable probe moves x by dx. A blocked
     * probe reverses facing, except in state 17, which keeps its direction.
     */
    public void moveHorizontally(Entity entity, int dx, int dy)
    {
        if(game.screen.isPassable(entity.x + dx + (dx >= 0 ? entity.boxW : 0), entity.y - 5))
            entity.x += dx;
        else
        if(entity.state != 17)
            entity.facing = !entity.facing;
    }

    /**
     * Steps the entity 13 pixels in the direction given by mode: 0 is up, 1 down, 2 left and 3
     * right. Any other mode, such as the 5 set by reset and updateIdleState, leaves it still. Each
     * bound is tested before the step, so the entity can end up as much as 12 pixels past the
     * 10-pixel margin. With scrollX 0 and x at -9, a left step gives -22, and later left steps are
     * refused.
     */
    public void applyMoveInput()
    {
        int i = 13;
        switch(mode)
        {
        case 0:
            if(y > game.screen.scrollY - 10)
                y -= i;
            break;

        case 1:
            if(y < game.screen.scrollY + 240 + 10)
                y += i;
            break;

        case 2:
            if(x > game.screen.scrollX - 10)
                x -= i;
            break;

        case 3:
            if(x < game.screen.scrollX + 320 + 10)
                x += i;
            break;
        }
    }

    /**
     * Called at the end of every player update. While GameCanvas.state is 7 and the view has not
     * reached the right end of the map, it scrolls the view right by scrollSpeed and carries x
     * along, so the player keeps its place on screen. It then applies the held move. Unless idle,
     * it copies x and y into renderX and renderY and clamps them to the view. With scrollX 100 and
     * hitWidth 42, renderX is held between 82 and 396.
     */
    public void clampToView(int i, int j)
    {
        // The limit is the map width in pixels minus the 320-pixel view, so automatic scrolling
        // stops once the map's right edge is shown. With 40 tiles of 16 pixels, it stops at
        // scrollX 320.
        if(game.screen.scrollX < game.screen.mapDims[0] * game.screen.tileWidth - 320 && GameCanvas.state == 7)
        {
            game.screen.scrollX += scrollSpeed;
            x += scrollSpeed;
        }
        applyMoveInput();
        // A dying player is idle, because onUpdate sets the flag on death. Returning here keeps
        // the -1000 render position that the state-7 branch of the player updates writes, so the
        // dead player is not drawn inside the view.
        if(idle)
            return;
        renderX = x;
        renderY = y;
        if(GameCanvas.state == 7)
        {
            // Form 2 clamps with a quarter of its width on the left and three quarters on the
            // right. With hitWidth 29 and scrollX 100, the bounds are 100 - 7 + 3 = 96 and 420 -
            // 21 - 3 = 396.
            if(kind2 == 2)
            {
                renderX = (short)Math.max(game.screen.scrollX - hitWidth / 4 + 3, renderX);
                renderX = (short)Math.min(renderX, (game.screen.scrollX + 320) - (hitWidth * 3) / 4 - 3);
            } else
            {
                renderX = (short)Math.max(game.screen.scrollX - hitWidth / 2 + 3, renderX);
                renderX = (short)Math.min(renderX, (game.screen.scrollX + 320) - hitWidth / 2 - 3);
            }
            // Vertically the sprite stays at least 30 pixels below the top of the view, and its
            // full hitHeight stays above the bottom edge.
            renderY = (short)Math.max(game.screen.scrollY + 30, renderY);
            renderY = (short)Math.min(renderY, (game.screen.scrollY + 240) - hitHeight);
        }
    }

    /**
     * Queues this frame's sprites. It must run after the update that set spriteFrame, frameCursor
     * and the render position for the same frame. Player forms draw from frameTable at renderX and
     * renderY. Enemies draw at x and y, shifted left by offsetRight when facing and by offsetLeft
     * otherwise, using the hitbox row for spriteFrame.
     */
    public void draw()
    {
        // Refreshes hitWidth and hitHeight, and for enemies the shape offsets, for the current
        // spriteFrame before the code below reads them.
        loadFrameSize();
        switch(kind2)
        {
        case 0:
        {
            // During state 10, an effect is added on ticks 1, 5, 9 and so on, 2 pixels right of
            // the sprite's centre and half its height above renderY.
            if(tickCount % 4 == 1 && state == 10)
                game.addEffect(renderX + hitWidth / 2 + 2, (renderY - hitHeight / 2) + 1, 14, 0);
            // frameCursor, which the player updates keep between 0 and 11, selects the shift added
            // to drawX and drawY, so both tables need 12 entries.
            byte shiftX[] = {
                19, 17, 15, 8, 7, 6, -1, -1, -1, 4, 
                -1, -1
            };
            byte shiftY[] = {
                0, 0, 0, 0, 1, 0, 0, 3, 1, 0, 
                0, 0
            };
            drawX += -shiftX[frameCursor];
            drawY += shiftY[frameCursor];
            // Here spriteFrame is 0 or 1, which picks row 0 or row 1 of frameTable.
            SpriteRenderer.queueImageShorts(0, renderX, renderY, frameTable[spriteFrame], 36, (byte)0, 5555);
            break;
        }

        case 1:
        {
            byte step = 20;
            // Each form keeps its rows at a fixed place in frameTable, so adding 4 turns
            // spriteFrame 0 or 1 into row 4 or 5. Because this changes spriteFrame itself, the
            // next player update must set spriteFrame back to 0 or 1 before draw runs again.
            spriteFrame += 4;
            if(tickCount % 4 == 1 && state == 10)
                game.addEffect(renderX + hitWidth / 2 + 2, (renderY - hitHeight / 2) + 1, 12, 0);
            // offsetsX is picked by tickCount parity, so the sprite shifts one pixel sideways on
            // alternate frames.
            offsetsX = new byte[]{
                0, 1
            };
            SpriteRenderer.queueImageShorts(4, renderX + offsetsX[tickCount % 2], renderY, frameTable[spriteFrame], 36, (byte)0, 5555);
            byte shiftX[] = {
                13, 14, 12, 15, 15, 13, 13, 13, 13, 23, 
                14, 13
            };
            byte shiftY[] = {
                0, 1, 2, 0, 1, 0, 0, 2, 1, 0, 
                0, 0
            };
            drawX += shiftX[frameCursor];
            drawY += shiftY[frameCursor];
            break;
        }

        case 2:
        {
            spriteFrame += 6;
            if(tickCount % 4 == 1 && state == 10)
            {
                // Form 2 emits two effects 19 pixels apart, at renderX + 10 and renderX + 29,
                // instead of one centred effect.
                game.addEffect(renderX + 8 + 2, (renderY - hitHeight / 2) + 1, 12, 0);
                game.addEffect((renderX + 19) + 8 + 2, (renderY - hitHeight / 2) + 1, 12, 0);
            }
            byte shiftX[] = {
                0, 0, 3, 4, 4, 7, 5, 3, 1, 14, 
                15, 23
            };
            byte shiftY[] = {
                0, 3, 2, -3, -2, -3, -2, -3, -3, -3, 
                -3, -3
            };
            drawX += shiftX[frameCursor];
            SpriteRenderer.queueImageShorts(1, renderX, renderY, frameTable[spriteFrame], 36, (byte)0, 5555);
            break;
        }

        case 3:
        {
            spriteFrame += 8;
            // Form 3 adds its effect on ticks 2, 6, 10 and so on, 10 pixels right of and 10 pixels
            // lower than the form-0 position. Its sprite is drawn 20 pixels right of renderX.
            if(tickCount % 4 == 2 && state == 10)
                game.addEffect(renderX + hitWidth / 2 + 10, (renderY - hitHeight / 2) + 10, 5, 0);
            SpriteRenderer.queueImageShorts(2, renderX + 20, renderY, frameTable[spriteFrame], 36, (byte)0, 5555);
            byte shiftX[] = {
                0, 0, 0, 0, -11, -14, -13, -3, -26, -29, 
                -24, -16
            };
            byte shiftY[] = {
                0, 1, 3, 0, 0, 1, 2, 0, 0, 1, 
                2, 0
            };
            drawX += shiftX[frameCursor];
            break;
        }

        case 4:
        {
            // The trail rows form pairs whose last two entries, width and height, grow from rows 0
            // to 1 up to rows 8 to 9. The loop below uses rows 0 to 7 and picks one row of each
            // pair by tickCount parity, so the pieces alternate between frames.
            int trail[][] = {
                { 7, 159, 17, 26 }, { 36, 159, 16, 26 }, { 5, 129, 19, 29 }, { 35, 127, 20, 31 }, { 3, 90, 22, 37 }, { 33, 91, 22, 36 }, { 2, 50, 24, 40 }, { 32, 49, 25, 41 }, { 0, 0, 30, 49 }, { 30, 1, 29, 48 }
            };
            spriteFrame += 10;
            // drawX and drawY are overwritten with the bottom centre of the view, which is where
            // the trail ends.
            drawX = game.screen.scrollX + 160;
            drawY = game.screen.scrollY + 240;
            SpriteRenderer.queueImageShorts(2, renderX, renderY, frameTable[spriteFrame], 36, (byte)0, 5555);
            int targetX = drawX;
            int targetY = drawY;
            int startX = renderX + hitWidth / 2;
            int startY = renderY - hitHeight / 2;
            // Eight trail sprites between the entity and the target, smaller towards the target.
            for(int l = 0; l < 8; l++)
                switch(l)
                {
                case 0:
                case 1:
                    // Each piece sits l/8 of the way from the entity's centre to the target, then
                    // moves 12 pixels left and 15 pixels down. With startX 200 and targetX 160,
                    // piece 4 lands at 200 - 40 * 4 / 8 - 12 = 168. Pieces 0 and 1, nearest the
                    // entity, use the largest pair the loop reaches, rows 6 and 7.
                    SpriteRenderer.queueImageInts(57, (startX - (startX - targetX) * l / 8) - 12, (startY - (startY - targetY) * l / 8) + 15, trail[6 + tickCount % 2], 36, (byte)0, 499);
                    break;

                case 2:
                case 3:
                    SpriteRenderer.queueImageInts(57, (startX - (startX - targetX) * l / 8) - 12, (startY - (startY - targetY) * l / 8) + 15, trail[4 + tickCount % 2], 36, (byte)0, 499);
                    break;

                case 4:
                case 5:
                    SpriteRenderer.queueImageInts(57, (startX - (startX - targetX) * l / 8) - 12, (startY - (startY - targetY) * l / 8) + 15, trail[2 + tickCount % 2], 36, (byte)0, 499);
                    break;

                case 6:
                case 7:
                    SpriteRenderer.queueImageInts(57, (startX - (startX - targetX) * l / 8) - 12, (startY - (startY - targetY) * l / 8) + 15, trail[tickCount % 2], 36, (byte)0, 499);
                    break;
                }
            break;
        }

        case 5:
            // An enemy skips drawing on frames where invulnTimer is odd. takeHit sets the timer to
            // 4 or 2 and onUpdate counts it down, so a hit enemy blinks.
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind5();
            // The strip is 4 pixels high, lies just below y and spans boxW plus both margins. The
            // frame parts are mirrored when facing is false, the direction in which most update
            // methods increase x.
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            SpriteRenderer.queueFrameParts((byte)44, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.enemy1BigClip, GameEngine.enemy1BigFrame[spriteFrame], y);
            // From tick 6 of state 9, an image is queued above the head on even ticks only, so it
            // flashes while the entity winds up.
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, y - boxH, 36, (byte)0, y);
            break;

        case 7:
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind7();
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            SpriteRenderer.queueFrameParts((byte)45, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.enemy1SmallClip, GameEngine.enemy1SmallFrame[spriteFrame], y);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, y - boxH, 36, (byte)0, y);
            break;

        case 8:
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind8();
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            SpriteRenderer.queueFrameParts((byte)47, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.enemy2SmallClip, GameEngine.enemy2SmallFrame[spriteFrame], y);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, y - boxH, 36, (byte)0, y);
            break;

        case 9:
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind8();
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            SpriteRenderer.queueFrameParts((byte)46, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.enemy2BigClip, GameEngine.enemy2BigFrame[spriteFrame], y);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, y - boxH, 36, (byte)0, y);
            break;

        case 10:
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind10();
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            SpriteRenderer.queueFrameParts((byte)49, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.enemy3SmallClip, GameEngine.enemy3SmallFrame[spriteFrame], y);
            // Kinds 10 and 11 centre this flash on boxW / 2 without the 6-pixel correction and
            // raise it 5 pixels higher than the other kinds do.
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2, (y - boxH) - 5, 36, (byte)0, y);
            break;

        case 11:
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind11();
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            SpriteRenderer.queueFrameParts((byte)48, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.enemy3BigClip, GameEngine.enemy3BigFrame[spriteFrame], y);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2, (y - boxH) - 5, 36, (byte)0, y);
            break;

        case 19:
        {
            // jets holds four image regions. Regions 0 and 1 alternate during state 9, and regions
            // 2 and 3 are used during state 10.
            int jets[][] = {
                { 0, 0, 9, 21 }, { 8, 0, 18, 38 }, { 25, 0, 26, 54 }, { 51, 0, 23, 54 }
            };
            // drawShadow draws this entity's health bar 55 pixels above y. It runs before the
            // blink test, so the bar stays visible on frames the body skips.
            drawShadow(x, y - 55);
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind19();
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            SpriteRenderer.queueFrameParts((byte)19, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.boss1Clip, GameEngine.boss1Frame[spriteFrame], y);
            if(state == 9)
            {
                // In state 9, frameIndex toggles between 0 and 1 every second tick. Each of the
                // two regions has its own offset from x and from y + drawOffsetY.
                if(tickCount % 2 == 0)
                {
                    frameIndex++;
                    if(frameIndex > 1)
                        frameIndex = 0;
                }
                if(frameIndex == 0)
                    SpriteRenderer.queueImageInts(58, x + 12 + (facing ? -offsetRight - 7 : -offsetLeft + 1), y + 7 + drawOffsetY, jets[frameIndex], 36, (byte)0, y);
                if(frameIndex == 1)
                    SpriteRenderer.queueImageInts(58, x + 12 + (facing ? -offsetRight - 7 : -offsetLeft), y + 17 + drawOffsetY, jets[frameIndex], 36, (byte)0, y);
                if(tickCount > 5 && tickCount % 2 == 0)
                    SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, (y - boxH) - 15, 36, (byte)0, y);
            }
            if(state == 10)
            {
                // In state 10 the jet image moves away below the body. riseOffset restarts at 0 on
                // the state's first tick and grows by 12 per draw up to 300, so it reaches the cap
                // after 25 draws.
                if(tickCount == 0)
                    riseOffset = 0;
                if(tickCount % 2 == 0)
                {
                    // frameIndex climbs from its state-9 value into the range 2 to 3 and then
                    // alternates between 2 and 3 every second tick.
                    frameIndex++;
                    if(frameIndex > 3)
                        frameIndex = 2;
                }
                riseOffset += 12;
                if(riseOffset > 300)
                    riseOffset = 300;
                SpriteRenderer.queueImageInts(58, x + 12 + (facing ? -offsetRight - 7 : -offsetLeft + 1), y + 35 + drawOffsetY + riseOffset, jets[frameIndex], 36, (byte)0, y);
            }
            break;
        }

        case 20:
            // Kind 20 draws only its health bar, 15 pixels right of x, and the state-9 flash. The
            // flash passes y + 2222 as its last argument instead of y.
            drawShadow(x + 15, y - 55);
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind20();
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6 + 10, (y - boxH) + 10, 36, (byte)0, y + 2222);
            break;

        case 21:
            drawShadow(x, y - 55);
            if(invulnTimer % 2 == 1)
                return;
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, y - boxH, 36, (byte)0, y);
            break;

        case 22:
            drawShadow(x, y - 55);
            if(invulnTimer % 2 == 1)
                return;
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, y - boxH, 36, (byte)0, y);
            break;

        case 23:
            drawShadow(x, y - 55);
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind23();
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            SpriteRenderer.queueFrameParts((byte)23, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.boss5Clip, GameEngine.boss5Frame[spriteFrame], y);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, y - boxH, 36, (byte)0, y);
            break;

        case 24:
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind24();
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            // Kind 24 places its frame parts at y + 1 rather than at y + drawOffsetY.
            SpriteRenderer.queueFrameParts((byte)24, x + (facing ? -offsetRight : -offsetLeft), y + 1, !facing, GameEngine.boss6Clip, GameEngine.boss6Frame[spriteFrame], y);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, y - boxH, 36, (byte)0, y);
            break;

        case 25:
            drawShadow(x + 15, y - 55);
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind25();
            // Kind 25 uses frame set 21, draws no strip, and passes y + 200 as the last argument
            // of its frame parts.
            SpriteRenderer.queueFrameParts((byte)21, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.boss4Clip, GameEngine.boss4Frame[spriteFrame], y + 200);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, (y - boxH) + 20, 36, (byte)0, y + 2222);
            break;

        case 30:
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind30();
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            SpriteRenderer.queueFrameParts((byte)50, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.enemy4Clip, GameEngine.enemy4Frame[spriteFrame], y);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, (y - boxH) - 5, 36, (byte)0, y);
            break;

        case 31:
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind31();
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            SpriteRenderer.queueFrameParts((byte)51, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.enemy5Clip, GameEngine.enemy5Frame[spriteFrame], y);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, (y - boxH) - 5, 36, (byte)0, y);
            break;

        case 32:
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind32();
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            SpriteRenderer.queueFrameParts((byte)30, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.carBigClip, GameEngine.carBigFrame[spriteFrame], y);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, (y - boxH) - 5, 36, (byte)0, y);
            break;

        case 33:
            if(invulnTimer % 2 == 1)
                return;
            setHitBoxKind32();
            SpriteRenderer.queueFilledEllipse(x + (facing ? -offsetRight : -offsetLeft), y + 1, boxW + offsetRight + offsetLeft, 4, y);
            SpriteRenderer.queueFrameParts((byte)32, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.carSmallClip, GameEngine.carSmallFrame[spriteFrame], y);
            if(state == 9 && tickCount > 5 && tickCount % 2 == 0)
                SpriteRenderer.queueImageRegion(5, x + boxW / 2 - 6, (y - boxH) - 5, 36, (byte)0, y);
            break;

        case 34:
            // Kind 34 does not test invulnTimer, so it never blinks. It also draws no strip, flash
            // or health bar.
            SpriteRenderer.queueFrameParts((byte)53, x + (facing ? -offsetRight : -offsetLeft), y + drawOffsetY, !facing, GameEngine.enemy6Clip, GameEngine.enemy6Frame[spriteFrame], y);
            break;
        }
    }

    /**
     * Runs once per frame before draw. offsetLeft, offsetRight, renderX and renderY are zeroed first, so
     * every per-kind update starts from clean offsets, and its closing renderX += x leaves renderX
     * equal to x.
     */
    public void onUpdate()
    {
        offsetLeft = 0;
        offsetRight = 0;
        // A state changed without setType is caught here: tickCount restarts at 0 on the first
        // frame the new state is seen. setType already records the new state in lastState, so a
        // state it set in the middle of a frame keeps the ticks counted since.
        if(lastState != state)
        {
            tickCount = 0;
            lastState = state;
        }
        renderX = 0;
        renderY = 0;
        // invulnTimer counts down by one per frame. takeHit and applyDamage ignore hits while it
        // is above zero.
        if(invulnTimer > 0)
            invulnTimer--;
        // Death is handled once per life. setType(7) moves the entity into state 7, which this
        // test excludes, and state 12, where the death animations end, is excluded too. Health is
        // floored at 0, so drawShadow never gets a negative width, and idle stops player input and
        // player rendering.
        if(state != 7 && state != 12 && health <= 0)
        {
            idle = true;
            health = 0;
            switch(kind2)
            {
            case 5:
            case 7:
                game.addSpawn(x, y, 20, 17, 0, 11, 1, 11);
                break;

            case 8:
            case 9:
                game.addSpawn(x, y, 20, 17, 0, 9, 1, 9);
                break;

            case 10:
            case 11:
                game.addSpawn(x, y, 20, 17, 0, 10, 1, 10);
                break;

            case 30:
                game.addSpawn(x, y, 20, 17, 0, 9, 1, 9);
                break;

            case 31:
                game.addSpawn(x, y, 20, 17, 0, 12, 1, 12);
                break;

            case 32:
            case 33:
                game.addSpawn(x, y, 20, 17, 0, 13, 1, 13);
                break;

            case 34:
            case 35:
                game.addSpawn(x, y, 20, 17, 0, 12, 1, 10);
                break;
            }
            // For enemy kinds, setType(7) also counts the kill, gives the player 5 energy and adds
            // the kill bonus. game.addPower then runs for every death handled here, player forms
            // included.
            setType((byte)7);
            game.addPower();
        }
        // The hitbox values are loaded before the update, so effect positions and the isInView
        // tests in the update use the current frame's margins and box.
        loadFrameSize();
        switch(kind2)
        {
        case 0:
        case 1:
        case 2:
            updatePlayer();
            break;

        case 3:
            updatePlayerKind3();
            break;

        case 4:
            updatePlayerKind4();
            break;

        case 5:
        case 7:
            updateWalk();
            break;

        case 8:
        case 9:
            updateJump();
            break;

        case 10:
        case 11:
            updateKind10();
            break;

        case 19:
            updateLeap();
            break;

        case 20:
            updateKind20();
            break;

        case 21:
            updateBoss();
            break;

        case 22:
            updateFly();
            break;

        case 23:
            updateRun();
            break;

        case 24:
            updateShoot();
            break;

        case 25:
            updateKind25();
            break;

        case 30:
            updateKind30();
            break;

        case 31:
            updateKind31();
            break;

        case 32:
        case 33:
            updateIdleSpin();
            break;

        case 34:
        case 35:
            updateFall();
            break;
        }
    }

    /**
     * State machine for kinds 5 and 7. Walking (25) lasts 20 ticks plus a random delay. Then, if
     * the entity is inside the middle band of the view, it either winds up (9, 20 ticks) and
     * strikes (10), or fires (13); both lead back to walking. State 7 is the death animation and
     * ends in 12.
     */
    public void updateWalk()
    {
        Object target = null;
        switch(state)
        {
        case 7:
        {
            // lastHitSource holds the source of the last takeHit. A value of 4 skips the death frames,
            // adds an effect with direction -1 when facing and 1 otherwise, and ends in state 12
            // at once.
            if(lastHitSource == 4)
            {
                if(kind2 == 5)
                    game.addEffect(x, y, 15, facing ? -1 : 1);
                else
                    game.addEffect(x, y, 22, facing ? -1 : 1);
                setType((byte)12);
                break;
            }
            // tickCount indexes frames directly, so the state has to end by the time tickCount
            // reaches frames.length; here both run out together at 11.
            byte frames[] = kind2 == 5 ? new byte[] {
                14, 14, 14, 15, 15, 15, 15, 16, 16, 16, 
                16
            } : new byte[] {
                9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 
                11
            };
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)12);
            break;
        }

        case 9:
            spriteFrame = (new byte[] {
                3, 4, 3, 4
            })[tickCount % 4];
            if(++tickCount == 20)
                setType((byte)10);
            break;

        case 10:
        {
            byte frames[] = {
                17, 17, 18, 18, 19, 19
            };
            // The strike lands once, on tick 3, and only while the entity is inside the view. It
            // adds an effect at the view centre, takes 10 from the player, and sets
            // game.shakeTimer to 10 only when it is 0, so overlapping strikes do not lengthen the
            // shake.
            if(tickCount == 3 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 10;
            }
            spriteFrame = frames[tickCount % 6];
            // After 5 ticks the entity goes back to walking.
            if(++tickCount == 5)
                setType((byte)25);
            break;
        }

        case 13:
        {
            byte frames[] = kind2 == 5 ? new byte[] {
                5, 5, 6, 6, 8, 8
            } : new byte[] {
                5, 5, 6, 6, 7, 7
            };
            spriteFrame = frames[tickCount];
            // The shot is added on the last frame of the state and goes into game.leftShots, aimed
            // at scrollX + 140, which is 20 pixels left of the view centre.
            if(tickCount == frames.length - 1)
                game.addToList(x + 10, y - 20, 1, 0, 0, 0, 0, (game.screen.scrollX + 320 / 2) - 20, 0, game.leftShots);
            if(++tickCount == frames.length)
                setType((byte)25);
            break;
        }

        case 25:
            spriteFrame = (new byte[] {
                0, 1, 2
            })[tickCount % 3];
            x += facing ? -speed : speed;
            // randomDelay is drawn on tick 1, well before the equality test below can match, so
            // each walk lasts 20 + randomDelay ticks.
            if(tickCount == 1)
                randomDelay = game.randomBelow(25);
            if(++tickCount == 20 + randomDelay)
            {
                // Attacks start only while x is more than 30 pixels inside the left edge and more
                // than 60 pixels inside the right edge: with scrollX 0, x must lie between 31 and
                // 259. Outside that band, setType(25) restarts the walk and a new delay is drawn.
                if(x > game.screen.scrollX + 30 && x < (game.screen.scrollX + 320) - 60)
                {
                    if(game.randomBelow(10) > 5)
                    {
                        setType((byte)9);
                        break;
                    }
                    setType((byte)13);
                    break;
                }
                setType((byte)25);
            }
            break;
        }
        // onUpdate zeroed renderX and renderY, so these sums set the render position to x and y.
        renderX += x;
        renderY += y;
    }

    /**
     * State machine for kind 23, which takes turns on screen with kind-24 sprites. Walking (25)
     * bounces between scrollX + 10 and scrollX + 200, then goes either to state 5 or to the 9
     * wind-up, which leads to a strike (10) or to spawning walkers (13). State 5 walks back to
     * game.rallyX and hands control back to kind 24. State 15 parks the sprite off screen.
     */
    public void updateRun()
    {
        int limit = 5;
        Object target = null;
        switch(state)
        {
        case 5:
            spriteFrame = (new byte[] {
                0, 1, 2
            })[tickCount % 3];
            x += facing ? -speed : speed;
            // facing is recomputed every tick toward game.rallyX, the x that kind 24 recorded when
            // it handed over.
            if(x > game.rallyX)
                facing = true;
            else
                facing = false;
            if(Math.abs(x - game.rallyX) < 20)
            {
                // Every element of game.sprites is cast to Camera, so the list must hold only
                // Camera instances. Once within 20 pixels of the rally point, every kind-24 sprite
                // is sent to state 5 and this sprite parks in state 15.
                for(int i = 0; i < game.sprites.size(); i++)
                    if(((Camera)game.sprites.elementAt(i)).kind2 == 24)
                        ((Camera)game.sprites.elementAt(i)).setType((byte)5);

                setType((byte)15);
            }
            break;

        case 7:
        {
            if(tickCount == 0)
            {
                // On the first death tick every kind-24 sprite is put into state 7 as well, so the
                // pair dies together.
                for(int i = 0; i < game.sprites.size(); i++)
                    if(((Camera)game.sprites.elementAt(i)).kind2 == 24)
                        ((Camera)game.sprites.elementAt(i)).setType((byte)7);

            }
            if(lastHitSource == 4)
            {
                game.addEffect(x, y, 15, facing ? -1 : 1);
                setType((byte)12);
                break;
            }
            byte frames[] = {
                10, 11, 11, 12, 12, 12, 13, 13, 13, 13, 
                13, 13, 13, 13, 13, 13, 13
            };
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)12);
            break;
        }

        case 9:
            spriteFrame = (new byte[] {
                3, 4
            })[tickCount % 2];
            if(++tickCount == 20)
            {
                if(game.randomBelow(10) > 5)
                {
                    setType((byte)10);
                    break;
                }
                setType((byte)13);
            }
            break;

        case 10:
        {
            byte frames[] = {
                5, 6, 7, 5, 6, 7
            };
            // Same one-time strike as the other kinds, but on tick 4 of 6.
            if(tickCount == 4 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 10;
            }
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)25);
            break;
        }

        case 13:
        {
            byte frames[] = {
                8, 9, 8, 9, 8, 9
            };
            spriteFrame = frames[tickCount];
            if(tickCount == 4)
            {
                // Two kind-5 walkers are added with directions 1 and -1. The constructor replaces
                // the given x with a point just off the left edge for direction 1 and just off the
                // right edge for direction -1, keeps lane 180 as y 180, and replaces the life of
                // 400 with 50. Both are counted into GameCanvas.totalEnemies.
                game.sprites.addElement(new Camera(x, 180, 5, 400, 1, (byte)25));
                game.sprites.addElement(new Camera(x + 72, 180, 5, 400, -1, (byte)25));
                GameCanvas.totalEnemies += 2;
            }
            if(++tickCount == frames.length)
                setType((byte)25);
            break;
        }

        case 15:
            spriteFrame = 0;
            // State 15 holds the sprite 200 pixels left of the view, out of play, until kind 24's
            // state 6 moves it back to kind 24's x and sets it to 25.
            x = game.screen.scrollX - 200;
            break;

        case 25:
            spriteFrame = (new byte[] {
                0, 1, 2
            })[tickCount % 3];
            x += facing ? -speed : speed;
            if(x < game.screen.scrollX + 10)
                facing = false;
            if(x > game.screen.scrollX + 200)
                facing = true;
            if(tickCount == 1)
                randomDelay = game.randomBelow(15);
            // The walk lasts 5 + randomDelay ticks. The choice is then between state 5, returning
            // to the rally point, and state 9.
            if(++tickCount == 5 + randomDelay)
            {
                if(game.randomBelow(20) < 5)
                {
                    setType((byte)5);
                    break;
                }
                setType((byte)9);
            }
            break;
        }
        renderX += x;
        renderY += y;
    }

    /**
     * State machine for kind 24. busy is set in every state except 9, and takeHit ignores busy
     * targets, so this kind reacts to hits only during state 9. Hopping (25) leads to a handover
     * (6), an idle pause (9) or a firing stroll (13). State 5 returns from a handover, state 7 is
     * a burst of effects before 12, and state 10 is the strike.
     */
    public void updateShoot()
    {
        int limit = 5;
        Object target = null;
        switch(state)
        {
        case 5:
        {
            busy = true;
            byte frames[] = {
                5, 5, 4, 4, 3, 3
            };
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)25);
            break;
        }

        case 6:
        {
            busy = true;
            byte frames[] = {
                3, 3, 4, 4, 5, 5
            };
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
            {
                // At the end of the handover, the kind-23 partner takes over at this sprite's x.
                if(!firstSpawn)
                {
                    for(int i = 0; i < game.sprites.size(); i++)
                        if(((Camera)game.sprites.elementAt(i)).kind2 == 23)
                        {
                            ((Camera)game.sprites.elementAt(i)).x = x;
                            ((Camera)game.sprites.elementAt(i)).setType((byte)25);
                        }
                } else
                {
                    firstSpawn = false;
                    // The first handover creates the partner: life 6666, lane 155 giving y 155,
                    // and direction 1 so it enters from the left edge. Later handovers reuse it by
                    // moving every kind-23 sprite to this x and setting it walking.
                    game.sprites.addElement(new Camera(x, 155, 23, 6666, 1, (byte)25));
                }
                // game.rallyX is where the partner returns in its state 5. This sprite then holds
                // frame 5 in state 15 until the partner puts it into state 5.
                game.rallyX = x;
                setType((byte)15);
            }
            break;
        }

        case 7:
        {
            spriteFrame = 5;
            int offsetY = -70;
            int offsetX = 20;
            if(tickCount == 1)
            {
                // The effects are placed from the drawn left edge. For frame 5, setHitBoxKind24 gives
                // offsetRight 44 and drawOffsetY 0, so with facing true the first effect lands at x - 44 +
                // 25 + 20 = x + 1 and y + 51 - 70 = y - 19.
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 25 + offsetX, y + drawOffsetY + 51 + offsetY, 18, 0);
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 77 + offsetX, y + drawOffsetY + 51 + offsetY, 18, 0);
            }
            if(tickCount == 4)
            {
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 25 + offsetX, y + drawOffsetY + 19 + offsetY, 18, 0);
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 77 + offsetX, y + drawOffsetY + 19 + offsetY, 18, 0);
            }
            if(tickCount == 6)
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 50 + offsetX, y + drawOffsetY + 19 + offsetY, 18, 0);
            if(tickCount == 9)
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 35 + offsetX, y + drawOffsetY + 47 + offsetY, 16, 0);
            if(++tickCount == 15)
                setType((byte)12);
            break;
        }

        case 9:
        {
            busy = false;
            byte frames[] = {
                0
            };
            spriteFrame = 0;
            if(++tickCount == 20)
                setType((byte)10);
            break;
        }

        case 10:
        {
            busy = true;
            byte frames[] = {
                12, 12, 13, 13, 14
            };
            if(tickCount == 4 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 10;
            }
            spriteFrame = frames[tickCount % 5];
            if(++tickCount == 10)
                setType((byte)25);
            break;
        }

        case 13:
        {
            busy = true;
            byte frames[] = {
                6, 7, 8, 1, 2, 2, 9, 10, 11, 6, 
                7, 8, 1, 2, 9, 10, 11, 6, 7, 8, 
                1, 2, 2, 9, 10, 11, 6, 7, 8
            };
            spriteFrame = frames[tickCount];
            offsetsX = new byte[] {
                0, 0, 0, 0, facing ? (byte)-11 : (byte)11, facing ? (byte)-11 : (byte)11, 0, 0, 0, 0, 
                0, 0, 0, facing ? (byte)-11 : (byte)11, 0, 0, 0, 0, 0, 0, 
                0, facing ? (byte)-11 : (byte)11, facing ? (byte)-11 : (byte)11, 0, 0, 0, 0, 0, 0, 0
            };
            // The stroll moves by speed each tick and turns at scrollX + 20 and at scrollX + 275.
            // It fires shots into game.upShots on ticks 0, 8, 17 and 24 of its 29 frames.
            x += facing ? -speed : speed;
            if(x < game.screen.scrollX + 20)
                facing = false;
            if(x > (game.screen.scrollX + 320) - 45)
                facing = true;
            if(tickCount == 0 || tickCount == 8 || tickCount == 17 || tickCount == 24)
                game.addToList(x + 10, y - 53, 1, 0, 0, 0, 0, 0, 0, game.upShots);
            if(++tickCount == frames.length)
                setType((byte)25);
            break;
        }

        case 15:
            busy = true;
            spriteFrame = 5;
            break;

        case 25:
        {
            busy = true;
            byte frames[] = {
                1, 2, 2, 9, 10, 11
            };
            spriteFrame = frames[tickCount];
            // One hop moves x by 0, 22, 22, 0, 0, 0 (negated when facing) and y by 0, -9, 0, 9, 0,
            // 0. A whole 6-tick hop therefore shifts x by 44 and leaves y where it started.
            offsetsX = new byte[] {
                0, facing ? (byte)-22 : (byte)22, facing ? (byte)-22 : (byte)22, 0, 0, 0
            };
            x += offsetsX[tickCount];
            offsetsY = new byte[] {
                0, -9, 0, 9, 0, 0
            };
            y += offsetsY[tickCount];
            // Hops turn at scrollX + 10 and at scrollX + 240.
            if(x < game.screen.scrollX + 10)
                facing = false;
            if(x > (game.screen.scrollX + 320) - 80)
                facing = true;
            if(++tickCount == frames.length)
            {
                if(game.randomBelow(20) < 5)
                {
                    setType((byte)6);
                    break;
                }
                if(game.randomBelow(10) < 5)
                {
                    setType((byte)9);
                    break;
                }
                setType((byte)13);
            }
            break;
        }
        }
        renderX += x;
        renderY += y;
    }

    /**
     * State machine for kind 19. game.bossActive is shared by all instances. It is set when one of
     * them commits to the 9-then-10 attack and cleared when that attack ends or when takeHit
     * interrupts it in state 9, so while it is set other kind-19 sprites keep walking. Walking can
     * also lead to firing (13), and state 17 leads into 9.
     */
    public void updateLeap()
    {
        int limit = 5;
        Object target = null;
        switch(state)
        {
        case 7:
        {
            if(lastHitSource == 4)
            {
                game.addEffect(x, y, 15, facing ? -1 : 1);
                setType((byte)12);
                break;
            }
            byte frames[] = {
                11, 11, 11, 11, 11, 12, 12, 12, 12, 12, 
                12, 12, 13, 13, 13, 13, 13, 13, 13, 13, 
                13, 13, 13, 13, 13, 13, 13, 13
            };
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)12);
            break;
        }

        case 9:
            spriteFrame = 4;
            if(++tickCount == 30)
                setType((byte)10);
            break;

        case 10:
        {
            byte frames[] = {
                4, 4, 4, 4
            };
            if(tickCount == 3 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 5;
            }
            spriteFrame = frames[tickCount % 4];
            // The attack lasts 12 ticks and clears game.bossActive at its end, letting another
            // instance attack next.
            if(++tickCount == 12)
            {
                game.bossActive = false;
                setType((byte)25);
            }
            break;
        }

        case 13:
        {
            byte frames[] = {
                5, 5, 6, 6, 7, 7, 8, 8
            };
            spriteFrame = frames[tickCount];
            if(tickCount == frames.length - 1)
                game.addToList(x, y, 1, 0, 0, 0, 0, (game.screen.scrollX + 320 / 2) - 20, 0, game.leftShots);
            if(++tickCount == frames.length)
                setType((byte)25);
            break;
        }

        case 17:
            spriteFrame = (new byte[] {
                10, 11
            })[tickCount % 2];
            if(++tickCount == 2)
                setType((byte)9);
            break;

        case 25:
            spriteFrame = (new byte[] {
                0, 1, 2, 3
            })[tickCount % 4];
            x += facing ? -speed : speed;
            // Walking turns at scrollX + 10 and at scrollX + 280.
            if(x < game.screen.scrollX + 10)
                facing = false;
            if(x > (game.screen.scrollX + 320) - 40)
                facing = true;
            if(++tickCount == 1)
                limit = game.randomBelow(30) + 20;
            if(tickCount > 20)
                tickCount = 0;
            if(++tickCount == limit)
            {
                // While another instance holds game.bossActive, the walk simply restarts.
                if(game.bossActive)
                {
                    setType((byte)25);
                    break;
                }
                if((byte)game.randomBelow(10) > 5)
                {
                    game.bossActive = true;
                    setType((byte)9);
                    break;
                }
                setType((byte)13);
            }
            break;
        }
        renderX += x;
        renderY += y;
    }

    /**
     * State machine for kind 22. Walking (25) bounces between scrollX + 10 and scrollX + 200 and
     * leads either to a 15-tick pause (9) followed by a strike on tick 5 (10), or to firing (13).
     * Firing only happens while game.sprites has fewer than 8 entries.
     */
    public void updateFly()
    {
        Object target = null;
        switch(state)
        {
        case 7:
        {
            if(lastHitSource == 4)
            {
                game.addEffect(x, y, 15, facing ? -1 : 1);
                setType((byte)12);
                break;
            }
            byte frames[] = {
                20, 21, 21, 22, 23, 23, 24, 24, 24, 24, 
                24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 
                24, 24, 24, 24, 24, 24, 24, 24, 24, 24
            };
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)12);
            break;
        }

        case 9:
            spriteFrame = (new byte[] {
                0, 1, 2, 3
            })[tickCount % 4];
            if(++tickCount == 15)
                setType((byte)10);
            break;

        case 10:
        {
            byte frames[] = {
                8, 8, 9, 9, 10, 10, 11, 11, 11
            };
            if(tickCount == 5 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 5;
            }
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)25);
            break;
        }

        case 13:
        {
            busy = true;
            byte frames[] = {
                4, 4, 5, 5, 5, 6, 6
            };
            spriteFrame = frames[tickCount];
            if(tickCount == frames.length - 1)
            {
                // On the last firing frame, one of three aim points is picked: the view centre, 30
                // pixels inside the left edge, or 50 pixels inside the right edge. The targetX set
                // before the switch covers any other value.
                byte choice = (byte)game.randomBelow(3);
                int targetX = game.screen.scrollX + 320 / 2;
                switch(choice)
                {
                case 0:
                    targetX = game.screen.scrollX + 320 / 2;
                    break;

                case 1:
                    targetX = game.screen.scrollX + 30;
                    break;

                case 2:
                    targetX = (game.screen.scrollX + 320) - 50;
                    break;
                }
                game.addToList(x, y, 1, 0, 0, 0, 0, targetX, 0, game.leftShots);
            }
            if(++tickCount == frames.length)
            {
                // busy stays set for the whole firing state, so takeHit ignores this sprite until
                // the shot is out.
                busy = false;
                setType((byte)25);
            }
            break;
        }

        case 17:
            spriteFrame = (new byte[] {
                21, 22
            })[tickCount % 2];
            if(++tickCount == 2)
                setType((byte)9);
            break;

        case 25:
            spriteFrame = (new byte[] {
                0, 1, 2, 3
            })[tickCount % 4];
            x += facing ? -speed : speed;
            if(x < game.screen.scrollX + 10)
                facing = false;
            if(x > game.screen.scrollX + 200)
                facing = true;
            if(tickCount == 1)
                randomDelay = game.randomBelow(10) + 5;
            if(tickCount > 20)
                tickCount = 0;
            if(++tickCount == randomDelay)
            {
                if((byte)game.randomBelow(10) > 5)
                {
                    setType((byte)9);
                    break;
                }
                if(game.sprites.size() < 8)
                {
                    setType((byte)13);
                    break;
                }
                setType((byte)25);
            }
            break;
        }
        renderX += x;
        renderY += y;
    }

    /**
     * State machine for kinds 8 and 9. Walking (25) leads either to a wind-up (9, 30 ticks) and
     * strike (10), or to a 30-tick hold (8) and a second strike (13). Both strikes hit on tick 2
     * when in view and return to walking after 10 ticks.
     */
    public void updateJump()
    {
        Object target = null;
        switch(state)
        {
        case 7:
        {
            if(lastHitSource == 4)
            {
                // Kind 9 uses effect 15 and kind 8 uses effect 22; the death frames differ by kind
                // in the same way.
                if(kind2 == 9)
                    game.addEffect(x, y, 15, facing ? -1 : 1);
                else
                    game.addEffect(x, y, 22, facing ? -1 : 1);
                setType((byte)12);
                break;
            }
            byte frames[] = kind2 == 9 ? new byte[] {
                16, 16, 16, 17, 17, 17, 17, 17, 17, 17
            } : new byte[] {
                12, 12, 12, 13, 13, 13, 13, 13, 13, 13
            };
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)12);
            break;
        }

        case 8:
            spriteFrame = (new byte[] {
                8, 8, 8, 8
            })[tickCount % 4];
            if(++tickCount == 30)
                setType((byte)13);
            break;

        case 9:
            spriteFrame = (new byte[] {
                3, 3, 4, 4
            })[tickCount % 4];
            if(++tickCount == 30)
                setType((byte)10);
            break;

        case 10:
        {
            byte frames[] = {
                5, 6, 6, 7
            };
            if(tickCount == 2 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 10;
            }
            spriteFrame = frames[tickCount % 4];
            if(++tickCount == 10)
                setType((byte)25);
            break;
        }

        case 13:
        {
            byte frames[] = {
                8, 9, 10, 11
            };
            if(tickCount == 2 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 10;
            }
            spriteFrame = frames[tickCount % 4];
            if(++tickCount == 10)
                setType((byte)25);
            break;
        }

        case 17:
            spriteFrame = (new byte[] {
                5, 6, 6, 7
            })[tickCount % 3];
            if(++tickCount == 10)
                setType((byte)25);
            break;

        case 25:
            spriteFrame = (new byte[] {
                0, 1, 2
            })[tickCount % 3];
            x += facing ? -speed : speed;
            if(tickCount == 1)
                randomDelay = game.randomBelow(25);
            if(++tickCount == 20 + randomDelay)
            {
                if(x > game.screen.scrollX + 30 && x < (game.screen.scrollX + 320) - 60)
                {
                    if(game.randomBelow(10) > 5)
                    {
                        setType((byte)9);
                        break;
                    }
                    setType((byte)8);
                    break;
                }
                setType((byte)25);
            }
            break;
        }
        renderX += x;
        renderY += y;
    }

    /**
     * State machine for kinds 10 and 11. Walking (25) leads only to the wind-up (9) and the strike
     * on tick 2 (10). The death animation also slides the body.
     */
    public void updateKind10()
    {
        Object target = null;
        switch(state)
        {
        case 7:
        {
            if(lastHitSource == 4)
            {
                if(kind2 == 11)
                    game.addEffect(x, y, 15, facing ? -1 : 1);
                else
                    game.addEffect(x, y, 22, facing ? -1 : 1);
                setType((byte)12);
                break;
            }
            byte frames[] = {
                8, 8, 9, 9, 10, 11, 12, 10, 11, 12, 
                10, 11, 12, 10, 11, 12, 10, 11, 12, 10, 
                11, 12, 10, 11, 12, 10, 11, 12, 10, 11, 
                12, 10, 11, 12
            };
            spriteFrame = frames[tickCount];
            // Each death tick moves x by 8, toward larger x when facing and smaller x otherwise,
            // which is the reverse of the walking direction. Over all 34 frames the body travels
            // 272 pixels.
            x += facing ? 8 : -8;
            if(++tickCount == frames.length)
                setType((byte)12);
            break;
        }

        case 9:
            spriteFrame = (new byte[] {
                3, 3, 4, 4
            })[tickCount % 4];
            if(++tickCount == 30)
                setType((byte)10);
            break;

        case 10:
        {
            byte frames[] = {
                5, 6, 6, 7
            };
            if(tickCount == 2 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 10;
            }
            spriteFrame = frames[tickCount % 4];
            if(++tickCount == 10)
                setType((byte)25);
            break;
        }

        case 17:
            spriteFrame = (new byte[] {
                5, 6, 6, 7
            })[tickCount % 3];
            if(++tickCount == 10)
                setType((byte)25);
            break;

        case 25:
            spriteFrame = (new byte[] {
                0, 1, 2
            })[tickCount % 3];
            x += facing ? -speed : speed;
            if(tickCount == 1)
                randomDelay = game.randomBelow(25);
            if(++tickCount == 20 + randomDelay)
            {
                if(x > game.screen.scrollX + 30 && x < (game.screen.scrollX + 320) - 60)
                {
                    setType((byte)9);
                    break;
                }
                setType((byte)25);
            }
            break;
        }
        renderX += x;
        renderY += y;
    }

    /**
     * State machine for kind 30, matching kinds 10 and 11 except for its own death frames. Over 32
     * frames the death slide covers 256 pixels.
     */
    public void updateKind30()
    {
        Object target = null;
        switch(state)
        {
        case 7:
        {
            if(lastHitSource == 4)
            {
                game.addEffect(x, y, 15, facing ? -1 : 1);
                setType((byte)12);
                break;
            }
            byte frames[] = {
                13, 13, 14, 14, 15, 16, 17, 18, 15, 16, 
                17, 18, 15, 16, 17, 18, 15, 16, 17, 18, 
                15, 16, 17, 18, 15, 16, 17, 18, 15, 16, 
                17, 18
            };
            spriteFrame = frames[tickCount];
            x += facing ? 8 : -8;
            if(++tickCount == frames.length)
                setType((byte)12);
            break;
        }

        case 9:
            spriteFrame = (new byte[] {
                3, 3, 4, 4
            })[tickCount % 4];
            if(++tickCount == 30)
                setType((byte)10);
            break;

        case 10:
        {
            byte frames[] = {
                5, 6, 6, 7
            };
            if(tickCount == 2 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 10;
            }
            spriteFrame = frames[tickCount % 4];
            if(++tickCount == 10)
                setType((byte)25);
            break;
        }

        case 17:
            spriteFrame = (new byte[] {
                5, 6, 6, 7
            })[tickCount % 3];
            if(++tickCount == 10)
                setType((byte)25);
            break;

        case 25:
            spriteFrame = (new byte[] {
                0, 1, 2
            })[tickCount % 3];
            x += facing ? -speed : speed;
            if(tickCount == 1)
                randomDelay = game.randomBelow(25);
            if(++tickCount == 20 + randomDelay)
            {
                if(x > game.screen.scrollX + 30 && x < (game.screen.scrollX + 320) - 60)
                {
                    setType((byte)9);
                    break;
                }
                setType((byte)25);
            }
            break;
        }
        renderX += x;
        renderY += y;
    }

    /**
     * State machine for kind 31, matching kind 30 except that its 14-frame death animation does
     * not move the body.
     */
    public void updateKind31()
    {
        Object target = null;
        switch(state)
        {
        case 7:
        {
            if(lastHitSource == 4)
            {
                game.addEffect(x, y, 15, facing ? -1 : 1);
                setType((byte)12);
                break;
            }
            byte frames[] = {
                13, 14, 15, 15, 16, 16, 17, 17, 17, 18, 
                18, 18, 18, 18
            };
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)12);
            break;
        }

        case 9:
            spriteFrame = (new byte[] {
                3, 3, 4, 4
            })[tickCount % 4];
            if(++tickCount == 30)
                setType((byte)10);
            break;

        case 10:
        {
            byte frames[] = {
                5, 6, 6, 7
            };
            if(tickCount == 2 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 10;
            }
            spriteFrame = frames[tickCount % 4];
            if(++tickCount == 10)
                setType((byte)25);
            break;
        }

        case 17:
            spriteFrame = (new byte[] {
                5, 6, 6, 7
            })[tickCount % 3];
            if(++tickCount == 10)
                setType((byte)25);
            break;

        case 25:
            spriteFrame = (new byte[] {
                0, 1, 2
            })[tickCount % 3];
            x += facing ? -speed : speed;
            if(tickCount == 1)
                randomDelay = game.randomBelow(25);
            if(++tickCount == 20 + randomDelay)
            {
                if(x > game.screen.scrollX + 30 && x < (game.screen.scrollX + 320) - 60)
                {
                    setType((byte)9);
                    break;
                }
                setType((byte)25);
            }
            break;
        }
        renderX += x;
        renderY += y;
    }

    /**
     * Cycle for kinds 34 and 35. State 25 rises 60 pixels over 6 ticks while drifting right by
     * scrollSpeed. State 10 holds for 18 frames and hurts the player on tick 13 without a view
     * test. State 9 then drops 80 pixels over 8 ticks, clears game.busy and ends in 12, leaving
     * the body 20 pixels lower than where it started.
     */
    public void updateFall()
    {
        Object target = null;
        switch(state)
        {
        case 7:
            spriteFrame = 3;
            y += 10;
            if(++tickCount == 8)
            {
                game.busy = false;
                setType((byte)12);
            }
            break;

        case 9:
            spriteFrame = 2;
            y += 10;
            if(++tickCount == 8)
            {
                game.busy = false;
                setType((byte)12);
            }
            break;

        case 10:
        {
            byte frames[] = {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                0, 0, 0, 0, 1, 2, 1, 2
            };
            if(tickCount == 13)
            {
                game.addEffect(x + 20, y - 10, 2, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 5;
            }
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)9);
            break;
        }

        case 17:
            spriteFrame = 3;
            if(++tickCount == 6)
                setType((byte)25);
            break;

        case 25:
            x += scrollSpeed;
            spriteFrame = 0;
            y -= 10;
            if(++tickCount == 6)
                setType((byte)10);
            break;
        }
        renderX += x;
        renderY += y;
    }

    /**
     * State machine for kinds 32 and 33. Walking (25) alternates two frames and, after 5 +
     * randomDelay ticks, winds up (9) and strikes (10) when x is between scrollX + 31 and scrollX
     * + 219. The 47-frame death adds one effect on tick 6.
     */
    public void updateIdleSpin()
    {
        Object target = null;
        switch(state)
        {
        case 7:
        {
            byte frames[] = {
                7, 7, 8, 8, 9, 9, 10, 10, 10, 10, 
                10, 11, 11, 11, 11, 11, 11, 11, 11, 11, 
                11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 
                11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 
                11, 11, 11, 11, 11, 11, 11
            };
            if(tickCount == 6)
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 40, y, 5, 0);
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)12);
            break;
        }

        case 9:
        {
            // Kind 33 winds up with frames 3, and kind 32 uses frame 7.
            byte frames[] = kind2 == 33 ? new byte[] {
                2, 2, 3, 3
            } : new byte[] {
                2, 2, 7, 7
            };
            spriteFrame = frames[tickCount % 4];
            if(++tickCount == 30)
                setType((byte)10);
            break;
        }

        case 10:
        {
            byte frames[] = {
                4, 5, 5, 6
            };
            if(tickCount == 2 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 10;
            }
            spriteFrame = frames[tickCount % 4];
            if(++tickCount == 10)
                setType((byte)25);
            break;
        }

        case 17:
            spriteFrame = (new byte[] {
                5, 6, 6, 7
            })[tickCount % 3];
            if(++tickCount == 10)
                setType((byte)25);
            break;

        case 25:
            spriteFrame = (new byte[] {
                0, 1
            })[tickCount % 2];
            x += facing ? -speed : speed;
            if(tickCount == 1)
                randomDelay = game.randomBelow(25);
            if(++tickCount == 5 + randomDelay)
            {
                if(x > game.screen.scrollX + 30 && x < (game.screen.scrollX + 320) - 100)
                {
                    setType((byte)9);
                    break;
                }
                setType((byte)25);
            }
            break;
        }
        renderX += x;
        renderY += y;
    }

    /**
     * State machine for kind 21. Unlike the other kinds, facing increases x here, and it turns
     * when x - scrollX passes 370 or drops below -160, so it roams well beyond both edges. Walking
     * leads to a 10-tick pause (9) or a spawn (13), and both continue into the shot shower (10)
     * before walking again.
     */
    public void updateBoss()
    {
        int direction = 0;
        switch(state)
        {
        case 7:
        {
            byte frames[] = {
                23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 
                23, 23, 23, 23, 24, 24, 24, 24, 24, 24, 
                24
            };
            int lift = 33;
            if(tickCount == 1)
                game.addEffect(x + 10, y + 25 - lift, 18, 0);
            if(tickCount == 3)
                game.addEffect(x + 45, y + 5 - lift, 18, 0);
            if(tickCount == 5)
                game.addEffect(x + 80, y + 25 - lift, 18, 0);
            if(tickCount == 7)
                game.addEffect(x + 118, y - lift, 18, 0);
            if(tickCount == 9)
                game.addEffect(x + 10, y + 25 - lift, 16, 0);
            if(tickCount == 12)
            {
                game.addEffect(x + 100, y + 25 - lift, 16, 0);
                game.addEffect(x + 10, y + 25 - lift, 19, 0);
            }
            if(tickCount == 14)
                game.addEffect(x + 45, y + 5 - lift, 19, 0);
            if(tickCount == 16)
                game.addEffect(x + 85, y + 5 - lift, 19, 0);
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)12);
            break;
        }

        case 9:
            spriteFrame = 0;
            if(++tickCount >= 10)
                setType((byte)10);
            break;

        case 10:
        {
            busy = true;
            byte frames[] = {
                8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 
                18, 19, 20, 21, 22
            };
            spriteFrame = frames[tickCount];
            if(tickCount > 2 && tickCount < 12)
            {
                // Ticks 3 to 11 each add one shot to game.rightShots. Each shot is offset from 25
                // pixels inside the view's top-left corner by randomBelow(150) across and
                // randomBelow(20) down.
                int shotX = game.randomBelow(150) + 25 + game.screen.scrollX;
                int shotY = game.randomBelow(20) + 25 + game.screen.scrollY;
                game.addToList(shotX, shotY, 1, 0, 0, 0, 0, 0, 0, game.rightShots);
            }
            if(++tickCount >= frames.length)
            {
                setType((byte)25);
                busy = false;
            }
            break;
        }

        case 13:
        {
            busy = true;
            int side = -1;
            spriteFrame = (new byte[] {
                2, 3, 4, 5, 6, 7
            })[tickCount % 6];
            if(tickCount == 4 || tickCount == 7)
            {
                if(facing)
                {
                    int launchX = x;
                    int launchDir = -1;
                } else
                {
                    int launchX = x + 130;
                    int launchDir = 1;
                }
            }
            if(tickCount == 10)
            {
                int spawnX;
                int spawnDir;
                if(facing)
                {
                    spawnX = x;
                    spawnDir = -1;
                } else
                {
                    spawnX = x + 130;
                    spawnDir = 1;
                }
                // On tick 10 a kind-5 walker is added. The constructor puts it at the right edge
                // for spawnDir -1 (facing) or the left edge for 1, and the type-5 setup gives it
                // life 50 and state 25.
                game.sprites.addElement(new Camera(spawnX, 180, 5, 400, spawnDir, (byte)9));
            }
            if(++tickCount >= 12)
            {
                busy = false;
                setType((byte)10);
            }
            break;
        }

        case 25:
            // While spriteFrame is 0 or 1, this toggles it each tick. After state 10, an even
            // frame such as 22 gives 1 and an odd one gives 0.
            spriteFrame = (byte)(1 & ~spriteFrame);
            if(facing)
                x += speed;
            else
                x -= speed;
            if(x - game.screen.scrollX > 370)
                facing = false;
            if(x - game.screen.scrollX < -160)
                facing = true;
            if(tickCount == 1)
                randomDelay = game.randomBelow(15);
            if(++tickCount > 25 + randomDelay)
            {
                // The attack choice is made only while x + scrollX is positive and x is left of
                // scrollX + 190; otherwise the walk restarts.
                if(x + game.screen.scrollX > 0 && x < (game.screen.scrollX + 320) - 130)
                {
                    if(game.randomBelow(2) > 0)
                    {
                        setType((byte)9);
                        break;
                    }
                    setType((byte)13);
                    break;
                }
                setType((byte)25);
            }
            break;
        }
        renderX += x;
        renderY += y;
    }

    /**
     * State machine for kind 20, a moving kind that also bobs vertically. Walking (25) leads to a
     * 16-tick pause (9) and a 4-tick strike (10), or to spawning two walkers (13). Every state
     * except 7 and 9 ends back in walking.
     */
    public void updateKind20()
    {
        int direction = 0;
        switch(state)
        {
        case 7:
        {
            byte frames[] = {
                13, 14, 15, 16, 12, 12, 12, 12, 12, 12, 
                12, 12, 12, 12, 12, 12
            };
            int lift = -55;
            if(tickCount == 1)
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 53, y + drawOffsetY + 28 + lift, 18, 0);
            if(tickCount == 3)
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 27, y + drawOffsetY + 42 + lift, 18, 0);
            if(tickCount == 5)
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 53, y + drawOffsetY + 42 + lift, 18, 0);
            if(tickCount == 7)
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 72, y + drawOffsetY + 43 + lift, 18, 0);
            if(tickCount == 10)
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 45, y + drawOffsetY + 58 + lift, 16, 0);
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)12);
            break;
        }

        case 9:
            spriteFrame = (new byte[] {
                13, 14, 15, 16
            })[tickCount % 4];
            if(++tickCount >= 16)
                setType((byte)10);
            break;

        case 10:
        {
            busy = true;
            byte frames[] = {
                21, 22, 23, 24
            };
            spriteFrame = frames[tickCount % 4];
            if(tickCount == 2 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 5;
            }
            if(++tickCount >= frames.length)
            {
                setType((byte)25);
                busy = false;
            }
            break;
        }

        case 13:
        {
            busy = true;
            int side = -1;
            byte frames[] = {
                0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 
                5, 5, 6, 6, 7, 7
            };
            spriteFrame = frames[tickCount];
            if(tickCount == 12)
            {
                int spawnX = x;
                // On tick 12 two kind-5 walkers are added with directions 1 and -1, so they enter
                // from the left and right edges at y 180.
                game.sprites.addElement(new Camera(spawnX, 180, 5, 400, -side, (byte)25));
                game.sprites.addElement(new Camera(spawnX + 72, 180, 5, 400, side, (byte)25));
            }
            if(++tickCount >= frames.length)
            {
                busy = false;
                setType((byte)25);
            }
            break;
        }

        case 25:
            spriteFrame = (new byte[] {
                13, 14, 15, 16
            })[tickCount % 4];
            if(facing)
                x += speed + 2;
            else
                x -= speed + 2;
            if(x - game.screen.scrollX > 370)
                facing = false;
            if(x - game.screen.scrollX < -70)
                facing = true;
            // y rises whenever it is below 125 and falls once it is above 140. Starting from an
            // even y inside that band, it oscillates between 124 and 142.
            if(y < 125)
                dirY = 2;
            if(y > 140)
                dirY = -2;
            y += dirY;
            if(tickCount == 1)
                randomDelay = game.randomBelow(6);
            if(++tickCount > 3 + randomDelay)
            {
                if(x + game.screen.scrollX > 0 && x < (game.screen.scrollX + 320) - 100)
                {
                    if(game.randomBelow(2) > 0)
                    {
                        setType((byte)9);
                        break;
                    }
                    // Spawning (13) is chosen only while game.sprites has fewer than 8 entries;
                    // otherwise the sprite keeps moving.
                    if(game.sprites.size() < 10)
                    {
                        if(game.sprites.size() < 8)
                        {
                            setType((byte)13);
                            break;
                        }
                        setType((byte)25);
                        break;
                    }
                    setType((byte)25);
                    break;
                }
                setType((byte)25);
            }
            break;
        }
        renderX += x;
        renderY += y;
    }

    /**
     * State machine for kind 25. Walking (25) bounces x between scrollX and scrollX + 200 and y
     * between 115 and 140. It leads to a pause (9) and a strike (10), or to a 28-frame hopping
     * volley (13).
     */
    public void updateKind25()
    {
        int direction = 0;
        switch(state)
        {
        case 7:
        {
            byte frames[] = {
                0, 1, 2, 3, 12, 12, 12, 12, 12, 12, 
                12, 12, 12, 12, 12, 12
            };
            int lift = -55;
            if(tickCount == 3)
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 45, y + drawOffsetY + 28 + lift, 18, 0);
            if(tickCount == 5)
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 30, y + drawOffsetY + 42 + lift, 18, 0);
            if(tickCount == 7)
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 35, y + drawOffsetY + 28 + lift, 18, 0);
            if(tickCount == 10)
                game.addEffect(x + (facing ? -offsetRight : -offsetLeft) + 25, y + drawOffsetY + 28 + lift, 16, 0);
            spriteFrame = frames[tickCount];
            if(++tickCount == frames.length)
                setType((byte)12);
            break;
        }

        case 9:
            spriteFrame = (new byte[] {
                0, 1, 2, 3
            })[tickCount % 4];
            if(++tickCount >= 16)
                setType((byte)10);
            break;

        case 10:
        {
            busy = true;
            byte frames[] = {
                8, 9, 10, 11
            };
            spriteFrame = frames[tickCount % 4];
            if(tickCount == 2 && SpriteRenderer.isInView(x, y, boxW, boxH, 36))
            {
                game.addEffect(game.screen.scrollX + 160, game.screen.scrollY + 120, 0, 0);
                game.player.applyDamage(10);
                if(game.shakeTimer == 0)
                    game.shakeTimer = 5;
            }
            if(++tickCount >= frames.length)
            {
                setType((byte)25);
                busy = false;
            }
            break;
        }

        case 13:
        {
            busy = true;
            byte frames[] = {
                4, 5, 6, 6, 0, 1, 4, 5, 6, 6, 
                2, 3, 4, 5, 6, 6, 0, 1, 4, 5, 
                6, 6, 2, 1, 4, 5, 6, 6
            };
            spriteFrame = frames[tickCount];
            // The hop offsets cancel out: x moves +16, +16, -16 and -16 and y moves +8, -8, -4 and
            // +4, so a full volley ends where it began.
            if(tickCount == 4 || tickCount == 5)
            {
                x += 8;
                y += 4;
            }
            if(tickCount == 10 || tickCount == 11)
            {
                x += 8;
                y -= 4;
            }
            if(tickCount == 16 || tickCount == 17)
            {
                x -= 8;
                y -= 2;
            }
            if(tickCount == 22 || tickCount == 23)
            {
                x -= 8;
                y += 2;
            }
            if(tickCount == 3 || tickCount == 9 || tickCount == 15 || tickCount == 26)
            {
                // Each volley tick fires two shots 50 pixels apart into game.upShots.
                game.addToList(x, y + 5, 1, 0, 0, 0, 0, 0, 0, game.upShots);
                game.addToList(x + 50, y + 5, 1, 0, 0, 0, 0, 0, 0, game.upShots);
            }
            if(++tickCount >= frames.length)
            {
                busy = false;
                setType((byte)25);
            }
            break;
        }

        case 25:
            spriteFrame = (new byte[] {
                0, 1, 2, 3
            })[tickCount % 4];
            if(facing)
                x += speed;
            else
                x -= speed;
            if(x > (game.screen.scrollX + 320) - 120)
                facing = false;
            if(x - game.screen.scrollX < 0)
                facing = true;
            if(y < 115)
                dirY2 = 2;
            if(y > 140)
                dirY2 = -2;
            y += dirY2;
            if(tickCount == 1)
                randomDelay = game.randomBelow(10);
            if(++tickCount > 5 + randomDelay)
            {
                if(x + game.screen.scrollX > 0 && x < (game.screen.scrollX + 320) - 100)
                {
                    if(game.randomBelow(10) > 5)
                    {
                        setType((byte)9);
                        break;
                    }
                    setType((byte)13);
                    break;
                }
                setType((byte)25);
            }
            break;
        }
        renderX += x;
        renderY += y;
    }

    /**
     * Updates player forms 0 to 2. State 7 hides the sprite and, after 10 ticks, switches
     * GameCanvas to state 32. States 9 and 10 pick frameCursor from the horizontal third of the
     * view the player is in, and state 10 also alternates spriteFrame. The method always ends in
     * clampToView.
     */
    public void updatePlayer()
    {
        Object target = null;
        Object source = null;
        renderX = 0;
        renderY = 0;
        switch(state)
        {
        case 7:
            renderX = -1000;
            renderY = -1000;
            if(tickCount == 1)
            {
            }
            if(++tickCount == 10)
                GameCanvas.setState((byte)32);
            break;

        case 9:
        {
            // The column the entity stands in picks the frame set.
            byte columns[];
            // The thirds are split at scrollX + 106 and scrollX + 213, measured from x + hitWidth
            // / 2. With scrollX 0, x 150 and hitWidth 21, the value is 160, so the middle set is
            // used.
            if(x + hitWidth / 2 < game.screen.scrollX + 320 / 3)
                columns = (new byte[] {
                    9, 9
                });
            else
            if(x + hitWidth / 2 < game.screen.scrollX + 320 * 2 / 3)
                columns = (new byte[] {
                    10, 10
                });
            else
                columns = (new byte[] {
                    11, 11
                });
            // frameCursor selects the per-frame shift in draw. spriteFrame 0 means the first
            // frameTable row of the form.
            frameCursor = columns[tickCount % columns.length];
            spriteFrame = 0;
            tickCount++;
            break;
        }

        case 10:
        {
            byte columns[];
            if(x + hitWidth / 2 < game.screen.scrollX + 320 / 3)
                columns = (new byte[] {
                    0, 1, 2
                });
            else
            if(x + hitWidth / 2 < game.screen.scrollX + 320 * 2 / 3)
                columns = (new byte[] {
                    3, 4, 5
                });
            else
                columns = (new byte[] {
                    6, 7, 8
                });
            byte blink[] = {
                0, 1
            };
            // In the middle third at tick 4, frameCursor is columns[1] = 4, and spriteFrame is
            // blink[0] = 0, so the form's first frameTable row is drawn.
            frameCursor = columns[tickCount % columns.length];
            spriteFrame = blink[tickCount % blink.length];
            tickCount++;
            break;
        }
        }
        // The arguments 2 and 2 are passed on, but clampToView reads neither.
        clampToView(2, 2);
    }

    /**
     * Updates form 3, entered with key 55. Its column sets run in the opposite order to form 0's,
     * with the left third using the highest cursors. State 7 lasts 30 ticks. After six ticks of
     * state 10, the form ends on its own.
     */
    public void updatePlayerKind3()
    {
        Object target = null;
        Object source = null;
        renderX = 0;
        renderY = 0;
        switch(state)
        {
        case 7:
            renderX = -1000;
            renderY = -1000;
            if(tickCount == 1)
            {
            }
            if(++tickCount == 30)
                GameCanvas.setState((byte)32);
            break;

        case 9:
        {
            byte columns[];
            if(x + hitWidth / 2 < game.screen.scrollX + 320 / 3)
                columns = (new byte[] {
                    11, 11
                });
            else
            if(x + hitWidth / 2 < game.screen.scrollX + 320 * 2 / 3)
                columns = (new byte[] {
                    7, 7
                });
            else
                columns = (new byte[] {
                    3, 3
                });
            frameCursor = columns[tickCount % columns.length];
            spriteFrame = 0;
            tickCount++;
            break;
        }

        case 10:
        {
            byte columns[];
            if(x + hitWidth / 2 < game.screen.scrollX + 320 / 3)
                columns = (new byte[] {
                    8, 9, 10, 10, 10, 10
                });
            else
            if(x + hitWidth / 2 < game.screen.scrollX + 320 * 2 / 3)
                columns = (new byte[] {
                    4, 5, 6, 6, 6, 6
                });
            else
                columns = (new byte[] {
                    0, 1, 2, 2, 2, 2
                });
            byte blink[] = {
                0, 1
            };
            frameCursor = columns[tickCount % columns.length];
            spriteFrame = blink[tickCount % blink.length];
            // After six ticks of state 10, setType(10) restarts the state and setForm(prevKind)
            // returns to the form used before. That also undoes the 29-pixel and 5-pixel shift
            // applied on entry.
            if(++tickCount == columns.length)
            {
                setType((byte)10);
                setForm(prevKind);
            }
            break;
        }
        }
        clampToView(2, 2);
    }

    /**
     * Updates form 4. Each third uses a single cursor, 0, 1 or 2, so only the column matters.
     * State 10 alternates spriteFrame, and state 7 switches GameCanvas after 30 ticks.
     */
    public void updatePlayerKind4()
    {
        Object target = null;
        Object source = null;
        renderX = 0;
        renderY = 0;
        switch(state)
        {
        case 7:
            if(++tickCount == 30)
                GameCanvas.setState((byte)32);
            break;

        case 9:
        {
            byte columns[];
            if(x + hitWidth / 2 < game.screen.scrollX + 320 / 3)
                columns = (new byte[] {
                    0, 0
                });
            else
            if(x + hitWidth / 2 < game.screen.scrollX + 320 * 2 / 3)
                columns = (new byte[] {
                    1, 1
                });
            else
                columns = (new byte[] {
                    2, 2
                });
            frameCursor = columns[tickCount % columns.length];
            spriteFrame = 0;
            tickCount++;
            break;
        }

        case 10:
        {
            byte columns[];
            if(x + hitWidth / 2 < game.screen.scrollX + 320 / 3)
                columns = (new byte[] {
                    0, 0, 0
                });
            else
            if(x + hitWidth / 2 < game.screen.scrollX + 320 * 2 / 3)
                columns = (new byte[] {
                    1, 1, 1
                });
            else
                columns = (new byte[] {
                    2, 2, 2
                });
            byte blink[] = {
                0, 1
            };
            frameCursor = columns[tickCount % columns.length];
            spriteFrame = blink[tickCount % blink.length];
            tickCount++;
            break;
        }
        }
        clampToView(2, 2);
    }

    /**
     * Switches the player to form i and sets its attack power: 10, 20, 30, 200 and 50 for forms 0
     * to 4. Forms 1, 2 and 4 also enter state 10. Other values of i change kind2 but nothing else.
     */
    public void setForm(int i)
    {
        // Form 3 is positioned 29 pixels further left and 5 pixels lower. Entering it shifts the
        // player by (-29, +5) and leaving it shifts back, so a round trip leaves x and y
        // unchanged. Calling setForm(3) while already in form 3 applies both shifts, which cancel
        // out.
        if(i == 3)
        {
            x -= 29;
            y += 5;
        }
        if(kind2 == 3)
        {
            x += 29;
            y -= 5;
        }
        // prevKind lets updatePlayerKind3 return to the form used before form 3.
        prevKind = kind2;
        kind2 = i;
        switch(i)
        {
        default:
            break;

        case 0:
            attackPower = 10;
            break;

        case 1:
            attackPower = 20;
            setType((byte)10);
            // Forms 1, 2 and 4 reset game.timeLeft to 300 when entered from form 0, 1, 2 or 4.
            // Returning to them from form 3 keeps the remaining time.
            if(prevKind == 0 || prevKind == 1 || prevKind == 2 || prevKind == 4)
                game.timeLeft = 300;
            break;

        case 2:
            attackPower = 30;
            if(prevKind == 0 || prevKind == 1 || prevKind == 2 || prevKind == 4)
                game.timeLeft = 300;
            setType((byte)10);
            break;

        case 3:
            attackPower = 200;
            break;

        case 4:
            attackPower = 50;
            if(prevKind == 0 || prevKind == 1 || prevKind == 2 || prevKind == 4)
                game.timeLeft = 300;
            setType((byte)10);
            break;
        }
    }

    /**
     * Only player forms 0 to 4 react to keys; any other kind2 ignores them.
     */
    public void onKey(int i)
    {
        switch(kind2)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            handleInput(i);
            break;
        }
    }

    /**
     * Ignored while idle, which is the case during death. Each action accepts two key codes. A
     * direction key sets mode and takes one 13-pixel step at once; clampToView then repeats the
     * step every frame until releaseKey sets mode back to 5. Moves are accepted only in states 9
     * and 10.
     */
    public void handleInput(int i)
    {
        if(idle)
            return;
        switch(i)
        {
        default:
            break;

        // Fire starts state 10, but only from state 9.
        case GameCanvas.KEY_FIRE:
        case GameCanvas.KEY_5:
            if(state == 9)
                setType((byte)10);
            break;

        case GameCanvas.KEY_RIGHT:
        case GameCanvas.KEY_6:
            if(state == 9 || state == 10)
            {
                mode = 3;
                applyMoveInput();
            }
            break;

        case GameCanvas.KEY_LEFT:
        case GameCanvas.KEY_4:
            if(state == 9 || state == 10)
            {
                mode = 2;
                applyMoveInput();
            }
            break;

        case GameCanvas.KEY_DOWN:
        case GameCanvas.KEY_8:
            if(state == 9 || state == 10)
            {
                mode = 1;
                applyMoveInput();
            }
            break;

        case GameCanvas.KEY_UP:
        case GameCanvas.KEY_2:
            if(state == 9 || state == 10)
            {
                mode = 0;
                applyMoveInput();
            }
            break;

        case GameCanvas.KEY_0:
            // Key 48 spends half of maxEnergy, rounded down. With maxEnergy 100, energy must be at
            // least 50, 50 is taken, and game.triggerActive is set. With less energy nothing
            // happens.
            if(energy >= maxEnergy / 2)
            {
                energy -= maxEnergy / 2;
                game.triggerActive = true;
            }
            break;

        case GameCanvas.KEY_7:
            // Key 55 uses one of game.rocketCount to enter form 3. It is refused while already in
            // form 3 or when no count is left.
            if(game.rocketCount > 0 && kind2 != 3)
            {
                setForm(3);
                setType((byte)10);
                game.rocketCount--;
            }
            break;

        case GameCanvas.KEY_9:
            game.knifeActive = true;
            break;
        }
    }

    /**
     * Ends held movement when a key is released.
     */
    public void releaseKey()
    {
        updateIdleState();
    }

    /**
     * Sets mode 5, which applyMoveInput ignores, but only in states 9 and 10, the same states in
     * which direction keys are accepted.
     */
    public void updateIdleState()
    {
        if(idle)
            return;
        if(state == 9 || state == 10)
            mode = 5;
    }

    /**
     * Player forms take their size from the first row of their frameTable pair: form 0 is 21 by
     * 21, form 1 is 42 by 32, form 2 is 29 by 29, and forms 3 and 4 are 42 by 42. Enemy kinds call
     * their hitbox setter, whose result also depends on spriteFrame. Kinds with no case here, such
     * as 21, 22, 34 and 35, keep the values they already have.
     */
    public void loadFrameSize()
    {
        switch(kind2)
        {
        case 0:
            hitWidth = frameTable[0][2];
            hitHeight = frameTable[0][3];
            break;

        case 1:
            hitWidth = frameTable[4][2];
            hitHeight = frameTable[4][3];
            break;

        case 2:
            hitWidth = frameTable[6][2];
            hitHeight = frameTable[6][3];
            break;

        case 3:
            hitWidth = frameTable[8][2];
            hitHeight = frameTable[8][3];
            break;

        case 4:
            hitWidth = frameTable[10][2];
            hitHeight = frameTable[10][3];
            break;

        case 5:
            setHitBoxKind5();
            break;

        case 7:
            setHitBoxKind7();
            break;

        case 8:
        case 9:
            setHitBoxKind8();
            break;

        case 10:
            setHitBoxKind10();
            break;

        case 11:
            setHitBoxKind11();
            break;

        case 19:
            setHitBoxKind19();
            break;

        case 20:
            setHitBoxKind20();
            break;

        case 23:
            setHitBoxKind23();
            break;

        case 24:
            setHitBoxKind24();
            break;

        case 25:
            setHitBoxKind25();
            break;

        case 30:
            setHitBoxKind30();
            break;

        case 31:
            setHitBoxKind31();
            break;

        case 32:
        case 33:
            setHitBoxKind32();
            break;
        }
    }

    /**
     * Hitbox for kinds 5 and 7 share this layout. Each row, chosen by spriteFrame, holds offsetRight
     * (the left margin used when facing), offsetLeft (the margin used otherwise), drawOffsetX and drawOffsetY
     * (the vertical draw offset). spriteFrame must stay below the 20 rows. The box itself is fixed
     * at 23 by 50.
     */
    public void setHitBoxKind5()
    {
        int rows[][] = {
            { 12, 4, 0, 0 }, { 12, 0, 0, 1 }, { 12, 7, 0, 0 }, { 12, -1, 0, 2 }, { 12, -1, -1, 2 }, { 12, 4, 2, 1 },
            { 12, 11, -9, 1 }, { 12, -5, -8, 1 }, { 12, 14, -6, 3 }, { 12, 0, -18, 0 }, { 12, -3, -16, 0 }, { 12, 0, -18, 0 },
            { 11, -2, -15, 0 }, { 12, -1, -14, 0 }, { 12, 5, -7, 0 }, { 12, 21, -19, 0 }, { 12, 21, -19, 0 }, { 12, 0, 0, 1 },
            { 12, 10, 0, 1 }, { 12, 11, 0, 2 }
        };
        offsetLeft = rows[spriteFrame][1];
        offsetRight = rows[spriteFrame][0];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 23;
        boxH = 50;
    }

    /**
     * Hitbox for kind 7, with the same column order as setHitBoxKind5: 20 rows, box 22 by 39.
     */
    public void setHitBoxKind7()
    {
        int rows[][] = {
            { 9, -1, -1, 0 }, { 9, -1, -1, 1 }, { 9, 1, -1, 0 }, { 9, -5, 0, 1 }, { 9, -5, -1, 1 }, { 15, -6, 1, 1 },
            { 9, 6, -7, 1 }, { 12, 6, 1, 7 }, { 9, -7, -6, 0 }, { 9, 0, -7, 1 }, { 11, 13, -15, 1 }, { 11, 13, -15, 1 },
            { 10, -6, -15, 0 }, { 9, -7, -13, 0 }, { 7, -3, -15, 0 }, { 9, -7, -13, 0 }, { 9, -6, -13, 0 }, { 9, -3, -1, 1 },
            { 9, 5, -1, 1 }, { 9, 9, 0, 1 }
        };
        offsetLeft = rows[spriteFrame][1];
        offsetRight = rows[spriteFrame][0];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 22;
        boxH = 39;
    }

    /**
     * Hitbox for kinds 8 and 9: columns offsetRight, offsetLeft, drawOffsetX, drawOffsetY; 18 rows, enough for frame
     * 17, the last kind-9 death frame; box 19 by 37.
     */
    public void setHitBoxKind8()
    {
        int rows[][] = {
            { 4, 3, 7, -1 }, { 8, 2, 7, 0 }, { 9, 7, 7, -1 }, { 4, 1, 7, 1 }, { 4, 1, 6, 1 }, { 4, 4, 6, 1 },
            { 4, 10, 11, 1 }, { 4, 11, 7, 1 }, { 4, 1, -3, 1 }, { 4, 8, -3, 1 }, { 4, 12, -3, 1 }, { 4, 12, 5, 1 },
            { 4, 5, -7, 2 }, { 4, 6, -7, 0 }, { 4, 5, -8, 1 }, { 4, 7, -8, 1 }, { 4, 11, 1, 1 }, { 4, 31, -21, 2 }
        };
        offsetLeft = rows[spriteFrame][1];
        offsetRight = rows[spriteFrame][0];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 19;
        boxH = 37;
    }

    /**
     * Hitbox for kinds 32 and 33: 12 rows cover frames 0 to 11. offsetRight is 0 in every row, so
     * facing draws from x itself; box 46 by 37.
     */
    public void setHitBoxKind32()
    {
        int rows[][] = {
            { 0, 28, 13, -1 }, { 0, 28, 12, -1 }, { 0, 28, 14, -1 }, { 0, 28, 12, -1 }, { 0, 28, 13, -1 },
            { 0, 28, 17, -1 }, { 0, 28, 17, -1 }, { 0, 28, 12, -1 }, { 0, 28, 12, -1 }, { 0, 28, 12, -1 }, { 0, 30, 2, -1 },
            { 0, 34, 0, 0 }
        };
        offsetLeft = rows[spriteFrame][1];
        offsetRight = rows[spriteFrame][0];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 46;
        boxH = 37;
    }

    /**
     * Same rows, column order and box as setHitBoxKind32.
     */
    public void setHitBoxN()
    {
        int rows[][] = {
            { 0, 28, 13, -1 }, { 0, 28, 12, -1 }, { 0, 28, 14, -1 }, { 0, 28, 12, -1 }, { 0, 28, 13, -1 },
            { 0, 28, 17, -1 }, { 0, 28, 17, -1 }, { 0, 28, 12, -1 }, { 0, 28, 12, -1 }, { 0, 28, 12, -1 }, { 0, 30, 2, -1 },
            { 0, 34, 0, 0 }
        };
        offsetLeft = rows[spriteFrame][1];
        offsetRight = rows[spriteFrame][0];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 46;
        boxH = 37;
    }

    /**
     * Reads column 0 into offsetLeft and column 1 into offsetRight, the reverse of setHitBoxKind5; 16 rows, box
     * 19 by 37.
     */
    public void setHitBoxP()
    {
        int rows[][] = {
            { 0, 0, -3, 0 }, { 0, -4, -3, 0 }, { 0, -4, -3, 0 }, { 0, 0, -3, 0 }, { 0, 2, -3, 0 }, { 8, -4, -7, 1 },
            { 8, -4, -7, 1 }, { 8, -4, -7, -2 }, { 0, -1, -7, 0 }, { 0, 4, -12, 0 }, { 0, 4, -18, 0 }, { 0, 3, -13, 0 },
            { 0, -2, -21, 0 }, { 0, -1, -23, 0 }, { 5, 3, -21, 0 }, { 0, 3, -15, 0 }
        };
        offsetLeft = rows[spriteFrame][0];
        offsetRight = rows[spriteFrame][1];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 19;
        boxH = 37;
    }

    /**
     * Hitbox for kind 11: columns offsetRight, offsetLeft, drawOffsetX, drawOffsetY; 13 rows, box 26 by 49.
     */
    public void setHitBoxKind11()
    {
        int rows[][] = {
            { 14, 3, 0, 1 }, { 13, -2, 0, 2 }, { 9, 8, 0, 1 }, { 13, -6, 0, 1 }, { 13, -6, -1, 1 }, { 13, -4, -1, 1 },
            { 13, 4, -1, 1 }, { 13, 5, 0, 1 }, { 19, 5, -2, 3 }, { 17, 4, -6, 3 }, { 11, -7, 4, 1 }, { 8, -7, 4, 1 },
            { 16, -3, 4, 1 }
        };
        offsetLeft = rows[spriteFrame][1];
        offsetRight = rows[spriteFrame][0];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 26;
        boxH = 49;
    }

    /**
     * Hitbox for kind 10: same column order, 13 rows for frames 0 to 12, box 19 by 37.
     */
    public void setHitBoxKind10()
    {
        int rows[][] = {
            { 11, 5, 3, 1 }, { 10, 3, 3, 2 }, { 7, 9, 3, 1 }, { 9, 1, 5, 1 }, { 9, 1, 4, 1 }, { 9, 5, 3, 2 },
            { 9, 7, 3, 2 }, { 9, 9, 3, 3 }, { 9, 15, 3, 2 }, { 9, 15, 1, 2 }, { 9, -1, 7, 1 }, { 6, -1, 7, 1 }, { 13, 0, 7, 1 }
        };
        offsetLeft = rows[spriteFrame][1];
        offsetRight = rows[spriteFrame][0];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 19;
        boxH = 37;
    }

    /**
     * Hitbox for kind 19: 14 rows for frames 0 to 13, box 17 by 36.
     */
    public void setHitBoxKind19()
    {
        int rows[][] = {
            { 17, 23, 11, 1 }, { 17, 23, 11, 0 }, { 17, 23, 11, 1 }, { 17, 23, 11, 1 }, { 17, -3, 11, 1 },
            { 17, 3, 11, 1 }, { 17, 9, 11, 1 }, { 17, 5, 18, 1 }, { 17, 3, 11, 1 }, { 17, 10, 11, 1 }, { 17, 9, 11, 1 },
            { 19, 4, 8, 1 }, { 17, 8, 1, 1 }, { 17, 10, -7, 2 }
        };
        offsetLeft = rows[spriteFrame][1];
        offsetRight = rows[spriteFrame][0];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 17;
        boxH = 36;
    }

    /**
     * Hitbox for kind 20. It reads column 0 into offsetLeft and column 1 into offsetRight, and 25 rows
     * cover frames up to 24. The first twelve rows carry a drawOffsetY near 49, so those frames are
     * drawn about 49 pixels lower. The box is 53 by 62.
     */
    public void setHitBoxKind20()
    {
        int rows[][] = {
            { 28, 25, 0, 49 }, { 28, 25, 0, 49 }, { 28, 25, -2, 49 }, { 28, 25, -2, 49 }, { 28, 25, 0, 51 },
            { 28, 25, 0, 49 }, { 28, 25, -2, 49 }, { 28, 25, -2, 49 }, { 28, 25, 0, 51 }, { 28, 25, 0, 49 }, { 28, 25, -2, 49 },
            { 28, 25, -2, 49 }, { 15, 11, -5, 2 }, { 28, 25, 0, 0 }, { 28, 25, -2, 0 }, { 28, 25, -2, 0 }, { 28, 25, 0, 0 },
            { 28, 25, 0, 0 }, { 28, 25, -2, 0 }, { 28, 25, -2, 0 }, { 28, 25, 0, 0 }, { 28, 25, 0, 0 }, { 28, 25, -2, 0 },
            { 28, 25, -2, 0 }, { 28, 25, 0, 0 }
        };
        offsetLeft = rows[spriteFrame][0];
        offsetRight = rows[spriteFrame][1];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 53;
        boxH = 62;
    }

    /**
     * Same rows, column order and box as setHitBoxKind20.
     */
    public void setHitBoxH()
    {
        int rows[][] = {
            { 28, 25, 0, 49 }, { 28, 25, 0, 49 }, { 28, 25, -2, 49 }, { 28, 25, -2, 49 }, { 28, 25, 0, 51 },
            { 28, 25, 0, 49 }, { 28, 25, -2, 49 }, { 28, 25, -2, 49 }, { 28, 25, 0, 51 }, { 28, 25, 0, 49 }, { 28, 25, -2, 49 },
            { 28, 25, -2, 49 }, { 15, 11, -5, 2 }, { 28, 25, 0, 0 }, { 28, 25, -2, 0 }, { 28, 25, -2, 0 }, { 28, 25, 0, 0 },
            { 28, 25, 0, 0 }, { 28, 25, -2, 0 }, { 28, 25, -2, 0 }, { 28, 25, 0, 0 }, { 28, 25, 0, 0 }, { 28, 25, -2, 0 },
            { 28, 25, -2, 0 }, { 28, 25, 0, 0 }
        };
        offsetLeft = rows[spriteFrame][0];
        offsetRight = rows[spriteFrame][1];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 53;
        boxH = 62;
    }

    /**
     * Reads column 0 into offsetLeft and column 1 into offsetRight; 27 rows, box 21 by 36.
     */
    public void setHitBoxI()
    {
        int rows[][] = {
            { -2, -4, 1, 2 }, { -1, 4, 0, 2 }, { -3, -3, 0, 2 }, { -1, 4, 0, 1 }, { -1, 3, 2, 2 }, { 4, 3, 2, 2 },
            { -1, 3, 2, 2 }, { -1, 3, 2, 2 }, { -1, 3, 2, 2 }, { -1, 3, 2, 2 }, { -1, 4, 1, 1 }, { -2, -1, 1, 1 },
            { -1, 4, -1, 2 }, { -1, 14, -11, 1 }, { -1, 10, -16, 1 }, { -1, 5, -18, 1 }, { -1, 0, -14, 1 }, { -1, 5, 2, 2 },
            { -1, 5, 2, 2 }, { -1, 6, 3, 2 }, { -1, 4, -1, 2 }, { -1, 4, -1, 2 }, { -1, 4, -1, 2 }, { -1, 2, -3, 2 },
            { 10, 16, -21, 4 }, { -3, 0, 3, 2 }, { 0, 4, 2, 1 }
        };
        offsetLeft = rows[spriteFrame][0];
        offsetRight = rows[spriteFrame][1];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 21;
        boxH = 36;
    }

    /**
     * Hitbox for kind 25: column 0 goes to offsetLeft and column 1 to offsetRight; 13 rows, box 28 by 53.
     */
    public void setHitBoxKind25()
    {
        int rows[][] = {
            { 24, 54, 40, 0 }, { 24, 54, 40, 0 }, { 24, 54, 40, 0 }, { 24, 54, 40, 0 }, { 24, 54, 40, 0 },
            { 24, 54, 40, 0 }, { 24, 54, 40, 0 }, { 24, 54, 40, 0 }, { 24, 54, 40, 3 }, { 24, 54, 40, 2 }, { 24, 54, 40, 2 },
            { 24, 54, 40, 2 }, { 23, 41, 15, 0 }
        };
        offsetLeft = rows[spriteFrame][0];
        offsetRight = rows[spriteFrame][1];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 28;
        boxH = 53;
    }

    /**
     * Hitbox for kind 23: columns offsetRight, offsetLeft, drawOffsetX, drawOffsetY; 16 rows, box 17 by 39.
     */
    public void setHitBoxKind23()
    {
        int rows[][] = {
            { 0, 6, 0, 0 }, { 0, 6, 0, 0 }, { 0, 6, 0, 0 }, { 1, 6, 0, 0 }, { 7, 6, 0, 0 }, { 10, 6, 0, 0 }, { 0, 7, 0, 0 },
            { 0, 6, 0, 0 }, { 2, 6, -2, 0 }, { 2, 6, -2, 0 }, { 2, 6, -2, 0 }, { 1, 6, -7, 0 }, { 0, 2, 0, 0 }, { 0, 5, 0, -1 },
            { 0, 1, 0, 0 }, { 0, 4, 0, -1 }
        };
        offsetLeft = rows[spriteFrame][1];
        offsetRight = rows[spriteFrame][0];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 17;
        boxH = 39;
    }

    /**
     * Hitbox for kind 24: column 0 goes to offsetLeft and column 1 to offsetRight; 15 rows for frames 0 to
     * 14, box 56 by 54.
     */
    public void setHitBoxKind24()
    {
        int rows[][] = {
            { 65, 44, 18, 0 }, { 70, 47, 4, 0 }, { 39, 18, 21, 0 }, { 65, 44, 18, 0 }, { 65, 44, 18, 0 },
            { 65, 44, 18, 0 }, { 65, 44, 18, 0 }, { 65, 44, 18, 0 }, { 65, 44, 18, 0 }, { 78, 57, 3, 1 }, { 77, 56, 3, 1 },
            { 83, 62, 3, 1 }, { 65, 44, 16, 1 }, { 65, 44, 17, 1 }, { 69, 44, 17, 1 }
        };
        offsetLeft = rows[spriteFrame][0];
        offsetRight = rows[spriteFrame][1];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 56;
        boxH = 54;
    }

    /**
     * Hitbox for kind 31: columns offsetRight, offsetLeft, drawOffsetX, drawOffsetY; 19 rows, box 14 by 37.
     */
    public void setHitBoxKind31()
    {
        int rows[][] = {
            { 16, 8, 3, 0 }, { 14, 7, 3, 1 }, { 13, 12, 3, 0 }, { 16, -4, 4, 2 }, { 16, -4, 2, 2 }, { 16, -1, 3, 1 },
            { 16, 3, 3, 1 }, { 16, 5, 5, 1 }, { 16, -9, 3, 0 }, { 16, -9, 2, 0 }, { 16, -3, 2, 0 }, { 16, 3, 2, 0 },
            { 16, 4, 3, 0 }, { 15, 3, 6, 0 }, { 15, 4, 11, 0 }, { 15, 4, 11, 0 }, { 15, 6, 12, 0 }, { 16, 2, 0, 0 },
            { 16, 1, -19, 0 }
        };
        offsetLeft = rows[spriteFrame][1];
        offsetRight = rows[spriteFrame][0];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 14;
        boxH = 37;
    }

    /**
     * Hitbox for kind 30: same column order, 19 rows, box 14 by 40.
     */
    public void setHitBoxKind30()
    {
        int rows[][] = {
            { 16, 8, 0, 0 }, { 14, 7, 0, 1 }, { 13, 12, 0, 0 }, { 16, -4, 3, 0 }, { 16, -4, 2, 0 }, { 16, -1, 1, 1 },
            { 16, 5, 1, 1 }, { 16, 5, 2, 1 }, { 0, 7, 0, 0 }, { 0, 7, 0, -1 }, { 0, 12, 0, -1 }, { 1, 17, 0, -1 },
            { 0, 16, 0, 0 }, { 16, 10, 0, 1 }, { 16, 10, 1, 1 }, { 16, -7, 0, 2 }, { 16, -7, 0, 2 }, { 13, -7, 0, 3 },
            { 20, -5, 0, 2 }
        };
        offsetLeft = rows[spriteFrame][1];
        offsetRight = rows[spriteFrame][0];
        drawOffsetX = rows[spriteFrame][2];
        drawOffsetY = rows[spriteFrame][3];
        boxW = 14;
        boxH = 40;
    }

    /**
     * Every state change in this class goes through here. It records the old state in prevState
     * and the new one in lastState, and zeroes tickCount, which every update method uses as its
     * frame index. An enemy entering state 7 counts a kill, gives the player 5 energy capped at
     * maxEnergy, and adds killBonus to GameEngine.score: 200 for the small kinds, 2000 for kinds
     * 19, 20 and 22 to 25, 3000 for kind 21, and 0 for others such as 34.
     */
    public void setType(byte newState)
    {
        if(newState == 7 && kind2 > 4)
        {
            GameCanvas.enemiesKilled++;
            game.player.energy += 5;
            if(game.player.energy > game.player.maxEnergy)
                game.player.energy = game.player.maxEnergy;
            switch(kind2)
            {
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 30:
            case 31:
            case 32:
            case 33:
                killBonus = 200;
                break;

            case 19:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
                killBonus = 2000;
                break;

            case 21:
                killBonus = 3000;
                break;

            default:
                killBonus = 0;
                break;
            }
            GameEngine.score += killBonus;
        }
        prevState = state;
        tickCount = 0;
        lastState = newState;
        state = newState;
    }

    /**
     * Draws a health bar rather than a shadow. It queues a 40 by 5 bar at (i, j) and, over it, a
     * second bar 40 * health / maxHealth wide: with health 200 of 400, the front bar is 20 pixels.
     * maxHealth must not be 0. The colours are packed integers.
     */
    public void drawShadow(int i, int j)
    {
        SpriteRenderer.queueShapeFilled((byte)1, i, j, 40, 5, true, 20, 15076904, 3333);
        SpriteRenderer.queueShapeFilled((byte)1, i, j, 40 * health / maxHealth, 5, true, 20, 16247048, 3333);
    }

    // Large enemies switch state when hit; kind 24 only reacts and takes no damage.
    public void takeHit(int damage, int source)
    {
        // Hits are ignored while busy, while invulnerable, and once dying.
        if(busy || invulnTimer > 0 || state == 7)
            return;
        // Kind 24 takes no damage. A hit only knocks it back to walking when it is in state 9 or
        // showing frame 10.
        if(kind2 == 24)
        {
            if(state == 9 || spriteFrame == 10)
                setType((byte)25);
        } else
        if(kind2 == 22)
        {
            if(state == 9 || spriteFrame == 10)
                setType((byte)25);
            // lastHitSource stores source so the death handlers can check for 4. invulnTimer 4 makes
            // onUpdate count 3, 2, 1 and 0, and draw skips the odd values, so the sprite blinks
            // twice.
            lastHitSource = source;
            health -= damage;
            invulnTimer = 4;
        } else
        if(kind2 == 20 || kind2 == 25 || kind2 == 23)
        {
            // Kinds 20, 25 and 23 hit during state 9 switch to spawning (13) while game.sprites
            // has fewer than 4 entries, and to walking otherwise.
            if(state == 9)
            {
                if(game.sprites.size() < 4)
                    setType((byte)13);
                else
                    setType((byte)25);
            }
            lastHitSource = source;
            health -= damage;
            invulnTimer = 4;
        } else
        if(kind2 == 19 || kind2 == 23 || kind2 == 24)
        {
            if(state == 9)
            {
                // Interrupting a kind-19 wind-up releases the shared game.bossActive flag so
                // another instance can attack.
                game.bossActive = false;
                setType((byte)25);
            }
            lastHitSource = source;
            health -= damage;
            invulnTimer = 4;
        } else
        {
            // All other kinds, player forms included, get only 2 frames of invulnerability.
            lastHitSource = source;
            health -= damage;
            invulnTimer = 2;
        }
    }

    /**
     * The strikes in the update methods call this on game.player. Unlike takeHit, it sets no
     * invulnerability, so every strike lands while invulnTimer is 0. It does nothing during state
     * 7.
     */
    public void applyDamage(int i)
    {
        if(invulnTimer > 0 || state == 7)
        {
            return;
        } else
        {
            health -= i;
            return;
        }
    }

    // Shakes the view up and down, clamped to the map height.
    public void bobCamera()
    {
        // On even game.frame values scrollY grows by 4, and on odd values it shrinks by 4, so the
        // view alternates around its position. At scrollY 0 an odd frame gives -4 and the clamp
        // returns 0. The upper limit is the map height in pixels minus viewHeight.
        game.screen.scrollY = (short)(game.frame % 2 == 0 ? game.screen.scrollY + 4 : game.screen.scrollY - 4);
        game.screen.scrollY = (short)Math.max(game.screen.scrollY, 0);
        game.screen.scrollY = (short)Math.min(game.screen.scrollY, game.screen.mapDims[1] * game.screen.tileHeight - game.screen.viewHeight);
    }

    /**
     * Builds an enemy of kind type. posX is always replaced. Direction -1 starts it facing, 20
     * pixels beyond the right edge; any other value starts it 10 pixels left of the view.
     * Directions 3, 4 and 5 choose 10 pixels beyond the right edge, the left edge, and 50 pixels
     * left of the view centre. With scrollX 640 and direction -1, x is 980. Lanes 0, 1 and 2 map
     * to y 180, 155 and 140; any other value is used as y directly.
     */
    public Camera(int posX, int lane, int type, int life, int direction, byte initialState)
    {
        facingLeft2 = false;
        children = new Vector();
        hp = 4;
        invulnTimer = 0;
        dead = 0;
        idle = false;
        scrollSpeed = 2;
        drawX = 0;
        drawY = 0;
        frameIndex = 0;
        phase = 0;
        riseOffset = 0;
        offsetsX = null;
        offsetsY = null;
        randomDelay = 5;
        counter = 5;
        firstSpawn = true;
        busy = false;
        frameCursor = 0;
        dirY = 2;
        dirY2 = 2;
        frameTable = new short[][] {
            {
                0, 0, 21, 21
            }, {
                21, 2, 17, 17
            }, {
                0, 0, 42, 42
            }, {
                42, 0, 42, 42
            }, {
                0, 0, 42, 32
            }, {
                42, 0, 40, 32
            }, {
                0, 0, 29, 29
            }, {
                29, 4, 21, 21
            }, {
                0, 0, 42, 42
            }, {
                42, 0, 42, 42
            }, 
            {
                0, 0, 42, 42
            }, {
                42, 0, 42, 42
            }
        };
        flagB = false;
        lives = 5;
        x = posX;
        y = lane;
        kind2 = type;
        maxHealth = life;
        health = life;
        // facing true is the direction in which most update methods decrease x.
        if(direction == -1)
            facing = true;
        else
            facing = false;
        startsRight = facing;
        state = initialState;
        if(startsRight)
            x = 320 + game.screen.scrollX + 20;
        else
            x = game.screen.scrollX - 10;
        if(direction == 3)
        {
            x = 320 + game.screen.scrollX + 10;
            startsRight = true;
            facing = true;
        }
        if(direction == 4)
        {
            x = game.screen.scrollX - 10;
            startsRight = false;
            facing = false;
        }
        if(direction == 5)
        {
            x = (game.screen.scrollX + 160) - 50;
            startsRight = false;
            facing = false;
        }
        switch(lane)
        {
        case 0:
            y = 180;
            break;

        case 1:
            y = 155;
            break;

        case 2:
            y = 140;
            break;

        default:
            y = lane;
            break;
        }
        // For every type listed here, setType(25) replaces initialState, so initialState only
        // takes effect for other types, such as 34 and 35. Types 19 to 25 keep life as their
        // health, and the others get fixed health and speed.
        switch(type)
        {
        default:
            break;

        case 5:
        case 7:
            setType((byte)25);
            speed = 5;
            attackPower = 5;
            maxHealth = 50;
            health = 50;
            break;

        case 8:
        case 9:
            setType((byte)25);
            speed = 5;
            attackPower = 5;
            maxHealth = 20;
            health = 20;
            break;

        case 10:
        case 11:
            setType((byte)25);
            speed = 5;
            attackPower = 5;
            maxHealth = 30;
            health = 30;
            break;

        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
            setType((byte)25);
            speed = 4;
            attackPower = 3;
            break;

        case 30:
        case 31:
            setType((byte)25);
            speed = 5;
            attackPower = 5;
            maxHealth = 10;
            health = 10;
            break;

        case 32:
        case 33:
            setType((byte)25);
            speed = 7;
            attackPower = 10;
            maxHealth = 70;
            health = 70;
            break;
        }
    }

    /**
     * The unsigned shift by one clears the sign bit, so the dividend lies between 0 and 2^31 - 1.
     * For i of 0 or more, the result lies between 0 and i inclusive: randomUpTo(4) gives 0 to 4.
     */
    static int randomUpTo(int i)
    {
        return (GameEngine.random.nextInt() >>> 1) % (i + 1);
    }

    /**
     * Shared by every instance. The GameEngine constructor assigns it, and the enemy constructor
     * and all update methods read it.
     */
    public static GameEngine game;
    public boolean facingLeft2;
    /**
     * Frames since the last setType call; lastState is the state that count belongs to.
     */
    int tickCount;
    int lastState;
    /**
     * Position drawn and hit-tested this frame: the clamped crosshair for player forms, x and y
     * for enemies.
     */
    int renderX, renderY;
    /**
     * Vertical draw offset of the frame parts and a spare horizontal one, set by the hitbox
     * setters.
     */
    int drawOffsetY, drawOffsetX;
    int maxHealth;
    /**
     * The player's rage: kills add to it and C4 spends half of maxEnergy.
     */
    int energy, maxEnergy;
    /**
     * Damage handed to takeHit when this entity fires.
     */
    int attackPower;
    /**
     * Held movement direction read by applyMoveInput: 0 up, 1 down, 2 left, 3 right, 5 none.
     */
    int mode;
    int flagE, flagH;
    boolean hasTarget;
    Vector children;
    short hp;
    byte stateTimer;
    /**
     * Frames left in which hits are ignored. Odd values also skip drawing enemies.
     */
    byte invulnTimer;
    byte dead;
    /**
     * Set when health runs out. It blocks key input and stops clampToView from updating the render
     * position.
     */
    boolean idle;
    /**
     * Index into the current kind's frame and hitbox tables. Player forms keep it at 0 or 1
     * between updates.
     */
    byte spriteFrame;
    /**
     * Selects the behaviour: 0 to 4 are player forms, larger values are enemy kinds.
     */
    int kind2;
    /**
     * Player sprite size, filled by loadFrameSize from frameTable and used for clamping and for
     * picking the screen third.
     */
    int hitWidth;
    int hitHeight;
    /**
     * Pixels per frame by which the view and the player advance during automatic scrolling; kinds
     * 34 and 35 also drift by it while rising.
     */
    int scrollSpeed;
    /**
     * Accumulated draw shift for player forms, taken from frameCursor. Form 4 overwrites it with
     * the trail target.
     */
    int drawX;
    int drawY;
    /**
     * Selects the jet region for kind 19: 0 to 1 in state 9, 2 to 3 in state 10.
     */
    byte frameIndex;
    byte phase;
    /**
     * Downward offset of kind 19's state-10 jet, capped at 300.
     */
    short riseOffset;
    byte offsetsX[];
    byte offsetsY[];
    /**
     * Extra walking ticks drawn at the start of each walk.
     */
    int randomDelay;
    int counter;
    /**
     * True until kind 24 creates its kind-23 partner on the first handover.
     */
    boolean firstSpawn;
    /**
     * While true, takeHit ignores this entity.
     */
    boolean busy;
    /**
     * Index from 0 to 11 into the player draw shift tables, chosen by screen third.
     */
    int frameCursor;
    /**
     * Vertical step of kind 20, switched between 2 and -2 at its band limits.
     */
    int dirY;
    /**
     * Vertical step of kind 25, switched between 2 and -2 at 115 and 140.
     */
    int dirY2;
    /**
     * Player form before the last setForm call, which form 3 returns to.
     */
    int prevKind;
    int prevState;
    /**
     * Source of the last hit. A value of 4 makes the death handlers skip their animation.
     */
    int lastHitSource;
    /**
     * Copy of the initial facing, recorded by the enemy constructor.
     */
    boolean startsRight;
    /**
     * Score added by the last setType(7) on an enemy.
     */
    int killBonus;
    /**
     * Player sprite regions. Both constructors assign the same table again.
     */
    short frameTable[][] = {
        {
            0, 0, 21, 21
        }, {
            21, 2, 17, 17
        }, {
            0, 0, 42, 42
        }, {
            42, 0, 42, 42
        }, {
            0, 0, 42, 32
        }, {
            42, 0, 40, 32
        }, {
            0, 0, 29, 29
        }, {
            29, 4, 21, 21
        }, {
            0, 0, 42, 42
        }, {
            42, 0, 42, 42
        }, 
        {
            0, 0, 42, 42
        }, {
            42, 0, 42, 42
        }
    };
    public static final byte STATE_HIT = 100;
    public static final byte STATE_DEAD = 101;
    boolean flagB;
    int lives;
    public static final byte CHILD_HEAD = 0;
    public static final byte CHILD_BODY = 1;
    public static final byte CHILD_TAIL = 2;
    /**
     * These y values match the lane numbers the enemy constructor accepts: 0 gives 180, 1 gives
     * 155 and 2 gives 140.
     */
    public static final int SPAWN_HIGH = 180;
    public static final int SPAWN_MID = 155;
    public static final int SPAWN_LOW = 140;
    public static final byte STEP_NEG_TWO = -2;
    /**
     * Named values for the state numbers the update methods compare against. STATE_RECOVER and
     * STATE_RESPAWN share the value 10.
     */
    public static final byte STATE_INIT = 0;
    public static final byte STATE_WAIT = 1;
    public static final byte STATE_TURN = 2;
    public static final byte STATE_CHARGE = 3;
    public static final byte STATE_RETREAT = 4;
    public static final byte STATE_ATTACK = 5;
    public static final byte STATE_DYING = 7;
    public static final byte STATE_FLASH = 8;
    public static final byte STATE_PATROL = 9;
    public static final byte STATE_RECOVER = 10;
    public static final byte STATE_LAUNCH = 11;
    public static final byte STATE_SHOOT_PREP = 14;
    public static final byte STATE_SINK = 15;
    public static final byte STATE_BOUNCE = 16;
    public static final byte STATE_HOVER = 17;
    public static final byte STATE_SWEEP = 18;
    public static final byte STATE_SPIN = 19;
    public static final byte STATE_DROP = 20;
    public static final byte STATE_ROLL = 21;
    public static final byte STATE_FLEE = 22;
    public static final byte STATE_MOVE = 25;
    public static final byte STATE_DIVE = 23;
    public static final byte STATE_STOMP = 24;
    public static final byte STATE_BURST = 30;
    public static final byte STATE_LURCH = 31;
    public static final byte STATE_GONE = 34;
    public static final byte STATE_VANISH = 35;
    public static final byte STATE_SLIDE = 32;
    public static final byte STATE_PEEK = 33;
    public static final byte STATE_HOP = 6;
    public static final byte STATE_RESPAWN = 10;
    public static final byte STATE_NONE = 0;
}
