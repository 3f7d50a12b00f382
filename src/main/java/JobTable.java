/** The jobs' stat curves and skills. */
public final class JobTable {
    // per job, per stat: a level's value is (l*l*l*a + l*l*b + l*c + d) / 100, each term rounded down;
    // stats: 0 hp+, 1 max hp, 2 mp+, 3 max mp, 4 attack, 5 defence, 6 crit %, 7 speed, 8 unused,
    // 9 attack %, 10 defence %, 11 experience to the next level
    public static short[][][] statCurves = {
            { { 0, 0, 0, 0 }, { 0, 100, 2000, 10000 }, { 0, 0, 0, 0 }, { 0, 50, 500, 4500 }, { 0, 20, 500, 1000 },
                    { 0, 10, 200, 300 }, { 0, 0, 50, 500 }, { 0, 0, 0, 1000 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
                    { 0, 0, 0, 0 }, { 0, 500, 2000, 3000 } },
            { { 0, 0, 0, 0 }, { 0, 80, 1500, 8000 }, { 0, 0, 0, 0 }, { 0, 80, 800, 6000 }, { 0, 25, 600, 1200 },
                    { 0, 8, 150, 200 }, { 0, 0, 100, 800 }, { 0, 0, 0, 1200 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
                    { 0, 0, 0, 0 }, { 0, 500, 2000, 3000 } },
            { { 0, 0, 0, 0 }, { 0, 120, 2500, 12000 }, { 0, 0, 0, 0 }, { 0, 40, 400, 3000 }, { 0, 15, 400, 800 },
                    { 0, 15, 300, 500 }, { 0, 0, 30, 300 }, { 0, 0, 0, 800 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
                    { 0, 0, 0, 0 }, { 0, 500, 2000, 3000 } } };

    // per job, four pairs: the skill's id and the id of its passive
    public static short[][] skillTable = { { 0, 4, 1, 5, 2, 6, 3, 7 }, { 1, 5, 0, 4, 3, 7, 2, 6 },
            { 2, 6, 3, 7, 0, 4, 1, 5 } };
}
