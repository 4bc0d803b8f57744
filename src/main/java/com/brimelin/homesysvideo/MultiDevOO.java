package com.brimelin.homesysvideo;

/**
 * A member of a multi-device view group (a sub row of MultiDevDB): the device by uuid, its
 * channel (0 = the whole device) and the resolved device in o.
 */
public class MultiDevOO
{
	public int subId;
	public String uuid;
	public int chNo;
	public boolean AudioEn;
	public LiveOO o;
}
