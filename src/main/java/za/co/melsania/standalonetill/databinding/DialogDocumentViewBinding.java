/*
 * Binds the dialog_document_view layout to two buttons, an ImageView and two TextViews as typed
 * fields. The inflate overloads inflate that layout and pass its root to bind. bind looks the
 * children up by id one at a time and throws with the resource name of the first one absent. A
 * binding is only created once all five are found, so none of its fields holds null.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

/**
 * Created only by bind through the private constructor, so each field refers to a view found under
 * the bound root.
 */
public final class DialogDocumentViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button button2;

  @NonNull
  public final ImageView imgThump;

  @NonNull
  public final TextView txtDesc;

  @NonNull
  public final TextView txtSub;

  private DialogDocumentViewBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Button button2, @NonNull ImageView imgThump, @NonNull TextView txtDesc,
      @NonNull TextView txtSub) {
    this.rootView = rootView;
    this.button = button;
    this.button2 = button2;
    this.imgThump = imgThump;
    this.txtDesc = txtDesc;
    this.txtSub = txtSub;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent; the root is returned unattached and without parent layout params.
   */
  @NonNull
  public static DialogDocumentViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is added to parent before bind runs, so a failed bind leaves it attached. A null
   * parent with attachToParent true fails at addView.
   */
  @NonNull
  public static DialogDocumentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_document_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order of lookups is button, button2, imgThump, txtDesc, txtSub. If imgThump and txtSub
   * were both absent, only imgThump is reported.
   */
  @NonNull
  public static DialogDocumentViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.imgThump;
      ImageView imgThump = ViewBindings.findChildViewById(rootView, id);
      if (imgThump == null) {
        break missingId;
      }

      id = R.id.txtDesc;
      TextView txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      id = R.id.txtSub;
      TextView txtSub = ViewBindings.findChildViewById(rootView, id);
      if (txtSub == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise ClassCastException is thrown here.
      return new DialogDocumentViewBinding((LinearLayout) rootView, button, button2, imgThump,
          txtDesc, txtSub);
    }
    // getResourceName converts the failed id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
