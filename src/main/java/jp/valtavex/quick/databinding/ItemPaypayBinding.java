/*
 * Holds typed references to the seven child views of the item_paypay layout under its
 * ConstraintLayout root. inflate builds R.layout.item_paypay and passes the root to bind. bind
 * checks each id in order and either returns a fully populated instance or throws, naming the
 * first missing id.
 */
package jp.valtavex.quick.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.valtavex.quick.R;

public final class ItemPaypayBinding implements ViewBinding {
  /**
   * Set only through bind, which casts the root to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView indextime;

  /**
   * Bound from the id item_id, so errors for this view show item_id rather than the field name.
   */
  @NonNull
  public final TextView itemId;

  @NonNull
  public final TextView price;

  /**
   * Typed as plain View, so the layout may use any view class for selectedOverlay without a cast
   * failure.
   */
  @NonNull
  public final View selectedOverlay;

  @NonNull
  public final TextView shipping;

  @NonNull
  public final TextView title;

  /**
   * Private, so only bind, after checking all seven lookups, can create an instance.
   */
  private ItemPaypayBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull TextView indextime, @NonNull TextView itemId, @NonNull TextView price,
      @NonNull View selectedOverlay, @NonNull TextView shipping, @NonNull TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.indextime = indextime;
    this.itemId = itemId;
    this.price = price;
    this.selectedOverlay = selectedOverlay;
    this.shipping = shipping;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPaypayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, or addView throws NullPointerException. The root
   * is attached before bind runs, so it stays in parent even if bind throws.
   */
  @NonNull
  public static ItemPaypayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's layout parameters; the false flag keeps the
    // inflater from attaching it.
    View root = inflater.inflate(R.layout.item_paypay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only searches the given tree and creates no views. Any already-inflated root with all seven
   * ids and a ConstraintLayout type works.
   */
  @NonNull
  public static ItemPaypayBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // id is set before each lookup, so a break leaves it holding the id that failed. The order
      // here decides which one is reported when several are missing.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.indextime;
      TextView indextime = ViewBindings.findChildViewById(rootView, id);
      if (indextime == null) {
        break missingId;
      }

      id = R.id.item_id;
      TextView itemId = ViewBindings.findChildViewById(rootView, id);
      if (itemId == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.selectedOverlay;
      View selectedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (selectedOverlay == null) {
        break missingId;
      }

      id = R.id.shipping;
      TextView shipping = ViewBindings.findChildViewById(rootView, id);
      if (shipping == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast is checked only here, after all lookups succeed. A non-ConstraintLayout root
      // throws ClassCastException instead of the missing-view error.
      return new ItemPaypayBinding((ConstraintLayout) rootView, image, indextime, itemId, price,
          selectedOverlay, shipping, title);
    }
    // For example, "jp.valtavex.quick:id/selectedOverlay" when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
