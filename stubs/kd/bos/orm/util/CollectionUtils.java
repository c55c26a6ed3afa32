// Stand-in of the host platform: collection helpers.
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> coll) {
		return coll == null || coll.isEmpty();
	}
}
