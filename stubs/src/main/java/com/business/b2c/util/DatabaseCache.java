/* Stand-in for the business library's database cache (DatabaseCache): written from this project's callers. The project only passes it to a view, and DatabaseCacheManager keeps none, so it has no members. */
package com.business.b2c.util;

public class DatabaseCache
{
}
