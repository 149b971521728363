/*
 * Holds one filter entry as a name, an id and two flags marking it as a colour entry or a seek-bar
 * entry; all four are set by the constructor and can be changed later.
 */
package com.taldalix.model;

public class Filter {

    private String name=null,id;
    private boolean isColor = false,isSeekBar =false;

    public Filter(String name, boolean isColor, boolean isSeekBar, String ID)
    {
        this.name = name;
        this.isColor =isColor;
        this.id =ID;
        this.isSeekBar =isSeekBar;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }


    public boolean isSeekBar() {
        return isSeekBar;
    }

    public void setSeekBar(boolean seekBar) {
        isSeekBar = seekBar;
    }

    public void setName(String name)
    {
        this.name =name;
    }

    public boolean isColor() {
        return isColor;
    }

    /**
     * Setter for the colour flag, overloading the getter's name with a boolean parameter.
     */
    public void isColor(boolean color) {
        isColor = color;
    }
}
