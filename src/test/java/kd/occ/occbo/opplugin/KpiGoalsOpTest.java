/*
 * Tests that the occbo_kpigoals operations keep the KPI statistics in step. Submit fills
 * occbo_kpistatistmiddle and occbo_kpistatistdata from audited sale volumes, and unsubmit or
 * unaudit removes the statistics of that goal only. Each test saves its own channels and uses its
 * own billnos, and statistics are found by billno, so tests do not read each other's data.
 */
package kd.occ.occbo.opplugin;

import static kd.occ.occbo.opplugin.Bills.object;
import static kd.occ.occbo.opplugin.Bills.operate;
import static kd.occ.occbo.opplugin.Bills.rows;
import static kd.occ.occbo.opplugin.Bills.saved;
import static kd.occ.occbo.opplugin.Bills.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class KpiGoalsOpTest {

	private DynamicObject channel(String number) {
		return saved(object("ocdbd_channel", "number", number));
	}

	private DynamicObject submittedGoal(String billno, DynamicObject... channels) {
		DynamicObjectCollection goalRows = rows();
		for (DynamicObject channel : channels) {
			// Every goal row has a goal quantity of 10, so a goal with n channels totals 10 times
			// n.
			goalRows.add(object("entry", "channel", channel, "goalqty", new BigDecimal(10)));
		}
		DynamicObject goal = object("occbo_kpigoals", "billno", billno, "entryentity", goalRows);
		// The statistics are expected to exist as soon as this submit returns successfully.
		assertTrue(operate("submit", "occbo_kpigoals", goal).isSuccess());
		return goal;
	}

	@Test
	void submitComputesStatisticsFromAuditedSaleVolumes() {
		DynamicObject first = channel("KPI-C1");
		DynamicObject second = channel("KPI-C2");
		// An audited (C) bill of the first channel, so 3 + 2 = 5 counts as actual.
		saved(object("occbo_salevolume", "billstatus", "C", "channel", first, "entryentity",
				rows(object("entry", "qty", new BigDecimal(3)), object("entry", "qty", new BigDecimal(2)))));
		// Status B is not audited, so its 7 is left out of the actual quantity.
		saved(object("occbo_salevolume", "billstatus", "B", "channel", first, "entryentity",
				rows(object("entry", "qty", new BigDecimal(7)))));

		DynamicObject goal = submittedGoal("KPI-1", first, second);

		DynamicObject[] middle = stored("occbo_kpistatistmiddle", "number", "KPI-1");
		// One middle row per goal row, in goal-row order: 5 for the first channel and 0 for the
		// second, which has no sale volume.
		assertEquals(2, middle.length);
		assertEquals(first.getPkValue(), middle[0].get("channel_id"));
		assertEquals(new BigDecimal(5), middle[0].get("actualqty"));
		assertEquals(BigDecimal.ZERO, middle[1].get("actualqty"));
		DynamicObject data = stored("occbo_kpistatistdata", goal.getPkValue());
		assertEquals("KPI-1", data.getString("number"));
		// Totals: goal 10 + 10 = 20 and actual 5 + 0 = 5; the data row is found by the goal's pk.
		assertEquals(new BigDecimal(20), data.get("goalqty"));
		assertEquals(new BigDecimal(5), data.get("actualqty"));
	}

	@Test
	void unsubmitClearsOnlyThatGoalsStatistics() {
		DynamicObject channel = channel("KPI-C3");
		DynamicObject goal = submittedGoal("KPI-2", channel);
		// A second goal on the same channel, to check that clearing KPI-2 keeps the rows of KPI-3.
		DynamicObject other = submittedGoal("KPI-3", channel);

		assertTrue(operate("unsubmit", "occbo_kpigoals", goal).isSuccess());

		assertNull(stored("occbo_kpistatistdata", goal.getPkValue()));
		assertEquals(0, stored("occbo_kpistatistmiddle", "number", "KPI-2").length);
		assertEquals("KPI-3", stored("occbo_kpistatistdata", other.getPkValue()).getString("number"));
		assertEquals(1, stored("occbo_kpistatistmiddle", "number", "KPI-3").length);
	}

	@Test
	void unauditClearsStatistics() {
		DynamicObject goal = submittedGoal("KPI-4", channel("KPI-C4"));
		// Audited first, because unaudit is tested from the audited state.
		assertTrue(operate("audit", "occbo_kpigoals", goal).isSuccess());

		assertTrue(operate("unaudit", "occbo_kpigoals", goal).isSuccess());

		assertNull(stored("occbo_kpistatistdata", goal.getPkValue()));
		assertEquals(0, stored("occbo_kpistatistmiddle", "number", "KPI-4").length);
	}
}
