/* Stand-in for the business library's database cache (DatabaseCache); skeleton until the issue that owns it fills it. The project only passes it to a view, so it has no members yet. */
package com.business.b2c.util;

public class DatabaseCache
{
}
