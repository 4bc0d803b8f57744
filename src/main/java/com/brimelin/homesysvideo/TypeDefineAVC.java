/*
 * Defines integer codes for camera and recorder web server types, a name-to-code table made of two
 * parallel arrays, and single-bit feature flags. A model name at index i of AVC_WEB_SERVER_ARR0
 * takes the code at index i of AVC_WEB_SERVER_ARR1, so both arrays must keep the same order; each
 * has 101 entries. For example, "604F" sits at index 15, and ARR1[15] is 21. The status constants
 * are separate bits that can share one int mask.
 */
package com.brimelin.homesysvideo;

/**
 * Interface fields are implicitly public static final, so the explicit final changes nothing, and
 * every implementer shares one instance of each array.
 */
public interface TypeDefineAVC
{
	/**
	 * Codes run from 1 to 16 and then from 18 to 98, with no 17. Each value is distinct, and the
	 * two special codes further down lie far outside this range.
	 */
	final int AVC_WEB_SERVER_733  = 1;
	final int AVC_WEB_SERVER_732E = 2;
	/**
	 * No name in the table maps to this code; both 732 names map to 732E.
	 */
	final int AVC_WEB_SERVER_732S = 3;
	final int AVC_WEB_SERVER_944  = 4;
	final int AVC_WEB_SERVER_945  = 5;
	final int AVC_WEB_SERVER_946  = 6;
	final int AVC_WEB_SERVER_783  = 7;
	final int AVC_WEB_SERVER_785  = 8;
	final int AVC_WEB_SERVER_787  = 9;
	final int AVC_WEB_SERVER_771W = 10;
	final int AVC_WEB_SERVER_772W = 11;
	final int AVC_WEB_SERVER_773W = 12;
	final int AVC_WEB_SERVER_777W = 13;
	final int AVC_WEB_SERVER_940  = 14;
	final int AVC_WEB_SERVER_940W = 15;
	/**
	 * The table reaches this code only through the name "4CH VS".
	 */
	final int AVC_WEB_SERVER_789  = 16;
	final int AVC_WEB_SERVER_616  = 18;
	final int AVC_WEB_SERVER_608  = 19;
	final int AVC_WEB_SERVER_604  = 20;
	final int AVC_WEB_SERVER_604F = 21;
	final int AVC_WEB_SERVER_201  = 22;
	final int AVC_WEB_SERVER_202  = 23;
	final int AVC_WEB_SERVER_311  = 24;
	final int AVC_WEB_SERVER_321  = 25;
	final int AVC_WEB_SERVER_716  = 26;
	final int AVC_WEB_SERVER_714  = 27;
	final int AVC_WEB_SERVER_DG0824  = 28;
	final int AVC_WEB_SERVER_DG0412  = 29;
	final int AVC_WEB_SERVER_DG1648  = 30;
	final int AVC_WEB_SERVER_763  = 31;
	final int AVC_WEB_SERVER_212  = 32;
	final int AVC_WEB_SERVER_222  = 33;
	final int AVC_WEB_SERVER_764  = 34;
	final int AVC_WEB_SERVER_203  = 35;
	final int AVC_WEB_SERVER_760A = 36;
	final int AVC_WEB_SERVER_761A = 37;
	final int AVC_WEB_SERVER_724  = 38;
	final int AVC_WEB_SERVER_678  = 39;
	final int AVC_WEB_SERVER_676  = 40;
	final int AVC_WEB_SERVER_670  = 41;
	final int AVC_WEB_SERVER_671  = 42;
	final int AVC_WEB_SERVER_672  = 43;
	final int AVC_WEB_SERVER_673  = 44;
	final int AVC_WEB_SERVER_674  = 45;
	final int AVC_WEB_SERVER_675  = 46;
	final int AVC_WEB_SERVER_677  = 47;
	final int AVC_WEB_SERVER_796  = 48;
	final int AVC_WEB_SERVER_798  = 49;
	final int AVC_WEB_SERVER_681  = 50;
	final int AVC_WEB_SERVER_683  = 51;
	final int AVC_WEB_SERVER_758D = 52;
	final int AVC_WEB_SERVER_756D = 53;
	final int AVC_WEB_SERVER_701  = 54;
	final int AVC_WEB_SERVER_797  = 55;
	final int AVC_WEB_SERVER_795  = 56;
	final int AVC_WEB_SERVER_041  = 57;
	final int AVC_WEB_SERVER_363A = 58;
	final int AVC_WEB_SERVER_312  = 59;
	final int AVC_WEB_SERVER_323  = 60;
	final int AVC_WEB_SERVER_793  = 61;
	final int AVC_WEB_SERVER_211  = 62;
	final int AVC_WEB_SERVER_AVN252  = 63;
	final int AVC_WEB_SERVER_AVN263  = 64;
	final int AVC_WEB_SERVER_352  = 65;	
	final int AVC_WEB_SERVER_798A = 66;		
	final int AVC_WEB_SERVER_284  = 67;
	final int AVC_WEB_SERVER_796A = 68;
	final int AVC_WEB_SERVER_362  = 69;
	final int AVC_WEB_SERVER_674A = 70;
	final int AVC_WEB_SERVER_361  = 71;
	final int AVC_WEB_SERVER_363  = 72;
	final int AVC_WEB_SERVER_365  = 73;
	final int AVC_WEB_SERVER_366  = 74;
	final int AVC_WEB_SERVER_679  = 75;
	final int AVC_WEB_SERVER_677A = 76;
	final int AVC_WEB_SERVER_351  = 77;
	final int AVC_WEB_SERVER_674L = 78;
	final int AVC_WEB_SERVER_AVM722  = 79;
	final int AVC_WEB_SERVER_799  = 80;
	final int AVC_WEB_SERVER_797A = 81;
	final int AVC_WEB_SERVER_244  = 82;
	final int AVC_WEB_SERVER_AVM744  = 83;
	final int AVC_WEB_SERVER_231  = 84;
	final int AVC_WEB_SERVER_082  = 85;
	final int AVC_WEB_SERVER_677L = 86;
	final int AVC_WEB_SERVER_AVM745  = 87;
	final int AVC_WEB_SERVER_042  = 88;
	final int AVC_WEB_SERVER_304  = 89;
	final int AVC_WEB_SERVER_804  = 90;
	final int AVC_WEB_SERVER_AVX931  = 91;
	final int AVC_WEB_SERVER_AVN305  = 92;
	final int AVC_WEB_SERVER_744C    = 93;
	final int AVC_WEB_SERVER_AVM362  = 94;
	final int AVC_WEB_SERVER_AVM314  = 95;
	final int AVC_WEB_SERVER_046     = 96;
	final int AVC_WEB_SERVER_163     = 97;
	final int AVC_WEB_SERVER_NVR     = 98;
	
	
	// Model names; each entry maps to the web server type at the same index of AVC_WEB_SERVER_ARR1
	String[] AVC_WEB_SERVER_ARR0 = {
			"616"    , "608"   , "604"     , "311"    , "201"   , "321"    , "202"    , "212", 
			"DG1648" , "DG0824", "DG0412"  , "763"    , "714"   , "716"    , "718"    , "604F", 
			"764"    , "760A"   , "761A"      , "203"    , "733"   , "9440"   , "9450"   , "9460", 
			"732E"   , "775W"  , "787E"    , "785E"   , "783E"  , "777W"   , "773W"   , "772W", 
			"771W"   , "940C"  , "940W"    , "4CH VS" , "724"   , "757"    , "678"    , "755", 
			"676"    , "670"   , "671"     , "672"    , "673"   , "674"    , "675"    , "677", 
		    "796"    , "798"   , "681"     , "683"    , "758D"  , "756D"   , "701"    , "797", 
		    "795"   , "041"     , "363A"   , "312"    , "323"   , "793"    , "211"    , "222",
		    "AVN252" , "AVN263", "352"     , "798A"   , "284"   , "796A"   , "362"    , "674A",
		    "361"    , "363"   , "365"     , "366"    , "679"   , "677A"   , "351"    , "674L",
		    "AVM722" , "799" ,   "797A"    , "244"    , "AVM744", "231"    , "082"    , "677L",
		    "AVM745"   , "042",  "304"     , "804"   , "AVX931", "AVN305"  , "744C"  , "362M",
		    "314M"   , "046",    "162"    ,  "NVR"    , "306"
		};
	
	/**
	 * Several names share a code: "732E" and "775W" both give 732E, "757" and "678" give 678,
	 * "755" and "676" give 676, and "NVR" and "306" give NVR. Other names are spelled differently
	 * from their constant; for example, "9440" gives 944, "940C" gives 940, "362M" gives AVM362
	 * and "162" gives 163.
	 */
	int[] AVC_WEB_SERVER_ARR1 = {
			AVC_WEB_SERVER_616, AVC_WEB_SERVER_608, AVC_WEB_SERVER_604, AVC_WEB_SERVER_311, AVC_WEB_SERVER_201, AVC_WEB_SERVER_321, AVC_WEB_SERVER_202, AVC_WEB_SERVER_212, 
			AVC_WEB_SERVER_DG1648, AVC_WEB_SERVER_DG0824, AVC_WEB_SERVER_DG0412, AVC_WEB_SERVER_763, AVC_WEB_SERVER_714, AVC_WEB_SERVER_716, TypeDefineAVC.AVC_WEB_SERVER_718, AVC_WEB_SERVER_604F, 
			AVC_WEB_SERVER_764, AVC_WEB_SERVER_760A, AVC_WEB_SERVER_761A, AVC_WEB_SERVER_203, AVC_WEB_SERVER_733, AVC_WEB_SERVER_944, AVC_WEB_SERVER_945, AVC_WEB_SERVER_946,
			AVC_WEB_SERVER_732E, AVC_WEB_SERVER_732E, AVC_WEB_SERVER_787, AVC_WEB_SERVER_785, AVC_WEB_SERVER_783, AVC_WEB_SERVER_777W, AVC_WEB_SERVER_773W, AVC_WEB_SERVER_772W,
			AVC_WEB_SERVER_771W, AVC_WEB_SERVER_940, AVC_WEB_SERVER_940W, AVC_WEB_SERVER_789, AVC_WEB_SERVER_724, AVC_WEB_SERVER_678, AVC_WEB_SERVER_678, AVC_WEB_SERVER_676,
			AVC_WEB_SERVER_676, AVC_WEB_SERVER_670, AVC_WEB_SERVER_671, AVC_WEB_SERVER_672, AVC_WEB_SERVER_673, AVC_WEB_SERVER_674, AVC_WEB_SERVER_675, AVC_WEB_SERVER_677,
			AVC_WEB_SERVER_796, AVC_WEB_SERVER_798, AVC_WEB_SERVER_681, AVC_WEB_SERVER_683, AVC_WEB_SERVER_758D, AVC_WEB_SERVER_756D, AVC_WEB_SERVER_701, AVC_WEB_SERVER_797,
			AVC_WEB_SERVER_795, AVC_WEB_SERVER_041, AVC_WEB_SERVER_363A, AVC_WEB_SERVER_312, AVC_WEB_SERVER_323, AVC_WEB_SERVER_793, AVC_WEB_SERVER_211, AVC_WEB_SERVER_222, 
			AVC_WEB_SERVER_AVN252, AVC_WEB_SERVER_AVN263, AVC_WEB_SERVER_352,	AVC_WEB_SERVER_798A, AVC_WEB_SERVER_284, AVC_WEB_SERVER_796A, AVC_WEB_SERVER_362,	AVC_WEB_SERVER_674A,	
			AVC_WEB_SERVER_361, AVC_WEB_SERVER_363, AVC_WEB_SERVER_365, AVC_WEB_SERVER_366, AVC_WEB_SERVER_679, AVC_WEB_SERVER_677A, AVC_WEB_SERVER_351, AVC_WEB_SERVER_674L,			
			AVC_WEB_SERVER_AVM722, AVC_WEB_SERVER_799 , AVC_WEB_SERVER_797A, AVC_WEB_SERVER_244, AVC_WEB_SERVER_AVM744, AVC_WEB_SERVER_231, AVC_WEB_SERVER_082, AVC_WEB_SERVER_677L,	
			AVC_WEB_SERVER_AVM745  , AVC_WEB_SERVER_042,    AVC_WEB_SERVER_304, AVC_WEB_SERVER_804,  AVC_WEB_SERVER_AVX931, AVC_WEB_SERVER_AVN305,AVC_WEB_SERVER_744C, AVC_WEB_SERVER_AVM362,
			 AVC_WEB_SERVER_AVM314, AVC_WEB_SERVER_046,    AVC_WEB_SERVER_163,	   AVC_WEB_SERVER_NVR, AVC_WEB_SERVER_NVR
		};
	
	
	/**
	 * No name in the table yields this code.
	 */
	final int AVC_WEB_SERVER_RTSP = 65535;
	/**
	 * It is declared after the table but used in it. The table writes it as
	 * TypeDefineAVC.AVC_WEB_SERVER_718 because a simple-name forward reference in an initializer
	 * does not compile. Its value keeps "718" apart from the numbered codes.
	 */
	final int AVC_WEB_SERVER_718 = 65534;
	
	
	
	

	/**
	 * Each flag is a distinct bit from 0x1 to 0x800, so flags combine with | and are tested with
	 * &. For example, a mask of 0x21 has DPTZ and LED set, and mask & AVC_STATUS_LED is non-zero.
	 */
	final int AVC_STATUS_DPTZ           = 0x000001;
	final int AVC_STATUS_IRCONTROL      = 0x000002;
	final int AVC_STATUS_FACEDETECT     = 0x000004;
	final int AVC_STATUS_SMARTZOOM      = 0x000008;
	final int AVC_STATUS_STREAMFORMAT   = 0x000010;
	final int AVC_STATUS_LED            = 0x000020;
	final int AVC_STATUS_ALARMOUT       = 0x000040;
	final int AVC_STATUS_LEDLEVEL       = 0x000080;
	final int AVC_STATUS_LEDAUTO        = 0x000100;
	final int AVC_STATUS_SHUTTERLEVEL   = 0x000200;
	final int AVC_STATUS_HA				= 0x000400;
	final int AVC_STATUS_IRINTENSITY	= 0x000800;

}
