// Stand-in for the report management module's range and default of one shared filter; saved as JSON field by field.
package kd.hr.hrptmc.common.model.reportcenter.share;

public class ReportShareFilterRangeBo {

    private String fieldAlias;
    private String filterType;
    private Boolean containSub;
    private String adminOrgLevel;
    private String filterDefault;
    private String filterRange;
    private String opt;
    private String dateFilterType;
    private String dateFilterText;
    private String filterStartDateDefault;
    private String filterEndDateDefault;
    private Long userDisplayScheme;

    public ReportShareFilterRangeBo() {
    }

    public ReportShareFilterRangeBo(String fieldAlias, String filterType) {
        this.fieldAlias = fieldAlias;
        this.filterType = filterType;
    }

    public void setFieldAlias(String fieldAlias) { this.fieldAlias = fieldAlias; }
    public void setContainSub(Boolean containSub) { this.containSub = containSub; }
    public void setAdminOrgLevel(String adminOrgLevel) { this.adminOrgLevel = adminOrgLevel; }
    public void setFilterDefault(String filterDefault) { this.filterDefault = filterDefault; }
    public void setFilterRange(String filterRange) { this.filterRange = filterRange; }
    public void setOpt(String opt) { this.opt = opt; }
    public void setDateFilterType(String dateFilterType) { this.dateFilterType = dateFilterType; }
    public void setDateFilterText(String dateFilterText) { this.dateFilterText = dateFilterText; }
    public void setFilterStartDateDefault(String filterStartDateDefault) { this.filterStartDateDefault = filterStartDateDefault; }
    public void setFilterEndDateDefault(String filterEndDateDefault) { this.filterEndDateDefault = filterEndDateDefault; }
    public void setUserDisplayScheme(Long userDisplayScheme) { this.userDisplayScheme = userDisplayScheme; }
}
