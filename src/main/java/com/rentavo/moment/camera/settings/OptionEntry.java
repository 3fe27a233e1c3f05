package com.rentavo.moment.camera.settings;

/* OptionEntry is used to represent one option in the list. */

public class OptionEntry
{
    // used to get text for UI
    public int stringResId = 0;
    public String text = null;

    public String name = null;
    public int order = 0;

    /**
     * Each constructor fills only one of stringResId or text; the other keeps its default, 0 or
     * null.
     */
    public OptionEntry(int stringResId, String name, int order)
    {
        this.stringResId = stringResId;
        this.name = name;
        this.order = order;
    }

    public OptionEntry(String text, String name, int order)
    {
        this.text = text;
        this.name = name;
        this.order = order;
    }
}
