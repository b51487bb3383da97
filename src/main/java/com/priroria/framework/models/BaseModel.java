/*
 * Base for models that each supply a URL and an integer id.
 */
package com.priroria.framework.models;

public abstract class BaseModel {

    public abstract String getUrl();

    public abstract int getId();
}
