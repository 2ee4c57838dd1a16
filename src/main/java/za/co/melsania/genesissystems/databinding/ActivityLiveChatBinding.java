/*
 * Binds the activity_live_chat layout's views to final typed fields, using the same
 * inflate-then-bind path. inflate builds the tree and optionally adds it to a parent, then bind
 * looks up nine child views by id before constructing the binding. The root RelativeLayout is
 * stored twice, as the private root and as the public pageMain field, because it is cast rather
 * than searched for. A lookup that returns null ends bind with a NullPointerException naming that
 * view.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import za.co.melsania.genesissystems.R;

public final class ActivityLiveChatBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnAttach;

  @NonNull
  public final ImageButton btnEmoji;

  /**
   * Declared and looked up as a TextView, so the view with this id only needs to be a TextView or
   * a subclass.
   */
  @NonNull
  public final TextView btnNewMessages;

  @NonNull
  public final ImageButton btnSend;

  @NonNull
  public final RecyclerView lstEvents;

  @NonNull
  public final RelativeLayout pageBottom;

  /**
   * Same object as rootView, so pageMain and getRoot() return identical references.
   */
  @NonNull
  public final RelativeLayout pageMain;

  @NonNull
  public final LinearLayout pageTop;

  @NonNull
  public final SwipeRefreshLayout swiperefresh;

  @NonNull
  public final TextInputEditText txtMessage;

  private ActivityLiveChatBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnAttach,
      @NonNull ImageButton btnEmoji, @NonNull TextView btnNewMessages,
      @NonNull ImageButton btnSend, @NonNull RecyclerView lstEvents,
      @NonNull RelativeLayout pageBottom, @NonNull RelativeLayout pageMain,
      @NonNull LinearLayout pageTop, @NonNull SwipeRefreshLayout swiperefresh,
      @NonNull TextInputEditText txtMessage) {
    this.rootView = rootView;
    this.btnAttach = btnAttach;
    this.btnEmoji = btnEmoji;
    this.btnNewMessages = btnNewMessages;
    this.btnSend = btnSend;
    this.lstEvents = lstEvents;
    this.pageBottom = pageBottom;
    this.pageMain = pageMain;
    this.pageTop = pageTop;
    this.swiperefresh = swiperefresh;
    this.txtMessage = txtMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; a non-null parent only shapes the root's LayoutParams, and
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_live_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveChatBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is then reported by resource name.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are missing, the one earliest in this
      // sequence is the one named in the message.
      id = R.id.btnAttach;
      ImageButton btnAttach = ViewBindings.findChildViewById(rootView, id);
      if (btnAttach == null) {
        break missingId;
      }

      id = R.id.btnEmoji;
      ImageButton btnEmoji = ViewBindings.findChildViewById(rootView, id);
      if (btnEmoji == null) {
        break missingId;
      }

      id = R.id.btnNewMessages;
      TextView btnNewMessages = ViewBindings.findChildViewById(rootView, id);
      if (btnNewMessages == null) {
        break missingId;
      }

      id = R.id.btnSend;
      ImageButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.lstEvents;
      RecyclerView lstEvents = ViewBindings.findChildViewById(rootView, id);
      if (lstEvents == null) {
        break missingId;
      }

      id = R.id.pageBottom;
      RelativeLayout pageBottom = ViewBindings.findChildViewById(rootView, id);
      if (pageBottom == null) {
        break missingId;
      }

      // findChildViewById searches only beneath rootView, so the root cannot be found by id and is
      // cast instead. This step has no null check and leaves id unchanged, so pageMain is never
      // the id reported.
      RelativeLayout pageMain = (RelativeLayout) rootView;

      id = R.id.pageTop;
      LinearLayout pageTop = ViewBindings.findChildViewById(rootView, id);
      if (pageTop == null) {
        break missingId;
      }

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (swiperefresh == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextInputEditText txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      // rootView is cast again here for the root argument; it is the same RelativeLayout already
      // held in pageMain.
      return new ActivityLiveChatBinding((RelativeLayout) rootView, btnAttach, btnEmoji,
          btnNewMessages, btnSend, lstEvents, pageBottom, pageMain, pageTop, swiperefresh,
          txtMessage);
    }
    // The message names the first missing id in lookup order, for example
    // "za.co.melsania.genesissystems:id/txtMessage".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
