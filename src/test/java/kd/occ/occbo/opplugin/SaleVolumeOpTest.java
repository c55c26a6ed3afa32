/*
 * Tests the occbo_salevolume operations. Save fills in the delivery warehouse and default location
 * of rows that have no warehouse, and registers the buyer by vipphone. The validator checks rows,
 * quantities and serial numbers. Audit pushes one audited ococic_channeloutbill and refuses a
 * second push, and onebill settles a saved bill in one call. Base data is stored with saved, bills
 * go through operate or operateByPk, and results are read back with stored.
 */
package kd.occ.occbo.opplugin;

import static kd.occ.occbo.opplugin.Bills.errors;
import static kd.occ.occbo.opplugin.Bills.object;
import static kd.occ.occbo.opplugin.Bills.operate;
import static kd.occ.occbo.opplugin.Bills.operateByPk;
import static kd.occ.occbo.opplugin.Bills.rows;
import static kd.occ.occbo.opplugin.Bills.saved;
import static kd.occ.occbo.opplugin.Bills.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;

class SaleVolumeOpTest {

	private static final String SALE_VOLUME = "occbo_salevolume";

	private static final String OUT_BILL = "ococic_channeloutbill";

	private static DynamicObject channel(boolean isNotControlSn) {
		// Every channel shares number XL-C; isNotControlSn true turns off the serial checks for
		// that channel's bills.
		return saved(object("ocdbd_channel", "number", "XL-C", "isnotcontrolsn", isNotControlSn));
	}

	private static DynamicObject saleVolume(String billno, DynamicObject channel, String vipphone, DynamicObject... rows) {
		// A null vipphone makes the save register no member.
		return object(SALE_VOLUME, "billno", billno, "channel", channel, "vipname", "Buyer", "vipphone", vipphone,
				"entryentity", rows(rows));
	}

	private static DynamicObject row(Object... keyValues) {
		// Each row starts with seq 1 and qty 1. keyValues then override or add fields, so
		// row("seq", 2, ...) gives a second row.
		DynamicObject row = object("entryentity", "seq", 1, "qty", BigDecimal.ONE);
		for (int i = 0; i < keyValues.length; i += 2) {
			row.set((String) keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	private static DynamicObjectCollection storedRows(String entity, Object pk) {
		// Reads the rows of the stored bill, not of the in-memory one, to see what the save wrote.
		return (DynamicObjectCollection) stored(entity, pk).get("entryentity");
	}

	@Test
	void saveFillsDeliveryWarehouseAndRegistersBuyer() {
		DynamicObject channel = channel(false);
		// A warehouse of the channel that is not for delivery, given to the second row explicitly.
		DynamicObject own = saved(object("bd_warehouse", "ownerchannel", channel, "isdelivery", false, "enablelocation", false));
		// The channel's delivery warehouse, with locations enabled; the first row has no
		// warehouse, so the save must pick this one.
		DynamicObject delivery = saved(object("bd_warehouse", "ownerchannel", channel, "isdelivery", true, "enablelocation", true));
		saved(object("bd_location", "warehouse", delivery, "isdefault", false));
		// Of the two locations of the delivery warehouse, only this default one should be chosen.
		DynamicObject defaultLocation = saved(object("bd_location", "warehouse", delivery, "isdefault", true));
		DynamicObject bill = saleVolume("XL-1", channel, "13900000001", row(), row("seq", 2, "warehouse", own));

		assertTrue(operate("save", SALE_VOLUME, bill).isSuccess());

		DynamicObjectCollection rows = storedRows(SALE_VOLUME, bill.getPkValue());
		// Row 1 got the delivery warehouse and its default location.
		assertEquals(delivery.getPkValue(), rows.get(0).get("warehouse_id"));
		assertEquals(defaultLocation.getPkValue(), rows.get(0).get("location_id"));
		// Row 2 keeps its own warehouse and gets no location, since that warehouse has locations
		// disabled.
		assertEquals(own.getPkValue(), rows.get(1).get("warehouse_id"));
		assertNull(rows.get(1).get("location"));
		Object vip = stored(SALE_VOLUME, bill.getPkValue()).get("vip_id");
		// The bill's vip points at a member created with the buyer's mobile.
		assertEquals("13900000001", stored("ocdbd_member", vip).getString("mobile"));

		DynamicObject sameBuyer = saleVolume("XL-2", channel, "13900000001", row());
		DynamicObject noBuyer = saleVolume("XL-3", channel, null, row());
		// Two bills saved in one call: the one with the same mobile reuses the member, and the one
		// with no mobile gets none.
		assertTrue(operate("save", SALE_VOLUME, sameBuyer, noBuyer).isSuccess());
		assertEquals(vip, stored(SALE_VOLUME, sameBuyer.getPkValue()).get("vip_id"));
		assertNull(stored(SALE_VOLUME, noBuyer.getPkValue()).get("vip"));
	}

	@Test
	void validatorChecksRowsQuantitiesAndSerials() {
		DynamicObject controlled = channel(false);
		// A bill with no rows fails with a single message.
		assertEquals(Collections.singletonList("请录入商品明细信息"), errors(operate("save", SALE_VOLUME, saleVolume("XL-4", controlled, null))));
		// A zero quantity and a null quantity both count as missing, with one message per row
		// numbered by its seq.
		assertEquals(Arrays.asList("商品明细第1行未录入商品数量", "商品明细第2行未录入商品数量"),
				errors(operate("save", SALE_VOLUME, saleVolume("XL-5", controlled, null, row("qty", BigDecimal.ZERO), row("seq", 2, "qty", null)))));

		// A serial-controlled row without a serial fails on both save and submit, so the bill is
		// never stored.
		DynamicObject unserialled = saleVolume("XL-6", controlled, null, row("enableserial", true));
		for (String operation : new String[] { "save", "submit" }) {
			assertEquals(Collections.singletonList("商品明细第1行未录入序列号信息"), errors(operate(operation, SALE_VOLUME, unserialled)));
		}
		assertEquals(0L, unserialled.getPkValue());
		// The same row passes when the channel does not control serial numbers.
		assertTrue(operate("save", SALE_VOLUME, saleVolume("XL-7", channel(true), null, row("enableserial", true))).isSuccess());

		DynamicObject serial = object("serial", "number", "SN-1");
		DynamicObject first = saleVolume("XL-8", controlled, null, row("enableserial", true, "serial", serial));
		DynamicObject second = saleVolume("XL-9", controlled, null, row("enableserial", true, "serial", serial));
		// Two bills in one save share serial SN-1: one message names the row and one names both
		// billnos.
		OperationResult duplicated = operate("save", SALE_VOLUME, first, second);
		assertEquals(Arrays.asList("第1行分录中商品的序列号SN-1重复。", "单据:XL-9与单据：XL-8,有重复的序列号SN-1。"), errors(duplicated));
		assertFalse(duplicated.isSuccess());
		// Only the first bill is stored, so the second bill's pk stays 0.
		assertEquals(Collections.singletonList(first.getPkValue()), duplicated.getSuccessPkIds());
		assertEquals(0L, second.getPkValue());
	}

	@Test
	void auditPushesAuditedOutBillAndFailsOnASecondPush() {
		DynamicObject bill = saleVolume("XL-10", channel(false), null, row("qty", new BigDecimal(4)));
		operate("submit", SALE_VOLUME, bill);

		// Audit sets the bill to C and creates exactly one out bill with srcbillid pointing back;
		// that out bill is itself audited and copies the row quantity 4.
		assertTrue(operate("audit", SALE_VOLUME, bill).isSuccess());
		assertEquals("C", stored(SALE_VOLUME, bill.getPkValue()).getString("billstatus"));
		DynamicObject[] outBills = stored(OUT_BILL, "srcbillid", bill.getPkValue());
		assertEquals(1, outBills.length);
		assertEquals("C", outBills[0].getString("billstatus"));
		assertEquals(new BigDecimal(4), storedRows(OUT_BILL, outBills[0].getPkValue()).get(0).get("qty"));

		// Unaudit and resubmit, so that the next audit tries the push again.
		operate("unaudit", SALE_VOLUME, bill);
		operate("submit", SALE_VOLUME, bill);
		// The second audit fails with the out bill's error first, the bill stays at B, and there
		// is still only one out bill.
		OperationResult refused = operate("audit", SALE_VOLUME, bill);
		assertFalse(refused.isSuccess());
		assertTrue(errors(refused).get(0).startsWith("渠道出库单- "), errors(refused).toString());
		assertEquals("B", stored(SALE_VOLUME, bill.getPkValue()).getString("billstatus"));
		assertEquals(1, stored(OUT_BILL, "srcbillid", bill.getPkValue()).length);
	}

	@Test
	void oneBillSettlesASavedBillAndReportsARefusedStep() {
		DynamicObject channel = channel(false);
		DynamicObject bill = saleVolume("XL-11", channel, null, row());
		operate("save", SALE_VOLUME, bill);

		// onebill on a bill that is only saved takes it to C and leaves an audited out bill.
		assertTrue(operateByPk("onebill", SALE_VOLUME, bill.getPkValue()).isSuccess());
		assertEquals("C", stored(SALE_VOLUME, bill.getPkValue()).getString("billstatus"));
		assertEquals("C", stored(OUT_BILL, "srcbillid", bill.getPkValue())[0].getString("billstatus"));

		DynamicObject submitted = saleVolume("XL-12", channel, null, row());
		operate("submit", SALE_VOLUME, submitted);
		// A bill that is already submitted is refused by onebill: the error names the submit step,
		// the bill stays at B and nothing is pushed.
		OperationResult refused = operateByPk("onebill", SALE_VOLUME, submitted.getPkValue());
		assertFalse(refused.isSuccess());
		assertTrue(errors(refused).get(0).contains("“submit”"), errors(refused).toString());
		assertEquals("B", stored(SALE_VOLUME, submitted.getPkValue()).getString("billstatus"));
		assertEquals(0, stored(OUT_BILL, "srcbillid", submitted.getPkValue()).length);
	}
}
