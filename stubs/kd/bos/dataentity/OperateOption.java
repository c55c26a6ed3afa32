// Stand-in of the host platform: the options of an operation.
package kd.bos.dataentity;

public class OperateOption {

	private OperateOption() {
	}

	public static OperateOption create() {
		return new OperateOption();
	}
}
