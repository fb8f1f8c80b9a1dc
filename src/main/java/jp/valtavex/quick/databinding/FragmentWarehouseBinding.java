/*
 * Holds typed references to the 13 child views of the fragment_warehouse layout, whose root is a
 * ConstraintLayout. inflate builds R.layout.fragment_warehouse, optionally adds it to a parent,
 * and then passes the root to bind. bind finds each id in a fixed order and builds the instance
 * only if all are present. Otherwise it throws with the resource name of the first missing id.
 */
package jp.valtavex.quick.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.valtavex.quick.R;

public final class FragmentWarehouseBinding implements ViewBinding {
  /**
   * Set only by the constructor, from the root that bind cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is non-null once bind returns, because bind stops at the first lookup that
   * finds nothing.
   */
  @NonNull
  public final Button btnDeleteLocal;

  @NonNull
  public final Button btnDetail;

  @NonNull
  public final Button btnPublishMercari;

  @NonNull
  public final Button btnPublishPaypay;

  @NonNull
  public final Button btnPublishRakuma;

  @NonNull
  public final Button btnSearch;

  @NonNull
  public final Button btnSortPrice;

  @NonNull
  public final Button btnSortTitle;

  @NonNull
  public final LinearLayout functionButtonLayout;

  @NonNull
  public final LinearLayout indexBar;

  /**
   * Typed as the androidx RecyclerView, so the layout must use that class, or a subclass, for this
   * id. Otherwise the inserted cast in bind throws.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout sortButtonLayout;

  @NonNull
  public final TextView textDashboard;

  /**
   * Private, so instances come only from bind after all 13 lookups succeed. It only copies the
   * references into the final fields.
   */
  private FragmentWarehouseBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDeleteLocal, @NonNull Button btnDetail, @NonNull Button btnPublishMercari,
      @NonNull Button btnPublishPaypay, @NonNull Button btnPublishRakuma, @NonNull Button btnSearch,
      @NonNull Button btnSortPrice, @NonNull Button btnSortTitle,
      @NonNull LinearLayout functionButtonLayout, @NonNull LinearLayout indexBar,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout sortButtonLayout,
      @NonNull TextView textDashboard) {
    this.rootView = rootView;
    this.btnDeleteLocal = btnDeleteLocal;
    this.btnDetail = btnDetail;
    this.btnPublishMercari = btnPublishMercari;
    this.btnPublishPaypay = btnPublishPaypay;
    this.btnPublishRakuma = btnPublishRakuma;
    this.btnSearch = btnSearch;
    this.btnSortPrice = btnSortPrice;
    this.btnSortTitle = btnSortTitle;
    this.functionButtonLayout = functionButtonLayout;
    this.indexBar = indexBar;
    this.recyclerView = recyclerView;
    this.sortButtonLayout = sortButtonLayout;
    this.textDashboard = textDashboard;
  }

  /**
   * Returns the root given to bind, typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root is neither attached anywhere nor given layout parameters by a
   * container.
   */
  @NonNull
  public static FragmentWarehouseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent with a null parent throws NullPointerException from addView. Attaching
   * also happens before bind, so a bind failure leaves the root inside parent.
   */
  @NonNull
  public static FragmentWarehouseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed with false only so the root's layout parameters are built for it. Attaching
    // is left to the addView below.
    View root = inflater.inflate(R.layout.fragment_warehouse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the tree under rootView; it creates nothing. It fails on the first missing id, or
   * with ClassCastException if the root is not a ConstraintLayout.
   */
  @NonNull
  public static FragmentWarehouseBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Each failed lookup breaks out of this block to the shared error path. Falling through to the
    // return means every view was found.
    missingId: {
      // id is updated before every lookup, so after a break it names the failed one. When several
      // views are missing, only the earliest in this order is reported.
      id = R.id.btnDeleteLocal;
      Button btnDeleteLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteLocal == null) {
        break missingId;
      }

      id = R.id.btnDetail;
      Button btnDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnDetail == null) {
        break missingId;
      }

      id = R.id.btnPublishMercari;
      Button btnPublishMercari = ViewBindings.findChildViewById(rootView, id);
      if (btnPublishMercari == null) {
        break missingId;
      }

      id = R.id.btnPublishPaypay;
      Button btnPublishPaypay = ViewBindings.findChildViewById(rootView, id);
      if (btnPublishPaypay == null) {
        break missingId;
      }

      id = R.id.btnPublishRakuma;
      Button btnPublishRakuma = ViewBindings.findChildViewById(rootView, id);
      if (btnPublishRakuma == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btnSortPrice;
      Button btnSortPrice = ViewBindings.findChildViewById(rootView, id);
      if (btnSortPrice == null) {
        break missingId;
      }

      id = R.id.btnSortTitle;
      Button btnSortTitle = ViewBindings.findChildViewById(rootView, id);
      if (btnSortTitle == null) {
        break missingId;
      }

      id = R.id.functionButtonLayout;
      LinearLayout functionButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (functionButtonLayout == null) {
        break missingId;
      }

      id = R.id.indexBar;
      LinearLayout indexBar = ViewBindings.findChildViewById(rootView, id);
      if (indexBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.sortButtonLayout;
      LinearLayout sortButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortButtonLayout == null) {
        break missingId;
      }

      // The field is called textDashboard but the id is text_dashboard. An error message therefore
      // shows the id's snake_case name, not the field name.
      id = R.id.text_dashboard;
      TextView textDashboard = ViewBindings.findChildViewById(rootView, id);
      if (textDashboard == null) {
        break missingId;
      }

      // The root is cast only after all children are found. A wrong root type surfaces here as
      // ClassCastException.
      return new FragmentWarehouseBinding((ConstraintLayout) rootView, btnDeleteLocal, btnDetail,
          btnPublishMercari, btnPublishPaypay, btnPublishRakuma, btnSearch, btnSortPrice,
          btnSortTitle, functionButtonLayout, indexBar, recyclerView, sortButtonLayout,
          textDashboard);
    }
    // After a break, id is the one that was not found, e.g. "jp.valtavex.quick:id/text_dashboard".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
