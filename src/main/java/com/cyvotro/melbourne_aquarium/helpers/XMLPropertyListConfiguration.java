package com.cyvotro.melbourne_aquarium.helpers;

import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.XMLPropertyListParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
        Reads the plist dictionary carried in an XML response into mPlistHashMap:
        integers become Long, reals Double, booleans Boolean, strings String, dictionaries maps and arrays lists.
        A response without a plist dictionary gives an empty map.
 */
public class XMLPropertyListConfiguration {
    private static final String TAG = "XMLPropertyListConfig";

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
                String plist = xml.substring(start, end + "</plist>".length());
                NSObject root = XMLPropertyListParser.parse(new ByteArrayInputStream(plist.getBytes("UTF-8")));
                if (root instanceof NSDictionary) {
                    mPlistHashMap = toMap((NSDictionary) root);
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

    private static Map<String, Object> toMap(NSDictionary dictionary) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : dictionary.allKeys()) {
            map.put(key, toJava(dictionary.objectForKey(key)));
        }
        return map;
    }

    private static Object toJava(NSObject object) {
        if (object instanceof NSDictionary) {
            return toMap((NSDictionary) object);
        } else if (object instanceof NSArray) {
            List<Object> list = new ArrayList<Object>();
            for (NSObject item : ((NSArray) object).getArray()) {
                list.add(toJava(item));
            }
            return list;
        } else if (object instanceof NSNumber) {
            NSNumber number = (NSNumber) object;
            if (number.isBoolean()) {
                return number.boolValue();
            }
            return number.isInteger() ? (Object) number.longValue() : (Object) number.doubleValue();
        }
        return object == null ? null : object.toJavaObject();
    }
}
