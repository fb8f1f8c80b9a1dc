/*
 * Holds typed references to the nine child views of the item_warehouse layout under its
 * ConstraintLayout root. inflate builds R.layout.item_warehouse, optionally adds it to a parent,
 * and then calls bind. bind looks up each id in a fixed order. It builds the instance only when
 * all nine are found; otherwise it throws with the first missing id's resource name.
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

public final class ItemWarehouseBinding implements ViewBinding {
  /**
   * Stored by the constructor from the root that bind cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is guaranteed non-null after bind, since any null lookup ends bind with an
   * exception.
   */
  @NonNull
  public final ImageView image;

  /**
   * Bound from the id image_count, so a missing-view error names image_count rather than
   * imageCount.
   */
  @NonNull
  public final TextView imageCount;

  @NonNull
  public final TextView itemId;

  /**
   * mercari and rakuma are both ImageView. The layout must declare an ImageView, or a subclass,
   * for each, or the cast in bind throws.
   */
  @NonNull
  public final ImageView mercari;

  @NonNull
  public final TextView price;

  @NonNull
  public final ImageView rakuma;

  /**
   * Typed as plain View, so any view class in the layout satisfies this lookup.
   */
  @NonNull
  public final View selectedOverlay;

  @NonNull
  public final TextView shipping;

  @NonNull
  public final TextView title;

  /**
   * Private, so an instance exists only after bind has found all nine views.
   */
  private ItemWarehouseBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull TextView imageCount, @NonNull TextView itemId, @NonNull ImageView mercari,
      @NonNull TextView price, @NonNull ImageView rakuma, @NonNull View selectedOverlay,
      @NonNull TextView shipping, @NonNull TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.imageCount = imageCount;
    this.itemId = itemId;
    this.mercari = mercari;
    this.price = price;
    this.rakuma = rakuma;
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
  public static ItemWarehouseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null or addView throws NullPointerException.
   * Attaching happens before bind, so a bind failure leaves the root already in parent.
   */
  @NonNull
  public static ItemWarehouseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout parameters suited to parent without
    // attaching it.
    View root = inflater.inflate(R.layout.item_warehouse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only finds views in an existing tree. It needs all nine ids present and a ConstraintLayout
   * root.
   */
  @NonNull
  public static ItemWarehouseBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it names the failed one. Only the
      // earliest missing id in this order is reported.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_count;
      TextView imageCount = ViewBindings.findChildViewById(rootView, id);
      if (imageCount == null) {
        break missingId;
      }

      id = R.id.item_id;
      TextView itemId = ViewBindings.findChildViewById(rootView, id);
      if (itemId == null) {
        break missingId;
      }

      id = R.id.mercari;
      ImageView mercari = ViewBindings.findChildViewById(rootView, id);
      if (mercari == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.rakuma;
      ImageView rakuma = ViewBindings.findChildViewById(rootView, id);
      if (rakuma == null) {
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

      // The root is cast only after every child lookup succeeds. A root of another type throws
      // ClassCastException here.
      return new ItemWarehouseBinding((ConstraintLayout) rootView, image, imageCount, itemId,
          mercari, price, rakuma, selectedOverlay, shipping, title);
    }
    // For example, "jp.valtavex.quick:id/rakuma" when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
