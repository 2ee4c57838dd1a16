/*
 * Gives callers typed references to the views of the dialog_s2s_reg layout, so they never look
 * views up by ID themselves. Either inflate overload builds the view tree and hands its root to
 * bind. bind finds each required child once and stops at the first one that is absent. It then
 * passes the full set to the private constructor, and getRoot returns the top LinearLayout for use
 * as the dialog's content view.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;

/**
 * @noinspection unused
 */
public final class DialogS2sRegBinding implements ViewBinding {
  /**
   * Top of the inflated tree, reachable from outside only through getRoot; bind stores the same
   * object in dback as well.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOpen;

  @NonNull
  public final Button btnPrint;

  @NonNull
  public final Button btnRetransmit;

  /**
   * Never looked up by ID: bind casts the root view itself to LinearLayout, so dback and getRoot
   * always return the same instance.
   */
  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final ScrollView dlgBody;

  @NonNull
  public final ImageView dvIMG;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView messageTimer;

  @NonNull
  public final LinearLayout pro;

  /**
   * Only bind calls this, and only after every lookup returned non-null, which is what lets the
   * public fields carry NonNull.
   */
  private DialogS2sRegBinding(@NonNull LinearLayout rootView, @NonNull Button btnOpen,
                              @NonNull Button btnPrint, @NonNull Button btnRetransmit,
                              @NonNull LinearLayout dback, @NonNull ScrollView dlgBody,
                              @NonNull ImageView dvIMG, @NonNull TextView message,
                              @NonNull TextView messageTimer, @NonNull LinearLayout pro) {
    this.rootView = rootView;
    this.btnOpen = btnOpen;
    this.btnPrint = btnPrint;
    this.btnRetransmit = btnRetransmit;
    this.dback = dback;
    this.dlgBody = dlgBody;
    this.dvIMG = dvIMG;
    this.message = message;
    this.messageTimer = messageTimer;
    this.pro = pro;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogS2sRegBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogS2sRegBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested, so the parent only
    // supplies layout parameters and the value returned is the layout's own root, which bind
    // needs; attaching is then done by hand below. Passing attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.dialog_s2s_reg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogS2sRegBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that, after a break, it still holds the ID of the view that
    // could not be found.
    int id;
    missingId: {
      id = R.id.btnOpen;
      Button btnOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnOpen == null) {
        break missingId;
      }

      id = R.id.btnPrint;
      Button btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.btnRetransmit;
      Button btnRetransmit = ViewBindings.findChildViewById(rootView, id);
      if (btnRetransmit == null) {
        break missingId;
      }

      // The layout's root must itself be a LinearLayout or this cast throws ClassCastException; id
      // is left unchanged because nothing is searched for here.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.dlgBody;
      ScrollView dlgBody = ViewBindings.findChildViewById(rootView, id);
      if (dlgBody == null) {
        break missingId;
      }

      id = R.id.dvIMG;
      ImageView dvIMG = ViewBindings.findChildViewById(rootView, id);
      if (dvIMG == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.message_timer;
      TextView messageTimer = ViewBindings.findChildViewById(rootView, id);
      if (messageTimer == null) {
        break missingId;
      }

      id = R.id.pro;
      LinearLayout pro = ViewBindings.findChildViewById(rootView, id);
      if (pro == null) {
        break missingId;
      }

      return new DialogS2sRegBinding((LinearLayout) rootView, btnOpen, btnPrint, btnRetransmit,
          dback, dlgBody, dvIMG, message, messageTimer, pro);
    }
    // Reached only through a break, so only the first absent view is reported. Example: a layout
    // without message_timer leaves id at R.id.message_timer, and the exception text ends with the
    // resource name id/message_timer in the package:type/entry form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
