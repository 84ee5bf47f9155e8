/*
 * Fills a tree node from a byte buffer of big-endian ints and length-prefixed UTF-8 strings. read
 * fills the node and builds its direct children as shallow nodes holding only type, id and name,
 * linking each back through parent and index; readHeader reads a record with a label instead and
 * reports the bytes consumed.
 */
package app.ui;

public class TreeNode {

    /**
     * Layout: 4-byte id, 1-byte name length and name, 2-byte label length and label. Example: a
     * 3-byte name and 5-byte label give 4+1+3+2+5 = 15.
     */
    final int readHeader(byte[] data, int pos) {
        int offset = pos;
        id = ByteUtil.readBigEndian(data, offset, 4);
        offset += 4;
        int nameLen = data[offset++] & 255;
        name = ByteUtil.decodeUtf8(data, offset, nameLen);
        offset += nameLen;
        int blobLen = ByteUtil.readBigEndian(data, offset, 2);
        offset += 2;
        label = ByteUtil.decodeUtf8(data, offset, blobLen);
        offset += blobLen;
        return offset - pos;
    }

    public final TreeNode getParent() {
        return parent;
    }

    public final ObjectList getChildren() {
        return children;
    }

    /**
     * Reads id, name, 2-byte attr and sortKey, then a child count and per child a type byte, id
     * and name; type becomes 1. Unlike readHeader it returns no length.
     */
    public final void read(byte[] data, int pos) {
        int offset = pos;
        id = ByteUtil.readBigEndian(data, offset, 4);
        type = 1;
        offset += 4;
        int nameLen = data[offset++] & 255;
        name = ByteUtil.decodeUtf8(data, offset, nameLen);
        offset += nameLen;
        attr = ByteUtil.readBigEndian(data, offset, 2);
        offset += 2;
        sortKey = ByteUtil.readBigEndian(data, offset, 2);
        offset += 2;
        childCount = data[offset++] & 255;
        if (childCount > 0) {
            children = new ObjectList();
            for (int i = 0; i < childCount; i++) {
                TreeNode child = new TreeNode(0);
                child.type = data[offset++];
                child.id = ByteUtil.readBigEndian(data, offset, 4);
                offset += 4;
                int childNameLen = data[offset++] & 255;
                child.name = ByteUtil.decodeUtf8(data, offset, childNameLen);
                offset += childNameLen;
                child.parent = this;
                // index is the child's position, read from size before add.
                child.index = children.size;
                children.add(child);
            }
        }
    }

    byte type;
    int id;
    String name;
    String label;
    int attr;
    int sortKey;
    int index;
    int childCount;
    private TreeNode parent;
    private ObjectList children;

    /**
     * attr starts at 1; read overwrites it for this node while children keep 1.
     */
    TreeNode(int i) {
        parent = null;
        children = null;
        id = i;
        attr = 1;
    }
}
