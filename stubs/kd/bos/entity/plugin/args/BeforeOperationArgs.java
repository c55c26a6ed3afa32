// Stand-in of the host platform: the operation key and bills handed to an operation plug-in's event;
// the other event args extend it.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeOperationArgs {

	private final String operationKey;

	private final DynamicObject[] dataEntities;

	public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities) {
		this.operationKey = operationKey;
		this.dataEntities = dataEntities;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public DynamicObject[] getDataEntities() {
		return dataEntities;
	}
}
