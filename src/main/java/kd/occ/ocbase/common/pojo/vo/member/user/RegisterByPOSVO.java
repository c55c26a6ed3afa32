package kd.occ.ocbase.common.pojo.vo.member.user;

/**
 * The registered member: its id, 0 when none was registered.
 */
public class RegisterByPOSVO {

	private long userId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
