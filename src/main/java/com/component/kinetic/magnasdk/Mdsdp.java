/*
 * Decodes and builds datagrams for a discovery protocol. Every datagram starts with the ASCII
 * bytes "MDSDP", then a type byte and a 16-bit sequence number sent low byte first. parseMessage
 * checks that header and reads the type and sequence. It then picks a Message subclass from the
 * flag and type bits and fills that subclass's fields using parseUUID and parseString.
 * createSearchMessage builds the outgoing request in the same header layout.
 */
package com.component.kinetic.magnasdk;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class Mdsdp {

	public static final int PORT=47818;
	public static final int MSG_FLAG_REQUEST = 0x80;
	public static final int MSG_FLAG_NOTIMPL = 0x40;
	public static final int MSG_TYPE_MASK    = 0x3F;
	public static final int MSG_ANNOUNCE_V4  = 0;
	public static final int MSG_ANNOUNCE_V6  = 1;
	public static final int MSG_LEAVING      = 2;
	public static final int MSG_SEARCH       = 3;
	public static final int ST_STRINGLEN = 64;
	public static final int DN_STRINGLEN = 64;
	public static final int DDN_STRINGLEN = 32;
	public static final int LOC_STRINGLEN = 32;
	
	/**
	 * Reads a string prefixed by a one-byte unsigned length, decoded as UTF-8. For example, bytes
	 * 03 'a' 'b' 'c' return "abc" and move the position forward 4. It returns null at the buffer
	 * limit, or when the length exceeds max_len or the bytes left. In those cases only the length
	 * byte is consumed.
	 */
	static String parseString(ByteBuffer buf, int max_len) {
		String s = null;
		if (buf.position() < buf.limit()) {
			int len = Unsigned.getUnsignedByte(buf);
			if (len <= max_len && len <= buf.remaining()) {
				byte[] rawbuf = buf.array();
				// Position is added to arrayOffset because the backing array is indexed directly
				// rather than through the buffer.
				int offset = buf.arrayOffset() + buf.position();
				try {
					s = new String(rawbuf,offset,len,"UTF-8");
				}
				catch (UnsupportedEncodingException ex) {
					s = null;
				}
				buf.position(buf.position()+len);
			}
		}
		return s;
	}
	
	/**
	 * Reads two 64-bit halves in the buffer's current byte order. That order is little-endian for
	 * not-implemented and leaving messages, and big-endian inside an announce.
	 */
	static UUID parseUUID(ByteBuffer buf) {
		long a = buf.getLong();
		long b = buf.getLong();
		return new UUID(a,b);
	}
		
	public static class Message {
		int msg_type;
		int sequence;
		
		/**
		 * Matches only the IPv4 announce type; the request and not-implemented flag bits are
		 * masked off.
		 */
		public boolean isAnnounce() { return (msg_type&MSG_TYPE_MASK)==MSG_ANNOUNCE_V4; }
		public boolean isLeaving() { return (msg_type&MSG_TYPE_MASK)==MSG_LEAVING; }
	}
	
	public static class SearchMessage extends Message {	}
	
	public static class AnnounceMessage extends Message {
		int ip_addr = 0;
		int ip_port = 0;
		int expire_s = 0;
		UUID uuid = null;
		UUID st_uuid = null;
		String st = "";
		String dn = "";
		String ddn = "";
		String loc = "";
	}
	
	public static class LeavingMessage extends Message {
		UUID uuid = null;
	}

	public static class NotImplMessage extends Message {
		UUID uuid = null;
	}
	
	public static Message parseMessage(byte[] data, int offset, int length) {
		ByteBuffer buf = ByteBuffer.wrap(data,offset,length);
		// The sequence number and the UUIDs of leaving and not-implemented messages are read
		// little-endian.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		if (data[offset+0]!='M' ||
			data[offset+1]!='D' ||
			data[offset+2]!='S' ||
			data[offset+3]!='D' ||
			data[offset+4]!='P') return null;
		// skip the header; the buffer position is absolute within the array
		buf.position(offset+5);
		int msg_type = Unsigned.getUnsignedByte(buf);
		int sequence = Unsigned.getUnsignedShort(buf);
		Message message = null;
		// The not-implemented flag is tested before the type, so it wins over any type value.
		// Types matched by no branch, such as MSG_ANNOUNCE_V6, return null.
		if ((msg_type & MSG_FLAG_NOTIMPL) != 0) {
			NotImplMessage notImpl = new NotImplMessage();
			message = notImpl;
			notImpl.msg_type = msg_type;
			notImpl.sequence = sequence;
			notImpl.uuid = parseUUID(buf);
		}
		else if (MSG_LEAVING == (msg_type & MSG_TYPE_MASK)) {
			LeavingMessage leaving = new LeavingMessage();
			message = leaving;
			leaving.msg_type = msg_type;
			leaving.sequence = sequence;
			leaving.uuid = parseUUID(buf);
		} 
		else if (MSG_SEARCH == (msg_type & MSG_TYPE_MASK)) {
			SearchMessage search = new SearchMessage();
			message = search;
			search.msg_type = msg_type;
			search.sequence = sequence;
		}
		else if ((msg_type & MSG_TYPE_MASK) == MSG_ANNOUNCE_V4) {
			// The fixed part takes 48 bytes: 8 of header, 4 of address, 2 of port, 2 of expiry and
			// 16 for each of two UUIDs. The four strings follow.
			if (length < 48) return null; // not enough data to parse an announce message
			AnnounceMessage announce = new AnnounceMessage();
			message = announce;
			announce.msg_type = msg_type;
			announce.sequence = sequence;
			// parse the following data in network order
			buf.order(ByteOrder.BIG_ENDIAN);
			announce.ip_addr = buf.getInt();
			announce.ip_port = Unsigned.getUnsignedShort(buf);
			announce.expire_s = Unsigned.getUnsignedShort(buf);
			announce.uuid = parseUUID(buf);
			announce.st_uuid = parseUUID(buf);
			announce.st = parseString(buf,ST_STRINGLEN);
			announce.dn = parseString(buf,DN_STRINGLEN);
			announce.ddn = parseString(buf,DDN_STRINGLEN);
			announce.loc = parseString(buf,LOC_STRINGLEN);
			// A single bad string rejects the whole announce.
			if (announce.st == null || announce.dn == null || announce.ddn == null || announce.loc == null) {
				message = null;
			}
		}
		return message;
	}
	
	public static byte[] createSearchMessage(int sequence) {
		int offset=0;
		byte[] buf = new byte[8];
		buf[offset++] = 'M';
		buf[offset++] = 'D';
		buf[offset++] = 'S';
		buf[offset++] = 'D';
		buf[offset++] = 'P';
		// Gives 0x83: the search type with the request flag set.
		buf[offset++] = (byte)(MSG_SEARCH | MSG_FLAG_REQUEST);
		// Low byte first, matching the little-endian read in parseMessage; sequence 0x1234 is
		// written as 0x34, 0x12.
		buf[offset++] = (byte)(sequence&0xFF);
		buf[offset++] = (byte)((sequence >> 8)&0xFF);
		return buf;
	}
}
