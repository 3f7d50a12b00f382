import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The image of one sprite. A sprite file (/bin/sprites.bin, /bin/uires.bin) is read with DataInputStream:
 * short sprite count; per sprite its image's path (UTF, "" for an unused index), short animation count, and per
 * animation short frame count and the frames (see AnimBank).
 */
public final class ImageBank {
    public static AnimBank[] activeAnims;
    Image image;
    int id;

    // loads the sprites whose index is in ids into banks[index] and anims[index]
    public static void load(String path, int[] ids, ImageBank[] banks, AnimBank[] anims) {
        try {
            DataInputStream stream = new DataInputStream(ImageBank.class.getResourceAsStream(path));
            int count = stream.readShort();
            for (int i = 0; i < count; i++) {
                String imagePath = stream.readUTF();
                short[][][] table = new short[stream.readShort()][][];
                for (int a = 0; a < table.length; a++) {
                    table[a] = new short[stream.readShort()][9];
                    for (int f = 0; f < table[a].length; f++) {
                        for (int k = 0; k < 9; k++)
                            table[a][f][k] = stream.readShort();
                    }
                }
                for (int j = 0; j < ids.length; j++) {
                    if (ids[j] == i) {
                        banks[i] = new ImageBank();
                        banks[i].id = i;
                        banks[i].image = Image.createImage(imagePath);
                        anims[i] = new AnimBank(table);
                    }
                }
            }
            stream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        image = null;
    }
}
