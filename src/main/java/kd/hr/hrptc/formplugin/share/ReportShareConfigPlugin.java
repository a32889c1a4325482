/*
 * Collects the settings of a report-share form and hands them to a share service when the user
 * confirms. Before the form binds, it rebuilds the notice-type choices from the channels the
 * message center has enabled and seeds a default expiration. On the "ok" operation it builds one
 * ReportShareConfigBo from three sources: this form's fields, custom parameters passed by the
 * opener, and the current filter values on the parent report view. It saves that object and then
 * registers a share service inside a new distributed transaction. Any failure rolls the
 * transaction back and cancels the operation with the failure text.
 */
package kd.hr.hrptc.formplugin.share;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.session.DTX;
import kd.bos.kdtx.sdk.session.DTXHandle;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.ReportTimeZoneUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptc.business.share.ReportShareConfigService;
import kd.hr.hrptc.common.constant.share.ReportShareConstants;
import kd.hr.hrptmc.business.repdesign.hisversion.ReportHisVersionService;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.reportcenter.share.ReportShareConfigBo;
import kd.hr.hrptmc.common.model.reportcenter.share.ReportShareFilterRangeBo;

/**
 * <p>分享配置表单插件</p>
 */
public class ReportShareConfigPlugin extends HRDataBaseEdit implements ReportShareConstants, BeforeF7SelectListener {

    /**
     * Control key looked up on the parent report view; its value is copied as a containsub flag.
     */
    private static final String CONTAIN_SUB = "containsub";
    /**
     * Control key on the parent report view whose string value is copied as the org level.
     */
    private static final String LAST_LEVEL = "lastlevel";

    private static final Log LOGGER = LogFactory.getLog(ReportShareConfigPlugin.class);

    /**
     * Operation key that triggers the share; every other operation passes through unchanged.
     */
    private static final String OP_OK = "ok";

    /**
     * One service instance per plugin. It supplies the enabled message channels and saves the
     * share configuration.
     */
    private final ReportShareConfigService shareService = new ReportShareConfigService();
    /**
     * Page-cache key under which doBeforeBindData stores the JSON of the default configuration.
     */
    private static final String CONFIG_CACHE = "configCache";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Hooks this plugin into the receiver picker so beforeF7Select can remove the current user
        // from the list.
        MulBasedataEdit receiveUserEdit = getView().getControl("receiveuser");
        receiveUserEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Errors are only logged, so the form still opens. It may then keep its original
        // notice-type items or lack the default expiration.
        try {
            doBeforeBindData();
        } catch (Exception exception) {
            LOGGER.error("ReportShareConfigPlugin beforeBindData error: ", exception);
        }
    }

    /**
     * 排除自身
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        try {
            IDataEntityProperty property = evt.getProperty();
            // Only the receiveuser picker is narrowed. Other F7 fields are left unchanged.
            if (HRStringUtils.equals(property.getName(), "receiveuser")) {
                ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
                // Adds a not-equal filter on the current user's id, so a user cannot share a
                // report with themselves.
                listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "!=", RequestContext.get().getCurrUserId()));
            }
        } catch (Exception exception) {
            // If narrowing fails, the error is logged and the picker opens without the
            // self-exclusion filter.
            LOGGER.error("ReportShareConfigPlugin beforeF7Select error: ", exception);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // A KDBizException thrown by doBeforeDoOperation lands here. The operation is cancelled
        // and its message is shown to the user.
        try {
            doBeforeDoOperation(args);
        } catch (Exception exception) {
            args.setCancel(true);
            args.setCancelMessage(exception.getMessage());
        }
    }

    /**
     * 单击确定，执行分享操作进行分发返回分享结果
     */
    private void doBeforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, OP_OK)) {
            // The handle is opened with requiresNew and closed by try-with-resources. The save and
            // the registered service therefore belong to one new distributed transaction.
            try (DTXHandle txHandle = DTX.requiresNew(
                "hrptc_reportshareconfig",
                new DBRoute("hmp"))) {
                // 整理收集参数
                try {
                    ReportShareConfigBo reportShareConfigBo = new ReportShareConfigBo();
                    //报表id
                    Long reportId = (Long) getView().getFormShowParameter().getCustomParam("reportId");
                    reportShareConfigBo.setReportId(reportId);
                    // 取当前时间对应版本
                    Map<String, Object> reportNumberAndName = ReportHisVersionService.getInstance().getReportNumberAndName(reportId, new Date());
                    reportShareConfigBo.setReportName((LocaleString) reportNumberAndName.get("name"));
                    reportShareConfigBo.setReportNumber((String) reportNumberAndName.get("number"));
                    // 分享人id
                    reportShareConfigBo.setShareUserId(RequestContext.get().getCurrUserId());
                    // Each row of the multi-basedata receiver collection holds the selected user
                    // under fbasedataid. Only that user's id is kept.
                    List<Long> receiveUsers = ((DynamicObjectCollection) getModel().getValue("receiveuser")).stream().
                        map(dy -> dy.getDynamicObject("fbasedataid")).map(bd -> bd.getLong("id")).collect(Collectors.toList());
                    reportShareConfigBo.setReceiveUsers(receiveUsers);
                    String onlyQueryResult = (String) getModel().getValue("onlyqueryresult");
                    // The field is compared with the string "1". Any other value, including null,
                    // stores false.
                    reportShareConfigBo.setOnlyQueryResult(HRStringUtils.equals(onlyQueryResult, "1"));
                    reportShareConfigBo.setExpiration((Date) getModel().getValue("expiration"));
                    reportShareConfigBo.setNoticeType((String) getModel().getValue("noticetype"));
                    OrmLocaleValue content = (OrmLocaleValue) getModel().getValue("content");
                    // Content is optional. When it is empty, the Bo's content is left unset
                    // instead of being given an empty locale string.
                    if (content != null) {
                        reportShareConfigBo.setContent(AnalyseObjectUtil.getLocaleString(content));
                    }
                    String openFrom = (String) getView().getFormShowParameter().getCustomParam("openFrom");
                    // 报表中心分享
                    if (HRStringUtils.equals(openFrom, "reportCenter")) {
                        reportShareConfigBo.setShareSource("ReportCenter");
                        //我的订阅分享
                    } else if (HRStringUtils.equals(openFrom, "mySubscribe")) {
                        reportShareConfigBo.setShareSource("ReportSubscribe");
                        Long mySubscribeId = (Long) getView().getFormShowParameter().getCustomParam("mySubScribeId");
                        reportShareConfigBo.setReportSubscribeId(mySubscribeId);
                    }
                    // Filter ranges from the parent view are gathered before the raw filter
                    // string. Both are gathered before the save.
                    collectReportFilterValues(reportShareConfigBo);
                    collectWhereQFilters(reportShareConfigBo);
                    String mySubscribeEsIndexId = (String) getView().getFormShowParameter().getCustomParam("reportEsIndexId");
                    // 保存分享配置
                    this.shareService.saveReportShareConfigBo(reportShareConfigBo, mySubscribeEsIndexId);
                    // 注册分布式事务分享服务
                    CommonParam commonParam = new CommonParam();
                    commonParam.put("reportShareConfigBo", reportShareConfigBo);
                    // Registers the remote share service with this transaction, passing the fully
                    // built configuration as its only parameter.
                    txHandle.register("hrmp", "hrptmc", "HRPTCShareECSService", commonParam);
                } catch (Exception exception) {
                    // Any failure in building, saving or registering goes through here. The
                    // transaction is marked for rollback, and the rethrown message is turned into
                    // a cancellation by beforeDoOperation.
                    LOGGER.error("ReportShareConfigPlugin beforeDoOperation error: ", exception);
                    txHandle.markRollback();
                    throw new KDBizException(String.format(
                        ResManager.loadKDString("分享失败，失败原因：%s", "ReportShareConfigPlugin_0",
                            "hrmp-hrptc-formplugin", new Object[0]), exception.getMessage()));
                }
            }
        }
    }

    /**
     * 获取 查询过滤器 关联报表，将值放入分享配置实体中
     *
     * @param reportShareConfigBo 分享配置实体
     */
    private void collectWhereQFilters(ReportShareConfigBo reportShareConfigBo) {
        // 获取分享配置前的报表过滤条件
        String filterStr = (String) getView().getFormShowParameter().getCustomParam("reportFilters");
        // With no reportFilters parameter, the Bo's filter string stays unset instead of being set
        // to an empty value.
        if (HRStringUtils.isEmpty(filterStr)) {
            return;
        }
        // 设置分享配置的基础报表条件
        reportShareConfigBo.setReportQFilterStr(filterStr);
    }

    /**
     * 获取上一层 报表视图中各过滤器的值&默认值，将值放入分享配置实体中
     *
     * @param reportShareConfigBo 分享配置实体
     */
    private void collectReportFilterValues(ReportShareConfigBo reportShareConfigBo) {
        // 获取分享配置前的报表
        IFormView reportPreView = getView().getParentView();
        // Without a parent report view there are no live filter values to capture, so no
        // filter-range list is set at all.
        if (reportPreView == null) {
            return;
        }
        // 尝试从报表视图中获取过滤器的值/默认值
        List<ReportShareFilterRangeBo> shareFilterRangeBoList = Lists.newArrayListWithCapacity(10);
        // The containsub and lastlevel entries go first in the list, before the declared filters.
        // Each is added only if the parent view has that control.
        Control containSubControl = reportPreView.getControl(CONTAIN_SUB);
        if (containSubControl != null) {
            ReportShareFilterRangeBo containSubBo = new ReportShareFilterRangeBo();
            containSubBo.setFieldAlias(CONTAIN_SUB);
            containSubBo.setContainSub((Boolean) reportPreView.getModel().getValue(CONTAIN_SUB));
            shareFilterRangeBoList.add(containSubBo);
            // The list is attached right away, so these special entries survive even when the
            // early return for empty filter data below is taken.
            reportShareConfigBo.setShareFilterRangeBoList(shareFilterRangeBoList);
        }
        Control lastLevelControl = reportPreView.getControl(LAST_LEVEL);
        if (lastLevelControl != null) {
            ReportShareFilterRangeBo adminOrgLevelBo = new ReportShareFilterRangeBo();
            adminOrgLevelBo.setFieldAlias(LAST_LEVEL);
            adminOrgLevelBo.setAdminOrgLevel((String) reportPreView.getModel().getValue(LAST_LEVEL));
            shareFilterRangeBoList.add(adminOrgLevelBo);
            reportShareConfigBo.setShareFilterRangeBoList(shareFilterRangeBoList);
        }
        FormShowParameter formShowParameter = reportPreView.getFormShowParameter();
        // 根据过滤信息，设置分享配置的过滤器范围/默认值
        // 获取过滤器数据
        List<FilterBo> filters = Lists.newArrayListWithCapacity(10);
        // filterdata is the parent view's JSON array of FilterBo. If it is missing or empty,
        // filters stays an empty list and the loop is skipped.
        String filterData = (String) formShowParameter.getCustomParam("filterdata");
        if (HRStringUtils.isNotEmpty(filterData)) {
            filters = JSON.parseArray(filterData, FilterBo.class);
        }
        if (filters.isEmpty()) {
            return;
        }
        // Example: containsub present plus two declared filters produces a list of three entries
        // in that order. Each filter entry carries its alias and type, and the handler then fills
        // in its default and range.
        for (FilterBo filter : filters) {
            String fieldAlias = filter.getFieldAlias();
            String filterType = filter.getFilterType();
            ReportShareFilterRangeBo shareFilterRangeBo = new ReportShareFilterRangeBo(fieldAlias, filterType);
            handleFilterRangeAndDefault(filter, shareFilterRangeBo, reportPreView);
            // 放入分享配置中
            shareFilterRangeBoList.add(shareFilterRangeBo);
        }
        // 向分享配置实体中加入信息
        reportShareConfigBo.setShareFilterRangeBoList(shareFilterRangeBoList);
    }

    /**
     * 设置过滤器的范围，以及默认值
     *
     * @param filter                  报表过滤器信息
     * @param shareFilterRangeBo      分享配置范围信息
     * @param reportPreView           分享配置前 报表视图
     */
    @ExcludeFromJacocoGeneratedReport
    private void handleFilterRangeAndDefault(FilterBo filter, ReportShareFilterRangeBo shareFilterRangeBo, IFormView reportPreView) {
        String fieldAlias = filter.getFieldAlias();
        String filterType = filter.getFilterType();
        // The raw type string is mapped to a FilterType. Each case reads the parent view's current
        // value in a different place, either its model or its page cache.
        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterType);
        switch (filterTypeByValue) {
            case NUMBER:
                // 数字类型配置默认值
                BigDecimal numberValue = (BigDecimal) reportPreView.getModel().getValue(fieldAlias);
                if (numberValue != null) {
                    // 设置过滤器的默认值
                    shareFilterRangeBo.setFilterDefault(numberValue.toString());
                }
                // 过滤器条件
                String opt = (String) reportPreView.getModel().getValue(fieldAlias + "_opt");
                shareFilterRangeBo.setOpt(opt);
                break;
            case STRING:
                // 字符串类型配置默认值
                String stringValue = (String) reportPreView.getModel().getValue(fieldAlias);
                if (HRStringUtils.isNotEmpty(stringValue)) {
                    // 设置过滤器的默认值
                    shareFilterRangeBo.setFilterDefault(stringValue);
                }
                break;
            // An enum default is also written as the range. A receiver can then only use the value
            // the sharer had selected.
            case ENUM:
                // 枚举，默认值只能在范围内
                String enumValue = (String) reportPreView.getModel().getValue(fieldAlias);
                if (HRStringUtils.isNotEmpty(enumValue)) {
                    shareFilterRangeBo.setFilterDefault(enumValue);
                    shareFilterRangeBo.setFilterRange(enumValue);
                }
                break;
            case DATE:
                String dateType = filter.getDateType();
                shareFilterRangeBo.setDateFilterType(filter.getDateFilterType());
                shareFilterRangeBo.setDateFilterText(filter.getDateFilterText());
                // 时间类型是具体时间，还是日期生效范围
                if (HRStringUtils.equals(dateType, "0")) {
                    String vestDate = reportPreView.getPageCache().get(fieldAlias + "_vestdate");
                    if (HRStringUtils.isNotEmpty(vestDate)) {
                        handleVestDateFilter(vestDate, shareFilterRangeBo);
                    }
                } else {
                    Date dateValue = (Date) reportPreView.getModel().getValue(fieldAlias);
                    if (dateValue != null) {
                        DateFormat userDateFormat = ReportTimeZoneUtil.getUserDateFormat();
                        // The plain date is formatted with the user's date format and becomes the
                        // start default only. The end default is never set on this path.
                        shareFilterRangeBo.setFilterStartDateDefault(userDateFormat.format(dateValue));
                    }
                }
                break;
            case BASE_DATA_ENUM: {
                // 基础资料枚举，默认值与范围均取缓存中选中的id
                String selectF7 = reportPreView.getPageCache().get(fieldAlias + "_selectF7");
                if (HRStringUtils.isNotEmpty(selectF7)) {
                    List<String> ids = SerializationUtils.fromJsonStringToList(selectF7, String.class);
                    String baseDataValue = String.join(",", ids);
                    shareFilterRangeBo.setFilterDefault(baseDataValue);
                    shareFilterRangeBo.setFilterRange(baseDataValue);
                }
                break;
            }
            case BASE_DATA:
            case HIS_BASE_DATA:
            case ADMIN_ORG:
                // userdispscm is not a data filter. Only the id of the chosen display scheme is
                // stored, and default and range are left untouched.
                if (HRStringUtils.equals(fieldAlias, "userdispscm")) {
                    // 用户显示方案
                    DynamicObject userDisplaySchemeDy = (DynamicObject) reportPreView.getModel().getValue("userdispscm");
                    if (userDisplaySchemeDy != null) {
                        shareFilterRangeBo.setUserDisplayScheme(userDisplaySchemeDy.getLong("id"));
                    }
                } else {
                    // 取分享配置前值(默认范围)，基础资料只需要存id即可
                    Object value = reportPreView.getModel().getValue(fieldAlias);
                    // A single basedata value stores its id as both default and range. A null or
                    // unrelated type sets nothing.
                    if (value instanceof DynamicObject) {
                        // 基础资料
                        DynamicObject baseDataValue = (DynamicObject) value;
                        shareFilterRangeBo.setFilterDefault(baseDataValue.getString("id"));
                        shareFilterRangeBo.setFilterRange(baseDataValue.getString("id"));
                    } else if (value instanceof MulBasedataDynamicObjectCollection) {
                        // 多选基础资料
                        MulBasedataDynamicObjectCollection baseDataValues = (MulBasedataDynamicObjectCollection) value;
                        // An empty multi-selection leaves default and range unset instead of
                        // storing an empty string.
                        if (!baseDataValues.isEmpty()) {
                            List<String> baseDataIds = baseDataValues.stream().map(val -> {
                                // Reads position 2 of each row. A null becomes an empty string, so
                                // ids 5, null and 7 join to "5,,7".
                                Object id = val.get(2);
                                if (id == null) {
                                    return "";
                                }
                                if (id instanceof Long) {
                                    return String.valueOf(id);
                                }
                                return id.toString();
                            }).collect(Collectors.toList());
                            String baseDataIdStr = String.join(",", baseDataIds);
                            shareFilterRangeBo.setFilterDefault(baseDataIdStr);
                            shareFilterRangeBo.setFilterRange(baseDataIdStr);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据日期歸屬类型 设置不同的内容
     * @param vestDate 生效日期json
     * @param shareFilterRangeBo 过滤范围
     */
    @ExcludeFromJacocoGeneratedReport
    private void handleVestDateFilter(String vestDate, ReportShareFilterRangeBo shareFilterRangeBo) {
        Map<String, Object> vestDateMap = SerializationUtils.fromJsonString(vestDate, Map.class);
        String datePickerType = (String) vestDateMap.get("datePickerType");
        Object datePickerContent = vestDateMap.get("datePickerContent");
        // Incomplete selections are skipped entirely: empty string content, an empty list, a list
        // with any blank item, or a blank picker type. In those cases the Bo keeps the type and
        // text copied from the FilterBo.
        if (datePickerContent instanceof String && HRStringUtils.isEmpty((String) datePickerContent)) {
            return;
        }
        // 自定义项目 集合中是否有 空值
        if (datePickerContent instanceof List) {
            if (CollectionUtils.isEmpty((List) datePickerContent)) {
                return;
            }
            List<String> list = (List) datePickerContent;
            for (String str : list) {
                if (HRStringUtils.isEmpty(str)) {
                    return;
                }
            }
        }
        if (HRStringUtils.isEmpty(datePickerType)) {
            return;
        }
        // Types starting with "timescope" hold a two-element list. Element 0 becomes the start
        // default and element 1 the end default, and the text is cleared so only the range is
        // kept.
        if (HRStringUtils.isNotEmpty(datePickerType) && datePickerType.startsWith("timescope")) {
            List<String> datePickerContents = (List<String>) vestDateMap.get("datePickerContent");
            // 自定义区间
            shareFilterRangeBo.setFilterStartDateDefault(datePickerContents.get(0));
            shareFilterRangeBo.setFilterEndDateDefault(datePickerContents.get(1));
            shareFilterRangeBo.setDateFilterType(datePickerType);
            shareFilterRangeBo.setDateFilterText(null);
        } else {
            // 自选开始结束日期之外的内容为空，文本类设置值，内容为默认值
            shareFilterRangeBo.setDateFilterType(datePickerType);
            shareFilterRangeBo.setDateFilterText((String) vestDateMap.get("datePickerContent"));
            shareFilterRangeBo.setFilterStartDateDefault(null);
            shareFilterRangeBo.setFilterEndDateDefault(null);

        }
    }

    /**
     * 初始化通知类型下拉项，以及分享的各类默认值和缓存
     */
    private void doBeforeBindData() {
        // 根据消息中心已启用的渠道重新设置通知方式下拉项，排除系统公告，追加消息中心
        Map<String, String> msgCenterEnableMsgChannels = this.shareService.getMsgCenterEnableMsgChannels();
        // If the message center reports no enabled channels, the noticetype control keeps the
        // items it already had.
        if (msgCenterEnableMsgChannels.size() > 0) {
            MulComboEdit noticeTypeControl = getControl("noticetype");
            List<ComboItem> items = Lists.newArrayListWithCapacity(msgCenterEnableMsgChannels.size());
            msgCenterEnableMsgChannels.forEach((number, name) -> {
                // The system-notice channel is dropped from the choices. The other channels appear
                // in the map's iteration order.
                if (number.equals(MessageChannels.SYSNOTICE.getNumber())) {
                    return;
                }
                ComboItem item = new ComboItem(new LocaleString(name), number);
                items.add(item);
            });
            // The message-center channel is always appended last, whether or not it was among the
            // enabled channels.
            ComboItem mcItem = new ComboItem(new LocaleString(MessageChannels.MC.getName()), MessageChannels.MC.getNumber());
            items.add(mcItem);
            noticeTypeControl.setComboItems(items);
        }
        // 设置默认缓存，比如缓存默认的有效期（2099/12/30）
        ReportShareConfigBo reportShareConfigBo = new ReportShareConfigBo();
        Calendar calendar = Calendar.getInstance();
        // The same instant is written to the form field and to the cached Bo.
        calendar.set(2099, Calendar.DECEMBER, 30);
        getModel().setValue("expiration", calendar.getTime());
        // The cached default shares query results only, while the form's onlyqueryresult field is
        // not set here.
        reportShareConfigBo.setOnlyQueryResult(true);
        reportShareConfigBo.setExpiration(calendar.getTime());
        // 数据缓存
        getPageCache().put(CONFIG_CACHE, SerializationUtils.toJsonString(reportShareConfigBo));
    }
}
