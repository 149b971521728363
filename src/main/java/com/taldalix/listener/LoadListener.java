/*
 * Declares four loading methods that each take a URL; LoadAddress gives only loadJsonArray a body.
 */
package com.taldalix.listener;

public interface LoadListener {

    public void loadJsonArray(String url);

    public void loadJsonObject(String url);

    public void loadJsonObjects(String url);

    public void loadJsonArrays(String url);

}
