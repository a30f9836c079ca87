// Stand-in for pl.polidea.treeview.TreeNodeInfo (the library is not served): a snapshot of one tree node
// as the state manager reports it: its id (the caller's object), its depth (0 for top-level nodes), whether
// it has children and whether those children are shown.
package pl.polidea.treeview;

public class TreeNodeInfo<T> {

    private final T id;
    private final int level;
    private final boolean withChildren;
    private final boolean expanded;

    public TreeNodeInfo(final T id, final int level, final boolean withChildren, final boolean expanded) {
        this.id = id;
        this.level = level;
        this.withChildren = withChildren;
        this.expanded = expanded;
    }

    public T getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public boolean isWithChildren() {
        return withChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
