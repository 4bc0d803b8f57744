package com.brimelin.homesysvideo;

/**
 * A multi-device view group (a main row of MultiDevDB) with its members in MDO.
 */
public class MultiDevItemOO implements Cloneable
{
	public int id;
	public String Title = "";
	public boolean IsDisplayChTitle;
	public int childNo;
	public MultiDevOO[] MDO;

	/**
	 * Shallow copy: MDO is shared with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
