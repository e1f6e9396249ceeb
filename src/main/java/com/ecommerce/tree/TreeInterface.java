/*
 * Contract for tree containers that accept TreeObject children.
 */
package com.ecommerce.tree;

public interface TreeInterface {
    public abstract void addChild(TreeObject treeobject);
}
