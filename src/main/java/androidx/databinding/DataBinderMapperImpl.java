package androidx.databinding;

/**
 * Normally written by the data binding compiler: DataBindingUtil instantiates this class by name and
 * asks it for the binding of each data-bound layout. It hands over to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.galsavik.crack.DataBinderMapperImpl());
  }
}
