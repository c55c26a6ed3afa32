/*
 * Every reader goes through the private get, which turns a null object into a null value, and then
 * maps a missing or wrongly typed value to its default. getPkValue(obj, key) chains
 * getDynamicObject and getPkValue, so a missing reference gives 0. setDynamicObjectLPkValue is the
 * write-side counterpart and turns 0 back into no reference.
 */
package kd.occ.ocbase.common.util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;

/**
 * Null-safe reads: a null object or value gives 0, false, null or BigDecimal.ZERO.
 */
public class DynamicObjectUtils {

	public static long getPkValue(DynamicObject obj) {
		// The pk must be a Number; a pk of another type fails the cast.
		return obj == null ? 0L : ((Number) obj.getPkValue()).longValue();
	}

	/** The pk of the object referenced under key. */
	public static long getPkValue(DynamicObject obj, String key) {
		return getPkValue(getDynamicObject(obj, key));
	}

	public static long getLong(DynamicObject obj, String key) {
		Object value = get(obj, key);
		// A value that is not a Number, such as a numeric String, also gives 0; it is not parsed.
		return value instanceof Number ? ((Number) value).longValue() : 0L;
	}

	public static boolean getBoolean(DynamicObject obj, String key) {
		// Only Boolean.TRUE gives true; null or a value of any other type gives false.
		return Boolean.TRUE.equals(get(obj, key));
	}

	public static String getString(DynamicObject obj, String key) {
		Object value = get(obj, key);
		return value == null ? null : value.toString();
	}

	public static BigDecimal getBigDecimal(DynamicObject obj, String key) {
		Object value = get(obj, key);
		// Parses through toString, so a Long 5 becomes 5 and a non-numeric value throws
		// NumberFormatException.
		return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}

	public static DynamicObject getDynamicObject(DynamicObject obj, String key) {
		Object value = get(obj, key);
		return value instanceof DynamicObject ? (DynamicObject) value : null;
	}

	public static DynamicObjectCollection getDynamicObjectCollection(DynamicObject obj, String key) {
		Object value = get(obj, key);
		return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
	}

	/** Sets the reference under key to an object holding just that id, or to none for 0. */
	public static void setDynamicObjectLPkValue(DynamicObject obj, String key, long pk) {
		DynamicObject ref = null;
		if (pk != 0L) {
			// The reference holds only its id; no other field of the referenced object is loaded.
			ref = new DynamicObject(null);
			ref.set("id", pk);
		}
		obj.set(key, ref);
	}

	public static List<DynamicObject> convertDynamicObjList(ExtendedDataEntity[] data) {
		// data must not be null, and the list keeps the order of data.
		return Arrays.stream(data).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
	}

	private static Object get(DynamicObject obj, String key) {
		return obj == null ? null : obj.get(key);
	}
}
