/*
 * Plays the game through the canvas's own entry points, with keyPressed for input and
 * Emulator.frames for paints. The loop is stopped, so every frame is counted exactly. The helpers
 * choose, lockClash and knockOut bring the canvas to a settled fight, a locked clash and the
 * round-over screen. The tests then check the fighter choice, keypad twins, movement and camera,
 * attack chains and damage, the rival's queued moves, the clash meter, round and match endings,
 * and the header bars.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs, played through the FightCanvas that FightMIDlet shows, a frame a paint.
 */
public class FightCanvasTest {

    /**
     * These are the command numbers enqueueCommand uses. On the choice and round-over screens they
     * are read through getGameAction.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private FightCanvas canvas;
    private BattleLogic logic;

    @Before
    public void backToTheChoice() throws Exception {
        canvas = Emulator.stopped();
        logic = canvas.logic;
    }

    /**
     * Chooses the fighter and plays the three frames in which both settle into idle, the rival
     * deciding nothing.
     */
    private void choose(int type) {
        // stopped leaves the highlight on fighter 0, so type RIGHT presses select that type.
        for (int i = 0; i < type; i++) {
            canvas.keyPressed(RIGHT);
        }
        canvas.keyPressed(FIRE);
        logic.canDecide = false;
        Emulator.frames(3);
    }

    /** Takes all the fighter's energy, waits out the winner's idle frames and goes on with FIRE. */
    private void knockOut(PlayerSprite loser) {
        // Damage of 300 empties energy (held at 0) and health, whatever is left, which knocks the
        // fighter out.
        loser.updateEnergy(false, 300, Emulator.graphics());
        // The knock-out test shows the state still at FIGHT after 10 frames and at ROUND_OVER
        // after 12.
        Emulator.frames(12);
        assertEquals(FightCanvas.STATE_ROUND_OVER, canvas.gameState);
        // FIRE on the round-over screen goes to nextRound.
        canvas.keyPressed(FIRE);
    }

    @Test
    public void choosingAFighterStartsTheFightAgainstTheFirstOpponent() {
        // RIGHT, RIGHT, LEFT leaves fighter 1 highlighted.
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(LEFT);
        canvas.keyPressed(FIRE);
        assertEquals(0, canvas.roundTicks);
        assertEquals(FightCanvas.STATE_FIGHT, canvas.gameState);
        assertEquals(1, logic.roundType);
        assertEquals(1, logic.hero.charType);
        assertEquals(logic.slotOrder[0], logic.rival.charType);
        // The opponents are the other three types.
        assertEquals(3, logic.slotOrder.length);
        // Types run 0 to 3, so three entries that sum to 5 with none equal to 1 can only be 0, 2
        // and 3 in some order.
        assertEquals(0 + 2 + 3, logic.slotOrder[0] + logic.slotOrder[1] + logic.slotOrder[2]);
        assertTrue(logic.slotOrder[0] != 1 && logic.slotOrder[1] != 1 && logic.slotOrder[2] != 1);
        Emulator.frames(3);
    }

    @Test
    public void keypadKeysWorkAsTheirArrows() {
        // KEY_NUM6 and KEY_NUM4 act as RIGHT and LEFT through actionOf, and KEY_NUM5 acts as FIRE
        // and starts the fight.
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertEquals(1, canvas.fighters.selected);
        canvas.keyPressed(Canvas.KEY_NUM4);
        assertEquals(0, canvas.fighters.selected);
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertEquals(FightCanvas.STATE_FIGHT, canvas.gameState);

        int[] keypad = {Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM5};
        for (int i = 0; i < keypad.length; i++) {
            logic.resetCommandQueue();
            canvas.keyPressed(keypad[i]);
            // UP - i walks from -1 to -5 in the same order as keypad. Each keypad key and its
            // arrow must therefore fill the first two slots with the same command.
            canvas.keyPressed(UP - i);
            assertEquals(UP - i, logic.commandQueue[0]);
            assertEquals(UP - i, logic.commandQueue[1]);
        }
    }

    @Test
    public void arrowsStepDashAndJumpAndTheCameraFollows() {
        choose(0);
        // The fighters start far apart so the hero can step and dash without reaching the rival.
        logic.hero.screenX = 40;
        logic.rival.screenX = 218;
        canvas.keyPressed(RIGHT);
        Emulator.frames(1);
        assertEquals(1, logic.hero.state);
        canvas.keyPressed(RIGHT);
        Emulator.frames(1);
        assertEquals(3, logic.hero.state);
        canvas.keyPressed(UP);
        Emulator.frames(2);
        assertEquals(11, logic.hero.state);
        assertTrue(logic.hero.screenX > 40);
        // beginFight set cameraX to 0, and scrollBy only adds, so the camera has moved by exactly
        // the hero's travel from 40.
        assertEquals(logic.hero.screenX - 40, canvas.cameraX);
    }

    @Test
    public void upPressedTogetherWithTheDashStillJumps() {
        choose(0);
        logic.hero.screenX = 40;
        logic.rival.screenX = 218;
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(RIGHT);
        // All three keys fill the queue's three slots before any frame runs, and the UP in the
        // last slot must still be played.
        canvas.keyPressed(UP);
        Emulator.frames(4);
        assertEquals(11, logic.hero.state);
    }

    @Test
    public void fireChainsAttacksAndAHitCostsHealthAndEnergy() {
        choose(0);
        logic.random = Emulator.fixedRandom(22);
        logic.hero.screenX = 100;
        logic.rival.screenX = 140;
        logic.canDecide = false;
        canvas.keyPressed(FIRE);
        Emulator.frames(1);
        assertEquals(17, logic.hero.state);
        // A 2-point hit takes health from 300 to 298 and energy twice as far, from 300 to 296.
        assertEquals(298, logic.rival.health);
        assertEquals(296, logic.rival.energy);
        canvas.keyPressed(FIRE);
        Emulator.frames(2);
        assertEquals(18, logic.hero.state);
        canvas.keyPressed(DOWN);
        Emulator.frames(2);
        assertEquals(21, logic.hero.state);
    }

    @Test
    public void theRivalQueuesItsMovesAndPlaysThem() {
        choose(0);
        // Every draw of the rival's dice comes up 1: at 45 pixels that is a three-move attack.
        logic.random = Emulator.fixedRandom(2);
        logic.hero.screenX = 100;
        logic.rival.screenX = 145;
        Emulator.frames(1);
        assertEquals(17, logic.rival.state);
        // The three queued moves are expected as 21, 20 and 21. By this point the first attack has
        // already put the rival in 17 and cost the hero 2 health.
        assertEquals(21, logic.keyQueue[0]);
        assertEquals(20, logic.keyQueue[1]);
        assertEquals(21, logic.keyQueue[2]);
        assertEquals(298, logic.hero.health);
    }

    /** Both idle within 35 pixels: the next frame locks them into the clash. */
    private void lockClash() {
        // The fighters are 30 apart, within reach, and the rival makes no decision that could
        // break the idle.
        logic.hero.screenX = 100;
        logic.rival.screenX = 130;
        logic.canDecide = false;
        Emulator.frames(1);
        // State 6 is the state whose draw puts up the clash meter through drawOverlay.
        assertEquals(6, logic.hero.state);
        assertEquals(6, logic.rival.state);
    }

    @Test
    public void fireInTheClashWindowThrowsTheRival() {
        choose(0);
        lockClash();
        // cursorX - startX + 4 maps the cursor back onto the meter's scale. drawOverlay places the
        // throw window at startX + hitLimit - 4, so the loop ends once the cursor reaches that
        // window.
        while (logic.cursorX - BattleLogic.startX + 4 < logic.hitLimit) {
            Emulator.frames(1);
        }
        canvas.keyPressed(FIRE);
        Emulator.frames(1);
        // The hero lands in 8 and the rival in 9, the reverse of the early-FIRE test.
        assertEquals(8, logic.hero.state);
        assertEquals(9, logic.rival.state);
    }

    @Test
    public void anEarlyFireLetsTheRivalThrowAndMashingFreesTheHero() {
        choose(0);
        lockClash();
        canvas.keyPressed(FIRE);
        Emulator.frames(1);
        assertEquals(9, logic.hero.state);
        assertEquals(8, logic.rival.state);
        // The rival's throw sets rivalLastHit, so paint now draws the hero first.
        assertTrue(canvas.rivalLastHit);
        for (int i = 0; i < 10; i++) {
            canvas.keyPressed(FIRE);
        }
        // Each of the ten presses counts once in the hero's timer.
        assertEquals(10, logic.hero.timer);
        Emulator.frames(2);
        assertEquals(4, logic.hero.state);
        assertEquals(4, logic.rival.state);
    }

    @Test
    public void mashingFreesAGroundedHeldHeroToo() {
        choose(0);
        // grounded and state 7 are set by hand, without a clash, so the release from that state is
        // checked on its own.
        logic.hero.grounded = true;
        logic.hero.setState((byte) 7);
        Emulator.frames(1);
        for (int i = 0; i < 10; i++) {
            canvas.keyPressed(FIRE);
        }
        Emulator.frames(2);
        assertEquals(4, logic.hero.state);
    }

    @Test
    public void aKnockOutByEnergyEndsTheRoundAndFireStartsTheNext() {
        choose(0);
        // Energy falls twice as fast as health, so 150 damage empties the rival's 300 energy while
        // 150 health remains.
        logic.rival.updateEnergy(false, 150, Emulator.graphics());
        assertTrue(logic.roundOver);
        assertTrue(logic.heroWon);
        Emulator.frames(10);
        assertEquals(FightCanvas.STATE_FIGHT, canvas.gameState);
        Emulator.frames(2);
        assertEquals(FightCanvas.STATE_ROUND_OVER, canvas.gameState);
        // The loser still has health, so nextRound respawns both fighters and calls beginFight
        // against the same opponent.
        canvas.keyPressed(FIRE);
        assertEquals(FightCanvas.STATE_FIGHT, canvas.gameState);
        assertFalse(logic.roundOver);
        assertEquals(0, canvas.cameraX);
        assertEquals(0, canvas.roundTicks);
        // After respawn the loser is expected at 200 health and energy and the winner at 250.
        assertEquals(200, logic.rival.health);
        assertEquals(200, logic.rival.energy);
        assertEquals(250, logic.hero.health);
        assertEquals(logic.slotOrder[0], logic.rival.charType);
    }

    @Test
    public void beatingEachOpponentBringsTheNextAndBeatingAllReturnsToTheChoice() {
        choose(2);
        int[] order = {logic.slotOrder[0], logic.slotOrder[1], logic.slotOrder[2]};
        // nextRound finds no health in the loser and the hero winning, so it advances queueIndex
        // and starts the next opponent fresh.
        knockOut(logic.rival);
        assertEquals(1, logic.queueIndex);
        assertEquals(order[1], logic.rival.charType);
        assertEquals(300, logic.rival.health);
        knockOut(logic.rival);
        assertEquals(order[2], logic.rival.charType);
        // queueIndex is now 2, so queueIndex + 1 is no longer below the three slots. nextRound
        // resets the logic and returns to the choice screen.
        knockOut(logic.rival);
        assertEquals(FightCanvas.STATE_CHOICE, canvas.gameState);
        assertNull(logic.slotOrder);
        assertEquals(0, logic.queueIndex);
    }

    @Test
    public void losingAMatchReturnsToTheChoice() {
        choose(3);
        // A losing hero goes back to the choice screen even though opponents remain.
        knockOut(logic.hero);
        assertEquals(FightCanvas.STATE_CHOICE, canvas.gameState);
        assertNull(logic.slotOrder);
    }

    @Test
    public void theHeaderShowsTheBarsAndTheTimerStopsAtTheKnockOut() {
        choose(0);
        logic.rival.health = 150;
        Emulator.frames(2);
        // The three settling frames in choose plus these two make 5, because each fight paint adds
        // one while the timer runs.
        assertEquals(5, canvas.roundTicks);
        // Health bars: the hero's full from x 4, the rival's half, filling toward x 236.
        assertEquals(0x00C000, Emulator.pixel(50, 4));
        // The rival's 150 of 300 gives a 50-pixel fill. Its bar spans 136 to 236 and fills from
        // 186, so x 150 shows the background and x 200 shows the green.
        assertEquals(0x303030, Emulator.pixel(150, 4));
        assertEquals(0x00C000, Emulator.pixel(200, 4));
        logic.hero.updateEnergy(false, 300, Emulator.graphics());
        Emulator.frames(2);
        // The two frames after the hero's knock-out add nothing, so the timer stopped with the
        // round.
        assertEquals(5, canvas.roundTicks);
    }
}
