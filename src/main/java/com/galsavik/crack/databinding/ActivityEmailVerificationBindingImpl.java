/*
 * Concrete binding for the email verification layout. mapBindings fills a nine-slot array from the
 * inflated tree; slots 1 to 8 become the parent's fields and slot 0, the NestedScrollView root, is
 * held privately. The constructor tags the root and calls invalidateAll, which schedules one
 * rebind; with no variables or expressions in the layout, that rebind only clears the dirty flag.
 */
package com.galsavik.crack.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galsavik.crack.R;

public class ActivityEmailVerificationBindingImpl extends ActivityEmailVerificationBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view id to slot index; each index here must match the slot cast to that view's
     * parameter in the private constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.constraintReset, 1);
        sViewsWithIds.put(R.id.imgBack, 2);
        sViewsWithIds.put(R.id.imgMain, 3);
        sViewsWithIds.put(R.id.layotTxtreset, 4);
        sViewsWithIds.put(R.id.linearCardRest, 5);
        sViewsWithIds.put(R.id.tvEnterCodeHeading, 6);
        sViewsWithIds.put(R.id.edtCode, 7);
        sViewsWithIds.put(R.id.txtSubmitCode, 8);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView rootScroll;

    public ActivityEmailVerificationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: eight id-mapped views plus the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityEmailVerificationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.galsavik.crack.utils.viewUtils.RegularEditText) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.galsavik.crack.utils.viewUtils.RegularTextView) bindings[6]
            , (com.galsavik.crack.utils.viewUtils.RegularTextView) bindings[8]
            );
        // The root scroll view is not a field of the parent class, so this class keeps its own
        // reference to it.
        this.rootScroll = (androidx.core.widget.NestedScrollView) bindings[0];
        this.rootScroll.setTag(null);
        // Records this binding on the root view; this must follow the tag clearing on rootScroll,
        // since root and rootScroll are the same view.
        setRootTag(root);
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
     * True from construction or invalidateAll until executeBindings has run and zeroed the flag.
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
     * The layout observes no fields, so no change can trigger a rebind here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
