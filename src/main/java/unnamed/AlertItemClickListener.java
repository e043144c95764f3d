package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertController;

// Forwards list item clicks to the dialog's click listener and closes the dialog unless it is single-choice.
public class AlertItemClickListener implements AdapterView.OnItemClickListener {
  public final AlertController.b mBuilder;
  public final AlertController mAlert;
  public AlertItemClickListener(
          AlertController.b builder,
          AlertController alert) {
    mBuilder = builder;
    mAlert = alert;
  }

  @Override
  public void onItemClick(
          AdapterView<?> parent, View v, int which, long id) {
    // The listener is always called first, with the clicked position as which; dismissal follows
    // only when the flag is false.
    mBuilder.r.onClick(mAlert.b, which);
    if (!mBuilder.x) {
      mAlert.b.dismiss();
    }
  }
}
