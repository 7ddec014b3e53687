/*
 * One no-argument callback that MainApi hands to baseRequestLM unchanged.
 */
package ru.synovia.api;

public interface LoadComplite {

    void loadComplite();

}
