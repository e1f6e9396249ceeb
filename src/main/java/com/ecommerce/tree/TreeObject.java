/*
 * Base for tree entries: an integer kind tag plus a required display name.
 */
package com.ecommerce.tree;

abstract public class TreeObject {

    private int type;
    
    public TreeObject(int i) {
        type = i;
    }
    
    abstract public String getName();
    
    public int getType() //getter method 
    {
        return type;
    }
}
