/** A thing on the stage that gives its item to the player: pressing attack on it activates it. */
public class Trigger {
    public int x;
    public int y;
    private short kind;
    private short type;

    public Trigger(int x, int y, short kind, short type) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.type = type;
    }

    public final boolean isTouching(Actor actor) {
        return Math.abs(actor.props[8] - x) < 24 && Math.abs(actor.props[9] - y) < 16;
    }

    public final void activate(Player player) {
        player.addToInventory(Item.create(kind, type), true);
    }
}
