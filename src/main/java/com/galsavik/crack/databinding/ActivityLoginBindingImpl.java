/*
 * Binds the login layout's root and sixteen views with ids to the fields of ActivityLoginBinding.
 * The public constructor has mapBindings walk the root into a 17-slot array using sViewsWithIds.
 * The private constructor then casts the slots into the base fields, keeps the root, links it to
 * this binding and requests a first rebind. The dirty flag is a single bit guarded by this:
 * invalidateAll sets it, executeBindings clears it and hasPendingBindings reads it.
 */
package com.galsavik.crack.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galsavik.crack.R;

public class ActivityLoginBindingImpl extends ActivityLoginBinding {

    /**
     * The layout includes no other layouts, so mapBindings gets null for includes.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; mapBindings uses it to place every view
     * it finds under the root.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 0 is the layout's root (tagged layout/activity_login_0), so views start at 1. Each
        // id equals its field's name.
        sViewsWithIds.put(R.id.constraintLogin, 1);
        sViewsWithIds.put(R.id.imgCassy, 2);
        sViewsWithIds.put(R.id.layotTxt, 3);
        sViewsWithIds.put(R.id.hbtvPharmacy, 4);
        sViewsWithIds.put(R.id.hbtvCrack, 5);
        sViewsWithIds.put(R.id.linearCard, 6);
        sViewsWithIds.put(R.id.tvEmail, 7);
        sViewsWithIds.put(R.id.editEmailLogin, 8);
        sViewsWithIds.put(R.id.tvPassword, 9);
        sViewsWithIds.put(R.id.edtPasswordLogin, 10);
        sViewsWithIds.put(R.id.txtForgtPwd, 11);
        sViewsWithIds.put(R.id.txtLogin, 12);
        sViewsWithIds.put(R.id.imgFacebook, 13);
        sViewsWithIds.put(R.id.imgGoogle, 14);
        sViewsWithIds.put(R.id.loginButton, 15);
        sViewsWithIds.put(R.id.txtCreateAccount, 16);
    }
    // views
    @NonNull
    private final android.view.ViewGroup mboundView0;

    /**
     * Entry point used by the app's mapper once the root's tag has been checked.
     */
    public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 17 is the highest slot, 16, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's parameter order, not the slot order.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.galsavik.crack.utils.viewUtils.RegularEditText) bindings[8]
            , (com.galsavik.crack.utils.viewUtils.RegularEditText) bindings[10]
            , (com.galsavik.crack.utils.viewUtils.HardBoldTextView) bindings[5]
            , (com.galsavik.crack.utils.viewUtils.HardBoldTextView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (com.facebook.login.widget.LoginButton) bindings[15]
            , (com.galsavik.crack.utils.viewUtils.RegularTextView) bindings[7]
            , (com.galsavik.crack.utils.viewUtils.RegularTextView) bindings[9]
            , (com.galsavik.crack.utils.viewUtils.RegularTextView) bindings[16]
            , (com.galsavik.crack.utils.viewUtils.SemiBoldTextView) bindings[11]
            , (com.galsavik.crack.utils.viewUtils.RegularTextView) bindings[12]
            );
        // Keeps the root in its own field; the cast throws if the layout's root view is not a
        // ViewGroup.
        this.mboundView0 = (android.view.ViewGroup) bindings[0];
        // Clears the inflater's tag on the root; setRootTag then stores this binding on root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first pass; until executeBindings runs, hasPendingBindings reports true.
        invalidateAll();
    }

    /**
     * Sets the only dirty bit, 0x1, under the lock, then asks for a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True between an invalidateAll and the next executeBindings; the field's initial all-ones
     * value also counts as pending.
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
            // The layout has no binding expressions: a pass only clears the flag.
            mDirtyFlags = 0;
        }
    }

    /**
     * No observable fields are tracked, so a change never marks this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
