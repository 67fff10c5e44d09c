/*
 * Declares an empty class with no fields or methods.
 */
package it.unitn.mag.tlc.eyeGaze;

class Placeholder {
}
