// Stand-in of the host platform: queries that return flat rows, each selected path under its alias.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

	/** selectFields: "path [alias], ..." such as "id, ownerchannel.id ownerchannelid". */
	public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = new DynamicObjectCollection();
		for (DynamicObject obj : BusinessDataServiceHelper.load(entity, selectFields, filters)) {
			DynamicObject row = new DynamicObject(entity);
			for (String field : selectFields.split(",")) {
				String[] pathAndAlias = field.trim().split("\\s+");
				row.set(pathAndAlias[pathAndAlias.length - 1], obj.get(pathAndAlias[0]));
			}
			rows.add(row);
		}
		return rows;
	}
}
