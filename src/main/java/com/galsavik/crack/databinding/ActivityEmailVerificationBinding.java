/*
 * Gives typed, non-null access to the views of the email verification layout, which holds a code
 * entry field and a submit control, and offers static factories to inflate that layout or bind an
 * existing view. Calls without a component forward to their component-taking overloads with
 * DataBindingUtil's default component. The component-taking overloads hand the layout resource to
 * ViewDataBinding, which builds the concrete instance. The fields cover only views with ids; the
 * layout's root is not exposed here, so callers reach it through getRoot.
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

public abstract class ActivityEmailVerificationBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintReset;

  @NonNull
  public final RegularEditText edtCode;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgMain;

  @NonNull
  public final LinearLayout layotTxtreset;

  @NonNull
  public final ConstraintLayout linearCardRest;

  @NonNull
  public final RegularTextView tvEnterCodeHeading;

  @NonNull
  public final RegularTextView txtSubmitCode;

  /**
   * Stores each view argument in the field of the same name; the two ConstraintLayout and two
   * RegularTextView parameters can be swapped without a type error, so argument order matters.
   */
  protected ActivityEmailVerificationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout constraintReset, RegularEditText edtCode,
      ImageView imgBack, ImageView imgMain, LinearLayout layotTxtreset,
      ConstraintLayout linearCardRest, RegularTextView tvEnterCodeHeading,
      RegularTextView txtSubmitCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintReset = constraintReset;
    this.edtCode = edtCode;
    this.imgBack = imgBack;
    this.imgMain = imgMain;
    this.layotTxtreset = layotTxtreset;
    this.linearCardRest = linearCardRest;
    this.tvEnterCodeHeading = tvEnterCodeHeading;
    this.txtSubmitCode = txtSubmitCode;
  }

  @NonNull
  public static ActivityEmailVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated tree to root; false only uses root for layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEmailVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityEmailVerificationBinding>inflateInternal(inflater, R.layout.activity_email_verification, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityEmailVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attachment, so the root view
    // carries no parent layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEmailVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityEmailVerificationBinding>inflateInternal(inflater, R.layout.activity_email_verification, null, false, component);
  }

  public static ActivityEmailVerificationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEmailVerificationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binding is looked up by the activity_email_verification resource, so the view passed in
    // should come from inflating that layout.
    return (ActivityEmailVerificationBinding)bind(component, view, R.layout.activity_email_verification);
  }
}
