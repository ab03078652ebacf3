/*
 * Exposes the views of the login layout as typed, non-null fields: email and password inputs, text
 * controls, images and a Facebook SDK LoginButton. It also offers static factories that inflate
 * the layout or bind a view that already shows it. The overloads without a component supply
 * DataBindingUtil's default component and delegate to the ones that take it. Those hand
 * R.layout.activity_login to ViewDataBinding, which creates the concrete binding and returns it as
 * this type. The constructor only copies sixteen view references into final fields, and the
 * layout's root is reached through getRoot rather than through a field.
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

import com.facebook.login.widget.LoginButton;
import com.galsavik.crack.R;
import com.galsavik.crack.utils.viewUtils.HardBoldTextView;
import com.galsavik.crack.utils.viewUtils.RegularEditText;
import com.galsavik.crack.utils.viewUtils.RegularTextView;
import com.galsavik.crack.utils.viewUtils.SemiBoldTextView;

/**
 * Abstract, so instances come only from inflate or bind, which resolve the concrete binding
 * through the data binding library.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintLogin;

  @NonNull
  public final RegularEditText editEmailLogin;

  @NonNull
  public final RegularEditText edtPasswordLogin;

  @NonNull
  public final HardBoldTextView hbtvCrack;

  @NonNull
  public final HardBoldTextView hbtvPharmacy;

  @NonNull
  public final ImageView imgCassy;

  @NonNull
  public final ImageView imgFacebook;

  @NonNull
  public final ImageView imgGoogle;

  @NonNull
  public final ConstraintLayout layotTxt;

  @NonNull
  public final ConstraintLayout linearCard;

  /**
   * Typed as the Facebook SDK login widget, so this class depends on that library being on the
   * classpath.
   */
  @NonNull
  public final LoginButton loginButton;

  @NonNull
  public final RegularTextView tvEmail;

  @NonNull
  public final RegularTextView tvPassword;

  @NonNull
  public final RegularTextView txtCreateAccount;

  /**
   * Unlike the neighbouring text views this one is a SemiBoldTextView, so code expecting a
   * RegularTextView here would not compile.
   */
  @NonNull
  public final SemiBoldTextView txtForgtPwd;

  @NonNull
  public final RegularTextView txtLogin;

  /**
   * The parameter list mixes several views of the same type (four ConstraintLayout-typed or
   * RegularTextView-typed groups), so arguments passed out of order would still compile and bind
   * the wrong views.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLogin, RegularEditText editEmailLogin,
      RegularEditText edtPasswordLogin, HardBoldTextView hbtvCrack, HardBoldTextView hbtvPharmacy,
      ImageView imgCassy, ImageView imgFacebook, ImageView imgGoogle, ConstraintLayout layotTxt,
      ConstraintLayout linearCard, LoginButton loginButton, RegularTextView tvEmail,
      RegularTextView tvPassword, RegularTextView txtCreateAccount, SemiBoldTextView txtForgtPwd,
      RegularTextView txtLogin) {
    // The base class receives the binding component, root view and observable field count before
    // any view field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLogin = constraintLogin;
    this.editEmailLogin = editEmailLogin;
    this.edtPasswordLogin = edtPasswordLogin;
    this.hbtvCrack = hbtvCrack;
    this.hbtvPharmacy = hbtvPharmacy;
    this.imgCassy = imgCassy;
    this.imgFacebook = imgFacebook;
    this.imgGoogle = imgGoogle;
    this.layotTxt = layotTxt;
    this.linearCard = linearCard;
    this.loginButton = loginButton;
    this.tvEmail = tvEmail;
    this.tvPassword = tvPassword;
    this.txtCreateAccount = txtCreateAccount;
    this.txtForgtPwd = txtForgtPwd;
    this.txtLogin = txtLogin;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated tree to root; false uses root only for layout
    // parameters, and root may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_login and returns whatever binding the library creates for
    // that layout.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment through the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent the inflated root receives no layout parameters until it is attached to a
    // container.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  public static ActivityLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // Binding is resolved by the activity_login resource, so the view passed in should be the root
    // of that layout.
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
