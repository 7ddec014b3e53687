/*
 * Declares a public class that has no fields or methods.
 */
package ru.synovia.api;

public class NewSearchApi {
}
