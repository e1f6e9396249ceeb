/*
 * JUnit 4 base class that runs Platform.load(true) once before each subclass's tests.
 */
package com.ecommerce.junit.framework;

import com.ecommerce.util.Platform;

import org.junit.BeforeClass;

public class TestCase4 {
	
    @BeforeClass 
    public static void setUpBeforeClass() throws Exception {
    	Platform.load(true);
    }
}
