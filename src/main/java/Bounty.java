/** A trigger collected by walking over it. */
public final class Bounty extends Trigger {
    public Bounty(int x, int y, short kind, short type) {
        super(x, y, kind, type);
    }
}
