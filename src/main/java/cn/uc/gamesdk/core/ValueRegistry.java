/*
 * One shared, unsynchronized raw map that any caller may read or write; the class adds no logic
 * around it.
 */
package cn.uc.gamesdk.core;

import java.util.HashMap;
import java.util.Map;

public class ValueRegistry {

	public static Map entries = new HashMap();

}
