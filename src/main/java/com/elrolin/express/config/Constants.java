/*
 * Declares an empty class with no fields or methods.
 */
package com.elrolin.express.config;

public class Constants {
}
