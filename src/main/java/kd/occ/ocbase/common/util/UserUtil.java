/*
 * Loads the signed-in user's bos_user by the user id held in the current request context.
 */
package kd.occ.ocbase.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserUtil {

	/** The signed-in user's bos_user, or null. */
	public static DynamicObject getUserInfo() {
		return BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
	}
}
