package kd.occ.ocbase.common.helper;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SaleVolumeHelper {

	/** Rows (id, ownerchannelid, isdelivery, enablelocation) of the warehouses the channels own. */
	public static DynamicObjectCollection getWarehouseByChannelId(Set<Long> channelIds) {
		QFilter filter = new QFilter("ownerchannel", "in", channelIds);
		return QueryServiceHelper.query("bd_warehouse", "id, ownerchannel.id ownerchannelid, isdelivery, enablelocation",
				filter.toArray());
	}

	/** Rows (id, warehouseid, isdefault) of the locations of the warehouses. */
	public static DynamicObjectCollection getLocationByWarehouseId(Set<Long> warehouseIds) {
		QFilter filter = new QFilter("warehouse", "in", warehouseIds);
		return QueryServiceHelper.query("bd_location", "id, warehouse.id warehouseid, isdefault", filter.toArray());
	}
}
