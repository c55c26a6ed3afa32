// Stand-in of the host platform: push, making a target bill from each selected source bill.
package kd.bos.servicehelper.botp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.SourceRowReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ConvertServiceHelper {

	/**
	 * The target bill copies the source's fields and entry rows, not id, billno and billstatus; it
	 * names its source in srcbillid and is saved in billstatus A. A source that a target bill names
	 * already is refused, with a fail message for each of its entry rows.
	 */
	public static ConvertOperationResult pushAndSave(PushArgs pushArgs) {
		ConvertOperationResult result = new ConvertOperationResult();
		String targetEntity = pushArgs.getTargetEntityNumber();
		for (ListSelectedRow row : pushArgs.getSelectedRows()) {
			DynamicObject source = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), pushArgs.getSourceEntityNumber());
			if (source == null) {
				continue;
			}
			QFilter pushed = new QFilter("srcbillid", "=", source.getPkValue());
			if (BusinessDataServiceHelper.load(targetEntity, "id", pushed.toArray()).length > 0) {
				SourceBillReport report = new SourceBillReport();
				DynamicObjectCollection rows = (DynamicObjectCollection) source.get("entryentity");
				for (int seq = 1; rows != null && seq <= rows.size(); seq++) {
					SourceRowReport rowReport = new SourceRowReport();
					rowReport.getFailMessages().add(String.format("%s第%d行已下推，不能重复下推。", source.getString("billno"), seq));
					report.getLinkEntityRowReports().add(rowReport);
				}
				result.getBillReports().add(report);
				result.setSuccess(false);
				continue;
			}
			DynamicObject target = source.copy(targetEntity);
			target.set("id", null);
			target.set("billno", null);
			target.set("billstatus", "A");
			target.set("srcbillid", source.getPkValue());
			SaveServiceHelper.save(new DynamicObject[] { target });
			result.getTargetBillIds().add(target.getPkValue());
		}
		return result;
	}
}
