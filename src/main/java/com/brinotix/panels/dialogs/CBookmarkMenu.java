/*
 * Empty public class with no fields, constructors or methods.
 */
package com.brinotix.panels.dialogs;

public class CBookmarkMenu
{
}
