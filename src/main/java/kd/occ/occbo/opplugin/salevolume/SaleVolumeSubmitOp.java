/*
 * Submit operation of the sale-volume bill. It loads the same fields as the save operation, adds
 * SaleVolumeValidator, and at the start of the transaction runs SaleVolumeCommonOp again to fill
 * defaults and register the member.
 */
package kd.occ.occbo.opplugin.salevolume;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

/**
 * @description 销量单，提交
 */
public class SaleVolumeSubmitOp extends OcBaseOperationServicePlugIn{
	
	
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
	 * Running the shared logic again on submit fills any entry that still lacks a warehouse or
	 * location, and registers the member once more.
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		
		// 公共操作
		SaleVolumeCommonOp.handleSaleVolume(e.getDataEntities());
	}

}
