// Stand-in of the host platform: saves deep copies into the in-memory store; a new object gets the next id.
package kd.bos.servicehelper.operation;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {

	private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

	public static void save(DynamicObject[] objs) {
		for (DynamicObject obj : objs) {
			if (((Number) obj.getPkValue()).longValue() == 0L) {
				obj.set("id", NEXT_ID.incrementAndGet());
			}
			String entity = obj.getDataEntityType().getName();
			BusinessDataServiceHelper.table(entity).put(((Number) obj.getPkValue()).longValue(), obj.copy(entity));
		}
	}
}
