/*
 * Returns a random UUID as 32 hex characters, with its four hyphens removed.
 */
package com.elbezo.shareparking.util;

import java.util.UUID;

public class UUIDGenerator {
	public static String getUUID() { 
	    UUID uuid = UUID.randomUUID(); 
	    String myUUID = uuid.toString(); 
	    myUUID = myUUID.replace("-", "");
	    return myUUID; 
	} 
}
