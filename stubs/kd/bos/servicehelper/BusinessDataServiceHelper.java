// Stand-in of the host platform: the in-memory store, per entity an insertion-ordered id -> object.
// Every load returns deep copies.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

	private static Map<String, Map<Long, DynamicObject>> store = new HashMap<>();

	public static DynamicObject newDynamicObject(String entity) {
		return new DynamicObject(entity);
	}

	public static DynamicObject[] load(Object[] pks, MainEntityType type) {
		List<DynamicObject> objs = new ArrayList<>();
		for (Object pk : pks) {
			DynamicObject obj = loadSingle(pk, type.getName());
			if (obj != null) {
				objs.add(obj);
			}
		}
		return objs.toArray(new DynamicObject[0]);
	}

	public static DynamicObject loadSingle(Object pk, String entity) {
		DynamicObject obj = table(entity).get(((Number) pk).longValue());
		return obj == null ? null : obj.copy(entity);
	}

	/** The stand-in always loads whole objects, whatever the select properties. */
	public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
		return table(entity).values().stream().filter(obj -> matches(obj, filters)).map(obj -> obj.copy(entity))
				.toArray(DynamicObject[]::new);
	}

	public static boolean matches(DynamicObject obj, QFilter[] filters) {
		for (QFilter filter : filters) {
			if (!filter.test(obj)) {
				return false;
			}
		}
		return true;
	}

	/** The stored objects of an entity, live: for the save, delete and operation stand-ins. */
	public static Map<Long, DynamicObject> table(String entity) {
		return store.computeIfAbsent(entity, key -> new LinkedHashMap<>());
	}

	/** A deep copy of the whole store, taken when an operation's transaction begins. */
	public static Map<String, Map<Long, DynamicObject>> snapshot() {
		Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
		store.forEach((entity, objs) -> {
			Map<Long, DynamicObject> table = new LinkedHashMap<>();
			objs.forEach((id, obj) -> table.put(id, obj.copy(entity)));
			copy.put(entity, table);
		});
		return copy;
	}

	/** Rolls the store back to a snapshot. */
	public static void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
		store = snapshot;
	}
}
