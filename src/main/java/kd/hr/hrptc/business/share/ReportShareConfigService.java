/*
 * Reads the enabled message channels and writes share configurations. The two methods use
 * different schemas: sys for channels and hmp for configurations, the same route as the share
 * transaction. They share no state and can be called in any order.
 */
package kd.hr.hrptc.business.share;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.hr.hrptmc.common.model.reportcenter.share.ReportShareConfigBo;

/**
 * <p>分享配置服务</p>
 */
public class ReportShareConfigService {

    /**
     * Route of the message center's channels.
     */
    private static final DBRoute SYS_ROUTE = new DBRoute("sys");
    /**
     * Route of the share configurations, the same as the share transaction's.
     */
    private static final DBRoute HMP_ROUTE = new DBRoute("hmp");

    /**
     * 消息中心已启用的渠道，编码 -> 名称，按渠道顺序；无启用渠道时为空
     */
    public Map<String, String> getMsgCenterEnableMsgChannels() {
        // fenable is compared with the string "1". Rows with equal fseq fall back to fid, so the
        // order is repeatable.
        return DB.query(SYS_ROUTE, "SELECT fnumber, fname FROM t_msg_channel WHERE fenable = ? ORDER BY fseq, fid",
            new Object[]{"1"}, resultSet -> {
                // The LinkedHashMap keeps the SQL order, and an empty result gives an empty map
                // rather than null. If a fnumber appears twice, the later name replaces the
                // earlier one but the entry keeps its first position.
                Map<String, String> channels = new LinkedHashMap<>();
                while (resultSet.next()) {
                    channels.put(resultSet.getString("fnumber"), resultSet.getString("fname"));
                }
                return channels;
            });
    }

    /**
     * 保存分享配置
     *
     * @param reportShareConfigBo 分享配置实体
     * @param esIndexId           订阅结果的ES索引id
     */
    public void saveReportShareConfigBo(ReportShareConfigBo reportShareConfigBo, String esIndexId) {
        // Each call inserts a new row without checking for an earlier one. The whole object is
        // stored as JSON in fconfig, next to its report id, sharer id and the ES index id passed
        // in.
        DB.execute(HMP_ROUTE, "INSERT INTO t_hrptc_reportshareconfig (freportid, fshareuserid, fesindexid, fconfig) "
            + "VALUES (?, ?, ?, ?)", new Object[]{reportShareConfigBo.getReportId(), reportShareConfigBo.getShareUserId(),
            esIndexId, SerializationUtils.toJsonString(reportShareConfigBo)});
    }
}
