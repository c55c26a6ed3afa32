// Stand-in of the host platform: why one entry row of a source bill was not pushed.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class SourceRowReport {

	private final List<String> failMessages = new ArrayList<>();

	public List<String> getFailMessages() {
		return failMessages;
	}
}
