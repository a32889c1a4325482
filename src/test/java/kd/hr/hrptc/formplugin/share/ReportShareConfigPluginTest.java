/*
 * Tests ReportShareConfigPlugin by opening a share form over a bare report view and checking the
 * results in the H2 tables and the latest DTX handle. setUp clears three tables, inserts report 1
 * valid to 2099-12-31, sets user 100 and opens the form from the report center. Each test then
 * fills the report view's model or page cache, or the custom parameters. After that it calls
 * beforeBindData, clicks the picker or runs beforeDoOperation. JUnit builds a new instance for
 * each test, so the controls, views and plugin start fresh every time.
 */
package kd.hr.hrptc.formplugin.share;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.kdtx.sdk.session.DTX;
import kd.bos.kdtx.sdk.session.DTXHandle;
import kd.hr.hrptmc.common.model.reportcenter.share.ReportShareConfigBo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReportShareConfigPluginTest {

    /**
     * All setup SQL uses the hmp route. "sys.t_msg_channel" is qualified so that its delete
     * reaches the sys schema from an hmp connection.
     */
    private static final DBRoute HMP = new DBRoute("hmp");

    private final FormView report = new FormView(new FormShowParameter(), null);
    private final FormShowParameter shareParameter = new FormShowParameter();
    /**
     * noticeType starts with one sms choice. That lets a test see whether beforeBindData replaced
     * the choices or left them alone.
     */
    private final MulComboEdit noticeType = new MulComboEdit("noticetype",
        Collections.singletonList(new ComboItem(new LocaleString("短信"), "sms")));
    private final MulBasedataEdit receiveUser = new MulBasedataEdit("receiveuser");
    private final ReportShareConfigPlugin plugin = new ReportShareConfigPlugin();

    @BeforeEach
    void setUp() {
        // The in-memory database outlives its connections, so rows from an earlier test stay until
        // these deletes remove them.
        for (String table : new String[]{"sys.t_msg_channel", "t_hrptmc_reporthisversion", "t_hrptc_reportshareconfig"}) {
            DB.execute(HMP, "DELETE FROM " + table, new Object[0]);
        }
        DB.execute(HMP, "INSERT INTO t_hrptmc_reporthisversion (freportid, fnumber, fname, fstartdate, fenddate) VALUES (?, ?, ?, ?, ?)",
            new Object[]{1L, "R1", "花名册", java.sql.Date.valueOf("2000-01-01"), java.sql.Date.valueOf("2099-12-31")});
        RequestContext.get().setCurrUserId(100L);
        shareParameter.setCustomParam("reportId", 1L);
        shareParameter.setCustomParam("openFrom", "reportCenter");
        open(report);
    }

    /**
     * Builds a new share view over parentView and binds the same plugin and controls to it.
     * noParentViewSetsNoFilterRanges calls it again with null. receiveuser starts as an empty
     * collection, so the plugin finds no receivers rather than null.
     */
    private void open(FormView parentView) {
        FormView share = new FormView(shareParameter, parentView);
        share.addControl(noticeType);
        share.addControl(receiveUser);
        share.getModel().setValue("receiveuser", new MulBasedataDynamicObjectCollection());
        plugin.setView(share);
        plugin.registerListener(new EventObject(share));
    }

    /**
     * Each channel's name is its number plus "-name". enable is "1" or "0", and seq sets the
     * order.
     */
    private void channel(String number, String enable, int seq) {
        DB.execute(new DBRoute("sys"), "INSERT INTO t_msg_channel (fnumber, fname, fenable, fseq) VALUES (?, ?, ?, ?)",
            new Object[]{number, number + "-name", enable, seq});
    }

    /**
     * Runs beforeDoOperation for an operation with the given key and returns the args, so a test
     * can check cancel and its message.
     */
    private BeforeDoOperationEventArgs operate(String key) {
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new AbstractOperate(key) { });
        plugin.beforeDoOperation(args);
        return args;
    }

    /**
     * The column name is pasted into the SQL. This returns the first saved row's value as a
     * string, or null when no row was saved.
     */
    private String saved(String column) {
        return DB.query(HMP, "SELECT " + column + " FROM t_hrptc_reportshareconfig", new Object[0],
            resultSet -> resultSet.next() ? resultSet.getString(1) : null);
    }

    /**
     * Puts filterData on the parent report's show parameter, runs ok and compares the saved
     * shareFilterRangeBoList as parsed JSON. Key order and quote style therefore do not matter. An
     * expected value of null means no list was saved.
     */
    private void assertRanges(String filterData, String expected) {
        report.getFormShowParameter().setCustomParam("filterdata", filterData);
        assertFalse(operate("ok").isCancel());
        assertEquals(JSON.parseArray(expected), JSON.parseObject(saved("fconfig")).getJSONArray("shareFilterRangeBoList"));
    }

    @Test
    void openingTheFormRebuildsNoticeTypesAndCachesTheDefault() {
        // The channels go in out of fseq order, and sms is disabled.
        channel("email", "1", 2);
        channel("sysnotice", "1", 1);
        channel("sms", "0", 3);
        plugin.beforeBindData(new EventObject(this));
        // The disabled sms is dropped and the starting sms choice is replaced. The expected list
        // is email then mc, not the sysnotice-then-email order the service returns.
        assertEquals(Arrays.asList("email", "mc"), noticeType.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList()));
        // The expected expiration is one day before the report's end date of 2099-12-31.
        assertEquals("2099-12-30", new java.text.SimpleDateFormat("yyyy-MM-dd").format(plugin.getModel().getValue("expiration")));
        JSONObject cached = JSON.parseObject(plugin.getPageCache().get("configCache"));
        assertTrue(cached.getBoolean("onlyQueryResult"));
        // Only the date part of the cached expiration is checked.
        assertTrue(cached.getString("expiration").startsWith("2099-12-30"));
    }

    @Test
    void noEnabledChannelLeavesTheChoices() {
        channel("email", "0", 1);
        plugin.beforeBindData(new EventObject(this));
        assertEquals("sms", noticeType.getComboItems().get(0).getValue());
    }

    @Test
    void receiverPickerLeavesOutTheCurrentUser() {
        // The receiveuser picker filters out user 100. A second edit that gets the plugin directly
        // receives no filter, so the filter depends on the field's key.
        assertEquals("[id != 100]", receiveUser.click().getListFilterParameter().getQFilters().toString());
        MulBasedataEdit other = new MulBasedataEdit("other");
        other.addBeforeF7SelectListener(plugin);
        assertTrue(other.click().getListFilterParameter().getQFilters().isEmpty());
    }

    @Test
    void shareFromReportCenterIsSavedAndRegistered() {
        // reportFilters is passed as a JSON string and is expected back unchanged as
        // reportQFilterStr.
        shareParameter.setCustomParam("reportFilters", "[[\"age\",\">=\",30]]");
        DynamicObjectCollection receivers = new DynamicObjectCollection();
        receivers.add(new DynamicObject().set("fbasedataid", new DynamicObject().set("id", 101L)));
        plugin.getModel().setValue("receiveuser", receivers);
        // The string "1" here is expected to be saved as onlyQueryResult true.
        plugin.getModel().setValue("onlyqueryresult", "1");
        plugin.getModel().setValue("content", new OrmLocaleValue("请查看"));
        assertFalse(operate("ok").isCancel());
        // freportid and fshareuserid are read back as strings, which is why 1 and 100 are compared
        // as "1" and "100".
        assertEquals("1", saved("freportid"));
        assertEquals("100", saved("fshareuserid"));
        JSONObject config = JSON.parseObject(saved("fconfig"));
        // openFrom reportCenter is saved as shareSource ReportCenter. The report number R1 comes
        // from the version row inserted in setUp.
        assertEquals("ReportCenter", config.getString("shareSource"));
        assertEquals("R1", config.getString("reportNumber"));
        assertEquals("[101]", config.getString("receiveUsers"));
        assertTrue(config.getBoolean("onlyQueryResult"));
        assertEquals("请查看", config.getJSONObject("content").getString("value"));
        assertEquals("[[\"age\",\">=\",30]]", config.getString("reportQFilterStr"));
        // The transaction is not rolled back. The configuration object is registered under the
        // HRPTCShareECSService key, as parameter reportShareConfigBo.
        DTXHandle handle = DTX.last();
        assertFalse(handle.isRollback());
        Object bo = handle.getRegistered().get("hrmp/hrptmc/HRPTCShareECSService").get("reportShareConfigBo");
        assertEquals(1L, ((ReportShareConfigBo) bo).getReportId());
    }

    @Test
    void shareFromMySubscriptionSavesItsSubscriptionAndIndex() {
        // Opening from mySubscribe saves shareSource ReportSubscribe and the subscription id 7.
        // The index id es-7 goes into fesindexid.
        shareParameter.setCustomParam("openFrom", "mySubscribe");
        shareParameter.setCustomParam("mySubScribeId", 7L);
        shareParameter.setCustomParam("reportEsIndexId", "es-7");
        assertFalse(operate("ok").isCancel());
        assertEquals("es-7", saved("fesindexid"));
        JSONObject config = JSON.parseObject(saved("fconfig"));
        assertEquals("ReportSubscribe", config.getString("shareSource"));
        assertEquals(7L, config.getLongValue("reportSubscribeId"));
    }

    @Test
    void failedShareIsRolledBackAndCancelled() {
        // A null reportId makes the share fail. The operation is cancelled with a message starting
        // "分享失败，失败原因：" (share failed, reason:), the transaction is rolled back and no row is
        // saved.
        shareParameter.setCustomParam("reportId", null);
        BeforeDoOperationEventArgs args = operate("ok");
        assertTrue(args.isCancel());
        assertTrue(args.getCancelMessage().startsWith("分享失败，失败原因："), args.getCancelMessage());
        assertTrue(DTX.last().isRollback());
        assertNull(saved("fid"));
        // A key other than "ok" is not cancelled and opens no transaction, so DTX.last() is still
        // the same handle.
        DTXHandle before = DTX.last();
        assertFalse(operate("save").isCancel());
        assertSame(before, DTX.last());
    }

    @Test
    void parentViewControlsComeFirstWithoutFilterData() {
        // filterdata is null here, so the ranges come only from the two controls, in the order
        // containsub then lastlevel.
        report.addControl(new Control("containsub"));
        report.addControl(new Control("lastlevel"));
        report.getModel().setValue("containsub", true);
        report.getModel().setValue("lastlevel", "3");
        assertRanges(null, "[{'fieldAlias':'containsub','containSub':true},{'fieldAlias':'lastlevel','adminOrgLevel':'3'}]");
    }

    @Test
    void noParentViewSetsNoFilterRanges() {
        // open(null) replaces the share view with one that has no parent, and no range list is
        // expected.
        open(null);
        assertRanges(null, null);
    }

    @Test
    void numberStringAndEnumFilters() {
        // The BigDecimal 30 becomes "30" with opt taken from age_opt. The string filter saves only
        // a default. The enum value 1 becomes both default and range.
        report.getModel().setValue("age", new BigDecimal("30"));
        report.getModel().setValue("age_opt", ">=");
        report.getModel().setValue("name", "张");
        report.getModel().setValue("sex", "1");
        assertRanges("[{'fieldAlias':'age','filterType':'number'},{'fieldAlias':'name','filterType':'string'},"
            + "{'fieldAlias':'sex','filterType':'enum'}]", "[{'fieldAlias':'age','filterType':'number','filterDefault':'30','opt':'>='},"
            + "{'fieldAlias':'name','filterType':'string','filterDefault':'张'},"
            + "{'fieldAlias':'sex','filterType':'enum','filterDefault':'1','filterRange':'1'}]");
    }

    @Test
    void dateFilters() {
        // d1 has dateType "1", so its date comes from the model. d2 to d4 read alias plus
        // "_vestdate" from the page cache. A timescope with both dates gives start and end
        // defaults, and the thismonth preset keeps its text. A timescope with an empty end date is
        // expected to fall back to the entry's own custom type and text "t".
        report.getModel().setValue("d1", java.sql.Date.valueOf("2026-03-01"));
        report.getPageCache().put("d2_vestdate", "{'datePickerType':'timescope','datePickerContent':['2026-01-01','2026-06-30']}");
        report.getPageCache().put("d3_vestdate", "{'datePickerType':'thismonth','datePickerContent':'本月'}");
        report.getPageCache().put("d4_vestdate", "{'datePickerType':'timescope','datePickerContent':['2026-01-01','']}");
        String vest = "','filterType':'date','dateType':'0','dateFilterType':'custom','dateFilterText':'t'}";
        assertRanges("[{'fieldAlias':'d1','filterType':'date','dateType':'1'},{'fieldAlias':'d2" + vest
            + ",{'fieldAlias':'d3" + vest + ",{'fieldAlias':'d4" + vest + "]",
            "[{'fieldAlias':'d1','filterType':'date','filterStartDateDefault':'2026-03-01'},{'fieldAlias':'d2','filterType':'date',"
            + "'dateFilterType':'timescope','filterStartDateDefault':'2026-01-01','filterEndDateDefault':'2026-06-30'},"
            + "{'fieldAlias':'d3','filterType':'date','dateFilterType':'thismonth','dateFilterText':'本月'},"
            + "{'fieldAlias':'d4','filterType':'date','dateFilterType':'custom','dateFilterText':'t'}]");
    }

    @Test
    void baseDataFilters() {
        // grade's list comes from the page cache under alias plus "_selectF7" and is joined as
        // "11,12". post reads fbasedataid_id from each row; the second row's null id leaves "5,".
        // userdispscm saves only its id, 9, as userDisplayScheme.
        report.getPageCache().put("grade_selectF7", "['11','12']");
        report.getModel().setValue("org", new DynamicObject().set("id", 200L));
        MulBasedataDynamicObjectCollection posts = new MulBasedataDynamicObjectCollection();
        posts.add(new DynamicObject().set("pkid", 1).set("fbasedataid", null).set("fbasedataid_id", 5L));
        posts.add(new DynamicObject().set("pkid", 2).set("fbasedataid", null).set("fbasedataid_id", null));
        report.getModel().setValue("post", posts);
        report.getModel().setValue("userdispscm", new DynamicObject().set("id", 9L));
        assertRanges("[{'fieldAlias':'grade','filterType':'basedataenum'},{'fieldAlias':'org','filterType':'adminorg'},"
            + "{'fieldAlias':'post','filterType':'basedata'},{'fieldAlias':'userdispscm','filterType':'hisbasedata'}]",
            "[{'fieldAlias':'grade','filterType':'basedataenum','filterDefault':'11,12','filterRange':'11,12'},"
            + "{'fieldAlias':'org','filterType':'adminorg','filterDefault':'200','filterRange':'200'},"
            + "{'fieldAlias':'post','filterType':'basedata','filterDefault':'5,','filterRange':'5,'},"
            + "{'fieldAlias':'userdispscm','filterType':'hisbasedata','userDisplayScheme':9}]");
    }
}
