/*
 * Rejects a channel announcement with no channelentity rows when its channelgroup requires them.
 * The save and submit entry points both call one private check, which adds an error message per
 * offending bill instead of throwing.
 */
package kd.occ.occbo.opplugin.announce;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.validator.BatchFastValidator;

public class ChannelAnnounceValidator extends BatchFastValidator {

	public void save(ExtendedDataEntity[] data) {
		validator(data);
	}

	public void submit(ExtendedDataEntity[] data) {
		validator(data);
	}

	private void validator(ExtendedDataEntity[] data) {
		// Null or empty input, and null data entities, are skipped without error.
		if(data==null || data.length==0) {
			return;
		}
		for(ExtendedDataEntity extendedDataEntity:data) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			if(dataEntity ==null) {
				continue;
			}
			String channelgroup = dataEntity.getString("channelgroup");
			DynamicObjectCollection channelentity = DynamicObjectUtils.getDynamicObjectCollection(dataEntity, "channelentity");
			// Example: group "3" with no rows gets one error asking for the sales organization
			// code, and group "2" asks for the channel code; other groups, or any rows present,
			// pass.
			if(CollectionUtils.isEmpty(channelentity)){
				if(StringUtils.equals(channelgroup, "2")) {
					addErrorMessage(extendedDataEntity, ResManager.loadKDString("“渠道编码”必录。", "ChannelAnnounceValidator_0", "occ-occbo-opplugin"));
				}else if(StringUtils.equals(channelgroup, "3")) {
					addErrorMessage(extendedDataEntity, ResManager.loadKDString("“销售组织编码”必录。", "ChannelAnnounceValidator_1", "occ-occbo-opplugin"));
				}
			}
		}
	}

}
