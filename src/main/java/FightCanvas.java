import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The fight screen: the choice of fighter, the fight and the round-over screen. GameLoop repaints
 * it 20 times a second, and every paint of the fight runs one frame of BattleLogic and both
 * sprites.
 */
public class FightCanvas extends SettingsSync {

    public static final int screenWidth = 240;
    public static final int screenHeight = 320;
    public static final int headerHeight = 20;
    public static final int frameWidth = 240;
    public static final int centerX = screenWidth / 2;
    public static final int centerY = screenHeight / 2;
    // resetPosition stands the fighters at groundY + 35, which is BattleLogic.baseY (184).
    public static final int groundY = 149;

    static final byte STATE_CHOICE = 0;
    static final byte STATE_FIGHT = 1;
    static final byte STATE_ROUND_OVER = 6;

    /**
     * The fighters on the choice screen and the highlighted one.
     */
    static class Fighters {
        final int count = 4;
        int selected;
    }

    protected int cameraX;
    protected Display display;
    protected Image[] effectImages;
    protected byte gameState = STATE_CHOICE;
    protected boolean rivalLastHit;
    protected boolean specialTriggered;
    protected SoundPlayer soundPlayer;
    protected boolean vibrateEnabled = true;
    // The keypad twins of UP, DOWN, LEFT, RIGHT and FIRE; enqueueCommand turns them into -1 to -5.
    protected int[] keyCodes = {KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6, KEY_NUM5};
    protected int roundTicks;
    protected Fighters fighters = new Fighters();
    protected BattleLogic logic;
    private boolean timerRunning;

    public FightCanvas(Display display) throws IOException {
        this.display = display;
        soundPlayer = new SoundPlayer("/sounds.pak");
        // Entries 0 hit, 1 guard, 2 and 3 the effect over a held fighter.
        ImageLoader effects = new ImageLoader("/effects.pak");
        effectImages = new Image[4];
        for (int i = 0; i < effectImages.length; i++) {
            effectImages[i] = effects.loadImage(i);
        }
        logic = new BattleLogic(this);
    }

    protected void paint(Graphics g) {
        drawStage(g);
        if (gameState == STATE_CHOICE) {
            drawChoice(g);
            return;
        }
        if (gameState == STATE_FIGHT) {
            logic.update(g);
            // The sprite drawn last is the one whose state 6 draws the clash overlay.
            if (rivalLastHit) {
                logic.hero.draw(g);
                logic.rival.draw(g);
            } else {
                logic.rival.draw(g);
                logic.hero.draw(g);
            }
            if (timerRunning) {
                roundTicks++;
            }
        }
        drawHit(true, false, g);
        drawHit(false, false, g);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(String.valueOf(roundTicks / 20), centerX, 2, Graphics.HCENTER | Graphics.TOP);
        if (gameState == STATE_ROUND_OVER) {
            g.drawString(logic.heroWon ? "YOU WIN" : "YOU LOSE", centerX, centerY - 20, Graphics.HCENTER | Graphics.BASELINE);
            g.drawString("FIRE to go on", centerX, centerY, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    /**
     * The sky, the ground, and posts along the ground that scroll with the camera.
     */
    private void drawStage(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, headerHeight);
        g.setColor(0x6080C0);
        g.fillRect(0, headerHeight, screenWidth, BattleLogic.baseY - headerHeight);
        g.setColor(0x806040);
        g.fillRect(0, BattleLogic.baseY, screenWidth, screenHeight - BattleLogic.baseY);
        g.setColor(0x604020);
        for (int x = -cameraX % 40 - 40; x < screenWidth; x += 40) {
            g.drawLine(x, BattleLogic.baseY, x, BattleLogic.baseY + 10);
        }
    }

    private void drawChoice(Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawString("Choose your fighter", centerX, centerY - 40, Graphics.HCENTER | Graphics.BASELINE);
        int w = screenWidth / fighters.count;
        for (int i = 0; i < fighters.count; i++) {
            g.setColor(i == fighters.selected ? 0xFFFF00 : 0x202040);
            g.drawRect(i * w + 4, centerY - 20, w - 8, 40);
            g.drawString(String.valueOf(i + 1), i * w + w / 2, centerY + 6, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    protected void keyPressed(int keyCode) {
        if (gameState == STATE_FIGHT) {
            logic.enqueueCommand(keyCode);
            return;
        }
        int action = actionOf(keyCode);
        if (gameState == STATE_ROUND_OVER) {
            if (action == FIRE) {
                nextRound();
            }
        } else if (action == LEFT) {
            fighters.selected = (fighters.selected + fighters.count - 1) % fighters.count;
        } else if (action == RIGHT) {
            fighters.selected = (fighters.selected + 1) % fighters.count;
        } else if (action == FIRE) {
            logic.roundType = fighters.selected;
            startFight();
        }
    }

    /**
     * The game action of a key, the keypad twins in keyCodes taken as their arrows and FIRE.
     */
    private int actionOf(int keyCode) {
        int[] actions = {UP, DOWN, LEFT, RIGHT, FIRE};
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCode == keyCodes[i]) {
                return actions[i];
            }
        }
        return getGameAction(keyCode);
    }

    /**
     * Round over: a loser with health left fights another round; otherwise the match is over, and
     * a winning hero meets the next opponent until none remain.
     */
    private void nextRound() {
        PlayerSprite loser = logic.heroWon ? logic.rival : logic.hero;
        if (loser.health > 0) {
            logic.hero.respawn();
            logic.rival.respawn();
            logic.roundOver = false;
            beginFight();
        } else if (logic.heroWon && logic.queueIndex + 1 < logic.slotOrder.length) {
            logic.queueIndex++;
            logic.rival.releaseImages();
            startFight();
        } else {
            logic.reset();
            changeState(STATE_CHOICE);
        }
    }

    private void startFight() {
        logic.startRound();
        beginFight();
    }

    private void beginFight() {
        cameraX = 0;
        roundTicks = 0;
        timerRunning = true;
        changeState(STATE_FIGHT);
    }

    protected void changeState(byte state) {
        gameState = state;
    }

    protected void scrollBy(int dx) {
        cameraX += dx;
    }

    protected void stopTimer() {
        timerRunning = false;
    }

    /**
     * The clash meter: the bar from startX to endX, the standoff window from missLimit and the
     * throw window from hitLimit, and the cursor. Each call moves the meter on one step.
     */
    protected void drawOverlay(Graphics g) {
        logic.tickStage();
        int y = centerY - 80;
        int missX = BattleLogic.startX + logic.missLimit - 4;
        int hitX = BattleLogic.startX + logic.hitLimit - 4;
        g.setColor(0x404040);
        g.fillRect(BattleLogic.startX, y, BattleLogic.endX - BattleLogic.startX, 8);
        g.setColor(0xC0C000);
        g.fillRect(missX, y, hitX - missX, 8);
        g.setColor(0x00C000);
        g.fillRect(hitX, y, BattleLogic.endX - hitX, 8);
        g.setColor(0xFF0000);
        g.fillRect(logic.cursorX - 1, y - 2, 3, 12);
    }

    protected void drawSpark(int x, int y, boolean guard, Graphics g) {
        g.drawImage(effectImages[guard ? 1 : 0], x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * A white flash of w by h at x, y, moved by dx, dy.
     */
    protected void drawFlash(int x, int y, int w, int h, int dx, int dy, Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(x + dx, y + dy, w, h);
    }

    /**
     * The bars of the fighter facing the given way, in its half of the header: health and energy
     * out of 300, and the gauge out of 200, red once charged.
     */
    protected void drawHit(boolean facingRight, boolean flash, Graphics g) {
        PlayerSprite s = logic.hero.facingRight == facingRight ? logic.hero : logic.rival;
        drawBar(facingRight, 2, 6, s.health * 100 / 300, 0x00C000, g);
        drawBar(facingRight, 9, 4, s.energy * 100 / 300, 0x0080FF, g);
        drawBar(facingRight, 14, 4, s.gauge * 100 / 200, s.charged ? 0xFF0000 : 0xFFC000, g);
    }

    private void drawBar(boolean left, int y, int h, int w, int color, Graphics g) {
        int x = left ? 4 : screenWidth - 104;
        g.setColor(0x303030);
        g.fillRect(x, y, 100, h);
        g.setColor(color);
        g.fillRect(left ? x : x + 100 - w, y, w, h);
    }

    /**
     * A hit flashes the header half of the fighter facing the given way.
     */
    protected void updateHit(boolean facingRight, boolean flash, Graphics g) {
        g.setColor(0xFF0000);
        g.fillRect(facingRight ? 0 : screenWidth - 108, 0, 108, headerHeight);
    }

    protected void showHitEffect(int x, int y, boolean guard, Graphics g) {
        drawSpark(x, y, guard, g);
    }

    /**
     * A special move flashes the half of the field it strikes toward.
     */
    protected void showSpecialEffect(boolean facingRight, boolean flash, Graphics g) {
        drawFlash(facingRight ? centerX : 0, headerHeight, centerX, screenHeight - headerHeight, 0, 0, g);
    }
}
