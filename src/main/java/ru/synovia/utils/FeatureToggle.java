/*
 * Empty class that declares no fields, methods or constructors.
 */
package ru.synovia.utils;

public class FeatureToggle {
}
