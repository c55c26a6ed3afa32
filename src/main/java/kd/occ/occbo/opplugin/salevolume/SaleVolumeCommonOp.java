/*
 * Fills in missing warehouse and location on sale-volume entry rows and registers each bill's
 * customer as a member, changing the data entities in place. handleSaleVolume first runs two
 * batched lookups: the warehouses owned by the bills' channels, and then the locations of those
 * warehouses together with the warehouses already set on entries. It then picks a default
 * warehouse per channel, applies it to entries that have none, and fills an empty location from
 * the warehouse's default location or else its first one. Last, it calls saveVip, which writes the
 * registered member id back to the bill's vip field. Both the save and submit operations call it
 * at the start of their transaction.
 */
package kd.occ.occbo.opplugin.salevolume;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.occ.ocbase.common.helper.SaleVolumeHelper;
import kd.occ.ocbase.common.pojo.dto.member.user.RegisterByPOSDTO;
import kd.occ.ocbase.common.pojo.vo.member.user.RegisterByPOSVO;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocdbd.business.helper.UserServiceHelper;

/**
 * @description 销量单，一单一结公共操作 
 */
public class SaleVolumeCommonOp {
	/**
	 * 处理销量单信息的逻辑
	 * 
	 * @param dataEntities 数据实体数组，包含销量单信息
	 */
	public static void handleSaleVolume(DynamicObject[] dataEntities) {
		// 检查数据实体数组是否为空或长度为0，如果是则直接返回
	    if (dataEntities == null || dataEntities.length == 0 ) {
	        return;
	    }
	    
	    // 创建一个HashSet用于存储仓库ID
	    Set<Long> warehouseIds = new HashSet<>(0);
	    
	    // 将所有数据实体的渠道ID收集到一个Set中
	    Set<Long> channelIds = Arrays.stream(dataEntities).map(x -> DynamicObjectUtils.getPkValue(x, "channel")).collect(Collectors.toSet());
	    
	    // 根据渠道ID获取对应的仓库信息集合
	    DynamicObjectCollection warehouseColl = SaleVolumeHelper.getWarehouseByChannelId(channelIds);
	    
	    // 将所有获取到的仓库ID添加到warehouseIds集合中
	    warehouseIds.addAll(warehouseColl.stream().map(x -> DynamicObjectUtils.getLong(x, "id")).collect(Collectors.toList()));
	    
	    // 遍历每个数据实体，收集其分录仓库ID
	    for (DynamicObject dataEntity : dataEntities) {
	        // Entry warehouses go into the same id set, so a single location query covers both the
	        // entry-chosen and the channel-default warehouses.
	        DynamicObjectCollection entryColl = DynamicObjectUtils.getDynamicObjectCollection(dataEntity, "entryentity");
	        if (entryColl != null) {
	            warehouseIds.addAll(entryColl.stream().map(x -> DynamicObjectUtils.getPkValue(x, "warehouse")).collect(Collectors.toSet()));
	        }
	    }
	    
	    // 根据仓库ID集合获取对应的库位信息集合
	    DynamicObjectCollection locationColl = SaleVolumeHelper.getLocationByWarehouseId(warehouseIds);
	    
	    // 遍历每个数据实体，处理其渠道和仓库信息
	    for (DynamicObject dataEntity : dataEntities) {
	        // The channel default is the first owned warehouse flagged isdelivery, else the first
	        // owned warehouse, else null. Example: if the channel owns A (not flagged) and B
	        // (flagged), B is chosen; if neither is flagged, A is chosen.
	        DynamicObject channelWarehouse = null;
	        // 获取当前数据实体的渠道ID
	        long channelId = DynamicObjectUtils.getPkValue(dataEntity, "channel");
	        // 筛选出与当前渠道ID匹配的仓库信息集合
	        List<DynamicObject> channelWarehouseLst = warehouseColl.stream().filter(x -> DynamicObjectUtils.getLong(x, "ownerchannelid") == channelId).collect(Collectors.toList());
	        if (channelWarehouseLst.size() > 0) {
	            // 尝试获取第一个发货仓库信息
	            channelWarehouse = channelWarehouseLst.stream().filter(x -> DynamicObjectUtils.getBoolean(x, "isdelivery")).findFirst().orElse(null);
	            if (channelWarehouse == null) {
	                // 如果没有发货仓库信息，则获取第一个仓库信息
	                channelWarehouse = channelWarehouseLst.stream().findFirst().orElse(null);
	            }
	        }
	        
	        // 获取当前数据实体的分录集合
	        DynamicObjectCollection entryColl = DynamicObjectUtils.getDynamicObjectCollection(dataEntity, "entryentity");
	        // A bill whose entry collection is null gets neither default filling nor member
	        // registration, because saveVip is called only inside this branch.
	        if (entryColl != null) {
	            // 遍历每个分录，处理其仓库和库位信息
	            for (DynamicObject entry : entryColl) {
	                DynamicObject entryWarehouse = DynamicObjectUtils.getDynamicObject(entry, "warehouse");
	                // An entry without a warehouse takes the channel default, while an entry that
	                // already has one keeps it and may only get a location filled.
	                if (entryWarehouse == null) {
	                    // 如果分录仓库为空，则使用渠道默认仓库ID
	                    long warehouseId = DynamicObjectUtils.getLong(channelWarehouse, "id");
	                    // A zero default warehouse id leaves this entry untouched and moves on to
	                    // the next one.
	                    if (warehouseId == 0) {
	                        // 如果默认仓库ID为0，则跳过当前分录
	                        continue;
	                    }
	                    DynamicObjectUtils.setDynamicObjectLPkValue(entry, "warehouse", warehouseId);
	                    
	                    // 获取该仓库下的库位信息集合
	                    List<DynamicObject> channelLocationLst = locationColl.stream().filter(x -> DynamicObjectUtils.getLong(x, "warehouseid") == warehouseId).collect(Collectors.toList());
	                    // Here the location flag comes from the channel default warehouse, because
	                    // the entry's own warehouse field was empty when it was read.
	                    boolean enableLocation = DynamicObjectUtils.getBoolean(channelWarehouse, "enablelocation");
	                    DynamicObject entryLocation = DynamicObjectUtils.getDynamicObject(entry, "location");
	                    // An existing entry location is never overwritten; only an empty one is
	                    // filled, preferring the location flagged isdefault and otherwise the
	                    // first location of that warehouse.
	                    if (enableLocation && entryLocation == null) {
	                        // 如果启用了库位且分录库位信息为空，则尝试获取默认库位信息
	                        DynamicObject channelLocation = channelLocationLst.stream().filter(x -> DynamicObjectUtils.getBoolean(x, "isdefault")).findFirst().orElse(null);
	                        if (channelLocation == null) {
	                            // 如果没有默认库位信息，则使用第一个库位信息
	                            channelLocation = channelLocationLst.stream().findFirst().orElse(null);
	                        }
	                        DynamicObjectUtils.setDynamicObjectLPkValue(entry, "location", DynamicObjectUtils.getLong(channelLocation, "id"));
	                    }
	                } else {
	                    // 如果分录仓库不为空，则直接使用该仓库ID
	                    long warehouseId = DynamicObjectUtils.getPkValue(entryWarehouse);
	                    // In this branch the location flag comes from the warehouse object already
	                    // on the entry.
	                    boolean enableLocation = DynamicObjectUtils.getBoolean(entryWarehouse, "enablelocation");
	                    DynamicObject entryLocation = DynamicObjectUtils.getDynamicObject(entry, "location");
	                    if (enableLocation && entryLocation == null) {
	                        // 如果启用了库位且分录库位信息为空，则尝试获取默认库位信息
	                        List<DynamicObject> channelLocationLst = locationColl.stream().filter(x -> DynamicObjectUtils.getLong(x, "warehouseid") == warehouseId).collect(Collectors.toList());
	                        DynamicObject channelLocation = channelLocationLst.stream().filter(x -> DynamicObjectUtils.getBoolean(x, "isdefault")).findFirst().orElse(null);
	                        if (channelLocation == null) {
	                            // 如果没有默认库位信息，则使用第一个库位信息
	                            channelLocation = channelLocationLst.stream().findFirst().orElse(null);
	                        }
	                        DynamicObjectUtils.setDynamicObjectLPkValue(entry, "location", DynamicObjectUtils.getLong(channelLocation, "id"));
	                    }
	                }
	            }
	            // 保存当前数据实体的会员信息
	            saveVip(dataEntity);
	        }
	    }
	}

	/**
	 * 保存VIP信息
	 * 
	 * @param dataEntity 包含VIP信息的DynamicObject
	 */
	private static void saveVip(DynamicObject dataEntity) {
	    // 创建一个RegisterByPOSDTO对象来存储VIP信息
	    RegisterByPOSDTO register = new RegisterByPOSDTO();
	    
	    // 获取VIP名称并设置到RegisterByPOSDTO对象中
	    String vipName = DynamicObjectUtils.getString(dataEntity, "vipname");
	    // Name and phone are copied from the bill header into the registration request as they
	    // are.
	    register.setName(vipName);
	    
	    // 获取手机号码并设置到RegisterByPOSDTO对象中
	    String mobile = DynamicObjectUtils.getString(dataEntity, "vipphone");
	    register.setMobile(mobile);
	    
	    // 设置性别为0
	    register.setSex(0);
	    
	    // 设置VIP类型为1069512944246953984
	    register.setVipTypeId(1069512944246953984L);
	    
	    // 获取销售组织ID并设置到RegisterByPOSDTO对象中
	    long bizOrgId = DynamicObjectUtils.getPkValue(dataEntity, "saleorg");
	    // The sale organisation serves as both the creating org and the owning org of the member.
	    register.setCreateOrgId(bizOrgId);
	    register.setOrgId(bizOrgId);
	    
	    // 获取创建人ID并设置到RegisterByPOSDTO对象中
	    register.setCreatorId(DynamicObjectUtils.getPkValue(dataEntity, "creator"));
	    
	    // 获取渠道ID并设置到RegisterByPOSDTO对象中
	    long saleBranchId = DynamicObjectUtils.getPkValue(dataEntity, "channel");
	    register.setChannelId(saleBranchId);
	    
	    // 设置源应用程序类型为"H"
	    register.setSrcAppType("H");
	    
	    // 调用UserServiceHelper的registerVip方法来注册VIP，并获取RegisterByPOSVO结果对象
	    RegisterByPOSVO vo = UserServiceHelper.registerVip(register);
		
		//如果 会员ID 大于0，注册成功
		if(vo.getUserId() > 0){
			// 将注册成功的 会员ID设置到VIP对象中
			DynamicObjectUtils.setDynamicObjectLPkValue(dataEntity, "vip", vo.getUserId());
		}
	}
}
