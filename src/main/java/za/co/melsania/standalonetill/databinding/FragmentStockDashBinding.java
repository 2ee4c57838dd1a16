/*
 * Finds the dashboard views of the fragment_stock_dash layout, five badge TextViews, nine CardView
 * buttons, a top section and an image, and holds them in final fields. Either inflate method
 * creates the tree and passes its root to bind. bind looks up sixteen ids below that root and uses
 * the root itself as main, then builds the instance. Any missing id makes bind throw with that
 * id's name, so every field of a returned instance is non-null and main is the same object getRoot
 * returns.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Only bind creates instances, since the constructor is private, so an instance always has all
 * sixteen child views plus a RelativeLayout root.
 */
public final class FragmentStockDashBinding implements ViewBinding {
  /**
   * Holds the view passed to bind. The public main field refers to the same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView badgeComboPromotions;

  @NonNull
  public final TextView badgePromotions;

  @NonNull
  public final TextView badgeQuick;

  @NonNull
  public final TextView badgeStock;

  @NonNull
  public final TextView badgeVARPromotions;

  @NonNull
  public final CardView btnCPRPromotions;

  @NonNull
  public final CardView btnCageMst;

  @NonNull
  public final CardView btnCategories;

  @NonNull
  public final CardView btnComboPromotions;

  @NonNull
  public final CardView btnQuicks;

  @NonNull
  public final CardView btnReports;

  @NonNull
  public final CardView btnStockList;

  @NonNull
  public final CardView btnVARPromotions;

  @NonNull
  public final CardView btnVariants;

  /**
   * Not a separate child: bind fills this with the root view itself, so it can never be reported
   * as missing.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final LinearLayout pageTop;

  @NonNull
  public final ImageView picMain;

  /**
   * Stores its arguments unchanged. rootView and main arrive as the same reference, and the null
   * checks were done in bind.
   */
  private FragmentStockDashBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView badgeComboPromotions, @NonNull TextView badgePromotions,
      @NonNull TextView badgeQuick, @NonNull TextView badgeStock,
      @NonNull TextView badgeVARPromotions, @NonNull CardView btnCPRPromotions,
      @NonNull CardView btnCageMst, @NonNull CardView btnCategories,
      @NonNull CardView btnComboPromotions, @NonNull CardView btnQuicks,
      @NonNull CardView btnReports, @NonNull CardView btnStockList,
      @NonNull CardView btnVARPromotions, @NonNull CardView btnVariants,
      @NonNull RelativeLayout main, @NonNull LinearLayout pageTop, @NonNull ImageView picMain) {
    this.rootView = rootView;
    this.badgeComboPromotions = badgeComboPromotions;
    this.badgePromotions = badgePromotions;
    this.badgeQuick = badgeQuick;
    this.badgeStock = badgeStock;
    this.badgeVARPromotions = badgeVARPromotions;
    this.btnCPRPromotions = btnCPRPromotions;
    this.btnCageMst = btnCageMst;
    this.btnCategories = btnCategories;
    this.btnComboPromotions = btnComboPromotions;
    this.btnQuicks = btnQuicks;
    this.btnReports = btnReports;
    this.btnStockList = btnStockList;
    this.btnVARPromotions = btnVARPromotions;
    this.btnVariants = btnVariants;
    this.main = main;
    this.pageTop = pageTop;
    this.picMain = picMain;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no LayoutParams are built from the root's layout_ attributes.
   */
  @NonNull
  public static FragmentStockDashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStockDashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root, which bind needs, rather than parent, while still
    // letting parent supply the root's LayoutParams.
    View root = inflater.inflate(R.layout.fragment_stock_dash, parent, false);
    // A true attachToParent needs a non-null parent; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the ids in a fixed order and stops at the first one absent. For example, with
   * badgeQuick and btnReports both missing, only badgeQuick is named.
   */
  @NonNull
  public static FragmentStockDashBinding bind(@NonNull View rootView) {
    // Written before each search so that, after a break, it holds the id that was not found.
    int id;
    // A failed null check breaks out of this labelled block to the throw. Success always ends at
    // the return inside it.
    missingId: {
      id = R.id.badgeComboPromotions;
      // Searches only beneath rootView. A view with this id but of another class throws
      // ClassCastException here.
      TextView badgeComboPromotions = ViewBindings.findChildViewById(rootView, id);
      if (badgeComboPromotions == null) {
        break missingId;
      }

      id = R.id.badgePromotions;
      TextView badgePromotions = ViewBindings.findChildViewById(rootView, id);
      if (badgePromotions == null) {
        break missingId;
      }

      id = R.id.badgeQuick;
      TextView badgeQuick = ViewBindings.findChildViewById(rootView, id);
      if (badgeQuick == null) {
        break missingId;
      }

      id = R.id.badgeStock;
      TextView badgeStock = ViewBindings.findChildViewById(rootView, id);
      if (badgeStock == null) {
        break missingId;
      }

      id = R.id.badgeVARPromotions;
      TextView badgeVARPromotions = ViewBindings.findChildViewById(rootView, id);
      if (badgeVARPromotions == null) {
        break missingId;
      }

      id = R.id.btnCPRPromotions;
      CardView btnCPRPromotions = ViewBindings.findChildViewById(rootView, id);
      if (btnCPRPromotions == null) {
        break missingId;
      }

      id = R.id.btnCageMst;
      CardView btnCageMst = ViewBindings.findChildViewById(rootView, id);
      if (btnCageMst == null) {
        break missingId;
      }

      id = R.id.btnCategories;
      CardView btnCategories = ViewBindings.findChildViewById(rootView, id);
      if (btnCategories == null) {
        break missingId;
      }

      id = R.id.btnComboPromotions;
      CardView btnComboPromotions = ViewBindings.findChildViewById(rootView, id);
      if (btnComboPromotions == null) {
        break missingId;
      }

      id = R.id.btnQuicks;
      CardView btnQuicks = ViewBindings.findChildViewById(rootView, id);
      if (btnQuicks == null) {
        break missingId;
      }

      id = R.id.btnReports;
      CardView btnReports = ViewBindings.findChildViewById(rootView, id);
      if (btnReports == null) {
        break missingId;
      }

      id = R.id.btnStockList;
      CardView btnStockList = ViewBindings.findChildViewById(rootView, id);
      if (btnStockList == null) {
        break missingId;
      }

      id = R.id.btnVARPromotions;
      CardView btnVARPromotions = ViewBindings.findChildViewById(rootView, id);
      if (btnVARPromotions == null) {
        break missingId;
      }

      id = R.id.btnVariants;
      CardView btnVariants = ViewBindings.findChildViewById(rootView, id);
      if (btnVariants == null) {
        break missingId;
      }

      // main is the root itself, not a lookup. A root that is not a RelativeLayout therefore
      // throws ClassCastException here, before pageTop and picMain are searched. This step leaves
      // id unchanged, but nothing breaks out before id is set again.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.pageTop;
      LinearLayout pageTop = ViewBindings.findChildViewById(rootView, id);
      if (pageTop == null) {
        break missingId;
      }

      id = R.id.picMain;
      ImageView picMain = ViewBindings.findChildViewById(rootView, id);
      if (picMain == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed. The cast here repeats the one used for
      // main and gives the same object.
      return new FragmentStockDashBinding((RelativeLayout) rootView, badgeComboPromotions,
          badgePromotions, badgeQuick, badgeStock, badgeVARPromotions, btnCPRPromotions, btnCageMst,
          btnCategories, btnComboPromotions, btnQuicks, btnReports, btnStockList, btnVARPromotions,
          btnVariants, main, pageTop, picMain);
    }
    // Builds a message such as "Missing required view with ID:
    // za.co.melsania.standalonetill:id/picMain". An unknown id throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports failure as a NullPointerException instead of a null return, matching the @NonNull
    // result of bind and both inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
