// Stand-in for the report management module's share configuration; saved as JSON field by field.
package kd.hr.hrptmc.common.model.reportcenter.share;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class ReportShareConfigBo {

    private Long reportId;
    private LocaleString reportName;
    private String reportNumber;
    private Long shareUserId;
    private List<Long> receiveUsers;
    private boolean onlyQueryResult;
    private Date expiration;
    private String noticeType;
    private LocaleString content;
    private String shareSource;
    private Long reportSubscribeId;
    private List<ReportShareFilterRangeBo> shareFilterRangeBoList;
    private String reportQFilterStr;

    public Long getReportId() { return reportId; }
    public void setReportId(Long reportId) { this.reportId = reportId; }
    public void setReportName(LocaleString reportName) { this.reportName = reportName; }
    public void setReportNumber(String reportNumber) { this.reportNumber = reportNumber; }
    public Long getShareUserId() { return shareUserId; }
    public void setShareUserId(Long shareUserId) { this.shareUserId = shareUserId; }
    public void setReceiveUsers(List<Long> receiveUsers) { this.receiveUsers = receiveUsers; }
    public void setOnlyQueryResult(boolean onlyQueryResult) { this.onlyQueryResult = onlyQueryResult; }
    public void setExpiration(Date expiration) { this.expiration = expiration; }
    public void setNoticeType(String noticeType) { this.noticeType = noticeType; }
    public void setContent(LocaleString content) { this.content = content; }
    public void setShareSource(String shareSource) { this.shareSource = shareSource; }
    public void setReportSubscribeId(Long reportSubscribeId) { this.reportSubscribeId = reportSubscribeId; }
    public void setShareFilterRangeBoList(List<ReportShareFilterRangeBo> shareFilterRangeBoList) { this.shareFilterRangeBoList = shareFilterRangeBoList; }
    public void setReportQFilterStr(String reportQFilterStr) { this.reportQFilterStr = reportQFilterStr; }
}
