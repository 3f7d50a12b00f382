/**
 * An enemy: walks to the player and hits it on its attack's hit frame. States: 0 wait, 1 walk,
 * 5 attack, 9 dodge, 13..15 hurt (13 + damage type), 33 dying.
 */
public class Minion extends Actor {
    public boolean critHit;
    /**
     * Hurt-state arc: riseSpeed starts at -8 and grows by 2 per tick, so y moves -8, -6, -4, -2,
     * 0, +2 and so on, peaking 20 px up and landing back on groundY after 9 ticks.
     */
    public boolean airborne;
    public int groundY;
    private int riseSpeed;

    /**
     * props is the record array itself. Current and max hp both come from record[11], and the
     * speed in attrs[1] is half of record[10].
     */
    public Minion(short[] record) {
        props = record;
        attrs[2] = record[11];
        attrs[3] = record[11];
        attrs[6] = record[12];
        attrs[7] = record[13];
        attrs[13] = record[17];
        attrs[1] = (short) (record[10] / 2);
        desiredDir = record[15];
        turn();
        groundY = record[9];
    }

    public boolean tick() {
        Player player = Game.player;
        // Tracked only while grounded, so a launch lands where it began.
        if (!airborne)
            groundY = props[9];
        // Hit checks run once per new frame, before the state logic.
        if (isNewFrame())
            onNewFrame();
        stateTicks++;
        int dx = player.props[8] - props[8];
        boolean near = dx > -40 && dx < 40 && inRange(player);
        switch (props[3]) {
        case 0:
            // it waits out of sight (more than 200 pixels away)
            if (stateTicks < 30 || player.hasFlag(16384) || dx < -200 || dx > 200)
                break;
            desiredDir = directionTo(props[8], player.props[8]);
            changeState(near ? (short) 5 : (short) 1);
            break;
        case 1: {
            if (near) {
                changeState((short) 0);
                break;
            }
            // Adds 4 when the player is more than 4 px above and 6 when more than 4 px below.
            // Vertical speed is half the horizontal, so speed 3 gives 1.
            int dy = player.props[9] - props[9];
            short dir = directionTo(props[8], player.props[8]);
            if (dy < -4)
                dir += 4;
            else if (dy > 4)
                dir += 6;
            setDirection(dir);
            move(dir, attrs[1], attrs[1] / 2);
            break;
        }
        case 9:
            // Moves 2 px in direction 1 when props[16] is 0, otherwise in direction 0, each tick
            // until the animation ends.
            move(props[16] == 0 ? 1 : 0, 2, 2);
            if (isAnimationDone())
                changeState((short) 0);
            break;
        case 13:
        case 14:
        case 15:
            if (critHit && !airborne) {
                critHit = false;
                airborne = true;
                riseSpeed = -8;
            }
            if (airborne) {
                props[9] += riseSpeed;
                riseSpeed += 2;
                if (props[9] < groundY)
                    break;
                props[9] = (short) groundY;
                airborne = false;
            }
            if (isAnimationDone())
                changeState(attrs[2] <= 0 ? (short) 33 : (short) 0);
            break;
        case 33:
            if (isAnimationDone()) {
                // Removal comes before the experience, and it also nulls the slot, so Game.update
                // skips this actor's animation.
                Game.remove(this);
                player.addExperience(props[14]);
            }
            break;
        default:
            if (isAnimationDone())
                changeState((short) 0);
            break;
        }
        return false;
    }

    public void onNewFrame() {
        Player player = Game.player;
        if (props[3] == 5 && isHitFrame() && player.canAttack() && inRange(player)
                && Dice.overlaps(getAttackBox(), player.getHitBox()))
            player.takeDamage(this, 0);
    }

    public boolean takeDamage(Actor attacker, int amount) {
        // attrs[7] is subtracted with a floor of 1: an amount of 20 against 5 deals 15, and
        // against 30 deals 1.
        int damage = amount - attrs[7];
        if (damage <= 0)
            damage = 1;
        attrs[2] -= damage;
        Game.notices.addElement(new Notice(13, damage));
        Player.showComboText = true;
        // Inside a hurt state, the fall to 33 waits for the hurt animation to end instead.
        if (attrs[2] <= 0) {
            attrs[2] = 0;
            clearFlag(16);
            // Monster and Boss take no hurt state, so they fall at once
            if (props[3] < 13 || props[3] > 15)
                changeState((short) 33);
        }
        return true;
    }
}
