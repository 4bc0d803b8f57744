/*
 * Holds one parsed search reply, with each field's byte offset in the reply noted beside it;
 * chSearchName comes from bytes 0 to 15.
 */
package com.brimelin.homesysvideo;

import java.io.Serializable;

public class DeviceSearchOO implements Serializable {
	
	int bID;          //[16]
	int bResult;      //[17]
	String bMAC;      //[18]~[23]
	String chUsername;//[24]
	String chPassword;//[40]
	String bIP;       //[56]
	String bNetmask;  //[60]
	String bGateway;  //[64]
	String bDns;      //[68]
	int wPort;        //[72][73]
	int wCheckSum;    //[74][75]
	String chPrivate; //[76]~[203]
	
	String chSearchName;
}
