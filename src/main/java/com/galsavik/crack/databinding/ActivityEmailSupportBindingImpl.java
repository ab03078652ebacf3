/*
 * Concrete binding for the email support layout. mapBindings walks the inflated tree into a
 * seven-slot array, and the private constructor casts each slot into the parent's fields, tags the
 * root and marks the binding dirty so a rebind is scheduled. The layout binds no variables or
 * expressions, so executeBindings only clears the dirty flag.
 */
package com.galsavik.crack.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galsavik.crack.R;

public class ActivityEmailSupportBindingImpl extends ActivityEmailSupportBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids and values are slot indexes in the array returned by mapBindings; slot 0
     * is reserved for the root, so the casts in the private constructor must use these same
     * indexes.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.imgCassey, 2);
        sViewsWithIds.put(R.id.cardMessage, 3);
        sViewsWithIds.put(R.id.edtmessage, 4);
        sViewsWithIds.put(R.id.txtSubmitContact, 5);
        sViewsWithIds.put(R.id.iv_fab_email_support, 6);
    }

    public ActivityEmailSupportBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the slot count: the six id-mapped views plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityEmailSupportBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.galsavik.crack.utils.viewUtils.RegularEditText) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.view.View) bindings[1]
            , (com.galsavik.crack.utils.viewUtils.RegularTextView) bindings[5]
            );
        // The root arrives in slot 0 and is exposed as constantEmail; its tag is cleared, and
        // setRootTag then records this binding on the root view.
        this.constantEmail.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * The dirty field starts with every bit set, but the constructor calls this method, so after
     * construction it holds 1 until executeBindings resets it to 0.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any id, ignores the value and reports true in every case.
     */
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
