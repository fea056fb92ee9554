/*
 * Drives BattleLogic and PlayerSprite directly on the emulator's stopped canvas, with no loop
 * running, to pin down the numbers the fight rests on. It covers the clash cursor and window,
 * reach, the three-slot command queue, damage and gauge, and the arena's bounds. Each test begins
 * on the choice screen with fighter 0 highlighted and presses FIRE, so hero and rival are already
 * in a fight.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the fight rests on: the clash meter, the reach, the command queue, damage and the
 * arena's bounds.
 */
public class BattleRulesTest {

    private FightCanvas canvas;
    private BattleLogic logic;
    private PlayerSprite hero;
    private PlayerSprite rival;

    @Before
    public void fight() throws Exception {
        canvas = Emulator.stopped();
        logic = canvas.logic;
        // On the choice screen this key code passes through getGameAction, and with fighter 0
        // selected it starts the fight.
        canvas.keyPressed(-5);
        hero = logic.hero;
        rival = logic.rival;
    }

    @Test
    public void theClashCursorClimbsWrapsAndTheWindowTightensUntilTheRivalThrows() {
        // The fighters are 30 apart, which is inside the 35 pixels that the reach test allows.
        hero.screenX = 100;
        rival.screenX = 130;
        logic.setupStage(1);
        // The cursor climbs by 15 a call, is held at 172 where 179 would pass it, and then wraps
        // to 121.
        int[] expected = {134, 149, 164, 172, 121};
        for (int i = 0; i < expected.length; i++) {
            logic.tickStage();
            assertEquals(expected[i], logic.cursorX);
        }
        // The fifth call tightened the window: missLimit by 3, hitLimit by 1.
        assertEquals(22, logic.missLimit);
        assertEquals(44, logic.hitLimit);
        // Nineteen more calls bring the total to 24.
        for (int i = 5; i < 24; i++) {
            logic.tickStage();
        }
        // Still the idle that start asked for.
        assertEquals(0, hero.pendingState);
        // The 25th call sets up the throw. The hero is sent to 9 and the rival to 8, the same pair
        // FightCanvasTest sees when the rival throws.
        logic.tickStage();
        assertEquals(9, hero.pendingState);
        assertEquals(8, rival.pendingState);
    }

    @Test
    public void theClashMeterMovesOnceAFrameWhicheverSpriteIsDrawnLast() {
        // With rivalLastHit set, paint draws the hero first and the rival last.
        canvas.rivalLastHit = true;
        logic.canDecide = false;
        // Three frames settle both fighters into idle, as choose does in FightCanvasTest.
        Emulator.frames(3);
        hero.screenX = 100;
        rival.screenX = 130;
        Emulator.frames(1);
        // This is one step of 15 from two pixels left of startX. If a second sprite also ticked
        // the meter in the same frame, this would already read +30.
        assertEquals(BattleLogic.startX - 2 + 15, logic.cursorX);
        Emulator.frames(1);
        assertEquals(BattleLogic.startX - 2 + 30, logic.cursorX);
    }

    @Test
    public void inRangeIsTheSignedGapAlongTheFacing() {
        hero.screenX = 100;
        rival.screenX = 135;
        // With the hero at 100 and the rival at 135, a gap of exactly 35 is still in range, and 36
        // is not.
        assertTrue(logic.isInRange());
        rival.screenX = 136;
        assertFalse(logic.isInRange());
        // Crossed fighters count as in range.
        rival.screenX = 60;
        assertTrue(logic.isInRange());
    }

    @Test
    public void aFourthQueuedKeyIsIgnored() {
        logic.resetCommandQueue();
        logic.enqueueCommand(-3);
        logic.enqueueCommand(-4);
        logic.enqueueCommand(-5);
        // The queue is full after three commands, so this UP is dropped and no slot is
        // overwritten.
        logic.enqueueCommand(-1);
        assertEquals(-3, logic.commandQueue[0]);
        assertEquals(-4, logic.commandQueue[1]);
        assertEquals(-5, logic.commandQueue[2]);
        // Shifting moves each command one slot toward the front and leaves 0 in the last slot.
        logic.shiftCommandQueue();
        assertEquals(-4, logic.commandQueue[0]);
        assertEquals(0, logic.commandQueue[2]);
        // UP (-1) is a command like the others, not a free slot.
        logic.resetCommandQueue();
        logic.enqueueCommand(-1);
        logic.enqueueCommand(-5);
        assertEquals(-1, logic.commandQueue[0]);
        assertEquals(-5, logic.commandQueue[1]);
    }

    @Test
    public void damageCostsHealthTwiceAsMuchEnergyChargesTheGaugeAndKnocksOutAtZero() {
        rival.health = 250;
        rival.energy = 250;
        rival.updateEnergy(false, 10, Emulator.graphics());
        // Ten points of damage take health from 250 to 240 and energy twice as far, to 230, and
        // raise the gauge three times as far, to 30.
        assertEquals(240, rival.health);
        assertEquals(230, rival.energy);
        assertEquals(30, rival.gauge);
        assertFalse(rival.charged);

        rival.gauge = 190;
        rival.updateEnergy(false, 5, Emulator.graphics());
        // The gauge would reach 190 + 15 = 205, but it is held at 200 and marked charged, and the
        // round goes on.
        assertEquals(200, rival.gauge);
        assertTrue(rival.charged);
        assertFalse(logic.roundOver);

        // gameState 13 takes no damage.
        canvas.changeState((byte) 13);
        rival.updateEnergy(false, 300, Emulator.graphics());
        // 235 is what the earlier 5 points left (240 - 5), so the 300 taken in state 13 changed
        // nothing.
        assertEquals(235, rival.health);
        canvas.changeState(FightCanvas.STATE_FIGHT);

        rival.updateEnergy(false, 300, Emulator.graphics());
        assertEquals(0, rival.health);
        // Energy stops at 0 instead of going negative.
        assertEquals(0, rival.energy);
        assertTrue(logic.roundOver);
        assertTrue(logic.heroWon);
    }

    @Test
    public void movesStayInTheArenaAndFiveApartFromTheOpponent() {
        hero.screenX = 30;
        hero.moveX(-20);
        assertEquals(BattleLogic.leftMargin, hero.screenX);
        hero.screenX = 100;
        rival.screenX = 110;
        hero.moveX(20);
        // The hero would reach 120, past the rival at 110, so it stops at 105, five short of the
        // rival.
        assertEquals(105, hero.screenX);
        rival.screenX = 210;
        hero.screenX = 100;
        rival.moveX(-20);
        assertEquals(BattleLogic.rightBound, rival.screenX);
    }
}
