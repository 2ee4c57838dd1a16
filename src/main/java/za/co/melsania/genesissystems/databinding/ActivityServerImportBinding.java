package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import za.co.melsania.genesissystems.R;

/**
 * The Class ActivityServerImportBinding.
 */
public final class ActivityServerImportBinding implements ViewBinding {

	/** The root view. */
	@NonNull
	private final ConstraintLayout rootView;

	/** The btn power. */
	@NonNull
	public final ImageView btnPower;

	/** The btn refresh. */
	@NonNull
	public final FloatingActionButton btnRefresh;

	/** The card content. */
	@NonNull
	public final CardView cardContent;

	/** The header background. */
	@NonNull
	public final View headerBackground;

	/** The lbl info. */
	@NonNull
	public final TextView lblInfo;

	/** The lbl sub title. */
	@NonNull
	public final TextView lblSubTitle;

	/** The txt header. */
	@NonNull
	public final TextView txtHeader;

	/** The vw access. */
	@NonNull
	public final TextView vwAccess;

	/** The vw accounts. */
	@NonNull
	public final TextView vwAccounts;

	/** The vw company. */
	@NonNull
	public final TextView vwCompany;

	/** The vw others. */
	@NonNull
	public final TextView vwOthers;

	/** The vw stocks. */
	@NonNull
	public final TextView vwStocks;

	/** The vw users. */
	@NonNull
	public final TextView vwUsers;

	/**
	 * Instantiates a new activity server import binding.
	 *
	 * @param rootView         the root view
	 * @param btnPower         the btn power
	 * @param btnRefresh       the btn refresh
	 * @param cardContent      the card content
	 * @param headerBackground the header background
	 * @param lblInfo          the lbl info
	 * @param lblSubTitle      the lbl sub title
	 * @param txtHeader        the txt header
	 * @param vwAccess         the vw access
	 * @param vwAccounts       the vw accounts
	 * @param vwCompany        the vw company
	 * @param vwOthers         the vw others
	 * @param vwStocks         the vw stocks
	 * @param vwUsers          the vw users
	 */
	private ActivityServerImportBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnPower,
			@NonNull FloatingActionButton btnRefresh, @NonNull CardView cardContent, @NonNull View headerBackground,
			@NonNull TextView lblInfo, @NonNull TextView lblSubTitle, @NonNull TextView txtHeader,
			@NonNull TextView vwAccess, @NonNull TextView vwAccounts, @NonNull TextView vwCompany,
			@NonNull TextView vwOthers, @NonNull TextView vwStocks, @NonNull TextView vwUsers) {
		// Only bind calls this private constructor, after all thirteen lookups succeed, so every
		// field is non-null. There is no separate field for the root beyond rootView.
		this.rootView = rootView;
		this.btnPower = btnPower;
		this.btnRefresh = btnRefresh;
		this.cardContent = cardContent;
		this.headerBackground = headerBackground;
		this.lblInfo = lblInfo;
		this.lblSubTitle = lblSubTitle;
		this.txtHeader = txtHeader;
		this.vwAccess = vwAccess;
		this.vwAccounts = vwAccounts;
		this.vwCompany = vwCompany;
		this.vwOthers = vwOthers;
		this.vwStocks = vwStocks;
		this.vwUsers = vwUsers;
	}

	/**
	 * Gets the root.
	 *
	 * @return the root
	 */
	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		// Returns the ConstraintLayout root, the view to hand to setContentView.
		return rootView;
	}

	/**
	 * Inflate.
	 *
	 * @param inflater the inflater
	 * @return the activity server import binding
	 */
	@NonNull
	public static ActivityServerImportBinding inflate(@NonNull LayoutInflater inflater) {
		// Without a parent the root gets no container layout parameters and stays detached until
		// the caller adds it.
		return inflate(inflater, null, false);
	}

	/**
	 * Inflate.
	 *
	 * @param inflater the inflater
	 * @param parent   the parent
	 * @param attachToParent the attach parent
	 * @return the activity server import binding
	 */
	@NonNull
	public static ActivityServerImportBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// attachToRoot is false so the result is the layout root, not the parent. A given parent
		// only supplies layout parameters.
		View root = inflater.inflate(R.layout.activity_server_import, parent, false);
		if (attachToParent) {
			// Needs a non-null parent when attachToParent is true, otherwise this throws
			// NullPointerException.
			parent.addView(root);
		}
		return bind(root);
	}

	/**
	 * Binds the views.
	 *
	 * @param rootView the root view
	 * @return the activity server import binding
	 */
	@NonNull
	public static ActivityServerImportBinding bind(@NonNull View rootView) {
		// Keeps the ID of the lookup in progress so the error after a break names the view that
		// was absent.
		int id;
		// A break skips the return. Lookups run in a fixed order and stop at the first missing
		// child, so only that one is reported.
		missingId:
		{
			id = R.id.btnPower;
			ImageView btnPower = ViewBindings.findChildViewById(rootView, id);
			if (btnPower == null) {
				break missingId;
			}

			id = R.id.btnRefresh;
			FloatingActionButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
			if (btnRefresh == null) {
				break missingId;
			}

			id = R.id.cardContent;
			CardView cardContent = ViewBindings.findChildViewById(rootView, id);
			if (cardContent == null) {
				break missingId;
			}

			id = R.id.headerBackground;
			// Declared as a plain View, so any widget with this ID satisfies the lookup. The other
			// lookups fail with ClassCastException on a type mismatch.
			View headerBackground = ViewBindings.findChildViewById(rootView, id);
			if (headerBackground == null) {
				break missingId;
			}

			id = R.id.lblInfo;
			TextView lblInfo = ViewBindings.findChildViewById(rootView, id);
			if (lblInfo == null) {
				break missingId;
			}

			id = R.id.lblSubTitle;
			TextView lblSubTitle = ViewBindings.findChildViewById(rootView, id);
			if (lblSubTitle == null) {
				break missingId;
			}

			id = R.id.txtHeader;
			TextView txtHeader = ViewBindings.findChildViewById(rootView, id);
			if (txtHeader == null) {
				break missingId;
			}

			id = R.id.vwAccess;
			TextView vwAccess = ViewBindings.findChildViewById(rootView, id);
			if (vwAccess == null) {
				break missingId;
			}

			id = R.id.vwAccounts;
			TextView vwAccounts = ViewBindings.findChildViewById(rootView, id);
			if (vwAccounts == null) {
				break missingId;
			}

			id = R.id.vwCompany;
			TextView vwCompany = ViewBindings.findChildViewById(rootView, id);
			if (vwCompany == null) {
				break missingId;
			}

			id = R.id.vwOthers;
			TextView vwOthers = ViewBindings.findChildViewById(rootView, id);
			if (vwOthers == null) {
				break missingId;
			}

			id = R.id.vwStocks;
			TextView vwStocks = ViewBindings.findChildViewById(rootView, id);
			if (vwStocks == null) {
				break missingId;
			}

			id = R.id.vwUsers;
			TextView vwUsers = ViewBindings.findChildViewById(rootView, id);
			if (vwUsers == null) {
				break missingId;
			}

			// Throws ClassCastException if the root is not a ConstraintLayout, even when every
			// child was found.
			return new ActivityServerImportBinding((ConstraintLayout) rootView, btnPower, btnRefresh, cardContent,
					headerBackground, lblInfo, lblSubTitle, txtHeader, vwAccess, vwAccounts, vwCompany, vwOthers,
					vwStocks, vwUsers);
		}
		// getResourceName turns the numeric ID into its "package:type/entry" name for the message.
		String missingId = rootView.getResources().getResourceName(id);
		// A missing required child surfaces as NullPointerException carrying that name.
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
