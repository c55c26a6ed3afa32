package kd.occ.ocbase.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ChannelUtil {

	/**
	 * Every asked id maps to its channel's isnotcontrolsn: true when the channel does not control
	 * serial numbers. An id with no channel maps to false.
	 */
	public static Map<Long, Boolean> queryChannelIsNotControlSN(Set<Long> channelIds) {
		Map<Long, Boolean> result = new HashMap<>(channelIds.size());
		channelIds.forEach(id -> result.put(id, Boolean.FALSE));
		QFilter filter = new QFilter("id", "in", channelIds);
		for (DynamicObject channel : QueryServiceHelper.query("ocdbd_channel", "id, isnotcontrolsn", filter.toArray())) {
			result.put(DynamicObjectUtils.getLong(channel, "id"), DynamicObjectUtils.getBoolean(channel, "isnotcontrolsn"));
		}
		return result;
	}
}
