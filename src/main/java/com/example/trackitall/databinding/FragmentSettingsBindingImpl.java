/*
 * Resolves every widget of the settings layout in one pass over the view tree and hands them to
 * the parent constructor. A static table maps each view id to a slot in the array that mapBindings
 * fills, and the constructor casts each slot to its field's type. The layout declares no variables
 * and no observed fields, so the rebind methods track only one dirty bit. executeBindings clears
 * that bit and changes no view.
 */
package com.example.trackitall.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.trackitall.R;

/**
 * Concrete binding that ViewDataBinding creates for R.layout.fragment_settings. The parent's
 * inflate and bind methods return this type behind the abstract one.
 */
public class FragmentSettingsBindingImpl extends FragmentSettingsBinding  {

    /**
     * Left null, so the included layouts are not handled through IncludedLayouts. They are found
     * as ordinary views by id in slots 3 to 5 and wrapped with their own bind afterwards.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are indexes into the bindings array. For example,
        // R.id.buttonSave maps to 62, so bindings[62] is cast to Button and becomes buttonSave.
        // Slots 0, 1 and 2 are not in the table, and 63 slots are used in total.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.includeReisekosten, 3);
        sViewsWithIds.put(R.id.includeEmail, 4);
        sViewsWithIds.put(R.id.includePlausibilitySettings, 5);
        sViewsWithIds.put(R.id.layoutVorname, 6);
        sViewsWithIds.put(R.id.editTextVorname, 7);
        sViewsWithIds.put(R.id.layoutName, 8);
        sViewsWithIds.put(R.id.editTextName, 9);
        sViewsWithIds.put(R.id.layoutKategorie, 10);
        sViewsWithIds.put(R.id.editTextPersonalkategorie, 11);
        sViewsWithIds.put(R.id.infoBesch, 12);
        sViewsWithIds.put(R.id.editTextBeschaeftigungsgrad, 13);
        sViewsWithIds.put(R.id.WochenstText, 14);
        sViewsWithIds.put(R.id.editTextWochenstunden, 15);
        sViewsWithIds.put(R.id.Urlaubstagetext, 16);
        sViewsWithIds.put(R.id.editTextUrlaubstage, 17);
        sViewsWithIds.put(R.id.verbleibText, 18);
        sViewsWithIds.put(R.id.editTextVerbleibendeUrlaubstage, 19);
        sViewsWithIds.put(R.id.textViewAdvancedSettings, 20);
        sViewsWithIds.put(R.id.infoKeinePause, 21);
        sViewsWithIds.put(R.id.textViewNoBreak, 22);
        sViewsWithIds.put(R.id.switch_no_break_deduction, 23);
        sViewsWithIds.put(R.id.layoutManualPauseEntry, 24);
        sViewsWithIds.put(R.id.infoManualPause, 25);
        sViewsWithIds.put(R.id.textViewManualPause, 26);
        sViewsWithIds.put(R.id.switchManualPause, 27);
        sViewsWithIds.put(R.id.infoActualEndTime, 28);
        sViewsWithIds.put(R.id.textViewPausenVonEndeAbziehen, 29);
        sViewsWithIds.put(R.id.switchActualEndTime, 30);
        sViewsWithIds.put(R.id.Pausenzeitenanzeigen, 31);
        sViewsWithIds.put(R.id.textViewPausenzeitenanzeigen, 32);
        sViewsWithIds.put(R.id.switchShowPause, 33);
        sViewsWithIds.put(R.id.layoutPauseSettingsContainer, 34);
        sViewsWithIds.put(R.id.infoPausenregelungen, 35);
        sViewsWithIds.put(R.id.textViewPauseRulesHeader, 36);
        sViewsWithIds.put(R.id.layoutPauseRules, 37);
        sViewsWithIds.put(R.id.numberPickerWorkHours, 38);
        sViewsWithIds.put(R.id.numberPickerPauseHours, 39);
        sViewsWithIds.put(R.id.buttonAddPauseRule, 40);
        sViewsWithIds.put(R.id.recyclerViewPauseRules, 41);
        sViewsWithIds.put(R.id.layoutReminderContainer, 42);
        sViewsWithIds.put(R.id.headerReminder, 43);
        sViewsWithIds.put(R.id.textViewReminderHeader, 44);
        sViewsWithIds.put(R.id.layoutReminderContent, 45);
        sViewsWithIds.put(R.id.checkMon, 46);
        sViewsWithIds.put(R.id.checkTue, 47);
        sViewsWithIds.put(R.id.checkWed, 48);
        sViewsWithIds.put(R.id.checkThu, 49);
        sViewsWithIds.put(R.id.checkFri, 50);
        sViewsWithIds.put(R.id.checkSat, 51);
        sViewsWithIds.put(R.id.checkSun, 52);
        sViewsWithIds.put(R.id.timePickerStart, 53);
        sViewsWithIds.put(R.id.timePickerEnd, 54);
        sViewsWithIds.put(R.id.checkEnableStart, 55);
        sViewsWithIds.put(R.id.checkEnableEnd, 56);
        sViewsWithIds.put(R.id.infoSettingsLock, 57);
        sViewsWithIds.put(R.id.textViewLockSettings, 58);
        sViewsWithIds.put(R.id.switchSettingsLock, 59);
        sViewsWithIds.put(R.id.infoAppzur, 60);
        sViewsWithIds.put(R.id.textResetSettings, 61);
        sViewsWithIds.put(R.id.buttonSave, 62);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    /**
     * mapBindings walks the tree under root and returns an array of 63 entries, one per slot index
     * used in the table or the constructor. An array shorter than 63 would make the highest casts
     * fail, so the count must grow whenever a slot is added.
     */
    public FragmentSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 63, sIncludes, sViewsWithIds));
    }
    /**
     * The casts must follow the parent constructor's parameter order, not slot order. For example,
     * the first view argument is bindings[31], the slot R.id.Pausenzeitenanzeigen maps to. Each
     * included binding is built only when its slot is non-null and is null otherwise.
     */
    private FragmentSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[31]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[14]
            , (android.widget.Button) bindings[40]
            , (android.widget.Button) bindings[62]
            , (android.widget.CheckBox) bindings[56]
            , (android.widget.CheckBox) bindings[55]
            , (android.widget.CheckBox) bindings[50]
            , (android.widget.CheckBox) bindings[46]
            , (android.widget.CheckBox) bindings[51]
            , (android.widget.CheckBox) bindings[52]
            , (android.widget.CheckBox) bindings[49]
            , (android.widget.CheckBox) bindings[47]
            , (android.widget.CheckBox) bindings[48]
            , (android.widget.EditText) bindings[13]
            , (com.google.android.material.textfield.TextInputEditText) bindings[9]
            , (com.google.android.material.textfield.TextInputEditText) bindings[11]
            , (android.widget.EditText) bindings[17]
            , (android.widget.EditText) bindings[19]
            , (com.google.android.material.textfield.TextInputEditText) bindings[7]
            , (android.widget.EditText) bindings[15]
            , (android.widget.LinearLayout) bindings[43]
            , (bindings[4] != null) ? com.example.trackitall.databinding.LayoutEmailSettingsBinding.bind((android.view.View) bindings[4]) : null
            , (bindings[5] != null) ? com.example.trackitall.databinding.LayoutPlausibilitySettingsBinding.bind((android.view.View) bindings[5]) : null
            , (bindings[3] != null) ? com.example.trackitall.databinding.LayoutReisekostenSettingsBinding.bind((android.view.View) bindings[3]) : null
            , (android.widget.ImageView) bindings[28]
            , (android.widget.ImageView) bindings[60]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[57]
            , (com.google.android.material.textfield.TextInputLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[24]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[42]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (android.widget.NumberPicker) bindings[39]
            , (android.widget.NumberPicker) bindings[38]
            , (androidx.recyclerview.widget.RecyclerView) bindings[41]
            , (androidx.appcompat.widget.SwitchCompat) bindings[30]
            , (androidx.appcompat.widget.SwitchCompat) bindings[27]
            , (androidx.appcompat.widget.SwitchCompat) bindings[23]
            , (androidx.appcompat.widget.SwitchCompat) bindings[59]
            , (androidx.appcompat.widget.SwitchCompat) bindings[33]
            , (android.widget.TextView) bindings[61]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TimePicker) bindings[54]
            , (android.widget.TimePicker) bindings[53]
            , (android.widget.TextView) bindings[18]
            );
        // layoutReisekostenUndEmailContainer (slot 2), layoutSettingsContainer (slot 1) and the
        // root (slot 0) are not found through the id table. Their tags are cleared here, after
        // mapping, so none of them keeps a tag.
        this.layoutReisekostenUndEmailContainer.setTag(null);
        this.layoutSettingsContainer.setTag(null);
        // The root is a NestedScrollView held only privately. It is reached from outside through
        // the binding's root, not through a field of the parent class.
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view, so a later bind on the same root can find it
        // instead of mapping the tree again.
        setRootTag(root);
        // At this point the field initializer has set every bit of mDirtyFlags. invalidateAll
        // narrows it to 0x1, the only flag in use, and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is read and cleared by executeBindings during the rebind pass, so writes share
        // this lock.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Only schedules executeBindings; it does not run it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from invalidateAll until the next executeBindings clears the flag. Since
        // that pass applies nothing, pending bindings never change any view.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so nothing is stored. Yet true is returned for any
     * variableId, so a caller cannot tell from the result whether an id exists.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The parent received a local field count of 0, so no field ever reaches this switch and a
        // change never triggers a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags under the lock lets a rebind requested during this pass
        // set them again rather than being lost. Nothing follows, because no expression is bound
        // to any view.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
