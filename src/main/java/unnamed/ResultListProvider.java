/*
 * A LoadTaskFactory that produces a list of ListenableExecutor<T>, adding no members of its own.
 */
package unnamed;

import java.util.List;

public interface ResultListProvider<T> extends LoadTaskFactory<List<ListenableExecutor<T>>> {
}
