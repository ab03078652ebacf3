/*
 * Concrete binding for the forgot password layout. mapBindings turns the inflated tree into a
 * twelve-slot array, and the private constructor casts slots 1 to 11 into the parent's fields in
 * its parameter order, keeps slot 0 as the root ConstraintLayout, tags the root and marks itself
 * dirty. Since the layout has no variables or binding expressions, the scheduled rebind only
 * resets the dirty flag, and field changes are never observed.
 */
package com.galsavik.crack.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galsavik.crack.R;

public class ActivityForgetPaswordBindingImpl extends ActivityForgetPaswordBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids and values are slot indexes; slot 0 is left for the root, so indexes start
     * at 1.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.constraintForgot, 1);
        sViewsWithIds.put(R.id.imgBack, 2);
        sViewsWithIds.put(R.id.imgMain, 3);
        sViewsWithIds.put(R.id.layotTxtForgot, 4);
        sViewsWithIds.put(R.id.linearCard, 5);
        sViewsWithIds.put(R.id.tvEmailHeading, 6);
        sViewsWithIds.put(R.id.edtEmailForget, 7);
        sViewsWithIds.put(R.id.txtSubmit, 8);
        sViewsWithIds.put(R.id.llaccountTxt, 9);
        sViewsWithIds.put(R.id.tvaccountTxt, 10);
        sViewsWithIds.put(R.id.btnSignUpForgot, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootConstraint;

    public ActivityForgetPaswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: eleven id-mapped views plus the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityForgetPaswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast in the parent's parameter order, not slot order; for example the first
        // view parameter takes bindings[11], the view with id btnSignUpForgot, because the parent
        // lists that field first.
        super(bindingComponent, root, 0
            , (com.galsavik.crack.utils.viewUtils.RegularTextView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.galsavik.crack.utils.viewUtils.RegularEditText) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (com.galsavik.crack.utils.viewUtils.RegularTextView) bindings[6]
            , (com.galsavik.crack.utils.viewUtils.RegularTextView) bindings[10]
            , (com.galsavik.crack.utils.viewUtils.RegularTextView) bindings[8]
            );
        // The root ConstraintLayout is not a field of the parent, so it is kept here; its tag is
        // cleared before setRootTag records this binding on the same view.
        this.rootConstraint = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootConstraint.setTag(null);
        setRootTag(root);
        // Sets the dirty flag to 1 and asks for a rebind, so hasPendingBindings is true until
        // executeBindings runs.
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
     * Reads the flag under the lock that invalidateAll and executeBindings also hold, so it never
     * sees a half-finished update.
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

    /**
     * Nothing to evaluate, so executing the bindings only zeroes the flag and ends any pending
     * state.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Always false: the layout has no observable fields that could require a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
