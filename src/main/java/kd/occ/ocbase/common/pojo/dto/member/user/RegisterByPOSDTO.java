/*
 * Carries the input of UserServiceHelper.registerVip. The mobile decides whether an existing
 * member is reused or a new one is created, and a blank mobile registers nothing. For a new
 * member, name, mobile, sex and srcAppType are copied as they are, and each id becomes a
 * reference.
 */
package kd.occ.ocbase.common.pojo.dto.member.user;

/**
 * A member to register from a sale: the buyer's name and mobile, where and by whom.
 */
public class RegisterByPOSDTO {

	private String name;

	private String mobile;

	/**
	 * Stored on a new member unchanged; an unset sex is the int default 0.
	 */
	private int sex;

	/**
	 * An id of 0 leaves the member's viptype reference empty, because setDynamicObjectLPkValue
	 * sets no reference for 0; the other id fields behave the same.
	 */
	private long vipTypeId;

	private long createOrgId;

	private long orgId;

	private long creatorId;

	private long channelId;

	/**
	 * Copied as is to the member's srcapptype.
	 */
	private String srcAppType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getVipTypeId() {
		return vipTypeId;
	}

	public void setVipTypeId(long vipTypeId) {
		this.vipTypeId = vipTypeId;
	}

	public long getCreateOrgId() {
		return createOrgId;
	}

	public void setCreateOrgId(long createOrgId) {
		this.createOrgId = createOrgId;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public String getSrcAppType() {
		return srcAppType;
	}

	public void setSrcAppType(String srcAppType) {
		this.srcAppType = srcAppType;
	}
}
