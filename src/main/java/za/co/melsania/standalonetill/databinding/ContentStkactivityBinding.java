/*
 * Gives typed access to the FragmentContainerView held in the content_stkactivity layout under a
 * ConstraintLayout root. Both inflate overloads create the view tree and delegate to bind. bind
 * resolves the container by id and either throws a NullPointerException carrying the id's resource
 * name or builds an instance holding the root and the container. The root is exposed only through
 * getRoot.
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

public final class ContentStkactivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Always set, since the constructor is private and bind reaches it only after this lookup
   * succeeds.
   */
  @NonNull
  public final FragmentContainerView navHostFragmentContentStkactivity;

  private ContentStkactivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView navHostFragmentContentStkactivity) {
    this.rootView = rootView;
    this.navHostFragmentContentStkactivity = navHostFragmentContentStkactivity;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentStkactivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentStkactivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout root. If attachToParent is
    // true, parent must not be null, since the next line adds the view to it.
    View root = inflater.inflate(R.layout.content_stkactivity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentStkactivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the child view that is missing.
    int id;
    missingId: {
      id = R.id.nav_host_fragment_content_stkactivity;
      FragmentContainerView navHostFragmentContentStkactivity = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragmentContentStkactivity == null) {
        break missingId;
      }

      // The root is cast here, so a layout whose top view is not a ConstraintLayout fails with
      // ClassCastException rather than the missing-view message.
      return new ContentStkactivityBinding((ConstraintLayout) rootView,
          navHostFragmentContentStkactivity);
    }
    // On the break path, id still holds R.id.nav_host_fragment_content_stkactivity, so the message
    // ends with that id's resource name, of the form
    // package:id/nav_host_fragment_content_stkactivity.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
