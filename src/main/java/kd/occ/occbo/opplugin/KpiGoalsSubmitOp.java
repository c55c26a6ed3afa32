/*
 * After the submit transaction of a KPI goals bill ends, each submitted bill's id is passed to
 * KpiStatisticsHelper.statisticsKpiData; billno is requested so it is loaded with the data
 * entities.
 */
package kd.occ.occbo.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.occ.occbo.business.helper.KpiStatisticsHelper;

public class KpiGoalsSubmitOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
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
		// One helper instance serves every bill in the batch, and an empty batch makes no call.
		KpiStatisticsHelper ksh = new KpiStatisticsHelper();
		for (int i = 0; i < infos.length; i++) {
			ksh.statisticsKpiData(infos[i].getLong("id"));
		}
	}
}
