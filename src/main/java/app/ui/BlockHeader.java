/*
 * Plain holder of package-private header fields with no behaviour.
 */
package app.ui;

// 块头数据实体：类型、宽高、计数、深度、标签等字段。
public final class BlockHeader {

    byte depth;

    byte kind;

    byte flags;

    int width;

    int height;

    int count;

    String tag;

    int size;
}
