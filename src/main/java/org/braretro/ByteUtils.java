/*
 * Joins a list of byte arrays into one array, keeping list order.
 */
package org.braretro;

import java.util.List;

public class ByteUtils
{
    public static byte[] concat(List<byte[]> listBytes)
    {
        // A null or empty list gives null, not an empty array; a null element throws
        // NullPointerException in the length pass.
        if(listBytes == null)
            return null;
        final int nSize = listBytes.size();
        if(nSize == 0)
            return null;
        // The first pass sums the lengths and the second copies each array at a running offset.
        // For example, lengths 3 and 2 give a 5-byte result with the second array starting at
        // index 3.
        int nTolLen = 0;
        for(int i=0; i<nSize; i++) {
            byte[] bytes = listBytes.get(i);
            nTolLen += bytes.length;
        }

        byte[] bytes = new byte[nTolLen];
        int dstPos = 0;
        for(int i=0; i<nSize; i++){
            byte[] bytesItem = listBytes.get(i);
            int nItemLen = bytesItem.length;
            System.arraycopy(bytesItem, 0, bytes, dstPos, nItemLen);
            dstPos += nItemLen;
        }
        return bytes;
    }
}
