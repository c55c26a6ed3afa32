// Stand-in of the host platform: deletes the stored objects that meet all the filters.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {

	public static void delete(String entity, QFilter[] filters) {
		BusinessDataServiceHelper.table(entity).values().removeIf(obj -> BusinessDataServiceHelper.matches(obj, filters));
	}
}
