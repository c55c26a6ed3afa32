/*
 * Save operation of the sale-volume bill. It loads the header and entry fields that the shared
 * logic needs and adds SaleVolumeValidator. At the start of the transaction it lets
 * SaleVolumeCommonOp fill default warehouses and locations and register the member.
 */
package kd.occ.occbo.opplugin.salevolume;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

/**
 * @description  销量单保存，一单一结
 */
public class SaleVolumeSaveOp extends OcBaseOperationServicePlugIn{
	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		e.getFieldKeys().add("channel");
		e.getFieldKeys().add("saleorg");
		e.getFieldKeys().add("vip");
		e.getFieldKeys().add("vipname");
		e.getFieldKeys().add("vipphone");
		e.getFieldKeys().add("serial");
		e.getFieldKeys().add("enableserial");
		e.getFieldKeys().add("warehouse");
		e.getFieldKeys().add("location");
		e.getFieldKeys().add("qty");
	}
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new SaleVolumeValidator());
	}
	
	/**
	 * The filling runs at the start of the transaction, so the warehouse, location and vip values
	 * are set on the entities before the save itself proceeds.
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// 一单一结公共操作
		SaleVolumeCommonOp.handleSaleVolume(e.getDataEntities());
	}

}
