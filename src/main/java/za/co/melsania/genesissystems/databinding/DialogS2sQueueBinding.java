/*
 * Binds the dialog_s2s_queue layout, exposing its LinearLayout root as dback, a Button, a
 * RelativeLayout header, a message TextView and a Spinner. inflate builds the tree and calls bind,
 * which resolves the four id-based children in order. It throws a NullPointerException naming the
 * first missing one. The resulting binding holds only final references and no other state.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;

public final class DialogS2sQueueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final TextView message;

  @NonNull
  public final Spinner spS2SQueue;

  private DialogS2sQueueBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull LinearLayout dback, @NonNull RelativeLayout dlgHeader, @NonNull TextView message,
      @NonNull Spinner spS2SQueue) {
    this.rootView = rootView;
    this.button = button;
    this.dback = dback;
    this.dlgHeader = dlgHeader;
    this.message = message;
    this.spS2SQueue = spS2SQueue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogS2sQueueBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching: the root comes back detached, and the layout parameters of its
    // top element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogS2sQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so bind receives the layout's root even when a parent is given; a
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_s2s_queue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogS2sQueueBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // Taken from the root by cast rather than by id, so it is never the id named in a failure.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.spS2SQueue;
      Spinner spS2SQueue = ViewBindings.findChildViewById(rootView, id);
      if (spS2SQueue == null) {
        break missingId;
      }

      return new DialogS2sQueueBinding((LinearLayout) rootView, button, dback, dlgHeader, message,
          spS2SQueue);
    }
    // Reached only through a break, with id still holding the lookup that returned null, for
    // example R.id.spS2SQueue if only the Spinner is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
