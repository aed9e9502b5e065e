/*
 * Picks the binding class for a data-binding layout. Only fragment_settings is known: a root whose
 * tag is "layout/fragment_settings_0" gets a FragmentSettingsBindingImpl, and every other layout,
 * tag or BR id yields null or 0.
 */
package androidx.databinding;

import android.view.View;

import com.example.trackitall.R;
import com.example.trackitall.databinding.FragmentSettingsBindingImpl;

/**
 * The project's own copy of the mapper that data binding's code generator writes and
 * DataBindingUtil loads; no artifact ships it. fragment_settings is the app's only data-binding
 * layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Both checks must hold. The right layout id with any other root tag returns null.
    if (layoutId == R.layout.fragment_settings && "layout/fragment_settings_0".equals(view.getTag())) {
      return new FragmentSettingsBindingImpl(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Layouts with several root views are never bound here.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return "layout/fragment_settings_0".equals(tag) ? R.layout.fragment_settings : 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Id 0 is the only BR id with a name, "_all"; every other id maps to null.
    return id == 0 ? "_all" : null;
  }
}
