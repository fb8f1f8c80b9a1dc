/*
 * Gives typed access to the eleven views of a screen that holds a RecyclerView and six buttons,
 * rooted at a ConstraintLayout. inflate creates the tree and passes its root to bind, which checks
 * each id in turn and either returns a binding whose fields all point into that tree or throws
 * naming the first absent id.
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

public final class FragmentPaypayfleamarketBinding implements ViewBinding {
  /**
   * getRoot exposes this as a ConstraintLayout; bind casts the supplied root to that type only
   * after all eleven lookups succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDeleteLocal;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final Button btnSortPrice;

  @NonNull
  public final Button btnSortStatus;

  @NonNull
  public final Button btnSortTitle;

  @NonNull
  public final Button btnWarehouse;

  @NonNull
  public final LinearLayout functionButtonLayout;

  @NonNull
  public final LinearLayout indexBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout sortButtonLayout;

  /**
   * Bound to the id text_dashboard, the only id in this class whose name differs from its field,
   * so search the layout for that id rather than for the field name.
   */
  @NonNull
  public final TextView textDashboard;

  /**
   * Private, reached only from bind after each argument was found; the parameter order must match
   * the argument order in that call.
   */
  private FragmentPaypayfleamarketBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDeleteLocal, @NonNull Button btnRefresh, @NonNull Button btnSortPrice,
      @NonNull Button btnSortStatus, @NonNull Button btnSortTitle, @NonNull Button btnWarehouse,
      @NonNull LinearLayout functionButtonLayout, @NonNull LinearLayout indexBar,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout sortButtonLayout,
      @NonNull TextView textDashboard) {
    this.rootView = rootView;
    this.btnDeleteLocal = btnDeleteLocal;
    this.btnRefresh = btnRefresh;
    this.btnSortPrice = btnSortPrice;
    this.btnSortStatus = btnSortStatus;
    this.btnSortTitle = btnSortTitle;
    this.btnWarehouse = btnWarehouse;
    this.functionButtonLayout = functionButtonLayout;
    this.indexBar = indexBar;
    this.recyclerView = recyclerView;
    this.sortButtonLayout = sortButtonLayout;
    this.textDashboard = textDashboard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaypayfleamarketBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a tree with no parent, so root attributes that need a parent's layout params are not
    // applied yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaypayfleamarketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater, which would return the parent instead of the new
    // root; it is done below by hand.
    View root = inflater.inflate(R.layout.fragment_paypayfleamarket, parent, false);
    // A true flag with a null parent fails at addView; the root is added before bind runs, so it
    // stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups go in id-name order, btnDeleteLocal first and text_dashboard last, and id always holds
   * the id last tried, so the first missing id in that order is the one reported.
   */
  @NonNull
  public static FragmentPaypayfleamarketBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnDeleteLocal;
      Button btnDeleteLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteLocal == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btnSortPrice;
      Button btnSortPrice = ViewBindings.findChildViewById(rootView, id);
      if (btnSortPrice == null) {
        break missingId;
      }

      id = R.id.btnSortStatus;
      Button btnSortStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnSortStatus == null) {
        break missingId;
      }

      id = R.id.btnSortTitle;
      Button btnSortTitle = ViewBindings.findChildViewById(rootView, id);
      if (btnSortTitle == null) {
        break missingId;
      }

      id = R.id.btnWarehouse;
      Button btnWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (btnWarehouse == null) {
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

      id = R.id.text_dashboard;
      TextView textDashboard = ViewBindings.findChildViewById(rootView, id);
      if (textDashboard == null) {
        break missingId;
      }

      // The cast runs only once every child is found, so a wrong root type surfaces as
      // ClassCastException rather than as a missing-id error.
      return new FragmentPaypayfleamarketBinding((ConstraintLayout) rootView, btnDeleteLocal,
          btnRefresh, btnSortPrice, btnSortStatus, btnSortTitle, btnWarehouse, functionButtonLayout,
          indexBar, recyclerView, sortButtonLayout, textDashboard);
    }
    // Reached only after a break, when id holds the first of the eleven ids not found. For
    // example, if only the index bar is absent the message reads "Missing required view with ID:
    // jp.valtavex.quick:id/indexBar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
