/*
 * Checks the byte layout of an equipment packet and the MD5 hex format used for the service's
 * hashes.
 */
package com.ObvoLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProtocolTest {

	/** Header, length bytes, then the set strings in order; an unset one is left out. */
	@Test
	public void equipmentPacketLaysOutHeaderLengthsAndStrings() throws Exception {
		Protocal_Equipment p = new Protocal_Equipment();
		p.Set_session(0x01020304L);
		p.Setostype(1);
		p.Setapptype(2);
		p.Setappkey("key");
		p.Setuuid(null);
		p.Set_rate("480*800");
		p.Set_mode("M");
		p.Set_system("4.4");
		// The session comes as four big-endian bytes, then one byte each for ostype and apptype.
		// One length byte per string follows: 3 for "key", 0 for the null uuid, then 7, 1 and 3,
		// and a final 0 for a string never set.
		byte[] head = {1, 2, 3, 4, 1, 2, 3, 0, 7, 1, 3, 0};
		// ISO-8859-1 maps each byte value from 0 to 255 to one character and back, so the header
		// survives the round trip through String.
		assertArrayEquals((new String(head, "ISO-8859-1") + "key480*800M4.4").getBytes("ISO-8859-1"), p.GetData());
		assertEquals("480*800", p.Get_rate());
	}

	/** The service's hash is the lowercase hex MD5 of the UTF-8 text. */
	@Test
	public void md5IsLowercaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.GetMD5Code("abc"));
		// The empty text still yields a full 32-digit digest and not the empty error value.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.GetMD5Code(""));
	}
}
