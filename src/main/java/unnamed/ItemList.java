/*
 * List of items that adds indexed getItem, a copy returning another ItemList, and asList returning
 * a plain List.
 */
package unnamed;

import java.util.List;

public interface ItemList extends List {

    Object getItem(int i);

    ItemList copy();

    List<?> asList();
}
