package com.peldenia.derbyvegas.resources;

/** Constants for names declared in the Android project manifest.
 */
@SuppressWarnings("all")
final public class Manifest {
	
	/**
	 * Groups the permission name strings declared in the project manifest.
	 */
	public static final class permission {
		/**
		 * Custom permission name used for C2D messaging.
		 */
		public static final java.lang.String C2D_MESSAGE="com.peldenia.derbyvegas.permission.C2D_MESSAGE";
	}
	
   
}
