// The start: does the host platform's part (a signed-in user, base data, the user's operations)
// and prints what the module's plug-ins made of it.
package example;

import java.math.BigDecimal;
import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class Example {

	public static void main(String[] args) {
		DynamicObject user = saved(object("bos_user", "name", "administrator"));
		RequestContext.get().setCurrUserId((Long) user.getPkValue());
		DynamicObject channel = saved(object("ocdbd_channel", "number", "QD-001", "name", "Channel 1", "isnotcontrolsn", false));
		DynamicObject warehouse = saved(object("bd_warehouse", "number", "CK-001", "ownerchannel", channel, "isdelivery", true,
				"enablelocation", true));
		saved(object("bd_location", "number", "KW-001", "warehouse", warehouse, "isdefault", true));

		DynamicObject saleVolume = object("occbo_salevolume", "billno", "XL-001", "channel", channel, "vipname", "Buyer",
				"vipphone", "13800000000", "entryentity", rows(object("entry", "seq", 1, "qty", new BigDecimal(3)),
						object("entry", "seq", 2, "qty", new BigDecimal(2), "warehouse", warehouse)));
		run("save", "occbo_salevolume", saleVolume);
		print("onebill", OperationServiceHelper.executeOperate("onebill", "occbo_salevolume",
				new Object[] { saleVolume.getPkValue() }, OperateOption.create()));
		show("occbo_salevolume", "billno, billstatus, vip.id vip", "id", saleVolume.getPkValue());
		DynamicObject storedSaleVolume = BusinessDataServiceHelper.loadSingle(saleVolume.getPkValue(), "occbo_salevolume");
		for (DynamicObject row : (DynamicObjectCollection) storedSaleVolume.get("entryentity")) {
			System.out.println("  row " + row.get("seq") + ": warehouse " + row.get("warehouse_id") + ", location " + row.get("location_id"));
		}
		show("ococic_channeloutbill", "id, billstatus, srcbillid", "srcbillid", saleVolume.getPkValue());

		DynamicObject goal = object("occbo_kpigoals", "billno", "KPI-001", "entryentity",
				rows(object("entry", "channel", channel, "goalqty", new BigDecimal(10))));
		run("save", "occbo_kpigoals", goal);
		run("submit", "occbo_kpigoals", goal);
		show("occbo_kpistatistmiddle", "number, channel.number channel, goalqty, actualqty", "number", "KPI-001");
		show("occbo_kpistatistdata", "id, number, goalqty, actualqty", "number", "KPI-001");

		run("save", "occbo_channelannounce", object("occbo_channelannounce", "billno", "GG-001", "channelgroup", "2"));
		DynamicObject announce = object("occbo_channelannounce", "billno", "GG-002", "channelgroup", "2", "channelentity",
				rows(object("channelentity", "channel", channel)));
		for (String operation : new String[] { "save", "submit", "publish", "audit" }) {
			run(operation, "occbo_channelannounce", announce);
		}
		show("occbo_channelannounce", "billno, billstatus, publisher.name publisher, publishdate, auditor.name auditor, auditdate",
				"id", announce.getPkValue());
	}

	private static DynamicObject object(String entity, Object... keyValues) {
		DynamicObject obj = new DynamicObject(entity);
		for (int i = 0; i < keyValues.length; i += 2) {
			obj.set((String) keyValues[i], keyValues[i + 1]);
		}
		return obj;
	}

	private static DynamicObjectCollection rows(DynamicObject... rows) {
		DynamicObjectCollection coll = new DynamicObjectCollection();
		Collections.addAll(coll, rows);
		return coll;
	}

	private static DynamicObject saved(DynamicObject obj) {
		SaveServiceHelper.save(new DynamicObject[] { obj });
		return obj;
	}

	private static void run(String operation, String entity, DynamicObject bill) {
		print(operation + " " + bill.getString("billno"),
				OperationServiceHelper.executeOperate(operation, entity, new DynamicObject[] { bill }, OperateOption.create()));
	}

	private static void print(String what, OperationResult result) {
		System.out.println(what + ": " + (result.isSuccess() ? "success" : "failed"));
		result.getAllErrorInfo().forEach(error -> System.out.println("  error: " + error.getMessage()));
		for (ValidateResult validateResult : result.getValidateResult().getValidateErrors()) {
			validateResult.getAllErrorInfo().forEach(error -> System.out.println("  error: " + error.getMessage()));
		}
	}

	private static void show(String entity, String fields, String key, Object value) {
		QueryServiceHelper.query(entity, fields, new QFilter(key, "=", value).toArray()).forEach(System.out::println);
	}
}
