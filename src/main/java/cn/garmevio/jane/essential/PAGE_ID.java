/*
 * Integer page identifiers held as constants in one interface; every constant's value equals the
 * number in its name, and the values are not contiguous, with several numbers skipped.
 */
package cn.garmevio.jane.essential;

public interface PAGE_ID
{
	int pageId40 = 40;
	int pageId41 = 41;
	int pageId42 = 42;
	int pageId0  = 0;
	int pageId1  = 1;
	int pageId2  = 2;
	int pageId3  = 3;
	int pageId4  = 4;
	int pageId6  = 6;
	int pageId7  = 7;
	int pageId9  = 9;
	int pageId10 = 10;
	int pageId11 = 11;
	int pageId12 = 12;
	int pageId21 = 21;
	int pageId22 = 22;
	int pageId23 = 23;
	int pageId24 = 24;
	int pageId25 = 25;
	int pageId26 = 26;
	int pageId27 = 27;
	int pageId29 = 29;
	int pageId30 = 30;
	int pageId31 = 31;
	int pageId32 = 32;
	int pageId33 = 33;
	int pageId34 = 34;
	int pageId233= 233;
	int pageId35 = 35;
}
