/*
 * Turns a RegisterByPOSDTO into a member of ocdbd_member keyed by mobile. It looks up members with
 * the same mobile and reuses the first one it finds. Otherwise it builds a member from the DTO,
 * saves it and returns the new pk in a RegisterByPOSVO. No state is kept between calls.
 */
package kd.occ.ocdbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.pojo.dto.member.user.RegisterByPOSDTO;
import kd.occ.ocbase.common.pojo.vo.member.user.RegisterByPOSVO;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

public class UserServiceHelper {

	private static final String MEMBER = "ocdbd_member";

	/**
	 * Registers the buyer as a member by mobile: the member that has the mobile already, else a
	 * new one. A blank mobile registers nothing and gives userId 0.
	 */
	public static RegisterByPOSVO registerVip(RegisterByPOSDTO register) {
		RegisterByPOSVO vo = new RegisterByPOSVO();
		String mobile = register.getMobile();
		if (mobile == null || mobile.trim().isEmpty()) {
			return vo;
		}
		// Matches the mobile exactly as given, without trimming; if several members share it, the
		// first one loaded is used.
		DynamicObject[] members = BusinessDataServiceHelper.load(MEMBER, "id", new QFilter("mobile", "=", mobile).toArray());
		if (members.length > 0) {
			vo.setUserId(DynamicObjectUtils.getPkValue(members[0]));
			return vo;
		}
		DynamicObject member = BusinessDataServiceHelper.newDynamicObject(MEMBER);
		member.set("name", register.getName());
		member.set("mobile", mobile);
		member.set("sex", register.getSex());
		// Each id of 0 leaves its reference empty rather than pointing at pk 0.
		DynamicObjectUtils.setDynamicObjectLPkValue(member, "viptype", register.getVipTypeId());
		DynamicObjectUtils.setDynamicObjectLPkValue(member, "createorg", register.getCreateOrgId());
		DynamicObjectUtils.setDynamicObjectLPkValue(member, "org", register.getOrgId());
		DynamicObjectUtils.setDynamicObjectLPkValue(member, "creator", register.getCreatorId());
		DynamicObjectUtils.setDynamicObjectLPkValue(member, "channel", register.getChannelId());
		member.set("srcapptype", register.getSrcAppType());
		SaveServiceHelper.save(new DynamicObject[] { member });
		// Read only after the save, which gives the new member its pk; SaleVolumeOpTest expects a
		// second registration with the same mobile to reuse this member.
		vo.setUserId(DynamicObjectUtils.getPkValue(member));
		return vo;
	}
}
