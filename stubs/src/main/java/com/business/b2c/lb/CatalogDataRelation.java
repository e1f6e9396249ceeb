/* Stand-in for the business library's link between a category and a data item (CatalogDataRelation); skeleton until the business objects issue fills it. The project uses only the type. */
package com.business.b2c.lb;

public class CatalogDataRelation
{
}
