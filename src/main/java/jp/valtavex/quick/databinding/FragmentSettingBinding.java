/*
 * Holds typed references to the 25 child views of the fragment_setting layout, plus its ScrollView
 * root, so callers can reach them without their own lookups. An instance comes either from
 * inflate, which builds R.layout.fragment_setting and passes the new root on, or from bind called
 * directly on a root the caller already has. bind looks up every required id in a fixed order. It
 * calls the private constructor only when all are found; otherwise it throws, naming the first id
 * that is missing. All fields are final, so a binding never points at different views after it is
 * built.
 */
package jp.valtavex.quick.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.valtavex.quick.R;

/**
 * Has no mutable state and no public constructor. The only way to get one is through inflate or
 * bind, so every instance has passed the full set of lookups.
 */
public final class FragmentSettingBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the root to that type before storing it. A root of
   * another type fails in bind and never reaches this field.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field is assigned once, from a lookup in bind that was checked to be non-null.
   * Callers can use these fields without null checks.
   */
  @NonNull
  public final TextView androididLabelView1;

  @NonNull
  public final TextView androididView1;

  @NonNull
  public final Button btnOpenGuide;

  /**
   * Declared as TextView even though its name starts with btn. The layout may use TextView or any
   * subclass for this id, and callers get only TextView methods through this field.
   */
  @NonNull
  public final TextView btnPrivacyPolicy;

  @NonNull
  public final Button btnStartSubscription;

  @NonNull
  public final Button buttonSavePaypayShopid;

  @NonNull
  public final Button buttonopenpaypay;

  @NonNull
  public final TextView expiresLabelView1;

  @NonNull
  public final TextView expiresView1;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView jitandetailtextView1;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayoutPluginUpdate;

  @NonNull
  public final LinearLayout linearLayoutSubscriptionStatus;

  @NonNull
  public final LinearLayout linearLayoutshop;

  @NonNull
  public final Button photoUpdateButton;

  @NonNull
  public final TextView photoUpdateTitle;

  @NonNull
  public final TextView pricelabel;

  @NonNull
  public final TextView shopiddetailTextView;

  /**
   * This is the only EditText in the binding. Text typed into it is read from the view itself; the
   * binding stores no copy of it.
   */
  @NonNull
  public final EditText shopideditText;

  @NonNull
  public final TextView shopidtitleTextView;

  @NonNull
  public final TextView subscriptionStatusTitle;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView tvGuideDescription;

  /**
   * Private so that only bind, after checking every lookup, can create an instance. It only stores
   * the references, with parameters in the same order as the fields.
   */
  private FragmentSettingBinding(@NonNull ScrollView rootView,
      @NonNull TextView androididLabelView1, @NonNull TextView androididView1,
      @NonNull Button btnOpenGuide, @NonNull TextView btnPrivacyPolicy,
      @NonNull Button btnStartSubscription, @NonNull Button buttonSavePaypayShopid,
      @NonNull Button buttonopenpaypay, @NonNull TextView expiresLabelView1,
      @NonNull TextView expiresView1, @NonNull ImageView imageView,
      @NonNull TextView jitandetailtextView1, @NonNull LinearLayout linearLayout1,
      @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayoutPluginUpdate,
      @NonNull LinearLayout linearLayoutSubscriptionStatus, @NonNull LinearLayout linearLayoutshop,
      @NonNull Button photoUpdateButton, @NonNull TextView photoUpdateTitle,
      @NonNull TextView pricelabel, @NonNull TextView shopiddetailTextView,
      @NonNull EditText shopideditText, @NonNull TextView shopidtitleTextView,
      @NonNull TextView subscriptionStatusTitle, @NonNull TextView titleTextView,
      @NonNull TextView tvGuideDescription) {
    this.rootView = rootView;
    this.androididLabelView1 = androididLabelView1;
    this.androididView1 = androididView1;
    this.btnOpenGuide = btnOpenGuide;
    this.btnPrivacyPolicy = btnPrivacyPolicy;
    this.btnStartSubscription = btnStartSubscription;
    this.buttonSavePaypayShopid = buttonSavePaypayShopid;
    this.buttonopenpaypay = buttonopenpaypay;
    this.expiresLabelView1 = expiresLabelView1;
    this.expiresView1 = expiresView1;
    this.imageView = imageView;
    this.jitandetailtextView1 = jitandetailtextView1;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
    this.linearLayoutPluginUpdate = linearLayoutPluginUpdate;
    this.linearLayoutSubscriptionStatus = linearLayoutSubscriptionStatus;
    this.linearLayoutshop = linearLayoutshop;
    this.photoUpdateButton = photoUpdateButton;
    this.photoUpdateTitle = photoUpdateTitle;
    this.pricelabel = pricelabel;
    this.shopiddetailTextView = shopiddetailTextView;
    this.shopideditText = shopideditText;
    this.shopidtitleTextView = shopidtitleTextView;
    this.subscriptionStatusTitle = subscriptionStatusTitle;
    this.titleTextView = titleTextView;
    this.tvGuideDescription = tvGuideDescription;
  }

  /**
   * Returns the same object that bind received, now typed as ScrollView. This is the view to place
   * in a hierarchy or hand back to the host.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the new root gets no layout parameters from a container and is
   * attached nowhere. The caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With attachToParent true and a null
   * parent, the addView call below throws NullPointerException.
   */
  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. parent is passed only so that LayoutInflater builds the
    // root's layout parameters for it. Any attaching is done by the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach. If an id is missing, the exception is thrown while the root is
    // already a child of parent.
    return bind(root);
  }

  /**
   * Creates no views; it only searches the given tree. It works on any already-inflated root that
   * contains all 25 ids and is a ScrollView.
   */
  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The labelled block gives every failed lookup one shared exit to the error path. Reaching the
    // return inside the block means all 25 lookups found a view.
    missingId: {
      // id is set before each lookup, so after a break it holds the id that failed. Lookups run in
      // this order, so only the first missing view is reported. If both androididView1 and
      // titleTextView are absent, for example, the message names androididView1.
      id = R.id.androididLabelView1;
      // findChildViewById is generic, so the assignment to TextView inserts a cast. If the layout
      // uses an unrelated view class for this id, the result is ClassCastException rather than the
      // missing-view error.
      TextView androididLabelView1 = ViewBindings.findChildViewById(rootView, id);
      if (androididLabelView1 == null) {
        break missingId;
      }

      id = R.id.androididView1;
      TextView androididView1 = ViewBindings.findChildViewById(rootView, id);
      if (androididView1 == null) {
        break missingId;
      }

      id = R.id.btnOpenGuide;
      Button btnOpenGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenGuide == null) {
        break missingId;
      }

      id = R.id.btnPrivacyPolicy;
      TextView btnPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.btnStartSubscription;
      Button btnStartSubscription = ViewBindings.findChildViewById(rootView, id);
      if (btnStartSubscription == null) {
        break missingId;
      }

      id = R.id.buttonSavePaypayShopid;
      Button buttonSavePaypayShopid = ViewBindings.findChildViewById(rootView, id);
      if (buttonSavePaypayShopid == null) {
        break missingId;
      }

      id = R.id.buttonopenpaypay;
      Button buttonopenpaypay = ViewBindings.findChildViewById(rootView, id);
      if (buttonopenpaypay == null) {
        break missingId;
      }

      id = R.id.expiresLabelView1;
      TextView expiresLabelView1 = ViewBindings.findChildViewById(rootView, id);
      if (expiresLabelView1 == null) {
        break missingId;
      }

      id = R.id.expiresView1;
      TextView expiresView1 = ViewBindings.findChildViewById(rootView, id);
      if (expiresView1 == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.jitandetailtextView1;
      TextView jitandetailtextView1 = ViewBindings.findChildViewById(rootView, id);
      if (jitandetailtextView1 == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.linearLayoutPluginUpdate;
      LinearLayout linearLayoutPluginUpdate = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutPluginUpdate == null) {
        break missingId;
      }

      id = R.id.linearLayoutSubscriptionStatus;
      LinearLayout linearLayoutSubscriptionStatus = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSubscriptionStatus == null) {
        break missingId;
      }

      id = R.id.linearLayoutshop;
      LinearLayout linearLayoutshop = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutshop == null) {
        break missingId;
      }

      id = R.id.photoUpdateButton;
      Button photoUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (photoUpdateButton == null) {
        break missingId;
      }

      id = R.id.photoUpdateTitle;
      TextView photoUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (photoUpdateTitle == null) {
        break missingId;
      }

      id = R.id.pricelabel;
      TextView pricelabel = ViewBindings.findChildViewById(rootView, id);
      if (pricelabel == null) {
        break missingId;
      }

      id = R.id.shopiddetailTextView;
      TextView shopiddetailTextView = ViewBindings.findChildViewById(rootView, id);
      if (shopiddetailTextView == null) {
        break missingId;
      }

      id = R.id.shopideditText;
      EditText shopideditText = ViewBindings.findChildViewById(rootView, id);
      if (shopideditText == null) {
        break missingId;
      }

      id = R.id.shopidtitleTextView;
      TextView shopidtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (shopidtitleTextView == null) {
        break missingId;
      }

      id = R.id.subscriptionStatusTitle;
      TextView subscriptionStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStatusTitle == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.tvGuideDescription;
      TextView tvGuideDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideDescription == null) {
        break missingId;
      }

      // The cast of the root happens only here, after every child lookup has succeeded. A root
      // that is not a ScrollView throws ClassCastException at this point.
      return new FragmentSettingBinding((ScrollView) rootView, androididLabelView1, androididView1,
          btnOpenGuide, btnPrivacyPolicy, btnStartSubscription, buttonSavePaypayShopid,
          buttonopenpaypay, expiresLabelView1, expiresView1, imageView, jitandetailtextView1,
          linearLayout1, linearLayout2, linearLayoutPluginUpdate, linearLayoutSubscriptionStatus,
          linearLayoutshop, photoUpdateButton, photoUpdateTitle, pricelabel, shopiddetailTextView,
          shopideditText, shopidtitleTextView, subscriptionStatusTitle, titleTextView,
          tvGuideDescription);
    }
    // getResourceName returns the full "package:type/entry" form, e.g.
    // "jp.valtavex.quick:id/titleTextView".
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException. Its message is a fixed prefix
    // followed by the resource name found above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
