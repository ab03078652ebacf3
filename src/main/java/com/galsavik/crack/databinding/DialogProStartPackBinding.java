/*
 * Base class for the dialog_pro_start_pack binding, giving typed access to the close icon and the
 * buy button. Each inflate overload ends in inflateInternal with R.layout.dialog_pro_start_pack.
 * Each bind overload goes through ViewDataBinding.bind with that id, where the app's mapper checks
 * the root tag and builds DialogProStartPackBindingImpl. Overloads without a component pass
 * DataBindingUtil's default one.
 */
package com.galsavik.crack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galsavik.crack.R;

/**
 * Holds one reference per view with an id in dialog_pro_start_pack: the close icon and the buy
 * button of the Pro Starter pack dialog.
 */
public abstract class DialogProStartPackBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgCloseStartPack;

  @NonNull
  public final TextView txtBuyStartPack;

  /**
   * The Impl passes the views from slots 1 and 2 and a local field count of 0.
   */
  protected DialogProStartPackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgCloseStartPack, TextView txtBuyStartPack) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgCloseStartPack = imgCloseStartPack;
    this.txtBuyStartPack = txtBuyStartPack;
  }

  /**
   * The new views are added to root only when attachToRoot is true; otherwise root can still
   * supply layout params.
   */
  @NonNull
  public static DialogProStartPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogProStartPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogProStartPackBinding>inflateInternal(inflater, R.layout.dialog_pro_start_pack, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the dialog's root gets no layout params from one.
   */
  @NonNull
  public static DialogProStartPackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogProStartPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogProStartPackBinding>inflateInternal(inflater, R.layout.dialog_pro_start_pack, null, false, component);
  }

  /**
   * The view must be the layout's root still carrying its layout tag, or the mapper throws.
   */
  public static DialogProStartPackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds because the mapper returns DialogProStartPackBindingImpl for this layout id.
   */
  @Deprecated
  public static DialogProStartPackBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogProStartPackBinding)bind(component, view, R.layout.dialog_pro_start_pack);
  }
}
