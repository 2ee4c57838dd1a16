/*
 * Gives typed access to the one FragmentContainerView in the content_accounts layout, whose root
 * must be a ConstraintLayout. inflate builds the views and calls bind, which finds the container
 * by id and throws a NullPointerException naming that id when it is absent. Otherwise the private
 * constructor stores the root and the container, and getRoot returns the root.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class ContentAccountsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Non-null in every instance, because bind checks it before calling the constructor.
   */
  @NonNull
  public final FragmentContainerView navHostFragmentContentAccounts;

  private ContentAccountsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView navHostFragmentContentAccounts) {
    this.rootView = rootView;
    this.navHostFragmentContentAccounts = navHostFragmentContentAccounts;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind casts. Attaching,
    // when asked for, happens on the next line and needs a non-null parent.
    View root = inflater.inflate(R.layout.content_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentAccountsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the child view that is missing.
    int id;
    missingId: {
      id = R.id.nav_host_fragment_content_accounts;
      FragmentContainerView navHostFragmentContentAccounts = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragmentContentAccounts == null) {
        break missingId;
      }

      // With a single lookup, reaching this line means the container exists. The cast still throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new ContentAccountsBinding((ConstraintLayout) rootView,
          navHostFragmentContentAccounts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
