// Stand-in for the HR base platform's analysis object helpers.
package kd.hr.hbp.business.service.labelandreport;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class AnalyseObjectUtil {

    public static LocaleString getLocaleString(OrmLocaleValue value) {
        return new LocaleString(value.getLocaleValue());
    }
}
