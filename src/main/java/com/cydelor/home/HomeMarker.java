/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.cydelor.home;

public final class HomeMarker {
}
