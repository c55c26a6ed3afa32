// Stand-in of the host platform: the operation engine. It runs the plug-ins registered for
// entity.operation in opplugins.properties, in the platform's order, around a transaction on the
// in-memory store.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.IntStream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {

	private static final Properties PLUGINS = new Properties();

	/** The billstatus a bill needs for an operation; save and other operations need none. */
	private static final Map<String, String> NEEDED_STATUS = new HashMap<>();

	/** The billstatus an operation leaves. */
	private static final Map<String, String> NEW_STATUS = new HashMap<>();

	static {
		try (InputStream in = OperationServiceHelper.class.getResourceAsStream("/opplugins.properties")) {
			PLUGINS.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		NEEDED_STATUS.put("submit", "A");
		NEEDED_STATUS.put("audit", "B");
		NEEDED_STATUS.put("unsubmit", "B");
		NEEDED_STATUS.put("unaudit", "C");
		NEW_STATUS.put("submit", "B");
		NEW_STATUS.put("audit", "C");
		NEW_STATUS.put("unsubmit", "A");
		NEW_STATUS.put("unaudit", "A");
	}

	public static OperationResult executeOperate(String operationKey, String entity, Object[] pks, OperateOption option) {
		return executeOperate(operationKey, entity, BusinessDataServiceHelper.load(pks, new MainEntityType(entity)), option);
	}

	/**
	 * The option is never read in this stub, while on the platform an OperateOption carries the
	 * settings and variables that the operation and its plug-ins read.
	 */
	public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] bills,
			OperateOption option) {
		OperationResult result = new OperationResult();
		List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
		for (String name : PLUGINS.getProperty(entity + "." + operationKey, "").split(",")) {
			if (!name.trim().isEmpty()) {
				plugIns.add(newPlugIn(name.trim(), entity, result));
			}
		}
		AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
		for (AbstractOperationServicePlugIn plugIn : plugIns) {
			// The field keys that plug-ins add are dropped here, because the stub works on whole
			// bills; the platform loads only the fields the plug-ins ask for.
			plugIn.onPreparePropertys(new PreparePropertysEventArgs());
			plugIn.onAddValidators(validators);
		}

		ExtendedDataEntity[] data = new ExtendedDataEntity[bills.length];
		ValidateResult statusResult = new ValidateResult();
		String neededStatus = NEEDED_STATUS.get(operationKey);
		for (int i = 0; i < bills.length; i++) {
			data[i] = new ExtendedDataEntity(bills[i], i);
			String status = bills[i].getString("billstatus");
			if (neededStatus != null && !neededStatus.equals(status == null ? "A" : status)) {
				String message = String.format("单据%s的状态为%s，不能执行“%s”操作。", bills[i].getString("billno"), status, operationKey);
				statusResult.addErrorInfo(new ValidationErrorInfo("", bills[i].getPkValue(), i, 0, "billstatus", "状态检查",
						message, ErrorLevel.Error));
			}
		}
		Set<Integer> failed = new HashSet<>();
		collectErrors(result, statusResult, failed);
		for (AbstractValidator validator : validators.getValidators()) {
			validator.initialize(operationKey, data);
			validator.validate();
			collectErrors(result, validator.getValidateResult(), failed);
		}
		DynamicObject[] passed = IntStream.range(0, bills.length).filter(i -> !failed.contains(i)).mapToObj(i -> bills[i])
				.toArray(DynamicObject[]::new);
		if (passed.length == 0) {
			return result;
		}

		for (AbstractOperationServicePlugIn plugIn : plugIns) {
			plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(operationKey, passed));
		}
		Map<String, Map<Long, DynamicObject>> snapshot = BusinessDataServiceHelper.snapshot();
		try {
			for (AbstractOperationServicePlugIn plugIn : plugIns) {
				plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, passed));
			}
			apply(operationKey, entity, passed);
			for (AbstractOperationServicePlugIn plugIn : plugIns) {
				plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, passed));
			}
		} catch (KDBizException e) {
			BusinessDataServiceHelper.restore(snapshot);
			OperateErrorInfo errorInfo = new OperateErrorInfo();
			errorInfo.setMessage(e.getMessage());
			result.getAllErrorInfo().add(errorInfo);
			result.setSuccess(false);
			return result;
		}
		for (DynamicObject bill : passed) {
			result.getSuccessPkIds().add(bill.getPkValue());
		}
		for (AbstractOperationServicePlugIn plugIn : plugIns) {
			plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, passed));
		}
		return result;
	}

	private static AbstractOperationServicePlugIn newPlugIn(String className, String entity, OperationResult result) {
		try {
			AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(className)
					.getDeclaredConstructor().newInstance();
			plugIn.initialize(new MainEntityType(entity), result);
			return plugIn;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create plug-in " + className, e);
		}
	}

	/** A non-empty result goes into the operation's; each bill with an Error-level error leaves it. */
	private static void collectErrors(OperationResult result, ValidateResult validateResult, Set<Integer> failed) {
		if (validateResult.getAllErrorInfo().isEmpty()) {
			return;
		}
		result.getValidateResult().getValidateErrors().add(validateResult);
		for (OperateErrorInfo errorInfo : validateResult.getAllErrorInfo()) {
			if (errorInfo.getLevel() == ErrorLevel.Error) {
				failed.add(((ValidationErrorInfo) errorInfo).getDataEntityIndex());
				result.setSuccess(false);
			}
		}
	}

	/**
	 * save stores whole bills (billstatus A when none) and submit stores them in B; audit, unsubmit
	 * and unaudit change only the billstatus of the stored bill; any other key changes nothing.
	 */
	private static void apply(String operationKey, String entity, DynamicObject[] bills) {
		String newStatus = NEW_STATUS.get(operationKey);
		boolean storeWhole = "save".equals(operationKey) || "submit".equals(operationKey);
		for (DynamicObject bill : bills) {
			if (newStatus != null) {
				bill.set("billstatus", newStatus);
			} else if (storeWhole && bill.get("billstatus") == null) {
				bill.set("billstatus", "A");
			}
			if (!storeWhole && newStatus != null) {
				DynamicObject stored = BusinessDataServiceHelper.table(entity).get(((Number) bill.getPkValue()).longValue());
				if (stored != null) {
					stored.set("billstatus", newStatus);
				}
			}
		}
		if (storeWhole) {
			SaveServiceHelper.save(bills);
		}
	}
}
