// Stand-in for pl.polidea.treeview.TreeStateManager (the library is not served): the tree of caller
// objects behind a tree list: building it (addChild), reading it (node info, parent), showing or hiding a
// node's children, and the list of nodes currently visible, in depth-first order.
package pl.polidea.treeview;

import java.util.List;

public interface TreeStateManager<T> {

    /** Adds child as the last child of parent (a top-level node when parent is null). */
    void addChild(T parent, T child);

    TreeNodeInfo<T> getNodeInfo(T id);

    /** The parent of id, or null for a top-level node. */
    T getParent(T id);

    /** Shows the children of id (their own children stay as they were). */
    void expandDirectChildren(T id);

    /** Hides everything below id. */
    void collapseChildren(T id);

    /** Nodes whose ancestors are all expanded, in depth-first order. */
    List<T> getVisibleList();

    int getVisibleCount();
}
