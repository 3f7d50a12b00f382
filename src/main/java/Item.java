/**
 * An item. data: [0] kind, [1] type, [2] count, [3] uid, [4] look, [5] unused, [6] 1 when worn.
 */
public final class Item {
    // type, category (0..4 the equipment slots, 5 used up), level needed, look code, 12 stat deltas
    private static final short[][] table = {
            { 0, 5, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 1, 5, 0, 0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 2, 5, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 3, 5, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 4, 5, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0 },
            { 5, 0, 1, 1100, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0 },
            { 6, 0, 5, 2200, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0 },
            { 7, 1, 1, 0, 0, 20, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0 },
            { 8, 2, 1, 0, 0, 10, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0 },
            { 9, 3, 1, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0 },
            { 10, 4, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0 },
            { 46, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 47, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
    private static final String[] names = { "生命药水", "法力药水", "生命精华", "法力精华", "力量药剂", "铁剑", "巨剑", "皮甲",
            "头盔", "戒指", "靴子", "宠物蛋", "宠物口粮" };

    public short[] data = new short[7];
    private int index;

    public static Item create(short kind, short type) {
        Item item = new Item();
        // The last row whose type matches wins; an unknown type leaves index 0, so the item takes
        // the first row's name and stats. For example, type 46 gives index 11.
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == type)
                item.index = i;
        }
        item.data[0] = kind;
        item.data[1] = type;
        // The uid is the type itself, so two items of one type share a uid.
        item.data[3] = type;
        // The look code comes from column 3: type 6 gets 2200, and most other types get 0.
        item.data[4] = table[item.index][3];
        return item;
    }

    public static boolean isSameKind(Item a, Item b) {
        // Count, uid and worn flag are ignored, so equal kinds of different counts still match.
        return a.data[0] == b.data[0] && a.data[1] == b.data[1];
    }

    public short getUid() {
        return data[3];
    }

    public short getType() {
        return data[1];
    }

    public int getCategory() {
        return table[index][1];
    }

    public short getAttr(int column) {
        return table[index][column];
    }

    public String getCode() {
        return String.valueOf(table[index][3]);
    }

    public String getName() {
        return names[index];
    }

    public short[] getStats() {
        short[] stats = new short[12];
        // Columns 4..15 are the twelve stat deltas; the result is a new array each call, so
        // callers may change it.
        System.arraycopy(table[index], 4, stats, 0, 12);
        return stats;
    }
}
