// Stand-in for pl.polidea.treeview.TreeBuilder (the library is not served): fills a TreeStateManager from
// nodes given one after another in depth-first order, each with its level (0 = top level). A node becomes
// a child of the nearest earlier node on the current path whose level is lower than its own.
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.List;

public class TreeBuilder<T> {

    private final TreeStateManager<T> manager;
    private final List<T> pathIds = new ArrayList<T>();
    private final List<Integer> pathLevels = new ArrayList<Integer>();

    public TreeBuilder(final TreeStateManager<T> manager) {
        this.manager = manager;
    }

    public synchronized void sequentiallyAddNextNode(final T id, final int level) {
        while (!pathLevels.isEmpty() && pathLevels.get(pathLevels.size() - 1) >= level) {
            pathLevels.remove(pathLevels.size() - 1);
            pathIds.remove(pathIds.size() - 1);
        }
        final T parent = pathIds.isEmpty() ? null : pathIds.get(pathIds.size() - 1);
        manager.addChild(parent, id);
        pathIds.add(id);
        pathLevels.add(level);
    }
}
