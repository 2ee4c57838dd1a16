/*
 * Binds the dialog_delivery_jobs_menu layout to typed fields for two buttons and a TextView.
 * Either inflate overload inflates that layout and hands the root to bind. bind finds the three
 * children by id, or throws naming the first it could not find. A returned binding holds all three
 * views.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class DialogDeliveryJobsMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNewInvoiceJob;

  @NonNull
  public final Button btnNewOrderJob;

  @NonNull
  public final TextView message;

  private DialogDeliveryJobsMenuBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnNewInvoiceJob, @NonNull Button btnNewOrderJob,
      @NonNull TextView message) {
    this.rootView = rootView;
    this.btnNewInvoiceJob = btnNewInvoiceJob;
    this.btnNewOrderJob = btnNewOrderJob;
    this.message = message;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root is returned unattached, with no parent to supply layout params.
   */
  @NonNull
  public static DialogDeliveryJobsMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done by addView after a non-attaching inflate, so attachToParent true requires a
   * non-null parent. The root is already in parent if bind then throws.
   */
  @NonNull
  public static DialogDeliveryJobsMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_delivery_jobs_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The two buttons are checked before message. If btnNewOrderJob is absent, message is never
   * searched for and the exception names btnNewOrderJob.
   */
  @NonNull
  public static DialogDeliveryJobsMenuBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      id = R.id.btnNewInvoiceJob;
      Button btnNewInvoiceJob = ViewBindings.findChildViewById(rootView, id);
      if (btnNewInvoiceJob == null) {
        break missingId;
      }

      id = R.id.btnNewOrderJob;
      Button btnNewOrderJob = ViewBindings.findChildViewById(rootView, id);
      if (btnNewOrderJob == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new DialogDeliveryJobsMenuBinding((LinearLayout) rootView, btnNewInvoiceJob,
          btnNewOrderJob, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
