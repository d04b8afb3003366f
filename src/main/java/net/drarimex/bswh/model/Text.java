/*
 * Immutable name/value pair: both fields are final and set only by the constructor, which takes
 * the name first.
 */
package net.drarimex.bswh.model;

//******** TEXT ********
public class Text {
	private final String refValue;
	private final String refName;




	public Text(String refName, String refValue)
	{
		this.refValue = refValue;
		this.refName=refName;
	}


	public String getRefName() {
		return refName;
	}

	public String getRefValue() {
		return refValue;
	}
}
