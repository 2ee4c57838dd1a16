/*
 * Gives typed access to the views of the doc_item_card layout, so callers do not repeat id
 * lookups. Both inflate overloads build the layout and pass its root to bind. bind finds each
 * required child by id and returns a filled binding, or throws naming the first id it could not
 * find. Once built, every field is final and non-null, and getRoot returns the CardView at the top
 * of the tree.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class DocItemCardBinding implements ViewBinding {
/**
 * Kept private and reached only through getRoot, which returns it typed as CardView.
 */
@NonNull
private final CardView rootView;

@NonNull
public final Button btnDelete;

@NonNull
public final Button btnEdit;

@NonNull
public final Button btnPrint;

@NonNull
public final ImageView imgLogo;

@NonNull
public final TextView txtBody;

@NonNull
public final TextView txtBodyEnd;

@NonNull
public final TextView txtBottomLine;

@NonNull
public final TextView txtTitle;

@NonNull
public final LinearLayout vwAction;

@NonNull
public final RelativeLayout vwBody;

/**
 * Private, so instances come only from bind, after every view has been found and checked for null.
 */
private DocItemCardBinding(@NonNull CardView rootView, @NonNull Button btnDelete,
    @NonNull Button btnEdit, @NonNull Button btnPrint, @NonNull ImageView imgLogo,
    @NonNull TextView txtBody, @NonNull TextView txtBodyEnd, @NonNull TextView txtBottomLine,
    @NonNull TextView txtTitle, @NonNull LinearLayout vwAction, @NonNull RelativeLayout vwBody) {
  this.rootView = rootView;
  this.btnDelete = btnDelete;
  this.btnEdit = btnEdit;
  this.btnPrint = btnPrint;
  this.imgLogo = imgLogo;
  this.txtBody = txtBody;
  this.txtBodyEnd = txtBodyEnd;
  this.txtBottomLine = txtBottomLine;
  this.txtTitle = txtTitle;
  this.vwAction = vwAction;
  this.vwBody = vwBody;
}

@Override
@NonNull
public CardView getRoot() {
  return rootView;
}

/**
 * Inflates with no parent, so the root's layout attributes are not resolved against any container.
 */
@NonNull
public static DocItemCardBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static DocItemCardBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // The parent is passed so that layout params are made for the root. Attaching stays false here
  // and is done by hand below, so the inflater returns the root itself, not the parent, and bind
  // gets the right view.
  View root = inflater.inflate(R.layout.doc_item_card, parent, false);
  // When attachToParent is true, parent must be non-null, or addView is called on null.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static DocItemCardBinding bind(@NonNull View rootView) {
  // id always holds the last id tried, so after a break it names the view that was missing.
  int id;
  // Each lookup leaves this block at the first null, and success returns from inside it, so
  // reaching the code after the block means a required view was absent. If btnEdit and txtTitle
  // are both missing, only btnEdit is reported, because it is searched first.
  missingId: {
    id = R.id.btnDelete;
    Button btnDelete = ViewBindings.findChildViewById(rootView, id);
    if (btnDelete == null) {
      break missingId;
    }

    id = R.id.btnEdit;
    Button btnEdit = ViewBindings.findChildViewById(rootView, id);
    if (btnEdit == null) {
      break missingId;
    }

    id = R.id.btnPrint;
    Button btnPrint = ViewBindings.findChildViewById(rootView, id);
    if (btnPrint == null) {
      break missingId;
    }

    id = R.id.imgLogo;
    ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
    if (imgLogo == null) {
      break missingId;
    }

    id = R.id.txtBody;
    TextView txtBody = ViewBindings.findChildViewById(rootView, id);
    if (txtBody == null) {
      break missingId;
    }

    id = R.id.txtBodyEnd;
    TextView txtBodyEnd = ViewBindings.findChildViewById(rootView, id);
    if (txtBodyEnd == null) {
      break missingId;
    }

    id = R.id.txtBottomLine;
    TextView txtBottomLine = ViewBindings.findChildViewById(rootView, id);
    if (txtBottomLine == null) {
      break missingId;
    }

    id = R.id.txtTitle;
    TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
    if (txtTitle == null) {
      break missingId;
    }

    id = R.id.vwAction;
    LinearLayout vwAction = ViewBindings.findChildViewById(rootView, id);
    if (vwAction == null) {
      break missingId;
    }

    id = R.id.vwBody;
    RelativeLayout vwBody = ViewBindings.findChildViewById(rootView, id);
    if (vwBody == null) {
      break missingId;
    }

    // Throws ClassCastException if the root of the bound view is not a CardView.
    return new DocItemCardBinding((CardView) rootView, btnDelete, btnEdit, btnPrint, imgLogo,
        txtBody, txtBodyEnd, txtBottomLine, txtTitle, vwAction, vwBody);
  }
  // getResourceName gives the full package:id/name form, for example ending in id/btnEdit, which
  // goes into the message.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
