/*
 * Concrete binding for activity_story. mapBindings sorts the root and the two views with ids into
 * a 3-slot array. The private constructor passes slots 1 and 2 to ActivityStoryBinding and keeps
 * slot 0 as the root. After setRootTag links the root to this binding, invalidateAll sets the one
 * dirty bit and asks for a rebind. executeBindings only clears that bit, since the layout has no
 * expressions.
 */
package com.galsavik.crack.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galsavik.crack.R;

public class ActivityStoryBindingImpl extends ActivityStoryBinding {

    /**
     * No included layouts, so mapBindings gets null for includes.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 0 is the layout's root (tagged layout/activity_story_0), so views start at 1.
        sViewsWithIds.put(R.id.imgBackToolbar, 1);
        sViewsWithIds.put(R.id.txtSkip, 2);
    }
    // views
    @NonNull
    private final android.view.ViewGroup mboundView0;

    /**
     * Three slots: the root at 0 and the two views at 1 and 2.
     */
    public ActivityStoryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityStoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (com.galsavik.crack.utils.viewUtils.HardBoldTextView) bindings[2]
            );
        this.mboundView0 = (android.view.ViewGroup) bindings[0];
        // The layout tag is needed only to pick the binding class; it is cleared before setRootTag
        // records this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so a first pass is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Pending while the bit is set; the field starts as all ones, so it already reads as pending
     * before invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * No observed fields exist, so nothing is ever reported as changed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
