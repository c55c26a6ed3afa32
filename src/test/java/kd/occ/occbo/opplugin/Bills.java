/*
 * Test helpers shared by the opplugin tests. object and rows build unsaved bills from key/value
 * pairs, and saved stores base data directly. operate and operateByPk run a named operation
 * through OperationServiceHelper with a fresh option. stored reloads what was persisted, and
 * errors flattens an OperationResult into messages for assertions. The class holds no state and
 * cannot be instantiated.
 */
package kd.occ.occbo.opplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Builds bills and runs operations on them as the platform does.
 */
final class Bills {

	static DynamicObject object(String entity, Object... keyValues) {
		DynamicObject obj = new DynamicObject(entity);
		// keyValues alternates key and value. An odd count throws ArrayIndexOutOfBoundsException
		// at the last key, and a non-String key throws ClassCastException. For example,
		// object("e", "a", 1, "b", 2) sets a to 1 and then b to 2.
		for (int i = 0; i < keyValues.length; i += 2) {
			obj.set((String) keyValues[i], keyValues[i + 1]);
		}
		return obj;
	}

	static DynamicObjectCollection rows(DynamicObject... rows) {
		DynamicObjectCollection coll = new DynamicObjectCollection();
		Collections.addAll(coll, rows);
		return coll;
	}

	/** Base data, stored as the platform holds it. */
	static DynamicObject saved(DynamicObject obj) {
		// Runs no operation, so tests can store data such as a sale volume already at billstatus C
		// without auditing it.
		SaveServiceHelper.save(new DynamicObject[] { obj });
		return obj;
	}

	static OperationResult operate(String operation, String entity, DynamicObject... bills) {
		return OperationServiceHelper.executeOperate(operation, entity, bills, OperateOption.create());
	}

	static OperationResult operateByPk(String operation, String entity, Object pk) {
		// Passes the pk rather than the bill, so the operation works on the bill as it is stored.
		return OperationServiceHelper.executeOperate(operation, entity, new Object[] { pk }, OperateOption.create());
	}

	static DynamicObject stored(String entity, Object pk) {
		return BusinessDataServiceHelper.loadSingle(pk, entity);
	}

	static DynamicObject[] stored(String entity, String key, Object value) {
		// Loads only the id field, so callers use the result for pks and counts, not for full
		// bills.
		return BusinessDataServiceHelper.load(entity, "id", new QFilter(key, "=", value).toArray());
	}

	/** The messages of the result: its errors, then its validation errors. */
	static List<String> errors(OperationResult result) {
		List<String> messages = new ArrayList<>();
		// Operation errors come before validation errors, and tests compare messages in this
		// order.
		result.getAllErrorInfo().forEach(error -> messages.add(error.getMessage()));
		for (ValidateResult validateResult : result.getValidateResult().getValidateErrors()) {
			for (OperateErrorInfo error : validateResult.getAllErrorInfo()) {
				messages.add(error.getMessage());
			}
		}
		return messages;
	}

	private Bills() {
	}
}
