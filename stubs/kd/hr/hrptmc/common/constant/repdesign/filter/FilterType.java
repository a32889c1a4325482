// Stand-in for the report management module's filter types, by the value kept in a FilterBo.
package kd.hr.hrptmc.common.constant.repdesign.filter;

public enum FilterType {

    NUMBER("number"),
    STRING("string"),
    ENUM("enum"),
    DATE("date"),
    BASE_DATA_ENUM("basedataenum"),
    BASE_DATA("basedata"),
    HIS_BASE_DATA("hisbasedata"),
    ADMIN_ORG("adminorg");

    private final String value;

    FilterType(String value) {
        this.value = value;
    }

    public static FilterType getFilterTypeByValue(String value) {
        for (FilterType filterType : values()) {
            if (filterType.value.equals(value)) {
                return filterType;
            }
        }
        return null;
    }
}
