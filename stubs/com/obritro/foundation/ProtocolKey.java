// Stand-in for the Netrix SDK's protocol key (com.obritro.foundation.ProtocolKey), written from its callers.
// One key of a Netrix payload: a 4-byte key command [keyName, type << 4 | format, size(2, big-endian)]
// followed by `size` content bytes. A size of 0 marks a key whose content runs to the end of the payload.
// Java so that Kotlin callers can use both `keyContent = x` and `setKeyContent(x)`.
package com.obritro.foundation;

import java.util.ArrayList;
import java.util.List;

public class ProtocolKey {
    private final int type;
    private final int format;
    private int size;
    private final byte keyName;
    private List<Byte> keyContent = new ArrayList<>();

    public ProtocolKey(int type, int format, int size, byte keyName) {
        this.type = type;
        this.format = format;
        this.size = size;
        this.keyName = keyName;
    }

    public int getType() { return type; }

    public int getFormat() { return format; }

    public int getSize() { return size; }

    public void setSize(int size) { this.size = size; }

    public byte getKeyName() { return keyName; }

    public List<Byte> getKeyContent() { return keyContent; }

    public void setKeyContent(List<Byte> keyContent) { this.keyContent = keyContent; }

    /** The key command for the current size. */
    public byte[] getKeyCommand() {
        return new byte[]{keyName, (byte) ((type << 4) | (format & 0x0F)), (byte) (size >> 8), (byte) size};
    }

    /** Two keys are the same key when their type and name match, whatever their content. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProtocolKey)) return false;
        ProtocolKey k = (ProtocolKey) o;
        return type == k.type && keyName == k.keyName;
    }

    @Override
    public int hashCode() { return type * 256 + (keyName & 0xFF); }

    @Override
    public String toString() { return "ProtocolKey(" + (keyName & 0xFF) + ", size=" + size + ", " + keyContent + ")"; }
}
