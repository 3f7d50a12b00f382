/** The stage's boss: an enemy that does not flinch. */
public final class Boss extends Minion {
    public Boss(short[] record) {
        super(record);
    }
}
