import java.util.Random;

/** Random rolls and box tests. */
public final class Dice {
    private static Random random = new Random();

    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    public static boolean percent(int p) {
        return nextInt(100) < p;
    }

    // a in b
    public static boolean chance(int a, int b) {
        return nextInt(b) < a;
    }

    public static int range(int a, int b) {
        return a + nextInt(b - a + 1);
    }

    // boxes {left, top, right, bottom}
    public static boolean overlaps(int[] a, int[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }
}
