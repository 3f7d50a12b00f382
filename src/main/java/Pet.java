import java.util.Vector;

/** A companion: enters the stage when summoned (busy while it does) and follows the player. */
public final class Pet extends Actor {
    public static Vector triggers = new Vector();

    public int id;
    public boolean summoned;

    // kind -1 is the default kind; a pet's attrs[27] adds to the player's crit rate at half hp
    public static Pet create(int kind) {
        if (kind == -1)
            kind = 0;
        Pet pet = new Pet();
        pet.props[6] = 3;
        pet.attrs[1] = 5;
        pet.attrs[2] = 100;
        pet.attrs[3] = 100;
        pet.attrs[27] = (short) (10 + kind * 5);
        pet.setFlag(8192);
        return pet;
    }

    public boolean isBusy() {
        return summoned && props[3] == 1;
    }

    public boolean tick() {
        if (!summoned)
            return false;
        if (props[3] == 1) {
            if (isAnimationDone())
                changeState((short) 0);
            return false;
        }
        Player player = Game.player;
        int dx = player.props[8] - props[8];
        int dy = player.props[9] - 10 - props[9];
        if (dx < -40 || dx > 40)
            setDirection(directionTo(props[8], player.props[8]));
        else if (dy < -6 || dy > 6)
            setDirection(dy < 0 ? (short) 2 : (short) 3);
        else
            return false;
        move(props[15], attrs[1], attrs[1]);
        return false;
    }

    public boolean takeDamage(Actor attacker, int extra) {
        return false;
    }
}
