/*
 * Binds the list_header layout to typed fields. inflate builds the view tree and passes it to
 * bind, which casts the root to LinearLayout and finds four TextView children by id. The root view
 * also serves as headerLayout, so that field and getRoot return the same view.
 */
package jp.valtavex.quick.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.valtavex.quick.R;

public final class ListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView headerPrice;

  @NonNull
  public final TextView headerShipping;

  @NonNull
  public final TextView headerSold;

  @NonNull
  public final TextView headerTitle;

  private ListHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout headerLayout,
      @NonNull TextView headerPrice, @NonNull TextView headerShipping,
      @NonNull TextView headerSold, @NonNull TextView headerTitle) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.headerPrice = headerPrice;
    this.headerShipping = headerShipping;
    this.headerSold = headerSold;
    this.headerTitle = headerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is created detached and no container is used for its
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself, so the returned view is the layout root rather than the
    // parent, and bind receives that root. A parent is needed when attachToParent is true.
    View root = inflater.inflate(R.layout.list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    // Each break leaves this block early, skipping the constructor. Control then falls to the
    // error path, where id still holds the lookup that failed.
    missingId: {
      // A root that is not a LinearLayout fails this cast before any child lookup.
      LinearLayout headerLayout = (LinearLayout) rootView;

      id = R.id.header_price;
      TextView headerPrice = ViewBindings.findChildViewById(rootView, id);
      if (headerPrice == null) {
        break missingId;
      }

      id = R.id.header_shipping;
      TextView headerShipping = ViewBindings.findChildViewById(rootView, id);
      if (headerShipping == null) {
        break missingId;
      }

      id = R.id.header_sold;
      TextView headerSold = ViewBindings.findChildViewById(rootView, id);
      if (headerSold == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      return new ListHeaderBinding((LinearLayout) rootView, headerLayout, headerPrice,
          headerShipping, headerSold, headerTitle);
    }
    // For example, if only header_sold is absent, the break comes after id was set to
    // R.id.header_sold, so the message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
