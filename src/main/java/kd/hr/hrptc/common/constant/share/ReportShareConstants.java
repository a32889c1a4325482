package kd.hr.hrptc.common.constant.share;

/**
 * <p>报表分享常量</p>
 */
public interface ReportShareConstants {
}
