// Stand-in for the Simple Facebook library's permissions: only the type the login listener names.
package com.sromku.simple.fb;

public class Permission {

	public enum Type {
		READ, PUBLISH
	}
}
