/*
 * Holds typed, non-null references to the views of the forgot password layout and supplies static
 * factories for inflating that layout or binding a view that already shows it. The component-free
 * overloads fill in DataBindingUtil's default component and delegate to the component-taking ones.
 * Those pass the layout resource id to ViewDataBinding, which creates and returns the concrete
 * binding. The constructor simply copies eleven view references into final fields; the layout's
 * root is not among them and is reached through getRoot.
 */
package com.galsavik.crack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galsavik.crack.R;
import com.galsavik.crack.utils.viewUtils.RegularEditText;
import com.galsavik.crack.utils.viewUtils.RegularTextView;

public abstract class ActivityForgetPaswordBinding extends ViewDataBinding {
  @NonNull
  public final RegularTextView btnSignUpForgot;

  @NonNull
  public final ConstraintLayout constraintForgot;

  @NonNull
  public final RegularEditText edtEmailForget;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgMain;

  @NonNull
  public final LinearLayout layotTxtForgot;

  @NonNull
  public final ConstraintLayout linearCard;

  @NonNull
  public final ConstraintLayout llaccountTxt;

  @NonNull
  public final RegularTextView tvEmailHeading;

  @NonNull
  public final RegularTextView tvaccountTxt;

  @NonNull
  public final RegularTextView txtSubmit;

  /**
   * Three ConstraintLayout and four RegularTextView parameters mean a reordered call still
   * type-checks but fills the wrong fields, so arguments must follow this exact order.
   */
  protected ActivityForgetPaswordBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RegularTextView btnSignUpForgot, ConstraintLayout constraintForgot,
      RegularEditText edtEmailForget, ImageView imgBack, ImageView imgMain,
      LinearLayout layotTxtForgot, ConstraintLayout linearCard, ConstraintLayout llaccountTxt,
      RegularTextView tvEmailHeading, RegularTextView tvaccountTxt, RegularTextView txtSubmit) {
    // _localFieldCount is the number of observable fields the binding tracks, and it goes to the
    // base class before any view field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSignUpForgot = btnSignUpForgot;
    this.constraintForgot = constraintForgot;
    this.edtEmailForget = edtEmailForget;
    this.imgBack = imgBack;
    this.imgMain = imgMain;
    this.layotTxtForgot = layotTxtForgot;
    this.linearCard = linearCard;
    this.llaccountTxt = llaccountTxt;
    this.tvEmailHeading = tvEmailHeading;
    this.tvaccountTxt = tvaccountTxt;
    this.txtSubmit = txtSubmit;
  }

  @NonNull
  public static ActivityForgetPaswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing true for attachToRoot adds the inflated tree to root; with false, root only provides
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityForgetPaswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_forget_pasword and returns the binding the
    // library creates for it, cast to this type.
    return ViewDataBinding.<ActivityForgetPaswordBinding>inflateInternal(inflater, R.layout.activity_forget_pasword, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityForgetPaswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, through the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityForgetPaswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the inflated root gets no layout parameters until it is added to a
    // container.
    return ViewDataBinding.<ActivityForgetPaswordBinding>inflateInternal(inflater, R.layout.activity_forget_pasword, null, false, component);
  }

  public static ActivityForgetPaswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityForgetPaswordBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of an activity_forget_pasword inflation, because the library
    // resolves the binding from this layout id.
    return (ActivityForgetPaswordBinding)bind(component, view, R.layout.activity_forget_pasword);
  }
}
