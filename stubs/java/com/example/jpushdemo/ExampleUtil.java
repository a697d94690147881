// Stand-in for the push service (JPush) demo helper com.example.jpushdemo.ExampleUtil: keeps the alias the
// app sets; there is no push service here.
package com.example.jpushdemo;

public class ExampleUtil {

	private static ExampleUtil instance = new ExampleUtil();
	private String alias;

	public static ExampleUtil getInstence() {
		return instance;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
