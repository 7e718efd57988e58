/*
 * The constructor reads the whole stream into memory as UTF-8, cuts out the text from the first
 * plist opening tag to the last closing tag and parses only that, so text around the plist is
 * ignored. Any failure is logged and leaves the map holding whatever entries were added before it.
 * The stream is closed in every case.
 */
package com.cyvotro.melbourne_aquarium.helpers;

import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.XMLPropertyListParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/*
        Reads the plist dictionary carried in an XML response into mPlistHashMap: integers become Long,
        other values their Java form. A response without a plist dictionary gives an empty map.
 */
public class XMLPropertyListConfiguration {
    private static final String TAG = "XMLPropertyListConfig";

    /**
     * Filled once by the constructor; callers read it directly.
     */
    public Map<String, Object> mPlistHashMap = new HashMap<String, Object>();

    public XMLPropertyListConfiguration(InputStream inputStream) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            String xml = bytes.toString("UTF-8");
            int start = xml.indexOf("<plist");
            int end = xml.lastIndexOf("</plist>");
            if (start >= 0 && end > start) {
                // The end index points at the start of the closing tag, so the tag's length is
                // added: with the opening tag at 5 and the closing tag at 40, the substring runs
                // from 5 to 48.
                String plist = xml.substring(start, end + "</plist>".length());
                NSObject root = XMLPropertyListParser.parse(new ByteArrayInputStream(plist.getBytes("UTF-8")));
                if (root instanceof NSDictionary) {
                    NSDictionary dictionary = (NSDictionary) root;
                    for (String key : dictionary.allKeys()) {
                        NSObject value = dictionary.objectForKey(key);
                        // Integer numbers are stored through longValue, so the map always holds a
                        // Long for them.
                        boolean integer = value instanceof NSNumber && ((NSNumber) value).type() == NSNumber.INTEGER;
                        mPlistHashMap.put(key, integer ? ((NSNumber) value).longValue() : value.toJavaObject());
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.d(TAG, e.toString());
            }
        }
    }
}
