package za.co.melsania.genesissystems.databinding;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

/**
 * The Class ActivitySelectUserBinding.
 */
public final class ActivitySelectUserBinding implements ViewBinding {

	/** The root view. */
	@NonNull
	private final RelativeLayout rootView;

	/** The empty form. */
	@NonNull
	public final RelativeLayout EmptyForm;

	/** The btn power. */
	@NonNull
	public final ImageView btnPower;

	/** The btn reset. */
	@NonNull
	public final Button btnReset;

	/** The edt words. */
	@NonNull
	public final NoImeEditText edtWords;

	/** The img empty. */
	@NonNull
	public final ImageView imgEmpty;

	/** The lbl notes. */
	@NonNull
	public final TextView lblNotes;

	/** The lst events. */
	@NonNull
	public final RecyclerView lstEvents;

	/** The main. */
	@NonNull
	public final RelativeLayout main;

	/** The page bottom. */
	@NonNull
	public final RelativeLayout pageBottom;

	/** The page pager. */
	@NonNull
	public final LinearLayout pagePager;

	/** The page search. */
	@NonNull
	public final LinearLayout pageSearch;

	/** The swiperefresh. */
	@NonNull
	public final SwipeRefreshLayout swiperefresh;

	/** The txt empty. */
	@NonNull
	public final TextView txtEmpty;

	/** The txt footer. */
	@NonNull
	public final TextView txtFooter;

	/** The txt header. */
	@NonNull
	public final TextView txtHeader;

	/**
	 * Instantiates a new activity select user binding.
	 *
	 * @param rootView      the root view
	 * @param EmptyForm     the empty form
	 * @param btnPower      the btn power
	 * @param btnReset      the btn reset
	 * @param edtWords      the edt words
	 * @param imgEmpty      the img empty
	 * @param lblNotes      the lbl notes
	 * @param lstEvents     the lst events
	 * @param main          the main
	 * @param pageBottom    the page bottom
	 * @param pagePager     the page pager
	 * @param pageSearch    the page search
	 * @param swiperefresh  the swiperefresh
	 * @param txtEmpty      the txt empty
	 * @param txtFooter     the txt footer
	 * @param txtHeader     the txt header
	 */
	private ActivitySelectUserBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout EmptyForm,
			@NonNull ImageView btnPower, @NonNull Button btnReset, @NonNull NoImeEditText edtWords,
			@NonNull ImageView imgEmpty, @NonNull TextView lblNotes, @NonNull RecyclerView lstEvents,
			@NonNull RelativeLayout main, @NonNull RelativeLayout pageBottom, @NonNull LinearLayout pagePager,
			@NonNull LinearLayout pageSearch, @NonNull SwipeRefreshLayout swiperefresh, @NonNull TextView txtEmpty,
			@NonNull TextView txtFooter, @NonNull TextView txtHeader) {
		// Only bind calls this private constructor, and only after every lookup has succeeded, so
		// no field is ever null. rootView and main refer to the same RelativeLayout.
		this.rootView = rootView;
		this.EmptyForm = EmptyForm;
		this.btnPower = btnPower;
		this.btnReset = btnReset;
		this.edtWords = edtWords;
		this.imgEmpty = imgEmpty;
		this.lblNotes = lblNotes;
		this.lstEvents = lstEvents;
		this.main = main;
		this.pageBottom = pageBottom;
		this.pagePager = pagePager;
		this.pageSearch = pageSearch;
		this.swiperefresh = swiperefresh;
		this.txtEmpty = txtEmpty;
		this.txtFooter = txtFooter;
		this.txtHeader = txtHeader;
	}

	/**
	 * Gets the root.
	 *
	 * @return the root
	 */
	@Override
	@NonNull
	public RelativeLayout getRoot() {
		// Returns the layout root, the same object as main, for setContentView or for adding to a
		// container.
		return rootView;
	}

	/**
	 * Inflate.
	 *
	 * @param inflater the inflater
	 * @return the activity select user binding
	 */
	@NonNull
	public static ActivitySelectUserBinding inflate(@NonNull LayoutInflater inflater) {
		// No parent and no attaching, so the root has no container layout parameters until the
		// caller adds it somewhere.
		return inflate(inflater, null, false);
	}

	/**
	 * Inflate.
	 *
	 * @param inflater the inflater
	 * @param parent   the parent
	 * @param attachToParent the attach parent
	 * @return the activity select user binding
	 */
	@NonNull
	public static ActivitySelectUserBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// attachToRoot is always false so the returned view is the layout root, not the parent. A
		// given parent only supplies layout parameters.
		View root = inflater.inflate(R.layout.activity_select_user, parent, false);
		if (attachToParent) {
			// attachToParent true needs a non-null parent. Passing null with true throws
			// NullPointerException at this call.
			parent.addView(root);
		}
		return bind(root);
	}

	/**
	 * Binds the views.
	 *
	 * @param rootView the root view
	 * @return the activity select user binding
	 */
	@NonNull
	public static ActivitySelectUserBinding bind(@NonNull View rootView) {
		// Tracks the ID of the current lookup, so a break leaves it pointing at the missing view.
		int id;
		// A break skips the return and falls through to the throw. Views are checked in a fixed
		// order and the first missing one stops the search, so later gaps go unreported.
		missingId:
		{
			id = R.id.EmptyForm;
			// Searches the descendants of rootView. A match of the wrong widget type throws
			// ClassCastException at this assignment instead of breaking.
			RelativeLayout EmptyForm = ViewBindings.findChildViewById(rootView, id);
			if (EmptyForm == null) {
				break missingId;
			}

			id = R.id.btnPower;
			ImageView btnPower = ViewBindings.findChildViewById(rootView, id);
			if (btnPower == null) {
				break missingId;
			}

			id = R.id.btnReset;
			Button btnReset = ViewBindings.findChildViewById(rootView, id);
			if (btnReset == null) {
				break missingId;
			}

			id = R.id.edtWords;
			NoImeEditText edtWords = ViewBindings.findChildViewById(rootView, id);
			if (edtWords == null) {
				break missingId;
			}

			id = R.id.imgEmpty;
			ImageView imgEmpty = ViewBindings.findChildViewById(rootView, id);
			if (imgEmpty == null) {
				break missingId;
			}

			id = R.id.lblNotes;
			TextView lblNotes = ViewBindings.findChildViewById(rootView, id);
			if (lblNotes == null) {
				break missingId;
			}

			id = R.id.lstEvents;
			RecyclerView lstEvents = ViewBindings.findChildViewById(rootView, id);
			if (lstEvents == null) {
				break missingId;
			}

			// main is the root itself and cannot be missing. A root that is not a RelativeLayout
			// makes this cast throw ClassCastException.
			RelativeLayout main = (RelativeLayout) rootView;

			id = R.id.pageBottom;
			RelativeLayout pageBottom = ViewBindings.findChildViewById(rootView, id);
			if (pageBottom == null) {
				break missingId;
			}

			id = R.id.pagePager;
			LinearLayout pagePager = ViewBindings.findChildViewById(rootView, id);
			if (pagePager == null) {
				break missingId;
			}

			id = R.id.pageSearch;
			LinearLayout pageSearch = ViewBindings.findChildViewById(rootView, id);
			if (pageSearch == null) {
				break missingId;
			}

			id = R.id.swiperefresh;
			SwipeRefreshLayout swiperefresh = ViewBindings.findChildViewById(rootView, id);
			if (swiperefresh == null) {
				break missingId;
			}

			id = R.id.txtEmpty;
			TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
			if (txtEmpty == null) {
				break missingId;
			}

			id = R.id.txtFooter;
			TextView txtFooter = ViewBindings.findChildViewById(rootView, id);
			if (txtFooter == null) {
				break missingId;
			}

			id = R.id.txtHeader;
			TextView txtHeader = ViewBindings.findChildViewById(rootView, id);
			if (txtHeader == null) {
				break missingId;
			}

			return new ActivitySelectUserBinding((RelativeLayout) rootView, EmptyForm, btnPower, btnReset, edtWords,
					imgEmpty, lblNotes, lstEvents, main, pageBottom, pagePager, pageSearch, swiperefresh, txtEmpty,
					txtFooter, txtHeader);
		}
		// getResourceName turns the numeric ID into its "package:type/entry" name for the message.
		String missingId = rootView.getResources().getResourceName(id);
		// A missing required child is reported as NullPointerException with that name.
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
