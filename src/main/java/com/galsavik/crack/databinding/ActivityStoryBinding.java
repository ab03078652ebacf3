/*
 * Base class for the activity_story binding, giving typed access to the back arrow and the Skip
 * text. Each inflate overload ends in inflateInternal with R.layout.activity_story. Each bind
 * overload goes through ViewDataBinding.bind with the same id, where the app's mapper checks the
 * root tag and builds ActivityStoryBindingImpl. Overloads without a component pass
 * DataBindingUtil's default one.
 */
package com.galsavik.crack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galsavik.crack.R;
import com.galsavik.crack.utils.viewUtils.HardBoldTextView;

/**
 * Holds one reference per view with an id in activity_story that the story screen uses: the
 * Skip text and the toolbar's back arrow.
 */
public abstract class ActivityStoryBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgBackToolbar;

  @NonNull
  public final HardBoldTextView txtSkip;

  /**
   * The Impl passes the views from slots 1 and 2 and a local field count of 0.
   */
  protected ActivityStoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgBackToolbar, HardBoldTextView txtSkip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgBackToolbar = imgBackToolbar;
    this.txtSkip = txtSkip;
  }

  /**
   * The new views are added to root only when attachToRoot is true; otherwise root can still
   * supply layout params.
   */
  @NonNull
  public static ActivityStoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityStoryBinding>inflateInternal(inflater, R.layout.activity_story, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the root gets no layout params from one.
   */
  @NonNull
  public static ActivityStoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityStoryBinding>inflateInternal(inflater, R.layout.activity_story, null, false, component);
  }

  /**
   * The view must be the layout's root still carrying its layout tag, or the mapper throws.
   */
  public static ActivityStoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds because the mapper returns ActivityStoryBindingImpl for this layout id.
   */
  @Deprecated
  public static ActivityStoryBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityStoryBinding)bind(component, view, R.layout.activity_story);
  }
}
