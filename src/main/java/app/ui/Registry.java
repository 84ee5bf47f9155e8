package app.ui;

import java.util.Hashtable;

/**
 * The server's settings and its node tree (packets 1966 and 1867) by id.
 */
public final class Registry {
	public static ServerConfig config;

	private static final Hashtable nodes = new Hashtable();

	/** Indexes the tree under Game.rootNode and Game.topNode again after it was read. */
	public static synchronized void refresh() {
		nodes.clear();
		add(Game.rootNode);
		add(Game.topNode);
	}

	private static void add(QuestNode node) {
		if (node == null || nodes.containsKey(Integer.valueOf(node.id))) {
			return;
		}
		nodes.put(Integer.valueOf(node.id), node);
		if (node.children != null) {
			for (int i = 0; i < node.children.size; i++) {
				add((QuestNode) node.children.items[i]);
			}
		}
	}

	/** The node with this id, or null. */
	public static synchronized QuestNode find(int id) {
		return (QuestNode) nodes.get(Integer.valueOf(id));
	}
}
