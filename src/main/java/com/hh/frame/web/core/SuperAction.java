/*
 * Empty class with no fields or methods, so it adds no behavior.
 */
package com.hh.frame.web.core;

public class SuperAction {
}
