package androidx.databinding;

/**
 * The app's binder mapper, which DataBindingUtil loads by this name: it merges the mappers of the
 * app's modules (each adds the mappers it depends on). A module whose mapper is not in this build
 * has no layouts to bind.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    private static final String[] MODULE_MAPPERS = {
            "app.databinding.AppDataBinderMapper",
            "binding.mapper.BindingMapper",
            "app.account.binding.AccountBinderMapper",
            "app.dynamic.binding.MainDataBinderMapper",
            "app.cache.CooperateDataBinderMapper",
            "app.databinding2.ImDataBinderMapper",
            "androidx.databinding.CellDataBinderMapper",
    };

    DataBinderMapperImpl() {
        for (String name : MODULE_MAPPERS) {
            try {
                addMapper((DataBinderMapper) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException absent) {
                // that module is not in this build
            }
        }
    }
}
