/*
 * Empty public class with no fields, methods or constructors declared.
 */
package com.talbeza.android.sh_bleach.common;

public class MGConnectionManager$AuthCredential
{

}
