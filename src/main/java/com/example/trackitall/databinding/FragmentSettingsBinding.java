/*
 * Gives a screen typed, final references to every widget in the settings layout, so calling code
 * can reach each one by field instead of looking it up by id. The static inflate overloads build
 * the view tree from R.layout.fragment_settings, and the bind overloads wrap a tree that already
 * exists. Both routes go through ViewDataBinding, which creates the concrete subclass, and that
 * subclass fills every field through the protected constructor. Three fields are nested bindings
 * for included layouts rather than views, so their widgets are reached one level deeper, for
 * example includeEmail.someField.
 */
package com.example.trackitall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.example.trackitall.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Abstract because it only declares the widget fields and the factory methods. Resolving the views
 * and the rebind bookkeeping belong to the concrete subclass that ViewDataBinding returns from
 * inflateInternal or bind.
 */
public abstract class FragmentSettingsBinding extends ViewDataBinding {
  /**
   * Each field is written exactly once, in the constructor, and keeps the exact name of the layout
   * id it mirrors. Here that is R.id.Pausenzeitenanzeigen, so renaming the id in the layout
   * changes this field's name too.
   */
  @NonNull
  public final ImageView Pausenzeitenanzeigen;

  @NonNull
  public final TextView Urlaubstagetext;

  @NonNull
  public final TextView WochenstText;

  @NonNull
  public final Button buttonAddPauseRule;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final CheckBox checkEnableEnd;

  @NonNull
  public final CheckBox checkEnableStart;

  /**
   * The seven weekday checkboxes are separate fields in alphabetical order. The subclass maps
   * their ids Monday through Sunday, so any code that walks them by day must list them itself.
   */
  @NonNull
  public final CheckBox checkFri;

  @NonNull
  public final CheckBox checkMon;

  @NonNull
  public final CheckBox checkSat;

  @NonNull
  public final CheckBox checkSun;

  @NonNull
  public final CheckBox checkThu;

  @NonNull
  public final CheckBox checkTue;

  @NonNull
  public final CheckBox checkWed;

  @NonNull
  public final EditText editTextBeschaeftigungsgrad;

  /**
   * editTextName, editTextVorname and editTextPersonalkategorie are Material text fields. Each is
   * paired with a TextInputLayout field (layoutName, layoutVorname, layoutKategorie) that wraps it
   * in the layout.
   */
  @NonNull
  public final TextInputEditText editTextName;

  @NonNull
  public final TextInputEditText editTextPersonalkategorie;

  @NonNull
  public final EditText editTextUrlaubstage;

  @NonNull
  public final EditText editTextVerbleibendeUrlaubstage;

  @NonNull
  public final TextInputEditText editTextVorname;

  @NonNull
  public final EditText editTextWochenstunden;

  @NonNull
  public final LinearLayout headerReminder;

  /**
   * Not a view but the binding of an included layout. The subclass builds it by calling
   * LayoutEmailSettingsBinding.bind on the view found under R.id.includeEmail.
   */
  @NonNull
  public final LayoutEmailSettingsBinding includeEmail;

  @NonNull
  public final LayoutPlausibilitySettingsBinding includePlausibilitySettings;

  @NonNull
  public final LayoutReisekostenSettingsBinding includeReisekosten;

  @NonNull
  public final ImageView infoActualEndTime;

  @NonNull
  public final ImageView infoAppzur;

  @NonNull
  public final ImageView infoBesch;

  @NonNull
  public final ImageView infoKeinePause;

  @NonNull
  public final ImageView infoManualPause;

  @NonNull
  public final ImageView infoPausenregelungen;

  @NonNull
  public final ImageView infoSettingsLock;

  @NonNull
  public final TextInputLayout layoutKategorie;

  @NonNull
  public final LinearLayout layoutManualPauseEntry;

  @NonNull
  public final TextInputLayout layoutName;

  @NonNull
  public final LinearLayout layoutPauseRules;

  @NonNull
  public final LinearLayout layoutPauseSettingsContainer;

  @NonNull
  public final LinearLayout layoutReisekostenUndEmailContainer;

  @NonNull
  public final LinearLayout layoutReminderContainer;

  @NonNull
  public final LinearLayout layoutReminderContent;

  @NonNull
  public final LinearLayout layoutSettingsContainer;

  @NonNull
  public final TextInputLayout layoutVorname;

  @NonNull
  public final NumberPicker numberPickerPauseHours;

  @NonNull
  public final NumberPicker numberPickerWorkHours;

  /**
   * This class only holds the RecyclerView. It sets no adapter or layout manager, so the list
   * shows nothing until one is attached.
   */
  @NonNull
  public final RecyclerView recyclerViewPauseRules;

  @NonNull
  public final SwitchCompat switchActualEndTime;

  @NonNull
  public final SwitchCompat switchManualPause;

  @NonNull
  public final SwitchCompat switchNoBreakDeduction;

  @NonNull
  public final SwitchCompat switchSettingsLock;

  @NonNull
  public final SwitchCompat switchShowPause;

  @NonNull
  public final TextView textResetSettings;

  @NonNull
  public final TextView textViewAdvancedSettings;

  @NonNull
  public final TextView textViewLockSettings;

  @NonNull
  public final TextView textViewManualPause;

  @NonNull
  public final TextView textViewNoBreak;

  @NonNull
  public final TextView textViewPauseRulesHeader;

  @NonNull
  public final TextView textViewPausenVonEndeAbziehen;

  @NonNull
  public final TextView textViewPausenzeitenanzeigen;

  @NonNull
  public final TextView textViewReminderHeader;

  @NonNull
  public final TimePicker timePickerEnd;

  @NonNull
  public final TimePicker timePickerStart;

  @NonNull
  public final TextView verbleibText;

  /**
   * Parameters follow field declaration order, not layout order, and the subclass must pass its
   * resolved views in exactly this sequence. Two arguments of the same type in swapped positions
   * would compile, yet leave a field pointing at the wrong widget.
   */
  protected FragmentSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView Pausenzeitenanzeigen, TextView Urlaubstagetext, TextView WochenstText,
      Button buttonAddPauseRule, Button buttonSave, CheckBox checkEnableEnd,
      CheckBox checkEnableStart, CheckBox checkFri, CheckBox checkMon, CheckBox checkSat,
      CheckBox checkSun, CheckBox checkThu, CheckBox checkTue, CheckBox checkWed,
      EditText editTextBeschaeftigungsgrad, TextInputEditText editTextName,
      TextInputEditText editTextPersonalkategorie, EditText editTextUrlaubstage,
      EditText editTextVerbleibendeUrlaubstage, TextInputEditText editTextVorname,
      EditText editTextWochenstunden, LinearLayout headerReminder, LayoutEmailSettingsBinding includeEmail,
      LayoutPlausibilitySettingsBinding includePlausibilitySettings,
      LayoutReisekostenSettingsBinding includeReisekosten, ImageView infoActualEndTime,
      ImageView infoAppzur, ImageView infoBesch, ImageView infoKeinePause,
      ImageView infoManualPause, ImageView infoPausenregelungen, ImageView infoSettingsLock,
      TextInputLayout layoutKategorie, LinearLayout layoutManualPauseEntry,
      TextInputLayout layoutName, LinearLayout layoutPauseRules,
      LinearLayout layoutPauseSettingsContainer, LinearLayout layoutReisekostenUndEmailContainer,
      LinearLayout layoutReminderContainer, LinearLayout layoutReminderContent,
      LinearLayout layoutSettingsContainer, TextInputLayout layoutVorname,
      NumberPicker numberPickerPauseHours, NumberPicker numberPickerWorkHours,
      RecyclerView recyclerViewPauseRules, SwitchCompat switchActualEndTime,
      SwitchCompat switchManualPause, SwitchCompat switchNoBreakDeduction,
      SwitchCompat switchSettingsLock, SwitchCompat switchShowPause, TextView textResetSettings,
      TextView textViewAdvancedSettings, TextView textViewLockSettings,
      TextView textViewManualPause, TextView textViewNoBreak, TextView textViewPauseRulesHeader,
      TextView textViewPausenVonEndeAbziehen, TextView textViewPausenzeitenanzeigen,
      TextView textViewReminderHeader, TimePicker timePickerEnd, TimePicker timePickerStart,
      TextView verbleibText) {
    // The base constructor must run first. It records the binding component, the root view and the
    // number of observed local fields, which the subclass passes as 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.Pausenzeitenanzeigen = Pausenzeitenanzeigen;
    this.Urlaubstagetext = Urlaubstagetext;
    this.WochenstText = WochenstText;
    this.buttonAddPauseRule = buttonAddPauseRule;
    this.buttonSave = buttonSave;
    this.checkEnableEnd = checkEnableEnd;
    this.checkEnableStart = checkEnableStart;
    this.checkFri = checkFri;
    this.checkMon = checkMon;
    this.checkSat = checkSat;
    this.checkSun = checkSun;
    this.checkThu = checkThu;
    this.checkTue = checkTue;
    this.checkWed = checkWed;
    this.editTextBeschaeftigungsgrad = editTextBeschaeftigungsgrad;
    this.editTextName = editTextName;
    this.editTextPersonalkategorie = editTextPersonalkategorie;
    this.editTextUrlaubstage = editTextUrlaubstage;
    this.editTextVerbleibendeUrlaubstage = editTextVerbleibendeUrlaubstage;
    this.editTextVorname = editTextVorname;
    this.editTextWochenstunden = editTextWochenstunden;
    this.headerReminder = headerReminder;
    this.includeEmail = includeEmail;
    this.includePlausibilitySettings = includePlausibilitySettings;
    this.includeReisekosten = includeReisekosten;
    this.infoActualEndTime = infoActualEndTime;
    this.infoAppzur = infoAppzur;
    this.infoBesch = infoBesch;
    this.infoKeinePause = infoKeinePause;
    this.infoManualPause = infoManualPause;
    this.infoPausenregelungen = infoPausenregelungen;
    this.infoSettingsLock = infoSettingsLock;
    this.layoutKategorie = layoutKategorie;
    this.layoutManualPauseEntry = layoutManualPauseEntry;
    this.layoutName = layoutName;
    this.layoutPauseRules = layoutPauseRules;
    this.layoutPauseSettingsContainer = layoutPauseSettingsContainer;
    this.layoutReisekostenUndEmailContainer = layoutReisekostenUndEmailContainer;
    this.layoutReminderContainer = layoutReminderContainer;
    this.layoutReminderContent = layoutReminderContent;
    this.layoutSettingsContainer = layoutSettingsContainer;
    this.layoutVorname = layoutVorname;
    this.numberPickerPauseHours = numberPickerPauseHours;
    this.numberPickerWorkHours = numberPickerWorkHours;
    this.recyclerViewPauseRules = recyclerViewPauseRules;
    this.switchActualEndTime = switchActualEndTime;
    this.switchManualPause = switchManualPause;
    this.switchNoBreakDeduction = switchNoBreakDeduction;
    this.switchSettingsLock = switchSettingsLock;
    this.switchShowPause = switchShowPause;
    this.textResetSettings = textResetSettings;
    this.textViewAdvancedSettings = textViewAdvancedSettings;
    this.textViewLockSettings = textViewLockSettings;
    this.textViewManualPause = textViewManualPause;
    this.textViewNoBreak = textViewNoBreak;
    this.textViewPauseRulesHeader = textViewPauseRulesHeader;
    this.textViewPausenVonEndeAbziehen = textViewPausenVonEndeAbziehen;
    this.textViewPausenzeitenanzeigen = textViewPausenzeitenanzeigen;
    this.textViewReminderHeader = textViewReminderHeader;
    this.timePickerEnd = timePickerEnd;
    this.timePickerStart = timePickerStart;
    this.verbleibText = verbleibText;
  }

  /**
   * Uses the default binding component. With attachToParent true, the inflated root is added to
   * parent; with false, parent only supplies layout parameters.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates to the four-argument overload so that both entry points share one inflation path.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Variant that takes an explicit binding component. It is marked deprecated, and the overloads
   * without a component should be preferred.
   */
  @NonNull
  @Deprecated
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates the fragment_settings resource and returns the binding
    // ViewDataBinding created for that layout. The explicit type argument lets the result be
    // returned without a cast.
    return ViewDataBinding.<FragmentSettingsBinding>inflateInternal(inflater, R.layout.fragment_settings, parent, attachToParent, component);
  }

  /**
   * Inflates with no parent, so the root is never attached. The root's layout_ attributes also go
   * unused until the caller adds it to a container itself.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes through the component-taking overload with the default component, so the null parent
    // and false attach flag are decided there.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the inflated tree stays detached and the caller decides
    // where it goes.
    return ViewDataBinding.<FragmentSettingsBinding>inflateInternal(inflater, R.layout.fragment_settings, null, false, component);
  }

  /**
   * Wraps a view tree that was already inflated from fragment_settings, such as a fragment's
   * existing root, without inflating again.
   */
  public static FragmentSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited static bind looks up the binding for the view and layout id and returns a
    // plain ViewDataBinding. The cast narrows it to this type.
    return (FragmentSettingsBinding)bind(component, view, R.layout.fragment_settings);
  }
}
