/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.talbeza.android.ibunko;

public class BookIcon {}
