/*
 * Mutable state record with public fields and no logic. Only game is final and is set once by the
 * constructor; parent and child let contexts be chained together.
 */
package app.ui;

// 解码/绘制状态数据，持有父子上下文与若干界面对象引用。
public final class DecodeContext {

    public int[] flagList;
    public boolean visible;
    public int start;
    public int indisces[];
    public int end;
    public int itemCount;
    public int pos;
    public int depth;
    public int offsets[];
    public int padding;
    public ListWidget style;
    public int rows;
    public int columns;
    public ItemListView itemLists[];
    public ToolbarButton buttons[];
    public Widget widget;
    public int extra;
    public ItemTooltip popup;
    public ItemListView list;
    /**
     * Parent and child are separate fields, so setting one does not set the other.
     */
    public DecodeContext parent;
    public QuestPanel meta;
    public DecodeContext child;
    final Game game;

    public DecodeContext(Game game) {
        this.game = game;
    }

    public MenuItem2 menu;
    public boolean dirty;
}
