/*
 * Holds a notification's content: ticker, title and text strings, three flags for vibration,
 * lights and sound, an after_open string and a custom string. Field names keep their underscores
 * and the accessors follow them, e.g. isPlay_vibrate and getAfter_open, so anything that maps by
 * name sees that same spelling.
 */
package com.telmenix.wash.notify;

public class Body {
    String ticker;
    String title;
    String text;
    /**
     * The three flags default to false, so a Body whose setters are never called asks for no
     * vibration, lights or sound.
     */
    boolean play_vibrate;
    boolean play_lights;
    boolean play_sound;
    String after_open;
    String custom;

    public boolean isPlay_vibrate() {
        return play_vibrate;
    }

    public void setPlay_vibrate(boolean play_vibrate) {
        this.play_vibrate = play_vibrate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getAfter_open() {
        return after_open;
    }

    public void setAfter_open(String after_open) {
        this.after_open = after_open;
    }

    public boolean isPlay_sound() {
        return play_sound;
    }

    public void setPlay_sound(boolean play_sound) {
        this.play_sound = play_sound;
    }

    public boolean isPlay_lights() {
        return play_lights;
    }

    public void setPlay_lights(boolean play_lights) {
        this.play_lights = play_lights;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }
}
