// Stand-in of the host platform: why a source bill was not pushed, for the bill and for each of its rows.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class SourceBillReport {

	private final List<SourceRowReport> linkEntityRowReports = new ArrayList<>();

	private final List<String> failMessages = new ArrayList<>();

	public List<SourceRowReport> getLinkEntityRowReports() {
		return linkEntityRowReports;
	}

	public List<String> getFailMessages() {
		return failMessages;
	}
}
