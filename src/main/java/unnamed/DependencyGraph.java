/*
 * Orders nodes so that each follows its dependencies. addNode registers a node with no dependency
 * list and ignores nodes already present. visit runs a depth-first walk that appends a node to
 * result only after every node in its list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public final class DependencyGraph<T> {
    public final ObjectPool<ArrayList<T>> pool = new SimpleObjectPool<>(10);
    public final SimpleMap<T, ArrayList<T>> graph = new SimpleMap<>();
    public final ArrayList<T> sorted = new ArrayList<>();
    public final HashSet<T> visited = new HashSet<>();

    public void addNode(T node) {
        if (graph.indexOfKey(node) < 0) {
            graph.put(node, null);
        }
    }

    public final void visit(T node, ArrayList<T> result, HashSet<T> inProgress) {
        if (result.contains(node)) {
            return;
        }
        // inProgress holds the nodes on the current path, so meeting one of them again means a
        // cycle and leads to the throw below; for example, if A lists B, visit(A) appends B and
        // then A.
        if (!inProgress.contains(node)) {
            inProgress.add(node);
            ArrayList<T> dependencies = graph.getOrDefault(node, null);
            if (dependencies != null) {
                int size = dependencies.size();
                for (int i = 0; i < size; i++) {
                    visit(dependencies.get(i), result, inProgress);
                }
            }
            inProgress.remove(node);
            result.add(node);
            return;
        }
        throw new RuntimeException("This graph contains cyclic dependencies");
    }
}
