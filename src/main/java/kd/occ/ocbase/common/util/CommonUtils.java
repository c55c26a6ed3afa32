package kd.occ.ocbase.common.util;

import kd.bos.dataentity.OperateOption;

public class CommonUtils {

	/** The option that the module's plug-ins hand to the operations they start. */
	public static OperateOption getOperateOption() {
		return OperateOption.create();
	}
}
