/*
 * Copies a Bundle into an object by reflection, matching each key case-insensitively against
 * public method names. Nested Bundles fill the object returned by the matching getter, and other
 * values go to the matching setter.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.List;

public class Convert {
    public static void BundleToModel(Object _class, Bundle bundle) {
        Method[] methods = _class.getClass().getMethods();
        for(String key : bundle.keySet()) {
            Object value = bundle.get(key);
            for(Method mtd : methods) {
                try {
                    if (value instanceof Bundle) {
                        String tmpMethodName = mtd.getName().replaceAll("get", "");
                        if (tmpMethodName.equalsIgnoreCase(key)) {
                            // Each method whose name, with every "get" removed, equals the key is
                            // called, with no break. Its result is then filled recursively, so key
                            // "user" fills what getUser returns.
                            Object _tmpClass = mtd.invoke(_class);
                            BundleToModel(_tmpClass, (Bundle) value);
                        }
                    } else if (value instanceof List) {
                        List ls = (List) value;
                        for(Object tmp : ls) {

                        }
                    } else {
                        String tmpMethodName = mtd.getName().replaceFirst("^set", "");
                        if (tmpMethodName.equalsIgnoreCase(key)) {
                            // Only a leading "set" is removed, so key "name" calls setName(value).
                            // The break stops after the first matching setter that did not throw;
                            // a throwing call is printed and the scan goes on.
                            mtd.invoke(_class, value);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
