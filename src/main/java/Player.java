/*
 * Runs the player actor: each tick() turns buffered key input into an action code and feeds it to
 * a state machine on props[3], whose transitions all go through changeState. Attack and skill
 * states call performAttack on hit frames. performAttack tests the attack box against Game's enemy
 * and object lists, rolls evasion, crits and combo scaling, then calls takeDamage on each target
 * hit. recalcStats rebuilds stats from the job curves, equipped items, passive skills and
 * statBonus. Equipment, inventory and pets live in Hashtables keyed by the decimal string of an
 * id, and paint both draws the HUD overlays and applies level-ups.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Extends Actor, so props, attrs, frames, lastState, stateTicks and the movement helpers are
 * inherited; attrs exists only after initialize has sized it to 34 entries.
 */
public final class Player extends Actor {
    /**
     * Basic-attack chain indexed by attackIndex; changeState's combo promotion walks the same
     * order, 5, 6, 7, 42, 43 and back to 5.
     */
    private static short[] attackStates = { 5, 6, 7, 42, 43 };
    /**
     * Maps a state number to its animation id, one single-element row per state 0 to 43. Most rows
     * map a state to itself, but states 6 and 7 use animations 40 and 41, states 42 and 43 use 6
     * and 7, and states 40 and 41 use 0.
     */
    private static short[][] stateAnimations = {
            {0}, {1}, {2}, {3}, {4}, {5}, {40}, {41}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}, {18},
            {19}, {20}, {21}, {22}, {23}, {24}, {25}, {26}, {27}, {28}, {29}, {30}, {31}, {32}, {33}, {34}, {35}, {36},
            {37}, {38}, {39}, {0}, {0}, {6}, {7}
    };

    public int[] skillCooldowns = new int[5];
    public boolean[] skillReady = new boolean[5];
    public boolean[] skillActive = new boolean[5];
    /**
     * Action code that updateActionType writes each tick: 0 for no input, 1 to 4 for held
     * directions, otherwise the COL_ACTION of a completed key-sequence row.
     */
    private int actionType;
    /**
     * Set by tick when desiredDir is exactly opposite the current direction props[15]; state 2 and
     * updateWalking stop on it.
     */
    private boolean turningBack;
    /**
     * Position in attackStates of the current basic attack; changeState sets it on entering each
     * chain state and resets it to 0 when leaving idle.
     */
    private int attackIndex;
    /**
     * comboTicks / 50 is the displayed combo count. A hit adds 50 and rounds down to a multiple of
     * 50, and tick adds one per frame, clearing the counter when the remainder reaches 49. So
     * after a hit at 150, 49 frames without another hit take it to 199 and back to 0.
     */
    private int comboTicks;
    /**
     * Shared lockout after states 20, 23, 27, 33, 34 and the skill states; it is set to 40 and
     * counts down once per tick, and canAttack is false while it is positive. The value -1 means
     * it has run out.
     */
    private static int cooldownTicks = -1;
    /**
     * Holds ids as decimal strings, so Vector.contains compares by string content and each id is
     * recorded once.
     */
    private Vector seenIds = new Vector();
    /**
     * Four skill slots filled by initialize; changeState charges the slot that matches the skill
     * state being entered.
     */
    Skill[] skills = new Skill[4];
    /**
     * Replaced with a fresh array by every recalcStats call. Index 11 of the job curve goes to
     * nextLevelExperience instead, so stats[11] holds only item, passive and bonus contributions.
     */
    public short[] stats = new short[12];
    public short[] statBonus = new short[12];
    /**
     * paint resets this to 0 on level-up rather than carrying the excess over.
     */
    public int experience;
    public int nextLevelExperience;
    /**
     * Counts ticks toward the next periodic attrs[4] regeneration, which fires when it equals 20.
     */
    private int regenTicks = 0;
    /**
     * Ticks since the last changeState; a new basic attack within 20 ticks of the previous change
     * continues the combo chain.
     */
    private int idleTicks = 0;
    int pendingTicks;
    /**
     * Running total of damage applied by takeDamage.
     */
    int damageTaken;
    /**
     * Highest combo count (comboTicks / 50) reached so far.
     */
    int maxCombo;
    /**
     * Set by performAttack when any target was struck on this hit frame. While true, tick does not
     * advance frames[1], and state 9 switches to 10 on the next new frame.
     */
    private boolean hitLanded = false;
    /**
     * Attack inputs buffered during a basic attack; each one lets the chain advance one step when
     * the current animation ends.
     */
    private int hitStreak = 0;
    private boolean autoRun = true;
    private static int scrollOffset;
    /**
     * Starts at 49 so the combo gauge stays hidden until a hit sets it to 0; paint then draws it
     * while it climbs back to 49.
     */
    public int flashTick = 49;
    /**
     * When set, the next paint spawns the combo digits once and clears it.
     */
    static boolean showComboText;
    /**
     * Set by performAttack on a critical hit and used by paint to play the crit effect at hitX,
     * hitY once effect slot 5 is free.
     */
    private static boolean critPending;
    private boolean critActive;
    private boolean levelUpPlaying;
    /**
     * Reset to 0 on level-up so that the pause it starts cannot be released during that same paint
     * call.
     */
    private static int frameCounter;
    /**
     * True after entering states 12, 13 or 14 from a different state; false after entering a basic
     * attack or any state not handled separately.
     */
    static boolean failFlag;
    private static int hitX;
    private static int hitY;
    /**
     * One row per actionTable row, each a sequence of masks passed to Input.isPressed; a row of
     * length n completes after n matching new presses in a row. Row 0 is empty and its actionTable
     * step is -2, so it is never advanced.
     */
    public int[][] keyMasks = { new int[0], { 32 }, { 128 }, { 2048 }, { 8192 }, { 262656 }, { 262656 },
            { 260, 260 }, { 1032, 1032 } };
    /**
     * Progress index into the matching keyMasks row; -1 marks a completed sequence and -2 a row
     * that is never advanced or reset.
     */
    private static int COL_STEP = 0;
    /**
     * When several rows are complete in the same tick, a later row replaces the chosen one only if
     * this value is strictly greater.
     */
    private static int COL_PRIORITY = 1;
    /**
     * Ticks since the row last advanced; updateActionType resets the row each time this reaches a
     * multiple of COL_PERIOD.
     */
    private static int COL_TIMER = 2;
    /**
     * When 1, a completed row stays complete while the last key of its sequence is held, so its
     * action repeats every tick; otherwise the row resets after firing once.
     */
    private static int COL_NEEDS_KEY = 3;
    /**
     * Action code written to actionType when the row completes.
     */
    private static int COL_ACTION = 4;
    /**
     * Timeout period for COL_TIMER. With period 6, the second press of a two-press row must arrive
     * within about five ticks of the first.
     */
    private static int COL_PERIOD = 5;
    /**
     * Rows 1 to 4 are single presses for actions 19, 29, 21 and 22. Rows 5 and 6 both give action
     * 18 at priority 2, row 6 repeating while held. Rows 7 and 8 are double presses of the masks
     * that also produce directions 3 and 4, giving actions 11 and 12.
     */
    private int[][] actionTable = { { -2, -1, 0, 1, 0, 1 }, { 0, 1, 0, 0, 19, 6 }, { 0, 1, 0, 0, 29, 6 },
            { 0, 1, 0, 0, 21, 6 }, { 0, 1, 0, 0, 22, 6 }, { 0, 2, 0, 0, 18, 1 }, { 0, 2, 0, 1, 18, 1 },
            { 0, 1, 0, 1, 11, 6 }, { 0, 1, 0, 1, 12, 6 } };
    /**
     * Actor index released by takeDamage, which switches that actor to state 1; entering walk or
     * basic-attack states clears it to -1.
     */
    int lockedTarget = -1;
    /**
     * Set together with Actor.globalPause on level-up; paint clears both once the level-up effect
     * in slot 0 has finished.
     */
    boolean pendingFlash;
    /**
     * Read by clearBuff at buff index minus 2, so buffs 2 to 6 use rows 0 to 4.
     */
    private int[][] skillEffects = new int[5][2];
    /**
     * Seven static buff slots shared by all Player instances; a timer of Integer.MIN_VALUE means
     * the buff does not expire by time.
     */
    private static int[] buffValues = new int[7];
    private static int[] buffTimers = new int[7];
    private static boolean[] buffActive = new boolean[7];
    /**
     * Equipped items keyed by String.valueOf(uid); tryEquip and recalcStats look worn items up
     * here through the ids held in attrs[22] to attrs[26].
     */
    public Hashtable equipped = new Hashtable();
    public Hashtable inventory = new Hashtable();
    /**
     * addCompanion caps this at six pets, with keys built from each pet's id.
     */
    public Hashtable pets = new Hashtable(7);
    public Pet companion = null;
    public int nextPetId = 1;
    /**
     * Mirrors attrs[10], capped at 32767 there.
     */
    public int rage;
    public static final String[] equipMessages = {
            "装备成功",
            "等级不够",
            "这是其他职业的装备",
            "这件装备你已经穿上了"
    };
    public static final String[] useMessages = {
            "使用成功!",
            "没有此物品!",
            "体力值已满!",
            "生命值已满!"
    };
    /**
     * Accumulates Game.frameTime on every paint.
     */
    public int animTime;
    /**
     * When true, tick only moves the actor and paint draws through Actor.paint, skipping combat,
     * buffs and regeneration.
     */
    public boolean panelOpen;
    public short jobId;
    /**
     * tick reads only the first three entries, choosing the animation by input direction while the
     * panel is open.
     */
    private static short[] panelAnimations = { 2, 1, 0, 0, 2, 1, 0, 0 };

    /**
     * Stores the string form so that repeated calls with the same id add it only once.
     */
    public final void recordId(int id) {
        if (!seenIds.contains(String.valueOf(id))) {
            seenIds.addElement(String.valueOf(id));
        }
    }

    /**
     * Asks the painter for the damage type of the current animation props[7] at frame frames[0];
     * struck targets are put into state 13 plus this value.
     */
    public final int getDamageType() {
        return getPainter().damageTypeAt(props[7], frames[0]);
    }

    /**
     * Must run before any stat or state code, because it allocates attrs; it copies the starting
     * values from props[23] to props[27] and marks the five equipment slots empty with -1.
     */
    public final void initialize() {
        attrs = new short[34];
        attrs[15] = props[23];
        attrs[16] = props[24];
        attrs[12] = props[25];
        attrs[17] = props[26];
        attrs[18] = props[27];
        attrs[20] = 0;
        attrs[22] = -1;
        attrs[23] = -1;
        attrs[24] = -1;
        attrs[25] = -1;
        attrs[26] = -1;
        // attrs[20] is set to 0 above, so the skill row and stat curves below come from row 0 of
        // the job tables.
        props[6] = Game.playerSpriteId;
        // Skills take every second id of the row (indices 0, 2, 4, 6) for slots 0 to 3.
        short[] skillIds = JobTable.skillTable[attrs[20]];
        for (int i = 0; i < 4; i++) {
            skills[i] = new Skill(skillIds[i << 1], i);
        }
        // The level is set before recalcStats because the curves are evaluated at attrs[0]; mode 0
        // also fills attrs[2] and attrs[4] up to their maxima.
        attrs[0] = 1;
        // props[3] is written directly rather than through changeState, so no state entry effects
        // or animation update happen here.
        recalcStats((byte) 0);
        props[3] = 0;
        desiredDir = props[15];
        facing = props[16];
        cooldownTicks = -1;
    }

    /**
     * Re-applies each worn item by taking it off and putting it back on. Both steps run
     * recalcStats in mode 1, which keeps the current attrs[2] and attrs[4] values instead of
     * refilling them.
     */
    public final void refreshEquipped() {
        for (int i = 0; i < 5; i++) {
            if (attrs[i + 22] != -1) {
                Item eItem = (Item) equipped.get(String.valueOf(attrs[i + 22]));

                // unequip clears the slot first so that tryEquip finds it empty and does not
                // report the item as already worn.
                unequip(eItem);
                tryEquip(eItem);
            }
        }
    }

    /**
     * Recomputes base stats from the job curve at the current level, then adds worn items,
     * levelled passive skills and statBonus, and copies the totals into attrs. Modes 0 and 7
     * refill attrs[2] and attrs[4] to their maxima; other modes keep the current values.
     * clampStats runs last.
     */
    public final void recalcStats(byte mode) {
        stats = new short[12];
        short level = attrs[0];
        for (int i = 0; i < 12; i++) {
            short a = JobTable.statCurves[attrs[20]][i][0];
            short b = JobTable.statCurves[attrs[20]][i][1];
            short c = JobTable.statCurves[attrs[20]][i][2];
            short d = JobTable.statCurves[attrs[20]][i][3];
            // Cubic curve with each term divided by 100 separately. At level 2 with a=50, b=100,
            // c=200 and d=1000 the terms are 8*50/100=4, 4*100/100=4, 2*200/100=4 and 1000/100=10,
            // for 22.
            int val = level * level * level * a / 100 + level * level * b / 100 + level * c / 100 + d / 100;

            if (i == 11)
                nextLevelExperience = val;
            else
                stats[i] = (short) val;
        }
        // attrs[1] takes the base stats[7] before bonuses, so attrs[21] below ends up holding only
        // the bonus part of stats[7]; changeState later rebuilds attrs[1] from getSpeed and
        // attrs[21].
        attrs[1] = stats[7];
        for (int i = 0; i < 5; i++) {
            if (attrs[i + 22] != -1) {
                Item it = (Item) equipped.get(String.valueOf(attrs[i + 22]));
                short[] itemStats = it.getStats();

                for (int j = 0; j < 12; j++)
                    stats[j] += itemStats[j];
            }
        }
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].getLevel() != 0 && skills[i].isPassive()) {
                short[] bonuses = skills[i].getBonuses();
                for (int j = 0; j < 12; j++)
                    stats[j] += bonuses[j];
            }
        }
        for (int i = 0; i < 12; i++)
            stats[i] += statBonus[i];
        Achievements.refresh(this);
        attrs[3] = stats[1];
        attrs[5] = stats[3];
        // Only modes 0 and 7 refill; equipment changes pass 1, so swapping gear never restores
        // attrs[2] or attrs[4].
        if (mode == 0 || mode == 7) {
            attrs[2] = attrs[3];
            attrs[4] = attrs[5];
        }
        attrs[6] = stats[4];
        attrs[7] = stats[5];
        // Percentage boosts are applied after the flat values: stats[4]=80 with stats[9]=25 gives
        // 80 + 20 = 100.
        attrs[6] += attrs[6] * stats[9] / 100;
        attrs[7] += attrs[7] * stats[10] / 100;
        attrs[8] = stats[6];
        // Bonus part of stats[7]: the total after items, passives and statBonus minus the base
        // value saved in attrs[1].
        attrs[21] = (short) (stats[7] - attrs[1]);
        attrs[32] = stats[8];
        // Thresholds are checked on every recalculation; unlocking goes through Game.player rather
        // than this.
        if (attrs[7] > 99)
            Achievements.unlock(Game.player, (byte) 2);
        if (attrs[6] > 149)
            Achievements.unlock(Game.player, (byte) 1);
        if (attrs[5] > 179)
            Achievements.unlock(Game.player, (byte) 3);
        clampStats();
    }

    /**
     * State 100 is handled first because the table has no row for it; state 33 is overridden to
     * animation 32 instead of its table row.
     */
    public final void updateAnimation() {
        if (props[3] == 100) {
            super.setAnimation((short) 1);
            return;
        }
        if (props[3] == 33) {
            super.setAnimation((short) 32);
            return;
        }
        super.setAnimation(stateAnimations[props[3]][0]);
    }

    /**
     * Runs one frame of player logic and always returns false. The order is buffs, regeneration,
     * skill cooldowns, input decoding, facing, combo timer, then the per-state handler, and
     * finally the frame step.
     */
    public final boolean tick() {
        // Panel mode: fixed step 8, movement only; action 0 returns without moving, and actions 3
        // and 4 also reset facing and the frame.
        if (panelOpen) {
            attrs[1] = 8;
            if (Input.hasNewKey())
                advanceKeySequences();
            updateActionType();
            switch (actionType) {
            case 0:
                return false;
            case 1:
                props[7] = panelAnimations[0];
                desiredDir = 2;
                break;
            case 2:
                props[7] = panelAnimations[1];
                desiredDir = 3;
                break;
            case 3:
                props[7] = panelAnimations[2];
                desiredDir = 0;
                facing = facingForDirection(desiredDir);
                resetFrame();
                break;
            case 4:
                props[7] = panelAnimations[2];
                desiredDir = 1;
                facing = facingForDirection(desiredDir);
                resetFrame();
                break;
            default:
                break;
            }
            if (props[15] != desiredDir) {
                turn();
            }
            move(props[15], attrs[1], attrs[1]);
            return false;
        }
        // Each active buff loses Game.frameTime from its timer. An expired buff is cleared and
        // skipped; otherwise buffs 0, 1 and 4 apply their per-tick effect.
        for (byte b = 0; b < 7; b++) {
            if (buffActive[b]) {
                // Integer.MIN_VALUE marks a buff that only ends through clearBuff.
                if (Integer.MIN_VALUE != buffTimers[b]) {
                    buffTimers[b] -= Game.frameTime;
                    if (buffTimers[b] < 0) {
                        clearBuff(b);
                        buffActive[b] = false;
                        continue;
                    }
                }
                // Buff 0 adds buffValues[0] to attrs[2] and buff 4 adds buffValues[4] to attrs[4]
                // every tick. Buff 1 acts only when regenTicks is 20 at the top of the tick, which
                // is before this tick's increment.
                switch (b) {
                case 0:
                    attrs[2] += buffValues[0];
                    clampStats();
                    break;

                case 1:
                    // With autoRun set, buff 1 gives just one point and keeps running; otherwise
                    // it adds buffValues[1] once and clears itself.
                    if (regenTicks == 20) {
                        if (autoRun) {
                            attrs[4]++;
                            regenTicks -= 20;
                            break;
                        }
                        attrs[4] += buffValues[b];
                        clampStats();
                        regenTicks -= 20;
                        clearBuff(1);
                    }
                    break;

                case 4:
                    attrs[4] += buffValues[b];
                    clampStats();
                    break;

                default:
                    break;
                }
            }
        }

        // Reports the current combo count every tick.
        Achievements.track((byte) 1, comboTicks / 50);
        regenTicks++;
        idleTicks++;
        // Regeneration every 20 ticks: 5 points of attrs[4] in state 21, none in states 33 and 34,
        // and 1 point otherwise.
        switch (props[3]) {
        case 21:
            if (regenTicks == 20) {
                attrs[4] += 5;
                clampStats();
                regenTicks -= 20;
            }
            break;

        case 33:
        case 34:
            break;

        default:
            if (regenTicks == 20) {
                attrs[4]++;
                clampStats();
                regenTicks -= 20;
            }
            break;
        }
        // Unlocked skills lose one cooldown unit per tick; changeState refuses a skill until its
        // cooldown reads exactly 0.
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].isUnlocked())
                skills[i].setCooldown(skills[i].getCooldown() - 1);
        }
        // Sequence rows must advance before updateActionType runs, so that a press completing a
        // row is acted on in the same tick.
        if (Input.hasNewKey())
            advanceKeySequences();
        updateActionType();
        turningBack = false;
        // Actions 3, 5, 7, 11, 13 and 15 face 0; actions 4, 6, 8, 12, 14 and 16 face 1; other
        // actions keep the current facing.
        switch (actionType) {
        case 3:
        case 5:
        case 7:
        case 11:
        case 13:
        case 15:
            facing = 0;
            break;

        case 4:
        case 6:
        case 8:
        case 12:
        case 14:
        case 16:
            facing = 1;
            break;

        default:
            break;
        }
        // Actions n and n+8 share a direction: 1 and 9 give 2, 2 and 10 give 3, 3 and 11 give 0, 4
        // and 12 give 1, and 5 to 8 with 13 to 16 give 4 to 7.
        switch (actionType) {
        case 1:
        case 9:
            desiredDir = 2;
            break;
        case 2:
        case 10:
            desiredDir = 3;
            break;
        case 3:
        case 11:
            desiredDir = 0;
            break;
        case 4:
        case 12:
            desiredDir = 1;
            break;
        case 5:
        case 13:
            desiredDir = 4;
            break;
        case 6:
        case 14:
            desiredDir = 5;
            break;
        case 7:
        case 15:
            desiredDir = 6;
            break;
        case 8:
        case 16:
            desiredDir = 7;
            break;
        default:
            break;
        }
        // input points opposite to the current direction
        if (desiredDir == 2 && props[15] == 3) {
            turningBack = true;
        } else if (desiredDir == 3 && props[15] == 2) {
            turningBack = true;
        } else if (desiredDir == 0 && props[15] == 1) {
            turningBack = true;
        } else if (desiredDir == 1 && props[15] == 0) {
            turningBack = true;
        } else if (desiredDir == 4 && props[15] == 7) {
            turningBack = true;
        } else if (desiredDir == 7 && props[15] == 4) {
            turningBack = true;
        } else if (desiredDir == 5 && props[15] == 6) {
            turningBack = true;
        } else if (desiredDir == 6 && props[15] == 5) {
            turningBack = true;
        }
        // The combo clock advances only outside state 20 and while neither paused nor frozen, so a
        // combo does not lapse during those times.
        if (props[3] != 20 && !paused && !frozen)
            comboTicks++;
        if (comboTicks / 50 > maxCombo)
            maxCombo = comboTicks / 50;
        // The clear happens at remainder 49, so a combo of 3 (comboTicks 150) lapses when it
        // reaches 199 without a new hit.
        if (comboTicks % 50 == 49)
            comboTicks = 0;
        if (isNewFrame())
            onNewFrame();
        if (cooldownTicks >= 0)
            cooldownTicks--;
        // Per-state handler on props[3]; each case either stays, moves, or chooses the next state
        // through changeState.
        switch (props[3]) {
        case 0:
            // In idle, the first touched Bounty trigger is activated and removed; the loop stops
            // after one because removal shifts later elements.
            if (Pet.triggers.size() > 0) {
                for (int i = 0; i < Pet.triggers.size(); i++) {
                    Trigger t;
                    if ((t = (Trigger) Pet.triggers.elementAt(i)) != null && t instanceof Bounty && t.isTouching(this)) {
                        t.activate(Game.player);
                        Pet.triggers.removeElementAt(i);
                        break;
                    }
                }
            }
            // Idle routing: no input for more than 40 ticks goes to state 21, directions 1 to 4 go
            // to 1, directions 9 to 12 go to 2, and 17 goes to 3. Skill actions 19, 20, 21 and 22
            // go to states 11, 12, 13 and 14, and action 29 goes to state 18.
            switch (actionType) {
            case 0:
                stateTicks++;
                if (stateTicks > 40)
                    changeState((short) 21);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                if (props[15] != desiredDir) {
                    resetFrame();
                    turn();
                }
                changeState((short) 1);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                changeState((short) 2);
                break;

            case 17:
                changeState((short) 3);
                break;
            // Action 18 activates the first trigger of any kind that the player touches and goes
            // to state 19; with none touched it starts a basic attack in state 5.
            case 18: {
                boolean res = false;
                int i = 0;
                while (i < Pet.triggers.size()) {
                    Trigger t;
                    if ((t = (Trigger) Pet.triggers.elementAt(i)) == null || !t.isTouching(this)) {
                        i++;
                        continue;
                    }
                    Game.sound.play(-10, 1);
                    t.activate(Game.player);
                    Pet.triggers.removeElementAt(i);
                    res = true;
                    break;
                }

                if (!res) {
                    changeState((short) 5);
                } else
                    changeState((short) 19);
                break;
            }

            case 19:
                changeState((short) 11);
                break;

            case 20:
                changeState((short) 12);
                break;

            case 21:
                changeState((short) 13);
                break;

            case 22:
                changeState((short) 14);
                break;

            case 29:
                changeState((short) 18);
                break;

            default:
                break;
            }
            break;

        case 1:
            updateWalking();
            break;

        case 2:
            // State 2 keeps moving after input stops. stateTicks counts down from 0, and the state
            // returns to idle once it drops below -5, about six ticks with no input.
            if (Pet.triggers.size() > 0) {
                for (int i = 0; i < Pet.triggers.size(); i++) {
                    Trigger t;
                    if ((t = (Trigger) Pet.triggers.elementAt(i)) != null && t instanceof Bounty && t.isTouching(this)) {
                        t.activate(Game.player);
                        Pet.triggers.removeElementAt(i);
                        break;
                    }
                }
            }
            if (turningBack) {
                changeState((short) 0);
                break;
            }
            // Reversing direction drops to idle above; here action 18 faces the sprite's facing
            // and switches to state 9.
            switch (actionType) {
            case 0:
                if (stateTicks > 0) {
                    stateTicks = -1;
                } else {
                    stateTicks--;
                }
                if (stateTicks < -5) {
                    changeState((short) 0);
                }
                move(props[15], attrs[1], attrs[1]);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                if (props[15] != desiredDir) {
                    resetFrame();
                    turn();
                }
                move(props[15], attrs[1], attrs[1]);
                break;

            case 9:
            case 10:
            case 11:
            case 12:
                if (props[15] != desiredDir) {
                    resetFrame();
                    turn();
                }
                move(props[15], attrs[1], attrs[1]);
                break;

            case 17:
                changeState((short) 4);
                break;
            case 18:
                desiredDir = directionForFacing(props[16]);
                turn();
                changeState((short) 9);
                break;

            case 19:
                changeState((short) 11);
                break;

            case 20:
                changeState((short) 12);
                break;

            case 21:
                changeState((short) 13);
                break;

            case 22:
                changeState((short) 14);
                break;

            default:
                break;
            }
            break;
        // Basic-attack states: on each new frame performAttack runs (it acts only on hit frames)
        // and the actor re-faces its sprite direction.
        case 5:
        case 6:
        case 7:
        case 42:
        case 43:
            if (isNewFrame()) {
                clampStats();
                performAttack();
                desiredDir = directionForFacing(props[16]);
                turn();
            }
            // With no input, a finished animation uses up one buffered press to advance the chain.
            // After the fifth attack, or with nothing buffered, it returns to idle.
            switch (actionType) {
            case 0:
                if (isAnimationDone()) {
                    if (hitStreak > 0) {
                        hitStreak--;
                        attackIndex++;
                        if (attackIndex >= 5) {
                            attackIndex = 0;
                            changeState((short) 0);
                        } else {
                            changeState(attackStates[attackIndex]);
                        }
                    } else {
                        changeState((short) 0);
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                if (isAnimationDone())
                    changeState((short) 1);
                if (props[15] != desiredDir) {
                    resetFrame();
                    turn();
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                if (isAnimationDone())
                    changeState((short) 2);
                if (props[15] != desiredDir) {
                    resetFrame();
                    turn();
                }
                break;
            case 17:
                changeState((short) 3);
                break;
            // Each tick that reports action 18 adds one buffered press; if the animation has
            // finished, the chain advances immediately and wraps from the fifth attack back to the
            // first.
            case 18:
                hitStreak++;
                if (isAnimationDone()) {
                    if (hitStreak > 0) {
                        hitStreak--;
                        attackIndex++;
                    } else {
                        attackIndex = 0;
                    }
                    if (attackIndex >= 5) {
                        attackIndex = 0;
                        changeState(attackStates[attackIndex]);
                    } else {
                        changeState(attackStates[attackIndex]);
                    }
                }
                break;
            case 19:
                changeState((short) 11);
                break;
            case 20:
                changeState((short) 12);
                break;
            case 21:
                changeState((short) 13);
                break;
            case 22:
                changeState((short) 14);
                break;
            default:
                break;
            }
            break;
        // The isHitFrame result is not used here; performAttack repeats the check itself.
        case 8:
            isHitFrame();
            performAttack();
            if (isAnimationDone())
                changeState((short) 0);
            break;
        // For any movement action, state 9 ends when its animation finishes, switches to 10 on a
        // new frame after a landed hit, and otherwise keeps moving. Skill actions start their
        // skill only when that slot is unlocked.
        case 9:
            performAttack();
            switch (actionType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (isAnimationDone()) {
                    changeState((short) 0);
                    break;
                }
                // hitLanded is still the value set by this tick's performAttack call.
                if (isNewFrame() && hitLanded) {
                    changeState((short) 10);
                }
                move(props[15], attrs[1], attrs[1]);
                break;
            case 18:
                if (isAnimationDone())
                    changeState((short) 0);
                break;
            case 19:
                if (skills[0] != null && skills[0].isUnlocked())
                    changeState((short) 11);
                break;
            case 20:
                if (skills[1] != null && skills[1].isUnlocked())
                    changeState((short) 12);
                break;
            case 21:
                if (skills[2] != null && skills[2].isUnlocked())
                    changeState((short) 13);
                break;
            case 22:
                if (skills[3] != null && skills[3].isUnlocked())
                    changeState((short) 14);
                break;
            default:
                break;
            }
            break;
        case 10:
            switch (actionType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
                if (isAnimationDone())
                    changeState((short) 0);
                move(props[15], attrs[1], attrs[1]);
                break;
            case 19:
                if (isAnimationDone())
                    changeState((short) 0);
                break;
            case 20:
                if (isAnimationDone())
                    changeState((short) 0);
                break;
            case 21:
                if (isAnimationDone())
                    changeState((short) 0);
                break;
            default:
                break;
            }
            break;
        // Skill states run performAttack on their hit frames and count their ticks in stateTicks;
        // states 11, 13 and 14 return to idle when done.
        case 11:
            stateTicks++;
            performAttack();
            if (isAnimationDone())
                changeState((short) 0);
            break;
        // A held skill: directions re-face the actor, each hit frame is charged skills[1]'s cost
        // in performAttack, and it ends in state 8 only after the animation has finished and the
        // slot's key is released.
        case 12:
            stateTicks++;
            switch (actionType) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (props[15] != desiredDir) {
                    resetFrame();
                    turn();
                }
                break;
            default:
                break;
            }

            performAttack();
            // The key is looked up through skills[1]'s key index, so the hold test follows slot 1
            // even though this state is entered by action 20.
            if (isAnimationDone() && !Input.isPressed(Skill.keyCodes[skills[1].getKeyIndex()])) {
                changeState((short) 8);
            }
            break;
        case 13:
        case 14:
            stateTicks++;
            switch (actionType) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (props[15] != desiredDir) {
                    resetFrame();
                    turn();
                }
                break;
            default:
                break;
            }

            performAttack();
            if (isAnimationDone()) {
                changeState((short) 0);
            }
            break;
        case 18:
            isHitFrame();
            if (isAnimationDone()) {
                changeState((short) 12);
            }
            break;
        case 19:
            if (isAnimationDone()) {
                changeState((short) 0);
            }
            break;
        case 20:
            performAttack();
            if (isAnimationDone()) {
                changeState((short) 0);
            }
            break;
        // Any non-zero action leaves this state; regeneration here is 5 points per 20 ticks
        // instead of 1.
        case 21:
            if (actionType > 0) {
                changeState((short) 0);
            }
            break;
        case 22:
            if (isAnimationDone()) {
                changeState((short) 0);
            }
            move(props[15], attrs[1], attrs[1]);
            break;
        // These states keep moving with the step in attrs[1] and go on to state 22 when their
        // animation ends.
        case 23:
        case 24:
        case 25:
            if (isAnimationDone()) {
                changeState((short) 22);
            }
            move(props[15], attrs[1], attrs[1]);
            break;
        case 26:
        case 27:
            if (isAnimationDone()) {
                changeState((short) 22);
            }
            move(props[15], attrs[1], attrs[1]);
            break;
        case 31:
            if (isAnimationDone()) {
                changeState((short) 22);
            }
            move(props[15], attrs[1], attrs[1]);
            break;
        // endAction moves the actor and switches to screen 5 once the animation ends.
        case 33:
        case 34:
            endAction();
            break;
        // Overwrites attrs[6] with 5000 before attacking; the value stays until recalcStats or
        // another change replaces it.
        case 36:
            attrs[6] = 5000;
            performAttack();
            if (isAnimationDone())
                changeState((short) 0);
            break;
        // Moves with fixed step 12 in a direction chosen only from 1, 5 and 7 by input: no input
        // or actions 3, 4, 11 and 12 give 1. Actions 1, 5, 6, 9, 13 and 14 give 5, and actions 2,
        // 7, 8, 10, 15 and 16 give 7.
        case 37:
            switch (actionType) {
            case 0:
                attrs[1] = 12;
                desiredDir = 1;
                turn();
                break;
            case 1:
            case 6:
            case 9:
            case 14:
                attrs[1] = 12;
                desiredDir = 5;
                turn();
                break;
            case 2:
            case 8:
            case 10:
            case 16:
                attrs[1] = 12;
                desiredDir = 7;
                turn();
                break;
            case 3:
            case 11:
                attrs[1] = 12;
                desiredDir = 1;
                turn();
                break;
            case 4:
            case 12:
                attrs[1] = 12;
                desiredDir = 1;
                turn();
                break;
            case 5:
            case 13:
                attrs[1] = 12;
                desiredDir = 5;
                turn();
                break;
            case 7:
            case 15:
                attrs[1] = 12;
                desiredDir = 7;
                turn();
                break;
            default:
                break;
            }
            performAttack();
            move(props[15], attrs[1], attrs[1]);
            break;
        // Refills attrs[4] to attrs[5] every tick and pins x at Game.cameraX + 120 unless the
        // map's layer-2 tile there is 1.
        case 38:
            attrs[4] = attrs[5];
            // The tile test is at the pinned x and the current y.
            if (Game.map.tileAt((byte) 2, Game.cameraX + 120, props[9]) != 1) {
                props[8] = (short) (Game.cameraX + 120);
            }
            if (isAnimationDone()) {
                changeState((short) 0);
            }
            // On a hit frame every active, attackable enemy takes damage, with no range or box
            // test. The amount passed is (attackLevel - 1) * 20, so attack level 3 gives 40.
            if (isNewFrame() && isHitFrame()) {
                Game.shake(1, 400);
                hitLanded = false;
                for (int i = 0; i < Game.enemyCount; i++) {
                    Actor target;
                    if ((target = Game.actors[Game.enemyIds[i]]) != null && target.isActive() && target.canAttack()) {
                        target.desiredDir = directionTo(target.props[8], props[8]);
                        target.changeState((short) (13 + getDamageType()));
                        target.takeDamage(this, (getPainter().attackLevelAt(props[7], frames[0]) - 1) * 20);
                    }
                }
            }
            break;

        case 39:
            if (isAnimationDone()) {
                changeState((short) 0);
            }
            break;
        case 40:
            if (isAnimationDone()) {
                changeState((short) 0);
            }
            break;
        case 41:
            if (isAnimationDone()) {
                changeState((short) 0);
            }
            break;
        case 100:
            chaseTarget();
            break;
        default:
            break;
        }
        // frames[1] advances only while hitLanded is false, so a landed hit holds the animation
        // position until hitLanded is cleared.
        if (isNewFrame() && !hitLanded)
            frames[1] += getFrameStep();
        return false;
    }

    /**
     * State 1 handler. It picks up a touched Bounty, stops on reversal when Game.walkMode is
     * non-zero, and otherwise routes actions like idle. Actions 9 to 12 return without moving or
     * changing state.
     */
    public final void updateWalking() {
        if (Pet.triggers.size() > 0) {
            for (int i = 0; i < Pet.triggers.size(); i++) {
                Trigger t;
                if ((t = (Trigger) Pet.triggers.elementAt(i)) != null && t instanceof Bounty && t.isTouching(this)) {
                    t.activate(Game.player);
                    Pet.triggers.removeElementAt(i);
                    break;
                }
            }
        }
        // With walkMode 0, a reversal simply turns and keeps walking through the direction case
        // below.
        if (Game.walkMode != 0 && turningBack) {
            changeState((short) 0);
            return;
        }
        switch (actionType) {
        case 0:
            changeState((short) 0);
            return;
        case 1:
        case 2:
        case 3:
        case 4:
            if (props[15] != desiredDir) {
                resetFrame();
                turn();
            }
            move(props[15], attrs[1], attrs[1]);
            return;
        case 9:
        case 10:
        case 11:
        case 12:
            return;

        // Same routing as idle: 17 to state 3, 18 to a trigger or to attack state 5, and 19 to 22
        // to the skill states.
        case 17:
            changeState((short) 3);
            return;
        case 18: {
            boolean res = false;
            for (int i = 0; i < Pet.triggers.size(); i++) {
                Trigger t;
                if ((t = (Trigger) Pet.triggers.elementAt(i)) != null && t.isTouching(this)) {
                    t.activate(Game.player);
                    Pet.triggers.removeElementAt(i);
                    res = true;
                    break;
                }
            }

            if (!res) {
                changeState((short) 5);
                return;
            }
            changeState((short) 19);
            return;
        }

        case 19:
            changeState((short) 11);
            return;
        case 20:
            changeState((short) 12);
            return;
        case 21:
            changeState((short) 13);
            return;
        case 22:
            changeState((short) 14);
            break;
        default:
            break;
        }
    }

    public final void endAction() {
        if (isAnimationDone())
            Game.setScreen((byte) 5);
        move(props[15], attrs[1], attrs[1]);
    }

    /**
     * Scripted walk toward destX, destY. It closes the x gap first (direction 1 while x is below
     * destX, 0 while above), then the y gap (3 while below destY, 2 while above).
     */
    public final void chaseTarget() {
        int dir = 1;
        if (props[8] < destX) {
            dir = 1;
        } else if (props[8] > destX)
            dir = 0;
        else if (props[9] < destY)
            dir = 3;
        else if (props[9] > destY) {
            dir = 2;
        }
        if (dir != props[15]) {
            setDirection((short) dir);
        }
        facing = facingForDirection((short) dir);
        resetFrame();
        // A failed move counts as a blocked step; four of them end the walk even if the target was
        // not reached.
        if (!move(props[15], 0, 0))
            blockedSteps++;
        // When lastX or lastY lies past the destination in the direction of travel, the coordinate
        // is set to the destination, so a step longer than the remaining gap ends on the target.
        switch (props[15]) {
        case 0:
            if (lastX < destX)
                props[8] = destX;
            break;
        case 1:
            if (lastX > destX)
                props[8] = destX;
            break;
        case 2:
            if (lastY < destY)
                props[9] = destY;
            break;
        case 3:
            if (lastY > destY)
                props[9] = destY;
            break;
        default:
            break;
        }
        // On arrival or after four blocked steps it idles, turns to destDir, and, if flag 2048 was
        // set, clears it and decrements pendingMoves.
        if (blockedSteps >= 4 || (props[8] == destX && props[9] == destY)) {
            changeState((short) 0);
            setDirection(destDir);
            facing = facingForDirection(destDir);
            resetFrame();
            if (hasFlag(2048)) {
                clearFlag(2048);
                pendingMoves--;
            }
        }
    }

    /**
     * Draws the sprite and then the HUD overlays, and applies the level-up check, so level-ups
     * happen during painting rather than in tick or addExperience.
     */
    public final void paint(Graphics graphics, int x0, int y0) {
        // attrs[11], raised on even levels, keeps effect slot 1 shown while positive; slot 1 is
        // cleared when it is 0 or less.
        if (attrs[11] > 0) {
            if (Effects.slots[1] == null)
                Effects.showSlot((byte) 1, Game.effectSheet, (short) 74, 80, 50, null, (byte) -1);
        } else {
            Effects.slots[1] = null;
        }

        animTime += Game.frameTime;
        Achievements.track((byte) 0, Game.frameTime);

        if (panelOpen) {
            super.paint(graphics, x0, y0);
            return;
        }
        Painter painter;
        if ((painter = getPainter()) == null)
            return;

        // The sprite is mirrored when props[16] is 0; flag 8192 hides the status bar.
        painter.draw(graphics, props[7], frames[0], x0, y0, props[16] == 0, spriteFlags);
        if (!hasFlag(8192))
            paintStatus(graphics, x0, y0 - 50);
        // level up
        if (experience >= nextLevelExperience) {
            // Only one level is gained per paint, and experience drops to 0. A large gain
            // therefore becomes a single level, checked against the new nextLevelExperience that
            // recalcStats computes.
            experience = 0;
            attrs[0]++;
            // From level 1, attrs[11] rises at levels 2, 4, 6 and so on.
            if (attrs[0] % 2 == 0)
                attrs[11]++;
            recalcStats((byte) 0);
            Actor.globalPause = true;
            pendingFlash = true;
            Effects.showSlot((byte) 0, Game.effectSheet, (short) 62, 120, 160, null, (byte) 1);
            frameCounter = 0;
        }

        levelUpPlaying = (Effects.slots[0] != null && !Effects.slots[0].isFinished());
        // The pause is released only after the level-up effect in slot 0 has finished and at least
        // one later paint has passed.
        if (pendingFlash && !levelUpPlaying && frameCounter != 0) {
            Actor.globalPause = false;
            pendingFlash = false;
        }
        frameCounter++;

        // Each digit character c becomes effect 10 + (c - 48), placed 25 pixels apart so the last
        // digit sits at x 145, followed by effect 32 at x 194. A combo of 12 draws effect 11 at
        // 120, effect 12 at 145, then 32.
        if (showComboText) {
            showComboText = false;
            String sc = String.valueOf(comboTicks / 50);
            if (comboTicks / 50 != 0) {
                for (int i = 0; i < sc.length(); i++) {
                    Effects.spawnDetailed(Game.effectSheet, (short) (10 + sc.charAt(i) - 48),
                            170 - (sc.length() - i) * 25, 60, 0, 0, 0, 0, 0, 0, null, (byte) 1);
                    if (i == sc.length() - 1)
                        Effects.spawnDetailed(Game.effectSheet, (short) 32, 194, 60, 0, 0, 0, 0, 0, 0, null,
                                (byte) 1);
                }
            }
        }

        // A pending crit effect waits until slot 5 is free, then plays at the stored hit position
        // with a screen shake.
        critActive = (Effects.slots[5] != null && !Effects.slots[5].isFinished());
        if (critPending && !critActive) {
            // Picks effect 39 or 40 through Dice.nextInt(2).
            int effectId = Dice.nextInt(2) + 39;
            Effects.playSlot((byte) 5, Game.effectSheet, (short) effectId, hitX, hitY, (byte) 1);
            Effects.showSlot((byte) 6, Game.effectSheet, (short) 61, 120, 160, null, (byte) 1);
            Game.shake(4, 400);
            critPending = false;
        }
        // The gauge bar shrinks from the left as flashTick rises: at 0 it starts at x 153 and is
        // 71 wide, and at 25 it starts at x 188 and is 36 wide.
        if (flashTick % 50 < 49) {
            flashTick++;
            graphics.drawImage(Game.comboGauge, 228, 88, 10);
            graphics.setColor(16769536);
            // Two one-pixel rows in two colours form the bar.
            graphics.fillRect(153 + flashTick * 71 / 50, 87, 71 - flashTick * 71 / 50, 1);
            graphics.setColor(16719360);
            graphics.fillRect(153 + flashTick * 71 / 50, 88, 71 - flashTick * 71 / 50, 1);
        }
        int combo = comboTicks / 50;
        StringBuffer sb = new StringBuffer();
        sb.append("攻击力+");
        int bonus = 0;

        // The combo tiers shown here match the multipliers in performAttack: at least 5 is +5%, at
        // least 20 is +20%, at least 30 is +50%, at least 50 is +100%, at least 75 is +200%, and
        // at least 100 is +400%.
        if (combo >= 100)
            bonus = 400;
        else if (combo >= 75)
            bonus = 200;
        else if (combo >= 50)
            bonus = 100;
        else if (combo >= 30)
            bonus = 50;
        else if (combo >= 20)
            bonus = 20;
        else if (combo >= 5)
            bonus = 5;

        // In skill states 11 to 14, the percentage bonus of skill slot props[3] - 11 is added to
        // the shown value.
        if (props[3] >= 11 && props[3] <= 14) {
            bonus += skills[props[3] - 11].getBonuses()[9];
        }
        if (bonus != 0) {
            sb.append(bonus);
        }
        sb.append("%");
        // The prefix plus the percent sign make 5 characters, so length 5 means no bonus and
        // nothing is drawn. A bonus of 50 gives 7 characters, 84 pixels wide, starting at x 151.
        if (sb.length() != 5) {
            int bw = sb.length() * 12;
            int bx = 235 - bw;
            Hud.drawPanel(graphics, 0, bx, 93, bw, 20, 60);
            TextRenderer.drawString(graphics, sb.toString(), bx + bw / 2, 103, 3, 16580352);
        }

        // Maps with a 35th property equal to 1 show the round counter, Stage.round + 1.
        if (Game.map.props.length > 34 && Game.map.props[34] == 1) {
            graphics.setColor(0);
            graphics.fillRect(110, 35, 42, 20);
            StringBuffer roundText = new StringBuffer();
            roundText.append("第");
            roundText.append(Stage.round + 1);
            roundText.append("轮");
            TextRenderer.drawString(graphics, roundText.toString(), 131, 45, 3, 16580352);
        }
    }

    /**
     * Moves the background 30 pixels left per call and draws two copies side by side, each with a
     * 180-degree rotated copy below it. When the copies would no longer reach x 240, the offset
     * jumps forward by one image width: with width 200, -170 becomes 30.
     */
    public static void drawScrollingBackground(Graphics graphics, int y0) {
        scrollOffset -= 30;
        if (scrollOffset + (Game.backgroundImage.getWidth() << 1) < 240) {
            scrollOffset += Game.backgroundImage.getWidth();
        }
        graphics.drawImage(Game.backgroundImage, scrollOffset, 0, 0);
        graphics.drawRegion(Game.backgroundImage, 0, 0, Game.backgroundImage.getWidth(),
                Game.backgroundImage.getHeight(), Sprite.TRANS_ROT180, scrollOffset, Game.backgroundImage.getHeight(), 0);
        graphics.drawImage(Game.backgroundImage, scrollOffset + Game.backgroundImage.getWidth(), 0, 0);
        graphics.drawRegion(Game.backgroundImage, 0, 0, Game.backgroundImage.getWidth(),
                Game.backgroundImage.getHeight(), Sprite.TRANS_ROT180, scrollOffset + Game.backgroundImage.getWidth(),
                Game.backgroundImage.getHeight(), 0);
    }

    public final byte[][] getExtraData() {
        return null;
    }

    /**
     * False when attrs[2] is -1 or the companion is busy; otherwise it needs flags 16 and 8, flag
     * 8192 clear, a state outside the excluded list, and no active cooldownTicks.
     */
    public final boolean canAttack() {
        if (attrs != null && attrs[2] == -1 || companion != null && companion.isBusy()) {
            return false;
        }
        if (hasFlag(16) && hasFlag(8) && !hasFlag(8192) && props[3] != 33 && props[3] != 20 && props[3] != 34
                && props[3] != 23 && props[3] != 27 && props[3] != 11 && props[3] != 22 && props[3] != 37
                && props[3] != 39 && props[3] != 40 && props[3] != 41 && props[3] != 38 && cooldownTicks <= 0)
            return true;
        return false;
    }

    /**
     * Outside screen state 4 the action is 0. Otherwise held directions are read first and
     * completed sequence rows may then override them.
     */
    private void updateActionType() {
        if (Game.screenState != 4) {
            actionType = 0;
            return;
        }
        int best = 0;
        actionType = 0;
        // The first matching direction wins, checked in the order 1, 2, 3, 4.
        if (Input.isPressed(65))
            actionType = 1;
        else if (Input.isPressed(4098))
            actionType = 2;
        else if (Input.isPressed(260))
            actionType = 3;
        else if (Input.isPressed(1032)) {
            actionType = 4;
        }
        // best starts at row 0, whose priority is -1, so any completed row beats a held direction.
        // Among completed rows, a later one replaces an earlier one only with strictly higher
        // priority, and the row it displaces is reset.
        for (int i = 0; i < actionTable.length; i++) {
            // -1 marks a completed key sequence
            if (actionTable[i][COL_STEP] == -1) {
                if (actionType == 0) {
                    actionType = actionTable[i][COL_ACTION];
                    best = i;

                    // Held rows stay complete while their last key is pressed and fire every tick.
                    // Without Game.specialEnabled, a held row giving action 18 is suppressed and
                    // reset.
                    if (actionTable[i][COL_NEEDS_KEY] == 1
                            && Input.isPressed(keyMasks[i][keyMasks[i].length - 1])) {
                        if (!Game.specialEnabled && actionTable[i][COL_ACTION] == 18) {
                            actionType = 0;
                            resetActionRow(i);
                        }
                    } else {
                        if (!Game.specialEnabled && actionTable[i][COL_NEEDS_KEY] == 1
                                && actionTable[i][COL_ACTION] == 18) {
                            actionType = 0;
                        }
                        resetActionRow(i);
                    }
                } else if (actionTable[i][COL_PRIORITY] > actionTable[best][COL_PRIORITY]) {
                    // A row with equal or lower priority is left complete and is considered again
                    // on the next tick.
                    resetActionRow(best);
                    actionType = actionTable[i][COL_ACTION];
                    best = i;

                    if (actionTable[i][COL_NEEDS_KEY] == 1
                            && Input.isPressed(keyMasks[i][keyMasks[i].length - 1])) {
                        if (!Game.specialEnabled && actionTable[i][COL_ACTION] == 18) {
                            actionType = 0;
                            resetActionRow(i);
                        }
                    } else {
                        if (!Game.specialEnabled && actionTable[i][COL_NEEDS_KEY] == 1
                                && actionTable[i][COL_ACTION] == 18) {
                            actionType = 0;
                        }
                        resetActionRow(i);
                    }
                }
            } else if (actionTable[i][COL_STEP] >= 0) {
                // In-progress rows, including those at step 0, age by one tick and reset each time
                // the timer reaches a multiple of their period.
                actionTable[i][COL_TIMER]++;
                if (actionTable[i][COL_TIMER] % actionTable[i][COL_PERIOD] == 0) {
                    resetActionRow(i);
                }
            }
        }
    }

    /**
     * Passing -1 resets every row. Rows at -2 are never touched, which keeps row 0 disabled.
     */
    private void resetActionRow(int row) {
        if (row == -1) {
            for (int i = 0; i < actionTable.length; i++) {
                if (actionTable[i][COL_STEP] != -2) {
                    actionTable[i][COL_STEP] = 0;
                    actionTable[i][COL_TIMER] = 0;
                }
            }
            return;
        }
        if (actionTable[row][COL_STEP] != -2) {
            actionTable[row][COL_STEP] = 0;
            actionTable[row][COL_TIMER] = 0;
        }
    }

    /**
     * Runs only when a new key arrives. Each in-progress row either advances to its next expected
     * mask or falls back to step 0, so any unrelated press breaks a two-press sequence.
     */
    private void advanceKeySequences() {
        for (int i = 0; i < actionTable.length; i++) {
            int step;
            if ((step = actionTable[i][COL_STEP]) >= 0) {
                // step is at most the row length minus one here, because a row is marked -1 as
                // soon as it reaches its length.
                if (Input.isPressed(keyMasks[i][step])) {
                    actionTable[i][COL_STEP]++;
                    actionTable[i][COL_TIMER] = 0;

                    if (actionTable[i][COL_STEP] >= keyMasks[i].length) {
                        actionTable[i][COL_STEP] = -1;
                    }
                } else {
                    resetActionRow(i);
                }
            }
        }
    }

    /**
     * The same five states as attackStates.
     */
    private static boolean isAttackState(short state) {
        if (state != 5 && state != 6 && state != 7 && state != 42 && state != 43)
            return false;
        return true;
    }

    /**
     * Switches to newState. The loop lets a refused skill restart the switch with state 0 instead
     * of returning. Leaving state 0 resets attackIndex. The method finally updates the animation
     * and recomputes attrs[1] as (getSpeed() + attrs[21]) / 2, so 6 and 2 give a step of 4.
     */
    public final void changeState(short newState) {
        while (true) {
            requestedState = newState;
            previousState = props[3];
            int slot = 4;
            onStateExit();
            // a basic attack started soon after another one continues the combo chain
            if (isAttackState(lastState) && idleTicks < 20 && isAttackState(newState)) {
                newState = lastState == 5 ? (short) 6
                        : lastState == 6 ? (short) 7
                                : lastState == 7 ? (short) 42 : lastState == 42 ? (short) 43 : (short) 5;
            }
            // lastState receives the state being left only after the combo check, so that check
            // reads the value from the previous change.
            idleTicks = 0;
            lastState = props[3];
            props[3] = newState;
            stateTicks = 0;
            resetFrame();
            turn();
            // Leaving idle always restarts the attack chain at index 0.
            switch (lastState) {
            case 0:
                attackIndex = 0;
                break;
            default:
                break;
            }

            switch (props[3]) {
            case 1:
                lockedTarget = -1;
                break;
            case 5:
                hitStreak = 0;
                lockedTarget = -1;
                attackIndex = 0;
                break;
            case 6:
                hitStreak = 0;
                lockedTarget = -1;
                attackIndex = 1;
                break;
            case 7:
                hitStreak = 0;
                lockedTarget = -1;
                attackIndex = 2;
                break;
            // skill states 11, 18, 13 and 14 use skill slots 0 to 3
            case 11:
                slot--;
            case 18:
                slot--;
            case 13:
                slot--;
            case 14: {
                slot--;
                desiredDir = directionForFacing(props[16]);
                turn();
                // The skill is rejected, in order, when locked, when its cooldown is not 0 (with a
                // notice), or when attrs[4] cannot cover the cost; each case retries with state 0.
                short cost = skills[slot].getMpCost();
                if (!skills[slot].isUnlocked()) {
                    newState = 0;
                    continue;
                }
                if (skills[slot].getCooldown() != 0) {
                    Game.notices.addElement(new Notice(13, "技能冷却中!"));
                    newState = 0;
                    continue;
                }

                if (attrs[4] - cost < 0) {
                    Game.notices.addElement(new Notice(9, -1));
                    newState = 0;
                    continue;
                }
                adjustMp(-cost);
                // Multiplying by 100 and dividing by 100 leaves the skill's cooldown time
                // unchanged for normal values.
                skills[slot].setCooldown(skills[slot].getCooldownTime() * 100 / 100);

                Game.sound.play(8, 1);
            }
            // Skill states fall through to here after paying, so they also set the 40-tick
            // cooldownTicks lockout.
            case 34:
                cooldownTicks = 40;
                break;

            case 20:
                cooldownTicks = 40;
                break;
            case 23:
            case 27:
                cooldownTicks = 40;
                break;
            case 33:
                cooldownTicks = 40;
                break;
            case 42:
                hitStreak = 0;
                lockedTarget = -1;
                attackIndex = 3;
                break;
            case 43:
                hitStreak = 0;
                attackIndex = 4;
                lockedTarget = -1;
                break;
            default:
                break;
            }
            // Entering a basic attack needs attrs[4] of at least attrs[17]. Otherwise a nested
            // change to idle runs, which does its own animation update, and this call returns at
            // once.
            switch (props[3]) {
            case 5:
            case 6:
            case 7:
            case 42:
            case 43:
                failFlag = false;
                // States 42 and 43 are checked here, but performAttack charges attrs[17] only in
                // states 5 to 7.
                if (attrs[4] < attrs[17]) {
                    changeState((short) 0);
                    Game.notices.addElement(new Notice(9, -1));
                    return;
                }
                break;

            case 11:
            case 21:
                break;

            case 12:
            case 13:
            case 14:
                if (lastState != newState) {
                    failFlag = true;
                    Game.sound.play(8, 1);
                }
                break;

            default:
                failFlag = false;
                break;
            }
            // Runs after all entry effects so the animation matches the final props[3], including
            // a skill that was refused and became 0.
            updateAnimation();
            // attrs[1] is the step later passed to move.
            attrs[1] = (short) ((getSpeed() + attrs[21]) / 2);
            return;
        }
    }

    /**
     * Acts only on a new frame that the painter marks as a hit frame. It pays the state's cost,
     * then strikes enemies and destructible objects whose hit boxes overlap the attack box, and
     * plays sounds depending on the state and the result.
     */
    private void performAttack() {
        if (!isNewFrame() || !isHitFrame())
            return;
        // States 5 to 7 pay attrs[17] per hit frame and state 12 pays skills[1]'s cost. A
        // shortfall switches to state 8 with a notice, but the hit in progress still resolves
        // below.
        if (props[3] != 5 && props[3] != 6 && props[3] != 7) {
            if (props[3] == 12) {
                if (attrs[4] < skills[1].getMpCost()) {
                    changeState((short) 8);
                    Game.notices.addElement(new Notice(9, -1));
                } else {
                    adjustMp(-skills[1].getMpCost());
                }
            }
        } else if (attrs[4] < attrs[17]) {
            changeState((short) 8);
            Game.notices.addElement(new Notice(9, -1));
        } else {
            adjustMp(-attrs[17]);
        }
        hitLanded = false;
        // Enemies are skipped when null, out of range, inactive, not attackable, or without box
        // overlap.
        for (int i = 0; i < Game.enemyCount; i++) {
            Actor target;
            if ((target = Game.actors[Game.enemyIds[i]]) == null)
                continue;
            if (!inRange(target))
                continue;
            if (!target.isActive() || !target.canAttack())
                continue;
            if (!Dice.overlaps(getAttackBox(), target.getHitBox()))
                continue;
            // evasion check, with a lower chance while the target is busy in states 4 to 8
            if ((target.props[3] != 4 && target.props[3] != 5 && target.props[3] != 6 && target.props[3] != 7
                    && target.props[3] != 8 || !Dice.chance(target.attrs[13] / 3, 100))
                    && (target.props[3] == 4 || target.props[3] == 5 || target.props[3] == 6
                            || target.props[3] == 7 || target.props[3] == 8
                            || !Dice.chance(target.attrs[13], 100))) {
                // Targets other than Monster and Boss are put into state 13 plus this frame's
                // damage type.
                target.desiredDir = directionTo(target.props[8], props[8]);
                if (!(target instanceof Monster) && !(target instanceof Boss))
                    target.changeState((short) (13 + getDamageType()));
                int attackLevel = getPainter().attackLevelAt(props[7], frames[0]);
                // Base damage is attrs[6] plus up to 9% of it: with 200 and a roll of 7, 14 + 200
                // = 214.
                int dmg = Dice.nextInt(10) * attrs[6] / 100;
                dmg += attrs[6];
                // When attrs[2] is at or below half of attrs[3] and a companion exists, its
                // attrs[27] is added to the crit rate; 40 out of 100 qualifies.
                int critRate = attrs[8];
                if (attrs[2] * 100 / attrs[3] <= 50 && companion != null) {
                    critRate += companion.attrs[27];
                }
                hitX = target.props[8];
                hitY = target.props[9];
                if (Dice.percent(critRate)) {
                    dmg <<= 1;
                    critPending = true;
                    if (target instanceof Minion) {
                        ((Minion) target).critHit = true;
                    }
                } else {
                    critPending = false;
                    int hitAnim = Dice.nextInt(5) + 33;
                    if (props[3] == 9 || props[3] == 13) {
                        hitAnim = 38;
                    }
                    Effects.spawn(Game.effectSheet, (short) hitAnim, hitX, hitY, (byte) 1);
                    if (target instanceof Minion) {
                        ((Minion) target).critHit = false;
                    }
                }
                // The combo multiplier is applied after the crit doubling, so the two compound: a
                // crit at combo 50 deals four times the base.
                int combo = comboTicks / 50;
                if (combo >= 100) {
                    dmg *= 5;
                } else if (combo >= 75) {
                    dmg *= 3;
                } else if (combo >= 50) {
                    dmg <<= 1;
                } else if (combo >= 30) {
                    dmg += dmg / 2;
                } else if (combo >= 20) {
                    dmg += dmg / 5;
                } else if (combo >= 5) {
                    dmg += dmg / 20;
                }
                // Skill states add the slot's flat bonus (entry 4) and its percentage of attrs[6]
                // (entry 9); slot index is props[3] - 11.
                if (props[3] >= 11 && props[3] <= 14) {
                    int sId = props[3] - 11;
                    dmg += skills[sId].getBonuses()[4];
                    dmg += attrs[6] * skills[sId].getBonuses()[9] / 100;
                }
                // The target's own takeDamage decides the final amount; Player's version, for one,
                // adds the attacker's attrs[6] again and subtracts defence.
                target.takeDamage(this, dmg);
                if (attackLevel > 4) {
                    Game.shake(5, 400);
                }
                hitLanded = true;
                // Adding 50 and rounding down both raises the combo by one and restarts its lapse
                // window: 173 becomes 223, then 200.
                comboTicks += 50;
                comboTicks = comboTicks / 50 * 50;
                flashTick = 0;
            } else {
                // A missed target plays state 9 unless it is a Minion that is airborne or off its
                // ground line.
                boolean showDodge = true;
                Minion m;
                if (target instanceof Minion && ((m = (Minion) target).airborne || m.props[9] != m.groundY)) {
                    showDodge = false;
                }
                if (showDodge) {
                    target.changeState((short) 9);
                }
            }
        }
        // Objects other than Pets take fixed damage of (attackLevel - 1) * 20 with no evasion or
        // crit roll, and they also count toward hitLanded.
        for (int i = 0; i < Game.objectCount; i++) {
            Actor target;
            if ((target = Game.actors[Game.objectIds[i]]) != null) {
                if (target instanceof Pet)
                    continue;
                if (!inRange(target))
                    continue;
                if (!target.canAttack())
                    continue;
                if (Dice.overlaps(getAttackBox(), target.getHitBox())) {
                    target.takeDamage(this, (getPainter().attackLevelAt(props[7], frames[0]) - 1) * 20);
                    int hitAnim = Dice.nextInt(5) + 33;
                    if (props[3] == 9 || props[3] == 13) {
                        hitAnim = 38;
                    }
                    Effects.spawn(Game.effectSheet, (short) hitAnim, target.props[8], target.props[9], (byte) 1);
                    hitLanded = true;
                }
            }
        }

        // A landed hit in basic states other than 43, or in state 9, plays one of two sounds (75%
        // for the first); a miss outside state 43 plays -7.
        if (hitLanded) {
            if (isAttackState(props[3]) && props[3] != 43 || props[3] == 9) {
                if (Dice.percent(75))
                    Game.sound.play(4, 1);
                else
                    Game.sound.play(2, 1);
            }
        } else if (props[3] != 43)
            Game.sound.play(-7, 1);
        if (props[3] == 43)
            Game.sound.play(3, 1);
        // The second 10% sound roll runs only when the first fails, so it fires on about 9% of
        // calls.
        if (props[3] >= 11 && props[3] <= 14) {
            Game.sound.play(2 + (Dice.range(0, 1) << 1), 1);
        } else if (Dice.percent(10))
            Game.sound.play(0, 1);
        else if (Dice.percent(10))
            Game.sound.play(1, 1);
    }

    /**
     * Flag 8192 makes the player immune. Damage is the attacker's attrs[6] plus amount, minus
     * attrs[7], so 50 + 10 - 45 gives 15; a result of 0 or less becomes a small random amount from
     * Dice.nextInt(6).
     */
    public final boolean takeDamage(Actor attacker, int amount) {
        if (hasFlag(8192))
            return false;
        int totalDamage = attacker.attrs[6] + amount - attrs[7];
        if (totalDamage <= 0)
            totalDamage = Dice.nextInt(6);
        // While Game.switches[44] is 0, damage greater than attrs[2] leaves it at 1; damage
        // exactly equal still reaches 0 and triggers state 33.
        if (Game.switches[44] == 0 && attrs[2] < totalDamage)
            attrs[2] = 1;
        else
            attrs[2] -= totalDamage;
        damageTaken += totalDamage;
        Game.notices.addElement(new Notice(13, totalDamage));
        if (attrs[2] <= 0) {
            changeState((short) 33);
            setFlag(16384);
        }
        // A locked actor is released to state 1 on every hit taken.
        if (lockedTarget != -1) {
            Game.actors[lockedTarget].changeState((short) 1);
            lockedTarget = -1;
        }
        Game.playerHurt = true;
        return true;
    }

    /**
     * Lowers attrs[2] directly, with no defence, notice or switch-44 floor; reaching 0 enters
     * state 33 as takeDamage does.
     */
    public final void drainLife(int amount) {
        if (hasFlag(8192))
            return;
        attrs[2] -= amount;
        if (attrs[2] <= 0) {
            changeState((short) 33);
            setFlag(16384);
        }
    }

    /**
     * True for states 5 to 17; states 42 and 43 are not included.
     */
    public final boolean inCombatState() {
        if (props[3] != 5 && props[3] != 6 && props[3] != 7 && props[3] != 8 && props[3] != 9
                && props[3] != 10 && props[3] != 11 && props[3] != 12 && props[3] != 13 && props[3] != 14
                && props[3] != 15 && props[3] != 16 && props[3] != 17)
            return false;
        return true;
    }

    /**
     * The early return keeps a second clear from subtracting the same effect twice. Buffs 0 and 1
     * have no case and are only deactivated.
     */
    private void clearBuff(int index) {
        if (!buffActive[index])
            return;
        buffActive[index] = false;
        switch (index) {
        // skillEffects rows are indexed by buff index minus 2.
        case 2:
            index -= 2;
            attrs[6] -= skillEffects[index][0];
            attrs[1] -= skillEffects[index][0];
            return;

        case 3:
            index -= 2;
            // Reverses a percentage boost: 150 with an effect of 50 gives 150 * 100 / 150 = 100.
            attrs[7] = (short) (attrs[7] * 100 / (100 + skillEffects[index][0]));
            return;

        case 4:
            return;

        case 5:
            index -= 2;
            for (int i = 0; i < 4; i++) {
                skills[i].setCooldownTime(250);
            }
            attrs[7] -= skillEffects[index][0];
            return;

        case 6:
            index -= 2;
            attrs[7] -= skillEffects[index][0];
            attrs[8] -= skillEffects[index][1];
            break;

        default:
            break;
        }
    }

    /**
     * Only buffs 2 to 6 are cleared; buffs 0 and 1 stay as they are.
     */
    public final void clearAllBuffs() {
        for (int i = 2; i <= 6; i++)
            clearBuff(i);
    }

    /**
     * Ids start at 8 (nextPetId 1 plus 7) and grow by one per pet added; nothing is added once six
     * pets are held.
     */
    public final boolean addCompanion(Pet pet) {
        if (pet == null)
            return false;
        if (pets.size() >= 6)
            return false;
        // The id is assigned before storing because it forms the Hashtable key.
        pet.id = nextPetId + 7;
        pets.put(pet.id + "", pet);
        nextPetId++;
        return true;
    }

    /**
     * companion.props[1] holds its index in Game.actors. When that entry no longer points back to
     * the companion, a new slot is allocated; if none is free the companion is not placed.
     */
    public final void placeCompanionSprite() {
        if (companion == null)
            return;
        int index;

        // The bounds test comes first so that a stale index cannot read past the actors array.
        if (companion.props[1] >= Game.actors.length || Game.actors[companion.props[1]] != companion) {
            if ((index = Game.allocActorSlot()) == -1)
                return;
            Game.actors[index] = companion;
            companion.props[1] = (short) index;
        }
        // Undoes the hiding flag that setCompanion sets on dismissal, then activates the companion
        // 10 pixels above the player.
        companion.clearFlag(8192);

        companion.summoned = true;
        companion.setFlag(16);
        companion.setFlag(8);
        companion.changeState((short) 1);
        companion.setPosition(props[8], props[9] - 10);
    }

    /**
     * Refuses null or an already summoned pet. Any previous companion is dismissed by clearing
     * flags 16 and 8 and setting 8192, the reverse of placeCompanionSprite.
     */
    public final boolean setCompanion(Pet pet) {
        if (pet != null && !pet.summoned) {
            if (companion != null) {
                companion.summoned = false;
                companion.clearFlag(16);
                companion.clearFlag(8);
                companion.setFlag(8192);
                companion = null;
            }

            companion = pet;
            placeCompanionSprite();
            return true;
        }
        return false;
    }

    /**
     * Each change posts a notice before clampStats bounds the new value.
     */
    public final void addHp(int amount) {
        attrs[2] += amount;
        Game.notices.addElement(new Notice(0, amount));
        clampStats();
    }

    /**
     * Raises the maximum and then the current value by the same amount.
     */
    public final void addMaxHp(int amount) {
        attrs[3] += amount;
        addHp(amount);
        Game.notices.addElement(new Notice(6, amount));
    }

    private void addMp(int amount, boolean notify) {
        attrs[4] += amount;
        if (notify)
            Game.notices.addElement(new Notice(1, amount));
        clampStats();
    }

    /**
     * The notify argument is not passed on; both notices are always posted.
     */
    public final void addMaxMp(int amount, boolean notify) {
        attrs[5] += amount;
        addMp(amount, true);
        Game.notices.addElement(new Notice(7, amount));
    }

    /**
     * The level-up itself happens in paint once experience reaches nextLevelExperience.
     */
    public final void addExperience(int amount) {
        experience += amount;
        if (amount > 0)
            Game.notices.addElement(new Notice(2, amount));
    }

    /**
     * rage first catches up to attrs[10] if it is lower. The sum is capped at 32767 in attrs[10],
     * and negatives are clamped to 0 after the notice. Going above 99 outside screen state 8 opens
     * menu 18 on screen 17, so 95 plus 10 opens it.
     */
    public final void addRage(int amount) {
        if (rage < attrs[10])
            rage = attrs[10];
        rage += amount;

        if (rage < 32767)
            attrs[10] = (short) rage;
        else
            attrs[10] = 32767;
        if (amount > 0)
            Game.notices.addElement(new Notice(3, amount));
        // The clamp runs after the cap, so attrs[10] briefly holds the negative value before being
        // reset.
        if (rage < 0) {
            rage = 0;
            attrs[10] = 0;
        }
        // rage itself is not capped, so a value above 99 keeps opening the menu on each later
        // call.
        if (rage > 99 && Game.screenState != 8) {
            GameMenu.open(18);
            Game.setScreen((byte) 17);
        }
    }

    /**
     * Adds the item to the equipped table without wearing it (data[6] is untouched) and always
     * returns true.
     */
    public final boolean equipItem(Item item, boolean notify) {
        short maxLevel = 0;
        Enumeration enumeration;

        // Finds the largest uid among equipped items of the same type.
        for (enumeration = equipped.elements(); enumeration.hasMoreElements();) {
            Item other;
            if ((other = (Item) enumeration.nextElement()).getType() != item.getType())
                continue;
            maxLevel = other.getUid() > maxLevel ? other.getUid() : maxLevel;
        }

        // The item's data[3] is raised by that uid plus 100 before it is stored under its own uid.
        item.data[3] += maxLevel + 100;
        item.data[2] = 1;
        equipped.put(String.valueOf(item.getUid()), item);
        if (notify)
            Game.notices.addElement(new Notice(5, item.getName()));
        return true;
    }

    /**
     * Reduces an equipped entry's count unless it is being worn (data[6] 1), removing it at zero
     * or below; it returns false when no such entry exists.
     */
    public final boolean useItem(Item item, int count) {
        if (item == null)
            return false;

        short id = item.getUid();
        Item existing;
        // A negative id never matches.
        if (id >= 0 && (existing = (Item) equipped.get(String.valueOf(id))) != null && existing.data[6] != 1) {
            int remaining;
            if ((remaining = existing.data[2] - count) > 0)
                existing.data[2] = (short) remaining;
            else
                equipped.remove(String.valueOf(id));
            return true;
        }
        return false;
    }

    /**
     * Works on Game.player rather than this. It swaps the item into its slot, copies the resulting
     * attrs, and swaps back. Hud.statDelta gets the change in stats[7]. An item with no slot
     * category returns the live attrs array, not a copy.
     */
    public final short[] previewStats(Item item) {
        int slot = -1;
        switch (item.getCategory()) {
        case 0:
            slot = 22;
            break;
        case 1:
            slot = 23;
            break;
        case 2:
            slot = 24;
            break;
        case 3:
            slot = 25;
            break;
        case 4:
            slot = 26;
            break;
        default:
            break;
        }
        // tryEquip looks the item up in equipped by uid, so the previewed item must already be
        // stored there.
        if (slot != -1) {
            Item current;
            if ((current = (Item) equipped.get(String.valueOf(attrs[slot]))) == null)
                Hud.statDelta = item.getStats()[7];
            short oldSpeed = stats[7];
            if (current != null)
                Game.player.unequip(current);
            Game.player.tryEquip(item);
            Hud.statDelta = (short) (stats[7] - oldSpeed);
            // The copy is taken before unequipping so that it reflects the previewed gear.
            short[] previewed = new short[34];
            for (int i = 0; i < previewed.length; i++) {
                previewed[i] = Game.player.attrs[i];
            }
            // The original item, if any, is worn again, leaving the gear as it was before the
            // preview.
            Game.player.unequip(item);
            if (current != null)
                Game.player.tryEquip(current);
            return previewed;
        }
        return Game.player.attrs;
    }

    /**
     * Returns 3 when the item is already worn and 1 when attrs[0] is below its attribute 2.
     * Otherwise it takes the category's slot, freeing any item already there, recalculates stats
     * without refilling, and returns 0.
     */
    public final int tryEquip(Item item) {
        short id = item.getUid();
        Item current;
        // The item is read back from equipped by uid, so it must have been stored there first, for
        // example by equipItem.
        if ((current = (Item) equipped.get(String.valueOf(id))).data[6] == 1)
            return 3;
        // attrs[0] is the level that recalcStats evaluates the curves at.
        if (attrs[0] < current.getAttr(2))
            return 1;
        int slot = -1;
        switch (current.getCategory()) {
        case 0:
            slot = 22;
            break;
        case 1:
            slot = 23;
            break;
        case 2:
            slot = 24;
            break;
        case 3:
            slot = 25;
            break;
        case 4:
            slot = 26;
            break;
        default:
            break;
        }
        // The previous item is removed first, so only one item per category slot is counted in
        // recalcStats.
        if (attrs[slot] != -1) {
            unequipSlot(attrs[slot]);
        }
        attrs[slot] = id;
        // Slots 22 to 26 hold item ids, and slots 27 to 31 hold each item's data[4].
        attrs[slot + 5] = current.data[4];
        recalcStats((byte) 1);
        current.data[6] = 1;
        // Category-0 items change the sprite's look using the numeric code, by job: code 3205
        // gives part 3 for job 0 and part 0 for job 2. For job 1 the same code gives part 0 the
        // value 2 and part 2 the value 3.
        if (current.getCategory() == 0) {
            int code = Integer.parseInt(current.getCode());
            int variant = code % 1000 / 100;
            switch (attrs[20]) {
            case 0:
                setAppearance(3, code / 1000, 0);
                break;
            case 1:
                setAppearance(0, variant, 0);
                setAppearance(2, code / 1000, 0);
                break;
            case 2:
                setAppearance(0, code / 1000, 0);
                break;
            default:
                break;
            }
        }
        return 0;
    }

    /**
     * Empties the category slot of the item stored under id, recalculates stats without refilling,
     * and marks the item as not worn.
     */
    private boolean unequipSlot(int id) {
        Item item = (Item) equipped.get(String.valueOf(id));
        int slot = -1;
        switch (item.getCategory()) {
        case 0:
            slot = 22;
            break;
        case 1:
            slot = 23;
            break;
        case 2:
            slot = 24;
            break;
        case 3:
            slot = 25;
            break;
        case 4:
            slot = 26;
            break;
        default:
            break;
        }
        attrs[slot] = -1;
        attrs[slot + 5] = 0;
        recalcStats((byte) 1);
        item.data[6] = 0;
        return true;
    }

    private boolean unequip(Item item) {
        return unequipSlot(item.getUid());
    }

    /**
     * Adds one unit of an item and returns true. Some category-3 items become a new pet on
     * Game.players[0], returning addCompanion's result. Category-2 items each get their own entry,
     * and other items stack onto the first stored item of the same kind.
     */
    public final boolean addToInventory(Item item, boolean notify) {
        Enumeration enumeration;
        // This item is not stored; only the new pet is added.
        if (item.data[0] == 1 && item.getCategory() == 3) {
            Pet pet = Pet.create(-1);

            return Game.players[0].addCompanion(pet);
        }

        // Starting from data[3] + 100, the loop takes the first higher index with no inventory
        // key: data[3] of 5 starts at 106.
        if (item.getCategory() == 2) {
            short slotIndex = (short) (item.data[3] + 100);

            while (inventory.get(String.valueOf(++slotIndex)) != null)
                ;
            item.data[3] = slotIndex;
            item.data[2] = 1;
            inventory.put(String.valueOf(item.getUid()), item);
            if (notify)
                Game.notices.addElement(new Notice(4, item.getName()));
            return true;
        }
        // The first stored item that Item.isSameKind matches takes the unit.
        for (enumeration = inventory.keys(); enumeration.hasMoreElements();) {
            Item existing;
            String key = (String) enumeration.nextElement();

            if (Item.isSameKind(existing = (Item) inventory.get(key), item)) {
                existing.data[2]++;
                if (notify)
                    Game.notices.addElement(new Notice(4, item.getName()));
                return true;
            }
        }
        // A new stack counts up from the item's own data[2].
        item.data[2]++;
        inventory.put(String.valueOf(item.getUid()), item);
        if (notify)
            Game.notices.addElement(new Notice(4, item.getName()));
        return true;
    }

    /**
     * Categories other than 2 and 3 add count units in one step. Categories 2 and 3 create fresh
     * items one by one through addToInventory. When checkPets is set and six pets are already
     * held, each type-46 item is replaced by 10 units of item 47 and a message.
     */
    public final boolean addToInventoryCount(Item item, int count, boolean checkPets) {
        // Merging into an existing stack leaves the passed item unstored.
        if (item.getCategory() != 3 && item.getCategory() != 2) {
            Enumeration enumeration;
            for (enumeration = inventory.keys(); enumeration.hasMoreElements();) {
                Item existing;
                String key = (String) enumeration.nextElement();

                if (Item.isSameKind(existing = (Item) inventory.get(key), item)) {
                    existing.data[2] += count;
                    return true;
                }
            }

            item.data[2] += count;
            inventory.put(String.valueOf(item.getUid()), item);

            return true;
        }
        // Each unit is a new item built from data[1], so category-2 units get separate slots.
        for (int n = 0; n < count; n++) {
            Item created = Item.create((short) 1, item.data[1]);
            // The nested call passes false so the substitute items cannot trigger this check
            // again.
            if (checkPets && created.getType() == 46) {
                if (pets.size() >= 6) {
                    Game.messagePending = true;
                    Game.message = "由于你的宠物栏已满,送你10个宠物口粮!";
                    addToInventoryCount(Item.create((short) 1, (short) 47), 10, false);
                } else {
                    addToInventory(created, false);
                }
            } else {
                addToInventory(created, false);
            }
        }
        return true;
    }

    /**
     * Returns 1 when the item is missing or empty. It returns 2 when the item restores attrs[4]
     * and attrs[4] is already at attrs[5]. Otherwise it applies every non-zero delta, uses up one
     * unit and returns 0.
     */
    public final byte useInventoryItem(Item item) {
        short id = item.getUid();
        Item existing;
        if ((existing = (Item) inventory.get(String.valueOf(id))) != null && existing.data[2] > 0) {
            short[] deltas = existing.getStats();
            // Only the attrs[4] delta blocks use at full; an item that also restores attrs[2] is
            // still refused when attrs[4] is full.
            if (deltas[2] != 0 && attrs[4] == attrs[5])
                return 2;
            // Deltas 0 to 3 go through addHp, addMaxHp, addMp and addMaxMp. Delta 4 adds flat to
            // attrs[6] and delta 9 adds a percentage of it; other entries are ignored.
            for (int i = 0; i < deltas.length; i++) {
                if (deltas[i] != 0) {
                    switch (i) {
                    case 0:
                        addHp(deltas[i]);
                        break;
                    case 1:
                        addMaxHp(deltas[i]);
                        break;
                    case 2:
                        addMp(deltas[i], true);
                        break;
                    case 3:
                        addMaxMp(deltas[i], true);
                        break;
                    case 4:
                        attrs[6] += deltas[i];
                        Game.notices.addElement(new Notice(10, deltas[i]));
                        break;
                    // The notice is computed before the boost: attrs[6] of 120 with 10 shows and
                    // adds 12.
                    case 9:
                        Game.notices.addElement(new Notice(10, attrs[6] * deltas[i] / 100));
                        attrs[6] += attrs[6] * deltas[i] / 100;
                        break;
                    default:
                        break;
                    }
                }
            }
            clampStats();
            // The stack is removed once its count reaches zero.
            existing.data[2]--;

            if (existing.data[2] <= 0)
                inventory.remove(String.valueOf(id));
            return 0;
        }
        return 1;
    }

    /**
     * Uses the first stored item whose type matches a sample of type 0, then type 1. It returns
     * true whenever a match is found, even if useInventoryItem refused it.
     */
    public final boolean useFirstMatch(byte mode) {
        for (short type = 0; type < 2; type++) {
            Item sample = Item.create((short) 1, type);
            Enumeration enumeration;
            for (enumeration = inventory.elements(); enumeration.hasMoreElements();) {
                Item candidate;
                if ((candidate = (Item) enumeration.nextElement()).getType() == sample.getType()) {
                    useInventoryItem(candidate);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reduces the stored count by count and removes the entry at zero or below; it returns false
     * when the id is not stored.
     */
    public final boolean removeItem(int id, int count) {
        Item item;
        if ((item = (Item) inventory.get(String.valueOf(id))) == null) {
            // Only the low 12 bits of the id are printed.
            System.out.println("丢弃的物品不存在，id =  " + (id & 0xfff));
            return false;
        }
        int remaining;
        if ((remaining = item.data[2] - count) > 0) {
            item.data[2] = (short) remaining;
        } else {
            item.data[2] = (short) remaining;
            inventory.remove(String.valueOf(id));
        }
        return true;
    }

    public final boolean discardItem(Item item, int count) {
        return removeItem(item.getUid(), count);
    }

    /**
     * Records the player's sprite id in Game.playerSpriteId so that setPanelOpen can restore it
     * later.
     */
    public static Player setActive(Player player) {
        if (player == null)
            return null;
        Game.playerSpriteId = (byte) player.props[6];
        return player;
    }

    /**
     * Opening marks the actor active, swaps to a job-dependent sprite, idles, sets the camera to
     * follow it and centres the view on it. Closing restores the sprite from Game.playerSpriteId,
     * places the companion again when switch 6 is not -1, and idles.
     */
    public final void setPanelOpen(boolean open) {
        if (open) {
            panelOpen = true;
            setFlag(16);
            setFlag(8);
            props[6] = jobId == 2 ? (short) 68 : (short) 75;
            changeState((short) 0);
            updateAnimation();
            // Set after updateAnimation so the panel starts on animation 0 whatever idle's table
            // entry is.
            props[7] = 0;
            Game.follow(this, 15);
            Game.setCamera(props[8] - 120, props[9] - 160);
            return;
        }
        panelOpen = false;
        // placeCompanionSprite returns early when there is no companion.
        if (Game.switches[6] != -1) {
            placeCompanionSprite();
        }
        props[6] = Game.playerSpriteId;
        changeState((short) 0);
    }
}
