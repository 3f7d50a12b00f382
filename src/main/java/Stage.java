/*
 * Builds and draws one fixed stage. start resets Game's actor table, enemy count and triggers, and
 * puts the player in slot 0. It then places one Minion or Boss per enemies row in slots 1 onward,
 * each listed in Game.enemyIds. Last it places two triggers and sets the camera to follow the
 * player. tileAt answers collision queries from the tiles strings, and paint draws coloured blocks
 * for the visible columns.
 */
import javax.microedition.lcdui.Graphics;

/** The stage: its map, its scene properties and the actors it starts with. */
public final class Stage {
    public static int round;

    // scene properties: [34] 1 shows the round
    public short[] props = new short[35];

    // the collision layer (2), a char a 16-pixel tile: '#' blocked
    private static final String[] tiles = {
            "############################################################",
            "############################################################",
            "############################################################",
            "############################################################",
            "############################################################",
            "############################################################",
            "############################################################",
            "############################################################",
            "############################################################",
            "############################################################",
            "############################################################",
            "############################################################",
            "#..........................................................#",
            "#..........................................................#",
            "#.............................##...........................#",
            "#.............................##...........................#",
            "#..........................................................#",
            "#..........................................................#",
            "#..........................................................#",
            "############################################################" };

    // enemies: sprite, x, y, speed, hp, attack, defence, experience, evasion %
    private static final short[][] enemies = { { 1, 200, 250, 6, 60, 8, 2, 20, 10 }, { 1, 380, 285, 6, 60, 8, 2, 20, 10 },
            { 1, 600, 240, 6, 60, 8, 2, 20, 10 }, { 2, 820, 260, 4, 400, 15, 5, 100, 0 } };

    public int tileAt(byte layer, int x, int y) {
        if (layer != 2)
            return 0;
        // Anything outside the map counts as blocked, so move can never step off it.
        if (x < 0 || y < 0 || y >> 4 >= tiles.length || x >> 4 >= tiles[0].length())
            return 1;
        // Coordinates shift right by 4 to get 16-pixel tiles: (100, 210) is row 13, column 6,
        // open; (100, 180) is row 11, blocked.
        return tiles[y >> 4].charAt(x >> 4) == '#' ? 1 : 0;
    }

    void start() {
        // The table has 16 slots, of which the player and the four enemies use five.
        Game.actors = new Actor[16];
        Game.enemyCount = 0;
        Pet.triggers.removeAllElements();
        props[34] = 1;
        Game.switches[44] = 1;
        Game.switches[6] = -1;
        Player player = new Player();
        player.props[6] = 0;
        player.props[10] = 10;
        player.props[15] = 1;
        player.props[16] = 1;
        player.props[26] = 1;
        player.setPosition(60, 260);
        Player.setActive(player);
        player.initialize();
        Game.player = player;
        Game.players[0] = player;
        Game.actors[0] = player;
        for (int i = 0; i < enemies.length; i++) {
            short[] e = enemies[i];
            short[] record = new short[28];
            // record[1] holds the same slot number as the actor's index in Game.actors.
            record[1] = (short) (i + 1);
            record[6] = e[0];
            record[8] = e[1];
            record[9] = e[2];
            record[10] = e[3];
            record[11] = e[4];
            record[12] = e[5];
            record[13] = e[6];
            record[14] = e[7];
            record[17] = e[8];
            // Only sprite 2 (the last row) becomes a Boss; the rest are Minions.
            Game.actors[i + 1] = e[0] == 2 ? new Boss(record) : new Minion(record);
            Game.enemyIds[Game.enemyCount++] = i + 1;
        }
        Pet.triggers.addElement(new Trigger(150, 230, (short) 1, (short) 0));
        Pet.triggers.addElement(new Bounty(220, 285, (short) 1, (short) 1));
        Game.follow(player, 15);
        Game.setCamera(0, 0);
    }

    void paint(Graphics graphics) {
        for (int y = 0; y < 320; y += 16) {
            // Starts at the tile edge at or left of cameraX, so a partly visible column is still
            // filled.
            for (int x = Game.cameraX & ~15; x < Game.cameraX + 240; x += 16) {
                // The outer band gets its own colour whatever tileAt says; 944 is the left edge of
                // the last column (59 × 16).
                boolean wall = y < 192 || y >= 304 || x < 16 || x >= 944;
                // (x + y & 16) alternates between 0 and 16 from tile to tile, adding 16384 to
                // every other floor tile for a checker pattern.
                graphics.setColor(wall ? 5587000 : tileAt((byte) 2, x, y) == 1 ? 9127187 : 10526880 + (x + y & 16) * 1024);
                graphics.fillRect(x - Game.cameraX, y - Game.cameraY, 16, 16);
            }
        }
    }
}
