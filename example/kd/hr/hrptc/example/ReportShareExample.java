// Plays the form platform's part for the share form and prints what each step gave.
package kd.hr.hrptc.example;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.kdtx.sdk.session.DTX;
import kd.hr.hrptc.formplugin.share.ReportShareConfigPlugin;

/**
 * Drives the share form outside the platform. It seeds host tables, builds a report view to act as
 * the parent, and opens the share form over it. It then calls the plugin's hooks in the order the
 * platform fires them and prints what each step left behind.
 */
public class ReportShareExample {

    /**
     * Takes no arguments. Each numbered step ends by printing its result, so the output reads as a
     * trace of one share from opening to saving.
     */
    public static void main(String[] args) {
        // 1. 宿主数据
        DBRoute sys = new DBRoute("sys");
        // The same insert runs three times into the sys schema. sms gets fenable "0", so the
        // service's query, which keeps only "1" and orders by fseq, returns sysnotice and then
        // email.
        String channel = "INSERT INTO t_msg_channel (fnumber, fname, fenable, fseq) VALUES (?, ?, ?, ?)";
        DB.execute(sys, channel, new Object[]{"sysnotice", "系统公告", "1", 1});
        DB.execute(sys, channel, new Object[]{"email", "邮件", "1", 2});
        DB.execute(sys, channel, new Object[]{"sms", "短信", "0", 3});
        // The report version row goes to the hmp schema, where the share configuration is also
        // written. Its end date is 2099-12-31; the test with that same end date expects an
        // expiration of 2099-12-30.
        DBRoute hmp = new DBRoute("hmp");
        DB.execute(hmp, "INSERT INTO t_hrptmc_reporthisversion (freportid, fnumber, fname, fstartdate, fenddate) "
            + "VALUES (?, ?, ?, ?, ?)", new Object[]{1001L, "RPT-001", "员工花名册", Date.valueOf("2020-01-01"), Date.valueOf("2099-12-31")});
        // User 100 is the sharer. The test expects this id to be left out of the receiver picker
        // and to be saved as fshareuserid.
        RequestContext.get().setCurrUserId(100L);
        System.out.println("1. channels sysnotice, email, sms (disabled); report 1001; user 100");

        // 2. 上一层报表视图
        FormShowParameter reportParameter = new FormShowParameter();
        // filterdata only lists each filter's alias and type. The values sit under those aliases
        // in the report view's model or page cache, and are set below.
        reportParameter.setCustomParam("filterdata", "[{\"fieldAlias\":\"age\",\"filterType\":\"number\"},"
            + "{\"fieldAlias\":\"name\",\"filterType\":\"string\"},"
            + "{\"fieldAlias\":\"hiredate\",\"filterType\":\"date\",\"dateType\":\"0\"},"
            + "{\"fieldAlias\":\"org\",\"filterType\":\"adminorg\"}]");
        // A null parent makes this report view the top of the chain. The share view below points
        // back to it.
        FormView reportView = new FormView(reportParameter, null);
        // containsub and lastlevel are controls, not filterdata entries. The test
        // parentViewControlsComeFirstWithoutFilterData expects their ranges ahead of any
        // filterdata range.
        reportView.addControl(new Control("containsub"));
        reportView.addControl(new Control("lastlevel"));
        reportView.getModel().setValue("containsub", true);
        reportView.getModel().setValue("lastlevel", "3");
        reportView.getModel().setValue("age", new BigDecimal("30"));
        // A number filter's operator is kept under the alias plus "_opt". In the test, 30 with
        // ">=" is saved as filterDefault "30" and opt ">=".
        reportView.getModel().setValue("age_opt", ">=");
        reportView.getModel().setValue("name", "张");
        // For a date filter with dateType "0", the range is read from the page cache under alias
        // plus "_vestdate", not from the model. A timescope with two dates becomes the start and
        // end defaults.
        reportView.getPageCache().put("hiredate_vestdate",
            "{\"datePickerType\":\"timescope\",\"datePickerContent\":[\"2026-01-01\",\"2026-06-30\"]}");
        // An adminorg value is a row carrying its id. In the test, id 200 is saved as both
        // filterDefault and filterRange "200".
        reportView.getModel().setValue("org", new DynamicObject().set("id", 200L));
        System.out.println("2. report view filters: " + reportParameter.getCustomParam("filterdata"));

        // 3. 打开分享表单
        FormShowParameter shareParameter = new FormShowParameter();
        // reportId has to match the version row inserted above. With a null reportId, the test
        // expects the ok operation to be cancelled and rolled back.
        shareParameter.setCustomParam("reportId", 1001L);
        shareParameter.setCustomParam("openFrom", "reportCenter");
        // The test expects this JSON string to be saved unchanged as reportQFilterStr.
        shareParameter.setCustomParam("reportFilters", "[[\"age\",\">=\",30]]");
        // The report view is passed as the parent, which is where the plugin reads the report's
        // filters from.
        FormView shareView = new FormView(shareParameter, reportView);
        MulBasedataEdit receiveUser = new MulBasedataEdit("receiveuser");
        MulComboEdit noticeType = new MulComboEdit("noticetype", new ArrayList<>());
        shareView.addControl(receiveUser);
        shareView.addControl(noticeType);
        ReportShareConfigPlugin plugin = new ReportShareConfigPlugin();
        // setView comes first because the later hooks reach the controls and the model through the
        // view. registerListener must run before the picker click at step 4, since click only runs
        // listeners that were added beforehand.
        plugin.setView(shareView);
        plugin.registerListener(new EventObject(shareView));
        // noticeType starts with no items. beforeBindData fills it from the enabled channels, sets
        // expiration, and caches the default configuration under configCache.
        plugin.beforeBindData(new EventObject(shareView));
        System.out.println("3. notice types: " + noticeType.getComboItems().stream()
            .map(item -> item.getValue() + "=" + item.getCaption()).collect(Collectors.joining(", ")));
        System.out.println("   expiration: " + shareView.getModel().getValue("expiration"));
        System.out.println("   cached default: " + shareView.getPageCache().get("configCache"));

        // 4. 接收人选择
        System.out.println("4. receiver picker filters: " + receiveUser.click().getListFilterParameter().getQFilters());

        // 5. 确定
        DynamicObjectCollection receivers = new DynamicObjectCollection();
        // Each receiver row holds the user under fbasedataid. In the test, a single row with id
        // 101 is saved as receiveUsers "[101]".
        receivers.add(new DynamicObject().set("fbasedataid", new DynamicObject().set("id", 101L)));
        receivers.add(new DynamicObject().set("fbasedataid", new DynamicObject().set("id", 102L)));
        shareView.getModel().setValue("receiveuser", receivers);
        shareView.getModel().setValue("noticetype", "email");
        shareView.getModel().setValue("content", new OrmLocaleValue("请查看本月花名册"));
        // The operation key decides what the plugin does. The test shows that "ok" saves, while
        // "save" is not cancelled and starts no transaction.
        BeforeDoOperationEventArgs ok = new BeforeDoOperationEventArgs(new AbstractOperate("ok") { });
        plugin.beforeDoOperation(ok);
        // Cancel stays false when the share succeeds. On failure it is true and carries a message.
        System.out.println("5. cancelled: " + ok.isCancel());
        // Reads fconfig from the first saved row, or null when nothing was saved.
        System.out.println("   saved: " + DB.query(hmp, "SELECT fconfig FROM t_hrptc_reportshareconfig", new Object[0],
            resultSet -> resultSet.next() ? resultSet.getString(1) : null));
        // DTX.last() is the handle of the latest transaction. Its registered keys name the
        // services the share was sent to, and rollback is false on success.
        System.out.println("   registered: " + DTX.last().getRegistered().keySet() + ", rolled back: " + DTX.last().isRollback());
    }
}
