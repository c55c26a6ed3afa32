// Stand-in of the host platform: a bill or base data object held as a map of values.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class DynamicObject {

	private final MainEntityType dataEntityType;

	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject(String entityName) {
		this.dataEntityType = new MainEntityType(entityName);
	}

	public MainEntityType getDataEntityType() {
		return dataEntityType;
	}

	/**
	 * "a.b" reads b of the object held under a; "x_id" gives the pk of the object held under x
	 * unless x_id itself was set.
	 */
	public Object get(String key) {
		if (values.containsKey(key)) {
			return values.get(key);
		}
		int dot = key.indexOf('.');
		if (dot > 0) {
			Object head = get(key.substring(0, dot));
			return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
		}
		if (key.endsWith("_id")) {
			Object ref = values.get(key.substring(0, key.length() - 3));
			return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
		}
		return null;
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}

	public long getLong(String key) {
		Object value = get(key);
		return value == null ? 0L : ((Number) value).longValue();
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public Object getPkValue() {
		Object id = values.get("id");
		return id == null ? Long.valueOf(0L) : id;
	}

	/** A deep copy under the given entity: held objects and entry rows are copied too. */
	public DynamicObject copy(String entityName) {
		DynamicObject copy = new DynamicObject(entityName);
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			copy.values.put(entry.getKey(), copyValue(entry.getValue()));
		}
		return copy;
	}

	private static Object copyValue(Object value) {
		if (value instanceof DynamicObject) {
			DynamicObject obj = (DynamicObject) value;
			return obj.copy(obj.dataEntityType.getName());
		}
		if (value instanceof DynamicObjectCollection) {
			DynamicObjectCollection rows = new DynamicObjectCollection();
			for (DynamicObject row : (DynamicObjectCollection) value) {
				rows.add((DynamicObject) copyValue(row));
			}
			return rows;
		}
		return value;
	}

	@Override
	public String toString() {
		return dataEntityType.getName() + values;
	}
}
