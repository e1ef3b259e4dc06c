/*
 * Builds the merged data binding mapper from the app's own mapper, through which its dependency
 * mappers are also reached.
 */
package androidx.databinding;

/**
 * What the Android build generates for an app with data binding: the merged mapper that
 * DataBindingUtil creates, holding the app's own mapper, which brings in its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.tortelix.dayscounter.android.DataBinderMapperImpl());
    }
}
