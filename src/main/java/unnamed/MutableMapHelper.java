/*
 * Works on m36 maps: f clears a map's o flag, g merges one map into another, and b returns the map
 * as a Map.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MutableMapHelper implements n36 {
    @Override
    public final Object f(Object map) {
        ((m36) map).o = false;
        return map;
    }

    @Override
    public final Object g(Object target, Object source) {
        // An empty source returns the target as is. Otherwise a target whose o is false is
        // replaced by a new m36, a copy when it has entries. a() is then called before the
        // source's entries are added, so the source's values overwrite those of equal keys.
        m36 m36 = (m36) target;
        LinkedHashMap m362 = (m36) source;
        if (!m362.isEmpty()) {
            // An immutable target is copied before merging
            if (!m36.o) {
                if (m36.isEmpty()) {
                    m36 = new m36<>();
                } else {
                    m36 = new m36<>(m36);
                }
            }
            m36.a();
            if (!m362.isEmpty()) {
                m36.putAll(m362);
            }
        }
        return m36;
    }

    @Override
    public final int a(int number, Object map, Object entryObject) {
        m36 m36 = (m36) map;
        if (m36.isEmpty()) {
            return 0;
        }
        Iterator iterator = m36.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            entry.getKey();
            entry.getValue();
            throw new NoSuchMethodError();
        }
        return 0;
    }

    @Override
    public final Map<?, ?> b(Object map) {
        return (m36) map;
    }

    @Override
    public final l36<?, ?> c(Object entryObject) {
        throw new NoSuchMethodError();
    }
}
