/*
 * Walks an EntryMultiMap in two phases: first the positions of entryList by index, then an
 * iterator over entryMap's entry set, created lazily once the list is exhausted. canRemove allows
 * remove at most once per next.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * Iterates the map's list entries first, then the entries of its backing map.
 */
public final class MapEntryIterator implements Iterator {
   public int index;
   public Iterator entryIterator;
   public boolean canRemove;

   public final EntryMultiMap map;

   @Override
   public final Object next() {
      this.canRemove = true;
      Map.Entry entry;
      if(++this.index < this.map.entryList.size()) {
         entry = (Map.Entry)this.map.entryList.get(this.index);
      } else {
         entry = (Map.Entry)this.getEntryIterator().next();
      }

      return entry;
   }

   public MapEntryIterator(EntryMultiMap map, AccessMarker marker) {
      this.map = map;
      // Starting at -1 makes the first next() land on index 0.
      this.index = -1;
   }

   @Override
   public final void remove() {
      if(!this.canRemove) {
         throw new IllegalStateException("remove() was called before next()");
      } else {
         this.canRemove = false;
         this.map.checkMutable();
         if(this.index < this.map.entryList.size()) {
            // The post-decrement steps index back so the next increment reaches the entry that
            // shifted into the removed slot; for example, with two entries, removing at 1 leaves
            // index 0.
            this.map.removeEntryAt(this.index--);
         } else {
            this.getEntryIterator().remove();
         }

      }
   }

   public final Iterator getEntryIterator() {
      if(this.entryIterator == null) {
         this.entryIterator = this.map.entryMap.entrySet().iterator();
      }

      return this.entryIterator;
   }

   @Override
   public final boolean hasNext() {
      boolean result;
      // Checking isEmpty first avoids creating the map iterator when the map has no entries.
      if(this.index + 1 >= this.map.entryList.size() && (this.map.entryMap.isEmpty() || !this.getEntryIterator().hasNext())) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }
}
