/*
 * Checks Mdsdp.parseMessage against announce packets built byte by byte. A full IPv4 announce
 * placed at a nonzero offset must yield every field. A packet cut short, or one whose device name
 * exceeds DN_STRINGLEN, must give null.
 */
package com.component.kinetic.magnasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.junit.Test;

public class MdsdpTest {

    private static final UUID UNIT = UUID.fromString("11111111-2222-3333-4444-555555555555");
    private static final UUID SERVICE = UUID.fromString("0fb970ce-13e3-453b-93cb-ce35143d8c1f");

    /** An IPv4 announce: "MDSDP", type, sequence low byte first, then network order. */
    private static byte[] announce(int sequence, String dn) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MDSDP");
        out.write(Mdsdp.MSG_ANNOUNCE_V4);
        // Sequence is written low byte first: 0x1234 goes out as 0x34 then 0x12.
        out.write(sequence & 0xFF);
        out.write(sequence >> 8);
        out.write(new byte[]{(byte) 192, (byte) 168, 1, 20});
        out.writeShort(47819);
        out.writeShort(10);
        out.writeLong(UNIT.getMostSignificantBits());
        out.writeLong(UNIT.getLeastSignificantBits());
        out.writeLong(SERVICE.getMostSignificantBits());
        out.writeLong(SERVICE.getLeastSignificantBits());
        for (String s : new String[]{"_tcp.GarraLor.KineticAdvance", dn, "Kitchen unit", "Home"}) {
            // The length byte is the char count; these strings are ASCII, so chars and bytes
            // match.
            out.write(s.length());
            out.writeBytes(s);
        }
        return bytes.toByteArray();
    }

    @Test
    public void announceIsParsedFromItsWireLayout() throws IOException {
        byte[] data = announce(0x1234, "dev-1");
        // Three leading bytes of padding check that parseMessage honours its offset and length
        // arguments.
        byte[] padded = new byte[data.length + 3];
        System.arraycopy(data, 0, padded, 3, data.length);

        Mdsdp.AnnounceMessage msg = (Mdsdp.AnnounceMessage) Mdsdp.parseMessage(padded, 3, data.length);

        assertEquals(0x1234, msg.sequence);
        assertEquals(0xC0A80114, msg.ip_addr);
        assertEquals(47819, msg.ip_port);
        assertEquals(UNIT, msg.uuid);
        assertEquals(SERVICE, msg.st_uuid);
        assertEquals("_tcp.GarraLor.KineticAdvance", msg.st);
        assertEquals("dev-1", msg.dn);
        assertEquals("Kitchen unit", msg.ddn);
        assertEquals("Home", msg.loc);
    }

    @Test
    public void truncatedOrOverlongAnnounceGivesNull() throws IOException {
        // The header through the unit UUID is 5+1+2+4+2+2+16 = 32 bytes, so a length of 45 ends 13
        // bytes into the service UUID.
        byte[] data = announce(1, "dev-1");
        // cut inside the service UUID
        assertNull(Mdsdp.parseMessage(data, 0, 45));
        // a device name longer than DN_STRINGLEN
        byte[] overlong = announce(1, new String(new char[Mdsdp.DN_STRINGLEN + 1]).replace('\0', 'x'));
        assertNull(Mdsdp.parseMessage(overlong, 0, overlong.length));
    }
}
