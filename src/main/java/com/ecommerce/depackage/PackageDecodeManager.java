/*
 * Decodes a package file by looking up the settings for its package type and, when decoding is
 * enabled there, running the decoder class those settings name. The two-argument form decodes
 * whenever decoding is enabled. The phase form also splits types between an immediate pass and a
 * deferred pass using their decodeImmediately flag. When a condition fails, the file is left alone
 * and no error is raised. Any exception from the lookup or the decoder is logged and rethrown
 * wrapped in a new ECException.
 */
package com.ecommerce.depackage;

import com.ecommerce.data.DataType;
import com.ecommerce.helper.DataTypeHelper;
import com.ecommerce.util.ECException;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 包解析管理，调用解析类
 */
public class PackageDecodeManager {
    private static final Logger logger = Logger.getLogger(PackageDecodeManager.class);

    /**
     * 接口
     * @param pkgType :包类型，依此判断用哪个包解析类
     * @param pkgFile :包文件
     */
    public static void dePackage(String pkgType, File pkgFile) throws ECException {
        try {
            DataType dataType = new DataTypeHelper().get(pkgType);
            if ("1".equals(dataType.getDecodeEnabled())
                    && (dataType.getDecodeMethod() != null && dataType.getDecodeMethod().length() > 0)) {
                PackageDecodeInterface pdi = PackageDecodeResourceManager.getPackageDecodeClass(dataType.getDecodeMethod());
                pdi.dePackage(pkgFile);
            }
        } catch (Exception e ) {
            logger.error(e);
            throw new ECException(e);
        }
    }
    /**
     * 接口
     * @param pkgType :包类型，依此判断用哪个包解析类
     * @param pkgFile :包文件
     * @param phase   :处理阶段："1" 对应立即解析，"2" 对应非立即解析
     */
    public static void dePackage(String pkgType, File pkgFile, String phase) throws ECException {
        try {
            DataType dataType = new DataTypeHelper().get(pkgType);
            if ("1".equals(dataType.getDecodeEnabled())
                    && ((("1".equals(phase) && "1".equals(dataType.getDecodeImmediately())) || ("2".equals(phase) && "0".equals(dataType.getDecodeImmediately())))
                    && (dataType.getDecodeMethod() != null && dataType.getDecodeMethod().length() > 0))) {
                PackageDecodeInterface pdi = PackageDecodeResourceManager.getPackageDecodeClass(dataType.getDecodeMethod());
                pdi.dePackage(pkgFile);
            }
        } catch (Exception e ) {
            logger.error(e);
            throw new ECException(e);
        }
    }
}
