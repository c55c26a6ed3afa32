// Stand-in of the host platform: the base of operation validators; the engine hands in the op key and bills.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

	protected ValidateResult validateResult = new ValidateResult();

	private String operateKey;

	private ExtendedDataEntity[] dataEntities;

	public void initialize(String operateKey, ExtendedDataEntity[] dataEntities) {
		this.operateKey = operateKey;
		this.dataEntities = dataEntities;
	}

	public abstract void validate();

	public String getOperateKey() {
		return operateKey;
	}

	public ExtendedDataEntity[] getDataEntities() {
		return dataEntities;
	}

	public ValidateResult getValidateResult() {
		return validateResult;
	}

	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		validateResult.addErrorInfo(new ValidationErrorInfo("", dataEntity.getDataEntity().getPkValue(),
				dataEntity.getDataEntityIndex(), dataEntity.getRowIndex(), "", "", message, ErrorLevel.Error));
	}
}
