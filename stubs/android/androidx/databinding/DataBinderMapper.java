// Stand-in for the data binding runtime (androidx.databinding), which no registry here serves:
// maps a layout id to its binding; the app's generated DataBinderMapperImpl fills it in.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
