/*
 * Describes one menu tab: the fragment class it opens, its tag, and an optional label, icon and
 * background. MenuActivity turns each element into a tab view, matches tabs by tag and creates the
 * fragment from the class.
 */
package com.mivivio.support.controller._library.menu;

public class MenuElement {
    /**
     * The class must be a Fragment with a no-argument constructor, because MenuActivity creates it
     * through newInstance.
     */
    private Class fragmentClass;
    /**
     * Selects the matching tab and is passed to openFragment when the fragment opens, so each tab
     * needs a distinct value.
     */
    private String tag;
    private String text;
    private Integer drawableID;
    private Integer backgroundID;

    /**
     * Text or drawable may be null: a null drawable gives a tab without an icon, and null text
     * gives one without a label.
     */
    private MenuElement(Class fragment, String tag, String text, Integer drawableID, Integer backgroundID) {
        fragmentClass = fragment;
        this.tag = tag;
        this.text = text;
        this.drawableID = drawableID;
        this.backgroundID = backgroundID;
    }

    /**
     * A label-only tab: the drawable stays null, so MenuActivity adds no image view.
     */
    public static MenuElement createTab(Class fragmentClass, String tag, String text, int backgroundID) {
        return new MenuElement(fragmentClass, tag, text, null, backgroundID);
    }

    /**
     * An icon-only tab: the text stays null, so the icon takes its natural width and no label is
     * added.
     */
    public static MenuElement createTab(Class fragmentClass, String tag, int drawableID, int backgroundID) {
        return new MenuElement(fragmentClass, tag, null, drawableID, backgroundID);
    }

    public static MenuElement createTab(Class fragmentClass, String tag, String text, int drawableID, int backgroundID) {
        return new MenuElement(fragmentClass, tag, text, drawableID, backgroundID);
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public void setFragmentClass(Class fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getDrawableID() {
        return drawableID;
    }

    public void setDrawableID(Integer drawableID) {
        this.drawableID = drawableID;
    }

    public Integer getBackgroundID() {
        return backgroundID;
    }

    public void setBackgroundID(Integer backgroundID) {
        this.backgroundID = backgroundID;
    }
}
