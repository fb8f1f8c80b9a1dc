/*
 * Holds direct, typed references to the views of the detail screen so callers don't repeat
 * lookups. The inflate methods build the tree from R.layout.fragment_detail and pass its root to
 * bind. bind looks up each of the 38 required child ids in a fixed order, then either returns a
 * complete binding or throws, naming the first id it could not find. Because bind constructs an
 * instance only after every lookup succeeds, each public field of a returned binding is a view
 * from that one tree, and getRoot returns that tree's ScrollView root.
 */
package jp.valtavex.quick.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.valtavex.quick.R;

/**
 * Every field is final and set once in the private constructor, so a binding keeps pointing at the
 * tree it was built from; inflating again yields a new binding through bind rather than updating
 * this one.
 */
public final class FragmentDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as ScrollView; bind casts the supplied view to
   * this type, so a layout whose root is not a ScrollView fails with ClassCastException only after
   * all child lookups have succeeded.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnOpenJson;

  @NonNull
  public final Button btnSaveMercari;

  @NonNull
  public final Button btnSaveRakuma;

  /**
   * categoryLevel1 to categoryLevel6, and the matching six spinners below, are looked up in the
   * same numeric order, so if several levels are absent the lowest-numbered one is the id named in
   * the error.
   */
  @NonNull
  public final Spinner categoryLevel1;

  @NonNull
  public final Spinner categoryLevel2;

  @NonNull
  public final Spinner categoryLevel3;

  @NonNull
  public final Spinner categoryLevel4;

  @NonNull
  public final Spinner categoryLevel5;

  @NonNull
  public final Spinner categoryLevel6;

  @NonNull
  public final Spinner categoryRakumaLevel1;

  @NonNull
  public final Spinner categoryRakumaLevel2;

  @NonNull
  public final Spinner categoryRakumaLevel3;

  @NonNull
  public final Spinner categoryRakumaLevel4;

  @NonNull
  public final Spinner categoryRakumaLevel5;

  @NonNull
  public final Spinner categoryRakumaLevel6;

  @NonNull
  public final TextView categoryTitleMercari;

  @NonNull
  public final TextView categoryTitleRakuma;

  @NonNull
  public final TextView categoryView;

  @NonNull
  public final TextView categoryViewMercari;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final LinearLayout imagesContainer;

  /**
   * The ten numbered image ids are checked in string order of their names, so itemImage10 is
   * looked up right after itemImage1 and before itemImage2; if both itemImage2 and itemImage10 are
   * absent, the error names itemImage10.
   */
  @NonNull
  public final ImageView itemImage1;

  @NonNull
  public final ImageView itemImage10;

  @NonNull
  public final ImageView itemImage2;

  @NonNull
  public final ImageView itemImage3;

  @NonNull
  public final ImageView itemImage4;

  @NonNull
  public final ImageView itemImage5;

  @NonNull
  public final ImageView itemImage6;

  @NonNull
  public final ImageView itemImage7;

  @NonNull
  public final ImageView itemImage8;

  @NonNull
  public final ImageView itemImage9;

  @NonNull
  public final ImageView itemImageView;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final TextView shipView;

  @NonNull
  public final Spinner shippingRakumaSpinner;

  @NonNull
  public final Spinner shippingSpinner;

  @NonNull
  public final TextView shippingViewMercari;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so instances come only from bind after each argument has been found non-null; it
   * stores the references without further checks, so the parameter order here must match the
   * argument order bind passes.
   */
  private FragmentDetailBinding(@NonNull ScrollView rootView, @NonNull Button btnOpenJson,
      @NonNull Button btnSaveMercari, @NonNull Button btnSaveRakuma,
      @NonNull Spinner categoryLevel1, @NonNull Spinner categoryLevel2,
      @NonNull Spinner categoryLevel3, @NonNull Spinner categoryLevel4,
      @NonNull Spinner categoryLevel5, @NonNull Spinner categoryLevel6,
      @NonNull Spinner categoryRakumaLevel1, @NonNull Spinner categoryRakumaLevel2,
      @NonNull Spinner categoryRakumaLevel3, @NonNull Spinner categoryRakumaLevel4,
      @NonNull Spinner categoryRakumaLevel5, @NonNull Spinner categoryRakumaLevel6,
      @NonNull TextView categoryTitleMercari, @NonNull TextView categoryTitleRakuma,
      @NonNull TextView categoryView, @NonNull TextView categoryViewMercari,
      @NonNull TextView descriptionTextView, @NonNull LinearLayout imagesContainer,
      @NonNull ImageView itemImage1, @NonNull ImageView itemImage10, @NonNull ImageView itemImage2,
      @NonNull ImageView itemImage3, @NonNull ImageView itemImage4, @NonNull ImageView itemImage5,
      @NonNull ImageView itemImage6, @NonNull ImageView itemImage7, @NonNull ImageView itemImage8,
      @NonNull ImageView itemImage9, @NonNull ImageView itemImageView,
      @NonNull LinearLayout mainContainer, @NonNull TextView shipView,
      @NonNull Spinner shippingRakumaSpinner, @NonNull Spinner shippingSpinner,
      @NonNull TextView shippingViewMercari, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.btnOpenJson = btnOpenJson;
    this.btnSaveMercari = btnSaveMercari;
    this.btnSaveRakuma = btnSaveRakuma;
    this.categoryLevel1 = categoryLevel1;
    this.categoryLevel2 = categoryLevel2;
    this.categoryLevel3 = categoryLevel3;
    this.categoryLevel4 = categoryLevel4;
    this.categoryLevel5 = categoryLevel5;
    this.categoryLevel6 = categoryLevel6;
    this.categoryRakumaLevel1 = categoryRakumaLevel1;
    this.categoryRakumaLevel2 = categoryRakumaLevel2;
    this.categoryRakumaLevel3 = categoryRakumaLevel3;
    this.categoryRakumaLevel4 = categoryRakumaLevel4;
    this.categoryRakumaLevel5 = categoryRakumaLevel5;
    this.categoryRakumaLevel6 = categoryRakumaLevel6;
    this.categoryTitleMercari = categoryTitleMercari;
    this.categoryTitleRakuma = categoryTitleRakuma;
    this.categoryView = categoryView;
    this.categoryViewMercari = categoryViewMercari;
    this.descriptionTextView = descriptionTextView;
    this.imagesContainer = imagesContainer;
    this.itemImage1 = itemImage1;
    this.itemImage10 = itemImage10;
    this.itemImage2 = itemImage2;
    this.itemImage3 = itemImage3;
    this.itemImage4 = itemImage4;
    this.itemImage5 = itemImage5;
    this.itemImage6 = itemImage6;
    this.itemImage7 = itemImage7;
    this.itemImage8 = itemImage8;
    this.itemImage9 = itemImage9;
    this.itemImageView = itemImageView;
    this.mainContainer = mainContainer;
    this.shipView = shipView;
    this.shippingRakumaSpinner = shippingRakumaSpinner;
    this.shippingSpinner = shippingSpinner;
    this.shippingViewMercari = shippingViewMercari;
    this.titleTextView = titleTextView;
  }

  /**
   * Returns the same ScrollView on every call; with the three-argument inflate and attachToParent
   * true, this is the view that was already added to parent.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree with no parent, so the inflater has no container to create layout
   * params from and the root's parent-dependent layout attributes are not applied until the view
   * is added somewhere.
   */
  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can derive layout params for the root; attaching is
    // always false here and done by hand below, because when attaching the inflater returns the
    // parent rather than the new root that bind needs.
    View root = inflater.inflate(R.layout.fragment_detail, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly; the root is
    // added before bind runs, so if a required id is missing the exception is thrown while the new
    // tree stays attached to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds all 38 required ids, not only one made by inflate, so it can
   * bind a tree inflated elsewhere; lookups run in the order below and stop at the first null.
   */
  @NonNull
  public static FragmentDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: a failed lookup breaks out with id still holding the id just tried, skipping
    // the return; when every lookup succeeds the method returns from inside the block, so the code
    // after it runs only on failure.
    missingId: {
      // id is reassigned before each lookup and never after it, so on a break it names exactly the
      // lookup that returned null.
      id = R.id.btnOpenJson;
      Button btnOpenJson = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenJson == null) {
        break missingId;
      }

      id = R.id.btnSaveMercari;
      Button btnSaveMercari = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveMercari == null) {
        break missingId;
      }

      id = R.id.btnSaveRakuma;
      Button btnSaveRakuma = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveRakuma == null) {
        break missingId;
      }

      id = R.id.categoryLevel1;
      Spinner categoryLevel1 = ViewBindings.findChildViewById(rootView, id);
      if (categoryLevel1 == null) {
        break missingId;
      }

      id = R.id.categoryLevel2;
      Spinner categoryLevel2 = ViewBindings.findChildViewById(rootView, id);
      if (categoryLevel2 == null) {
        break missingId;
      }

      id = R.id.categoryLevel3;
      Spinner categoryLevel3 = ViewBindings.findChildViewById(rootView, id);
      if (categoryLevel3 == null) {
        break missingId;
      }

      id = R.id.categoryLevel4;
      Spinner categoryLevel4 = ViewBindings.findChildViewById(rootView, id);
      if (categoryLevel4 == null) {
        break missingId;
      }

      id = R.id.categoryLevel5;
      Spinner categoryLevel5 = ViewBindings.findChildViewById(rootView, id);
      if (categoryLevel5 == null) {
        break missingId;
      }

      id = R.id.categoryLevel6;
      Spinner categoryLevel6 = ViewBindings.findChildViewById(rootView, id);
      if (categoryLevel6 == null) {
        break missingId;
      }

      id = R.id.categoryRakumaLevel1;
      Spinner categoryRakumaLevel1 = ViewBindings.findChildViewById(rootView, id);
      if (categoryRakumaLevel1 == null) {
        break missingId;
      }

      id = R.id.categoryRakumaLevel2;
      Spinner categoryRakumaLevel2 = ViewBindings.findChildViewById(rootView, id);
      if (categoryRakumaLevel2 == null) {
        break missingId;
      }

      id = R.id.categoryRakumaLevel3;
      Spinner categoryRakumaLevel3 = ViewBindings.findChildViewById(rootView, id);
      if (categoryRakumaLevel3 == null) {
        break missingId;
      }

      id = R.id.categoryRakumaLevel4;
      Spinner categoryRakumaLevel4 = ViewBindings.findChildViewById(rootView, id);
      if (categoryRakumaLevel4 == null) {
        break missingId;
      }

      id = R.id.categoryRakumaLevel5;
      Spinner categoryRakumaLevel5 = ViewBindings.findChildViewById(rootView, id);
      if (categoryRakumaLevel5 == null) {
        break missingId;
      }

      id = R.id.categoryRakumaLevel6;
      Spinner categoryRakumaLevel6 = ViewBindings.findChildViewById(rootView, id);
      if (categoryRakumaLevel6 == null) {
        break missingId;
      }

      id = R.id.categoryTitleMercari;
      TextView categoryTitleMercari = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitleMercari == null) {
        break missingId;
      }

      id = R.id.categoryTitleRakuma;
      TextView categoryTitleRakuma = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitleRakuma == null) {
        break missingId;
      }

      id = R.id.categoryView;
      TextView categoryView = ViewBindings.findChildViewById(rootView, id);
      if (categoryView == null) {
        break missingId;
      }

      id = R.id.categoryViewMercari;
      TextView categoryViewMercari = ViewBindings.findChildViewById(rootView, id);
      if (categoryViewMercari == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.imagesContainer;
      LinearLayout imagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (imagesContainer == null) {
        break missingId;
      }

      id = R.id.itemImage1;
      ImageView itemImage1 = ViewBindings.findChildViewById(rootView, id);
      if (itemImage1 == null) {
        break missingId;
      }

      id = R.id.itemImage10;
      ImageView itemImage10 = ViewBindings.findChildViewById(rootView, id);
      if (itemImage10 == null) {
        break missingId;
      }

      id = R.id.itemImage2;
      ImageView itemImage2 = ViewBindings.findChildViewById(rootView, id);
      if (itemImage2 == null) {
        break missingId;
      }

      id = R.id.itemImage3;
      ImageView itemImage3 = ViewBindings.findChildViewById(rootView, id);
      if (itemImage3 == null) {
        break missingId;
      }

      id = R.id.itemImage4;
      ImageView itemImage4 = ViewBindings.findChildViewById(rootView, id);
      if (itemImage4 == null) {
        break missingId;
      }

      id = R.id.itemImage5;
      ImageView itemImage5 = ViewBindings.findChildViewById(rootView, id);
      if (itemImage5 == null) {
        break missingId;
      }

      id = R.id.itemImage6;
      ImageView itemImage6 = ViewBindings.findChildViewById(rootView, id);
      if (itemImage6 == null) {
        break missingId;
      }

      id = R.id.itemImage7;
      ImageView itemImage7 = ViewBindings.findChildViewById(rootView, id);
      if (itemImage7 == null) {
        break missingId;
      }

      id = R.id.itemImage8;
      ImageView itemImage8 = ViewBindings.findChildViewById(rootView, id);
      if (itemImage8 == null) {
        break missingId;
      }

      id = R.id.itemImage9;
      ImageView itemImage9 = ViewBindings.findChildViewById(rootView, id);
      if (itemImage9 == null) {
        break missingId;
      }

      // itemImageView is checked after all ten numbered images, following the same ordering by id
      // name.
      id = R.id.itemImageView;
      ImageView itemImageView = ViewBindings.findChildViewById(rootView, id);
      if (itemImageView == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.shipView;
      TextView shipView = ViewBindings.findChildViewById(rootView, id);
      if (shipView == null) {
        break missingId;
      }

      id = R.id.shippingRakumaSpinner;
      Spinner shippingRakumaSpinner = ViewBindings.findChildViewById(rootView, id);
      if (shippingRakumaSpinner == null) {
        break missingId;
      }

      id = R.id.shippingSpinner;
      Spinner shippingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (shippingSpinner == null) {
        break missingId;
      }

      id = R.id.shippingViewMercari;
      TextView shippingViewMercari = ViewBindings.findChildViewById(rootView, id);
      if (shippingViewMercari == null) {
        break missingId;
      }

      // titleTextView is the last lookup, so it can be the reported id only when all 37 earlier
      // views were found.
      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Each typed lookup above assigns a View to a declared subclass, so an id whose view has a
      // different class fails with ClassCastException at that assignment, not with the missing-id
      // error; the root cast here likewise runs only after every child was found.
      return new FragmentDetailBinding((ScrollView) rootView, btnOpenJson, btnSaveMercari,
          btnSaveRakuma, categoryLevel1, categoryLevel2, categoryLevel3, categoryLevel4,
          categoryLevel5, categoryLevel6, categoryRakumaLevel1, categoryRakumaLevel2,
          categoryRakumaLevel3, categoryRakumaLevel4, categoryRakumaLevel5, categoryRakumaLevel6,
          categoryTitleMercari, categoryTitleRakuma, categoryView, categoryViewMercari,
          descriptionTextView, imagesContainer, itemImage1, itemImage10, itemImage2, itemImage3,
          itemImage4, itemImage5, itemImage6, itemImage7, itemImage8, itemImage9, itemImageView,
          mainContainer, shipView, shippingRakumaSpinner, shippingSpinner, shippingViewMercari,
          titleTextView);
    }
    // getResourceName returns the full package:type/entry form. For example, if titleTextView
    // alone is absent the message reads "Missing required view with ID:
    // jp.valtavex.quick:id/titleTextView".
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here instead of returning means no caller ever receives a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
