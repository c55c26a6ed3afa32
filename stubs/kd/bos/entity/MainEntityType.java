// Stand-in of the host platform: the metadata of a bill, reduced to its entity name.
package kd.bos.entity;

public class MainEntityType {

	private final String name;

	public MainEntityType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
