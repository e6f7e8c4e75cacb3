/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package com.jaltelix.dzt.viewers;

public class ScaleH { }
