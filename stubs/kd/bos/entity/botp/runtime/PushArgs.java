// Stand-in of the host platform: what to push, from which source entity to which target entity.
package kd.bos.entity.botp.runtime;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;

public class PushArgs {

	private final String sourceEntityNumber;

	private final String targetEntityNumber;

	private final List<ListSelectedRow> selectedRows;

	public PushArgs(String sourceEntityNumber, String targetEntityNumber, List<ListSelectedRow> selectedRows) {
		this.sourceEntityNumber = sourceEntityNumber;
		this.targetEntityNumber = targetEntityNumber;
		this.selectedRows = selectedRows;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public List<ListSelectedRow> getSelectedRows() {
		return selectedRows;
	}
}
