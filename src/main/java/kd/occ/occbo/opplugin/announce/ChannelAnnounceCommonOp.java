/*
 * Handles publish, unpublish, audit and unaudit of a channel announcement inside the operation
 * transaction. beginOperationTransaction picks a handler by operation key, and each handler
 * reloads the bills by id through the inherited billEntityType, stamps or clears the matching
 * fields, and saves them. Publish sets publishdate, publishtime and publisher to the current time
 * and user, audit sets auditor and auditdate, and the reverse operations set the same fields to
 * null.
 */
package kd.occ.occbo.opplugin.announce;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

public class ChannelAnnounceCommonOp extends OcBaseOperationServicePlugIn {

	public static final String OP_AUDIT = "audit";

	public static final String OP_UNAUDIT = "unaudit";

	public static final String PUBLISH = "publish";

	public static final String UNPUBLISH = "unpublish";

	public static final String PUBLISHDATE = "publishdate";

	public static final String PUBLISHTIME = "publishtime";

	public static final String PUBLISHER = "publisher";

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// setFieldKeys installs this new three-key list in place of the list the event already
		// holds, instead of adding to it.
		List<String> fieldKeys = new ArrayList<>(3);
		fieldKeys.add(PUBLISHDATE);
		fieldKeys.add(PUBLISHTIME);
		fieldKeys.add(PUBLISHER);
		e.setFieldKeys(fieldKeys);
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String key = e.getOperationKey();
		switch(key) {
			case PUBLISH:
				publishOp(e, false);
				break;
			case UNPUBLISH:
				publishOp(e, true);
				break;
			case OP_AUDIT:
				auditOp(e, false);
				break;
			case OP_UNAUDIT:
				auditOp(e, true);
				break;
			// Any other operation key reaching this plug-in leaves the bills untouched.
			default:
				break;
		}
	}

	private void auditOp(BeginOperationTransactionArgs e, boolean isSetNull) {
		DynamicObject[] bills = e.getDataEntities();
		DynamicObject[] saveObjects;
		List<Long> ids = new ArrayList<>();
		if(bills.length>0) {
			for(DynamicObject bill:bills) {
				ids.add(bill.getLong("id"));
			}
			// The save writes these freshly loaded objects, not the data entities passed into the
			// event; userInfo is fetched even for unaudit, where it is not used.
			saveObjects = BusinessDataServiceHelper.load(ids.toArray(), billEntityType);
			DynamicObject userInfo = UserUtil.getUserInfo();
			if(isSetNull) {
				for(DynamicObject saveObj:saveObjects) {
					saveObj.set("auditor", null);
					saveObj.set("auditdate", null);
				}
			}else {
				for(DynamicObject saveObj:saveObjects) {
					saveObj.set("auditor", userInfo);
					saveObj.set("auditdate", new Date());
				}
			}
			SaveServiceHelper.save(saveObjects);
		}
	}

	private void publishOp(BeginOperationTransactionArgs e, boolean isSetNull) {
		DynamicObject[] bills = e.getDataEntities();
		DynamicObject[] saveObjects;
		List<Long> ids = new ArrayList<>();
		if(bills.length>0) {
			for(DynamicObject bill:bills) {
				ids.add(bill.getLong("id"));
			}
			saveObjects = BusinessDataServiceHelper.load(ids.toArray(), billEntityType);
			DynamicObject userInfo = UserUtil.getUserInfo();
			if(isSetNull) {
				for(DynamicObject saveObj:saveObjects) {
					saveObj.set(PUBLISHDATE, null);
					saveObj.set(PUBLISHER, null);
					saveObj.set(PUBLISHTIME, null);
				}
			}else {
				for(DynamicObject saveObj:saveObjects) {
					// PUBLISHDATE and PUBLISHTIME each get a separate new Date(), so the two
					// values can differ by the milliseconds between calls.
					saveObj.set(PUBLISHDATE, new Date());
					saveObj.set(PUBLISHER, userInfo);
					saveObj.set(PUBLISHTIME, new Date());
				}
			}
			SaveServiceHelper.save(saveObjects);
		}

	}

}
