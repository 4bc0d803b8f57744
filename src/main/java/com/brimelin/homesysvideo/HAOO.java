/*
 * Plain holder of HA fields: enable flag, version, path, alignment, size.
 */
package com.brimelin.homesysvideo;

public class HAOO 
{
	public	boolean		HA_Enable = false;
	public	String		HA_Version = "";
	public	String		HA_Path = "";
	public	String		Alignment = "";
	public	int			HA_Width = 0;
	public	int			HA_Height = 0;
}
