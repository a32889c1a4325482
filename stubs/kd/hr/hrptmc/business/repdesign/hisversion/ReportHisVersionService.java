// Stand-in for the report management module's report versions: reads the version in effect on a date.
package kd.hr.hrptmc.business.repdesign.hisversion;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class ReportHisVersionService {

    private static final ReportHisVersionService INSTANCE = new ReportHisVersionService();

    public static ReportHisVersionService getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getReportNumberAndName(Long reportId, Date date) {
        java.sql.Date day = new java.sql.Date(date.getTime());
        return DB.query(new DBRoute("hmp"), "SELECT fnumber, fname FROM t_hrptmc_reporthisversion "
            + "WHERE freportid = ? AND fstartdate <= ? AND fenddate >= ?", new Object[]{reportId, day, day}, resultSet -> {
                Map<String, Object> numberAndName = new HashMap<>(2);
                if (resultSet.next()) {
                    numberAndName.put("number", resultSet.getString("fnumber"));
                    numberAndName.put("name", new LocaleString(resultSet.getString("fname")));
                }
                return numberAndName;
            });
    }
}
