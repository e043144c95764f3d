/*
 * Keeps the owner's dropdown popup list selection visible after the spinner picks a real item.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/** {@link AdapterView.OnItemSelectedListener} to control the dropdown popup's state */
public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

  public final SpinnerWidget owner;

  public SpinnerSelectionListener(SpinnerWidget s) {
    this.owner = s;
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {}

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Skipped for INVALID_POSITION or when the owner has no popup yet.
    if (position != AdapterView.INVALID_POSITION && owner.dropDownPopup != null) {
      owner.dropDownPopup.setListSelectionHidden(false);
    }
  }
}
