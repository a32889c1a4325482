// Stand-in for the report management module's report filter, as the report page keeps it in "filterdata".
package kd.hr.hrptmc.common.model.repdesign.filter;

public class FilterBo {

    private String fieldAlias;
    private String filterType;
    private String dateType;
    private String dateFilterType;
    private String dateFilterText;

    public String getFieldAlias() { return fieldAlias; }
    public void setFieldAlias(String fieldAlias) { this.fieldAlias = fieldAlias; }
    public String getFilterType() { return filterType; }
    public void setFilterType(String filterType) { this.filterType = filterType; }
    public String getDateType() { return dateType; }
    public void setDateType(String dateType) { this.dateType = dateType; }
    public String getDateFilterType() { return dateFilterType; }
    public void setDateFilterType(String dateFilterType) { this.dateFilterType = dateFilterType; }
    public String getDateFilterText() { return dateFilterText; }
    public void setDateFilterText(String dateFilterText) { this.dateFilterText = dateFilterText; }
}
