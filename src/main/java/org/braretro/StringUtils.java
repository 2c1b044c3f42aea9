/*
 * Null-tolerant string checks, and conversions between strings and bytes in a named encoding.
 */
package org.braretro;

import java.io.UnsupportedEncodingException;

public class StringUtils
{
    public static boolean isEmpty(String text)
    {
        if(text == null)
            return true;
        return text.length() == 0;
    }

    public static String defaultIfEmpty(String text, String defaultText)
    {
        return isEmpty(text) ? defaultText : text;
    }


    public static byte[] getBytes(String s, String enc)
    {
        // Null or empty input gives an empty array, while an unsupported encoding name gives null
        // instead of throwing.
        if(isEmpty(s))
            return new byte[0];
        byte[] bytes = null;
        try{
            bytes = s.getBytes(enc);
        }catch(UnsupportedEncodingException e){
            //不抛出
        }
        return bytes;

    }

    public static String toStr(byte[] key, String enc)
    {
        // Any failure, such as a null array, a null encoding or an unknown encoding, leaves the
        // empty string as the result.
        String dec = "";
        try{
            dec = new String(key, enc);
        }catch(Exception ex){
            //不抛出
        }
        return dec;
    }
}
