package kd.occ.occbo.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * KPI statistics of a goal: the goal and actual quantity of each goal row's channel, where the
 * actual quantity is the sold quantity of the channel's audited sale volume bills.
 */
public class KpiStatisticsHelper {

	/**
	 * Saves one occbo_kpistatistmiddle row per goal row, numbered with the goal's billno, and one
	 * occbo_kpistatistdata row whose id is the goal's id, holding the totals.
	 */
	public void statisticsKpiData(long goalId) {
		DynamicObject goal = BusinessDataServiceHelper.loadSingle(goalId, "occbo_kpigoals");
		if (goal == null) {
			return;
		}
		String billno = goal.getString("billno");
		List<DynamicObject> saveObjs = new ArrayList<>();
		BigDecimal goalTotal = BigDecimal.ZERO;
		BigDecimal actualTotal = BigDecimal.ZERO;
		DynamicObjectCollection goalRows = DynamicObjectUtils.getDynamicObjectCollection(goal, "entryentity");
		for (DynamicObject goalRow : goalRows == null ? new DynamicObjectCollection() : goalRows) {
			DynamicObject channel = DynamicObjectUtils.getDynamicObject(goalRow, "channel");
			BigDecimal goalQty = DynamicObjectUtils.getBigDecimal(goalRow, "goalqty");
			BigDecimal actualQty = getActualQty(DynamicObjectUtils.getPkValue(channel));
			DynamicObject middle = BusinessDataServiceHelper.newDynamicObject("occbo_kpistatistmiddle");
			middle.set("number", billno);
			middle.set("channel", channel);
			middle.set("goalqty", goalQty);
			middle.set("actualqty", actualQty);
			saveObjs.add(middle);
			goalTotal = goalTotal.add(goalQty);
			actualTotal = actualTotal.add(actualQty);
		}
		DynamicObject data = BusinessDataServiceHelper.newDynamicObject("occbo_kpistatistdata");
		data.set("id", goalId);
		data.set("number", billno);
		data.set("goalqty", goalTotal);
		data.set("actualqty", actualTotal);
		saveObjs.add(data);
		SaveServiceHelper.save(saveObjs.toArray(new DynamicObject[0]));
	}

	/** The quantity of all rows of the channel's audited sale volume bills. */
	private BigDecimal getActualQty(long channelId) {
		QFilter audited = new QFilter("billstatus", "=", "C");
		QFilter ofChannel = new QFilter("channel", "=", channelId);
		BigDecimal actualQty = BigDecimal.ZERO;
		for (DynamicObject bill : BusinessDataServiceHelper.load("occbo_salevolume", "entryentity.qty",
				new QFilter[] { audited, ofChannel })) {
			DynamicObjectCollection rows = DynamicObjectUtils.getDynamicObjectCollection(bill, "entryentity");
			for (DynamicObject row : rows == null ? new DynamicObjectCollection() : rows) {
				actualQty = actualQty.add(DynamicObjectUtils.getBigDecimal(row, "qty"));
			}
		}
		return actualQty;
	}
}
