/*
 * Resolves a layout resource id to the generated binding class for six data-bound layouts. The
 * static block fills two lookups through put: resource id to a small local number (1-6) for the
 * switch, and root tag to resource id for checking the view. getDataBinder first finds the local
 * number, then checks the view's tag against the expected one, and only then builds the matching
 * BindingImpl. Unregistered layouts get null, and getLayoutId runs the reverse lookup from tag to
 * resource id.
 */
package com.galsavik.crack;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galsavik.crack.databinding.ActivityEmailSupportBindingImpl;
import com.galsavik.crack.databinding.ActivityEmailVerificationBindingImpl;
import com.galsavik.crack.databinding.ActivityForgetPaswordBindingImpl;
import com.galsavik.crack.databinding.ActivityLoginBindingImpl;
import com.galsavik.crack.databinding.ActivityStoryBindingImpl;
import com.galsavik.crack.databinding.DialogProStartPackBindingImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each data-bound layout to its binding class, in the form the data binding compiler writes.
 * A layout's root must carry the tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not handled here.
   */
  private static final int LAYOUT_ACTIVITYEMAILSUPPORT = 1;

  private static final int LAYOUT_ACTIVITYEMAILVERIFICATION = 2;

  private static final int LAYOUT_ACTIVITYFORGETPASWORD = 3;

  private static final int LAYOUT_ACTIVITYLOGIN = 4;

  private static final int LAYOUT_ACTIVITYSTORY = 5;

  private static final int LAYOUT_DIALOGPROSTARTPACK = 6;

  /**
   * Resource id to local number; the capacity of 6 matches the six put calls.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  /**
   * Root tag to resource id, used both to check a view in getDataBinder and to answer getLayoutId.
   */
  private static final Map<String, Integer> TAG_LAYOUT_ID_LOOKUP = new HashMap<>(6);

  static {
    put(R.layout.activity_email_support, LAYOUT_ACTIVITYEMAILSUPPORT, "layout/activity_email_support_0");
    put(R.layout.activity_email_verification, LAYOUT_ACTIVITYEMAILVERIFICATION, "layout/activity_email_verification_0");
    put(R.layout.activity_forget_pasword, LAYOUT_ACTIVITYFORGETPASWORD, "layout/activity_forget_pasword_0");
    put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN, "layout/activity_login_0");
    put(R.layout.activity_story, LAYOUT_ACTIVITYSTORY, "layout/activity_story_0");
    put(R.layout.dialog_pro_start_pack, LAYOUT_DIALOGPROSTARTPACK, "layout/dialog_pro_start_pack_0");
  }

  /**
   * Registers one layout in both lookups; the tag must be the one the inflated root carries, or
   * getDataBinder rejects that view.
   */
  private static void put(int layoutId, int localizedLayoutId, String tag) {
    INTERNAL_LAYOUT_ID_LOOKUP.put(layoutId, localizedLayoutId);
    TAG_LAYOUT_ID_LOOKUP.put(tag, layoutId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example R.layout.activity_story gives 5, while an unregistered id gives 0 and the method
    // falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Compares boxed values with equals, so a tag from another layout fails here, and so does a
      // non-String tag because the map lookup yields null. For example, an activity_login view
      // tagged layout/activity_story_0 maps to a different resource id and throws.
      if (!Integer.valueOf(layoutId).equals(TAG_LAYOUT_ID_LOOKUP.get(tag))) {
        throw new IllegalArgumentException("The tag for " + view.getResources().getResourceEntryName(layoutId)
            + " is invalid. Received: " + tag);
      }
      // Each case builds its binding over the root view whose tag was just checked.
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYEMAILSUPPORT:
          return new ActivityEmailSupportBindingImpl(component, view);
        case LAYOUT_ACTIVITYEMAILVERIFICATION:
          return new ActivityEmailVerificationBindingImpl(component, view);
        case LAYOUT_ACTIVITYFORGETPASWORD:
          return new ActivityForgetPaswordBindingImpl(component, view);
        case LAYOUT_ACTIVITYLOGIN:
          return new ActivityLoginBindingImpl(component, view);
        case LAYOUT_ACTIVITYSTORY:
          return new ActivityStoryBindingImpl(component, view);
        case LAYOUT_DIALOGPROSTARTPACK:
          return new DialogProStartPackBindingImpl(component, view);
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Only merge-rooted layouts bind several root views; none of the app's are.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag yields 0, the same value an unregistered id yields in the internal
    // lookup.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = TAG_LAYOUT_ID_LOOKUP.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The layouts declare no variables, so there are no BR ids.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // This mapper depends on no other mapper.
    return Collections.emptyList();
  }
}
