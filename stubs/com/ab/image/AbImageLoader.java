/*
 * Stand-in for the AndBase framework: the image loader. The app only declares fields of this
 * type and never loads through it.
 */
package com.ab.image;

public class AbImageLoader {
}
