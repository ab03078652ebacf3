/*
 * Exposes the views of the email support layout as typed, non-null fields and supplies static
 * factories that either inflate that layout or attach to a view already inflated from it. The
 * overloads without a component forward to the component-taking ones using DataBindingUtil's
 * default component. Those overloads pass the layout resource id to ViewDataBinding, which creates
 * the concrete binding. The constructor only stores the views it is handed and does no lookup of
 * its own.
 */
package com.galsavik.crack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.galsavik.crack.R;
import com.galsavik.crack.utils.viewUtils.RegularEditText;
import com.galsavik.crack.utils.viewUtils.RegularTextView;

public abstract class ActivityEmailSupportBinding extends ViewDataBinding {
  @NonNull
  public final TextInputLayout cardMessage;

  @NonNull
  public final ConstraintLayout constantEmail;

  @NonNull
  public final RegularEditText edtmessage;

  @NonNull
  public final ImageView imgCassey;

  @NonNull
  public final ImageView ivFabEmailSupport;

  /**
   * Typed as plain View, so code that needs more than the View API has to cast it.
   */
  @NonNull
  public final View toolbar;

  @NonNull
  public final RegularTextView txtSubmitContact;

  /**
   * Several parameters share a type, so passing views in the wrong order would still compile and
   * silently put the wrong view in a field; the argument order must match this parameter list.
   */
  protected ActivityEmailSupportBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputLayout cardMessage, ConstraintLayout constantEmail, RegularEditText edtmessage,
      ImageView imgCassey, ImageView ivFabEmailSupport, View toolbar,
      RegularTextView txtSubmitContact) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardMessage = cardMessage;
    this.constantEmail = constantEmail;
    this.edtmessage = edtmessage;
    this.imgCassey = imgCassey;
    this.ivFabEmailSupport = ivFabEmailSupport;
    this.toolbar = toolbar;
    this.txtSubmitContact = txtSubmitContact;
  }

  @NonNull
  public static ActivityEmailSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters and may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEmailSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityEmailSupportBinding>inflateInternal(inflater, R.layout.activity_email_support, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityEmailSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEmailSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the new root view gets no layout parameters from any container
    // until it is added somewhere.
    return ViewDataBinding.<ActivityEmailSupportBinding>inflateInternal(inflater, R.layout.activity_email_support, null, false, component);
  }

  public static ActivityEmailSupportBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEmailSupportBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup is keyed by the layout resource, so the view passed in should be the root of an
    // activity_email_support inflation.
    return (ActivityEmailSupportBinding)bind(component, view, R.layout.activity_email_support);
  }
}
