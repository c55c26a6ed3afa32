package kd.occ.ocbase.common.validator;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * Validates the whole batch at once, in the method named after the operation key. The methods do
 * nothing unless overridden, and other keys are not checked.
 */
public abstract class BatchFastValidator extends AbstractValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] data = getDataEntities();
		switch (getOperateKey()) {
			case "save":
				save(data);
				break;
			case "submit":
				submit(data);
				break;
			case "audit":
				audit(data);
				break;
			default:
				break;
		}
	}

	public void save(ExtendedDataEntity[] data) {
	}

	public void submit(ExtendedDataEntity[] data) {
	}

	public void audit(ExtendedDataEntity[] data) {
	}
}
