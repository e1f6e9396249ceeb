/*
 * Turns a decoder class name into a fresh PackageDecodeInterface instance. The loaded Class is
 * cached in a synchronized map, so each name normally goes through Class.forName once, while every
 * call still creates a new instance.
 */
package com.ecommerce.depackage;

import com.ecommerce.util.ECException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 包解析类生成
 */
public class PackageDecodeResourceManager {

    private static final Logger logger = Logger.getLogger(PackageDecodeResourceManager.class);

    // 缓存解析类 key：解析类名 ，value：解析类
    private static Map decodeClasses = Collections.synchronizedMap(new HashMap());

    /**
    * 根据解析类类名获得解析类
    * @param className    解析类名
    */
    public static PackageDecodeInterface getPackageDecodeClass(String className) throws ECException {
        Class pClass = (Class) decodeClasses.get(className);
        PackageDecodeInterface packageDecodeClass = null;

        try {
            if (pClass == null) {
                pClass = Class.forName(className);
                decodeClasses.put(className, pClass);
            }
            // A missing class, one without an accessible no-argument constructor, or one not
            // implementing the interface all end as a logged ECException.
            packageDecodeClass = (PackageDecodeInterface) pClass.newInstance();
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        }
        return packageDecodeClass;
    }
}
