/*
 * Drives one fighter of a two-fighter battle: its position, its health, energy and gauge, and a
 * frame-by-frame animation state machine drawn through MIDP Graphics. BattleLogic holds both
 * sprites as hero and rival, and each sprite reads its opponent's state and position, moves it,
 * and sets input flags on BattleLogic. start (or later respawn or resetPosition) places the sprite
 * and fills its image and offset tables. After that each draw call commits any state requested
 * with setState, applies that state's movement through moveX, paints the frame, may request the
 * next state, and then advances the frame counter. State changes are deferred, so a newly
 * requested state always starts at frame 0 on the following draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Positions are world coordinates of the sprite's bottom centre; draw turns x into screen space by
 * subtracting the canvas cameraX, while y is used as is. The isOwn flag picks which sprite is the
 * opponent, which BattleLogic flag setBlocked toggles, and whether movement may scroll the camera.
 */
public class PlayerSprite
{
    /**
     * Shared by every instance; drawTimedFrame advances the own sprite's timer only on draws where
     * this equals 2, so other values hold that countdown still.
     */
    public static int phase = 0;

    protected static byte defaultState;

    /**
     * Values 1 to 27 match the numeric cases in draw and computeOffset, which test the literal
     * numbers rather than these names.
     */
    protected static final byte STATE_1 = 1;
    protected static final byte STATE_2 = 2;
    protected static final byte STATE_3 = 3;
    protected static final byte STATE_4 = 4;
    protected static final byte STATE_5 = 5;
    protected static final byte STATE_6 = 6;
    protected static final byte STATE_7 = 7;
    protected static final byte STATE_8 = 8;
    protected static final byte STATE_9 = 9;
    protected static final byte STATE_10 = 10;
    protected static final byte STATE_11 = 11;
    protected static final byte STATE_12 = 12;
    protected static final byte STATE_13 = 13;
    protected static final byte STATE_14 = 14;
    protected static final byte STATE_15 = 15;
    protected static final byte STATE_16 = 16;
    protected static final byte STATE_17 = 17;
    protected static final byte STATE_18 = 18;
    protected static final byte STATE_19 = 19;
    protected static final byte STATE_20 = 20;
    protected static final byte STATE_21 = 21;
    protected static final byte STATE_22 = 22;
    protected static final byte STATE_23 = 23;
    protected static final byte STATE_24 = 24;
    protected static final byte STATE_25 = 25;
    protected static final byte STATE_26 = 26;
    protected static final byte STATE_27 = 27;

    /**
     * Shared with the opponent sprite; game.game reaches the canvas-level object that supplies
     * cameraX, scrolling, effect images, sound and vibration.
     */
    private BattleLogic game;

    /**
     * Bottom-centre x in world space; moveX keeps it inside leftMargin..rightBound and at least 5
     * px short of the opponent on the facing side.
     */
    protected int screenX;
    /**
     * Bottom edge in world space; several states lift it for a jump and put it back to
     * BattleLogic.baseY when they land or release.
     */
    protected int screenY;
    /**
     * Frame number within the current state: applyPendingState sets it to 0 and draw adds one
     * after every paint, so a state's cases run 0, 1, 2 and so on.
     */
    protected int frame;
    /**
     * Holds the state requested by setState or setSubState until the next draw commits it; it
     * reads -1 once consumed.
     */
    protected byte pendingState;
    protected byte prevState;
    protected byte state;
    private boolean stateChanged;
    /**
     * Picks a variant inside states 0, 17, 18 and 22; setState(0) zeroes it but setSubState keeps
     * the value it is given.
     */
    protected int subState;
    /**
     * Countdown for drawTimedFrame; respawn clears it, a finished round holds it at 0, and state
     * 10 presets it to 10 before handing over to state 12.
     */
    protected int timer;
    protected boolean facingRight;

    /**
     * Selects the offset tables, key codes and image set; start, initTables and loadImages handle
     * 0 to 3, while draw and computeOffset also branch on 4 to 7.
     */
    protected int charType;
    /**
     * Cleared by the rival sprite when it finishes state 5; start and respawn also clear it.
     */
    protected boolean waiting;
    protected boolean visible;
    /**
     * True for the sprite whose opponent is game.rival; false for the one whose opponent is
     * game.hero.
     */
    protected boolean isOwn;
    /**
     * Set to 0 by start and respawn.
     */
    protected int comboStep;

    /**
     * Per-state pixel offsets indexed by state number, 26 entries; most are added to x, but draw
     * adds some entries (8, 9, 12, 15, 16, and 19 for types 2 and 3) to y.
     */
    protected int[] offsetsX;
    /**
     * Five key codes filled only for the own sprite; initTables chooses the set by charType and
     * facing.
     */
    protected int[] comboKeys;
    /**
     * Two rows of per-type values that initTables replaces wholesale for types 0 to 3.
     */
    protected int[][] frameTable;

    /**
     * Lowered by the damage path of updateEnergy; reaching 0 calls game.knockOut and is clamped
     * there.
     */
    protected int health;
    /**
     * Falls twice as fast as health on a hit and then climbs back by the recovery path of
     * updateEnergy until it equals health again.
     */
    protected int energy;
    /**
     * Set by a hit and cleared once energy has caught up with health; while false, the recovery
     * path does nothing.
     */
    private boolean animating;

    /**
     * Grows by three times each damage amount and is capped at 200, which also sets charged.
     */
    protected int gauge;
    /**
     * Set when gauge reaches 200; only respawn clears it in this class, and the rival in state 8
     * reads it to choose between applyHit and queueing key 19.
     */
    protected boolean charged;
    /**
     * In states 7 and 9, true swaps the three-frame shake for a single pose; respawn clears it.
     */
    protected boolean grounded;
    /**
     * Frame images for this sprite, 19 per type, already mirrored or swapped for a left-facing
     * sprite; null until loadImages and after releaseImages.
     */
    private Image[] images;

    int tick = 0;

    /**
     * Stores only the shared battle object; start must run before the first draw, because draw
     * reads images and offsetsX, which start fills.
     */
    public PlayerSprite(BattleLogic game) {
        this.game = game;
    }

    /**
     * Puts the sprite 30 px left of the centre offset when it faces right and 30 px right when it
     * faces left, so the two fighters start 60 px apart, then resets the meters to 300 and loads
     * images and tables for the type. charType, facingRight and isOwn are stored first because
     * loadImages and initTables read them. Timer, charged and grounded are not reset here.
     */
    public void start(int type, boolean facingRight, boolean own) {
        this.charType = type;
        this.facingRight = facingRight;
        this.isOwn = own;
        // The base term centres the play frame on the screen; centerX then shifts it, and the ±30
        // splits the two fighters around that point.
        if (facingRight) {
            this.screenX = (FightCanvas.screenWidth - FightCanvas.frameWidth) / 2 + FightCanvas.centerX - 30;
        } else {
            this.screenX = (FightCanvas.screenWidth - FightCanvas.frameWidth) / 2 + FightCanvas.centerX + 30;
        }

        this.screenY = BattleLogic.baseY;
        this.comboStep = 0;
        this.subState = 0;
        this.health = 300;
        this.energy = 300;
        this.animating = false;
        this.gauge = 0;
        this.frame = 0;
        this.waiting = false;
        this.visible = true;
        // loadImages returns at once if images are already loaded, so starting with a different
        // type only takes effect after releaseImages has cleared them.
        this.loadImages(type);
        this.initTables();
        // Only requests state 0; the state field keeps its old value until the first draw commits
        // it and sets frame to 0.
        this.setState((byte)0);
    }

    /**
     * Places the fighters 76 px apart instead of the 60 used by start and respawn, and stands them
     * at groundY + 35 rather than BattleLogic.baseY; health, energy and timer are left as they
     * are.
     */
    public void resetPosition() {
        if (this.facingRight) {
            this.screenX = (FightCanvas.screenWidth - FightCanvas.frameWidth) / 2 + FightCanvas.centerX - 38;
        } else {
            this.screenX = (FightCanvas.screenWidth - FightCanvas.frameWidth) / 2 + FightCanvas.centerX + 38;
        }

        this.screenY = FightCanvas.groundY + 35;
        this.frame = 0;
        this.setState((byte)0);
    }

    /**
     * Sets the sprite up for the next round: position, counters and flags return to their starting
     * values, and the meters follow the branch below. All paths cap health at 250, below the 300
     * given by start.
     */
    protected void respawn() {
        if (this.facingRight) {
            this.screenX = (FightCanvas.screenWidth - FightCanvas.frameWidth) / 2 + FightCanvas.centerX - 30;
        } else {
            this.screenX = (FightCanvas.screenWidth - FightCanvas.frameWidth) / 2 + FightCanvas.centerX + 30;
        }

        this.screenY = BattleLogic.baseY;
        this.comboStep = 0;
        this.subState = 0;
        this.timer = 0;
        this.grounded = false;
        // A pendingAction of 1 refills both meters to 250 and empties the gauge whatever the mode.
        if (this.game.pendingAction == 1) {
            this.health = 250;
            this.energy = 250;
            this.gauge = 0;
            this.charged = false;
        } else {
            // In mode 0 health heals by 50 capped at 250; for example 220 becomes 270 and is
            // clipped to 250, while 100 becomes 150.
            if (this.game.mode == 0) {
                this.health += 50;
                if (this.health > 250) {
                    this.health = 250;
                }
            } else {
                // In any other mode the own sprite only refills health and keeps its gauge and
                // charged flag, while the rival also loses its gauge and charge.
                if (this.isOwn) {
                    this.health = 250;
                } else {
                    this.health = 250;
                    this.energy = 250;
                    this.gauge = 0;
                    this.charged = false;
                }
            }

            // Outside the pendingAction branch energy is copied from health, so the two meters
            // start the round level and the recovery path has nothing to restore.
            this.energy = this.health;
        }

        this.animating = false;
        this.frame = 0;
        // Writing state directly and also requesting state 0 means the next draw commits 0 with
        // prevState 0 and frame 0, whatever state the round ended in.
        this.state = 0;
        this.setState((byte)0);
        this.waiting = false;
        this.visible = true;
    }

    /**
     * Dropping the array lets the next loadImages call load a fresh set; System.gc only asks the
     * VM to collect.
     */
    public void releaseImages() {
        this.images = null;
        System.gc();
    }

    /**
     * Records the request without changing state; applyPendingState performs the switch at the
     * start of the next draw. If it is called twice before that, the last call wins, and prevState
     * is the committed state both times.
     */
    protected void setState(byte newState) {
        this.stateChanged = true;
        this.prevState = this.state;
        this.pendingState = newState;
        // Returning to state 0 always resets the variant, so idle starts in its plain cycle; use
        // setSubState to enter idle with a variant.
        if (newState == 0) {
            this.subState = 0;
        }

    }

    /**
     * Requests state 0 with the given variant instead of plain idle, and blocks input until idle
     * unblocks it; the variant is kept because setState(0), which would zero it, is not called.
     */
    protected void setSubState(int newSubState) {
        this.subState = newSubState;
        this.stateChanged = true;
        this.prevState = this.state;
        this.pendingState = 0;
        this.setBlocked(true);
    }

    /**
     * Runs first in every draw; because draw adds one to frame after painting, resetting frame
     * here is what lets a state asked for at frame N start at frame 0 instead of N + 1.
     */
    protected void applyPendingState() {
        if (this.stateChanged) {
            this.state = this.pendingState;
            // -1 marks the request as consumed; stateChanged, not this value, decides whether the
            // next call switches again.
            this.pendingState = -1;
            this.frame = 0;
            this.stateChanged = false;
        }
    }

    /**
     * Once the round is over the timer stays at 0 and only the own sprite draws the flash.
     * Otherwise the own sprite waits 10 phase-2 ticks and the rival waits 31 calls, then both
     * fighters are released.
     */
    private void drawTimedFrame(boolean own, int spriteX, Graphics graphics) {
        // A finished round pins the timer at 0, so neither fighter is released from here, and only
        // the own sprite's call paints the flash so it appears once per draw.
        if (this.game.roundOver) {
            this.timer = 0;
            if (own) {
                this.game.game.drawFlash(FightCanvas.centerX - 12, FightCanvas.centerY - 26, 24, 21, -this.game.game.cameraX, 0, graphics);
            }
        } else if (own) {
            if (phase == 2)
                ++this.timer;
            // frame % 2 + 2 alternates between effect images 2 and 3 on successive draws, drawn at
            // the centre of the frame.
            int drawX = FightCanvas.centerX;
            int drawY = FightCanvas.centerY - 5;
            int frameIndex = this.frame % 2 + 2;
            graphics.drawImage(this.game.game.effectImages[frameIndex], drawX, drawY, Graphics.HCENTER | Graphics.BOTTOM);

            // The own branch never resets the timer here. Once 10 is reached, every later call in
            // these states fires again until roundOver resets it or respawn clears it.
            if (this.timer >= 10) {
                // Both fighters enter state 4 on their next draws; the hero's height is restored
                // first so it does not stay in the air.
                if (this.game.hero.screenY != BattleLogic.baseY)
                    this.game.hero.screenY = BattleLogic.baseY;

                // The rival is released before this sprite, so when the two sprites draw in turn
                // the rival changes state on its very next draw.
                this.game.rival.setState((byte)4);
                this.setState((byte)4);
                this.game.game.drawFlash(FightCanvas.centerX - 12, FightCanvas.centerY - 26, 24, 21, -this.game.game.cameraX, 0, graphics);
                // At an edge in a state other than 12 or 16, the rival is pushed 20 px away from
                // the way it faces; moveX clamps the result to the bounds and the spacing rule.
                if (this.state != 12 && this.state != 16 && (this.screenX <= BattleLogic.leftMargin || this.screenX >= BattleLogic.rightBound)) {
                    this.game.rival.moveX(-20);
                }

                // Clearing the command queue drops any input buffered while the own sprite was
                // held.
                this.game.resetCommandQueue();
                return;
            }
        } else {
            // The rival counts every call, not only phase-2 ticks; starting from 0 it is released
            // on the 31st call, and starting from 10 after state 10 it needs 21 more.
            ++this.timer;
            if (this.timer > 30) {
                // If the rival was held in one of the reeling states 7, 9, 14 or 15, the hero is
                // moved to state 4 as well; the rival's height is then reset.
                if (this.state == 9 || this.state == 15 || this.state == 7 || this.state == 14) {
                    this.game.hero.setState((byte)4);
                }

                if (this.game.rival.screenY != BattleLogic.baseY) {
                    this.game.rival.screenY = BattleLogic.baseY;
                }

                // The rival recovers into state 4 when isInRange is true and into plain idle
                // otherwise.
                if (this.game.isInRange()) {
                    this.setState((byte)4);
                } else {
                    this.setState((byte)0);
                }

                // At an edge, outside states 12 and 16, the hero is pushed back 20 px against its
                // facing, with the same clamps as in the own branch.
                if (this.state != 12 && this.state != 16 && (this.screenX <= BattleLogic.leftMargin || this.screenX >= BattleLogic.rightBound)) {
                    this.game.hero.moveX(-20);
                }
            }
        }

    }

    /**
     * Fills the per-type tables; the zeroed defaults stay in place for a type outside 0 to 3, and
     * since they are allocated only when null, a repeated start with such a type keeps the
     * previous arrays.
     */
    private void initTables() {
        if (this.offsetsX == null) {
            this.offsetsX = new int[26];
        }

        if (this.comboKeys == null && this.isOwn) {
            this.comboKeys = new int[5];
        }

        if (this.frameTable == null) {
            this.frameTable = new int[2][19];
        }

        // Each case replaces the arrays outright rather than writing into the defaults.
        switch(this.charType) {
            case 0:
                if (this.facingRight) {
                    // Left-facing tables negate the entries that draw adds to x, since the frames
                    // are mirrored; entries that draw adds to y keep their sign. For type 0, entry
                    // 17 is 10 facing right and -10 facing left, while entry 9 is 6 either way.
                    this.offsetsX = new int[]{0, 0, 0, 0, 0, -3, 0, 0, 0, 6, 0, 0, 6, -5, 0, 7, 7, 10, 13, -7, 16, 18, 0, 8, 0, -18};
                    if (this.isOwn) {
                        // Only the own sprite gets key codes; the left-facing set for this type is
                        // the right-facing set with -3 and -4 swapped.
                        this.comboKeys = new int[]{-3, -1, -4, -2, -5};
                    }
                } else {
                    this.offsetsX = new int[]{0, 0, 0, 0, 0, 3, 0, 0, 0, 6, 0, 0, 6, 5, 0, 7, 7, -10, -13, 7, -16, -18, 0, -8, 0, 18};
                    if (this.isOwn) {
                        this.comboKeys = new int[]{-4, -1, -3, -2, -5};
                    }
                }

                // Two rows of 28 values that differ only at a few positions near the end.
                this.frameTable = new int[][]{{14, 16, 16, 20, 20, 19, 0, 0, 0, 0, 0, 23, 0, 12, 12, 0, 0, 35, 36, 0, 44, 44, 25, 33, 0, 0, 0, 25}, {14, 16, 16, 20, 20, 19, 0, 0, 0, 0, 0, 17, 0, 12, 12, 0, 0, 35, 36, 0, 44, 44, 25, 24, 15, 0, 0, 0}};
                break;
            case 1:
                if (this.facingRight) {
                    this.offsetsX = new int[]{0, 0, 0, 0, 0, -3, 0, 0, 0, 6, 0, 0, 6, -5, 0, 7, 7, 10, 13, -5, 16, 18, 0, 11, 0, -18};
                    if (this.isOwn) {
                        // For type 1 the two facings share one key set, because it contains
                        // neither -3 nor -4 to swap.
                        this.comboKeys = new int[]{-1, -1, -2, -2, -5};
                    }
                } else {
                    this.offsetsX = new int[]{0, 0, 0, 0, 0, 3, 0, 0, 0, 6, 0, 0, 6, 5, 0, 7, 7, -10, -13, 5, -16, -18, 0, -11, 0, 18};
                    if (this.isOwn) {
                        this.comboKeys = new int[]{-1, -1, -2, -2, -5};
                    }
                }

                this.frameTable = new int[][]{{14, 16, 16, 20, 20, 19, 0, 0, 0, 0, 0, 23, 0, 12, 12, 0, 0, 35, 36, 0, 44, 44, 28, 38, 0, 0, 0, 25}, {14, 16, 16, 20, 20, 19, 0, 0, 0, 0, 0, 17, 0, 12, 12, 0, 0, 35, 36, 0, 44, 44, 28, 26, 15, 0, 0, 0}};
                break;
            case 2:
                if (this.facingRight) {
                    // For types 2 and 3 entry 19 is 10 in both facings, because draw uses it as a
                    // vertical offset for these types, while types 0 and 1 read it horizontally
                    // and flip it.
                    this.offsetsX = new int[]{0, 0, 0, 0, 0, -3, 0, 0, 4, 3, 0, 0, 3, -16, 0, 4, 4, 2, 8, 10, 14, 16, 0, 12, 0, -10};
                    if (this.isOwn) {
                        this.comboKeys = new int[]{-4, -1, -3, -2, -5};
                    }
                } else {
                    this.offsetsX = new int[]{0, 0, 0, 0, 0, 3, 0, 0, 4, 3, 0, 0, 3, 16, 0, 4, 4, -2, -8, 10, -14, -16, 0, -12, 0, 10};
                    if (this.isOwn) {
                        this.comboKeys = new int[]{-3, -1, -4, -2, -5};
                    }
                }

                this.frameTable = new int[][]{{14, 16, 16, 20, 20, 19, 0, 0, 0, 0, 0, 23, 0, 10, 10, 0, 0, 35, 36, 0, 44, 44, 26, 38, 0, 0, 0, 25}, {14, 16, 16, 20, 20, 19, 0, 0, 0, 0, 0, 17, 0, 10, 10, 0, 0, 35, 36, 0, 44, 44, 26, 26, 13, 0, 0, 0}};
                break;
            case 3:
                if (this.facingRight) {
                    this.offsetsX = new int[]{0, 0, 0, 0, 0, -3, 0, 0, 4, 3, 0, 0, 3, -16, 0, 4, 4, 2, 8, 10, 14, 16, 0, 16, 0, -10};
                    if (this.isOwn) {
                        // Type 3 repeats each of its first two codes; facing left still swaps -3
                        // and -4.
                        this.comboKeys = new int[]{-3, -3, -4, -4, -5};
                    }
                } else {
                    this.offsetsX = new int[]{0, 0, 0, 0, 0, 3, 0, 0, 4, 3, 0, 0, 3, 16, 0, 4, 4, -2, -8, 10, -14, -16, 0, -16, 0, 10};
                    if (this.isOwn) {
                        this.comboKeys = new int[]{-4, -4, -3, -3, -5};
                    }
                }

                this.frameTable = new int[][]{{14, 16, 16, 20, 20, 19, 0, 0, 0, 0, 0, 23, 0, 10, 10, 0, 0, 35, 36, 0, 44, 44, 26, 37, 0, 0, 0, 25}, {14, 16, 16, 20, 20, 19, 0, 0, 0, 0, 0, 17, 0, 10, 10, 0, 0, 35, 36, 0, 44, 44, 26, 26, 13, 0, 0, 0}};
        }

    }

    /**
     * Chooses the forward step this state takes on the current frame, in facing-relative pixels,
     * and applies it through moveX before draw computes its screen x, so the sprite appears at its
     * new place in the same draw. States not listed step 0, and moveX ignores 0.
     */
    private void computeOffset() {
        int dx = 0;
        switch(this.state) {
            case 1:
                if (this.frame == 1 || this.frame == 2) {
                    dx = 6;
                }
                break;
            // States 1 and 2 step 6 px on frames 1 and 2, for 12 px forward or back over the
            // three-frame state.
            case 2:
                if (this.frame == 1 || this.frame == 2) {
                    dx = -6;
                }
                break;
            // States 3 and 4 step 12 px on each frame from 1 on; they end at frame 2, so the total
            // is 24 px.
            case 3:
                if (this.frame >= 1) {
                    dx = 12;
                }
                break;
            case 4:
                if (this.frame >= 1) {
                    dx = -12;
                }
                break;
            case 5:
                if (this.frame == 1) {
                    dx = -4;
                }
                break;
            // Also sets height; relative to baseY the frames read 0, -10, -12, -17, 0, -3, 0.
            // Frames 1 to 3 step 8 px back and frames 4 to 6 step 3 px back, 33 px in all before
            // state 12 takes over.
            case 10:
                if (this.frame != 0) {
                    if (this.frame == 1) {
                        this.screenY = BattleLogic.baseY - 10;
                        dx = -8;
                    } else if (this.frame < 4) {
                        if (this.frame == 2) {
                            this.screenY -= 2;
                        } else {
                            this.screenY -= 5;
                        }

                        dx = -8;
                    } else {
                        if (this.frame == 5) {
                            this.screenY = BattleLogic.baseY - 3;
                        } else {
                            this.screenY = BattleLogic.baseY;
                        }

                        dx = -3;
                    }
                }
                break;
            case 11:
                // Types 0 to 3 move 8 px forward on each of the four frames of state 11, 32 px in
                // all; other types do not move.
                if (this.charType <= 3) {
                    dx = 8;
                }
                break;
            case 13:
                if (this.frame == 1) {
                    dx = -8;
                }
                break;
            // Other types step 8, 5 and then 2 px on frames 0, 1 and 2+, with types 4 and 7
            // doubling that in variant 1; type 5 steps 8 every frame.
            case 22:
                if (this.charType != 5) {
                    if (this.frame == 0) {
                        dx = 8;
                    } else if (this.frame == 1) {
                        dx = 5;
                    } else {
                        dx = 2;
                    }

                    if ((this.charType == 4 || this.charType == 7) && this.subState == 1) {
                        dx <<= 1;
                    }
                } else {
                    dx = 8;
                }

                // The opponent's state shortens the step: 12 less against state 5 and 8 less
                // against state 13. For example frame 0 against an opponent in state 5 gives 8 -
                // 12 = -4, a 4 px step back.
                if (this.isOwn) {
                    if (this.game.rival.state == 5) {
                        dx -= 12;
                    } else if (this.game.rival.state == 13) {
                        dx -= 8;
                    }
                } else if (this.game.hero.state == 5) {
                    dx -= 12;
                } else if (this.game.hero.state == 13) {
                    dx -= 8;
                }
                break;
            // Type 4 lunges 10 px on frame 1 and type 5 on frame 2 of state 24.
            case 24:
                if (this.charType == 4 && this.frame == 1) {
                    dx = 10;
                } else if (this.charType == 5 && this.frame == 2) {
                    dx = 10;
                }
                break;
            // State 27 drifts 6 px forward on every frame, on top of the moveX calls draw makes
            // for its after-images.
            case 27:
                dx = 6;
        }

        this.moveX(dx);
    }

    /**
     * Moves along the facing: positive dx goes forward, so a left-facing sprite's dx is negated
     * first. Then the camera may scroll, the result is clamped to the stage bounds, and the sprite
     * is kept at least 5 px from its opponent. A zero dx does nothing at all.
     */
    protected void moveX(int dx) {
        if (dx != 0) {
            if (!this.facingRight) {
                dx = -dx;
            }

            // Scrolling is decided from the position before the move, so the camera test uses
            // where the sprite stood when the step began.
            this.pushObject(dx);
            this.screenX += dx;
            if (this.screenX < BattleLogic.leftMargin) {
                this.screenX = BattleLogic.leftMargin;
            } else if (this.screenX > BattleLogic.rightBound) {
                this.screenX = BattleLogic.rightBound;
            }

            // Keeps a 5 px gap on the facing side: facing right at 100 with the opponent at 103,
            // dx 6 gives 106, which is cut to 98. The gap check runs after the stage clamp, so it
            // has the last word.
            PlayerSprite other = this.isOwn ? this.game.rival : this.game.hero;
            if (this.facingRight) {
                if (this.screenX > other.screenX - 5) {
                    this.screenX = other.screenX - 5;
                }
            } else if (this.screenX < other.screenX + 5) {
                this.screenX = other.screenX + 5;
            }
        }

    }

    /**
     * Scrolls the camera by the same signed step only for the own sprite, and only when it is
     * already near the edge of the view it is moving toward. relX is the sprite's x inside the
     * view.
     */
    private void pushObject(int dx) {
        if (this.isOwn) {
            int relX = this.screenX - this.game.game.cameraX;
            // Facing right, a forward step scrolls once relX is 35 or more and a backward step
            // once relX is 25 or less.
            if (this.facingRight) {
                if (dx > 0) {
                    if (relX >= 35) {
                        this.game.game.scrollBy(dx);
                    }
                } else if (relX <= 25) {
                    this.game.game.scrollBy(dx);
                }
            } else if (dx > 0) {
                if (relX >= FightCanvas.frameWidth - 25) {
                    this.game.game.scrollBy(dx);
                }
            } else {
                if (relX <= FightCanvas.frameWidth - 35) {
                    this.game.game.scrollBy(dx);
                }
            }
        }

    }

    /**
     * The own sprite toggles queueEnabled and the rival toggles canReact, each set to the opposite
     * of blocked, so blocking one fighter never touches the other's flag.
     */
    private void setBlocked(boolean blocked) {
        if (this.isOwn) {
            this.game.queueEnabled = !blocked;
        } else {
            this.game.canReact = !blocked;
        }

    }

    /**
     * Nothing happens at all while gameState is 13. With recover true, energy climbs back toward
     * health. With recover false, amount is taken as damage.
     */
    protected void updateEnergy(boolean recover, int amount, Graphics graphics) {
        if (this.game.game.gameState != 13) {
            if (recover) {
                // Recovery runs only after a hit has started the animation and only before
                // roundOver. Energy never passes health. Example: health 240, energy 230,
                // amount 2 takes five draws to catch up, then animating clears.
                if (this.animating && !this.game.roundOver) {
                    if (this.energy < this.health) {
                        this.energy += amount;
                        if (this.energy >= this.health) {
                            this.energy = this.health;
                            this.animating = false;
                        }
                    } else {
                        this.animating = false;
                    }

                    this.game.game.drawHit(this.facingRight, false, graphics);
                }
            } else {
                // A hit costs health the amount, energy twice the amount, and adds three times the
                // amount to gauge: amount 10 turns 250/250/0 into 240/230/30.
                this.health -= amount;
                this.energy -= amount << 1;
                this.gauge += amount * 3;
                if (this.health <= 0) {
                    this.game.knockOut(this.isOwn);
                    this.health = 0;
                }

                // The health and energy checks are independent. A hit that empties both calls
                // knockOut(isOwn) twice, and each value is clamped to 0 after its call.
                if (this.energy <= 0) {
                    this.game.knockOut(this.isOwn);
                    this.energy = 0;
                }

                // The gauge is capped at 200 and sets charged; it does not fall here. For example
                // gauge 190 plus 30 becomes 200 with charged true.
                if (this.gauge >= 200) {
                    this.gauge = 200;
                    this.charged = true;
                }

                // Both hit effects are drawn, then animating is set so the recovery path starts
                // bringing energy back on later draws.
                this.game.game.updateHit(this.facingRight, false, graphics);
                this.game.game.drawHit(this.facingRight, false, graphics);
                this.animating = true;
            }
        }

    }

    /**
     * Loads 19 frames for types 0 to 3 from resources named by type and index, then makes the
     * left-facing set. Nothing is reloaded while images is set, and the frames stay in the array
     * until releaseImages.
     */
    protected void loadImages(int type) {
        if (this.images == null) {

            try {
                switch (type) {
                    case 0:
                        this.images = new Image[19];
                        for (int i = 0; i < 19; i++) {
                            this.images[i] = Image.createImage("/imgGameChar0_" + i + ".png");
                        }
                        break;
                    case 1:
                        this.images = new Image[19];
                        for (int i = 0; i < 19; i++) {
                            this.images[i] = Image.createImage("/imgGameChar1_" + i + ".png");
                        }
                        break;
                    case 2:
                        this.images = new Image[19];
                        for (int i = 0; i < 19; i++) {
                            this.images[i] = Image.createImage("/imgGameChar2_" + i + ".png");
                        }
                        break;
                    case 3:
                        this.images = new Image[19];
                        for (int i = 0; i < 19; i++) {
                            this.images[i] = Image.createImage("/imgGameChar3_" + i + ".png");
                        }
                        break;
                }
                // Facing left, every type except 2 replaces each frame with a horizontal mirror of
                // itself.
                if (!this.facingRight) {
                    if (type != 2) {
                        // Mirror the frames so the sprite faces left
                        for (int i = 0; i < 19; i++) {
                            this.images[i] = Image.createImage(this.images[i], 0, 0, this.images[i].getWidth(), this.images[i].getHeight(), Sprite.TRANS_MIRROR);
                        }
                    } else {
                        // Type 2 facing left loads its own prepared frame set instead of
                        // mirroring, replacing the 19 frames loaded just before.
                        for (int i = 0; i < 19; i++) {
                            this.images[i] = Image.createImage("/imgGameChar4_" + i + ".png");
                        }
                    }
                }
            } catch (Exception ex) {
            } finally {
                // Runs whether loading succeeded or threw, asking the VM to collect the replaced
                // or mirrored images.
                System.gc();
            }
        }
    }

    /**
     * Paints one frame of the current state and advances it. The order is fixed: commit the
     * pending state, apply the state's step, compute the screen x, paint and possibly request the
     * next state, then add one to frame.
     */
    public void draw(Graphics eShape) {
        this.applyPendingState();
        this.computeOffset();
        // Computed once, after computeOffset has moved the sprite; moveX calls inside the switch
        // below change screenX for later draws, but the images in this draw stay at this x.
        int drawX = this.screenX - this.game.game.cameraX;
        System.out.println("status="+this.state);
        switch(this.state) {
            case 0:
                this.updateEnergy(true, 2, eShape);
                // Plain idle is a six-frame loop: images 0 on frames 0 to 2 and 1 on frames 3 to
                // 5, after which setState(0) starts it again from frame 0.
                if (this.subState == 0) {
                    switch(this.frame) {
                        case 0:
                        case 1:
                            // With the anchor HCENTER | BOTTOM, screenX and screenY name
                            // the sprite's bottom centre.
                            eShape.drawImage(this.images[0], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            // Frame 2 of each idle loop lifts the input block and, for the rival,
                            // sets canDecide, so a fighter leaving an attack blocked regains
                            // control here.
                            if (!this.isOwn) {
                                this.game.canDecide = true;
                            }

                            this.setBlocked(false);
                            eShape.drawImage(this.images[0], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 3:
                        case 4:
                            eShape.drawImage(this.images[1], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 5:
                            eShape.drawImage(this.images[1], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setState((byte)0);
                    }
                } else if (this.subState == 1) {
                    if (this.frame > 10) {
                        this.setSubState(0);
                    } else if (this.frame == 3) {
                        this.setBlocked(false);
                    }

                    // Types 4 and 6 hold still; other types shift 1 px left on odd frames to
                    // jitter.
                    if (this.charType == 4) {
                        eShape.drawImage(this.images[18], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (this.charType == 6) {
                        eShape.drawImage(this.images[14], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (this.frame % 2 == 0) {
                        eShape.drawImage(this.images[18], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        eShape.drawImage(this.images[18], drawX - 1, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                } else if (this.subState == 2) {
                    if (this.frame > 10) {
                        this.setSubState(0);
                    } else if (this.frame == 0) {
                        this.moveX(5);
                    } else if (this.frame == 3) {
                        this.setBlocked(false);
                    }

                    eShape.drawImage(this.images[9], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                }
                break;
            // Three frames, images 0, 12 (6 for type 6), then 0 again, while computeOffset moves
            // the sprite; energy keeps recovering throughout.
            case 1:
            case 2:
                this.updateEnergy(true, 2, eShape);
                switch(this.frame) {
                    case 0:
                        eShape.drawImage(this.images[0], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 1:
                        if (this.charType != 6) {
                            eShape.drawImage(this.images[12], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        } else {
                            eShape.drawImage(this.images[6], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                        break;
                    case 2:
                        eShape.drawImage(this.images[0], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        this.setState((byte)0);
                }
                break;
            // Input is blocked on frame 0 and freed on frame 1, so a new command can be queued
            // before the state ends at frame 2.
            case 3:
                switch(this.frame) {
                    case 0:
                        this.setBlocked(true);
                        eShape.drawImage(this.images[0], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 1:
                        this.setBlocked(false);
                        eShape.drawImage(this.images[6], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 2:
                        eShape.drawImage(this.images[6], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        this.setState((byte)0);
                }
                break;
            // Same timing as state 3 with image 7 and a backward step.
            case 4:
                switch(this.frame) {
                    case 0:
                        this.setBlocked(true);
                        eShape.drawImage(this.images[0], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 1:
                        this.setBlocked(false);
                        eShape.drawImage(this.images[7], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 2:
                        eShape.drawImage(this.images[7], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        this.setState((byte)0);
                }
                break;
            // Two frames of image 8; at frame 1 the rival also clears waiting. The case then falls
            // into the empty default.
            case 5:
                this.updateEnergy(true, 2, eShape);
                switch(this.frame) {
                    case 0:
                        eShape.drawImage(this.images[8], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 1:
                        eShape.drawImage(this.images[8], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        this.setState((byte)0);
                        if (!this.isOwn) {
                            this.waiting = false;
                        }
                    default:
                }
                break;
            // A shake of 1 px left, centred and 1 px right on frames 0 to 2, then setState(6)
            // restarts it, so the sprite stays here until another call changes its state;
            // vibration, when enabled, fires at frame 0 of every loop.
            case 6:
                switch(this.frame) {
                    case 0:
                        if (this.game.game.vibrateEnabled) {
                            this.game.game.display.vibrate(500);
                        }

                        eShape.drawImage(this.images[13], drawX - 1, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 1:
                        eShape.drawImage(this.images[13], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 2:
                        eShape.drawImage(this.images[13], drawX + 1, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        this.setState((byte)6);
                }

                // The overlay is drawn from the rival's call when rivalLastHit is set, otherwise
                // from the own sprite's call.
                if (this.game.game.rivalLastHit) {
                    if (!this.isOwn) {
                        this.game.game.drawOverlay(eShape);
                    }
                } else if (this.isOwn) {
                    this.game.game.drawOverlay(eShape);
                }
                break;
            // Airborne, the sprite shakes in a three-frame loop; drawTimedFrame, called every
            // draw, decides when it leaves.
            case 7:
                if (!this.grounded) {
                    switch(this.frame) {
                        case 0:
                            eShape.drawImage(this.images[10], drawX - 1, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 1:
                            eShape.drawImage(this.images[10], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            eShape.drawImage(this.images[10], drawX + 1, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setState((byte)7);
                    }

                    this.drawTimedFrame(this.isOwn, drawX, eShape);
                } else {
                    // Grounded, one pose is drawn 10 px higher and the state is requested again
                    // each draw, so frame stays at 0 while drawTimedFrame counts down.
                    eShape.drawImage(this.images[10], drawX, this.screenY - 10, Graphics.HCENTER | Graphics.BOTTOM);
                    this.setState((byte)7);
                    this.drawTimedFrame(this.isOwn, drawX, eShape);
                }
                break;
            // Shakes in a three-frame loop at a height set by entry 8; frame 2 unblocks input and
            // restarts the loop.
            case 8:
                switch(this.frame) {
                    case 0:
                        eShape.drawImage(this.images[14], drawX - 1, this.screenY + this.offsetsX[this.state], Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 1:
                        eShape.drawImage(this.images[14], drawX, this.screenY + this.offsetsX[this.state], Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 2:
                        eShape.drawImage(this.images[14], drawX + 1, this.screenY + this.offsetsX[this.state], Graphics.HCENTER | Graphics.BOTTOM);
                        this.setState((byte)8);
                        this.setBlocked(false);
                        // Each loop the rival reacts: a charged rival of type 5 or below calls
                        // applyHit with false and true, and any other rival queues key 19.
                        if (!this.isOwn) {
                            if (this.charged && this.charType <= 5) {
                                this.game.applyHit(false, true, eShape);
                            } else {
                                this.game.enqueueKey((byte)19);
                            }
                        }
                }
                break;
            // Like state 7 but with image 11 and entry 9 added to y; grounded again freezes frame
            // 0 and leaves release to drawTimedFrame.
            case 9:
                if (!this.grounded) {
                    switch(this.frame) {
                        case 0:
                            eShape.drawImage(this.images[11], drawX - 1, this.screenY + this.offsetsX[this.state], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 1:
                            eShape.drawImage(this.images[11], drawX, this.screenY + this.offsetsX[this.state], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            eShape.drawImage(this.images[11], drawX + 1, this.screenY + this.offsetsX[this.state], Graphics.HCENTER | Graphics.BOTTOM);
                            this.setState((byte)9);
                    }

                    this.drawTimedFrame(this.isOwn, drawX, eShape);
                } else {
                    eShape.drawImage(this.images[11], drawX, this.screenY + this.offsetsX[this.state], Graphics.HCENTER | Graphics.BOTTOM);
                    this.setState((byte)9);
                    this.drawTimedFrame(this.isOwn, drawX, eShape);
                }
                break;
            // Seven frames: image 10 for frames 0 to 2 and image 11 for frames 3 to 6, while
            // computeOffset carries the sprite up and back as traced there.
            case 10:
                switch(this.frame) {
                    case 0:
                    case 1:
                    case 2:
                        eShape.drawImage(this.images[10], drawX + this.offsetsX[13], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        // Sound 2 plays once, on frame 4; vibration is limited to the own sprite.
                        if (this.frame == 4) {
                            this.game.game.soundPlayer.play(2);
                            if (this.game.game.vibrateEnabled && this.isOwn) {
                                this.game.game.display.vibrate(500);
                            }
                        }

                        eShape.drawImage(this.images[11], drawX, this.screenY + this.offsetsX[12], Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    // Presetting timer to 10 makes state 12 end at once for the own sprite, whose
                    // threshold is 10, while the rival still needs 21 more calls to pass 30.
                    case 6:
                        eShape.drawImage(this.images[11], drawX, this.screenY + this.offsetsX[12], Graphics.HCENTER | Graphics.BOTTOM);
                        this.timer = 10;
                        this.setState((byte)12);
                }
                break;
            // Four frames for types 0 to 3: two rising poses 10 and 20 px up, then image 5 at 11
            // and 3 px up with updateAttack(isOwn, 5, 8) on frames 2 and 3. It ends blocked in
            // idle.
            case 11:
                if (this.charType <= 3) {
                    switch(this.frame) {
                        case 0:
                            eShape.drawImage(this.images[9], drawX, this.screenY - 10, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 1:
                            eShape.drawImage(this.images[9], drawX, this.screenY - 20, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            eShape.drawImage(this.images[5], drawX, this.screenY - 11, Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 5, 8, eShape);
                            break;
                        case 3:
                            eShape.drawImage(this.images[5], drawX, this.screenY - 3, Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 5, 8, eShape);
                            this.setBlocked(true);
                            this.setState((byte)0);
                    }
                }
                break;
            // Holds image 11 with energy recovering until drawTimedFrame moves the sprite on; this
            // state never requests a change itself.
            case 12:
                this.updateEnergy(true, 2, eShape);
                eShape.drawImage(this.images[11], drawX, this.screenY + this.offsetsX[this.state], Graphics.HCENTER | Graphics.BOTTOM);
                this.drawTimedFrame(this.isOwn, drawX, eShape);
                break;
            // Two frames of image 10, stepping 8 px back on frame 1, then idle.
            case 13:
                switch(this.frame) {
                    case 0:
                        eShape.drawImage(this.images[10], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 1:
                        eShape.drawImage(this.images[10], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        this.setState((byte)0);
                }
                break;
            // A one-draw entry that paints 2 px higher and hands over to state 7, so
            // drawTimedFrame keeps counting across the switch.
            case 14:
                eShape.drawImage(this.images[10], drawX, this.screenY - 2, Graphics.HCENTER | Graphics.BOTTOM);
                this.setState((byte)7);
                this.drawTimedFrame(this.isOwn, drawX, eShape);
                break;
            // A one-draw entry into state 9, painted 1 px lower than state 9 paints.
            case 15:
                eShape.drawImage(this.images[11], drawX, this.screenY + this.offsetsX[this.state] + 1, Graphics.HCENTER | Graphics.BOTTOM);
                this.setState((byte)9);
                this.drawTimedFrame(this.isOwn, drawX, eShape);
                break;
            // A one-draw entry into state 12; drawTimedFrame skips its edge push for states 12 and
            // 16.
            case 16:
                eShape.drawImage(this.images[11], drawX, this.screenY + this.offsetsX[this.state], Graphics.HCENTER | Graphics.BOTTOM);
                this.setState((byte)12);
                this.drawTimedFrame(this.isOwn, drawX, eShape);
                break;
            // Variant 0 is a three-frame strike with image 2: blocked and updateAttack(isOwn, 0,
            // 2) on frame 0, unblocked on frame 1, back to idle and blocked on frame 2.
            case 17:
                if (this.subState == 0) {
                    switch(this.frame) {
                        case 0:
                            this.setBlocked(true);
                            eShape.drawImage(this.images[2], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 0, 2, eShape);
                            break;
                        case 1:
                            this.setBlocked(false);
                            eShape.drawImage(this.images[2], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            eShape.drawImage(this.images[2], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setState((byte)0);
                            this.setBlocked(true);
                    }
                } else if (this.charType == 6) {
                    if (this.subState == 1) {
                        switch(this.frame) {
                            case 0:
                                this.setBlocked(true);
                                eShape.drawImage(this.images[15], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                                this.game.updateAttack(this.isOwn, 0, 2, eShape);
                                break;
                            case 1:
                                this.setBlocked(false);
                                eShape.drawImage(this.images[15], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                                this.game.updateAttack(this.isOwn, 0, 2, eShape);
                                break;
                            case 2:
                                eShape.drawImage(this.images[15], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                                this.setState((byte)0);
                                this.setBlocked(true);
                        }
                    } else {
                        switch(this.frame) {
                            case 0:
                                this.setBlocked(true);
                                eShape.drawImage(this.images[12], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                                this.game.updateAttack(this.isOwn, 0, 5, eShape);
                                break;
                            case 1:
                                this.setBlocked(false);
                                eShape.drawImage(this.images[12], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                                this.game.updateAttack(this.isOwn, 0, 5, eShape);
                                break;
                            case 2:
                                eShape.drawImage(this.images[12], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                                this.setState((byte)0);
                                this.setBlocked(true);
                        }
                    }
                } else if (this.frame <= 5) {
                    if (this.frame % 2 == 0) {
                        eShape.drawImage(this.images[9], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        eShape.drawImage(this.images[9], drawX - 1, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                } else {
                    eShape.drawImage(this.images[3], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    if (this.facingRight) {
                        eShape.drawImage(this.images[18], drawX + this.offsetsX[this.state] + 24, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        eShape.drawImage(this.images[18], drawX + this.offsetsX[this.state] - 24, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    }

                    this.game.updateAttack(this.isOwn, 5, 10, eShape);
                    if (this.frame == 8) {
                        this.setState((byte)0);
                        this.setBlocked(true);
                    }
                }
                break;
            // Three variants of a three-frame strike: variant 0 uses image 3 and calls
            // updateAttack once on frame 0, variant 1 image 16 and any other variant image 17, the
            // last two calling it on frames 0 and 1.
            case 18:
                if (this.subState == 0) {
                    switch(this.frame) {
                        case 0:
                            this.setBlocked(true);
                            eShape.drawImage(this.images[3], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 0, 4, eShape);
                            break;
                        case 1:
                            this.setBlocked(false);
                            eShape.drawImage(this.images[3], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            eShape.drawImage(this.images[3], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setState((byte)0);
                            this.setBlocked(true);
                    }
                } else if (this.subState == 1) {
                    switch(this.frame) {
                        case 0:
                            this.setBlocked(true);
                            eShape.drawImage(this.images[16], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 1, 6, eShape);
                            break;
                        case 1:
                            this.setBlocked(false);
                            eShape.drawImage(this.images[16], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 1, 6, eShape);
                            break;
                        case 2:
                            eShape.drawImage(this.images[16], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setState((byte)0);
                            this.setBlocked(true);
                    }
                } else {
                    switch(this.frame) {
                        case 0:
                            this.setBlocked(true);
                            eShape.drawImage(this.images[17], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 1, 4, eShape);
                            break;
                        case 1:
                            this.setBlocked(false);
                            eShape.drawImage(this.images[17], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 1, 4, eShape);
                            break;
                        case 2:
                            eShape.drawImage(this.images[17], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setState((byte)0);
                            this.setBlocked(true);
                    }
                }
                break;
            // Five frames ending in state 8, not idle: image 15 for frames 0 to 2 and image 14 for
            // 3 and 4. Types 6 and up call updateAttack on frame 0, lower types on frame 3.
            case 19:
                if (this.charType != 2 && this.charType != 3) {
                    switch(this.frame) {
                        case 0:
                            this.setBlocked(true);
                            eShape.drawImage(this.images[15], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (this.charType >= 6) {
                                this.game.updateAttack(this.isOwn, 2, 5, eShape);
                            }
                            break;
                        case 1:
                        case 2:
                            eShape.drawImage(this.images[15], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 3:
                            eShape.drawImage(this.images[14], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (this.charType < 6) {
                                this.game.updateAttack(this.isOwn, 2, 5, eShape);
                            }
                            break;
                        case 4:
                            eShape.drawImage(this.images[14], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setState((byte)8);
                    }
                } else {
                    // Types 2 and 3 use entry 19 as a vertical offset and switch to entry 8 for
                    // image 14, the same height state 8 then uses.
                    switch(this.frame) {
                        case 0:
                            this.setBlocked(true);
                            eShape.drawImage(this.images[15], drawX, this.screenY + this.offsetsX[this.state], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 1:
                        case 2:
                            eShape.drawImage(this.images[15], drawX, this.screenY + this.offsetsX[this.state], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 3:
                            eShape.drawImage(this.images[14], drawX, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 2, 5, eShape);
                            break;
                        case 4:
                            eShape.drawImage(this.images[14], drawX, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            this.setState((byte)8);
                    }
                }
                break;
            // Three frames of image 5 with updateAttack(isOwn, 0, 10) on frames 0 and 1, then idle
            // and blocked.
            case 20:
                switch(this.frame) {
                    case 0:
                        this.setBlocked(true);
                        eShape.drawImage(this.images[5], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        this.game.updateAttack(this.isOwn, 0, 10, eShape);
                        break;
                    case 1:
                        this.setBlocked(false);
                        eShape.drawImage(this.images[5], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        this.game.updateAttack(this.isOwn, 0, 10, eShape);
                        break;
                    case 2:
                        eShape.drawImage(this.images[5], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        this.setState((byte)0);
                        this.setBlocked(true);
                }
                break;
            // Three frames of image 4 with updateAttack on frames 0 and 1; type 4 passes 1 as the
            // second argument on frame 0 and 0 on frame 1.
            case 21:
                switch(this.frame) {
                    case 0:
                        this.setBlocked(true);
                        eShape.drawImage(this.images[4], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        if (this.charType != 4) {
                            this.game.updateAttack(this.isOwn, 0, 8, eShape);
                        } else {
                            this.game.updateAttack(this.isOwn, 1, 8, eShape);
                        }
                        break;
                    case 1:
                        this.setBlocked(false);
                        eShape.drawImage(this.images[4], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        if (this.charType != 4) {
                            this.game.updateAttack(this.isOwn, 0, 8, eShape);
                        } else {
                            this.game.updateAttack(this.isOwn, 0, 8, eShape);
                        }
                        break;
                    case 2:
                        eShape.drawImage(this.images[4], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        this.setState((byte)0);
                        this.setBlocked(true);
                }
                break;
            // The image depends on type and, for types 2 to 4 and 7, on variant 1; all frames sit
            // at drawX because computeOffset already provides the forward step.
            case 22:
                if (this.charType != 5) {
                    if (this.charType == 0) {
                        eShape.drawImage(this.images[2], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (this.charType == 1) {
                        eShape.drawImage(this.images[5], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (this.charType <= 4) {
                        if (this.subState == 1) {
                            eShape.drawImage(this.images[17], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        } else {
                            eShape.drawImage(this.images[3], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                    } else if (this.charType == 6) {
                        eShape.drawImage(this.images[12], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (this.subState == 1) {
                        eShape.drawImage(this.images[16], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        eShape.drawImage(this.images[3], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    }

                    // Input is free only on frame 1; frames 0 and 2 block, and frame 2 returns to
                    // idle.
                    if (this.frame != 1) {
                        this.setBlocked(true);
                        if (this.frame == 2) {
                            this.setState((byte)0);
                        }
                    } else if (this.frame == 1) {
                        this.setBlocked(false);
                    }
                } else {
                    // Type 5 drops from 25 to 17 px above the ground and lands on frame 2, ending
                    // blocked in idle.
                    switch(this.frame) {
                        case 0:
                            eShape.drawImage(this.images[18], drawX, this.screenY - 25, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 1:
                            eShape.drawImage(this.images[18], drawX, this.screenY - 17, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            eShape.drawImage(this.images[18], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setState((byte)0);
                            this.setBlocked(true);
                    }
                }

                // updateAttack(isOwn, 1, 10) runs on every frame of this state, for all types.
                this.game.updateAttack(this.isOwn, 1, 10, eShape);
                break;
            // Type 1 arcs 7, 15 and 7 px up while drifting forward: with entry 23 at 11 facing
            // right, x offsets read 11, 13 and 15. updateAttack runs only on frame 0 here.
            case 23:
                if (this.charType == 1) {
                    switch(this.frame) {
                        case 0:
                            eShape.drawImage(this.images[17], drawX + this.offsetsX[this.state], this.screenY - 7, Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 1, 15, eShape);
                            break;
                        case 1:
                            int riseOffset = this.facingRight ? this.offsetsX[this.state] + 2 : this.offsetsX[this.state] - 2;
                            eShape.drawImage(this.images[17], drawX + riseOffset, this.screenY - 15, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            int landOffset = this.facingRight ? this.offsetsX[this.state] + 4 : this.offsetsX[this.state] - 4;
                            eShape.drawImage(this.images[17], drawX + landOffset, this.screenY - 7, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setBlocked(true);
                            this.setState((byte)0);
                    }
                } else if (this.charType == 2) {
                    switch(this.frame) {
                        case 0:
                            eShape.drawImage(this.images[17], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 1, 15, eShape);
                            break;
                        case 1:
                            int riseOffset = this.facingRight ? this.offsetsX[this.state] + 1 : this.offsetsX[this.state] - 1;
                            eShape.drawImage(this.images[17], drawX + riseOffset, this.screenY - 4, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            int landOffset = this.facingRight ? this.offsetsX[this.state] + 2 : this.offsetsX[this.state] - 2;
                            eShape.drawImage(this.images[17], drawX + landOffset, this.screenY - 3, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setBlocked(true);
                            this.setState((byte)0);
                    }
                } else {
                    // Other types stay flat and call updateAttack(isOwn, 1, 10) on frames 0 and 1.
                    switch(this.frame) {
                        case 0:
                        case 1:
                            eShape.drawImage(this.images[17], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 1, 10, eShape);
                            break;
                        case 2:
                            eShape.drawImage(this.images[17], drawX + this.offsetsX[this.state], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setBlocked(true);
                            this.setState((byte)0);
                    }
                }
                break;
            // Types other than 5: frame 1 falls back to idle unless checkKnockout holds, because
            // the requested state commits before frame 2 can run. Otherwise frame 2 plays sound 3
            // and moves the opponent into state 12, frames 3 and 4 draw a spark 20 px ahead, and
            // frame 5 ends in state 4.
            case 24:
                if (this.charType != 5) {
                    switch(this.frame) {
                        case 0:
                            eShape.drawImage(this.images[13], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 1:
                            if (!this.game.checkKnockout(this.isOwn)) {
                                this.setState((byte)0);
                            }

                            eShape.drawImage(this.images[13], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            this.game.game.soundPlayer.play(3);
                            eShape.drawImage(this.images[13], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            // The opponent is chosen by isOwn, so this sprite's call drives the
                            // other one into its held state 12.
                            if (this.isOwn) {
                                this.game.rival.setState((byte)12);
                            } else {
                                this.game.hero.setState((byte)12);
                            }
                            break;
                        case 3:
                        case 4:
                            if (this.frame == 3) {
                                this.game.game.soundPlayer.play(2);
                                // Sound 2 plays on frame 3; vibration, when enabled, fires only
                                // from the rival's call.
                                if (this.game.game.vibrateEnabled && !this.isOwn) {
                                    this.game.game.display.vibrate(500);
                                }
                            }

                            eShape.drawImage(this.images[14], drawX, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            if (this.facingRight) {
                                this.game.game.drawSpark(drawX + 20, this.screenY - 8, false, eShape);
                            } else {
                                this.game.game.drawSpark(drawX - 20, this.screenY - 8, false, eShape);
                            }
                            break;
                        case 5:
                            eShape.drawImage(this.images[14], drawX, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            this.setBlocked(true);
                            this.setState((byte)4);
                    }
                } else {
                    // Type 5 runs the same sequence one frame later: the knockout check on frame
                    // 2, sound 3 and the opponent's state 12 on frame 3, sound 2 and the spark on
                    // frame 4, and the end in state 4 on frame 6.
                    switch(this.frame) {
                        case 0:
                            eShape.drawImage(this.images[13], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 1:
                            eShape.drawImage(this.images[13], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            if (!this.game.checkKnockout(this.isOwn)) {
                                this.setState((byte)0);
                            }

                            eShape.drawImage(this.images[13], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 3:
                            this.game.game.soundPlayer.play(3);
                            eShape.drawImage(this.images[13], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (this.isOwn) {
                                this.game.rival.setState((byte)12);
                            } else {
                                this.game.hero.setState((byte)12);
                            }
                            break;
                        case 4:
                            if (this.frame == 4) {
                                this.game.game.soundPlayer.play(2);
                            }

                            eShape.drawImage(this.images[16], drawX, this.screenY + this.offsetsX[8] + 1, Graphics.HCENTER | Graphics.BOTTOM);
                            if (this.facingRight) {
                                this.game.game.drawSpark(drawX + 20, this.screenY - 8, false, eShape);
                            } else {
                                this.game.game.drawSpark(drawX - 20, this.screenY - 8, false, eShape);
                            }
                            break;
                        case 5:
                            eShape.drawImage(this.images[16], drawX, this.screenY + this.offsetsX[8] - 1, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 6:
                            eShape.drawImage(this.images[16], drawX, this.screenY + this.offsetsX[8] + 1, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setBlocked(true);
                            this.setState((byte)4);
                    }
                }
                break;
            // A looping hold: after frames 0 to 10 it resets frame to 4, which the closing
            // increment turns into 5. So the first pass runs 0 to 10, later passes run 5 to 10
            // with updateAttack on frames 8 and 10, and applyHit on frame 4 runs only once.
            case 25:
                if (this.charType <= 4) {
                    switch(this.frame) {
                        case 0:
                        case 1:
                            eShape.drawImage(this.images[14], drawX, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            eShape.drawImage(this.images[18], drawX + this.offsetsX[this.state], this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 4, 30, eShape);
                            break;
                        case 3:
                            eShape.drawImage(this.images[18], drawX + this.offsetsX[this.state], this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 4:
                            // applyHit fires once per entry into this state, on the first pass
                            // through frame 4.
                            this.game.applyHit(this.isOwn, false, eShape);
                            eShape.drawImage(this.images[18], drawX + this.offsetsX[this.state], this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 5:
                            eShape.drawImage(this.images[18], drawX + this.offsetsX[this.state] - 1, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 6:
                            eShape.drawImage(this.images[18], drawX + this.offsetsX[this.state], this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 7:
                            eShape.drawImage(this.images[18], drawX + this.offsetsX[this.state] + 1, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                        default:
                            break;
                        case 8:
                            eShape.drawImage(this.images[18], drawX + this.offsetsX[this.state] - 1, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 4, 0, eShape);
                            break;
                        case 9:
                            eShape.drawImage(this.images[14], drawX + this.offsetsX[this.state], this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        // The state never ends by itself; another setState call is needed to leave
                        // the loop.
                        case 10:
                            eShape.drawImage(this.images[18], drawX + this.offsetsX[this.state] + 1, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 4, 15, eShape);
                            this.frame = 4;
                    }
                } else if (this.charType == 5) {
                    switch(this.frame) {
                        case 0:
                        case 1:
                            eShape.drawImage(this.images[14], drawX, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            if (this.isOwn) {
                                this.game.rival.screenY = BattleLogic.baseY;
                            } else {
                                this.game.hero.screenY = BattleLogic.baseY;
                            }
                            break;
                        case 2:
                            eShape.drawImage(this.images[16], drawX + this.offsetsX[this.state], this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 3:
                            eShape.drawImage(this.images[16], drawX + this.offsetsX[this.state], this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 4, 30, eShape);
                            break;
                        case 4:
                            this.game.applyHit(this.isOwn, false, eShape);
                            eShape.drawImage(this.images[16], drawX + this.offsetsX[this.state], this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 5:
                            eShape.drawImage(this.images[16], drawX + this.offsetsX[this.state] - 1, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 6:
                            eShape.drawImage(this.images[16], drawX + this.offsetsX[this.state], this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 7:
                            eShape.drawImage(this.images[16], drawX + this.offsetsX[this.state] + 1, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                        default:
                            break;
                        case 8:
                            eShape.drawImage(this.images[16], drawX + this.offsetsX[this.state] - 1, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 4, 0, eShape);
                            break;
                        case 9:
                            eShape.drawImage(this.images[16], drawX + this.offsetsX[this.state], this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 10:
                            eShape.drawImage(this.images[16], drawX + this.offsetsX[this.state] + 1, this.screenY + this.offsetsX[8], Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 4, 15, eShape);
                            this.frame = 4;
                    }
                }
                break;
            // Type 0: five frames ending in idle, with a 6 px pull back on frame 1 and
            // updateAttack(isOwn, 3, 5) on frame 2.
            case 26:
                if (this.charType == 0) {
                    switch(this.frame) {
                        case 0:
                            eShape.drawImage(this.images[13], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 1:
                            if (this.facingRight) {
                                eShape.drawImage(this.images[17], drawX - 6, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            } else {
                                eShape.drawImage(this.images[17], drawX + 6, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            }
                            break;
                        case 2:
                            eShape.drawImage(this.images[16], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.game.updateAttack(this.isOwn, 3, 5, eShape);
                            break;
                        case 3:
                            eShape.drawImage(this.images[16], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 4:
                            eShape.drawImage(this.images[16], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setBlocked(true);
                            this.setState((byte)0);
                    }
                } else if (this.charType != 1 && this.charType != 6) {
                    // Type 7: four frames of image 4 at entry 21's offset, calling updateAttack on
                    // frame 0.
                    if (this.charType == 7) {
                        switch(this.frame) {
                            case 0:
                                eShape.drawImage(this.images[4], drawX + this.offsetsX[21], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                                this.game.updateAttack(this.isOwn, 3, 5, eShape);
                                break;
                            case 1:
                                eShape.drawImage(this.images[4], drawX + this.offsetsX[21], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                                break;
                            case 2:
                                eShape.drawImage(this.images[4], drawX + this.offsetsX[21], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                                break;
                            case 3:
                                eShape.drawImage(this.images[4], drawX + this.offsetsX[21], this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                                this.setBlocked(true);
                                this.setState((byte)0);
                        }
                    } else {
                        // Remaining types other than 1 and 6: six frames rising 10 and 20 px and
                        // landing 2 px up, 3 px ahead, with updateAttack on frame 3.
                        switch(this.frame) {
                            case 0:
                                eShape.drawImage(this.images[1], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                                break;
                            case 1:
                                if (this.facingRight) {
                                    eShape.drawImage(this.images[9], drawX + 3, this.screenY - 10, Graphics.HCENTER | Graphics.BOTTOM);
                                } else {
                                    eShape.drawImage(this.images[9], drawX - 3, this.screenY - 10, Graphics.HCENTER | Graphics.BOTTOM);
                                }
                                break;
                            case 2:
                                if (this.facingRight) {
                                    eShape.drawImage(this.images[16], drawX + 3, this.screenY - 20, Graphics.HCENTER | Graphics.BOTTOM);
                                } else {
                                    eShape.drawImage(this.images[16], drawX - 3, this.screenY - 20, Graphics.HCENTER | Graphics.BOTTOM);
                                }
                                break;
                            case 3:
                                if (this.facingRight) {
                                    eShape.drawImage(this.images[16], drawX + 3, this.screenY - 2, Graphics.HCENTER | Graphics.BOTTOM);
                                } else {
                                    eShape.drawImage(this.images[16], drawX - 3, this.screenY - 2, Graphics.HCENTER | Graphics.BOTTOM);
                                }

                                this.game.updateAttack(this.isOwn, 3, 5, eShape);
                                break;
                            case 4:
                                if (this.facingRight) {
                                    eShape.drawImage(this.images[16], drawX + 3, this.screenY - 2, Graphics.HCENTER | Graphics.BOTTOM);
                                } else {
                                    eShape.drawImage(this.images[16], drawX - 3, this.screenY - 2, Graphics.HCENTER | Graphics.BOTTOM);
                                }
                                break;
                            case 5:
                                if (this.facingRight) {
                                    eShape.drawImage(this.images[16], drawX + 3, this.screenY - 2, Graphics.HCENTER | Graphics.BOTTOM);
                                } else {
                                    eShape.drawImage(this.images[16], drawX - 3, this.screenY - 2, Graphics.HCENTER | Graphics.BOTTOM);
                                }

                                this.setBlocked(true);
                                this.setState((byte)0);
                        }
                    }
                } else {
                    // Types 1 and 6: five frames leaning 3 px then 9 px ahead, with updateAttack
                    // on frame 1.
                    switch(this.frame) {
                        case 0:
                            if (this.facingRight) {
                                eShape.drawImage(this.images[1], drawX + 3, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            } else {
                                eShape.drawImage(this.images[1], drawX - 3, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            }
                            break;
                        case 1:
                            if (this.facingRight) {
                                eShape.drawImage(this.images[16], drawX + 9, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            } else {
                                eShape.drawImage(this.images[16], drawX - 9, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            }

                            this.game.updateAttack(this.isOwn, 3, 5, eShape);
                            break;
                        case 2:
                        case 3:
                            if (this.facingRight) {
                                eShape.drawImage(this.images[16], drawX + 9, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            } else {
                                eShape.drawImage(this.images[16], drawX - 9, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            }
                            break;
                        case 4:
                            if (this.facingRight) {
                                eShape.drawImage(this.images[1], drawX + 3, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            } else {
                                eShape.drawImage(this.images[1], drawX - 3, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            }

                            this.setBlocked(true);
                            this.setState((byte)0);
                    }
                }
                break;
            // Every frame also gets the 6 px forward drift from computeOffset, and
            // updateAttack(isOwn, 5, 8) runs after the switch on every frame for all types.
            case 27:
                if (this.charType == 4) {
                    switch(this.frame) {
                        case 0:
                            this.moveX(6);
                            eShape.drawImage(this.images[17], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 1:
                            this.moveX(-6);
                            eShape.drawImage(this.images[17], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[17], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            this.moveX(-12);
                            eShape.drawImage(this.images[17], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[17], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[17], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        // Frame 9 requests idle and falls through into default, so it still steps
                        // 6 px and draws image 3; frames 3 to 8 take default too.
                        case 9:
                            this.setBlocked(true);
                            this.setState((byte)0);
                        default:
                            this.moveX(6);
                            eShape.drawImage(this.images[3], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                    }

                    // From frame 3 on, images[20] bursts are drawn ahead of the sprite in a
                    // three-frame pattern that plays twice: two, four, then five copies.
                    if (this.frame > 2) {
                        switch(this.frame) {
                            case 3:
                            case 6:
                                if (this.facingRight) {
                                    // Facing right anchors each copy by its right edge and facing
                                    // left by its left edge, so the mirrored positions line up.
                                    eShape.drawImage(this.images[20], drawX + 30, this.screenY - 50, Graphics.RIGHT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX + 40, this.screenY - 27, Graphics.RIGHT | Graphics.TOP);
                                } else {
                                    eShape.drawImage(this.images[20], drawX - 30, this.screenY - 50, Graphics.LEFT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX - 40, this.screenY - 27, Graphics.LEFT | Graphics.TOP);
                                }
                                break;
                            case 4:
                            case 7:
                                if (this.facingRight) {
                                    eShape.drawImage(this.images[20], drawX + 36, this.screenY - 52, Graphics.RIGHT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX + 48, this.screenY - 46, Graphics.RIGHT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX + 46, this.screenY - 28, Graphics.RIGHT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX + 34, this.screenY - 20, Graphics.RIGHT | Graphics.TOP);
                                } else {
                                    eShape.drawImage(this.images[20], drawX - 36, this.screenY - 52, Graphics.LEFT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX - 48, this.screenY - 46, Graphics.LEFT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX - 46, this.screenY - 28, Graphics.LEFT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX - 34, this.screenY - 20, Graphics.LEFT | Graphics.TOP);
                                }
                                break;
                            case 5:
                            case 8:
                                if (this.facingRight) {
                                    eShape.drawImage(this.images[20], drawX + 22, this.screenY - 52, Graphics.RIGHT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX + 37, this.screenY - 47, Graphics.RIGHT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX + 16, this.screenY - 33, Graphics.RIGHT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX + 27, this.screenY - 25, Graphics.RIGHT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX + 39, this.screenY - 22, Graphics.RIGHT | Graphics.TOP);
                                } else {
                                    eShape.drawImage(this.images[20], drawX - 22, this.screenY - 52, Graphics.LEFT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX - 37, this.screenY - 47, Graphics.LEFT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX - 16, this.screenY - 33, Graphics.LEFT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX - 27, this.screenY - 25, Graphics.LEFT | Graphics.TOP);
                                    eShape.drawImage(this.images[20], drawX - 39, this.screenY - 22, Graphics.LEFT | Graphics.TOP);
                                }
                        }
                    }
                } else {
                    // Each frame draws up to three images while moving -12, +6 and +6 (just -6 and
                    // +6 on frame 1), a net step of zero unless a clamp in moveX cuts one of the
                    // moves; the drawn x is drawX throughout. Frame 9 ends in idle and blocked.
                    switch(this.frame) {
                        case 0:
                            eShape.drawImage(this.images[5], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 1:
                            this.moveX(-6);
                            eShape.drawImage(this.images[5], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[3], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 2:
                            this.moveX(-12);
                            eShape.drawImage(this.images[5], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[3], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[2], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 3:
                            this.moveX(-12);
                            eShape.drawImage(this.images[3], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[2], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[3], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 4:
                            this.moveX(-12);
                            eShape.drawImage(this.images[2], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[3], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[4], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 5:
                            this.moveX(-12);
                            eShape.drawImage(this.images[3], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[4], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[5], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 6:
                            this.moveX(-12);
                            eShape.drawImage(this.images[4], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[5], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[4], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 7:
                            this.moveX(-12);
                            eShape.drawImage(this.images[5], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[4], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[5], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 8:
                            this.moveX(-12);
                            eShape.drawImage(this.images[4], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[5], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[17], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 9:
                            this.moveX(-12);
                            eShape.drawImage(this.images[5], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[17], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.moveX(6);
                            eShape.drawImage(this.images[17], drawX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            this.setBlocked(true);
                            this.setState((byte)0);
                    }
                }

                this.game.updateAttack(this.isOwn, 5, 8, eShape);
        }

        // Runs after every state, including those that set frame themselves, which is why state
        // 25's reset to 4 resumes at frame 5.
        ++this.frame;
    }
}
