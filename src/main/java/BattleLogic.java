/*
 * Runs one fight between a hero driven by key presses and a rival driven by random choices, moving
 * both through numbered sprite states. Key presses go into the three-slot commandQueue through
 * enqueueCommand, and runStrategy consumes one command per call. The rival's plans are state
 * numbers that chooseMoves and chooseAttack push into the five-slot keyQueue, and flushKeys
 * applies one per call. When both fighters are idle and close, tryStart opens a timing stage:
 * tickStage sweeps cursorX, and checkRoundEnd compares it with shrinking limits to decide who wins
 * the grapple through endRound. The canvas calls update each frame, and after knockOut it waits
 * for the winner to settle before switching to the round-over screen.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class BattleLogic {

	/**
	 * Static, so it carries over between instances. startRound uses it to rotate the enemy order
	 * and advances it by one per round, wrapping to 0 at 3.
	 */
	public static int rotationIndex = 0;// 敵出現组合序号
	protected static final int canvasWidth = FightCanvas.screenWidth;// LCD宽度
	/**
	 * Midpoint between the band top (headerHeight plus screenHeight/11) and screenHeight; e.g.
	 * headerHeight 20 and screenHeight 220 give top 40 and baseY 40 + 90 = 130.
	 */
	protected static final int baseY = FightCanvas.headerHeight + FightCanvas.screenHeight / 11 + (FightCanvas.screenHeight - (FightCanvas.headerHeight + FightCanvas.screenHeight / 11)) / 2;

	/**
	 * Set in the constructor. While screenWidth still equals canvasWidth, the ternary picks 22.
	 */
	protected static int leftMargin;
	protected static int rightBound;
	/**
	 * startX = baseY - 63 and endX = startX + 58, so tickStage keeps cursorX between startX - 2
	 * and endX - 7 (startX + 51).
	 */
	protected static int startX;
	protected static int endX;

	protected PlayerSprite hero;
	protected PlayerSprite rival;
	protected FightCanvas game;
	protected Random random;

	protected boolean facingLeft;
	protected boolean roundOver;
	protected boolean heroWon;

	protected int cursorX;

	/**
	 * Modes 0 and 1 start the hero sprite before the rival in startRound, and mode 0 also stops
	 * the canvas timer in knockOut.
	 */
	protected int mode;
	protected int queueIndex;

	protected int pendingAction;
	protected int roundType;
	protected int currentSlot;// 遭遇敌人序号
	/**
	 * 0 until the first clean hit of a round in updateAttack, then 1 if the hero landed it or 2 if
	 * the rival did. startRound clears it.
	 */
	protected int turnOwner;

	protected int unusedFlag;

	/**
	 * Thresholds on d = cursorX - startX + 4 in checkRoundEnd: d >= hitLimit wins the grapple for
	 * the hero, d >= missLimit ends in a standoff, anything lower loses it.
	 */
	protected int hitLimit;
	protected int missLimit;
	/**
	 * tickStage counts calls here; every fifth call advances stageCounter and shrinks both limits.
	 */
	private int stepCounter;
	private int stageCounter;
	private int maxStages;
	/**
	 * [0] is the cursor step per tick, [1] is added to missLimit and [2] to hitLimit on each stage
	 * advance.
	 */
	private int[] stageDeltas;
	private int idleFrames;
	/**
	 * Hero commands in arrival order: 0 is a free slot, -1 to -5 are the mapped keys, and any
	 * other value is a raw key code that runStrategy matches with no case.
	 */
	protected int[] commandQueue;
	protected boolean queueEmpty;
	protected boolean queueEnabled;
	/**
	 * Rival state numbers in arrival order, with -1 marking a free slot; flushKeys feeds the head
	 * to rival.setState.
	 */
	protected byte[] keyQueue;
	protected boolean keyQueueEmpty;
	/**
	 * canReact gates flushKeys. canDecide gates chooseMoves, and gates chooseAttack unless it is
	 * called with origin 0.
	 */
	protected boolean canReact;
	protected boolean canDecide;
	/**
	 * Enemy slot numbers for the current run; null makes the next startRound build a fresh order.
	 */
	protected int[] slotOrder;
	protected int retryCount = 0;
	/**
	 * Incremented on every startRound, while retryCount only counts rounds built in mode 0 or 1.
	 */
	int turnCount = 0;

	/**
	 * Sets the shared static layout, creates both sprites and opens both queues. roundType and
	 * currentSlot stay -1 until the caller assigns them.
	 */
	public BattleLogic(FightCanvas canvas) {
		game = canvas;
		leftMargin = FightCanvas.screenWidth > canvasWidth ? (FightCanvas.screenWidth - canvasWidth) / 2 + 20 : 22;
		rightBound = leftMargin + canvasWidth - 44;
		startX = baseY - 63;
		endX = startX + 58;
		hero = new PlayerSprite(this);
		rival = new PlayerSprite(this);
		random = new Random();
		resetCommandQueue();
		resetKeyQueue();
		roundType = -1;
		currentSlot = -1;
	}

	/**
	 * Clearing slotOrder and queueIndex makes the next startRound rebuild the enemy order from the
	 * first entry; the sprites drop their images before the garbage collector is asked to run.
	 */
	protected void reset() {
		queueIndex = 0;
		pendingAction = 0;
		slotOrder = null;
		hero.releaseImages();
		rival.releaseImages();
		System.gc();
	}

	/**
	 * Allocates the array only on the first call, so later calls reuse it. Unlike
	 * disableCommandQueue, it sets queueEnabled so that runStrategy acts again.
	 */
	protected void resetCommandQueue() {
		queueEmpty = true;
		queueEnabled = true;
		if (commandQueue == null) {
			commandQueue = new int[3];
		}
		for (int i = 0; i < 3; i++) {
			commandQueue[i] = 0;
		}
	}

	protected void resetKeyQueue() {
		keyQueueEmpty = true;
		canReact = true;
		canDecide = true;
		if (keyQueue == null) {
			keyQueue = new byte[5];
		}
		for (int i = 0; i < 5; i++) {
			keyQueue[i] = -1;
		}
	}

	/**
	 * Empties the slots and leaves queueEnabled false, so runStrategy returns at once until
	 * resetCommandQueue runs, as tryStart does.
	 */
	protected void disableCommandQueue() {
		queueEmpty = true;
		queueEnabled = false;
		for (int i = 0; i < 3; i++) {
			commandQueue[i] = 0;
		}
	}

	/**
	 * Closing both flags stops the rival from applying queued states and from planning new ones
	 * until resetKeyQueue reopens them.
	 */
	protected void disableKeyQueue() {
		keyQueueEmpty = true;
		canReact = false;
		canDecide = false;
		for (int i = 0; i < 5; i++) {
			keyQueue[i] = -1;
		}
	}

	/**
	 * While the hero is in state 9, 12 or 7, which endRound and updateAttack set on the hero, each
	 * press adds one to hero.timer instead of queueing. Example: slots {-3, 0, 0} and a press of
	 * keyCodes[4] write -5 into slot 1.
	 */
	protected void enqueueCommand(int keyCode) {
		if (hero.state == 9 || hero.state == 12 || hero.state == 7) {
			hero.timer++;
			return;
		}
		// 0, which no key sends, marks a free slot, since -1 is UP. When all three slots are taken,
		// the key is ignored.
		int t = -1;
		for (int i = 0; i < 3; i++) {
			if (commandQueue[i] == 0) {
				t = i;
				break;
			}
		}
		if (t != -1) {
			if (keyCode == game.keyCodes[0]) {
				commandQueue[t] = -1;
			} else if (keyCode == game.keyCodes[1]) {
				commandQueue[t] = -2;
			} else if (keyCode == game.keyCodes[2]) {
				commandQueue[t] = -3;
			} else if (keyCode == game.keyCodes[3]) {
				commandQueue[t] = -4;
			} else if (keyCode == game.keyCodes[4] || keyCode == -7) {
				commandQueue[t] = -5;
			} else {
				commandQueue[t] = keyCode;
			}
			queueEmpty = false;
		}
	}

	/**
	 * Takes the first free slot and drops the action once all five are used, so a long chain from
	 * chooseAttack is cut at the fifth entry.
	 */
	protected void enqueueKey(byte action) {
		int t = -1;
		for (int i = 0; i < 5; i++) {
			if (keyQueue[i] == -1) {
				t = i;
				break;
			}
		}
		if (t != -1) {
			keyQueue[t] = action;
			keyQueueEmpty = false;
		}
	}

	protected void shiftCommandQueue() {
		for (int i = 0; i < 2; i++) {
			commandQueue[i] = commandQueue[i + 1];
		}
		commandQueue[2] = 0;
		// The queue is FIFO. It counts as empty once its head slot holds 0.
		if (commandQueue[0] == 0) {
			queueEmpty = true;
		}
	}

	protected void shiftKeyQueue() {
		for (int i = 0; i < 4; i++) {
			keyQueue[i] = keyQueue[i + 1];
		}
		keyQueue[4] = -1;
		if (keyQueue[0] == -1) {
			keyQueueEmpty = true;
		}
	}

	/**
	 * Handles only the head command and then shifts it out, even when no case matches, so a
	 * command that fits no state is dropped rather than retried. -3 and -4 mirror each other by
	 * hero.facingRight, and a second press of the same direction while frame < 3 gives the dash
	 * states 3/22 or 4.
	 */
	protected void runStrategy(Graphics gr) {
		if (!queueEnabled || queueEmpty) {
			return;
		}
		switch (commandQueue[0]) {
			case -1:
				switch (hero.state) {
					case 0:
						if (hero.charType == 4) {
							if (hero.subState == 1) {
								hero.setState((byte) 24);
							}
						} else if (hero.charType == 5) {
							hero.setState((byte) 24);
						} else if (hero.charType == 6) {
							if (hero.subState != 2) {
								hero.setSubState(2);
							}
						} else if (hero.charType == 7) {
							if (hero.subState != 1) {
								hero.setSubState(1);
							}
						}
						break;
					case 3:
						if (hero.charType <= 3) {
							hero.setState((byte) 11);
						}
						break;
					case 8:
						checkCombo(commandQueue[0], gr);
						break;
					case 18:
						// A charged hero in state 18 uses -1 for the special move through
						// applyDefeat instead of any normal transition.
						if (hero.charged) {
							applyDefeat(true, gr);
							break;
						}
						// Any charType above 3 other than 5 and 7 stays in state 18.
						if ((hero.charType > 3) && (hero.charType != 5) && (hero.charType != 7)) {
							break;
						}
						hero.setState((byte) 23);
						break;
					case 20:
						if (((hero.charType == 0) || (hero.charType == 1) || (hero.charType == 7)) && (hero.prevState == 21)) {
							hero.setState((byte) 23);
						}
						break;
					case 21:
						if (((hero.charType == 2) || (hero.charType == 3) || (hero.charType == 5)) && (hero.prevState == 20)) {
							hero.setState((byte) 23);
						}
						break;
				}
				break;
			case -2:
				switch (hero.state) {
					case 0:
						// -2 while the rival lies in state 12 asks endRound to start the hero's
						// grab; it does nothing unless the fighters are within reach.
						if (rival.state == 12) {
							endRound(true);
						} else if (hero.charType == 4) {
							hero.setSubState(1);
						} else if (hero.charType == 6) {
							if (hero.subState != 1) {
								hero.setSubState(1);
							}
						}
						break;
					case 8:
						checkCombo(commandQueue[0], gr);
						break;
					case 17:
					case 18:
					case 20:
						if ((hero.charType <= 3) || (hero.charType == 5) || (hero.charType == 7)) {
							hero.setState((byte) 21);
						}
						break;
					case 22:
						if ((hero.charType == 2) || (hero.charType == 3)) {
							hero.setState((byte) 24);
						}
						break;
				}
				break;
			case -3:
				switch (hero.state) {
					case 0:
						if (!hero.facingRight) {
							hero.setState((byte) 1);
						} else {
							hero.setState((byte) 2);
						}
						break;
					case 1:
						if (hero.frame < 3) {
							if (!hero.facingRight) {
								if (((hero.charType == 4) || (hero.charType == 7)) && (hero.subState == 1)) {
									hero.setState((byte) 22);
								} else {
									hero.setState((byte) 3);
								}
							} else {
								hero.setState((byte) 2);
							}
						} else if (!hero.facingRight) {
							hero.setState((byte) 1);
						} else {
							hero.setState((byte) 2);
						}
						break;
					case 2:
						if (hero.frame < 3) {
							if (!hero.facingRight) {
								hero.setState((byte) 1);
							} else {
								hero.setState((byte) 4);
							}
						} else if (hero.facingRight) {
							hero.setState((byte) 2);
						} else {
							hero.setState((byte) 1);
						}
						break;
					case 8:
						checkCombo(commandQueue[0], gr);
						break;
					case 17:
					case 18:
						// Any charType other than 6 moves to state 20 here, provided the hero
						// faces left.
						if (((hero.charType != 6) || (hero.charType == 7)) && !hero.facingRight) {
							hero.setState((byte) 20);
						}
						break;
					case 21:
						if (!hero.facingRight && ((hero.charType <= 3) || (hero.charType == 7))) {
							hero.setState((byte) 20);
						} else if (hero.facingRight && (hero.charType == 6)) {
							hero.setState((byte) 4);
						}
						break;
					case 22:
						// Types 0 and 1 need opposite facings to reach state 24, as in the -4 case
						// below.
						if (((hero.charType == 0) && hero.facingRight) || ((hero.charType == 1) && !hero.facingRight)) {
							hero.setState((byte) 24);
						}
						break;
				}
				break;
			case -4:
				switch (hero.state) {
					case 0:
						if (hero.facingRight) {
							hero.setState((byte) 1);
						} else {
							hero.setState((byte) 2);
						}
						break;
					case 1:
						if (hero.frame < 3) {
							if (hero.facingRight) {
								if (((hero.charType == 4) || (hero.charType == 7)) && (hero.subState == 1)) {
									hero.setState((byte) 22);
								} else {
									hero.setState((byte) 3);
								}
							} else {
								hero.setState((byte) 2);
							}
						} else if (hero.facingRight) {
							hero.setState((byte) 1);
						} else {
							hero.setState((byte) 2);
						}
						break;
					case 2:
						if (hero.frame < 3) {
							if (hero.facingRight) {
								hero.setState((byte) 1);
							} else {
								hero.setState((byte) 4);
							}
						} else if (!hero.facingRight) {
							hero.setState((byte) 2);
						} else {
							hero.setState((byte) 1);
						}
						break;
					case 8:
						checkCombo(commandQueue[0], gr);
						break;
					case 17:
					case 18:
						if (hero.charType != 6) {
							if (hero.facingRight) {
								hero.setState((byte) 20);
							}
						}
						break;
					case 21:
						if ((hero.facingRight && ((hero.charType <= 3) || (hero.charType == 7)))) {
							hero.setState((byte) 20);
						} else if (!hero.facingRight && (hero.charType == 6)) {
							hero.setState((byte) 4);
						}
						break;
					case 22:
						if (((hero.charType == 0) && !hero.facingRight) || ((hero.charType == 1) && hero.facingRight)) {
							hero.setState((byte) 24);
						}
						break;
				}
				break;
			case -5:
				// The charType 4 stance in subState 1 takes state 21; every other idle hero falls
				// through to the state 1 and 2 handling.
				switch (hero.state) {
					case 0:
						if ((hero.charType == 4) && (hero.subState == 1)) {
							hero.setState((byte) 21);
							break;
						}
						// fall through
					case 1:
					case 2:
						// The hero attacks with state 17, except that a rival lying in state 12
						// within reach gets state 26.
						if (rival.state != 12) {
							hero.setState((byte) 17);
						} else if (isInRange()) {
							hero.setState((byte) 26);
						} else {
							hero.setState((byte) 17);
						}
						break;
					case 3:
						hero.setState((byte) 22);
						break;
					case 6:
						// State 6 is the timing stage opened by tryStart; -5 stops the cursor
						// where it is and lets checkRoundEnd judge it.
						checkRoundEnd();
						break;
					case 8:
						// During a grab, a -5 that is not the expected combo key switches to state
						// 19.
						if (!checkCombo(commandQueue[0], gr)) {
							hero.setState((byte) 19);
						}
						break;
					case 17:
						if ((hero.charType == 7) && (hero.subState == 1)) {
							break;
						}
						hero.setState((byte) 18);
						break;
					case 18:
						if ((hero.charType == 6) && (hero.subState == 0)) {
							hero.setState((byte) 21);
						}
						break;
					case 21:
						if (hero.charType == 6) {
							hero.setState((byte) 20);
						}
						break;
				}
				break;
		}
		shiftCommandQueue();
	}

	/**
	 * Returns true on a match and false otherwise, which runStrategy uses to pick state 19. A
	 * finishing -5 resets comboStep in applyHit but changes the hero's state only when
	 * hero.charged is set.
	 */
	private boolean checkCombo(int command, Graphics gr) {
		// comboKeys is walked one entry per matching command. Every index that comboStep can
		// reach must exist in it. A -5 that matches finishes the sequence through applyHit. Any
		// mismatch restarts the sequence from index 0.
		if (command == hero.comboKeys[hero.comboStep]) {
			if (command == -5) {
				applyHit(true, true, gr);
			} else {
				hero.comboStep++;
			}
			return true;
		}
		hero.comboStep = 0;
		return false;
	}

	/**
	 * Applies at most one rival state per call, so a planned chain plays out over successive
	 * frames.
	 */
	protected void flushKeys() {
		if (!canReact || keyQueueEmpty) {
			return;
		}
		rival.setState(keyQueue[0]);
		shiftKeyQueue();
	}

	/**
	 * Example: facingLeft with the rival at x 200 puts the hero at 170. The key queue is locked so
	 * the rival stops planning during the stage, and the command queue is reset so only fresh
	 * presses count.
	 */
	protected void tryStart() {
		if ((rival.state != 0) || (hero.state != 0)) {
			return;
		}
		if (!isInRange()) {
			return;
		}
		queueEnabled = true;
		if (facingLeft) {
			hero.screenX = rival.screenX - 30;
		} else {
			hero.screenX = rival.screenX + 30;
		}
		resetCommandQueue();
		disableKeyQueue();
		hero.setState((byte) 6);
		rival.setState((byte) 6);
		setupStage(1);
	}

	/**
	 * d is the gap toward the rival in the facing direction. rng is made non-negative by the
	 * unsigned shift, and within each distance band rng % 6 or % 8 picks a fixed sequence.
	 * Example: d = 58 and rng % 8 = 3 queue states 1 then 4.
	 */
	private void chooseMoves(Graphics gr) {
		if (!canDecide) {
			return;
		}
		int heroX;
		int rivalX;
		int d;
		if (facingLeft) {
			heroX = hero.screenX;
			rivalX = rival.screenX;
			d = rivalX - heroX;
		} else {
			heroX = hero.screenX;
			rivalX = rival.screenX;
			d = heroX - rivalX;
		}
		int rng = random.nextInt() >>> 1;
		if ((hero.state != 12) && (hero.state != 16)) {
			// Only slots 0 to 3 plan anything here; for higher slots nothing is queued, yet
			// canDecide is still cleared below.
			if (currentSlot <= 3) {
				if (d > 75) {
					enqueueKey((byte) 3);
				} else if (d > 65) {
					if ((rng = rng % 6) <= 1) {
						enqueueKey((byte) 3);
					} else if (rng <= 3) {
						enqueueKey((byte) 3);
						enqueueKey((byte) 22);
					} else {
						enqueueKey((byte) 1);
					}
				} else if (d > 60) {
					if ((rng = rng % 8) <= 1) {
						chooseAttack(3, 1);
					} else if (rng <= 3) {
						enqueueKey((byte) 1);
						enqueueKey((byte) 2);
					} else if (rng <= 5) {
						enqueueKey((byte) 3);
						enqueueKey((byte) 11);
					} else {
						enqueueKey((byte) 2);
						enqueueKey((byte) 3);
					}
				} else if (d > 55) {
					if ((rng = rng % 8) <= 1) {
						chooseAttack(3, 1);
					} else if (rng == 2) {
						enqueueKey((byte) 3);
						enqueueKey((byte) 11);
					} else if (rng <= 4) {
						enqueueKey((byte) 1);
						enqueueKey((byte) 4);
					} else if (rng <= 6) {
						enqueueKey((byte) 3);
						enqueueKey((byte) 22);
					} else {
						enqueueKey((byte) 2);
						enqueueKey((byte) 3);
					}
				} else if (d > 50) {
					if ((rng = rng % 8) <= 2) {
						chooseAttack(2, 1);
					} else if (rng == 3) {
						enqueueKey((byte) 4);
						enqueueKey((byte) 2);
					} else if (rng == 4) {
						enqueueKey((byte) 3);
						enqueueKey((byte) 22);
						enqueueKey((byte) 24);
					} else if (rng == 5) {
						enqueueKey((byte) 1);
						enqueueKey((byte) 4);
					} else if (rng == 6) {
						enqueueKey((byte) 3);
						enqueueKey((byte) 22);
					} else {
						enqueueKey((byte) 1);
						enqueueKey((byte) 2);
					}
				} else {
					if ((rng = rng % 8) == 0) {
						chooseAttack(2, 1);
					} else if (rng == 1) {
						chooseAttack(3, 1);
					} else if (rng == 2) {
						if (rival.charged) {
							applyDefeat(false, gr);
						} else {
							chooseAttack(4, 1);
						}
					} else if (rng == 3) {
						enqueueKey((byte) 4);
						enqueueKey((byte) 2);
					} else if (rng == 4) {
						enqueueKey((byte) 1);
						enqueueKey((byte) 4);
					} else {
						enqueueKey((byte) 3);
						enqueueKey((byte) 22);
						enqueueKey((byte) 24);
					}
				}
			}
		} else if (d > 35) {
			enqueueKey((byte) 3);
		} else if ((rng % 2) == 1) {
			enqueueKey((byte) 26);
		} else {
			endRound(false);
		}
		// canDecide is cleared only after the choice, so chooseAttack(…, 1) called above still
		// passes its check. Afterwards the rival plans nothing more until resetKeyQueue.
		canDecide = false;
	}

	/**
	 * Measures the gap in the facing direction, so overlap counts as in range. Example: facingLeft
	 * with the hero at 170 and the rival at 200 gives 30, which is true; the hero at 250 gives
	 * -50, also true.
	 */
	protected boolean isInRange() {
		int heroX = hero.screenX;
		int rivalX = rival.screenX;
		if (facingLeft) {
			if (rivalX - heroX <= 35) {
				return true;
			}
		} else if (heroX - rivalX <= 35) {
			return true;
		}
		return false;
	}

	/**
	 * Flags 0 and 1 load the same values; any other flgID leaves the previous stage values in
	 * place. Each stage starts with d = 2 in checkRoundEnd.
	 */
	protected void setupStage(int flgID) {
		if (stageDeltas == null) {
			stageDeltas = new int[3];
		}
		if (flgID == 0) {
			hitLimit = 45;
			missLimit = 25;
			cursorX = startX - 2;
			stepCounter = 0;
			stageCounter = 0;
			maxStages = 5;
			stageDeltas[0] = 15;
			stageDeltas[1] = -3;
			stageDeltas[2] = -1;
		} else if (flgID == 1) {
			hitLimit = 45;
			missLimit = 25;
			cursorX = startX - 2;
			stepCounter = 0;
			stageCounter = 0;
			maxStages = 5;
			stageDeltas[0] = 15;
			stageDeltas[1] = -3;
			stageDeltas[2] = -1;
		}
	}

	/**
	 * Puts the hero on the left facing the rival. When slotOrder is null it builds the enemy
	 * order: for roundType 0 to 3, the three slots other than roundType rotated by rotationIndex
	 * (roundType 2 with rotationIndex 1 gives 0, 1, 3), and above 3, four consecutive indices
	 * wrapping at 3.
	 */
	protected void startRound() {
		boolean heroLeft = true;
		facingLeft = true;
		turnOwner = 0;
		roundOver = false;
		game.roundTicks = 0;
		turnCount++;
		if (slotOrder == null) {
			int enemyCount = (game.fighters.count) - 1;
			slotOrder = new int[enemyCount];
			if (roundType > 3) {
				for (int i = 0; i < 4; i++) {
					if (rotationIndex > 3) {
						rotationIndex = 0;
					}
					slotOrder[i] = rotationIndex;
					rotationIndex++;
				}
				if (enemyCount > 3) {
					rotationIndex = 4;
				}
			} else {
				switch (roundType) {
					case 0:
						switch (rotationIndex) {
							case 0:
								slotOrder[0] = 1;
								slotOrder[1] = 2;
								slotOrder[2] = 3;
								break;
							case 1:
								slotOrder[0] = 2;
								slotOrder[1] = 3;
								slotOrder[2] = 1;
								break;
							case 2:
								slotOrder[0] = 3;
								slotOrder[1] = 1;
								slotOrder[2] = 2;
								break;
						}
						break;
					case 1:
						switch (rotationIndex) {
							case 0:
								slotOrder[0] = 2;
								slotOrder[1] = 3;
								slotOrder[2] = 0;
								break;
							case 1:
								slotOrder[0] = 3;
								slotOrder[1] = 0;
								slotOrder[2] = 2;
								break;
							case 2:
								slotOrder[0] = 0;
								slotOrder[1] = 2;
								slotOrder[2] = 3;
								break;
						}
						break;
					case 2:
						switch (rotationIndex) {
							case 0:
								slotOrder[0] = 3;
								slotOrder[1] = 0;
								slotOrder[2] = 1;
								break;
							case 1:
								slotOrder[0] = 0;
								slotOrder[1] = 1;
								slotOrder[2] = 3;
								break;
							case 2:
								slotOrder[0] = 1;
								slotOrder[1] = 3;
								slotOrder[2] = 0;
								break;
						}
						break;
					case 3:
						switch (rotationIndex) {
							case 0:
								slotOrder[0] = 0;
								slotOrder[1] = 1;
								slotOrder[2] = 2;
								break;
							case 1:
								slotOrder[0] = 1;
								slotOrder[1] = 2;
								slotOrder[2] = 0;
								break;
							case 2:
								slotOrder[0] = 2;
								slotOrder[1] = 0;
								slotOrder[2] = 1;
								break;
						}
						break;
				}
				if (enemyCount > 3) {
					rotationIndex = 3;
				}
			}
			for (int i = 0; i < 3; i++) {
			}
			// Modes 0 and 1 start the hero before the rival; other modes start the rival first.
			if ((mode == 0) || (mode == 1)) {
				retryCount++;
				currentSlot = slotOrder[queueIndex];
				if (queueIndex >= slotOrder.length) {
					queueIndex = 0;
				}
				hero.start(roundType, heroLeft, true);
				rival.start(slotOrder[queueIndex], !heroLeft, false);
			} else {
				if (queueIndex >= slotOrder.length) {
					queueIndex = 0;
				}
				currentSlot = slotOrder[queueIndex];
				rival.start(slotOrder[queueIndex], !heroLeft, false);
				hero.start(roundType, heroLeft, true);
			}
		} else {
			currentSlot = slotOrder[queueIndex];
			facingLeft = true;
			hero.start(roundType, true, true);
			rival.start(currentSlot, false, false);
		}
		// Advances the rotation for the next built order, e.g. 2 becomes 3 and then wraps to 0.
		rotationIndex++;
		if (rotationIndex >= 3) {
			rotationIndex = 0;
		}
	}

	/**
	 * Trace with step 15, hitLimit 45 and missLimit 25: ticks give d = 17, 32, 47. Stopping at 17
	 * loses the grapple, at 32 sends both fighters to state 4, and at 47 wins it.
	 */
	private void checkRoundEnd() {
		int d;
		if ((d = cursorX - startX + 4) >= hitLimit) {
			endRound(true); // 攻击命中
		} else if (d >= missLimit) {
			hero.setState((byte) 4);
			rival.setState((byte) 4);
		} else {
			endRound(false);
		}
	}

	/**
	 * Out of reach, no grab happens; only types 4 and 6 change stance. In reach, the winner enters
	 * state 8 and the loser is held in state 7 (winner type 5 or 6, placed 20 px away, with type 5
	 * lifting the loser 10 px) or state 9 (same x). The loser's timer is zeroed for the press
	 * counting in enqueueCommand.
	 */
	protected void endRound(boolean hitResult) {
		if (!isInRange()) {
			if (hero.charType == 4) {
				hero.setSubState(1);
			} else if (hero.charType == 6) {
				if (hero.subState != 1) {
					hero.setSubState(1);
				}
			}
			return;
		}
		if (hitResult) {
			hero.setState((byte) 8);
			hero.comboStep = 0;
			if (hero.charType == 5 || hero.charType == 6) {
				if (facingLeft) {
					hero.screenX = rival.screenX - 20;
				} else {
					hero.screenX = rival.screenX + 20;
				}
				if (hero.charType == 5) {
					rival.screenY -= 10;
				}
				rival.setState((byte) 7);
			} else {
				hero.screenX = rival.screenX;
				rival.setState((byte) 9);
			}
			rival.timer = 0;
			game.rivalLastHit = false;
		} else {
			rival.comboStep = 0;
			rival.subState = 0;
			// Locking the key queue keeps queued rival states from overriding the rival's grab.
			disableKeyQueue();
			rival.setState((byte) 8);
			if (rival.charType == 5 || rival.charType == 6) {
				if (facingLeft) {
					rival.screenX = hero.screenX + 20;
				} else {
					rival.screenX = hero.screenX - 20;
				}
				if (rival.charType == 5) {
					hero.screenY -= 10;
				}
				hero.setState((byte) 7);
			} else {
				rival.screenX = hero.screenX;
				hero.setState((byte) 9);
			}

			hero.timer = 0;
			game.rivalLastHit = true;
		}
	}

	/**
	 * A success for the rival always fires its special move (state 25). A success for the hero
	 * does so only when hero.charged is set, and comboStep is reset either way. A failure zeroes
	 * the other fighter's timer and clears its grounded flag.
	 */
	protected void applyHit(boolean isHero, boolean success, Graphics gr) {
		if (success) {
			if (!isHero) {
				rival.comboStep = 0;
				rival.setState((byte) 25);
				rival.gauge = 0;
				rival.charged = false;
				if (game.gameState != 13) {
					game.showSpecialEffect(rival.facingRight, false, gr);
				}
				hero.timer = 0;
				hero.grounded = true;
			} else {
				hero.comboStep = 0;
				if (hero.charged) {
					hero.setState((byte) 25);
					hero.gauge = 0;
					hero.charged = false;
					if (game.gameState != 13) {
						game.showSpecialEffect(hero.facingRight, false, gr);
					}
					rival.timer = 0;
					rival.grounded = true;
				}
			}
		} else {
			if (isHero) {
				rival.timer = 0;
				rival.grounded = false;
			} else {
				hero.timer = 0;
				hero.grounded = false;
			}
		}
	}

	/**
	 * The same special-move path as applyHit but with state 27, with no check of charged and with
	 * grounded left unchanged. Both callers check charged first.
	 */
	private void applyDefeat(boolean isHero, Graphics gr) {
		game.specialTriggered = true;
		if (isHero) {
			hero.comboStep = 0;
			hero.setState((byte) 27);
			hero.gauge = 0;
			hero.charged = false;
			if (game.gameState != 13) {
				game.showSpecialEffect(hero.facingRight, false, gr);
			}
			rival.timer = 0;
		} else {
			rival.comboStep = 0;
			rival.setState((byte) 27);
			rival.gauge = 0;
			rival.charged = false;
			if (game.gameState != 13) {
				game.showSpecialEffect(rival.facingRight, false, gr);
			}
			hero.timer = 0;
		}
	}

	/**
	 * On every fifth call stageCounter rises and the limits move by stageDeltas, with missLimit
	 * dropping 3 and hitLimit dropping 1. When stageCounter reaches maxStages (the 25th call with
	 * the values from setupStage), the rival wins the grapple.
	 */
	protected void tickStage() {
		stepCounter++;
		if (stepCounter > 4) {
			stageCounter++;
			if (stageCounter >= maxStages) {
				endRound(false);
			}
			stepCounter = 0;
			missLimit += stageDeltas[1];
			hitLimit += stageDeltas[2];
		}
		// The cursor climbs by stageDeltas[0], is clamped at endX - 7, and on the next tick jumps
		// back to startX, so it sweeps repeatedly.
		if (cursorX == endX - 7) {
			cursorX = startX;
			return;
		}
		cursorX += stageDeltas[0];
		if (cursorX >= endX - 7) {
			cursorX = endX - 7;
		}
	}

	protected void knockOut(boolean heroDown) {
		roundOver = true;
		// heroWon is true when the fighter knocked out is the rival.
		heroWon = !heroDown;
		// Restarting idleFrames makes update count settled frames from this knockout.
		idleFrames = 0;
		if (mode == 0) {
			game.stopTimer();
		}
	}

	/**
	 * Origin 0 locks the key queue first and proceeds anyway; any other origin needs canDecide.
	 * depth bounds the chain after the opening 17. Example for the default slots: depth 3 and rng
	 * 9 give rng % 4 = 1 (21), then col 4 gives 20 and col % 2 = 0 gives 21, queueing 17, 21, 20,
	 * 21.
	 */
	protected void chooseAttack(int depth, int origin) {
		if (origin == 0) {
			disableKeyQueue();
		} else if (!canDecide) {
			return;
		}
		int rng = random.nextInt() >>> 1;
		int row;
		if ((currentSlot != 4) && (currentSlot != 6)) {
			enqueueKey((byte) 17);
			if ((rival.subState == 0) && (depth > 0)) {
				switch (rng % 4) {
					case 0:
					case 3:
						enqueueKey((byte) 18);
						row = 0;
						break;
					case 1:
						enqueueKey((byte) 21);
						row = 1;
						break;
					case 2:
						enqueueKey((byte) 20);
						row = 2;
						break;
					default:
						row = 0;
						break;
				}
				if (depth > 1) {
					// col is rng shifted right, so the later branches reuse the same random draw.
					int col = rng >>> 1;
					switch (row) {
						case 0:
							switch (col % 3) {
								case 0:
									enqueueKey((byte) 21);
									if (depth > 2) {
										int idx = col >>> 1;
										enqueueKey((byte) 20);
										if (depth > 3) {
											switch (idx % 2) {
												case 0:
													enqueueKey((byte) 21);
													break;
												case 1:
													enqueueKey((byte) 23);
													break;
											}
										}
									}
									break;
								case 1:
									enqueueKey((byte) 20);
									if (depth > 2) {
										enqueueKey((byte) 21);
										if (depth > 3) {
											enqueueKey((byte) 23);
										}
									}
									break;
								case 2:
									enqueueKey((byte) 23);
									break;
							}
							break;
						case 1:
							enqueueKey((byte) 20);
							if (depth > 2) {
								switch (col % 2) {
									case 0:
										enqueueKey((byte) 21);
										if (depth > 3) {
											enqueueKey((byte) 20);
										}
										break;
									case 1:
										enqueueKey((byte) 23);
										break;
								}
							}
							break;
						case 2:
							enqueueKey((byte) 21);
							if (depth > 2) {
								switch (col % 2) {
									case 0:
										enqueueKey((byte) 20);
										if (depth > 3) {
											enqueueKey((byte) 21);
										}
										break;
									case 1:
										enqueueKey((byte) 23);
										break;
								}
							}
							break;
					}
				}
			}
		} else if (currentSlot == 4) {
			// Slot 4 just queues 21 when the rival is in a non-zero subState; otherwise it queues
			// 17 followed by 18 or 20.
			if (rival.subState != 0) {
				enqueueKey((byte) 21);
			} else {
				enqueueKey((byte) 17);
				if (depth > 0) {
					switch (rng % 3) {
						case 0:
						case 2:
							enqueueKey((byte) 18);
							break;
						case 1:
							enqueueKey((byte) 20);
							break;
					}
					if (depth > 1) {
						int col = rng >>> 1;
						if (depth == 0) {
							enqueueKey((byte) 20);
						}
					}
				}
			}
		} else {
			// Slot 6 uses a fixed chain of 17, 18, 21, then 20 or 4 with even odds, cut short in
			// subStates 1 and 2.
			if ((rival.subState == 1) || (rival.subState == 2)) {
				enqueueKey((byte) 17);
				if (depth > 0) {
					enqueueKey((byte) 18);
				}
			} else {
				enqueueKey((byte) 17);
				if (depth > 0) {
					enqueueKey((byte) 18);
					if (depth > 1) {
						enqueueKey((byte) 21);
						if (depth > 2) {
							if ((rng % 2) == 0) {
								enqueueKey((byte) 20);
							} else {
								enqueueKey((byte) 4);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * moveType picks the rule: 2 always lands, 3 lands only on a defender in state 12, 4 lands
	 * when power > 0, and any other value uses the reach test below. Hits raise the defender's
	 * timer, cut energy through updateEnergy and show an effect offset by cameraX.
	 */
	protected void updateAttack(boolean isHero, int moveType, int power, Graphics gr) {
		PlayerSprite atk;
		PlayerSprite def;
		if (isHero) {
			atk = hero;
			def = rival;
		} else {
			atk = rival;
			def = hero;
		}
		int atkX = atk.screenX;
		int defX = def.screenX;
		// moveType 2 always lands, with no reach test, and adds 5 to the defender's timer. Once
		// the round is over, it also locks both queues.
		if (moveType == 2) {
			def.timer += 5;
			def.updateEnergy(false, power, gr);
			if ((atk.charType == 5) || (atk.charType == 6)) {
				def.setState((byte) 14);
			} else {
				def.setState((byte) 15);
			}
			if (atk.charType < 2) {
				int offset = atk.facingRight ? 16 : -16;
				game.showHitEffect(atkX + offset - game.cameraX, baseY - 20, false, gr);
			} else if (atk.charType == 5) {
				game.showHitEffect(def.screenX - game.cameraX, baseY - 45, false, gr);
			} else if (atk.charType == 6) {
				game.showHitEffect(def.screenX - game.cameraX, baseY - 30, false, gr);
			} else {
				game.showHitEffect(def.screenX - game.cameraX, baseY - 10, false, gr);
			}
			if (roundOver) {
				disableKeyQueue();
				disableCommandQueue();
				atk.setState((byte) 4);
				if ((def.state == 7) || (def.state == 14)) {
					def.setState((byte) 10);
				} else {
					def.setState((byte) 12);
				}
			}
		} else if ((moveType == 3) && (def.state == 12)) {
			def.timer += 5;
			def.updateEnergy(false, power, gr);
			def.setState((byte) 16);
			int effectX;
			if (atk.charType < 2) {
				effectX = atkX + (atk.facingRight ? 20 : -20);
			} else {
				effectX = atkX + (atk.facingRight ? 12 : -12);
			}
			game.showHitEffect(effectX - game.cameraX, baseY - 10, false, gr);
			if (roundOver) {
				disableKeyQueue();
				disableCommandQueue();
				atk.setState((byte) 0);
				def.setState((byte) 12);
			}
		} else if (moveType == 4) {
			// With the round over, frame 8 of this move locks both queues and leaves the defender
			// in state 12.
			if (roundOver && (atk.frame == 8)) {
				disableKeyQueue();
				disableCommandQueue();
				atk.setState((byte) 4);
				def.setState((byte) 12);
			}
			if (power > 0) {
				def.timer += 8;
				def.updateEnergy(false, power, gr);
				def.setState((byte) 15);
				game.showHitEffect(def.screenX - game.cameraX, baseY - 10, false, gr);
			}
		} else {
			// Outside this method's 5 and 6 cases, visible is set only at frame 0 and cleared on
			// contact, so such a move lands at most once per animation start.
			if (atk.frame == 0) {
				atk.visible = true;
			}
			if (moveType == 5) {
				if (atk.charType == 7) {
					int d = atk.facingRight ? 40 : -40;
					atkX += d;
				}
				atk.visible = true;
			} else if (moveType == 6) {
				atk.visible = true;
			}
			if (atk.visible) {
				// frameTable[0] gives the attacker's reach and frameTable[1] the defender's body
				// extent. Example: attacker at 100 facing right with reach 30 gives 130, and a
				// defender at 140 facing left with extent 15 gives 125; 130 >= 125 is a hit.
				int atkWidth = atkX + (atk.facingRight ? atk.frameTable[0][atk.state] : -atk.frameTable[0][atk.state]);
				int defWidth = defX + (def.facingRight ? def.frameTable[1][def.state] : -def.frameTable[1][def.state]);
				if ((atk.facingRight && (atkWidth >= defWidth)) || (!atk.facingRight && (atkWidth <= defWidth))) {
					atk.visible = false;
					if (isHero) {
						// Hero attacks are guarded one time in three, or one in ten for moveType
						// 6; for rival attacks def.waiting keeps whatever value it already had.
						int rng = random.nextInt() >>> 1;
						if (moveType != 6) {
							if ((rng % 3) == 0) {
								def.waiting = true;
							}
						} else if ((rng % 10) == 0) {
							def.waiting = true;
						}
						game.rivalLastHit = false;
					} else {
						game.rivalLastHit = true;
					}
					if (def.waiting) {
						def.setState((byte) 5);
						game.showHitEffect(defWidth - game.cameraX, baseY - 25, true, gr);
						if (moveType != 6) {
							atk.moveX(-4);
						} else {
							def.moveX(-4);
						}
						if (def.isOwn) {
							;
						} else {
							disableKeyQueue();
						}
					} else {
						// A defender already down or reeling (12, 16, 10) takes nothing, and the
						// early return also skips the round-over lock below.
						if ((def.state != 12) && (def.state != 16) && (def.state != 10)) {
							if (turnOwner == 0) {
								if (isHero) {
									turnOwner = 1;
								} else {
									turnOwner = 2;
								}
							}
							if (moveType == 1) {
								def.setState((byte) 10);
							} else {
								def.setState((byte) 13);
							}
							game.showHitEffect(defWidth - game.cameraX, baseY - 25, false, gr);
							if (moveType != 6) {
								atk.moveX(-2);
							} else {
								def.moveX(-6);
							}
							if (def.isOwn) {
								;
							} else {
								disableKeyQueue();
							}
							def.updateEnergy(false, power, gr);
						} else {
							return;
						}
					}
					if (roundOver) {
						disableKeyQueue();
						disableCommandQueue();
						def.setState((byte) 10);
					}
				}
			}
		}
	}

	/**
	 * Returns true when the defender is pending state 6 or when the throw connects within reach.
	 * On connecting it locks both queues, moves the attacker onto the defender's x and zeroes the
	 * defender's timer. A pending 24 puts both fighters into stage state 6; otherwise the defender
	 * goes idle.
	 */
	protected boolean checkKnockout(boolean isHero) {
		PlayerSprite atk;
		PlayerSprite def;
		if (isHero) {
			atk = hero;
			def = rival;
		} else {
			atk = rival;
			def = hero;
		}
		if (def.pendingState == 6) {
			return true;
		} else if ((def.state == 10) || (def.state == 12)) {
			return false;
		} else if (isInRange()) {
			disableCommandQueue();
			disableKeyQueue();
			if (isHero) {
				hero.screenX = rival.screenX;
				game.rivalLastHit = false;
			} else {
				rival.screenX = hero.screenX;
				game.rivalLastHit = true;
			}
			def.timer = 0;
			if (def.pendingState == 24) {
				hero.setState((byte) 6);
				rival.setState((byte) 6);
			} else {
				def.setState((byte) 0);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The order matters: the rival plans, the hero's command runs, one rival state is applied, and
	 * only then does tryStart check whether both are idle and close. After a knockout the counter
	 * runs only while the winner sits in state 0, so from 0, ten settled frames are counted and
	 * the eleventh call switches screens.
	 */
	protected void update(Graphics gr) {
		if (!roundOver) {
			chooseMoves(gr);
			runStrategy(gr);
			flushKeys();
			tryStart();
		} else if (idleFrames >= 10) {
			game.changeState(FightCanvas.STATE_ROUND_OVER);
			idleFrames = 0;
		} else {
			if (heroWon && (hero.state != 0)) {
			} else if (!heroWon && (rival.state != 0)) {
			} else {
				idleFrames++;
			}
		}
	}

	/**
	 * Skips the rival's planning and queue and ignores roundOver, so only hero commands and stage
	 * starts advance here.
	 */
	protected void updateFrame(Graphics gr) {
		runStrategy(gr);
		tryStart();
	}
}
