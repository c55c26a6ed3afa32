// Stand-in of the host platform: the result of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

	private boolean success = true;

	private boolean showMessage;

	private final List<Object> successPkIds = new ArrayList<>();

	private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

	private final ValidateResultCollection validateResult = new ValidateResultCollection();

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * This stub stores the flag but offers no getter, unlike the platform's class, which also has
	 * isShowMessage.
	 */
	public void setShowMessage(boolean showMessage) {
		this.showMessage = showMessage;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public List<OperateErrorInfo> getAllErrorInfo() {
		return allErrorInfo;
	}

	public ValidateResultCollection getValidateResult() {
		return validateResult;
	}
}
