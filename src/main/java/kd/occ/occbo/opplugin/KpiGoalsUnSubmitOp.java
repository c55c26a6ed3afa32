/*
 * When an unsubmit transaction on KPI goals bills ends, removes the statistics produced for those
 * bills: occbo_kpistatistdata rows matched by the bills' ids and occbo_kpistatistmiddle rows whose
 * number equals a bill's billno. The id and billno keys are requested up front because
 * endOperationTransaction reads only these two fields from each entity.
 */
package kd.occ.occbo.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class KpiGoalsUnSubmitOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		e.getFieldKeys().add("id");
		e.getFieldKeys().add("billno");
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		submitAfter(e);
	}

	protected void submitAfter(EndOperationTransactionArgs e) {
		DynamicObject[] infos = e.getDataEntities();
		// The lists are sized to the batch and filled in step, one id and one billno per bill.
		List<Long> ids = new ArrayList<>(infos.length);
		List<String> billnos = new ArrayList<>(infos.length);
		for (int i = 0; i < infos.length; i++) {
			ids.add(infos[i].getLong("id"));
			billnos.add(infos[i].getString("billno"));
		}
		deleteOldData(ids, billnos);
	}

	private void deleteOldData(List<Long> ids, List<String> billnos) {
		QFilter delDataFilter = new QFilter("id", "in", ids);
		QFilter delMidFilter = new QFilter("number", "in", billnos);
		// Statistics data rows are deleted first, then middle rows, each by a separate filter.
		DeleteServiceHelper.delete("occbo_kpistatistdata", delDataFilter.toArray());
		DeleteServiceHelper.delete("occbo_kpistatistmiddle", delMidFilter.toArray());
	}
}
