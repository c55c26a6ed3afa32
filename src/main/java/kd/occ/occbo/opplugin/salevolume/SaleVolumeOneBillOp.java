/*
 * Drives one-bill settlement for sale-volume bills: after the operation transaction it runs save,
 * submit and audit, in that order, on the same bills through OperationServiceHelper. Each step
 * receives only the ids that the previous step reported as successful. When a step fails, its
 * errors and validator errors are copied into this operation's result, which is then marked
 * unsuccessful with its message shown. Unlike SaleVolumeAuditOp, nothing is thrown here, so
 * control returns normally.
 */
package kd.occ.occbo.opplugin.salevolume;

import java.util.ArrayList;
import java.util.Arrays;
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
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

/**
 * @description 销量单，一单一结逻辑
 */
public class SaleVolumeOneBillOp extends OcBaseOperationServicePlugIn{
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		
	}
	
	/**
	 * This runs after the operation's own transaction has ended, and the nested save, submit and
	 * audit are separate operation calls.
	 */
	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		
		if (e.getDataEntities() == null || e.getDataEntities().length == 0 ) {
			return;
		}
		// 操作一单一结
		operateOneBill(e.getDataEntities());
	}
	
	/**
	 * 操作一单一结
	 *
	 * @param dataEntities 单据主表数据信息 
	 */
	private void operateOneBill(DynamicObject[] dataEntities) {
		if (dataEntities == null || dataEntities.length == 0 ) {
			return;
		}
		// 单据主表ID
		Object[] billIds = Arrays.stream(dataEntities).map(DynamicObjectUtils::getPkValue).toArray();
		// 操作选择
		OperateOption option = CommonUtils.getOperateOption();
		// 保存
		OperationResult opResult = OperationServiceHelper.executeOperate("save", "occbo_salevolume"
				, billIds, option);
		//保存成功，执行提交
		if (opResult.isSuccess()) {
			// 提交
			opResult = OperationServiceHelper.executeOperate("submit", "occbo_salevolume", opResult.getSuccessPkIds().toArray(), option);
			// Submit succeeded, so audit runs on the submitted ids; a failure at any step stops
			// the chain at that step.
			if (opResult.isSuccess()) {
				// 审核
				opResult = OperationServiceHelper.executeOperate("audit", "occbo_salevolume"
						, opResult.getSuccessPkIds().toArray(), option);
				if (!opResult.isSuccess()) {
					operationFailMessage(opResult);
				} 
			} else {
				operationFailMessage(opResult);
			}
		} else {
			// Because save failed, submit and audit are never attempted.
			operationFailMessage(opResult);
		}
	}
	
	/**
	 * 自动推渠道出库单
	 *
	 * @param successPkIds 成功id列表 
	 */
	private void autoPushBill(List<Object> successPkIds) {
		// 操作选项
		OperateOption option = CommonUtils.getOperateOption();
		// 上游单据行
		List<ListSelectedRow> selRows = new ArrayList<>(0);
		for (Object pkId : successPkIds) {
			selRows.add(new ListSelectedRow(pkId));
		}
		PushArgs pushArgs = new PushArgs("occbo_salevolume"
				, "ococic_channeloutbill", selRows);
		ConvertOperationResult convertResult = ConvertServiceHelper.pushAndSave(pushArgs);
		Set<Object> targetBillIds = convertResult.getTargetBillIds();
		//推成功，执行提交审核
		if (convertResult.isSuccess()) {
			if (targetBillIds == null || targetBillIds.size() == 0) {
				return;
			}
			//提交并审核
			OperationResult opResult = OperationServiceHelper
					.executeOperate("submit","ococic_channeloutbill", targetBillIds.toArray(), option);
			if (opResult.isSuccess()) {
				// 审核
				opResult = OperationServiceHelper.executeOperate("audit",
						"ococic_channeloutbill", opResult.getSuccessPkIds().toArray(),
						option);
				if (!opResult.isSuccess()) {
					operationFailMessage(opResult);
				}
			} else {
				operationFailMessage(opResult);
			}
	
		} else {
			convertFailMessage(convertResult);
		}
	}
	
	/**
	  * 提示操作失败信息
	  *
	  * @param opResult 操作结果信息 
	  */
	 private void operationFailMessage(OperationResult opResult) {
		 // Errors keep their original message and level here, with no channel outbound bill prefix
		 // added.
		 for (OperateErrorInfo errorInfo : opResult.getAllErrorInfo()) {
			 this.getOperationResult().getAllErrorInfo().add(errorInfo);
		 }
		 // Validator errors from the nested operation are appended after its top-level errors.
		 List<ValidateResult> validResultList = opResult.getValidateResult().getValidateErrors();
		 for (ValidateResult validation : validResultList) {
			 List<OperateErrorInfo> allErrorInfo = validation.getAllErrorInfo();
			 for (OperateErrorInfo errorInfo : allErrorInfo) {
				 this.getOperationResult().getAllErrorInfo().add(errorInfo);
			 }
		 }
		 // Failure is signalled by flagging the result rather than throwing. The check counts
		 // every error already in the result, not only the ones just added.
		 if(this.getOperationResult().getAllErrorInfo().size() > 0){
			 this.getOperationResult().setSuccess(false);
			 this.getOperationResult().setShowMessage(true);
		 }
	 }
	 
	/**
	 * 推单失败信息
	 *
	 * @param convertResult 推式结果 
	 */
	private void convertFailMessage(ConvertOperationResult convertResult) {
		StringBuilder sbMsg = new StringBuilder();
		List<SourceBillReport> billReports = convertResult.getBillReports();
		if (!CollectionUtils.isEmpty(billReports)) {
			for (SourceBillReport report : billReports) {
				List<SourceRowReport> sourceRowReport = report.getLinkEntityRowReports();
				if (!CollectionUtils.isEmpty(sourceRowReport)) {
					for (SourceRowReport rowReport : sourceRowReport) {
						rowReport.getFailMessages().forEach(sbMsg::append);
					}
				}
			}				
			if (sbMsg.length() > 0) {
				OperateErrorInfo errorInfo = new OperateErrorInfo();
				errorInfo.setMessage(String.format(ResManager.loadKDString("渠道出库单- %s", "SaleVolumeOneBillOp_0", "occ-occbo-opplugin")
						, sbMsg.toString()));
				errorInfo.setLevel(ErrorLevel.Info);
				this.getOperationResult().getAllErrorInfo().add(errorInfo);
			}
		}
		if(this.getOperationResult().getAllErrorInfo().size() > 0){
			 this.getOperationResult().setSuccess(false);
			 this.getOperationResult().setShowMessage(true);
		 }
	}
}
