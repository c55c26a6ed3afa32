/*
 * Tests the occbo_channelannounce operations end to end through Bills. A save or submit of a bill
 * whose channelgroup is 2 or 3 needs channel rows. Publish and audit stamp the signed-in user and
 * a date, and unpublish and unaudit clear them. signIn stores one bos_user and makes it the
 * current user, which the stamp assertions compare against.
 */
package kd.occ.occbo.opplugin;

import static kd.occ.occbo.opplugin.Bills.errors;
import static kd.occ.occbo.opplugin.Bills.object;
import static kd.occ.occbo.opplugin.Bills.operate;
import static kd.occ.occbo.opplugin.Bills.rows;
import static kd.occ.occbo.opplugin.Bills.saved;
import static kd.occ.occbo.opplugin.Bills.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

class ChannelAnnounceOpTest {

	private static final String ANNOUNCE = "occbo_channelannounce";

	private static DynamicObject user;

	@BeforeAll
	static void signIn() {
		// Runs once before all tests, so every publish and audit below is done by this user.
		user = saved(object("bos_user", "name", "announcer"));
		RequestContext.get().setCurrUserId((Long) user.getPkValue());
	}

	private static DynamicObject announce(String channelgroup, DynamicObject... channelRows) {
		// The billno is built from the group, so bills of the same group share a billno; with no
		// rows the channel table is empty.
		return object(ANNOUNCE, "billno", "GG-" + channelgroup, "channelgroup", channelgroup, "channelentity", rows(channelRows));
	}

	@Test
	void saveAndSubmitRequireRowsForChannelAndSaleOrgGroups() {
		// Both operations are expected to run the same checks, so each case is repeated per
		// operation, with the operation name as the failure message.
		for (String operation : new String[] { "save", "submit" }) {
			DynamicObject channelGroup = announce("2");
			OperationResult result = operate(operation, ANNOUNCE, channelGroup);
			assertEquals(Collections.singletonList("“渠道编码”必录。"), errors(result), operation);
			// A refused bill is not stored, so its pk stays 0.
			assertEquals(0L, channelGroup.getPkValue(), operation);

			// Group 3 reports a different missing field than group 2.
			assertEquals(Collections.singletonList("“销售组织编码”必录。"), errors(operate(operation, ANNOUNCE, announce("3"))),
					operation);

			DynamicObject channelRow = object("channelentity", "channel", saved(object("ocdbd_channel", "number", "GG-C")));
			// Group 1 passes with no rows, and group 2 passes once it has a channel row; both
			// bills in one call must succeed.
			assertTrue(operate(operation, ANNOUNCE, announce("1"), announce("2", channelRow)).isSuccess(), operation);
		}
	}

	@Test
	void publishStampsPublisherAndUnpublishClears() {
		DynamicObject bill = announce("1");
		operate("save", ANNOUNCE, bill);

		assertTrue(operate("publish", ANNOUNCE, bill).isSuccess());
		DynamicObject published = stored(ANNOUNCE, bill.getPkValue());
		// The stamped reference is read through its publisher_id field; after unpublish the
		// publisher reference itself is expected to be null.
		assertEquals(user.getPkValue(), published.get("publisher_id"));
		assertNotNull(published.get("publishdate"));
		assertNotNull(published.get("publishtime"));

		assertTrue(operate("unpublish", ANNOUNCE, bill).isSuccess());
		DynamicObject unpublished = stored(ANNOUNCE, bill.getPkValue());
		assertNull(unpublished.get("publisher"));
		assertNull(unpublished.get("publishdate"));
		assertNull(unpublished.get("publishtime"));
	}

	@Test
	void auditStampsAuditorAndUnauditClears() {
		DynamicObject bill = announce("1");
		// Submitted first; audit then moves billstatus to C, and unaudit back to A.
		operate("submit", ANNOUNCE, bill);

		assertTrue(operate("audit", ANNOUNCE, bill).isSuccess());
		DynamicObject audited = stored(ANNOUNCE, bill.getPkValue());
		assertEquals("C", audited.getString("billstatus"));
		// Compared with the user stored in signIn, the current user during the audit.
		assertEquals(user.getPkValue(), audited.get("auditor_id"));
		assertNotNull(audited.get("auditdate"));

		assertTrue(operate("unaudit", ANNOUNCE, bill).isSuccess());
		DynamicObject unaudited = stored(ANNOUNCE, bill.getPkValue());
		assertEquals("A", unaudited.getString("billstatus"));
		assertNull(unaudited.get("auditor"));
		assertNull(unaudited.get("auditdate"));
	}
}
