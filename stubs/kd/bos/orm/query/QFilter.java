// Stand-in of the host platform: a query condition, "=" or "in", on a property path.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

	private final String property;

	private final String cp;

	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter[] toArray() {
		return new QFilter[] { this };
	}

	/** Whether the object meets the condition; an object compares by its pk, a number by its long value. */
	public boolean test(DynamicObject obj) {
		Object actual = key(obj.get(property));
		if ("in".equals(cp)) {
			Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
			return values.stream().anyMatch(v -> Objects.equals(actual, key(v)));
		}
		return Objects.equals(actual, key(value));
	}

	private static Object key(Object value) {
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		return value instanceof Number ? (Object) ((Number) value).longValue() : value;
	}
}
