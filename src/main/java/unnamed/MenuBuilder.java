/*
 * Builds submenus by adding an item through addInternal, then attaching a new ExtendedBaseView as
 * that item's submenu, with the item's title as its header.
 */
package unnamed;

import android.content.Context;
import android.view.SubMenu;

public class MenuBuilder extends BaseMenu {

  /**
   * Standard constructor.
   */
  public MenuBuilder(Context context) {
    super(context);
  }


  @Override
  public SubMenu addSubMenu(int group, int id, int order, CharSequence title) {
    MenuItemImpl item = (MenuItemImpl) addInternal(group, id, order, title);
    SubMenuBase subMenu = new ExtendedBaseView(context, this, item);
    item.subMenu = subMenu;
    subMenu.setHeaderTitle(item.title);
    return subMenu;
  }

}
