/*
 * Runs after sale-volume bills are audited. At the end of the operation transaction it pushes
 * every audited bill to a channel outbound bill through the conversion service, saving the result,
 * and then submits and audits the new outbound bills. Before that, onPreparePropertys and
 * onAddValidators set which fields are loaded and register SaleVolumeValidator. A failure in the
 * push, submit or audit step is copied into this operation's result with a channel outbound bill
 * prefix and then raised as a KDBizException, so the audit reports an error instead of finishing
 * quietly.
 */
package kd.occ.occbo.opplugin.salevolume;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.SourceRowReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.OperationResultUtil;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

/**
 * @description  销量单审核，审核后，向渠道出库创建出库，并提交，审核
 */
public class SaleVolumeAuditOp extends OcBaseOperationServicePlugIn{
	
	/**
	 * Declares the header and entry fields the operation must load, so the validator and the push
	 * can read them from the data entities.
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		e.getFieldKeys().add("channel");
		e.getFieldKeys().add("saleorg");
		e.getFieldKeys().add("vip");
		e.getFieldKeys().add("vipname");
		e.getFieldKeys().add("vipphone");
		e.getFieldKeys().add("serial");
		e.getFieldKeys().add("enableserial");
		e.getFieldKeys().add("warehouse");
		e.getFieldKeys().add("location");
		e.getFieldKeys().add("qty");
	}
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		// This is the same validator that the save and submit operations register.
		e.addValidator(new SaleVolumeValidator());
	}
	
	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		// With no audited bills there is nothing to push, so the whole outbound-bill step is
		// skipped.
		if (e.getDataEntities() == null || e.getDataEntities().length == 0 ) {
			return;
		}
		// 操作选项
		OperateOption option = CommonUtils.getOperateOption();
		// 销量单
		List<ListSelectedRow> selRows = new ArrayList<>(0);
		// Each audited bill is selected for the conversion by its primary key alone.
		for (DynamicObject dataEntity : e.getDataEntities()) {
			selRows.add(new ListSelectedRow(dataEntity.getPkValue()));
		}
		PushArgs pushArgs = new PushArgs("occbo_salevolume"
				, "ococic_channeloutbill", selRows);
		// 推单
		ConvertOperationResult convertResult = ConvertServiceHelper.pushAndSave(pushArgs);
		// The target ids are read before the success check but are only used on the success
		// branch.
		Set<Object> targetBillIds = convertResult.getTargetBillIds();
		// 推成功，执行提交审核
		if (convertResult.isSuccess()) {
			// A push that succeeds yet produces no outbound bills returns without an error, so the
			// audit still completes.
			if (targetBillIds == null || targetBillIds.size() == 0) {
				return;
			}
			// 提交，审核
			OperationResult opResult = OperationServiceHelper
					.executeOperate("submit","ococic_channeloutbill", targetBillIds.toArray(), option);
			// Audit receives only the ids that submit reported as successful, not the full pushed
			// set.
			if (opResult.isSuccess()) {
				// 审核
				opResult = OperationServiceHelper.executeOperate("audit",
						"ococic_channeloutbill", opResult.getSuccessPkIds().toArray(),
						option);
				if (!opResult.isSuccess()) {
					// This raises, so the audit ends with the audit-step errors.
					operationFailMessage(opResult);
				}
			} else {
				operationFailMessage(opResult);
			}
	
		} else {
			// When the push fails, convertFailMessage gathers the conversion report messages and
			// raises.
			convertFailMessage(convertResult);
		}
	}
	
	/**
	  * 处理操作失败信息
	  *
	  * @param opResult 操作结果 
	  */
	 private void operationFailMessage(OperationResult opResult) {
		 // Top-level errors of the nested operation get the channel outbound bill prefix, are
		 // forced to Error level and are added to this operation's result.
		 for (OperateErrorInfo errorInfo : opResult.getAllErrorInfo()) {
			 errorInfo.setMessage(String.format(ResManager.loadKDString("渠道出库单- %s", "SaleVolumeAuditOp_0", "occ-occbo-opplugin")
					, errorInfo.getMessage()));
			 errorInfo.setLevel(ErrorLevel.Error);
			 this.getOperationResult().getAllErrorInfo().add(errorInfo);
		 }
		 // Validator errors get the same prefix but keep their own level.
		 List<ValidateResult> validResultList = opResult.getValidateResult().getValidateErrors();
		 for (ValidateResult validation : validResultList) {
			 List<OperateErrorInfo> allErrorInfo = validation.getAllErrorInfo();
			 for (OperateErrorInfo errorInfo : allErrorInfo) {
				 errorInfo.setMessage(String.format(ResManager.loadKDString("渠道出库单- %s", "SaleVolumeAuditOp_0", "occ-occbo-opplugin")
						 , errorInfo.getMessage()));
				 this.getOperationResult().getAllErrorInfo().add(errorInfo);
			 }
		 }
		 // 抛出异常
		 throw new KDBizException(OperationResultUtil.getErrorInfoMsg(getOperationResult()));
	 }

	/**
	 * 推单失败信息
	 *
	 * @param convertResult 推式结果 
	 */
	private void convertFailMessage(ConvertOperationResult convertResult) {
		// For each source bill report, it collects the fail messages of only the first linked row
		// plus the bill-level fail messages, joined with no separator. Example: a row message A
		// and a bill message B give AB, which is recorded as one Error reading prefix- AB.
		StringBuilder sbMsg = new StringBuilder();
		List<SourceBillReport> billReports = convertResult.getBillReports();
		if (!CollectionUtils.isEmpty(billReports)) {
			for (SourceBillReport report : billReports) {
				List<SourceRowReport> sourceRowReport = report.getLinkEntityRowReports();
				if (!CollectionUtils.isEmpty(sourceRowReport)) {
					SourceRowReport rowReport = sourceRowReport.stream().findFirst().orElse(null);
					if (rowReport != null) {
						rowReport.getFailMessages().forEach(sbMsg::append);
					}
				}
				List<String> failMsg = report.getFailMessages();
				if (!CollectionUtils.isEmpty(failMsg)) {
					failMsg.forEach(sbMsg::append);
				}
			}				
			// An error entry is added only when some message text was found, but the exception
			// below is thrown either way.
			if (sbMsg.length() > 0) {
				OperateErrorInfo errorInfo = new OperateErrorInfo();
				errorInfo.setMessage(String.format(ResManager.loadKDString("渠道出库单- %s", "SaleVolumeAuditOp_0", "occ-occbo-opplugin")
						, sbMsg.toString()));
				errorInfo.setLevel(ErrorLevel.Error);
				this.getOperationResult().getAllErrorInfo().add(errorInfo);
			}
		}
		// This always throws, so a failed push never lets the audit end normally.
		throw new KDBizException(OperationResultUtil.getErrorInfoMsg(getOperationResult()));
	}
}
