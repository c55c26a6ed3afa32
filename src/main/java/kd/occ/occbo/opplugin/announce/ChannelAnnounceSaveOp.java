/*
 * Adds ChannelAnnounceValidator to the save operation and has channelgroup and channelentity
 * loaded, since the validator reads both to decide whether entry rows are required.
 */
package kd.occ.occbo.opplugin.announce;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

public class ChannelAnnounceSaveOp extends OcBaseOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		//防止channelentity拿不到
		e.getFieldKeys().add("channelgroup");
		e.getFieldKeys().add("channelentity");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new ChannelAnnounceValidator());
	}




}
