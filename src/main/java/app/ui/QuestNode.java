package app.ui;

/**
 * A node of the server's quest and achievement tree (packet 1867), also the template records
 * BattleHero reads with the same fields. Children are kept in order.
 */
public class QuestNode {
    int id;
    int parentId;
    String title;
    String description;
    int order;
    int kind;
    int state;
    int progress;
    int reward;
    byte type;
    QuestNode parent;
    ObjectList children;

    QuestNode(int id) {
        this.id = id;
    }

    QuestNode(int id, int parentId, String title, int order, int kind) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.order = order;
        this.kind = kind;
    }

    /**
     * Reads id(4), parent id(4), order(2), kind(1), a title with a 1-byte length and a description
     * with a 2-byte length; returns the bytes read.
     */
    public final int read(byte[] data, int pos) {
        int p = pos;
        id = ByteUtil.readBigEndian(data, p, 4);
        parentId = ByteUtil.readBigEndian(data, p + 4, 4);
        order = ByteUtil.readBigEndian(data, p + 8, 2);
        kind = data[p + 10];
        p += 11;
        int len = data[p++] & 255;
        title = ByteUtil.decodeUtf8(data, p, len);
        p += len;
        len = ByteUtil.readBigEndian(data, p, 2);
        p += 2;
        description = ByteUtil.decodeUtf8(data, p, len);
        return p + len - pos;
    }
}
