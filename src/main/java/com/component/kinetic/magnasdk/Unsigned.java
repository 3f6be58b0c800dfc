package com.component.kinetic.magnasdk;

import java.nio.ByteBuffer;

/**
 * Unsigned reads from a ByteBuffer, in the buffer's byte order.
 */
class Unsigned {
    static int getUnsignedByte(ByteBuffer buf) {
        return buf.get() & 0xFF;
    }

    static int getUnsignedShort(ByteBuffer buf) {
        return buf.getShort() & 0xFFFF;
    }
}
