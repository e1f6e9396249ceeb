package com.ecommerce.depackage;

import com.ecommerce.util.ECException;

import java.io.File;

/**
 * 包解析接口
 */
public interface PackageDecodeInterface {
    /**
     * 包解析
     * @param pkgPath 包文件
     * @throws ECException 解析失败时
     */
    void dePackage(File pkgPath) throws ECException;
}
