/** An enemy that does not flinch: the player skips its hurt state. */
public class Monster extends Minion {
    public Monster(short[] record) {
        super(record);
    }
}
