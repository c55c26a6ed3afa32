// Stand-in of the host platform: a validator's error on the bill at dataEntityIndex of the batch.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {

	private final int dataEntityIndex;

	public ValidationErrorInfo(String key, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
			String title, String message, ErrorLevel level) {
		this.dataEntityIndex = dataEntityIndex;
		setMessage(message);
		setLevel(level);
	}

	public int getDataEntityIndex() {
		return dataEntityIndex;
	}
}
