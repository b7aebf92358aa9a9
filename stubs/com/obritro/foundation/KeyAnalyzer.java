// Stand-in for the Netrix SDK's key decoder (com.obritro.foundation.KeyAnalyzer), written from its callers.
// Reads a sequence of [key command][content] (see ProtocolKey) back into keys; the inverse of
// CommandCreator's key encoding. A truncated key ends the analysis; the keys before it are kept.
package com.obritro.foundation;

import java.util.ArrayList;
import java.util.List;

public class KeyAnalyzer {
    private final byte[] data;
    private final List<ProtocolKey> analyzeKey = new ArrayList<>();

    public KeyAnalyzer(byte[] data) {
        this.data = data;
    }

    public void startAnalyze() {
        analyzeKey.clear();
        int i = 0;
        while (i + 4 <= data.length) {
            byte name = data[i];
            int type = (data[i + 1] >> 4) & 0x0F;
            int format = data[i + 1] & 0x0F;
            int size = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
            i += 4;
            int len = size == 0 ? data.length - i : size;
            if (i + len > data.length) break;
            ProtocolKey key = new ProtocolKey(type, format, len, name);
            List<Byte> content = new ArrayList<>(len);
            for (int j = 0; j < len; j++) content.add(data[i + j]);
            key.setKeyContent(content);
            analyzeKey.add(key);
            i += len;
        }
    }

    public List<ProtocolKey> getAnalyzeKey() {
        return analyzeKey;
    }
}
