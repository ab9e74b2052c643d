/*
 * Holds a fixed list of eight 32-character hexadecimal strings, exposed as a public static array
 * for other code to read.
 */
package in.fenridex.remindme.utils;

public class DeviceHashes {
	
	public final static String[] hashes = new String[]{
			"93911F7FC5BC4C148BE28A3EA3B988F1",
			"3356858BDAF7155902D7347DD3256DDD",
			"CF2817F314FC9C491C00496C266B65EF",
			"CB77DD29D2B240F22D6CB921C0A17F19",
			"300741202254F305D90710E163C82A5E",
			"896CAFF70FB54968E131A2BB911A92B3",
			"74900109AFA58A0CE0F5CDEA43A7FF71",
			"2CA1F85A66AADF9A50ED85B4C4B91478"
	};
}
