// Stand-in for pl.polidea.treeview.InMemoryTreeStateManager (the library is not served): keeps the tree
// in memory as linked nodes keyed by the caller's objects. Nodes are expanded when added, so a freshly
// built tree shows every node in the order it was added (depth-first).
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    private final Node<T> root = new Node<T>(null, null, -1);
    private final Map<T, Node<T>> allNodes = new HashMap<T, Node<T>>();
    private List<T> visibleCache = null;

    @Override
    public synchronized void addChild(final T parent, final T child) {
        final Node<T> parentNode = parent == null ? root : getNode(parent);
        final Node<T> node = new Node<T>(child, parentNode, parentNode.level + 1);
        parentNode.children.add(node);
        // A child id already in the tree is added again here, and its map entry points to the new
        // node only, unlike the library, which throws NodeAlreadyInTreeException.
        allNodes.put(child, node);
        visibleCache = null;
    }

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(final T id) {
        final Node<T> node = getNode(id);
        return new TreeNodeInfo<T>(id, node.level, !node.children.isEmpty(), node.expanded);
    }

    @Override
    public synchronized T getParent(final T id) {
        return getNode(id).parent.id;
    }

    @Override
    public synchronized void expandDirectChildren(final T id) {
        getNode(id).expanded = true;
        visibleCache = null;
    }

    @Override
    public synchronized void collapseChildren(final T id) {
        getNode(id).expanded = false;
        visibleCache = null;
    }

    @Override
    public synchronized List<T> getVisibleList() {
        if (visibleCache == null) {
            final List<T> list = new ArrayList<T>();
            addVisible(root, list);
            visibleCache = Collections.unmodifiableList(list);
        }
        return visibleCache;
    }

    @Override
    public synchronized int getVisibleCount() {
        return getVisibleList().size();
    }

    private void addVisible(final Node<T> node, final List<T> list) {
        for (final Node<T> child : node.children) {
            list.add(child.id);
            if (child.expanded) {
                addVisible(child, list);
            }
        }
    }

    private Node<T> getNode(final T id) {
        final Node<T> node = allNodes.get(id);
        if (node == null) {
            // An id not in the tree throws IllegalArgumentException in this stub, where the
            // library throws its own NodeNotInTreeException.
            throw new IllegalArgumentException("Node " + id + " is not in the tree");
        }
        return node;
    }

    private static class Node<T> {
        final T id;
        final Node<T> parent;
        final int level;
        final List<Node<T>> children = new ArrayList<Node<T>>();
        boolean expanded = true;

        Node(final T id, final Node<T> parent, final int level) {
            this.id = id;
            this.parent = parent;
            this.level = level;
        }
    }
}
